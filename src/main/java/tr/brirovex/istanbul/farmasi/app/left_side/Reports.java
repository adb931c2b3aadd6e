package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.listing.ReportSelectListener;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

// The reports picker: the member picks one of the reports the server offers and reads it as a page.
public class Reports extends BaseFragmentActivity {

    public WebView webView;
    public TextView titleView;
    public BetterSpinner reportSpinner;
    public TextView showView;
    public String reportHtml;
    public String reportTitle;
    public ArrayList<String> reportNames;
    public String[] values = new String[0];
    public String selectedValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);
        String headTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_reports);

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

        reportSpinner = findViewById(R.id.spinner1);
        reportSpinner.setOnItemClickListener(new ReportSelectListener(this));

        showView = findViewById(R.id.tv_show);
        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                new LoadReportTask().execute();
            }
        });

        reportNames = new ArrayList<>();
        loadingDialog.show();
        new LoadReportTask().execute();
    }

    public class LoadReportTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            String dataValue = "false";
            List<Pair<String, String>> listParams = new ArrayList<>();
            listParams.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            listParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            listParams.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            listParams.add(new Pair<>("param2", APP.encrypt(selectedValue)));
            listParams.add(new Pair<>("param3", APP.encrypt(APP.country.code)));
            listParams.add(new Pair<>("param4", APP.encrypt(APP.country.getTitle())));
            listParams.add(new Pair<>("param5", APP.encrypt("A")));
            try {
                String response = APP.decrypt(APP.postForm(listParams, "https://portal.example/service/mobil" + "/cart_controls/get_report_data_list.php"));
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
                        JSONArray reportArray = APP.toJsonArray(jsonObject.get("part3"));
                        // the report list is filled only on the first load
                        if (reportNames.size() < 1) {
                            values = new String[reportArray.length()];
                            for (int i = 0; i < reportArray.length(); i++) {
                                JSONArray row = new JSONArray(reportArray.get(i).toString());
                                reportNames.add(row.length() > 0 ? row.get(0).toString() : "");
                                values[i] = row.length() > 1 ? row.get(1).toString() : "";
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
                if (reportSpinner.getAdapter() == null) {
                    reportSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, reportNames));
                }
                webView.loadDataWithBaseURL("", reportHtml, "text/html", "UTF-8", "");
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
