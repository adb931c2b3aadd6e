/*
 * Shows a screen whose title and HTML body come from a server request. onCreate builds the header
 * and web view, shows the loading dialog and starts ChainBonusLoadTask. That task posts the
 * session token and encrypted parameters in the background, keeps fields of the decrypted JSON
 * reply in bodyHtml and headerText, and returns a status string. onPostExecute then closes the
 * dialog and does one of three things: it sends the user to Main to log in, fills the title and
 * web view, or shows an error. bodyHtml and headerText carry the data between the two phases and
 * are read only after a "true" result.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class ChainBonusList extends BaseFragmentActivity {

    public WebView webView;
    public TextView titleView;
    public String bodyHtml, headerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity and loadingDialog are used again in onPostExecute, so both must be set before
        // the task starts.
        activity = ChainBonusList.this;

        loadingDialog = new LoadingDialog(activity, true);

        Intent intent = getIntent();
        String titleText = intent.getStringExtra("title");

        setContentView(R.layout.z_layout_webview);
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        // The stub's layout resource has to be set before inflate() to choose which header layout
        // fills it.
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));
        // The title from the intent shows only until a successful load replaces it with
        // headerText; if the extra is absent, no text is shown.
        titleView.setText(titleText);

        ImageView img1 = (ImageView) findViewById(R.id.img_left);
        img1.setImageResource(R.drawable.b_ic_prew_white);
        img1.setColorFilter(getResources().getColor(R.color.a_black11));

        LinearLayout topLeft = (LinearLayout) findViewById(R.id.top_left);
        topLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.mWebView);
        // JavaScript is enabled for the HTML that the server sends and the page loads later.
        webView.getSettings().setJavaScriptEnabled(true);

        loadingDialog.show();

        new ChainBonusLoadTask().execute();
    }

    public class ChainBonusLoadTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // The task reports its status as a string: "true" for success, "login" when the server
            // answers LOGOUT, and "false" otherwise, including an empty reply or any exception.
            String strRet = "false";

            List<Pair<String, String>> postVars = new ArrayList<Pair<String, String>>();
            // With no current user, empty strings are sent for the token and the host parameter,
            // so the request does not fail.
            postVars.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postVars.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            postVars.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postVars.add(new Pair<String, String>("param2", APP.encrypt(APP.country.pathId)));
            postVars.add(new Pair<String, String>("param3", APP.encrypt(APP.country.getCode())));
            postVars.add(new Pair<String, String>("param4", APP.encrypt("A")));
            try {
                String strResult = APP.decrypt(APP.postForm(postVars, "https://api.example/app/mobil" + "/cart_controls/get_chain_bonus_transaction_data_list.php"));
                // A null or empty reply skips parsing and leaves the result "false".
                if ((strResult != null) && (!strResult.contentEquals(""))) {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // getString throws if "token", "part1" or "part2" is missing, and the catch
                    // below turns that into "false".
                    String strToken = jsonObject.getString("token");
                    if (strToken.contentEquals("LOGOUT"))
                        strRet = "login";
                    else {
                        // A non-empty token is stored as the user's new suffix and the session is
                        // updated. An empty token leaves both unchanged.
                        if (!strToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(strToken);
                            APP.updateUserSession(false);
                        }
                        bodyHtml = jsonObject.getString("part1");
                        headerText = jsonObject.getString("part2");
                        strRet = "true";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                strRet = "false";
            }
            return strRet;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result.contentEquals("login")) {
                // The session is updated before Main is started with call_type "login". The flags
                // start a new task if needed and bring an existing Main forward, closing the
                // activities above it.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                titleView.setText(headerText);

                // A transparent background lets the activity's own background show behind the
                // loaded page.
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadDataWithBaseURL("", bodyHtml, "text/html", "UTF-8", "");

            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
