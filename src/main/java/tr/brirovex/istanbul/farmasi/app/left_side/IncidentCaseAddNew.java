/*
 * Lets the user file an incident case with a message, a category and an optional photo. On
 * creation a background task fetches categories, a screen title and four hint strings from the
 * server, and the categories are drawn as rows in mainLayout. Tapping a row selects it, or opens a
 * popup of its sub categories when it has any; the choice is held in selectedCategoryId,
 * selectedCategoryName and selectedIndex. A picked gallery image is confirmed in a preview dialog,
 * which fills uri, uriPath and extraFilePath. Send posts everything as a multipart request in a
 * second task; both tasks refresh the session token or send the user to Main to log in.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.permission.helper.PermissionCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import app.data.Tree;
import app.dialog.ImagePreviewDialog;
import app.dialog.ZoomImageDialog;
import app.network.ApiClient;
import app.network.MultipartClient;
import app.core.screen.common.ui.BaseFragmentActivity;
import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import org.w3c.dom.Document;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class IncidentCaseAddNew extends BaseFragmentActivity {

    /**
     * Header text shows the intent's title, then the server title, then the chosen category name;
     * its current text is what SendIncidentCaseTask sends as param2.
     */
    public TextView titleView;
    public LinearLayout mainLayout;
    public String title;
    public TextView currentCountView;
    public TextView addPhotoView;
    public TextView sendView;
    public SimpleDraweeView photoView;
    /**
     * Filled in the send click handler from the message field, or from its hint when empty, and
     * read later on the background thread.
     */
    public String message = "";
    /**
     * Raw decrypted part1 of the send response; "OK" and "FAIL" map to success and error, anything
     * else to the generic error.
     */
    public String result;
    /**
     * Server text shown when the send response is "FAIL".
     */
    public String errorMessage;
    public EditText messageField, searchField;
    public LinearLayout searchLayout;

    /**
     * Non-null only after an image is accepted in the preview dialog; it decides whether the file
     * part is added to the request.
     */
    public Uri uri;
    /**
     * uriPath holds the picker's data string and extraFilePath the preview dialog's output path;
     * both go to ZoomImageDialog and to the file part of the upload.
     */
    public String uriPath = "", extraFilePath = "";

    /**
     * Top-level categories, each a Tree whose branches are its sub categories; rebuilt on each
     * load.
     */
    public ArrayList<Tree> categories;
    /**
     * Stays "0" until a row or sub category is chosen; the send task also sends "0" while
     * selectedIndex is -1.
     */
    public String selectedCategoryId = "0";
    public String selectedCategoryName = "0";
    /**
     * Index into categories of the chosen row, -1 for none; the row at this index is drawn
     * selected.
     */
    public int selectedIndex = -1;

    /**
     * Server-supplied labels split on [#]; indices 0 to 3 label the add-photo button, the send
     * button, the message hint and the search hint.
     */
    public String[] hints;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        final String _extraFilePath = data.getStringExtra("extra.file_path");
        final String _uriPath = data.getDataString();
        // The preview works on a file Uri built from the picker's file path extra, while the data
        // string is kept separately for uriPath.
        final Uri _uri = Uri.fromFile(new File(_extraFilePath));

        final ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog(activity, _uri);

        imagePreviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (imagePreviewDialog.resultUri != null) {
                    photoView.setImageURI(imagePreviewDialog.resultUri);
                    photoView.setVisibility(View.VISIBLE);
                    uri = imagePreviewDialog.resultUri;
                    uriPath = _uriPath;
                    extraFilePath = imagePreviewDialog.outputPath;
                }
            }
        });

        imagePreviewDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String titleText = getIntent().getStringExtra("title");

        setContentView(R.layout.z_layout_incident_case_add_new);

        // The header layout must be inflated into the stub before tv_title, img_left and top_left
        // can be found below.
        ViewStub viewStub = ((ViewStub) findViewById(R.id.lay_stub));
        viewStub.setLayoutResource(R.layout.b_top_img_txt_emp);
        viewStub.inflate();

        photoView = (SimpleDraweeView) findViewById(R.id.img);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any image is accepted both paths are still empty strings; the photo view
                // only becomes visible after a pick.
                ZoomImageDialog zoomImageDialog = new ZoomImageDialog(activity, uriPath, extraFilePath, null, 2);
                zoomImageDialog.show();
            }
        });

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));
        titleView.setText(titleText);

        ImageView btnBack = (ImageView) findViewById(R.id.img_left);
        btnBack.setImageResource(R.drawable.b_ic_prew_white);
        btnBack.setColorFilter(getResources().getColor(R.color.a_black11));
        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.lay_main);
        searchLayout = (LinearLayout) findViewById(R.id.lay_search);
        searchField = (EditText) findViewById(R.id.et_search);
        messageField = (EditText) findViewById(R.id.et_message);
        currentCountView = (TextView) findViewById(R.id.tv_current);

        sendView = (TextView) findViewById(R.id.tv_send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message = messageField.getText().toString();
                // An empty message falls back to the field's hint, which after a successful load
                // is hints[2].
                if (message.contentEquals("")) {
                    message = messageField.getHint().toString();
                }

                loadingDialog.show();
                new SendIncidentCaseTask().execute();
            }
        });

        addPhotoView = (TextView) findViewById(R.id.tv_add_photo);
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker only starts when storage permission is already held; the permission
                // callbacks do nothing, so after granting the user taps again.
                if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Gallery only, with cropping, compress(1024) and a 1080 by 1080 size limit;
                    // the picked file comes back through onActivityResult.
                    ImagePicker.Companion.with(activity)
                            .galleryOnly()
                            .crop()
                            .compress(1024)
                            .maxResultSize(1080, 1080)
                            .start();
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied() {

                        }

                        @Override
                        public void onPermanentlyDenied() {

                        }
                    });
                }
            }
        });

        // Watch for when text changes
        messageField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Shows the running character count of the message as the user types.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentCountView.setText(String.valueOf(s.length()));
            }
        });

        // Sets the QuickAction defaults before any sub category popup is built.
        QuickAction.setDefaultColor(ResourcesCompat.getColor(getResources(), R.color.a_gray21, null));
        QuickAction.setDefaultTextColor(Color.WHITE);

        loadingDialog.show();
        new LoadCategoriesTask().execute();
    }

    /**
     * Loads categories, title and hints on a background thread and reports "login", "true" or
     * "false" to onPostExecute.
     */
    public class LoadCategoriesTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            ArrayList<Pair<String, String>> nameValuePairList = new ArrayList<>();

            // Replaced at the start of every load, so a failed load leaves an empty list and no
            // rows are drawn.
            categories = new ArrayList<>();

            // The access token is sent as is, while the other parameters go through APP.encrypt.
            nameValuePairList.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairList.add(new Pair<>(APP.defaultText1, APP.defaultText2));

            nameValuePairList.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairList.add(new Pair<>("param2", APP.encrypt(APP.country.code)));

            nameValuePairList.add(new Pair<>("param3", APP.encrypt(APP.country.pathName)));
            nameValuePairList.add(new Pair<>("param4", APP.encrypt(APP.country.getTitle())));

            nameValuePairList.add(new Pair<>("param5", APP.encrypt("A")));

            String response = ApiClient.post("https://service.example/app/mobil" + "/get_incident_case_category_data_list.php", nameValuePairList);

            String token = "";
            String[] data = new String[0];

            // A null, empty or "fail" response counts as failure before any parsing.
            if (response == null || response.contentEquals("") || response.contentEquals("fail"))
                return "false";

            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));

                // Each pass reads the same tag names from the whole document, so the values kept
                // are those of the last pass; a parse or index error falls into the catch and
                // yields "false".
                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    token = APP.decrypt(APP.getXmlValue(doc, "token"));
                    String value = APP.getXmlValue(doc, "part1");
                    data = APP.decrypt(value).split("\\[##\\]");
                    value = APP.getXmlValue(doc, "part2");
                    hints = APP.decrypt(value).split("\\[#\\]");
                    value = APP.getXmlValue(doc, "part3");
                    title = APP.decrypt(value);
                }

                // A LOGOUT token ends the load and makes onPostExecute send the user to log in.
                if (token.contentEquals("LOGOUT"))
                    return "login";

                // A non-empty token replaces the user's stored suffix and the session is saved
                // with updateUserSession(false).
                if (!token.contentEquals("")) {
                    if (APP.currentUser != null)
                        APP.currentUser.setSuffix(token);
                    APP.updateUserSession(false);
                }

                // categories are split by [##], their fields by [#], sub categories by [--] and their fields by [-]
                if(!data[0].contentEquals("")) {

                    // For example the entry 5[#]Name[#]7[-]Sub[--]8[-]Other becomes a Tree built
                    // from 5 and Name whose branches are two Trees built from 7 and Sub and from 8
                    // and Other.
                    for (int i = 0; i < data.length; i++) {
                        String[] categoryFields = data[i].split("\\[#\\]");

                        ArrayList<Tree> treeList = new ArrayList<>();

                        // A category with no third field, or an empty one, gets an empty branch
                        // list and is selected directly when tapped.
                        if (categoryFields.length > 2 && !categoryFields[2].contentEquals("")) {
                            String[] subCategoryRows = categoryFields[2].split("\\[--\\]");

                            for (int j = 0; j < subCategoryRows.length; j++) {
                                String[] subCategoryFields = subCategoryRows[j].split("\\[-\\]");
                                // Missing fields default to empty strings so short rows still
                                // build a Tree.
                                Tree tree = new Tree(subCategoryFields.length > 0 ? subCategoryFields[0] : "",
                                        subCategoryFields.length > 1 ? subCategoryFields[1] : "",
                                        new ArrayList<Tree>());

                                treeList.add(tree);
                            }
                        }

                        Tree tree = new Tree(categoryFields.length > 0 ? categoryFields[0] : "",
                                categoryFields.length > 1 ? categoryFields[1] : "", treeList);

                        categories.add(tree);
                    }
                }

                return "true";

            } catch (Exception e) {
                e.printStackTrace();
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

                Intent mainIntent = new Intent(activity, Main.class);
                mainIntent.putExtra("call_type", "login");
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(mainIntent);
            } else if (result.contentEquals("true")) {
                titleView.setText(title);

                addPhotoView.setText(hints[0]);
                sendView.setText(hints[1]);
                messageField.setHint(hints[2]);
                searchField.setHint(hints[3]);

                refreshCategories();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the incident case as a multipart POST on a background thread and reports "login",
     * "true", "error" or "false".
     */
    public class SendIncidentCaseTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {

            MultipartClient multipart = new MultipartClient(activity);
            multipart.addBytesPart("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "");
            multipart.addBytesPart(APP.defaultText1, APP.defaultText2);

            multipart.addBytesPart("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : ""));

            // The header text is sent, so after a selection this is the chosen category or sub
            // category name.
            multipart.addBytesPart("param2", APP.encrypt(titleView.getText().toString()));
            multipart.addBytesPart("param3", APP.encrypt(message));
            multipart.addBytesPart("param4", APP.encrypt(APP.currentUser != null ? APP.currentUser.getTimeout() : ""));
            multipart.addBytesPart("param5", APP.encrypt(selectedIndex == -1 ? "0" : selectedCategoryId));
            multipart.addBytesPart("param6", APP.encrypt(""));
            multipart.addBytesPart("param7", APP.encrypt(""));
            multipart.addBytesPart("param8", APP.encrypt(APP.country.code));

            multipart.addBytesPart("param9", APP.encrypt(APP.country.getTitle()));
            multipart.addBytesPart("param10", APP.encrypt("A"));

            // The image part is only added once a preview was accepted, using both stored paths.
            if (uri != null) {
                multipart.addImagePart("file", extraFilePath, uriPath);
            }

            String responseString = multipart.sendPost("https://service.example/app/mobil" + "/send_incident_case_request.php");
            // Stays "false" unless the response parses and part1 is "OK" or "FAIL"; any other
            // part1 keeps it "false".
            String result = "false";
            String token = "";
            if (responseString != null && !responseString.contentEquals("") && !responseString.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(responseString.getBytes()));

                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // Qualified with the outer class because the local result variable shadows
                        // the field.
                        IncidentCaseAddNew.this.result = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        errorMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (token.contentEquals("LOGOUT"))
                        result = "login";
                    else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        if (IncidentCaseAddNew.this.result.contentEquals("OK")) {
                            result = "true";
                        } else if (IncidentCaseAddNew.this.result.contentEquals("FAIL")) {
                            result = "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent mainIntent = new Intent(activity, Main.class);
                mainIntent.putExtra("call_type", "login");
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(mainIntent);
            } else if (result.contentEquals("true")) {
                finish();
            } else if (result.contentEquals("error")) {
                APP.showStatus(activity, 2, errorMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Rebuilds every row from scratch through CategoryAdapter.getView, without a ListView, so each
     * call inflates all rows again; it runs after a load and after every row tap or sub category
     * pick.
     */
    public final void refreshCategories(){
        mainLayout.removeAllViews();

        CategoryAdapter adapter = new CategoryAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, null);
            mainLayout.addView(v);
        }
    }

    /**
     * Used only as a row factory over categories by refreshCategories, which is why getView gets a
     * null parent.
     */
    public class CategoryAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public CategoryAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored.
            final View view = inflater.inflate(R.layout.c_item_incident_case_add_new, null);

            LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            ImageView subImage = (ImageView) view.findViewById(R.id.img_sub);

            nameView.setText(categories.get(position).treeName);

            // The row at selectedIndex is marked selected and all others are cleared, so only one
            // row shows as chosen.
            if (selectedIndex == position){
                rootLayout.setSelected(true);
            }else {
                rootLayout.setSelected(false);
            }

            // The sub category indicator only shows for categories that have branches.
            if(categories.get(position).branches.size() > 0){
                subImage.setVisibility(View.VISIBLE);
            }else {
                subImage.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With sub categories, a vertical popup lists them; each item's id is parsed
                    // from its treeId as an int, so the pick stores that id and name with the
                    // parent row's index and shows the search layout.
                    if (categories.get(position).branches.size() > 0) {
                        QuickAction dialog = new QuickAction(activity, LinearLayout.VERTICAL);

                        dialog.setColor(ContextCompat.getColor(activity, R.color.a_white13));

                        dialog.setEnabledDivider(true);
                        dialog.setAnimStyle(QuickAction.Animation.REFLECT);

                        for (int i = 0; i < categories.get(position).branches.size(); i++) {
                            ActionItem option = new ActionItem(Integer.parseInt(categories.get(position).branches.get(i).treeId), categories.get(position).branches.get(i).treeName);
                            option.setSticky(false);
                            dialog.addActionItem(option);
                        }

                        dialog.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(ActionItem option) {
                                selectedCategoryId = String.valueOf(option.getActionId());
                                selectedCategoryName = String.valueOf(option.getTitle());
                                selectedIndex = position;
                                titleView.setText(selectedCategoryName);
                                refreshCategories();
                                searchLayout.setVisibility(View.VISIBLE);
                            }
                        });

                        dialog.show(v);
                    }else {
                        // A leaf category is selected directly from its own id and name, and the
                        // search layout is hidden.
                        selectedCategoryId = categories.get(position).treeId;
                        selectedCategoryName = categories.get(position).treeName;
                        selectedIndex = position;
                        searchLayout.setVisibility(View.GONE);
                        titleView.setText(selectedCategoryName);
                    }

                    // Runs in both branches, so when a popup opens the rows are redrawn at once
                    // and again after a pick.
                    refreshCategories();
                }
            });

            return view;
        }
    }

}
