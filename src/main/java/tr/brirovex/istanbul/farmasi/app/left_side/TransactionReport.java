/*
 * Shows a report as HTML in a WebView, filtered by type, description and date. Three tappable rows
 * open pickers; each choice updates its index or date field and starts LoadReportTask, and
 * onCreate runs one first with no filters set. The task sends the current filters as encrypted
 * form values and reads the JSON reply. It stores the HTML and title, and on the first success
 * fills the parallel label and code lists that the pickers show and later requests index into.
 * onPostExecute then shows the title and HTML, or sends the user to Main for login on a LOGOUT
 * token.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.dialog.SelectionDialog;
import app.network.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

@SuppressLint("SetJavaScriptEnabled")
public class TransactionReport extends BaseFragmentActivity {

    public WebView webView;
    public TextView titleView;
    public String reportTitle;
    public TextView typeView;
    public TextView descriptionView;
    public TextView periodView;
    public LinearLayout typeLayout;
    public LinearLayout descriptionLayout;
    public LinearLayout periodLayout;
    public DatePickerDialog.OnDateSetListener dateListener;
    /**
     * Empty until a date is picked, after which it holds dd-MM-yyyy as set by dateListener.
     */
    public String selectedDate;
    /**
     * types and typeCodes run in parallel: typeIndex picks the label shown from this list and the
     * code sent to the server from typeCodes; descriptions and descriptionCodes work the same way.
     */
    public ArrayList<String> types;
    public ArrayList<String> typeCodes;
    public ArrayList<String> descriptions;
    public ArrayList<String> descriptionCodes;
    /**
     * -1 means nothing has been chosen, and the request then sends an empty code.
     */
    public int descriptionIndex = -1;
    public int typeIndex = -1;
    /**
     * Written by the background task and loaded into the WebView by onPostExecute.
     */
    public String reportHtml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadingDialog = new LoadingDialog(activity,true);
        // Set so that the first request sends an empty date.
        selectedDate = "";
        String headTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_transaction_report);
        //******************************************************************************************
        //HEADER

        ViewStub stub = findViewById(R.id.lay_stub);
        // The stub must be inflated before the title and back-button lookups, because those views
        // come from this layout.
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
        //******************************************************************************************
        //WEBVIEW

        webView = findViewById(R.id.mWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // JavaScript is enabled so that scripts in the server HTML can run, and the transparent
        // background lets the layout show behind the report.
        webView.getSettings().setJavaScriptEnabled(true);
        //******************************************************************************************
        //TYPE

        typeView = findViewById(R.id.tv_type);
        periodView = findViewById(R.id.tv_period);
        descriptionView = findViewById(R.id.tv_desc);
        typeLayout = findViewById(R.id.lay_type);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog lists types as they are at click time, so the list is empty before
                // the first successful load.
                final SelectionDialog typeDialog = new SelectionDialog(activity, types, getString(R.string.s_type), 0);
                typeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        typeDialog.dismiss();
                        // A selectedIndex above -1 means a choice was made; closing without one
                        // sends no request.
                        if (typeDialog.selectedIndex > -1) {
                            typeIndex = typeDialog.selectedIndex;
                            typeView.setText(types.get(typeIndex));
                            loadingDialog.show();
                            new LoadReportTask().execute();
                        }
                    }
                });
                typeDialog.show();
            }
        });
        //******************************************************************************************
        //PERIOD

        periodLayout = findViewById(R.id.lay_period);
        periodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, and setMaxDate blocks any later day.
                final Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                // dateListener is read when the click happens, so assigning it later in onCreate
                // still works, because clicks cannot arrive before onCreate ends.
                DatePickerDialog dialog = new DatePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateListener, yy, mm, dd);
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();

            }
        });

        dateListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String dayText = "" + day;
                // DatePicker months start at zero, hence the +1; both parts are then zero-padded,
                // so day 5 with month index 2 gives 05-03 followed by the year.
                String monthText = new StringBuilder("").append((month + 1)).toString();
                dayText = dayText.length() < 2 ? "0" + dayText : dayText;
                monthText = monthText.length() < 2 ? "0" + monthText : monthText;
                selectedDate = dayText + "-" + monthText + "-" + year;
                periodView.setText(selectedDate);
                loadingDialog.show();
                // Each new date reloads right away, keeping the current type and description.
                new LoadReportTask().execute();
            }
        };
        //******************************************************************************************
        //DESCRIPTION

        descriptionLayout = findViewById(R.id.lay_desc);
        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SelectionDialog descriptionDialog = new SelectionDialog(activity, descriptions, getString(R.string.s_description), 0);
                descriptionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        descriptionDialog.dismiss();
                        if (descriptionDialog.selectedIndex > -1) {
                            descriptionIndex = descriptionDialog.selectedIndex;
                            descriptionView.setText(descriptions.get(descriptionIndex));
                            loadingDialog.show();
                            new LoadReportTask().execute();
                        }
                    }
                });
                descriptionDialog.show();
            }
        });
        //******************************************************************************************
        descriptions = new ArrayList<>();
        descriptionCodes = new ArrayList<>();
        types = new ArrayList<>();
        typeCodes = new ArrayList<>();
        loadingDialog.show();
        new LoadReportTask().execute();
    }

    //**********************************************************************************************
    // ASYNC TASK(LOAD REPORT DATA)
    public class LoadReportTask extends AsyncTask {

        @SuppressLint("DefaultLocale")
        @Override
        public Object doInBackground(Object[] p) {
            // Result code read by onPostExecute: "false" for any failure, "login" for a LOGOUT
            // token, "true" on success.
            String dataValue = "false";
            List<Pair<String, String>> listParams = new ArrayList<>();
            listParams.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            listParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            listParams.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // All filters are read from the activity fields when the task runs, so each request
            // uses the latest choices.
            listParams.add(new Pair<>("param2", APP.encrypt(selectedDate)));
            // The code is sent, not the label, and an index of -1 sends an empty string.
            listParams.add(new Pair<>("param3", APP.encrypt(typeIndex > -1 ? typeCodes.get(typeIndex) : "")));
            listParams.add(new Pair<>("param4", APP.encrypt(descriptionIndex > -1 ? descriptionCodes.get(descriptionIndex) : "")));
            listParams.add(new Pair<>("param5", APP.encrypt(APP.country.pathName)));
            listParams.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            listParams.add(new Pair<>("param7", APP.encrypt("A")));
            try {
                String response = APP.decrypt(APP.postForm(listParams, "https://portal.example/service/mobil" + "/cart_controls/get_transaction_report_data_list.php"));
                // An empty reply leaves "false"; if a key is missing, getString throws
                // JSONException, which the catch below also turns into "false".
                if (response != null && !response.contentEquals("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String token = jsonObject.getString("token");
                    if (token.contentEquals("LOGOUT")) {
                        dataValue = "login";
                    } else {
                        // A non-empty token replaces the user's stored suffix, which the next
                        // request sends as access_token, and the session is then saved.
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }
                        reportHtml = jsonObject.getString("part1");
                        reportTitle = jsonObject.getString("part2");
                        JSONArray typeArray = APP.toJsonArray(jsonObject.get("part3"));
                        JSONArray descArray = APP.toJsonArray(jsonObject.get("part4"));
                        // The lists are filled only while empty, so the picker choices come from
                        // the first successful reply and later replies do not add duplicates.
                        if (types.size() < 1) {
                            for (int i = 0; i < typeArray.length(); i++) {
                                // Each element is an array of [label, code]; for example
                                // ["Sales","S1"] adds Sales to types and S1 to typeCodes, and a
                                // missing entry becomes an empty string.
                                JSONArray typeArr = new JSONArray(typeArray.get(i).toString());
                                types.add(typeArr.length() > 0 ? typeArr.get(0).toString() : "");
                                typeCodes.add(typeArr.length() > 1 ? typeArr.get(1).toString() : "");
                            }
                        }
                        if (descriptions.size() < 1) {
                            for (int i = 0; i < descArray.length(); i++) {
                                JSONArray descArr = new JSONArray(descArray.get(i).toString());
                                descriptions.add(descArr.length() > 0 ? descArr.get(0).toString() : "");
                                descriptionCodes.add(descArr.length() > 1 ? descArr.get(1).toString() : "");
                            }
                        }
                        dataValue = "true";
                    }
                }
            } catch (Exception e) {
                // Network, decryption and JSON errors are only logged, and the result stays
                // "false".
                e.printStackTrace();
            }

            return dataValue;
        }

        @Override
        public void onPostExecute(Object ret) {
            String data = (String) ret;
            // The dialog is dismissed whatever the outcome, because every load shows it first.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (data.contentEquals("login")) {
                // The session is updated before Main is started with call_type login; CLEAR_TOP
                // closes any activities above an existing Main.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (data.contentEquals("true")) {
                // The server's title replaces the one passed in the intent.
                titleView.setText(reportTitle);
                // The HTML is rendered from the string as UTF-8, with empty base and history URLs.
                webView.loadDataWithBaseURL("", reportHtml, "text/html", "UTF-8", "");
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
