package tr.brirovex.istanbul.farmasi.app.left_side;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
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

import app.dialog.SelectionDialog;
import app.network.ApiClient;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * The filter and paging fields below are read by LoadReturnSequenceTask on its worker thread;
 * activity and loadingDialog are not declared here and come from BaseFragmentActivity.
 */
public class ReturnChain extends BaseFragmentActivity {
	public LinearLayout typeLayout, periodLayout, prevPageLayout, nextPageLayout;
	public EditText searchInput;
	public TextView searchButton, nextPageText, prevPageText, typeText, periodText;

	/**
	 * Labels and codes are parallel lists: index i of typeLabels is what the user sees and index i
	 * of typeCodes is what gets sent. Both pairs stay empty until the first successful load fills
	 * them.
	 */
	public ArrayList<String> typeLabels, typeCodes, periodLabels, periodCodes;
	/**
	 * An index of -1 means no filter was chosen, so an empty code is sent; pageDirection is 1
	 * after a forward click, -1 after a back click and 0 after a reset.
	 */
	public int periodIndex = -1, typeIndex = -1, pageNumber = 1, pageDirection = 0;
	public String pageSize = "10", searchText = "";

	public String contentHtml, statusCode, errorMessage, linkPart1 = "", linkPart2 = "";
	public WebView webView;

	/**
	 * Passed to every SelectionDialog as its index argument, whatever the current typeIndex or
	 * periodIndex is.
	 */
	public static final int DEFAULT_INDEX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent callerIntent = getIntent();
		String titleString = callerIntent.getStringExtra("title");

		setContentView(R.layout.z_layout_return_chain);

		//======================== title area ========================
		ViewStub topArea = (ViewStub)findViewById(R.id.lay_stub);

		topArea.setLayoutResource(R.layout.b_top_img_txt_emp);
		topArea.inflate();

		TextView textTitle = (TextView)findViewById(R.id.tv_title);
		textTitle.setTextColor(getResources().getColor(R.color.a_black11));
		textTitle.setText(titleString);

		ImageView imgLeft = (ImageView)findViewById(R.id.img_left);

		imgLeft.setImageResource(R.drawable.b_ic_prew_white);
		imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

