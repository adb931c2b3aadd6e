/*
 * Shows the details of one order. onViewCreated reads the order id from the arguments, builds a
 * header bar with a back button, and starts OrderDetailTask behind a loading dialog. The task
 * posts user, order and country values to the order details endpoint, parses the XML reply into
 * the shared htmlContent, titles and values fields, and reports "true", "false" or "login".
 * onPostExecute then puts titles[0] in the header, adds one row for each remaining title through
 * OrderItemAdapter, and loads htmlContent into the WebView. The adapter reads titles and values
 * directly, so it must only be created after the task has filled them.
 */
package app.order.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import app.network.ApiClient;

import app.network.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class OrderDetailFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stays empty until onViewCreated reads the "order_id" argument, and is sent encrypted as
     * param2.
     */
    public String orderId = "";

    public AppCompatActivity activity;

    public String htmlContent;
    /**
     * Written by OrderDetailTask on its background thread and read on the main thread in
     * onPostExecute. titles[0] is the screen title, and for i of 1 or more titles[i] and values[i]
     * form one detail row.
     */
    public String[] titles;
    public String[] values;

    public TextView titleView;
    public LinearLayout contentLayout;
    public WebView webView;

    public LoadingDialog loadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        loadingDialog = new LoadingDialog(activity, true);

        // getArguments() must not be null here; a bundle without "order_id" leaves the id empty.
        orderId = getArguments().getString("order_id", "");
        // The header views looked up below are searched for only after this inflate, so these
        // steps must come first.
        ViewStub stub = (ViewStub) view.findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        ImageView imgLeft = (ImageView) view.findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

        ((LinearLayout) view.findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() { // Geri dön
            @Override
            public void onClick(View v) {
                FragmentManager mng   = getActivity().getSupportFragmentManager();
                // Pops only when a back stack entry exists; with an empty stack the click does
                // nothing.
                if (mng.getBackStackEntryCount() > 0) {
                    mng.popBackStack();
                }
            }
        });
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));

        webView = (WebView) view.findViewById(R.id.mWebView);
        // JavaScript is enabled for the HTML from the reply that onPostExecute loads.
        webView.getSettings().setJavaScriptEnabled(true);
        contentLayout = (LinearLayout) view.findViewById(R.id.lay_main);

        // The dialog is dismissed in onPostExecute whatever the result.
        loadingDialog.show();
        new OrderDetailTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.z_layout_my_order_detail, container, false);
    }

    public class OrderDetailTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... parms) {
            // Result codes are "true" once a reply parses, "login" when the token is LOGOUT, and
            // "false" for a null, empty or "fail" reply or any parse or decrypt exception.
            String returnValue = "false";
            ArrayList<Pair> nameValuePair = new ArrayList<>();
            // The user's suffix is sent as the access token, or an empty value with no user; a
            // non-empty reply token below replaces it for later requests.
            nameValuePair.add(new Pair("access_token", APP.currentUser != null? APP.currentUser.getSuffix() : ""));
            nameValuePair.add(new Pair(APP.defaultText1, APP.defaultText2));

            nameValuePair.add(new Pair("param1", APP.encrypt(APP.currentUser != null? APP.currentUser.getHost() : "")));
            nameValuePair.add(new Pair("param2", APP.encrypt(orderId)));
            nameValuePair.add(new Pair("param3", APP.encrypt(APP.country.pathId)));
            nameValuePair.add(new Pair("param4", APP.encrypt(APP.country.getTitle())));
            // the last parameter is passed in while the request is being built
            StringBuilder urlAddress = ApiClient.addParamAndCreateBuilder(nameValuePair, new Pair<>("param5", APP.encrypt("A")));
            String sonuc = ApiClient.postRequest(urlAddress, "https://backend.example/service/mobil",
                    "/get_order_history_details_v2.php", nameValuePair);

            if(sonuc != null && !sonuc.contentEquals("")) {
                if (sonuc.contentEquals("fail")) {
                    return "false";
                } else {
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new ByteArrayInputStream(sonuc.getBytes()));

                        NodeList nList = doc.getElementsByTagName("row");
                        String token = "";
                        // Reset before parsing, so a reply with no row elements still ends as
                        // "true" with empty arrays and no token handling.
                        titles = values = new String[0];
                        // Each pass reads the tags from the whole document, not from the current
                        // row, so the row count only decides whether they are read at all.
                        for (int temp = 0; temp < nList.getLength(); temp++) {
                            token = APP.decrypt(APP.getXmlValue(doc, "token"));
                            htmlContent = APP.decrypt(APP.getXmlValue(doc, "part1"));

                            // Splits on the literal "[#]": "Order[#]Date[#]Total" gives three
                            // entries.
                            values = APP.decrypt(APP.getXmlValue(doc, "part4")).split("\\[#\\]");
                            titles = APP.decrypt(APP.getXmlValue(doc, "part3")).split("\\[#\\]");
                        }
                        // LOGOUT ends the task at once with "login", ahead of the "true" result;
                        // any other non-empty token becomes the user's new suffix before the
                        // session update.
                        if (token.contentEquals("LOGOUT")) {
                            return "login";
                        } else if (!token.contentEquals("")) {
                            if(APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        returnValue = "true";

                    } catch (Exception e) {
                        // Errors are only printed; returnValue stays "false".
                        e.printStackTrace();
                    }
                }
            }
            return returnValue;
        }

        @Override
        public void onPostExecute(String result) {
            // Dismissed before the isAdded check, so the dialog closes even when the fragment has
            // been detached.
            if(loadingDialog != null) loadingDialog.dismiss();
            // A detached fragment cannot use its resources or views, so nothing else runs.
            if (!isAdded()) return;

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                // Clears activities above Main and brings it to the front with the "login" call
                // type.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // With titles ["Order","Date","Total"] the header shows "Order", and the adapter
                // builds rows for "Date" and "Total".
                titleView.setText(titles.length > 0? titles[0] : "");

                // Clears rows from any earlier result before adding the new ones.
                contentLayout.removeAllViews();
                OrderItemAdapter adapter = new OrderItemAdapter();
                int count = adapter.getCount();
                // Rows go straight into a LinearLayout rather than a list view, so getView is
                // called with no recycled view and no parent.
                for (int i = 0; i < count; i++) {
                    View item = adapter.getView(i, null, null);
                    contentLayout.addView(item);
                }
                webView.setBackgroundColor(Color.TRANSPARENT);
                // Loads the reply HTML with empty base and history URLs.
                webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");

            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Maps position p to titles[p + 1] and values[p + 1], leaving out index 0, which is used as
     * the screen title.
     */
    public class OrderItemAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public OrderItemAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            // Three titles give two rows.
            return titles.length - 1;
        }

        @Override
        public Object getItem(int position) {
            return titles[position + 1];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;

            // The final row, position titles.length - 2, uses the second layout; with three titles
            // that is position 1.
            if(position == titles.length - 2){
                rowView = inflater.inflate(R.layout.c_item_head_row_my_orders_detail2, null);
            }
            else{
                rowView = inflater.inflate(R.layout.c_item_head_row_my_orders_detail, null);
            }

            TextView title = rowView.findViewById(R.id.title);
            TextView value = rowView.findViewById(R.id.value);

            title.setText(titles[position + 1]);
            // values may be shorter than titles; a missing value shows as empty text.
            value.setText(values.length > position + 1 ? values[position + 1] : "");

            return rowView;
        }
    }
}
