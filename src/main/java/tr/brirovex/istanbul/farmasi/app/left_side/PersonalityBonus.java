package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class PersonalityBonus extends BaseFragmentActivity{

	public TextView descriptionView;
	/**
	 * htmlContent, titleText and descriptionText are written in doInBackground and read only in
	 * onPostExecute, after it returns.
	 */
	public String titleText;
	public String descriptionText;
	public String htmlContent;
	public WebView webView;
	public TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = PersonalityBonus.this;
		loadingDialog = new LoadingDialog(activity, true);

		String title = getIntent().getStringExtra("title");

		setContentView(R.layout.z_layout_personality_bonus);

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

		descriptionView = (TextView) findViewById(R.id.tv_desc2);

		webView = (WebView)findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("inapp://"))
				{
					String[] parts = url.split("://");
					startActivity(new Intent(activity, PersonalityBonusDetail.class).putExtra("title", getString(R.string.s_detail)).
							putExtra("request_id", parts[1]));
				}
				// Every navigation is consumed, so the WebView never leaves the HTML loaded from
				// the reply.
				return true;
			}

		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());

		// The dialog stays up until onPostExecute dismisses it, whatever the outcome.
		loadingDialog.show();
		new BonusDetailTask().execute();
	}

	public class BonusDetailTask extends AsyncTask<String, Void, Object> {

		@Override
		public Object doInBackground(String... params) {
			// The result is one of three strings, and onPostExecute branches on it. "false" is the
			// default and is kept on an empty reply or on any exception, such as a missing JSON
			// key. The other two values are "login" and "true".
			String process = "false";
			ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
			// Without a current user, the token and host are sent as empty strings instead of
			// failing.
			parameters.add(new Pair<String, String>("access_token", (APP.currentUser != null ? APP.currentUser.getSuffix() : "")));
			parameters.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
			parameters.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			parameters.add(new Pair<String, String>("param2", APP.encrypt(APP.country.code)));
			parameters.add(new Pair<String, String>("param3", APP.encrypt(APP.country.getTitle())));
			parameters.add(new Pair<String, String>("param4", APP.encrypt("A")));
			try {
				String request_url = "https://api.example/SHOP/mobil" + "/cart_controls/get_bonus_detail_data_list.php";
				String result = APP.postForm(parameters, request_url);
				result = APP.decrypt(result);
				// A null or empty decrypted reply leaves process at "false".
				if(result != null && !result.contentEquals("")) {
					JSONObject jsonObj = new JSONObject(result);
					String token = jsonObj.getString("token");
					// "LOGOUT" ends the work here, and the content fields are not read.
					if(token.contentEquals("LOGOUT")) {
						process = "login";
					} else {
						// A non-empty token replaces the user's suffix and is saved with
						// updateUserSession(false). An empty token keeps the current suffix.
						if(!token.contentEquals("")) {
							if(APP.currentUser != null) { APP.currentUser.setSuffix(token); }
							APP.updateUserSession(false);
						}

						htmlContent = jsonObj.getString("part1");
						titleText = jsonObj.getString("part2");
						descriptionText = jsonObj.getString("part3");
						process = "true";
					}
				}
			} catch (Exception e) { e.printStackTrace(); }
			return process;
		}

		@Override
		public void onPostExecute(Object process) {
			// This runs on the UI thread, so the views can be updated here.
			if(loadingDialog != null) { loadingDialog.dismiss(); }
			if (process.toString().contentEquals("login")) {
				// On "login", the session is updated with true and Main is started with
				// "call_type" set to "login", clearing the activities above it.
				APP.updateUserSession(true);
				Intent i = new Intent(activity, Main.class).putExtra("call_type", "login");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(i);
			} else if(process.toString().contentEquals("true")) {
				titleView.setText(titleText);
				descriptionView.setText(descriptionText);
				webView.setBackgroundColor(Color.TRANSPARENT);
				// An empty base URL and a transparent background let the HTML render over the
				// layout behind it.
				webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
			} else {
				APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}
}