		LinearLayout titleLeft = (LinearLayout)findViewById(R.id.top_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});

		//======================================= top controls area =======================================
		typeText = findViewById(R.id.tv_type);
		periodText = findViewById(R.id.tv_period);

		searchInput = (EditText)findViewById(R.id.et_search);
		searchButton = (TextView)findViewById(R.id.tv_list);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The captured text is sent as param4 on this load and on every later one,
				// including page clicks, until the button is pressed again.
				searchText = searchInput.getText().toString();

				// A new search starts again at page 1.
				resetPaging();

				loadingDialog.show();

				new LoadReturnSequenceTask().execute();
			}
		});

		typeLayout = (LinearLayout)findViewById(R.id.lay_type);
		typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectionDialog dialog = new SelectionDialog(activity, typeLabels, getString(R.string.s_type), DEFAULT_INDEX);

				dialog.setOnDismissListener(new Dialog.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog.dismiss();

						// A selectedIndex above -1 means an entry was picked; otherwise the filter
						// and the list stay as they were.
						int selectionIndex = dialog.selectedIndex;
						if (selectionIndex > -1) {
							typeIndex = selectionIndex;
							typeText.setText(typeLabels.get(selectionIndex));

							// Waits 500 ms, then restarts at page 1 and reloads with the new type
							// code.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									resetPaging();

									loadingDialog.show();

									new LoadReturnSequenceTask().execute();
								}
							}, 500);
						}
					}
				});

				dialog.show();
			}
		});

		periodLayout = (LinearLayout)findViewById(R.id.lay_period);
		periodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectionDialog dialog = new SelectionDialog(activity, periodLabels, getString(R.string.s_period), DEFAULT_INDEX);

				dialog.setOnDismissListener(new Dialog.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog.dismiss();

						// Same flow as the type dialog, but it updates periodIndex and periodText,
						// and the reload sends the period code.
						int selectionIndex = dialog.selectedIndex;
						if (selectionIndex > -1) {
							periodIndex = selectionIndex;
							periodText.setText(periodLabels.get(selectionIndex));

							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									resetPaging();

									loadingDialog.show();

									new LoadReturnSequenceTask().execute();
								}
							}, 500);
						}
					}
				});

				dialog.show();
			}
		});

		//----------------------------------- bottom area -----------------------------------
		nextPageLayout = (LinearLayout)findViewById(R.id.lay_page_next);
		nextPageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Forward paging has no upper bound here; only the back button is guarded.
				pageNumber ++;

				// Example: after a reset (direction 0, page 1) one click moves to page 2 and only
				// switches the highlight to the next label, which already reads 2. A second click
				// sees direction 1, so the labels are renumbered to 3 and 2, with the next label
				// still highlighted.
				int pageDirectionPrevious = pageDirection;
				pageDirection = 1;

				if (pageDirectionPrevious > 0) {
					ApiClient.setNumberText(ApiClient.newBuilder(""), pageNumber, nextPageText);
					prevPageText.setText(ApiClient.newBuilder("").append(pageNumber - 1).toString());
				} else {
					nextPageText.setSelected(true);
					prevPageText.setSelected(false);
				}

				loadingDialog.show();

				new LoadReturnSequenceTask().execute();
			}
		});

		prevPageLayout = (LinearLayout)findViewById(R.id.lay_page_prew);
		prevPageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back clicks are ignored on page 1, so pageNumber never drops below 1.
				if (pageNumber > 1) {
					pageNumber --;

					// This mirrors the forward case. A repeated back click renumbers the prev
					// label to pageNumber and the next label to pageNumber + 1. The first back
					// click after a forward move only moves the highlight to the prev label.
					int pageDirectionPrevious = pageDirection;
					pageDirection = -1;

					if (pageDirectionPrevious < 0) {
						ApiClient.setNumberText(ApiClient.newBuilder(""), pageNumber, prevPageText);
						nextPageText.setText(ApiClient.newBuilder("").append(pageNumber + 1).toString());
					} else {
						prevPageText.setSelected(true);
						nextPageText.setSelected(false);
					}

					loadingDialog.show();

					new LoadReturnSequenceTask().execute();
				}
			}
		});

		// Both labels must be found before the first resetPaging call below, since it writes to
		// both.
		nextPageText = (TextView)findViewById(R.id.tv_page_next);
		prevPageText = (TextView)findViewById(R.id.tv_page_prew);

		//================================= content area =================================
		webView = (WebView)findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// links of the form inapp://<part1>/<part2> send a second delivery request
				if (url.startsWith("inapp://")) {
					String segmentDirtyData = url.split("://")[1];
					String[] segmentSeparatedData = segmentDirtyData.split("/");

					linkPart1 = segmentSeparatedData[0];
					linkPart2 = segmentSeparatedData[1];

					loadingDialog.show();

					new SendSecondDeliveryTask().execute();
				}

				return true;
			}
		});

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		webView.setWebChromeClient(new WebChromeClient());

		// The lists are only touched by the dialogs and by the load task, which fills them after
		// this point.
		periodLabels = new ArrayList<String>();
		periodCodes = new ArrayList<String>();

		typeLabels = new ArrayList<String>();
		typeCodes = new ArrayList<String>();

		//======================================= initial datas =======================================
		resetPaging();

		loadingDialog.show();

		new LoadReturnSequenceTask().execute();
	}

	/**
	 * Posts the two link segments with user and country data to the second-delivery endpoint, then
	 * maps the XML reply to "login", "true", "error" or "false" for onPostExecute.
	 */
	public class SendSecondDeliveryTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] params) {
			// Stays "false" when the reply is null, empty, "fail" or unparsable, or carries a
			// status other than OK or FAIL.
			String returnData = "false";

			ArrayList<Pair<String, String>> requestPairs = new ArrayList<>();

			requestPairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			requestPairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));

			requestPairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			requestPairs.add(new Pair<>("param2", APP.encrypt(linkPart1)));
			requestPairs.add(new Pair<>("param3", APP.encrypt(linkPart2)));
			requestPairs.add(new Pair<>("param4", APP.encrypt(APP.country.code)));
			requestPairs.add(new Pair<>("param5", APP.encrypt(APP.country.getTitle())));

			String urlSuffix = "/send_second_delivery_request.php";

			// param6 is handed to ApiClient.addParamAndCreateBuilder next to the list rather than
			// added to it.
			StringBuilder creator = ApiClient.addParamAndCreateBuilder(requestPairs, new Pair<>("param6", APP.encrypt("A")));

			String tempResult = ApiClient.postRequest(creator, "https://backend.example/api/mobil", urlSuffix, requestPairs);

			if (tempResult != null) {
				if (!tempResult.contentEquals("")) {
					if (!tempResult.contentEquals("fail")) {
						try {
							DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document xmlDocument = documentBuilder.parse(new ByteArrayInputStream(tempResult.getBytes()));
							NodeList nodeList = xmlDocument.getElementsByTagName("row");

							String tempToken = "";

							// Every pass reads the same document-level token, part1 and part2
							// values, so the loop only decides whether any row element exists.
							for (int i = 0; i < nodeList.getLength(); i++) {
								tempToken = APP.decrypt(APP.getXmlValue(xmlDocument, "token"));
								statusCode = APP.decrypt(APP.getXmlValue(xmlDocument, "part1"));
								errorMessage = APP.decrypt(APP.getXmlValue(xmlDocument, "part2"));
							}

							// LOGOUT ends the session. Any other non-empty token replaces the
							// user's suffix, which later requests send as access_token.
							if (tempToken.contentEquals("LOGOUT")) {
								returnData = "login";
							} else {
								if (!tempToken.contentEquals("")) {
									if (APP.currentUser != null) {
										APP.currentUser.setSuffix(tempToken);
									}

									APP.updateUserSession(false);
								}

								if (statusCode.contentEquals("OK")) {
									returnData = "true";
								} else if (statusCode.contentEquals("FAIL")) {
									returnData = "error";
								}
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

			if (tempResult.contentEquals("login")) {
				// Ends the session and opens Main with call_type login, clearing the activities
				// above it.
				APP.updateUserSession(true);

				Intent toHome = new Intent(activity, Main.class);
				toHome.putExtra("call_type", "login");
				toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(toHome);
			} else if (tempResult.contentEquals("true")) {
				// The loading dialog is left open here; the reload started next dismisses it in
				// its own onPostExecute.
				new LoadReturnSequenceTask().execute();
			} else if (tempResult.contentEquals("error")) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				// errorMessage is the decrypted part2 of the reply, set in doInBackground.
				APP.showStatus(activity, 2, errorMessage);
			} else {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	/**
	 * Posts the current period, type, search text, page number and page size. Returns "true" after
	 * storing the HTML in contentHtml and, on the first success, filling the filter lists.
	 */
	public class LoadReturnSequenceTask extends AsyncTask {
		@Override
		public Object doInBackground(Object[] params) {
			String returnData = "false";

			ArrayList<Pair<String, String>> requestPairs = new ArrayList<>();

			requestPairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
			requestPairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));

			requestPairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
			requestPairs.add(new Pair<>("param2", APP.encrypt(periodIndex > -1 ? periodCodes.get(periodIndex) : "")));
			requestPairs.add(new Pair<>("param3", APP.encrypt(typeIndex > -1 ? typeCodes.get(typeIndex) : "")));
			requestPairs.add(new Pair<>("param4", APP.encrypt(searchText)));
			requestPairs.add(new Pair<>("param5", APP.encrypt(APP.country.code)));
			requestPairs.add(new Pair<>("param6", APP.encrypt(APP.country.pathName)));
			requestPairs.add(new Pair<>("param7", APP.encrypt(APP.country.getTitle())));
			requestPairs.add(new Pair<>("param8", APP.encrypt("A")));
			requestPairs.add(new Pair<>("param9", APP.encrypt(ApiClient.newBuilder("").append(pageNumber).toString())));

			String urlSuffix = "/get_return_sequence_list_v2.php";

			// pageSize falls back to "10" when null.
			StringBuilder creator = ApiClient.addParamAndCreateBuilder(requestPairs, new Pair<>("param10", APP.encrypt(pageSize != null ? pageSize : "10")));

			String tempResult = ApiClient.postRequest(creator, "https://backend.example/api/mobil", urlSuffix, requestPairs);

			if (tempResult != null) {
				if (!tempResult.contentEquals("")) {
					if (!tempResult.contentEquals("fail")) {
						try {
							DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
							Document xmlDocument = documentBuilder.parse(new ByteArrayInputStream(tempResult.getBytes()));
							NodeList nodeList = xmlDocument.getElementsByTagName("row");

							String tempToken = "";
							// Both arrays start empty; with no row elements, the segmentType[0]
							// check below throws and the catch leaves the result "false".
							String[] segmentType = new String[0], segmentPeriod = new String[0];

							for (int i = 0; i < nodeList.getLength(); i++) {
								tempToken = APP.decrypt(APP.getXmlValue(xmlDocument, "token"));
								contentHtml = APP.decrypt(APP.getXmlValue(xmlDocument, "part1"));
								// Entries are separated by [##], and each entry is label[#]code.
								// For example, "Open[#]1[##]Closed[#]2" gives labels Open and
								// Closed with codes 1 and 2, and an entry without [#] gets an
								// empty code.
								segmentType = APP.decrypt(APP.getXmlValue(xmlDocument, "part2")).split("\\[##\\]");
								segmentPeriod = APP.decrypt(APP.getXmlValue(xmlDocument, "part3")).split("\\[##\\]");
							}

							if (tempToken.contentEquals("LOGOUT")) {
								returnData = "login";
							} else {
								if (!tempToken.contentEquals("")) {
									if (APP.currentUser != null) {
										APP.currentUser.setSuffix(tempToken);
									}

									APP.updateUserSession(false);
								}

								// An empty first segment means the reply carried no types, so the
								// list is left untouched.
								if (!segmentType[0].contentEquals("")) {
									// The lists are filled only while they are empty, so later
									// loads never add duplicates and an index already chosen keeps
									// pointing at the same entry.
									if (typeLabels.size() < 1) {
										for (int s = 0; s < segmentType.length; s++) {
											String[] envelopes = segmentType[s].split("\\[#\\]");

											typeLabels.add(envelopes.length > 0 ? envelopes[0] : "");
											typeCodes.add(envelopes.length > 1 ? envelopes[1] : "");
										}
									}
								}

								if (!segmentPeriod[0].contentEquals("")) {
									if (periodLabels.size() < 1) {
										for (int s = 0; s < segmentPeriod.length; s++) {
											String[] envelopes = segmentPeriod[s].split("\\[#\\]");

											periodLabels.add(envelopes.length > 0 ? envelopes[0] : "");
											periodCodes.add(envelopes.length > 1 ? envelopes[1] : "");
										}
									}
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

			// The dialog is dismissed before any branch, including the login redirect.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (tempResult.contentEquals("login")) {
				APP.updateUserSession(true);

				Intent toHome = new Intent(activity, Main.class);
				toHome.putExtra("call_type", "login");
				toHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(toHome);
			} else if (tempResult.contentEquals("true")) {
				// After a back move, the next button is re-enabled and the prev button is disabled
				// once page 1 is reached; after a forward move or a reset, the prev button is
				// enabled.
				if (pageDirection < 0) {
					nextPageLayout.setEnabled(true);
					nextPageLayout.setAlpha(1.0f);

					if (pageNumber == 1) {
						prevPageLayout.setEnabled(false);
					} else {
						prevPageLayout.setEnabled(true);
					}
				} else {
					prevPageLayout.setEnabled(true);
				}

				webView.setBackgroundColor(Color.TRANSPARENT);
				// The HTML string from the reply is loaded directly, with an empty base URL and
				// history URL.
				webView.loadDataWithBaseURL("", contentHtml, "text/html", "UTF-8", "");
			} else {
				APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
			}
		}
	}

	/**
	 * Returns to page 1 with no direction, labels and highlights the prev text as page 1, and
	 * labels the next text 2. It needs nextPageText and prevPageText to be set already.
	 */
	public final void resetPaging() {
		pageNumber = 1;

		pageDirection = 0;

		nextPageText.setText(ApiClient.newBuilder("").append( pageNumber + 1).toString());
		nextPageText.setSelected(false);

		ApiClient.setNumberText(ApiClient.newBuilder(""), pageNumber, prevPageText);
		prevPageText.setSelected(true);
	}
}
