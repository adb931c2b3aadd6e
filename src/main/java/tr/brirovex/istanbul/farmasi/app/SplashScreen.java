/*
 * Runs the app's launch sequence: onCreate blocks rooted devices, loads request values from a
 * native library into APP, records the device id and the launch call type, then starts a server
 * startup check and calls proceedToNextScreen repeatedly until the check has finished. The check's
 * result is kept in the shared flags dataLoaded, canProceed and showMessage, plus messageData, and
 * decides whether proceedToNextScreen opens Main, shows a server message or offers a retry. When
 * no user host is stored, it first fetches country data for a selection dialog, or, once a country
 * is set and the welcome preference is on, intro items for a welcome dialog. Each task posts
 * encrypted parameters through ApiClient, parses the XML reply, and treats a LOGOUT token as a
 * forced return to the login screen.
 */
package tr.brirovex.istanbul.farmasi.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.google.firebase.messaging.FirebaseMessaging;
import com.scottyab.rootbeer.RootBeer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.Card;
import app.data.Comment;
import app.data.Path;
import app.dialog.CountrySelectDialog;
import app.dialog.MessageDialog;
import app.dialog.SimpleAlertDialog;
import app.dialog.WelcomeDialog;
import app.network.ApiClient;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.core.screen.common.ui.SplashClickRunnable;
import app.core.screen.common.ui.SplashDismissListener;
import app.core.screen.common.ui.SplashRegistrationCallback;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

public class SplashScreen extends BaseFragmentActivity {

    public static final int fallbackCode = 0;
    public static int status;

    /**
     * Implemented in the native-lib library loaded by the static block below; onCreate splits its
     * result into four values stored in APP.
     */
    public static native String stringFromJNI();

