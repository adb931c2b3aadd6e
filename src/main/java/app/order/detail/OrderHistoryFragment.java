/*
 * Shows the signed-in user's order history as server-rendered HTML in a WebView, with period,
 * search and paging controls, and lets the user cancel an order from that page. Each control
 * updates shared fields (currentPage, pageDirection, selectedPeriodIndex, searchText) and then
 * starts an OrderHistoryTask, which posts them and parses the XML reply into further fields that
 * its onPostExecute applies to the views. The first load runs twice: the first reply only fills
 * the period lists, and the second request uses the first period. Links inside the page either
 * open an order's detail fragment or start a confirmed CancelOrderTask, which reloads the list
 * when it succeeds.
 */
package app.order.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.SelectionDialog;
import app.dialog.SimpleAlertDialog;
import app.network.LoadingDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentTransaction;

import app.network.ApiClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class OrderHistoryFragment extends Fragment {

    /**
     * Used both as the preselected row of the period dialog and as the period chosen once the
     * first reply has filled the period lists.
     */
    public static final int DEFAULT_INDEX = 0;
    public AppCompatActivity activity;
    /**
     * Apart from selectedOrderId, these start as null; the history task's background thread writes
     * most of them and its onPostExecute reads them on the UI thread.
     */
    public String typeName, htmlContent, hasNextPage, pageSize, errorMessage, status, selectedOrderId = "";
    public String[] dialogTexts;
    public TextView nextPageText, prevPageText, typeText, listButton, periodText;
    public LinearLayout nextPageLayout, prevPageLayout, mainLayout, periodLayout;
    /**
     * currentPage starts at 1 and never drops below 1; pageDirection is 1 after a next click, -1
     * after a previous click and 0 after a reset; selectedPeriodIndex of -1 means no period is
     * chosen.
     */
    public int currentPage = 1, pageDirection = 0, selectedPeriodIndex = -1;
    /**
     * Parallel lists: periodLabels holds the text shown to the user and periodValues the value
     * sent to the server at the same index.
     */
    public ArrayList<String> periodValues, periodLabels;
    public EditText searchEdit;
    public WebView webView;
    /**
     * allowedChars comes from the server and limits which characters the search box accepts.
     */
    public String searchText = "", allowedChars;
    /**
     * While true, the next history reply only primes the period lists and triggers a second
     * request instead of updating the screen.
     */
    public boolean firstLoad = true;
    public LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.z_layout_my_order, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        activity = (AppCompatActivity) getActivity();

        loadingDialog = new LoadingDialog(activity, true);

        // The fragment must be created with arguments, since getString is called on this bundle
        // without a null check; a missing title shows as empty text.
        Bundle bundle = getArguments();

        String title = bundle.getString("title", "");

        ViewStub viewStub = view.findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_emp_txt_emp);
        viewStub.inflate();

        // Set again for every new view, so when the view is rebuilt, for example after returning
        // from the order detail back stack entry, onResume runs the two-step load again and
        // refills the period lists created below.
        firstLoad = true;

        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setTextColor(getResources().getColor(R.color.a_black11));
        titleText.setText(title);

        webView = view.findViewById(R.id.mWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page links never load inside the WebView; they are turned into app actions by the custom
        // schemes handled below.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("inapprow://")) {
                    String[] parts = url.split("://");
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    String order_id = parts[1];
                    Fragment fragment = new OrderDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("order_id", order_id);
                    fragment.setArguments(args);
                    transaction.replace(R.id.container, fragment);
                    // Putting the replace on the back stack lets Back return to this list instead
                    // of leaving the screen.
                    transaction.addToBackStack("myOrdersFragment");
                    transaction.commit();
                }
                else if (url.startsWith("inapp://")) {
                    String[] parts = url.split("://");
                    // Kept in a field because CancelOrderTask reads it later on its background
                    // thread.
                    selectedOrderId = parts[1];
                    // The three texts come from the last history reply, so dialogTexts must
                    // already hold at least three entries when a cancel link is tapped.
                    SimpleAlertDialog dialog = new SimpleAlertDialog(activity, 0, "",
                            dialogTexts[0], dialogTexts[1], dialogTexts[2], true, true);
                    dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The loading dialog stays open through the cancel request and, on
                            // success, through the reload it starts.
                            loadingDialog.show();
                            new CancelOrderTask().execute();
                        }
                    });
                    dialog.show();
                }

                // Returning true for every URL, including ones matching neither scheme, keeps the
                // WebView from navigating away from the loaded list.
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient());

        mainLayout = view.findViewById(R.id.llMain);

        typeText = view.findViewById(R.id.tv_type);
        periodText = view.findViewById(R.id.tv_period);
        searchEdit = view.findViewById(R.id.et_search);
        listButton = view.findViewById(R.id.tv_list);
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search text is only captured on this click, so typing alone does not change
                // what the next page or period request sends.
                searchText = searchEdit.getText().toString();
                // A new search always starts again from page 1.
                resetPaging();
                loadingDialog.show();
                new OrderHistoryTask().execute();
            }
        });
        periodLayout = view.findViewById(R.id.lay_period);
        periodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectionDialog dialog = new SelectionDialog(activity, periodLabels, getString(R.string.s_period), DEFAULT_INDEX);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog.dismiss();
                        // selectedIndex above -1 means the user picked a row; any other dismissal
                        // leaves the current period and list untouched.
                        int selection = dialog.selectedIndex;
                        if (selection > -1) {
                            selectedPeriodIndex = selection;
                            periodText.setText(periodLabels.get(selection));
                            // The reload is posted 500 ms later on the UI thread's handler; it
                            // still resets to page 1 because the result set changes with the
                            // period.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetPaging();
                                    loadingDialog.show();
                                    new OrderHistoryTask().execute();
                                }
                            }, 500);

                        }
                    }
                });
                dialog.show();
            }
        });
        nextPageLayout = view.findViewById(R.id.lay_page_next);
        nextPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two page labels show adjacent page numbers and the selected one marks the
                // current page. From a reset (prev shows 1 selected, next shows 2), the first next
                // click only moves the selection to 2; a second click, with pageDirection already
                // 1, sets next to 3 and prev to 2.
                currentPage++;
                int direction = pageDirection;
                pageDirection = 1;
                if (direction > 0) {
                    ApiClient.setNumberText(ApiClient.newBuilder(""), currentPage, nextPageText);
                    prevPageText.setText(ApiClient.newBuilder("").append(currentPage - 1).toString());
                } else {
                    nextPageText.setSelected(true);
                    prevPageText.setSelected(false);
                }
                loadingDialog.show();
                new OrderHistoryTask().execute();
            }
        });
        prevPageLayout = view.findViewById(R.id.lay_page_prew);
        prevPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 1 is the lower bound, so a click there does nothing and sends no request.
                if (currentPage > 1) {
                    --currentPage;
                    int direction = pageDirection;
                    pageDirection = -1;
                    // Mirrors the next button: from page 3 after next clicks (prev 2, next 3), one
                    // click selects prev at page 2, and a further click rewrites the labels to 1
                    // and 2.
                    if (direction < 0) {
                        ApiClient.setNumberText(ApiClient.newBuilder(""), currentPage, prevPageText);
                        nextPageText.setText(ApiClient.newBuilder("").append(currentPage + 1).toString());
                    } else {
                        prevPageText.setSelected(true);
                        nextPageText.setSelected(false);
                    }
                    loadingDialog.show();
                    new OrderHistoryTask().execute();
                }
            }
        });

        nextPageText = view.findViewById(R.id.tv_page_next);
        prevPageText = view.findViewById(R.id.tv_page_prew);

        periodLabels = new ArrayList<>();
        periodValues = new ArrayList<>();

    }

    /**
     * Puts the pager back to page 1 with labels 1 and 2 and page 1 selected; it relies on the page
     * label views found in onViewCreated, so it must run after that method.
     */
    public final void resetPaging() {
        currentPage = 1;
        pageDirection = 0;
        nextPageText.setText(ApiClient.newBuilder("").append(currentPage+1).toString());
        nextPageText.setSelected(false);
        ApiClient.setNumberText(ApiClient.newBuilder(""), currentPage, prevPageText);
        prevPageText.setSelected(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading happens only for a fresh view; resuming an already loaded view keeps the current
        // page and results.
        if (firstLoad) {
            if (APP.currentUser == null) {
                // Without a signed-in user, no request is sent and the content area stays hidden.
                mainLayout.setVisibility(View.GONE);
            } else {
                resetPaging();
                loadingDialog.show();
                new OrderHistoryTask().execute();
            }
        }
    }

    /**
     * Posts the current page, period, search text and country values to the order history
     * endpoint, parses the XML reply into the fragment's fields and returns "false", "login" or
     * "true" for onPostExecute.
     */
    public class OrderHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... arg0) {
            ArrayList<Pair> cParams = new ArrayList<>();
            // The access token sent here is the user's stored suffix, which is replaced below
            // whenever the reply carries a new token.
            cParams.add(new Pair("access_token", APP.currentUser == null ? "" : APP.currentUser.getSuffix()));
            cParams.add(new Pair(APP.defaultText1, APP.defaultText2));
            cParams.add(new Pair("param1", APP.encrypt(APP.currentUser == null ? "" : APP.currentUser.getHost())));
            // Sends an empty period until a period has been chosen and a matching value exists; on
            // the first request the index is -1 and the list is empty, so the value is empty.
            String paramValue = selectedPeriodIndex > -1 && periodValues.size() > selectedPeriodIndex ? periodValues.get(selectedPeriodIndex) : "";
            cParams.add(new Pair("param2", APP.encrypt(paramValue)));
            cParams.add(new Pair("param3", APP.encrypt("")));
            cParams.add(new Pair("param4", APP.encrypt(APP.country.code)));
            cParams.add(new Pair("param5", APP.encrypt(APP.country.pathName)));
            cParams.add(new Pair("param6", APP.encrypt(APP.country.getTitle())));
            cParams.add(new Pair("param7", APP.encrypt("A")));
            cParams.add(new Pair("param8", APP.encrypt(ApiClient.newBuilder("").append(currentPage).toString())));
            // The first request asks for 10 rows; after that the page size returned by the server
            // in part4 is sent back.
            cParams.add(new Pair("param9", APP.encrypt(pageSize == null ? "10" : pageSize)));

            StringBuilder postParams = ApiClient.addParamAndCreateBuilder(cParams, new Pair("param10", APP.encrypt(searchText)));
            String response = ApiClient.postRequest(postParams, "https://shop.example/api", "/get_order_history_data_list_v2.php", cParams);

            // An empty body or the literal "fail" counts as a connection failure and is reported
            // as a generic error.
            if (response == null || response.contentEquals("") || response.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = newDocumentBuilder.parse(new ByteArrayInputStream(response.getBytes()));

                    String token = "";
                    String[] parts = {};
                    // The values are read from the document as a whole and stored only when at
                    // least one row element exists; with no rows the fields keep their earlier
                    // values.
                    for (int s = 0; s < doc.getElementsByTagName("row").getLength(); s++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        htmlContent = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        // Period entries are separated by [##] and each holds a label and a value
                        // separated by [#].
                        parts = APP.decrypt(APP.getXmlValue(doc, "part2")).split("\\[##\\]");
                        typeName = APP.decrypt(APP.getXmlValue(doc, "part3"));
                        pageSize = APP.decrypt(APP.getXmlValue(doc, "part4"));
                        // These texts supply the cancel confirmation dialog's message and button
                        // labels, in that order.
                        dialogTexts = APP.decrypt(APP.getXmlValue(doc, "part5")).split("\\[#\\]");
                        allowedChars = APP.decrypt(APP.getXmlValue(doc, "part6"));
                        hasNextPage = APP.decrypt(APP.getXmlValue(doc, "part7"));
                    }
                    // A LOGOUT token ends the session; any other non-empty token is stored as the
                    // new access token and the session is saved.
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }
                    }

                    // Parsed only while the label list is empty, so each view fills it once. For
                    // example "Last month[#]30[##]All[#]0" yields labels Last month and All with
                    // values 30 and 0; an entry without [#] gets an empty value.
                    if (!parts[0].contentEquals("") && periodLabels.size() < 1) {
                        for (int i = 0; i < parts.length; i++) {
                            String[] period = parts[i].split("\\[#\\]");
                            periodLabels.add(period.length > 0 ? period[0] : "");
                            periodValues.add(period.length > 1 ? period[1] : "");
                        }
                    }

                } catch (Exception e) {
                    // Any parse or decryption error is reported the same way as a failed
                    // connection.
                    e.printStackTrace();
                    return "false";
                }
                return "true";
            }
        }

        @Override
        public void onPostExecute(String result) {
            // The loading dialog shown by onResume stays open across this second request and is
            // dismissed when that reply arrives.
            if (firstLoad) {
                // the first response only fills the period list; load again with the first period selected
                selectedPeriodIndex = DEFAULT_INDEX;
                firstLoad = false;
                new OrderHistoryTask().execute();
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // Once the dialog is dismissed, nothing else runs if the fragment has left its
                // activity, since the steps below need resources and views.
                if (!isAdded()) return;
                // The stored session is cleared and Main is opened in its login mode, with the
                // flags bringing an existing task to the front.
                if (result.contentEquals("login")) {
                    APP.updateUserSession(true);
                    Intent intent = new Intent(activity, Main.class);
                    intent.putExtra("call_type", "login");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                } else if (result.contentEquals("true")) {
                    mainLayout.setVisibility(View.VISIBLE);
                    // The search box is limited to the server's allowed characters while keeping a
                    // text keyboard type.
                    searchEdit.setKeyListener(DigitsKeyListener.getInstance(allowedChars));
                    searchEdit.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                    if (periodLabels.size() > 0) {
                        periodText.setText(periodLabels.get(selectedPeriodIndex));
                        typeText.setText(typeName);
                        // After a previous click the next button is always enabled and the
                        // previous button is disabled only on page 1; the hasNextPage check below
                        // can still disable next.
                        if (pageDirection < 0) {
                            nextPageLayout.setEnabled(true);
                            nextPageLayout.setAlpha(1.0f);
                            if (currentPage == 1) {
                                prevPageLayout.setEnabled(false);
                            } else {
                                prevPageLayout.setEnabled(true);
                            }
                        } else {
                            prevPageLayout.setEnabled(true);
                        }
                        webView.setBackgroundColor(Color.TRANSPARENT);
                        // The HTML is loaded with an empty base URL, and the transparent
                        // background lets the layout behind it show.
                        webView.loadDataWithBaseURL("",htmlContent,"text/html", "UTF-8","");
                    }
                    // Only the value "1" enables the next button; anything else greys it out at
                    // half opacity.
                    if (hasNextPage.contentEquals("1")) {
                        nextPageLayout.setEnabled(true);
                        nextPageLayout.setAlpha(1.0f);
                    } else {
                        nextPageLayout.setEnabled(false);
                        nextPageLayout.setAlpha(0.5f);
                    }
                } else {
                    APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }
        }
    }

    /**
     * Sends the order id from the last tapped cancel link to the cancel request endpoint and maps
     * the reply to "true", "error", "false" or "login".
     */
    public class CancelOrderTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... arg0) {
            ArrayList<Pair> cParams = new ArrayList<>();
            cParams.add(new Pair("access_token", APP.currentUser == null ? "" : APP.currentUser.getSuffix()));
            cParams.add(new Pair(APP.defaultText1, APP.defaultText2));
            cParams.add(new Pair("param1", APP.encrypt(APP.currentUser == null ? "" : APP.currentUser.getHost())));
            // selectedOrderId is set when a cancel link is tapped, before this task is started.
            cParams.add(new Pair("param2", APP.encrypt(selectedOrderId)));
            cParams.add(new Pair("param3", APP.encrypt(APP.country.code)));
            cParams.add(new Pair("param4", APP.encrypt(APP.country.getTitle())));

            StringBuilder postParams = ApiClient.addParamAndCreateBuilder(cParams, new Pair("param5", APP.encrypt("A")));
            String response = ApiClient.postRequest(postParams, "https://shop.example/api", "/cart_controls/send_cancel_order_request.php", cParams);

            if (response == null || response.contentEquals("") || response.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = newDocumentBuilder.parse(new ByteArrayInputStream(response.getBytes()));

                    // The token is handled the same way as in OrderHistoryTask: LOGOUT leads to
                    // login and any other non-empty value becomes the new access token.
                    String token = "";
                    for (int s = 0; s < doc.getElementsByTagName("row").getLength(); s++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        status = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        errorMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }
                    }

                    // "OK" means the request was accepted, "FAIL" carries a server message in
                    // errorMessage, and any other status, including none, is a generic failure.
                    return status.contentEquals("OK") ? "true" : status.contentEquals("FAIL") ? "error" : "false";

                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            }
        }

        @Override
        public void onPostExecute(String result) {
            if (!isAdded()) return;
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // The loading dialog is left open here because the reload's onPostExecute
                // dismisses it once the refreshed list arrives.
                new OrderHistoryTask().execute();
            } else if (result.contentEquals("error")) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // The server's own message from part2 is shown instead of the generic connection
                // error.
                APP.showStatus(activity, 2, errorMessage);
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
