/*
 * Application subclass that prepares process-wide state before any activity runs and offers static
 * helpers to the rest of the app. attachBaseContext installs multidex, points the crash screen at
 * ActError, restores the saved user and country from shared preferences and applies the saved
 * language. onCreate then starts image loading and the push-token request, and re-applies a locale
 * derived from the restored country. Static fields hold shared state (user, country, language id,
 * badge views, tab host) that the helpers read and write. The prefs pair must be set by
 * attachBaseContext before updateUserSession is called.
 */
package tr.brirovex.istanbul.farmasi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import com.google.firebase.messaging.FirebaseMessaging;

import app.core.screen.common.PushRegistrationCallback;
import app.dialog.StatusDialog;
import app.data.User;
import app.data.Path;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import tr.brirovex.extras.ReclickableTabHost;
import tr.brirovex.istanbul.farmasi.app.ActError;
import tr.brirovex.istanbul.farmasi.app.Main;

public class APP extends MultiDexApplication {

    public static String regId = "";
    public static String appVersion = "";

    public static String defaultText1 = "";
    public static String defaultText2 = "";

    public static String encryptionKey = "";
    public static String encryptionIv = "";
    /**
     * Keeps this placeholder until other code assigns a real device id.
     */
    public static String deviceId = "NOT_PERMITED";
    /**
     * Language code sent elsewhere: getLanguage resets it to "2" and switches it to "1" only for
     * the "tr-TR" country title.
     */
    public static String languageId = "2";
    /**
     * Mirrors the last count passed to setBadgeCount for index 2, including zero or negative
     * values.
     */
    public static int mainBadgeCount = 0;
    public static Path country;
    public static User currentUser;
    public static ReclickableTabHost tabHost;

    /**
     * Badge views must be assigned before setBadgeCount targets them, since a null view there
     * throws outside its catch.
     */
    public static AppCompatTextView firstBadge, secondBadge, thirdBadge, fourthBadge;

    public static SharedPreferences prefs;
    /**
     * A single editor is shared by every write. updateUserSession commits through it, so a plain
     * put made elsewhere is saved by the next commit.
     */
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Posts the pairs as a URL-encoded form and returns the response body as text, or "fail" on
     * any error. OkHttp's execute does not throw on HTTP error codes, so a 404 or 500 body is
     * returned like a success.
     */
    public static String postForm(List<Pair<String, String>> pairs, String url) {

        try {

            final FormBody.Builder formBuilder = new FormBody.Builder();

            for (final Pair<String, String> pair : pairs) {

                String name = pair.first;
                String value = pair.second;

                // A null name or value throws here. The outer catch turns that into "fail" before
                // any request is sent.
                if (name == null) throw new NullPointerException("name == null");
                if (value == null) throw new NullPointerException("value == null");

                formBuilder.add(name, value);
            }

            final FormBody formBody = formBuilder.build();

            final Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(formBody);

            final Request request = builder.build();

            // A new client is built for each call, with two-minute connect, write and read limits,
            // so a stalled server can block the calling thread for minutes. Callers must therefore
            // stay off the main thread.
            final OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(2, TimeUnit.MINUTES);
            b.writeTimeout(2, TimeUnit.MINUTES);
            b.readTimeout(2, TimeUnit.MINUTES);
            final OkHttpClient client = b.build();

            try {
                final Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException exception) {
                return "fail";
            }
        } catch (Exception ex) {
            return "fail";
        }

    }

    /**
     * Same as showStatus but runs the listener when the dialog is dismissed. The activity is
     * passed twice, as StatusDialog's constructor takes it.
     */
    public static void showStatusDialog(final Activity activity, int status, String message, DialogInterface.OnDismissListener listener) {
        StatusDialog statusDialog = new StatusDialog(activity, activity, status, message);
        statusDialog.setOnDismissListener(listener);
        statusDialog.show();
    }

