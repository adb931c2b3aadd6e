/*
 * Password recovery screen: it reads a number, posts it with encrypted parameters on a background
 * AsyncTask, and parses the XML reply. Depending on the reply, it shows a status or sends the user
 * to the login flow. The number is stored in enteredNumber on the UI thread before the task
 * starts. The task writes status and message in the background, and onPostExecute reads them back
 * on the UI thread. The activity and loadingDialog fields are set in onCreate before any task can
 * run, and onPostExecute uses both.
 */
package tr.brirovex.istanbul.farmasi.app.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import androidx.core.util.Pair;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class ForgotPassword extends BaseFragmentActivity {

	/**
	 * enteredNumber is written by the done button; status is written only by the task's parsing.
	 */
	public String enteredNumber, status;
	public String message;

	public EditText numberInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		loadingDialog = new LoadingDialog(activity, true);

		final String title = getIntent().getStringExtra("title");

		setContentView(R.layout.z_forgot_password);

		ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
		stub.setLayoutResource(R.layout.b_top_img_txt_emp);
		stub.inflate();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setTextColor(getResources().getColor(R.color.a_black11));
		tv_title.setText(title);

		ImageView img_left = (ImageView) findViewById(R.id.img_left);
		img_left.setImageResource(R.drawable.b_ic_prew_white);
		img_left.setColorFilter(getResources().getColor(R.color.a_black11));

		LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		numberInput = (EditText) findViewById(R.id.et_number);

		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enteredNumber = numberInput.getText().toString();
				// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
				if(enteredNumber.trim().length() > 0) {
					loadingDialog.show();
					// The argument array is unused; the task reads enteredNumber instead. The
					// dialog shown here is dismissed in onPostExecute.
					new PasswordRecoveryTask().execute(new String[0]);
				} else {
					APP.showStatus(activity,2,
							getString(R.string.s_please_x
									,getString(R.string.s_forgot_password_desc)));
				}
			}
		});


	}

	public class PasswordRecoveryTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] arg0) {
			String result = "false";
			ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
			// With no current user, an empty access_token is sent.
			nameValuePairs.add(new Pair<>("access_token"
							,APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			nameValuePairs.add(new Pair<>(APP.defaultText1,APP.defaultText2));
			nameValuePairs.add(new Pair<>("param1",APP.encrypt(enteredNumber)));
			nameValuePairs.add(new Pair<>("param2",APP.encrypt("A")));
			StringBuilder builder = ApiClient.addParamAndCreateBuilder(nameValuePairs
					,new Pair<>("param3",APP.encrypt(APP.country.getCode())));
			String response = ApiClient.postRequest(builder,"https://store.example/shop/mobil"
							,"/account_panel/password_recovery.php",nameValuePairs);
			// An empty reply, a literal "fail" reply or no reply at all skips parsing and leaves
			// the result as "false".
			if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
				try {
					Document doc = DocumentBuilderFactory.newInstance()
							.newDocumentBuilder().parse(new ByteArrayInputStream(response.getBytes()));
					NodeList nodes = doc.getElementsByTagName("row");
					String token = "";
					// Each pass reads from the whole document, not from node i. With no row
					// elements, token stays empty and status and message keep their earlier
					// values.
					for (int i = 0; i < nodes.getLength(); i++) {
						token = APP.decrypt(APP.getXmlValue(doc,"token"));
						status = APP.decrypt(APP.getXmlValue(doc,"part1"));
						message = APP.decrypt(APP.getXmlValue(doc,"part2"));
					}
					// Tokens are compared after decryption; "LOGOUT" takes priority over status.
					if(token.contentEquals("LOGOUT")) {
						result = "login";
					} else {
						// The new token becomes the user's suffix, which this screen sends as
						// access_token, and the session is updated whatever the status turns out
						// to be.
						if (!token.contentEquals("")) {
							if (APP.currentUser != null) APP.currentUser.setSuffix(token);
							APP.updateUserSession(false);
						}
						// Any status other than OK or FAIL leaves the result "false", which is
						// shown as a connection error.
						if(status.contentEquals("OK")) {
							result = "true";
						} else if (status.contentEquals("FAIL")) {
							result = "error";
						}
					}
				} catch (Exception e) {
					// Parse or decrypt failures also fall through to "false".
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		public void onPostExecute(Object o) {
			String result = (String) o;
			if (loadingDialog != null) loadingDialog.dismiss();
			// For "login", the session is updated with true, and Main is started with call_type
			// "login" and flags that clear activities above it.
			if(result.contentEquals("login")) {
				APP.updateUserSession(true);
				Intent intent = new Intent(activity, Main.class).putExtra("call_type","login");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}else if(result.contentEquals("true")) {
				// Codes 0 and 2 show the server's decrypted message; code 2 is the same one used
				// for the empty-input prompt.
				APP.showStatus(activity,0,message);
			} else if(result.contentEquals("error")) {
				APP.showStatus(activity,2,message);
			} else {
				// Covers the "false" result, that is no reply, a failed parse or an unknown
				// status.
				APP.showStatus(activity,1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

}
