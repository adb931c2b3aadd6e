/*
 * Loads a list of editable profile fields from a server, builds one form row per field, and posts
 * the edited values back; it also lets the user pick a new profile image and upload it. onCreate
 * wires the header, image, copy and done buttons, then shows loadingDialog and starts
 * LoadSettingsTask. That task fills items and sponsorParts on a worker thread, and its
 * onPostExecute calls buildFormFields to render them. The Done button joins the item values into
 * selectedValues for SaveSettingsTask, while onActivityResult records the picked file and starts
 * UploadImageTask. Each task treats a "LOGOUT" token as a session end and otherwise stores any
 * non-empty token as the new session suffix.
 */
package tr.brirovex.istanbul.farmasi.app.user;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baoyz.actionsheet.ActionSheet;
import com.facebook.drawee.view.SimpleDraweeView;
import com.permission.helper.PermissionCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import me.dkzwm.widget.fet.FormattedEditText;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.ProfileField;
import app.network.ApiClient;
import app.network.MultipartClient;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.ui.user.listeners.ProfileEditFocusListener;
import app.ui.user.listeners.ProfileFieldClickListener;
import app.ui.user.listeners.ProfileFieldTextWatcher;
import app.ui.user.listeners.ProfileImagePickListener;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

//Profil Guncelleme
public class UpdateProfile extends BaseFragmentActivity {
    /**
     * Holds one inflated row per ProfileField; buildFormFields empties it before refilling, so
     * rebuilding never duplicates rows.
     */
    public LinearLayout container;//lay_main
    public SimpleDraweeView profileImage;//img
    public TextView customerText;//tv_customer
    public TextView sponsorTitle;//sponsor_title
    public TextView sponsorLink;//sponsor_link
    public TextView copyButton;//tv_copy
    public TextView doneButton;//tv_done
    /**
     * Filled by LoadSettingsTask from part2 split on "[#]". Index 0 is shown as the sponsor title
     * and used as the clip label, and index 1 as the sponsor link and clip text. The empty
     * starting array makes both read as "" until a load succeeds.
     */
    public String[] sponsorParts = {};

    //SaveSettingsTask.
    public String resultCode;//part1
    /**
     * Written on the worker thread by SaveSettingsTask and read in its onPostExecute; it is shown
     * both when the save succeeds and when it fails.
     */
    public String saveMessage;//part2

    /**
     * Compared against "OK" and "FAIL" in UploadImageTask to choose the result string that
     * onPostExecute acts on.
     */
    public String uploadResult;//part1
    public String uploadMessage;//part2
    /**
     * Base64 image text from part3 of the upload response. On success it is decoded into the new
     * avatar and also stored encrypted in APP.currentUser.charset, which onCreate decodes on the
     * next visit.
     */
    public String newAvatarBase64;//part3
    public String pickerTitle;
    /**
     * Maps a field type code to its right-hand icon. buildFormFields unboxes get(item.type) for
     * types 5, 6, 9, 10, 11 and 20, so each of those codes needs a key here; a missing key returns
     * null and the unboxing throws.
     */
    public HashMap<String, Integer> iconResources;

    /**
     * pickedUri becomes the file name of the multipart "file" part, and filePath is the local file
     * whose bytes are uploaded.
     */
    public String pickedUri = "";
    public String filePath = "";
    public Uri imageUri = null;
    /**
     * Rebuilt from scratch on each Done click and read by SaveSettingsTask as param23.
     */
    public String selectedValues = "";
    public int selectedIndex = -1;

    //LOAD DATA..
    public ArrayList<ProfileField> items;

    public UpdateProfile() {
        Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");
    }