    @Override
    public void attachBaseContext(Context base) {

        // Runs before anything else so classes from secondary dex files can load during the steps
        // below.
        MultiDex.install(this);

        // Copies every setting of the current crash configuration, so only the error screen
        // changes.
        CaocConfig oldConf = CustomActivityOnCrash.getConfig();
        CaocConfig newConf = new CaocConfig();

        newConf.setBackgroundMode(oldConf.getBackgroundMode());
        newConf.setEnabled(oldConf.isEnabled());
        newConf.setShowErrorDetails(oldConf.isShowErrorDetails());
        newConf.setShowRestartButton(oldConf.isShowRestartButton());
        newConf.setLogErrorOnRestart(oldConf.isLogErrorOnRestart());
        newConf.setTrackActivities(oldConf.isTrackActivities());
        newConf.setMinTimeBetweenCrashesMs(oldConf.getMinTimeBetweenCrashesMs());
        newConf.setErrorDrawable(oldConf.getErrorDrawable());
        newConf.setErrorActivityClass(oldConf.getErrorActivityClass());
        newConf.setRestartActivityClass(oldConf.getRestartActivityClass());
        newConf.setEventListener(oldConf.getEventListener());
        // Overrides the value copied just above, so crashes open ActError.
        newConf.setErrorActivityClass(ActError.class);

        CustomActivityOnCrash.setConfig(newConf);


        prefs = base.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        // The user and country are stored as Gson JSON strings. A missing key leaves the field
        // null, which other code reads as logged out or no country chosen.
        String userInfo = prefs.getString("USER", null);

        if (userInfo != null) {
            currentUser = new Gson().fromJson(userInfo, User.class);
        } else {
            currentUser = null;
        }

        String countryInfo = prefs.getString("COUNTRY", null);
        if (countryInfo != null) {
            country = new Gson().fromJson(countryInfo, Path.class);
        } else {
            country = null;
        }

        //\\ LOCALE BEGIN \\\\
        String lang = PreferenceManager.getDefaultSharedPreferences(base).getString("Locale.Helper.Selected.Language", "en");

        // Writes the language back, so the key exists with "en" after the first launch.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(base).edit();
        editor.putString("Locale.Helper.Selected.Language", lang);
        editor.apply();

        // On API 24 and later the locale is applied by wrapping base in a new configuration
        // context, which is what super receives. Older versions mutate the shared resources in
        // place instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration configuration = base.getResources().getConfiguration();
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);

