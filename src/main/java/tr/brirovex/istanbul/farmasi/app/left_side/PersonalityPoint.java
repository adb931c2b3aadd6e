/*
 * Shows a point report as HTML, filtered by a period and a report type chosen from two selection
 * dialogs. onCreate sets up the views and listeners, creates the three lists and starts
 * PointDetailTask. Each task posts the selected period label and type code, then shows the reply's
 * HTML and title. On the first load, the task also fills the period and type lists that the
 * dialogs offer. Picking an entry in either dialog records its index and starts a new task, so
 * every change reloads the report.
 */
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.util.Pair;

import app.dialog.SelectionDialog;
import app.network.LoadingDialog;

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class PersonalityPoint extends BaseFragmentActivity {

	/**
	 * typeLabels and typeCodes are parallel lists: the same index gives a type's shown label and
	 * the code sent to the server.
	 */
	public ArrayList<String> typeLabels;
	/**
	 * Period labels are both shown and sent as they are; there is no separate code list for
	 * periods.
	 */
	public ArrayList<String> periodLabels;
	public ArrayList<String> typeCodes;
	public LinearLayout typeLayout;
	public LinearLayout periodLayout;
	public TextView typeView;
	public TextView periodView;
	public String htmlContent;
	public String titleText;
	public WebView webView;
	public TextView titleView;
	/**
	 * -1 means nothing has been chosen yet, and the request then sends an empty string for that
	 * filter.
	 */
	public int selectedPeriod = -1;
	public int selectedType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = PersonalityPoint.this;
		loadingDialog = new LoadingDialog(activity, true);

		String title = getIntent().getStringExtra("title");

		setContentView(R.layout.z_layout_point_detail);

		ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
		stub.setLayoutResource(R.layout.b_top_img_txt_emp);
		stub.inflate();

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setTextColor(getResources().getColor(R.color.a_black11));
		titleView.setText(title);

		ImageView img_left = (ImageView)findViewById(R.id.img_left);
		img_left.setImageResource(R.drawable.b_ic_prew_white);
		img_left.setColorFilter(getResources().getColor(R.color.a_black11));
		LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView)findViewById(R.id.mWebView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);

		typeView = (TextView) findViewById(R.id.tv_type);
		periodView = (TextView) findViewById(R.id.tv_period);

		typeLayout = (LinearLayout) findViewById(R.id.lay_type);
		typeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives typeLabels as they are at the moment of the tap, so before
				// the first load fills them it gets an empty list.
				final SelectionDialog dialog = new SelectionDialog(activity,typeLabels, getString(R.string.s_report), 0);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						dialog.dismiss();
						// An index of -1 or less leaves the filter and the report unchanged.
						// Otherwise the choice is stored, shown and the report is reloaded.
						int index = dialog.selectedIndex;
						if(index > -1) {
							selectedType = index;
							typeView.setText(typeLabels.get(index));
							loadingDialog.show();
							new PointDetailTask().execute();
						}
					}
				});
				dialog.show();
			}
		});

		periodLayout = (LinearLayout) findViewById(R.id.lay_period);
		periodLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SelectionDialog dialog = new SelectionDialog(activity,periodLabels, getString(R.string.s_period), 0);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) {
						dialog.dismiss();
						// Same flow as the type selector, using periodLabels and selectedPeriod.
						int index = dialog.selectedIndex;
						if(index > -1) {
							selectedPeriod = index;
							periodView.setText(periodLabels.get(index));
							loadingDialog.show();
							new PointDetailTask().execute();
						}
					}
				});
				dialog.show();
			}
		});

		// The lists are created before the first task runs, because doInBackground reads
		// periodLabels and appends to all three lists.
		periodLabels = new ArrayList<String>();
		typeLabels = new ArrayList<String>();
		typeCodes = new ArrayList<String>();
		loadingDialog.show();
		new PointDetailTask().execute();
	}

	public class PointDetailTask extends AsyncTask<String, Void, Object> {

		@Override
		public Object doInBackground(String... params) {
			String process = "false";
			ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
			parameters.add(new Pair<String, String>("access_token", (APP.currentUser != null ? APP.currentUser.getSuffix() : "")));
			parameters.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
			parameters.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			// With periodLabels ["P1","P2"] and selectedPeriod 1, "P2" is sent as param2. The type
			// filter sends the entry from typeCodes, not its label.
			parameters.add(new Pair<String, String>("param2", APP.encrypt(selectedPeriod > -1 ? periodLabels.get(selectedPeriod) : "")));
			parameters.add(new Pair<String, String>("param3", APP.encrypt(selectedType > -1 ? typeCodes.get(selectedType) : "")));
			parameters.add(new Pair<String, String>("param4", APP.encrypt(APP.country.code)));
			parameters.add(new Pair<String, String>("param5", APP.encrypt(APP.country.getTitle())));
			parameters.add(new Pair<String, String>("param6", APP.encrypt("A")));
			try {
				String request_url = "https://api.example/SHOP/mobil" + "/cart_controls/get_point_detail_data_list.php";
				String result = APP.postForm(parameters, request_url);
				result = APP.decrypt(result);
				if(result != null && !result.contentEquals("")) {
					JSONObject jsonObj = new JSONObject(result);
					String token = jsonObj.getString("token");
					if(token.contentEquals("LOGOUT")) {
						process = "login";
					} else {
						if(!token.contentEquals("")) {
							if(APP.currentUser != null) { APP.currentUser.setSuffix(token); }
							APP.updateUserSession(false);
						}

						htmlContent = jsonObj.getString("part1");
						titleText = jsonObj.getString("part2");
						// part3 and part4 go through APP.toJsonArray. Each element is then parsed
						// again as a JSON array whose first item is the label.
						JSONArray period_arr = APP.toJsonArray(jsonObj.get("part3"));
						JSONArray type_arr = APP.toJsonArray(jsonObj.get("part4"));

						// the selection lists are filled only on the first load
						if(periodLabels.size() < 1) {
							for(int i=0; i<period_arr.length(); i++) {
								JSONArray row = new JSONArray(period_arr.get(i).toString());
								// An empty row adds "", so each index still matches a row of the
								// reply.
								periodLabels.add(row.length() > 0 ? row.get(0).toString() : "");
							}
						}

						if(typeLabels.size() < 1) {
							for(int i=0; i<type_arr.length(); i++) {
								JSONArray row = new JSONArray(type_arr.get(i).toString());
								typeLabels.add(row.length() > 0 ? row.get(0).toString() : "");
								// A type row such as ["X","7"] adds the label "X" and the code
								// "7". A row with a single item adds the code "", which keeps both
								// lists the same length.
								typeCodes.add(row.length() > 1 ? row.get(1).toString() : "");
							}
						}

						process = "true";
					}
				}
			} catch (Exception e) { e.printStackTrace(); }
			return process;
		}

		@Override
		public void onPostExecute(Object process) {
			// This runs on the UI thread, and the dialog is dismissed in every branch.
			if(loadingDialog != null) { loadingDialog.dismiss(); }
			if (process.toString().contentEquals("login")) {
				APP.updateUserSession(true);
				Intent i = new Intent(activity, Main.class).putExtra("call_type", "login");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			} else if(process.toString().contentEquals("true")) {
				// The title from "part2" replaces the one taken from the intent. The WebView
				// background was already made transparent in onCreate.
				titleView.setText(titleText);
				webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
			} else {
				// "false", from an empty reply or from any exception including a malformed row,
				// ends here with the connection error message.
				APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}
}
