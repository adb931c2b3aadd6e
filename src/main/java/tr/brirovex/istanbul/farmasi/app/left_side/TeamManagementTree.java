/*
 * Shows a team tree page in a WebView, starting from the intent's link, with a level picker filled
 * from two intent lists. Picking a level runs TreeDataTask, which posts the level value, reads a
 * JSON reply and loads the page URL it names. Taps inside the page go through TreeWebViewClient.
 * Profile links build a TeamMember from their path segments and fetch its details with
 * MemberDetailTask, then show them in a dialog; order links open TeamManagementOrder for that
 * member; any other link loads in place. The back key walks the WebView history first, then
 * finishes with RESULT_CANCELED.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.TeamMember;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.dialog.SelectionDialog;
import app.dialog.TeamMemberDetailDialog;
import app.network.LoadingDialog;
import app.network.ApiClient;
import androidx.core.util.Pair;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class TeamManagementTree extends BaseFragmentActivity {
    public static final int DEFAULT_CODE = 0;

    /**
     * Starts as the intent's "link". TreeDataTask replaces it in the background and loads it in
     * onPostExecute.
     */
    public String url;
    public TextView levelText;
    public LinearLayout levelLayout;

    public WebView webView;
    /**
     * Parallel lists from the intent: the same index gives the label shown in the picker and the
     * value sent as param4.
     */
    public ArrayList<String> levelNames, levelValues;
    public int selectedLevel = -1;

    /**
     * member is set by the web client when a profile link is tapped and read by MemberDetailTask.
     * memberDetails is filled by that task.
     */
    public TeamMember member;
    public String[] memberDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = TeamManagementTree.this;
        loadingDialog = new LoadingDialog(activity, true);
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("link");
        levelNames = getIntent().getStringArrayListExtra("results_filter_name");
        levelValues = getIntent().getStringArrayListExtra("results_filter_value");
        setContentView(R.layout.z_team_management_tree);
        ViewStub stub;
        stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_lay_select);
        stub.inflate();
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setTextColor(getResources().getColor(R.color.a_black11));
        titleText.setText(title);
        ImageView topLeft = findViewById(R.id.img_left);
        topLeft.setImageResource(R.drawable.b_ic_prew_white);
        topLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        levelText = findViewById(R.id.tv_level);
        levelLayout = findViewById(R.id.lay_level);
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SelectionDialog dialog = new SelectionDialog(activity, levelNames, getString(R.string.s_level), 0);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dia) {
                        dialog.dismiss();
                        // Only a real pick reloads, and unlike the order screen it reloads at
                        // once, with no delay.
                        if (dialog.selectedIndex > -1) {
                            selectedLevel = dialog.selectedIndex;
                            levelText.setText(levelNames.get(selectedLevel));
                            loadingDialog.show();
                            new TreeDataTask().execute();
                        }
                    }
                });
                dialog.show();
            }
        });

        webView = findViewById(R.id.mWebView);
        // Scripts and DOM storage are on for the page, and caching is off, so every load fetches
        // fresh content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new TreeWebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The first page load; onPageFinished later dismisses any loading dialog shown before it.
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through page history first. With no history left, the screen ends with
        // RESULT_CANCELED and a "message" extra, and returning true consumes the key.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message", getString(R.string.s_error_occured_when_pay));
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class TreeDataTask extends AsyncTask<String, Integer, String> {
        public String doInBackground(String... params) {
            // Starts as "catch", and stays so if an exception is thrown; onPostExecute then treats
            // it as a failure, since it is neither "login" nor "true".
            String value = "catch";
            ArrayList<Pair<String, String>> formData = new ArrayList<>();
            formData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            formData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            formData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // Params 2, 3 and 5 are always encrypted empty strings; only param4 carries the chosen
            // level.
            formData.add(new Pair<>("param2", APP.encrypt("")));
            formData.add(new Pair<>("param3", APP.encrypt("")));
            formData.add(new Pair<>("param4", APP.encrypt(selectedLevel > -1 ? levelValues.get(selectedLevel) : "")));
            formData.add(new Pair<>("param5", APP.encrypt("")));
            formData.add(new Pair<>("param6", APP.encrypt(APP.country.code)));
            formData.add(new Pair<>("param7", APP.encrypt(APP.country.getTitle())));
            formData.add(new Pair<>("param8", APP.encrypt("A")));

            try {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("https://api.example/STORE/mobil").append("/get_team_member_data_list.php");
                String response = APP.postForm(formData, urlBuilder.toString());
                // The whole reply is decrypted before it is parsed as JSON, unlike the XML
                // replies, which are decrypted field by field.
                response = APP.decrypt(response);
                if (response != null && !response.contentEquals("")) {
                    JSONObject jObject = new JSONObject(response);
                    // org.json's getString throws when the key is missing, which sends control to
                    // the catch and leaves "catch".
                    String token = jObject.getString("token");
                    if (token.contentEquals("LOGOUT")) {
                        value = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // The page address comes from part4 and is written to the shared url
                        // field, which onPostExecute then loads.
                        jObject = new JSONObject(response);
                        url = jObject.getString("part4");
                        value = "true";
                    }
                } else {
                    value = "false";
                }
            } catch (Exception e) {
            }
            return value;
        }

        @Override
        public void onPostExecute(String value) {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (value.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                if (value.contentEquals("true")) {
                    webView.loadUrl(url);
                } else {
                    APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }
        }
    }

    /**
     * Every navigation inside the page passes through here, and because each branch returns true
     * the WebView never loads a link on its own.
     */
    public class TreeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // profile and order links carry the member data in their last path segments
            String[] parts = url.split("/");
            String code = parts[parts.length - 1];
            if (url.contains("profile")) {
                // Profile links need at least five segments and a whole number third from the end;
                // otherwise indexing or parseInt throws here, outside any try.
                TeamMember member = new TeamMember(Integer.parseInt(parts[parts.length - 3]));
                member.instantLevel = parts[parts.length - 3];
                member.consultantNo = code;
                member.customerId = parts[parts.length - 2];
                member.groupOrderPoint = parts[parts.length - 4];
                member.personalOrderPoint = parts[parts.length - 5];
                // The local shadows the field, so it is copied to the activity so that the task
                // and the detail dialog can see it.
                TeamManagementTree.this.member = member;
                loadingDialog.show();
                new MemberDetailTask().execute();
            } else if (url.contains("orders")) {
                // The last segment becomes member_id, which the order screen sends as its member
                // filter.
                startActivity(new Intent(activity, TeamManagementOrder.class)
                        .putExtra("title", getString(R.string.s_orders))
                        .putExtra("member_id", code));
            } else {
                // Any other link loads in this same WebView, adding to the history that the back
                // key walks.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the loading dialog shown by a level change or a profile tap.
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    public class MemberDetailTask extends AsyncTask<String, Integer, String> {
        public String doInBackground(String... params) {
            // Becomes "true" only when a non-empty first detail field arrives, and "login" on a
            // LOGOUT token.
            String value = "false";
            ArrayList<Pair<String, String>> formData = new ArrayList<>();
            formData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            formData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            formData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // The member is identified by the customerId taken from the profile link.
            formData.add(new Pair<>("param2", APP.encrypt(member.customerId)));
            formData.add(new Pair<>("param3", APP.encrypt(APP.country.pathId)));
            formData.add(new Pair<>("param4", APP.encrypt(APP.country.getTitle())));
            // adds the last parameter and returns the builder for the request url
            StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(formData, new Pair<>("param5", APP.encrypt("A")));
            String result = ApiClient.postRequest(urlBuilder, "https://api.example/STORE/mobil", "/get_team_member_detail_list.php", formData);
            try {
                if (result != null && !result.contentEquals("") && !result.contentEquals("fail")) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");
                    String token = "";
                    // Each pass reads the same fields from the whole document. With no row
                    // elements memberDetails keeps whatever an earlier run left; on the first run
                    // it is null, so the check below throws into the catch and value stays
                    // "false".
                    for (int x = 0; x < nodes.getLength(); x++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));

                        String values = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        // The detail fields are separated by [#], and the whole array is handed to
                        // the detail dialog.
                        memberDetails = values.split("\\[#\\]");
                    }
                    if (token.contentEquals("LOGOUT")) {
                        value = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }
                        if (!memberDetails[0].contentEquals("")) {
                            value = "true";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        }

        @Override
        public void onPostExecute(String value) {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (value.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                if (value.contentEquals("true")) {
                    // The dialog gets the member built from the link and the detail fields from
                    // the server.
                    new TeamMemberDetailDialog(activity, member, memberDetails).show();
                } else {
                    APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }
        }
    }
}
