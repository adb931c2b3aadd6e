/*
 * Shows the detail HTML for one bonus, chosen by the "request_id" extra. onCreate sets up the top
 * bar with the "title" extra, shows the loading dialog and starts SelectedBonusTask. That task
 * posts requestId along with the user and country values and keeps the reply's "part1" in
 * htmlContent. On success the HTML is loaded into the WebView; a "LOGOUT" token sends the user to
 * Main to log in.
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

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class PersonalityBonusDetail extends BaseFragmentActivity {

	public String htmlContent;
	public WebView webView;
	/**
	 * Comes from the "request_id" extra. doInBackground reads it, so it must be set before the
	 * task starts, as onCreate does.
	 */
	public String requestId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = PersonalityBonusDetail.this;
		loadingDialog = new LoadingDialog(activity, true);

		String title = getIntent().getStringExtra("title");
		requestId = getIntent().getStringExtra("request_id");

		setContentView(R.layout.z_layout_webview);

		ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
		stub.setLayoutResource(R.layout.b_top_img_txt_emp);
		stub.inflate();

		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setTextColor(getResources().getColor(R.color.a_black11));
		top_title.setText(title);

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
		// No WebViewClient is set here, so link taps follow the WebView's default handling.
		webView.getSettings().setJavaScriptEnabled(true);

		loadingDialog.show();
		new SelectedBonusTask().execute();
	}

	public class SelectedBonusTask extends AsyncTask<String, Void, Object> {

		@Override
		public Object doInBackground(String... params) {
			// "false" stays the result on an empty reply or on any exception, so a failed request
			// shows the connection error in onPostExecute.
			String process = "false";
			ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
			parameters.add(new Pair<String, String>("access_token", (APP.currentUser != null ? APP.currentUser.getSuffix() : "")));
			parameters.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
			parameters.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			// requestId is sent as "param2", so the user and country values move to param3 through
			// param5, compared with PersonalityBonus.
			parameters.add(new Pair<String, String>("param2", APP.encrypt(requestId)));
			parameters.add(new Pair<String, String>("param3", APP.encrypt(APP.country.code)));
			parameters.add(new Pair<String, String>("param4", APP.encrypt(APP.country.getTitle())));
			parameters.add(new Pair<String, String>("param5", APP.encrypt("A")));
			try {
				String request_url = "https://api.example/SHOP/mobil" + "/cart_controls/get_selected_bonus_detail.php";
				String result = APP.postForm(parameters, request_url);
				result = APP.decrypt(result);
				if(result != null && !result.contentEquals("")) {
					JSONObject jsonObj = new JSONObject(result);
					String token = jsonObj.getString("token");
					// "LOGOUT" ends the work here with "login" and leaves htmlContent untouched.
					if(token.contentEquals("LOGOUT")) {
						process = "login";
					} else {
						// A non-empty token replaces the user's suffix and is saved; an empty
						// token keeps the current suffix.
						if(!token.contentEquals("")) {
							if(APP.currentUser != null) { APP.currentUser.setSuffix(token); }
							APP.updateUserSession(false);
						}

						htmlContent = jsonObj.getString("part1");
						process = "true";
					}
				}
			} catch (Exception e) { e.printStackTrace(); }
			return process;
		}

		@Override
		public void onPostExecute(Object process) {
			// The dialog is dismissed first, so no branch leaves it on screen.
			if(loadingDialog != null) { loadingDialog.dismiss(); }
			if (process.toString().contentEquals("login")) {
				// updateUserSession(true) runs before Main is started with "call_type" set to
				// "login" and with flags that clear the activities above it.
				APP.updateUserSession(true);
				Intent i = new Intent(activity, Main.class).putExtra("call_type", "login");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			} else if(process.toString().contentEquals("true")) {
				webView.setBackgroundColor(Color.TRANSPARENT);
				// The HTML is loaded with an empty base URL over a transparent background.
				// htmlContent holds the reply from the last successful request.
				webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
			} else {
				APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}
}