            base = base.createConfigurationContext(configuration);

        } else {

            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Resources resources = base.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        }
        //\\ LOCALE END \\\\

        super.attachBaseContext(base);
    }

    /**
     * Reverses encrypt: Base64-decodes the text (no line breaks), then decrypts it with
     * AES/CBC/PKCS5 using the UTF-8 bytes of encryptionKey and encryptionIv. Those fields must be
     * set first, because AES needs a 16, 24 or 32 byte key and a 16 byte IV. A wrong key, padding
     * error or bad Base64 is caught and yields null.
     */
    public static String decrypt(String outputString) {
        try {

            IvParameterSpec iv = new IvParameterSpec(encryptionIv.getBytes("UTF-8"));
            SecretKeySpec skSpec = new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skSpec, iv);
            byte[] plainText = cipher.doFinal(Base64.decode(outputString, Base64.NO_WRAP));
            return new String(plainText);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same key, IV and mode as decrypt, so encrypt then decrypt returns the input for the
     * same field values. Input bytes use the platform charset, and any failure returns null.
     */
    public static String encrypt(String strToEncrypt) {
        try {

            IvParameterSpec iv = new IvParameterSpec(encryptionIv.getBytes("UTF-8"));
            SecretKeySpec skSpec = new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skSpec, iv);

            byte[] encrypted = cipher.doFinal(strToEncrypt.getBytes());
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Accepts a JSON value that may be one object or an array and always returns an array. A lone
     * object is wrapped as a one-element array, and any other type throws ClassCastException.
     */
    public static JSONArray toJsonArray(Object array) {

        return (array instanceof JSONArray) ? ((JSONArray) array) : new JSONArray().put((JSONObject) array);

    }

    /**
     * Formats with exactly two decimals, a '.' separator and no grouping, for example 3.456 gives
     * "3.46", 0.5 gives "0.50" and 1234.5 gives "1234.50". Rounding is DecimalFormat's default
     * half-even.
     */
    public static String formatPrice(Double price) {

        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();

        unusualSymbols.setDecimalSeparator('.');

        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        decimalFormat.setDecimalFormatSymbols(unusualSymbols);

        return decimalFormat.format(price);

    }

    /**
     * Returns a copy of the image masked to a circle centred on it. The radius is half the width,
     * so a 100x60 image gets a circle of radius 50 at (50,30), clipped at the top and bottom.
     * Integer division puts the centre of a 101-pixel width at 50.
     */
    public static Bitmap toCircleBitmap(Bitmap imageBitmap) {
        Bitmap output = Bitmap.createBitmap(imageBitmap.getWidth(),
                imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);

        canvas.drawCircle(imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2,
                imageBitmap.getWidth() / 2, paint);

        // SRC_IN keeps image pixels only where the white circle was drawn. Everything outside it
        // stays transparent from the drawARGB clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(imageBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Returns the text of the first element with that tag name, or "" when the document has none.
     */
    public static String getXmlValue(Document doc, String string) {

        return doc.getElementsByTagName(string).getLength() > 0 ? doc.getElementsByTagName(string).item(0).getTextContent() : "";

    }

    /**
     * Returns the country title, or "en-EN" when no country is restored, and resets languageId as
     * a side effect. onCreate splits the result on '-' and reads two parts, so titles must have
     * the form "xx-YY".
     */
    public static String getLanguage() {

        languageId = "2";

        String title = "en-EN";

        if (country != null) {
            title = country.getTitle();
            if (title.contentEquals("tr-TR")) languageId = "1";
        }

        return title;

    }

    public static void showStatus(Activity activity, int status, String message) {

        new StatusDialog(activity, activity, status, message).show();

    }

    /**
     * Parses count and shows it on one badge when positive, or hides that badge when zero or
     * negative. Indexes 0, 1, 3 and 4 map to the first to fourth badges, and 2 maps to
     * Main.mainBadge. Any other index does nothing. For example (3, "5") shows "5" on thirdBadge,
     * while a non-numeric count is logged and leaves every badge as it was.
     */
    public static void setBadgeCount(int index, String count) {
        try {
            int i = Integer.parseInt(count);

            if (i > 0) {

                if (index == 0) {
                    firstBadge.setText(i + "");
                    firstBadge.setVisibility(View.VISIBLE);
                } else if (index == 1) {
                    secondBadge.setText(i + "");
                    secondBadge.setVisibility(View.VISIBLE);
                } else if (index == 2) {
                   mainBadgeCount = i;
                    Main.mainBadge.setText(i + "");
                    Main.mainBadge.setVisibility(View.VISIBLE);
                } else if (index == 3) {
                    thirdBadge.setText(i + "");
                    thirdBadge.setVisibility(View.VISIBLE);
                } else if (index == 4) {
                    fourthBadge.setText(i + "");
                    fourthBadge.setVisibility(View.VISIBLE);
                }

            } else {

                if (index == 0) {
                    firstBadge.setVisibility(View.GONE);
                } else if (index == 1) {
                    secondBadge.setVisibility(View.GONE);
                } else if (index == 2) {
                   mainBadgeCount = i;
                    Main.mainBadge.setVisibility(View.GONE);
                } else if (index == 3) {
                    thirdBadge.setVisibility(View.GONE);
                } else if (index == 4) {
                    fourthBadge.setVisibility(View.GONE);
                }

            }

        } catch (NumberFormatException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * With false, saves the current user as JSON, doing nothing to it when the user is null. With
     * true, clears the user. A null value in putString removes the key, so the next start restores
     * no user. commit writes synchronously before returning.
     */
    public static void updateUserSession(boolean removeUser) {

        if (!removeUser) {

            if (currentUser != null) {
                String userInfo = new Gson().toJson(currentUser);
                prefsEditor.putString("USER", userInfo);
            }
        } else {
            currentUser = null;
            prefsEditor.putString("USER", null);
        }

        prefsEditor.commit();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this);

        // The token arrives asynchronously, and PushRegistrationCallback handles it on success.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(PushRegistrationCallback.INSTANCE);

        // Runs after attachBaseContext has restored the country. The new Configuration carries
        // only the locale, for example "tr-TR" gives Locale("tr","TR").
        String[] language = getLanguage().split("-");
        Locale myLocale = new Locale(language[0], language[1]);

        Configuration conf = new Configuration();
        conf.locale = myLocale;

        Resources res = getApplicationContext().getResources();
        res.updateConfiguration(conf, res.getDisplayMetrics());

    }

    /**
     * Only defers to the framework. Android does not call onTerminate on production devices, so no
     * cleanup belongs here.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();

    }

}