    /**
     * 5 - SAYI Klavyesi,
     * 6 - mail_new
     * 9 - DropDown
     * 10 - DropDown
     * 11 - DropDown
     * 12 - TixtArea
     * 20 - Dropdown
     */
    public static void buildFormFields(final UpdateProfile profile) {

        // Must run on the UI thread after items, iconResources, container and the sponsor views
        // are set; onCreate and LoadSettingsTask.onPostExecute arrange that order.
        LayoutInflater inflater = LayoutInflater.from(profile.activity);
        profile.container.removeAllViews();
        for (int i = 0; i < profile.items.size(); i++) {

            final ProfileField item = profile.items.get(i);

            // Inflating with a null parent drops the row root's XML layout params; addView later
            // gives the row the container's default params.
            View view = inflater.inflate(R.layout.c_item_new_account, null);

            LinearLayout lay_back = (LinearLayout) view.findViewById(R.id.lay_back);
            LinearLayout lay_icon = (LinearLayout) view.findViewById(R.id.lay_left);
            SimpleDraweeView img_icon = (SimpleDraweeView) view.findViewById(R.id.left_img);
            ImageView right_img = (ImageView) view.findViewById(R.id.right_image);
            TextView hint = (TextView) view.findViewById(R.id.hint);

            TextView title = (TextView) view.findViewById(R.id.title);
            EditText input = (EditText) view.findViewById(R.id.input);
            FormattedEditText input_phone = (FormattedEditText) view.findViewById(R.id.input_phone);

            // Both the title and the input get the label and value, because which of the two is
            // visible depends on the field type below.
            hint.setText(item.label);
            title.setHint(item.label);
            title.setText(item.value);
            input.setHint(item.label);
            input.setText(item.value);

            // Each listener gets the row index i, so edits and focus changes can be tied back to
            // items.get(i).
            input.setOnFocusChangeListener(new ProfileEditFocusListener(profile, i, input));
            input.addTextChangedListener(new ProfileFieldTextWatcher(profile, i));

            // These types show a right-hand icon looked up by type code. Type 6 gets an icon but
            // stays a normal text input, because only 9, 10, 11 and 20 are switched to
            // tap-to-choose rows further down.
            if (item.type.contentEquals("5") || item.type.contentEquals("6") ||
                    item.type.contentEquals("9") || item.type.contentEquals("10") ||
                    item.type.contentEquals("11") || item.type.contentEquals("20")) {

                right_img.setVisibility(View.VISIBLE);
                right_img.setImageResource(profile.iconResources.get(item.type));

            } else {
                right_img.setVisibility(View.GONE);
                // A type 12 row is made taller: lay_back is given full width and a fixed height of
                // R.dimen.dp150 in pixels.
                if (item.type.contentEquals("12")) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            profile.getResources().getDimensionPixelSize(R.dimen.dp150)
                    );
                    lay_back.setLayoutParams(params);
                }
            }

            // Dropdown types hide the input and show the read-only title instead. A tap anywhere
            // on the row goes to ProfileFieldClickListener along with the title view, so the
            // chosen text can be written into it.
            if (item.type.contentEquals("9") || item.type.contentEquals("10") || item.type.contentEquals("11") || item.type.contentEquals("20")) {
                input.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                view.setOnClickListener(new ProfileFieldClickListener(profile, title, i, item));
            } else {
                input.setVisibility(View.VISIBLE);
                title.setVisibility(View.GONE);
                // Clears any click listener so that typed rows respond only to the input itself.
                view.setOnClickListener(null);
                // Type 0 capitalises each word and type 5 opens a number keyboard. Other typed
                // types keep the input type from the layout.
                if (item.type.contentEquals("0")) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (item.type.contentEquals("5")) {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
            }

            // Overrides the Next action set above on the last row only. With 4 items, row index 3
            // shows Done on the keyboard.
            if(i == profile.items.size() - 1) {
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            // A field whose enabled flag is "0" is disabled and dimmed to half opacity. Its input
            // is made non-focusable, so it cannot be typed into even though its listeners stay
            // attached.
            if(item.enabled.contentEquals("0")) {
                view.setEnabled(false);
                input.setAlpha(0.5f);
                title.setAlpha(0.5f);
                input.setFocusable(false);
                input.setFocusableInTouchMode(false);
            }

            profile.container.addView(view);

            // These run inside the loop, so each row sets the same sponsor text again. With an
            // empty items list the loop body never runs, and the labels keep their previous text.
            profile.sponsorTitle.setText(profile.sponsorParts.length > 0 ? profile.sponsorParts[0] : "");
            profile.sponsorLink.setText(profile.sponsorParts.length > 1 ? profile.sponsorParts[1] : "");
        }
    }

    /**
     * Builds an action sheet with a cancel button and two choices, camera and photo gallery,
     * through an argument bundle. ProfileImagePickListener receives the user's choice.
     */
    public static void showImagePicker(final UpdateProfile profile) {
        AppCompatActivity activity = profile.activity;
        FragmentManager fragmentManager = profile.getSupportFragmentManager();
        String cancelButtonTitle = profile.getString(R.string.s_cancel);
        String[] otherButtonTitles = {profile.getString(R.string.s_camera), profile.getString(R.string.s_photo_gallery)};
        boolean isCancelableOnTouchOusideEnabled = true;
        ProfileImagePickListener clickListener = new ProfileImagePickListener(profile);
        Bundle arguments = new Bundle();
        arguments.putString("cancel_button_title", cancelButtonTitle);
        arguments.putStringArray("other_button_titles", otherButtonTitles);
        arguments.putBoolean("cancelable_ontouchoutside", isCancelableOnTouchOusideEnabled);
        // Fragment.instantiate creates the sheet through its no-argument constructor and attaches
        // the bundle as its arguments before it is shown under the tag "actionSheet".
        ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(activity, ActionSheet.class.getName(), arguments);
        actionSheet.setActionSheetListener(clickListener);
        actionSheet.show(fragmentManager, "actionSheet");
    }

