package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.DialogInterface;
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

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.dialog.SelectionDialog;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

// The activity report: which members of the team were active (ordered) in the period picked.
public class ActivityReport extends BaseFragmentActivity {

    public WebView webView;
    public TextView titleView;
    public TextView periodView;
    public LinearLayout periodLayout;
    public String reportHtml;
    public String reportTitle;
    public ArrayList<String> periodLabels;
    public ArrayList<String> periodValues;
    public int selectedPeriod = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);
        String headTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_activity_report);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        titleView = findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));
        titleView.setText(headTitle);
        ImageView imgLeft = findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout layLeft = findViewById(R.id.top_left);
        layLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = findViewById(R.id.mWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        periodView = findViewById(R.id.tv_period);
        periodLayout = findViewById(R.id.lay_period);
        periodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SelectionDialog dialog = new SelectionDialog(activity, periodLabels, getString(R.string.s_period), 0);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        dialog.dismiss();
                        if (dialog.selectedIndex > -1) {
                            selectedPeriod = dialog.selectedIndex;
                            periodView.setText(periodLabels.get(selectedPeriod));
                            loadingDialog.show();
                            new LoadActivityTask().execute();
                        }
                    }
                });
                dialog.show();
            }
        });

        periodLabels = new ArrayList<>();
        periodValues = new ArrayList<>();
        loadingDialog.show();
        new LoadActivityTask().execute();
    }

    public class LoadActivityTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            String dataValue = "false";
            List<Pair<String, String>> listParams = new ArrayList<>();
            listParams.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            listParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            listParams.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            listParams.add(new Pair<>("param2", APP.encrypt(selectedPeriod > -1 ? periodValues.get(selectedPeriod) : "")));
            listParams.add(new Pair<>("param3", APP.encrypt(APP.country.code)));
            listParams.add(new Pair<>("param4", APP.encrypt(APP.country.getTitle())));
            listParams.add(new Pair<>("param5", APP.encrypt("A")));
            try {
                String response = APP.decrypt(APP.postForm(listParams, "https://portal.example/service/mobil" + "/cart_controls/get_activity_report_data_list.php"));
                if (response != null && !response.contentEquals("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String token = jsonObject.getString("token");
                    if (token.contentEquals("LOGOUT")) {
                        dataValue = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }
                        reportHtml = jsonObject.getString("part1");
                        reportTitle = jsonObject.getString("part2");
                        JSONArray periodArray = APP.toJsonArray(jsonObject.get("part3"));
                        // the period list is filled only on the first load
                        if (periodLabels.size() < 1) {
                            for (int i = 0; i < periodArray.length(); i++) {
                                JSONArray row = new JSONArray(periodArray.get(i).toString());
                                periodLabels.add(row.length() > 0 ? row.get(0).toString() : "");
                                periodValues.add(row.length() > 1 ? row.get(1).toString() : "");
                            }
                        }
                        dataValue = "true";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dataValue;
        }

        @Override
        public void onPostExecute(String data) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (data.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (data.contentEquals("true")) {
                titleView.setText(reportTitle);
                webView.loadDataWithBaseURL("", reportHtml, "text/html", "UTF-8", "");
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