    static {
        // Runs once when the class is initialised, so the native method is bound before onCreate
        // calls it; if the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    /**
     * Read from the "welcome" preference in onCreate, defaulting to true; once a country is set,
     * it decides between fetching intro items and opening Main directly.
     */
    public boolean showWelcome;

    /**
     * First called one second after onCreate, then it re-posts itself every two seconds until
     * StartupCheckTask.onPostExecute sets dataLoaded; after that it branches on canProceed, the
     * user's host, the chosen country and showWelcome.
     */
    public void proceedToNextScreen(){
        // The registration id is re-read from preferences on every call; when it is empty a token
        // request is started, and SplashRegistrationCallback receives its result, but navigation
        // below does not wait for it.
        APP.regId=APP.prefs.getString("regId", "");
        if (APP.regId.contentEquals("")){
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(SplashRegistrationCallback.INSTANCE);
        }

        if (dataLoaded) {
            if (canProceed) {
                // A missing user, a missing host or an empty host string all count as a user who
                // is not set up, which sends the flow through country selection or the welcome
                // screen instead of straight to Main.
                if (APP.currentUser == null || APP.currentUser.getHost() == null || APP.currentUser.getHost().contentEquals("")) {
                    if (APP.country==null){
                        // The country dialog shown by this task hands its dismissal to
                        // SplashDismissListener, so what happens after the user picks a country is
                        // decided there.
                        new CountryDataTask().execute();
                    } else {
                        // Ülke seçilmiş ancak welcome henüz gösterilmemiş mi?
                        if (this.showWelcome) {
                            new IntroItemsTask().execute();
                        } else {
                            openMainScreen();
                        }
                    }
                } else {
                    openMainScreen();
                }
            } else {
                if (showMessage) {
                    // The message is split on the literal "[-]"; for example
                    // "t[-]b[-]link[-]UPDATE" gives four parts, where parts[3] chooses the button
                    // action and parts[2] holds the link to open.
                    String[] parts = messageData.split("\\[-\\]");
                    final MessageDialog messageDialog = new MessageDialog(activity,messageData);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With three or fewer parts the OK button does nothing; otherwise
                            // TERMINATE closes the splash, UPDATE opens the link, and any other
                            // value just dismisses the dialog.
                            if (parts.length > 3) {
                                if (parts[3].contentEquals("TERMINATE")) {
                                    activity.finish();
                                } else if (parts[3].contentEquals("UPDATE")) {
                                    String link="market://details?id=";
                                    if(parts.length>2){
                                        link=parts[2];
                                    } else {
                                        link+= "com.example.storeapp";
                                    }
                                    // The link is opened with a plain ACTION_VIEW intent; if no
                                    // installed app can handle it, the splash stays open and a
                                    // toast is shown instead of finishing.
                                    Uri uri = Uri.parse(link);
                                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(myAppLinkToMarket);
                                        activity.finish();
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(activity, "Google Play Uygulaması yüklü değil...", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    messageDialog.dismiss();
                                }
                            }
                        }
                    };

                    messageDialog.okButton.setOnClickListener(listener);
                    messageDialog.show();

                } else {
                    // Reached when the startup check ended with a status other than GO, REPAIR or
                    // VERSION, or when the request or its parsing failed; the user can retry or
                    // leave.
                    final SimpleAlertDialog alertDialog = new SimpleAlertDialog(this.activity,R.drawable.alert_error,
                            getString(R.string.s_connection_error),
                            getString(R.string.s_unexpected_connection_error_has_occured),
                            getString(R.string.s_refresh),
                            getString(R.string.s_cancel),false);

                    View.OnClickListener negativeButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancelling closes the splash screen, which ends the launch.
                            alertDialog.dismiss();
                            finish();
                        }
                    };
                    alertDialog.negativeView.setOnClickListener(negativeButtonClickListener);

                    View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            // The retry shows the loading dialog and runs the startup check again;
                            // the "IMAGE_IDS" argument is not read by doInBackground, and the next
                            // navigation attempt is scheduled two seconds later.
                            loadingDialog.show();
                            new StartupCheckTask().execute("IMAGE_IDS");

                            new android.os.Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            proceedToNextScreen();
                                        }
                                    },
                                    2000);
                        }
                    };
                    alertDialog.positiveView.setOnClickListener(positiveButtonClickListener);
                    alertDialog.show();

                }

            }
        }else {
            // The startup check has not finished yet, so the same decision is tried again in two
            // seconds; this loop keeps going until dataLoaded becomes true.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            proceedToNextScreen();
                        }
                    },
                    2000);
        }
    }

    /**
     * Written by StartupCheckTask.onPostExecute on the main thread and read by
     * proceedToNextScreen; nothing shown here sets dataLoaded back to false.
     */
    public boolean dataLoaded=false, canProceed =false, showMessage =false;
    public PackageInfo packageInfo;
    /**
     * Both fields are filled in StartupCheckTask.doInBackground on a worker thread; messageData is
     * only shown when the status maps to "message".
     */
    public String startupStatus;
    public String messageData;
    /**
     * Posts the app version and language to start.php and reduces the reply to one code string:
     * "login", "true", "message", "hata", "false" or "bos", which onPostExecute turns into the
     * shared flags.
     */
    public class StartupCheckTask extends AsyncTask<String, Void, Object> {

        @Override
        public Object doInBackground(String[] params) {
            Object result;

            List<Pair> postDataParam = new ArrayList<Pair>();
            // The access token is the current user's suffix, or an empty string when no user is
            // loaded.
            postDataParam.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));

            // The field name and value in this pair come from the native library values set in
            // onCreate.
            postDataParam.add(new Pair(APP.defaultText1, APP.defaultText2));

            postDataParam.add(new Pair("param1", APP.encrypt(APP.appVersion)));
            postDataParam.add(new Pair("param2", APP.encrypt(APP.languageId)));

            String resultString=ApiClient.requestPost("https://api.example/SHOP/mobil", "/start.php", postDataParam);
            // A null reply or the literal "fail" counts as a failed request and yields "bos",
            // which ends in the same error dialog as a parse failure.
            if (resultString!=null && !resultString.contentEquals("fail")) {
                try {
                    DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    ByteArrayInputStream myInputStream = new ByteArrayInputStream(resultString.getBytes());
                    Document document = docBuilder.parse(myInputStream);
                    NodeList nodes = document.getElementsByTagName("row");
                    String token = "";

                    // Each pass reads the token, part1 and part2 from the whole document rather
                    // than from row i, so with several rows the same values are assigned each
                    // time; with no rows the token stays empty.
                    for(int i = 0; i < nodes.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        startupStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        messageData = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }

                    // A LOGOUT token ends the session; any other non-empty token replaces the
                    // user's suffix before APP.updateUserSession(false) is called, and an empty
                    // token leaves the session untouched.
                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // GO allows navigation, REPAIR and VERSION show messageData to the user,
                        // and any other status leads to the connection error dialog.
                        if (startupStatus.contentEquals("GO")) {
                            result = "true";
                        } else if (startupStatus.contentEquals("REPAIR") || startupStatus.contentEquals("VERSION")) {
                            result = "message";
                        } else result = "hata";

                    }
                } catch (Exception exInner) {
                    // Any failure while parsing or decrypting becomes "false", which onPostExecute
                    // handles the same way as "hata".
                    exInner.printStackTrace();
                    result = "false";
                }

            } else {
                result = "bos";
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {

            String resultString=(String)result;
            // Set first in every case, so the next poll of proceedToNextScreen acts on whatever
            // flags this method leaves behind.
            dataLoaded=true;

            if (resultString.contentEquals("login")) {
                // On LOGOUT the session is updated with true and Main is opened with call_type
                // "login"; CLEAR_TOP removes activities above an existing Main in the task.
                APP.updateUserSession(true);

                Intent intent=new Intent(activity,Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                if (resultString.contentEquals("true")) {
                    canProceed=true;
                } else {
                    canProceed = false;
                    if (resultString.contentEquals("message")) {
                        showMessage = true;
                        // Returning here skips the reset below, leaving showMessage true so
                        // proceedToNextScreen shows the message dialog.
                        return;
                    }
                }
                // Reached for "true" and for every failure code, so a message flag left by an
                // earlier run is cleared.
                showMessage=false;
            }
        }
    }

    /**
     * Both are filled by CountryDataTask on its worker thread and handed to CountrySelectDialog in
     * onPostExecute.
     */
    public String regionName;
    public ArrayList<Path> countryList=new ArrayList<Path>();
    /**
     * Fetches the list of countries and a region name from the server, builds Path items with
     * their cards, and opens the country selection dialog.
     */
    public class CountryDataTask extends AsyncTask<String, Void, Object> {
        /**
         * Holds the enclosing activity so helpers that receive this task, such as
         * SplashDismissListener, can reach it.
         */
        public final SplashScreen outer = SplashScreen.this;

        @Override
        public Object doInBackground(String[] params) {
            Object result;

            // A fresh list on each run keeps repeated runs from adding the same countries twice.
            countryList=new ArrayList<Path>();

            List<Pair> postDataParam = new ArrayList<Pair>();
            postDataParam.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));

            postDataParam.add(new Pair(APP.defaultText1, APP.defaultText2));
            postDataParam.add(new Pair("param1", APP.encrypt("")));
            postDataParam.add(new Pair("param2", APP.encrypt("A")));
            postDataParam.add(new Pair("param3", APP.encrypt(APP.languageId)));

            String resultString= ApiClient.requestPost("https://api.example/SHOP/mobil", "/account_panel/get_country_data_list.php", postDataParam);
            // Unlike the startup check, an empty reply is also treated as a failure here.
            if (resultString!=null && !resultString.contentEquals("") && !resultString.contentEquals("fail")) {
                try {
                    DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    ByteArrayInputStream myInputStream = new ByteArrayInputStream(resultString.getBytes());
                    Document document = docBuilder.parse(myInputStream);
                    NodeList nodes = document.getElementsByTagName("row");
                    String token = "";
                    String[] countryRows=new String[0];
                    for(int i = 0; i < nodes.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        // part1 holds country rows separated by "[##]"; an empty part1 splits into
                        // a single empty string, which the check on countryRows[0] below treats as
                        // no countries.
                        countryRows = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                        regionName=APP.decrypt(APP.getXmlValue(document, "part2"));
                    }

                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        if (!countryRows[0].contentEquals("")) {


                            for (int j = 0; j < countryRows.length; j++) {
                                // Fields within a row are separated by "[#]"; split drops trailing
                                // empty strings, so "a[#]b[#]c[#][#]" has length 3, and the length
                                // guards fill the missing fields with "".
                                String q[] = countryRows[j].split("\\[#\\]");

                                String countryCards = "";
                                ArrayList<Card> cardsArray = new ArrayList<Card>();
                                // The eighth field, when present and non-empty, holds cards
                                // separated by "[--]", each with fields separated by "[-]"; for
                                // example "x[-]y" becomes a Card with "x", "y" and "".
                                if (q.length > 7 && !q[7].contentEquals("")) {
                                    countryCards = q[7];
                                    String[] cards = countryCards.split("\\[--\\]");

                                    for (int l = 0; l < cards.length; l++) {
                                        String card[] = cards[l].split("\\[-\\]");
                                        Card newItem =new Card(
                                                card.length > 0 ? card[0] : "",
                                                card.length > 1 ? card[1] : "",
                                                card.length > 2 ? card[2] : "");
                                        cardsArray.add(newItem);
                                    }
                                }

                                // Example: the row "a[#]b[#]c" gives a Path with "a", "b", "c",
                                // four empty strings and an empty card list.
                                Path newItem=new Path(q.length > 0 ? q[0] : "",
                                    q.length > 1 ? q[1] : "",
                                    q.length > 2 ? q[2] : "",
                                    q.length > 3 ? q[3] : "",
                                    q.length > 4 ? q[4] : "",
                                    q.length > 5 ? q[5] : "",
                                    q.length > 6 ? q[6] : "",
                                    cardsArray);
                                countryList.add(newItem);
                            }

                        }
                        // Success is reported even when no countries were parsed, in which case
                        // the dialog opens with an empty list.
                        result = "true";
                    }
                } catch (Exception exInner) {
                    exInner.printStackTrace();
                    result = "false";
                }

            } else {
                result = "false";
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {

            String resultString=(String)result;

            // The loading dialog is created in onCreate; it is dismissed whatever the result.
            if (loadingDialog!=null) {
                loadingDialog.dismiss();
            }

            if (resultString.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent=new Intent(activity,Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                if (resultString.contentEquals("true")) {
                    CountrySelectDialog countrySelectDialog = new CountrySelectDialog(activity,countryList, regionName);
                    // What happens after the user picks a country is left to
                    // SplashDismissListener, which receives this task and the dialog.
                    countrySelectDialog.setOnDismissListener(new SplashDismissListener(this, countrySelectDialog));
                    countrySelectDialog.show();
                } else {
                    // On failure only a status message is shown, and the splash stays open with no
                    // further step started here.
                    APP.showStatus(activity, 1, activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }
        }
    }

    public ArrayList<Comment> introItems=new ArrayList<Comment>();
    /**
     * Fetches the welcome screen items for the chosen country, sending the registration id, device
     * id and country code, then shows them in a WelcomeDialog.
     */
    public class IntroItemsTask extends AsyncTask<String, Void, Object> {
        public final SplashScreen outer = SplashScreen.this;

        @Override
        public Object doInBackground(String[] params) {
            Object result;

            introItems=new ArrayList<Comment>();

            List<Pair> postDataParam = new ArrayList<Pair>();
            postDataParam.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));

            postDataParam.add(new Pair(APP.defaultText1, APP.defaultText2));
            postDataParam.add(new Pair("param1", APP.encrypt(APP.regId)));
            postDataParam.add(new Pair("param2", APP.encrypt("A")));
            postDataParam.add(new Pair("param3", APP.encrypt(APP.deviceId)));
            // APP.country is used without a null check; proceedToNextScreen only starts this task
            // in the branch where a country is set.
            postDataParam.add(new Pair("param4", APP.encrypt(APP.country.getCode())));

            String resultString= ApiClient.requestPost("https://api.example/SHOP/mobil", "/account_panel/get_intro_screen_items.php", postDataParam);
            if (resultString!=null && !resultString.contentEquals("") && !resultString.contentEquals("fail")) {
                try {
                    DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    ByteArrayInputStream myInputStream = new ByteArrayInputStream(resultString.getBytes());
                    Document document = docBuilder.parse(myInputStream);
                    NodeList nodes = document.getElementsByTagName("row");
                    String token = "";
                    String[] introRows=new String[0];
                    for(int i = 0; i < nodes.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        // part1 holds intro rows separated by "[##]", each with up to four
                        // "[#]"-separated fields.
                        introRows = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                    }

                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        if (!introRows[0].contentEquals("")) {
                            for (int j = 0; j < introRows.length; j++) {
                                String q[] = introRows[j].split("\\[#\\]");

                                // Missing trailing fields become empty strings; for example
                                // "t[#]d" gives a Comment with "t", "d", "" and "".
                                Comment newItem=new Comment(q.length > 0 ? q[0] : "",
                                    q.length > 1 ? q[1] : "",
                                    q.length > 2 ? q[2] : "",
                                    q.length > 3 ? q[3] : "");
                                introItems.add(newItem);
                            }
                        }
                        result = "true";
                    }
                } catch (Exception exInner) {
                    exInner.printStackTrace();
                    result = "false";
                }

            } else {
                result = "false";
            }
            return result;
        }

        @Override
        public void onPostExecute(Object result) {

            String resultString=(String)result;

            if (loadingDialog!=null) {
                loadingDialog.dismiss();
            }

            if (resultString.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent=new Intent(activity,Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                if (resultString.contentEquals("true")) {
                    WelcomeDialog welcomeDialog = new WelcomeDialog(activity, introItems);
                    welcomeDialog.show();
                    // Half a second after the dialog is shown, SplashClickRunnable runs with this
                    // task and the dialog.
                    new android.os.Handler().postDelayed(new SplashClickRunnable(this, welcomeDialog), 500);

                } else {
                    APP.showStatus(activity, 1, activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }


        }
    }

    /**
     * Passed to Main as the "call_type" extra by openMainScreen; "0" unless the launching intent
     * supplies one.
     */
    public String callType="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared activity field is set before any dialog or task uses it.
        activity=this;

        // On a rooted device only a status dialog appears, and dismissing it closes every activity
        // in the task through finishAffinity; the startup check never runs.
        RootBeer mRootDetector = new RootBeer(getApplicationContext());
        boolean isDetected = mRootDetector.isRooted();

        if(isDetected){
            APP.showStatusDialog(this, 1, getString(R.string.s_root_detected), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishAffinity();
                }
            });
        } else {

            // The native library returns the request values joined with "[#]"
            String resultString = stringFromJNI();
            String[] resultArray = resultString.split("\\[#\\]");
            // An empty first value from the native library ends the launch at once; otherwise the
            // four values are stored in this order for the requests and the encryption calls.
            if (resultArray.length > 0 && !resultArray[0].contentEquals("")) {
                APP.defaultText1 = resultArray[0];
                APP.defaultText2 = resultArray[1];
                APP.encryptionKey = resultArray[2];
                APP.encryptionIv = resultArray[3];
                // ANDROID_ID is used as the device id, falling back to the build serial when it is
                // null.
                APP.deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (APP.deviceId==null) {
                    APP.deviceId=android.os.Build.SERIAL;
                }

                loadingDialog = new LoadingDialog(activity, true);

                callType = "0";

                if (getIntent().hasExtra("call_type")) {
                    callType = getIntent().getStringExtra("call_type");
                }

                // A VIEW intent with data overrides any call_type extra because it is checked
                // last; for example a link with "?pid=42" gives "pid=42", and a link without pid
                // gives "pid=null".
                if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
                    callType = "pid=" + getIntent().getData().getQueryParameter("pid");
                }

                setContentView(R.layout.z_splash);

                packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Read before the first navigation attempt, which runs one second later.
                showWelcome=APP.prefs.getBoolean("welcome", true);

                // The version is set before the startup check starts, because that task encrypts
                // it into its request.
                APP.appVersion=packageInfo.versionName;
                new SplashScreen.StartupCheckTask().execute();

                // The first navigation attempt comes after one second; if the check is still
                // running, proceedToNextScreen keeps retrying every two seconds.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                proceedToNextScreen();
                            }
                        },
                        1000);

            } else {
                finish();
            }
        }


    }

    /**
     * Opens Main with the launch call type and finishes the splash so it is not left on the back
     * stack; CLEAR_TOP reuses an existing Main in the task.
     */
    public void openMainScreen(){
        Intent intent=new Intent(activity,Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("call_type", this.callType);
        startActivity(intent);
        finish();
    }
}