    /**
     * Uses the container's window token, so it only works after onCreate has assigned container.
     */
    public static void hideKeyboard(UpdateProfile profile) {
        InputMethodManager inputManager = (InputMethodManager) profile.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(profile.container.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before setContentView. If the intent has no "title" extra this is null, and
        // setText(null) shows an empty title.
        final String title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_update_profile);

        // Filled before LoadSettingsTask starts at the end of onCreate, so the map is ready when
        // buildFormFields first looks up icons.
        iconResources = new HashMap<>();
        iconResources.put("5", R.drawable.ic_new_keyboard);
        iconResources.put("6", R.drawable.ic_new_mail);
        iconResources.put("9", R.drawable.ic_new_dropdown);
        iconResources.put("10", R.drawable.ic_new_dropdown);
        iconResources.put("11", R.drawable.ic_new_dropdown);
        iconResources.put("20", R.drawable.ic_new_dropdown);

        TextView tv_title;

        // The header layout lives in a ViewStub; tv_title, img_left, img_right and the top_left
        // and top_right containers can only be found after inflate().
        ViewStub viewStub = (ViewStub) findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_txt_img);
        viewStub.inflate();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.a_black11));
        tv_title.setText(title);

        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);
        img_left.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setImageResource(R.drawable.b_ic_close_keyboard);
        ((TextView) findViewById(R.id.tv_right_label)).setText(R.string.s_done);
        img_right.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout top_right = (LinearLayout) findViewById(R.id.top_right);
        // The header's right button is labelled done but only hides the keyboard; saving is done
        // by doneButton.
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(UpdateProfile.this);
            }
        });

        container = (LinearLayout) findViewById(R.id.lay_main);
        profileImage = (SimpleDraweeView) findViewById(R.id.img);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is checked before showing the picker. On grant the picker
                // opens; a denial or a permanent denial shows the same toast and nothing else.
                if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showImagePicker(UpdateProfile.this);
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onDenied() {
                            Toast.makeText(activity, getString(R.string.s_you_should_give_necessary_permission), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onGranted() {
                            showImagePicker(UpdateProfile.this);
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            Toast.makeText(activity, getString(R.string.s_you_should_give_necessary_permission), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // The stored avatar is decrypted from APP.currentUser.charset and then Base64-decoded.
        // decodeByteArray returns null for bytes that are not an image, which leaves the default
        // picture. Any exception, such as a null currentUser, is printed and the screen carries
        // on.
        try {
            byte[] imageAsBytes = Base64.decode(APP.decrypt(APP.currentUser.charset), Base64.DEFAULT);
            Bitmap myBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            if (myBitmap != null) {
                profileImage.setImageBitmap(APP.toCircleBitmap((myBitmap)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        customerText = (TextView) findViewById(R.id.tv_customer);
        // Two lines: the value of getPort(), then the decrypted user field.
        customerText.setText(APP.currentUser.getPort() + "\n" + APP.decrypt(APP.currentUser.user));

        sponsorTitle = (TextView) findViewById(R.id.sponsor_title);
        sponsorLink = (TextView) findViewById(R.id.sponsor_link);

        copyButton = (TextView) findViewById(R.id.tv_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Koptanması sağlanıyor
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies sponsorParts[1] as the clip text with sponsorParts[0] as its label;
                // before a load both are "".
                ClipData clip = ClipData.newPlainText(sponsorParts.length > 0 ? sponsorParts[0] : "", sponsorParts.length > 1 ? sponsorParts[1] : "");
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, getString(R.string.s_copied_to_clipboard), Toast.LENGTH_SHORT).show();
            }
        });

        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(UpdateProfile.this);

                // Joins the values in item order with "[#]" between them. For example, values
                // "Ali", "" and "5" give "Ali[#][#]5", and two empty values give "[#]", which is
                // non-empty and is still sent.
                selectedValues = "";
                for (int i = 0; i < items.size(); i++) {
                    final ProfileField item = items.get(i);

                    if (i == 0) {
                        selectedValues = item.value;
                    } else {
                        selectedValues += "[#]" + item.value;
                    }
                }

                // Only an empty joined string is refused, which happens with no items or with a
                // single empty value. In that case status 2 is shown with an empty message and
                // nothing is sent.
                if (!selectedValues.contentEquals("")) {
                    loadingDialog.show();
                    new SaveSettingsTask().execute();
                } else {
                    APP.showStatus(activity, 2, "");
                }
            }
        });

        // Each task's onPostExecute dismisses this dialog, so every execute() here is preceded by
        // show().
        loadingDialog.show();
        new LoadSettingsTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked, so any request that returns RESULT_OK is handled as an image
        // pick. The data must carry a non-null "extra.file_path", because File's constructor
        // rejects null.
        switch (resultCode) {
            case Activity.RESULT_OK:

                pickedUri = data.getDataString();
                filePath = data.getStringExtra("extra.file_path");
                imageUri = Uri.fromFile(new File(filePath));
                loadingDialog.show();
                new UploadImageTask().execute();

                break;
            default:
                break;
        }
    }

    /**
     * Replaces items on the worker thread, then parses the response. It returns "login", "true" or
     * "false" for onPostExecute to act on.
     */
    public class LoadSettingsTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            String res1 = "";
            String res2 = "";
            String[] res3 = {};

            items = new ArrayList<>();

            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            // Sends the session suffix as access_token, the fixed APP.defaultText1/defaultText2
            // pair, and encrypted host, country path id, the constant "A" and timeout values.
            nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairs.add(new Pair<>("param2", APP.encrypt(APP.country.pathId)));
            nameValuePairs.add(new Pair<>("param3", APP.encrypt("A")));
            nameValuePairs.add(new Pair<>("param4", APP.encrypt(APP.currentUser != null ? APP.currentUser.getTimeout() : "")));

            String res = ApiClient.post("https://api.shop.example/app/mobil" + "/account_panel/get_account_setting_data_list.php", nameValuePairs);

            // A null, empty or "fail" response skips parsing and ends as "false".
            if (res != null && !res.contentEquals("") && !res.contentEquals("fail")) {
                try {
                    // getBytes() uses the platform default charset to turn the response into
                    // parser input.
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(res.getBytes()));

                    NodeList node = doc.getElementsByTagName("row");
                    // The values are read with APP.getXmlValue on the whole document, not on row
                    // i. With no row element nothing is read, res3 stays an empty array, and
                    // res3[0] below throws into the catch, which gives "false".
                    for (int i = 0; i < node.getLength(); i++) {
                        res1 = APP.decrypt(APP.getXmlValue(doc, "token"));
                        res2 = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        // part1 holds records separated by "[--]". The -1 limit keeps trailing
                        // empty strings, so "a[--]" yields two records, the second one empty.
                        res3 = res2.split("\\[--\\]", -1);
                        res2 = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        sponsorParts = res2.split("\\[#\\]", -1);
                    }

                    // "LOGOUT" ends the load as "login". Any other non-empty token replaces the
                    // session suffix and is saved through updateUserSession(false).
                    if (res1.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!res1.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(res1);
                            }
                            APP.updateUserSession(false);
                        }
                    }

                    // An empty part1 splits to [""], so no items are added, yet the load still
                    // returns "true" and renders an empty form.
                    if (!res3[0].contentEquals("")) {
                        for (int i = 0; i < res3.length; i++) {
                            // Each record splits on "[-]" without a limit, so trailing empty
                            // fields are dropped; this is why every index is length-checked. For
                            // example, "A[-]B[-][-]" gives ["A","B"], so the third and fourth
                            // arguments become "" and dateList stays empty.
                            String array[] = res3[i].split("\\[-\\]");
                            ArrayList<String> dateList = new ArrayList<>();
                            if (array.length > 4 && !array[4].contentEquals("")) {
                                // A non-empty fifth field is split on "[#]" into the list passed
                                // as the last constructor argument.
                                String expDates[] = array[4].split("\\[#\\]");
                                dateList = new ArrayList<String>(Arrays.asList(expDates));
                            }

                            ProfileField item = new ProfileField(
                                    array.length > 0 ? array[0] : "",
                                    array.length > 1 ? array[1] : "",
                                    array.length > 2 ? array[2] : "",
                                    array.length > 3 ? array[3] : "",
                                    dateList);
                            items.add(item);
                        }
                    }

                    return "true";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // On "login" the session is updated with true and Main is started with call_type
            // "login" and flags that clear activities above it.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                buildFormFields(UpdateProfile.this);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends selectedValues as param23 together with encrypted country code, path name, path id and
     * "A". It maps "OK" to "true", "FAIL" to "error", and anything else to "false".
     */
    public class SaveSettingsTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairs.add(new Pair<>("param23", APP.encrypt(selectedValues)));
            nameValuePairs.add(new Pair<>("param24", APP.encrypt(APP.country.getCode())));
            nameValuePairs.add(new Pair<>("param25", APP.encrypt(APP.country.pathName)));
            nameValuePairs.add(new Pair<>("param26", APP.encrypt(APP.country.pathId)));
            nameValuePairs.add(new Pair<>("param27", APP.encrypt("A")));

            String res = ApiClient.post("https://api.shop.example/app/mobil" + "/account_panel/change_account_settings.php", nameValuePairs);

            if (res != null && !res.contentEquals("") && !res.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(res.getBytes()));

                    NodeList node = doc.getElementsByTagName("row");
                    ArrayList<Pair<String, String>> list = new ArrayList<>();
                    String resultToken = "";
                    for (int i = 0; i < node.getLength(); i++) {
                        resultToken = APP.decrypt(APP.getXmlValue(doc, "token"));
                        resultCode = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        saveMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }

                    if (resultToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!resultToken.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(resultToken);
                            }
                            APP.updateUserSession(false);
                        }
                    }

                    // resultCode is a field. With no row element it keeps its value from an
                    // earlier save; on a first save it is null, and the resulting
                    // NullPointerException is caught and the task returns "false".
                    if (resultCode.contentEquals("OK")) {
                        return "true";
                    } else if (resultCode.contentEquals("FAIL")) {
                        return "error";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // Status code 0 carries the server message on success, 2 carries it on FAIL, and 1
                // shows the generic connection error.
                APP.showStatus(activity, 0, saveMessage);
            } else if (result.contentEquals("error")) {
                APP.showStatus(activity, 2, saveMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Uploads the picked image as multipart form data built by MultipartClient, then updates the
     * stored avatar from the response.
     */
    public class UploadImageTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            MultipartClient multipartClient = new MultipartClient(activity);
            multipartClient.addBytesPart(APP.defaultText1, APP.defaultText2);
            multipartClient.addBytesPart("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "");
            multipartClient.addBytesPart("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : ""));
            multipartClient.addBytesPart("param2", APP.encrypt(APP.country.pathId));
            multipartClient.addBytesPart("param3", APP.encrypt("A"));

            // imageUri is set only by onActivityResult. Without it, the request goes out with only
            // the text parts.
            if (imageUri != null) {
                MultipartBody.Builder builder = multipartClient.builder;
                // The part is sent with the generic octet-stream type, reading its bytes from
                // filePath; pickedUri is used as the part's file name.
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
                builder.addPart(MultipartBody.Part.createFormData("file", pickedUri, fileBody));
            }

            String res = multipartClient.sendPost("https://api.shop.example/app/mobil" + "/account_panel/add_profile_image.php");

            // Unlike the other tasks, an empty response is not excluded here; parsing it throws,
            // the catch handles it, and the task returns "false".
            if (res != null && !res.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(res.getBytes()));

                    NodeList node = doc.getElementsByTagName("row");
                    ArrayList<Pair<String, String>> list = new ArrayList<>();
                    String resultToken = "";
                    for (int i = 0; i < node.getLength(); i++) {
                        resultToken = APP.decrypt(APP.getXmlValue(doc, "token"));
                        uploadResult = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        uploadMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        newAvatarBase64 = APP.decrypt(APP.getXmlValue(doc, "part3"));
                    }

                    if (resultToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!resultToken.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(resultToken);
                            }
                            APP.updateUserSession(false);
                        }
                    }

                    if (uploadResult.contentEquals("OK")) {

                        return "true";
                    } else if (uploadResult.contentEquals("FAIL")) {
                        return "error";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {

                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {

                // The new image is stored encrypted in charset and the session is saved, so
                // onCreate shows this image on the next visit. It is then decoded here to update
                // the current view.
                APP.currentUser.charset = APP.encrypt(newAvatarBase64);
                APP.updateUserSession(false);

                // Status code 3 is shown with the upload message before the new image is drawn; a
                // decode failure after this is only printed.
                APP.showStatus(activity, 3, uploadMessage);

                try {
                    byte[] imageAsBytes = Base64.decode(newAvatarBase64, Base64.DEFAULT);
                    Bitmap myBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    if (myBitmap != null) {
                        profileImage.setImageBitmap(APP.toCircleBitmap((myBitmap)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result.contentEquals("error")) {
                APP.showStatus(activity, 2, uploadMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
