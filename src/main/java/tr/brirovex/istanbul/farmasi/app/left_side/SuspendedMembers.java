/*
 * Shows a screen with a title bar and a WebView whose HTML content and header text are fetched
 * from a server in the background. onCreate builds the views, shows the loading dialog and starts
 * LoadMembersTask. doInBackground posts form fields, stores the parsed fields in contentHtml and
 * headerText, and returns a status string. onPostExecute runs on the UI thread and branches on
 * that status: "login" opens Main for login, "true" renders the content, and anything else shows
 * an error.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import androidx.core.util.Pair;

import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class SuspendedMembers extends BaseFragmentActivity {

    public String contentHtml;
    public String headerText;
    public WebView webView;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task later uses the inherited activity and loadingDialog fields, so both must be set
        // before it starts.
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);

        Intent comingData = getIntent();
        String title = comingData.getStringExtra("title");

        setContentView(R.layout.z_layout_webview);
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        // The title and back views come from this inflated layout, so inflate must run before the
        // findViewById calls below.
        stub.inflate();
        titleView = findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));
        titleView.setText(title);
        ImageView imgLeft = findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout lLeft = findViewById(R.id.top_left);
        lLeft.setOnClickListener(view -> finish());
        webView = findViewById(R.id.mWebView);
        // JavaScript is enabled so that scripts in the loaded HTML can run.
        webView.getSettings().setJavaScriptEnabled(true);
        loadingDialog.show();
        // The task starts only after titleView and webView are assigned, because onPostExecute
        // writes to both.
        new LoadMembersTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadMembersTask extends AsyncTask<String, String, String> {
        public String doInBackground(String... strs) {
            // Stays "false" on an empty response and on any exception, becomes "login" on a LOGOUT
            // token, and becomes "true" only after both content fields are read.
            String status = "false";
            List<Pair<String, String>> nameValuePairList = new ArrayList<>();
            // With no current user, empty strings are sent for access_token and param1.
            nameValuePairList.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));

            nameValuePairList.add(new Pair<String, String>(APP.defaultText1,
                    APP.defaultText2));
            nameValuePairList.add(new Pair<String, String>("param1",
                    APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairList.add(new Pair<String, String>("param2",
                    APP.encrypt(APP.country.code)));
            nameValuePairList.add(new Pair<String, String>("param3",
                    APP.encrypt(APP.country.getSubtitle())));
            nameValuePairList.add(new Pair<String, String>("param4",
                    APP.encrypt("A")));

            String url = "https://service.example/shop/mobil" + "/cart_controls/get_suspended_members_data_list.php";
            String response;
            try {
                response = APP.postForm(nameValuePairList, url);
                response = APP.decrypt(response);

                // decrypt can yield null or an empty string, and both leave the status at "false".
                if (response == null || response.contentEquals("")) {

                    // empty response, status stays "false"
                } else {
                    JSONObject jobj = new JSONObject(response);
                    // getString throws if the key is absent, and the catch below then keeps the
                    // status at "false".
                    String token = jobj.getString("token");


                    if (token.contentEquals("LOGOUT")) {
                        status = "login";
                    } else {
                        // A non-empty token replaces the user's suffix, which is sent as
                        // access_token on the next request. An empty token keeps the current
                        // value.
                        if (!token.contentEquals("")) {
                            // set next token to current user
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        contentHtml = jobj.getString("part1");
                        headerText = jobj.getString("part2");
                        // status is set last, so a missing part1 or part2 never reports success
                        // with unset content.
                        status = "true";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

        public void onPostExecute(String status) {
            // The dialog is dismissed before branching so that it closes on every outcome.
            if (loadingDialog != null) loadingDialog.dismiss();
            if (status.contentEquals("login")) {
                // The session update is called with true here, while a token refresh calls it with
                // false.
                APP.updateUserSession(true);
                Intent loginCall = new Intent(activity, Main.class);
                loginCall.putExtra("call_type", "login");
                // These flags clear activities above Main and bring it to the front for the login
                // call.
                loginCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(loginCall);
            } else if (status.contentEquals("true")) {

                titleView.setText(headerText);
                webView.setBackgroundColor(Color.TRANSPARENT);
                // The stored HTML is loaded as UTF-8 text with an empty base URL, and the
                // transparent background lets the layout behind it show through.
                webView.loadDataWithBaseURL("", contentHtml, "text/html", "UTF-8", "");

            } else {
                // The "false" status and any other value end here with a generic connection error
                // message.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
