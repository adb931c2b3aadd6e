/*
 * Fetches bank details from a server and shows them as HTML in a WebView on an activity screen.
 * onCreate builds the layout, inflates a top bar whose left area closes the screen, shows the
 * loading dialog and starts BankDataTask. The task's background step posts form parameters, parses
 * the JSON reply and stores the HTML and title in the outer fields. onPostExecute then dismisses
 * the dialog and either sends the user to Main to log in, renders the stored HTML, or shows an
 * error status.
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

import org.json.JSONObject;

import androidx.core.util.Pair;

import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class BankInformation extends BaseActivity {
    public WebView webView;
    /**
     * Written by BankDataTask on the background thread and read in onPostExecute only when the
     * result is "true", so they stay null on any failed load.
     */
    public String bankHtml;
    public String pageTitle;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set before the task runs, because onPostExecute passes it to the login
        // Intent and to the error status call.
        activity = this;
        loadingDialog= new LoadingDialog(activity, true);

        Intent gelenIntent = getIntent();
        // The title shown here may be null and is replaced by the server's page title after a
        // successful load.
        String title= gelenIntent.getStringExtra("title");

        setContentView(R.layout.z_layout_webview);

        // The stub must be inflated before the lookups below, since tv_title, img_left and
        // top_left are looked up only after the stub's layout is in place.
        ViewStub v1 = (ViewStub) findViewById(R.id.lay_stub);
        v1.setLayoutResource(R.layout.b_top_img_txt_emp);
        v1.inflate();

        titleView= (TextView) findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));
        titleView.setText(title);

        ImageView imgLeft= (ImageView) findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

        LinearLayout lay_top_left= (LinearLayout) findViewById(R.id.top_left);
        lay_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        webView = (WebView) findViewById(R.id.mWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        // The dialog is shown before the task starts so that onPostExecute can dismiss it on every
        // outcome.
        loadingDialog.show();
        new BankDataTask().execute();
    }


    public class BankDataTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            // Stays "false" on an exception or an empty reply, which leads to the error branch in
            // onPostExecute.
            String result= "false";
            ArrayList<Pair<String, String>> postParameters = new ArrayList<Pair<String, String>>();

            // With no current user, empty strings are sent in place of the user values.
            postParameters.add(new Pair<String, String>("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix() : ""));
            postParameters.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            postParameters.add(new Pair<String, String>("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost() : "")));
            postParameters.add(new Pair<String, String>("param2", APP.encrypt(APP.country.code)));
            postParameters.add(new Pair<String, String>("param3", APP.encrypt(APP.country.getTitle())));
            postParameters.add(new Pair<String, String>("param4", APP.encrypt("A")));


            try {
                StringBuilder sb = new StringBuilder();
                sb.append("https://shop.example/STORE/mobil").append("/cart_controls/get_banks_data_list.php");

                String responseMessage = APP.decrypt(APP.postForm(postParameters, sb.toString()));

                if (responseMessage!=null && !responseMessage.contentEquals("")) {

                    JSONObject myJson = new JSONObject(responseMessage);
                    // getString throws if "token", "part1" or "part2" is absent, and the catch
                    // below then leaves the result as "false".
                    String newToken= myJson.getString("token");

                    if (newToken.contentEquals("LOGOUT")) {
                        result= "login";
                    } else {
                        // An empty token keeps the stored one; a non-empty token replaces the
                        // user's suffix and the session is updated.
                        if (!newToken.contentEquals("")) {
                            if (APP.currentUser!=null) APP.currentUser.setSuffix(newToken);
                            APP.updateUserSession(false);
                        }

                        // part1 is the HTML body, part2 the page title
                        bankHtml = myJson.getString("part1");
                        pageTitle = myJson.getString("part2");


                        result = "true";
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) loadingDialog.dismiss();

            // A "LOGOUT" token ends here: the session is updated with true and Main is started
            // with call_type "login".
            if (result.contentEquals("login")){
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if (result.contentEquals("true")) {
                titleView.setText(pageTitle);
                // A transparent background lets the layout behind show through the loaded HTML,
                // which uses an empty base URL.
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.loadDataWithBaseURL("", bankHtml, "text/html", "UTF-8", "");

            } else {
                APP.showStatus(activity, 1,
                        getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
