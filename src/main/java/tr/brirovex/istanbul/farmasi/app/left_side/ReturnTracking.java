/*
 * Shows a single return-tracking page. onCreate sets up the title bar and WebView, then shows
 * loadingDialog and runs LoadReturnFollowTask. The task posts the user's host and country data to
 * the follow-list endpoint and decrypts the token, HTML and title from the XML reply.
 * onPostExecute then loads that HTML and replaces the title from the intent with the one in the
 * reply. A LOGOUT token sends the user to Main for login, and any other failure shows a connection
 * error.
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

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import androidx.core.util.Pair;

import app.network.ApiClient;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class ReturnTracking extends BaseFragmentActivity {
	public WebView webView;
	public String contentHtml, pageTitle;
	public TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both are set before anything uses them: the dialog is shown below, and the task's
		// redirect builds its Intent from activity.
		activity = this;
		loadingDialog = new LoadingDialog(activity, true);

		Intent callerIntent = getIntent();

		String titleString = callerIntent.getStringExtra("title");

		setContentView(R.layout.z_layout_webview);

		//======================================= title area =======================================
		ViewStub topArea = findViewById(R.id.lay_stub);

		topArea.setLayoutResource(R.layout.b_top_img_txt_emp);
		topArea.inflate();

		titleText = findViewById(R.id.tv_title);
		titleText.setTextColor(getResources().getColor(R.color.a_black11));
		titleText.setText(titleString);

		ImageView imgLeft = findViewById(R.id.img_left);

		imgLeft.setImageResource(R.drawable.b_ic_prew_white);
		imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

		LinearLayout titleLeft = findViewById(R.id.top_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//======================================= content area =======================================
		webView = findViewById(R.id.mWebView);
		// No WebViewClient is set, so links in the loaded HTML follow the WebView's default
		// handling.
		webView.getSettings().setJavaScriptEnabled(true);

		//======================================= initial datas =======================================
		loadingDialog.show();

		new LoadReturnFollowTask().execute();
	}

	public class LoadReturnFollowTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] params) {
			// Stays "false" on a null, empty, "fail" or unparsable reply.
			String returnData = "false";

			ArrayList<Pair<String, String>> requestPairs = new ArrayList<>();

			requestPairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			requestPairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));

			requestPairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			requestPairs.add(new Pair<>("param2", APP.encrypt(APP.country.code)));
			requestPairs.add(new Pair<>("param3", APP.encrypt(APP.country.getTitle())));

			String urlSuffix = "/get_return_follow_list_v2.php";

			// param4 is handed to ApiClient.addParamAndCreateBuilder next to the list rather than
			// added to it.
			StringBuilder creator = ApiClient.addParamAndCreateBuilder(requestPairs, new Pair<>("param4", APP.encrypt("A")));

			String tempResult = ApiClient.postRequest(creator, "https://backend.example/api/mobil", urlSuffix, requestPairs);

			if (tempResult != null) {
				if (!tempResult.contentEquals("")) {
					if (!tempResult.contentEquals("fail")) {
						try {
							DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document xmlDocument = documentBuilder.parse(new ByteArrayInputStream(tempResult.getBytes()));
							NodeList nodeList = xmlDocument.getElementsByTagName("row");

							String tempToken = "";

							// Each pass reads the same document-level values. With no row elements
							// the token stays empty, the result is still "true", and contentHtml
							// and pageTitle keep their earlier values.
							for (int i = 0; i < nodeList.getLength(); i++) {
								tempToken = APP.decrypt(APP.getXmlValue(xmlDocument, "token"));
								contentHtml = APP.decrypt(APP.getXmlValue(xmlDocument, "part1"));
								pageTitle = APP.decrypt(APP.getXmlValue(xmlDocument, "part2"));
							}

							if (tempToken.contentEquals("LOGOUT")) {
								returnData = "login";
							} else {
								// A non-empty token other than LOGOUT replaces the user's suffix,
								// which later requests send as access_token.
								if (!tempToken.contentEquals("")) {
									if (APP.currentUser != null) {
										APP.currentUser.setSuffix(tempToken);
									}

									APP.updateUserSession(false);
								}

								returnData = "true";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			return returnData;
		}

		@Override
		public void onPostExecute(Object result) {
			final String tempResult = (String)result;

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (tempResult.contentEquals("login")) {
				// Ends the session and opens Main with call_type login, clearing the activities
				// above it.
				APP.updateUserSession(true);

				Intent toHome = new Intent(activity, Main.class);
				toHome.putExtra("call_type", "login");
				toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(toHome);
			} else if (tempResult.contentEquals("true")) {
				// The title from the reply replaces the one taken from the intent extra.
				titleText.setText(pageTitle);

				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.loadDataWithBaseURL("", contentHtml, "text/html", "UTF-8", "");
			} else {
				APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}
}
