/*
 * Shows the shopping cart and lets the user change it. Each resume posts a cart-list request,
 * parses the XML reply on a background thread, and rebuilds two stacked views: one row per cart
 * item, and titled extra groups that each scroll sideways, plus an HTML summary in a WebView. Item
 * buttons copy the target item's keys into fragment fields and then start a task that reads those
 * fields. The remove, update and remove-all tasks clear the fields on success and chain into a
 * fresh cart load. Every task reads the reply the same way: a "token" of "LOGOUT" leads to the
 * login screen, any other non-empty token replaces the session suffix, and a status of "OK" or
 * "FAIL" picks success or the server's message.
 */
package app.cart.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.Report;
import app.data.Row;
import app.data.Section;
import app.dialog.VerticalAlertDialog;
import app.network.LoadingDialog;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;

/**
 * Fragment that owns the cart screen; its inner task and adapter classes are non-static so they
 * read and write the fragment's public fields directly, which is how results and item keys move
 * between threads and callbacks.
 */
public class CartFragment extends Fragment {
    //Bind
    public LinearLayout emptyLayout,
            listLayout, extraLayout,
            clearLayout;
    /**
     * doneButton lives in the header layout inflated from the view stub, so it only exists after
     * onViewCreated has inflated that stub.
     */
    public TextView emptyTitleText, emptyMessageText,
            doneButton;
    /**
     * Shows the HTML from the load reply's part3; it is reloaded on every successful cart load.
     */
    public WebView webView;
    //Data
    public ArrayList<Report> cartItems = new ArrayList<>();
    //Data Extra
    public ArrayList<Section> extraGroups;
    /**
     * Cached host activity, used as the context for dialogs, inflaters, intents and status
     * messages from the tasks' result callbacks.
     */
    public AppCompatActivity activity;
    /**
     * Shown before each task starts and dismissed by the cart load's result or by a failing task's
     * result branch, so one dialog covers a change plus the reload that follows it.
     */
    public LoadingDialog loadingDialog;
    /**
     * Written by doInBackground on a worker thread and read in onPostExecute on the main thread;
     * status and errorMessage are written by both the single-item remove task and the remove-all
     * task.
     */
    public String htmlContent, summaryText,
            status, errorMessage,
            updateStatus, updateErrorMessage,
            insertStatus, insertErrorMessage, resultValue;
    /**
     * Hand-off fields: a click listener sets them just before starting a task, the task's
     * doInBackground encrypts them into request parameters, and a successful remove, update or
     * remove-all resets them to "".
     */
    public String groupId = "", note = "", quantityDelta = "", itemId = "", itemKey = "";
    /**
     * Pieces of the load reply's part7 split on "[#]"; piece 0 follows the user's port in the
     * empty-cart title and piece 1 becomes the empty-cart message.
     */
    public String[] emptyHintParts;

    /**
     * Runs after onCreateView has inflated the cart layout and before the first onResume, which is
     * why the loading dialog created here is ready when onResume shows it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast needs the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        activity = (AppCompatActivity) getActivity();
        // Every task result callback calls this dialog, so it must exist before any task is
        // started.
        loadingDialog = new LoadingDialog(activity, true);

        //Get Bundle
        String title = getArguments().getString("title", "");

        //Register Bind
        ViewStub vwStub    = view.findViewById(R.id.lay_stub);
        // The stub must get its layout and be inflated before the lookups below, because tv_title
        // and tv_done only exist in the inflated header; moving these lookups earlier would give
        // null views.
        vwStub.setLayoutResource(R.layout.b_top_emp_txt_emp);
        vwStub.inflate();

        // Header title comes from the "title" argument and falls back to "" when the argument is
        // missing.
        TextView storeViewTitle = view.findViewById(R.id.tv_title);
        storeViewTitle.setTextColor(getResources().getColor(R.color.a_black11));
        storeViewTitle.setText(title);

        // Done moves on to checkout only when the last successful load found items; otherwise it
        // shows an info dialog.
        doneButton = view.findViewById(R.id.tv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cartItems starts as an empty list, so a tap before the first load finishes takes
                // the dialog branch.
                if (cartItems.size() > 0) {
                    startActivity(new Intent(activity, CartDetails.class)
                        .putExtra("title", getString(R.string.s_cargo_selection_and_payment_infos)));
                } else {
                    // Info dialog saying the basket is empty; both buttons only dismiss it.
                    VerticalAlertDialog dialog = new VerticalAlertDialog(
                            activity, 0,
                            getString(R.string.s_info),
                            getString(R.string.s_no_item_in_basket),
                            getString(R.string.s_okay), "", true
                    );
                    dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Hiding the negative button leaves the okay button as the single visible
                    // action.
                    dialog.negativeView.setVisibility(View.GONE);
                    dialog.show();
                }
            }
        });

        emptyTitleText      = view.findViewById(R.id.tv_empty1);
        emptyMessageText    = view.findViewById(R.id.tv_empty2);
        emptyLayout = view.findViewById(R.id.lay_empty);
        clearLayout = view.findViewById(R.id.lay_clear);
        // Clearing the cart sends the request at once with no confirmation; the loading dialog
        // stays up until the reload that follows or an error branch dismisses it.
        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                new RemoveAllTask().execute();
            }
        });
        // listLayout and extraLayout are plain LinearLayouts that the load result fills by hand,
        // one child view per item or group.
        listLayout      = view.findViewById(R.id.lay_list);
        extraLayout     = view.findViewById(R.id.lay_extra);
        webView         = view.findViewById(R.id.webView1);
        // A transparent background lets the layout behind the summary show through the HTML.
        webView.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.z_layout_cart, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads the cart, including the return from the details screen, so the list
        // is rebuilt from the server each time the screen comes back.
        loadingDialog.show();
        new LoadCartTask().execute();
    }

    /**
     * Loads the cart list. Items and groups are built in the task's own lists and only swapped
     * into cartItems and extraGroups in onPostExecute on the main thread, so the adapters never
     * read a half-filled list.
     */
    public class LoadCartTask extends AsyncTask {
        public ArrayList<Report> loadedItems = new ArrayList<>();
        public ArrayList<Section> loadedGroups = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] arr) {
            // Stays "" when the reply has no row element, which skips both the logout and the
            // token-refresh branches.
            String thisResponse = "";
            java.util.List<Pair> parameters = new ArrayList();
            // The access token is the session suffix, or "" when no user is signed in.
            parameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            parameters.add(new Pair("param2", APP.encrypt(APP.country.code)));
            parameters.add(new Pair("param3", APP.encrypt(APP.country.pathDescription)));
            parameters.add(new Pair("param4", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(parameters, new Pair<>("param5", APP.encrypt("A")));
            String response = ApiClient.postRequest(builder, "https://cart-api.example/store/mobil",
                    "/cart_controls/get_cart_list.php", parameters);
            // A null reply, an empty reply or the literal "fail" skips parsing and the task ends
            // with "false".
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    // LOAD RESPONSE
                    Document doc = DocumentBuilderFactory.
                            newInstance().newDocumentBuilder().
                            parse(new ByteArrayInputStream(response.getBytes()));
                    // nList only sets how many times the loop runs; each pass reads the same
                    // document-level values through getXmlValue(doc, ...), so one row and several
                    // rows give the same result.
                    NodeList nList = doc.getElementsByTagName("row");
                    String[] part1 = new String[]{};
                    String[] part5 = new String[]{};
                    for (int i = 0; i < nList.getLength(); i++) {
                        thisResponse = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // part1 holds the item records separated by "[##]"; part5 holds one
                        // segment per extra group separated by "[###]".
                        part1 = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        part5 = APP.decrypt(APP.getXmlValue(doc, "part5")).split("\\[###\\]");
                        summaryText = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        htmlContent = APP.decrypt(APP.getXmlValue(doc, "part3"));
                        APP.decrypt(APP.getXmlValue(doc, "part4"));
                        emptyHintParts = APP.decrypt(APP.getXmlValue(doc, "part7")).split("\\[#\\]");
                        APP.decrypt(APP.getXmlValue(doc, "part8"));
                    }

                    // The logout check comes first, so a "LOGOUT" token returns before any cart
                    // data is used.
                    if (thisResponse.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        // A non-empty token rotates the session: it replaces the current user's
                        // suffix, then updateUserSession(false) is called, so the next request
                        // sends the new token.
                        if (!thisResponse.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(thisResponse);
                            }
                            APP.updateUserSession(false);
                        }

                        // String.split on an empty string gives one empty element, so an empty
                        // part1 arrives as [""]; this check skips item building and the task still
                        // returns "true" with empty lists.
                        if (!part1[0].contentEquals("")) {

                            //Temporary List
                            ArrayList<String> tmpGroupList = new ArrayList<>();
                            // Each record splits on "[#]" and field 8 is its type. Example: a
                            // record whose field 8 is "2" and field 2 is "Offers" adds the group
                            // title "Offers"; field 8 "3" drops the record; any other value
                            // becomes a cart item.
                            for (int i = 0; i < part1.length; i++) {
                                // Type "3" rows are skipped, type "2" rows open an extra group, the rest are cart items
                                String[] part = part1[i].split("\\[#\\]");
                                // Records with nine or fewer fields have no type field at index 8
                                // and always become cart items.
                                if (part.length > 8) {
                                    if (!part[8].contentEquals("3")){
                                        if (part[8].contentEquals("2")) {
                                            // The i-th group title found here is paired with the
                                            // i-th segment of part5 below, so the reply must list
                                            // groups in the same order in both places.
                                            tmpGroupList.add(part.length > 2 ? part[2] : "");
                                        } else {
                                            // Each ternary substitutes "" for a missing field, so
                                            // a record with fewer than fourteen fields still
                                            // builds a Report with no index error.
                                            Report item = new Report(
                                                    part.length > 0 ? part[0] : "",
                                                    part.length > 1 ? part[1] : "",
                                                    part.length > 2 ? part[2] : "",
                                                    part.length > 3 ? part[3] : "",
                                                    part.length > 4 ? part[4] : "",
                                                    part.length > 5 ? part[5] : "",
                                                    part.length > 6 ? part[6] : "",
                                                    part.length > 7 ? part[7] : "",
                                                    part.length > 8 ? part[8] : "",
                                                    part.length > 9 ? part[9] : "",
                                                    part.length > 10 ? part[10] : "",
                                                    part.length > 11 ? part[11] : "",
                                                    part.length > 12 ? part[12] : "",
                                                    part.length > 13 ? part[13] : "");
                                            loadedItems.add(item);
                                        }
                                    }
                                } else {
                                    // Short record with no type field: it is built the same way as
                                    // a typed item, with every missing field set to "".
                                    Report item = new Report(
                                            part.length > 0 ? part[0] : "",
                                            part.length > 1 ? part[1] : "",
                                            part.length > 2 ? part[2] : "",
                                            part.length > 3 ? part[3] : "",
                                            part.length > 4 ? part[4] : "",
                                            part.length > 5 ? part[5] : "",
                                            part.length > 6 ? part[6] : "",
                                            part.length > 7 ? part[7] : "",
                                            part.length > 8 ? part[8] : "",
                                            part.length > 9 ? part[9] : "",
                                            part.length > 10 ? part[10] : "",
                                            part.length > 11 ? part[11] : "",
                                            part.length > 12 ? part[12] : "",
                                            part.length > 13 ? part[13] : "");
                                    loadedItems.add(item);
                                }
                            }
                            // Builds one Section per collected group title, taking its rows from
                            // the part5 segment with the same index.
                            if (tmpGroupList.size() > 0) {
                                for (int i = 0; i < tmpGroupList.size(); i++) {
                                    ArrayList<Row>  rowList = new ArrayList<>();
                                    // A segment holds rows separated by "[##]", and each row's
                                    // fields are separated by "[#]".
                                    String[]        rowArr = part5[i].split("\\[##\\]");
                                    // An empty segment splits to [""], so the group is still added
                                    // but with no rows.
                                    if (!rowArr[0].contentEquals("")) {
                                        for (int z = 0; z < rowArr.length; z++) {
                                            String[] rowItem = rowArr[z].split("\\[#\\]");
                                            // Up to eleven fields per row; missing trailing fields
                                            // become "".
                                            Row itemExtra = new Row(
                                                    rowItem.length > 0 ? rowItem[0] : "",
                                                    rowItem.length > 1 ? rowItem[1] : "",
                                                    rowItem.length > 2 ? rowItem[2] : "",
                                                    rowItem.length > 3 ? rowItem[3] : "",
                                                    rowItem.length > 4 ? rowItem[4] : "",
                                                    rowItem.length > 5 ? rowItem[5] : "",
                                                    rowItem.length > 6 ? rowItem[6] : "",
                                                    rowItem.length > 7 ? rowItem[7] : "",
                                                    rowItem.length > 8 ? rowItem[8] : "",
                                                    rowItem.length > 9 ? rowItem[9] : "",
                                                    rowItem.length > 10 ? rowItem[10] : "");
                                            rowList.add(itemExtra);
                                        }
                                    }

                                    Section extra = new Section(tmpGroupList.get(i), rowList);
                                    loadedGroups.add(extra);
                                }
                            }
                        }
                        // Reached both with items and with an empty cart, so the result callback
                        // draws either the list or the empty state.
                        return "true";
                    }
                } catch (Exception e) {
                    // Any parse, decrypt or index failure ends here and the task falls through to
                    // "false".
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object o) {
            // doInBackground returns only "true", "login" or "false", so the cast always sees a
            // String.
            String result = (String) o;

            //Dismiss Loading
            if (loadingDialog != null) {
                // Dismissed before the isAdded check, so the dialog does not stay up when the
                // fragment has left its activity.
                loadingDialog.dismiss();
            }
            // After detach, getResources and startActivity would throw IllegalStateException, so
            // all UI work stops here.
            if (!isAdded()) return;

            if (result.contentEquals("true")) {
                // The freshly built lists replace the old ones whole; the adapters created below
                // read these fields.
                cartItems = loadedItems;
                extraGroups = loadedGroups;
                // Sets the WebView's default font size to 8 before loading the summary HTML.
                webView.getSettings().setDefaultFontSize(8);
                // The summary HTML loads with an empty base URL and is treated as UTF-8 text/html.
                webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
                // The load reply's part2 is passed on as the badge value.
                APP.setBadgeCount(2, summaryText);

                //UI
                listLayout.removeAllViews();
                // Rows are rebuilt from scratch each load: views are removed, then every row is
                // inflated through getView with a null convertView and added to a LinearLayout, so
                // no row view is recycled.
                if (cartItems.size() > 0) {
                    // With items present, done and clear are shown and the empty-state layout is
                    // hidden; the else branch reverses all three.
                    doneButton.setVisibility(View.VISIBLE);
                    clearLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);

                    CartAdapter adapter = new CartAdapter();
                    int adapterCount = adapter.getCount();
                    for (int i = 0; i < adapterCount; i++) {
                        View item = adapter.getView(i, null, null);
                        listLayout.addView(item);
                    }
                } else {
                    doneButton.setVisibility(View.GONE);
                    clearLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    // Title joins the user's port and hint piece 0 with ", "; with port "P" and
                    // hints ["A","B"] it reads "P, A", and with no user it begins with ", ".
                    emptyTitleText.setText((APP.currentUser != null ? APP.currentUser.getPort() : "") + ", " + (emptyHintParts.length > 0 ? emptyHintParts[0] : ""));
                    emptyMessageText.setText(emptyHintParts.length > 1 ? emptyHintParts[1] : "");
                }

                //UI Extra
                extraLayout.removeAllViews();
                // Extra groups are drawn even when the cart itself is empty.
                ExtraAdapter adapter = new ExtraAdapter();
                int adapterCount = adapter.getCount();
                for (int i = 0; i < adapterCount; i++) {
                    View item = adapter.getView(i, null, null);
                    extraLayout.addView(item);
                }
            } else if (result.contentEquals("login")) {
                // Session expired: updateUserSession(true) is called, then Main opens with
                // call_type "login"; CLEAR_TOP drops any activities above an existing Main
                // instance.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                // Covers every other result, such as a network failure or a reply that failed to
                // parse.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    /**
     * Used only as a row factory for listLayout: the load result calls getView once per position
     * and never attaches the adapter to a list view.
     */
    public class CartAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public CartAdapter() {
            inflater = LayoutInflater.from(CartFragment.this.activity);
        }

        @Override
        public int getCount() {
            // Reads the fragment's cartItems on every call, so the count follows whichever list
            // the last successful load stored.
            return cartItems.size();
        }

        @Override
        public Object getItem(int i) {
            return cartItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions; nothing here relies on stable ids.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // report is final because the click listeners below capture it and read its keys when
            // tapped.
            final Report report = cartItems.get(i);
            CartViewHolder holder;
            // Callers here always pass null, so a new row and holder are inflated each time; the
            // tag branch only runs if a view is passed back in.
            if (convertView == null) {
                holder = new CartViewHolder();
                // Inflating with a null parent ignores the root's layout_ attributes, so addView
                // gives the row default LinearLayout params.
                convertView = inflater.inflate(R.layout.c_item_cart, null);
                holder.nameView     = convertView.findViewById(R.id.name);
                holder.image        = convertView.findViewById(R.id.img);
                holder.codeView     = convertView.findViewById(R.id.code);
                holder.priceView    = convertView.findViewById(R.id.price);
                holder.countView    = convertView.findViewById(R.id.tv_count);
                holder.minusButton  = convertView.findViewById(R.id.img_minus);
                holder.plusButton   = convertView.findViewById(R.id.img_plus);
                holder.deleteButton = convertView.findViewById(R.id.img_delete);
                convertView.setTag(holder);
            } else holder = (CartViewHolder) convertView.getTag();

            // Field mapping for the row: createdAt fills the name, category the code, status the
            // price, version the count and notes the image URI.
            holder.nameView.setText(report.createdAt);
            holder.codeView.setText(report.category);
            holder.priceView.setText(report.status);
            holder.countView.setText(report.version);
            holder.image.setImageURI(report.notes);

            // Delete copies the row's keys into the hand-off fields before the task starts;
            // RemoveItemsTask sends itemId and groupId from them.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemKey = report.footer;
                    itemId = report.reportId;
                    groupId = report.author;
                    note = "";
                    loadingDialog.show();
                    new RemoveItemsTask().execute();
                }
            });
            // reportTitle "1" enables delete; any other value disables it and dims it to half
            // opacity.
            if (report.reportTitle.contentEquals("1")) {
                holder.deleteButton.setEnabled(true);
                holder.deleteButton.setAlpha(1.0F);
            } else {
                holder.deleteButton.setEnabled(false);
                holder.deleteButton.setAlpha(0.5F);
            }

            // Plus sends a +1 update only while the count is below the row's maximum (region).
            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values fall back to 0 when unparsable. Example: count "3", max "5"
                    // sends the request; count "5", max "5" does nothing; an unparsable max stays
                    // 0, so no increase can be sent.
                    int cCount = 0, cMax = 0;
                    try {
                        cCount = Integer.parseInt(report.version);
                    } catch (NumberFormatException e) {
                    }
                    try {
                        cMax = Integer.parseInt(report.region);
                    } catch (NumberFormatException e) {
                    }
                    if (cMax > cCount) {
                        itemKey = report.footer;
                        itemId = report.reportId;
                        groupId = report.author;
                        note = "";
                        quantityDelta = "1";
                        loadingDialog.show();
                        new UpdateQuantityTask().execute();
                    }
                }
            });
            // Minus sends a -1 update only while the count is above 1, so this button never takes
            // a quantity below 1; delete is the way to remove the item.
            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Integer.parseInt(report.version) > 1) {
                            itemKey = report.footer;
                            itemId = report.reportId;
                            groupId = report.author;
                            note = "";
                            quantityDelta = "-1";
                            loadingDialog.show();
                            new UpdateQuantityTask().execute();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            });
            // summary "1" locks the quantity: both buttons are disabled and dimmed; any other
            // value enables both.
            if (report.summary.contentEquals("1")) {
                holder.plusButton.setEnabled(false);
                holder.plusButton.setAlpha(0.5F);
                holder.minusButton.setEnabled(false);
                holder.minusButton.setAlpha(0.5F);
            } else {
                holder.plusButton.setEnabled(true);
                holder.minusButton.setEnabled(true);
                holder.plusButton.setAlpha(1.0F);
                holder.minusButton.setAlpha(1.0F);
            }
            return convertView;
        }

        /**
         * Caches the row's views in the view tag so a reused row skips the findViewById lookups.
         */
        public class CartViewHolder {
            public TextView nameView, codeView,
                    priceView, countView;
            public SimpleDraweeView image;
            public ImageView minusButton;
            public ImageView plusButton;
            public ImageView deleteButton;
        }
    }
    /**
     * Removes one item, identified by itemId and groupId from the hand-off fields, and reports OK,
     * FAIL or an unexpected status.
     */
    public class RemoveItemsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] arr) {
            String thisResponse = "";
            java.util.List<Pair> parameters = new ArrayList();
            parameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            parameters.add(new Pair("param2", APP.encrypt(itemId)));
            parameters.add(new Pair("param3", APP.encrypt(APP.country.code)));
            parameters.add(new Pair("param4", APP.encrypt(APP.country.pathDescription)));
            parameters.add(new Pair("param5", APP.encrypt(itemId)));
            parameters.add(new Pair("param6", APP.encrypt(APP.country.getSubtitle())));
            parameters.add(new Pair("param7", APP.encrypt("A")));
            // The group key goes in as the final pair when the request builder is created.
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(parameters, new Pair<>("param8", APP.encrypt(groupId)));
            String response = ApiClient.postRequest(builder, "https://cart-api.example/store/mobil",
                    "/cart_controls/remove_items_in_cart_v2.php", parameters);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    // LOAD RESPONSE
                    Document doc = DocumentBuilderFactory.
                            newInstance().newDocumentBuilder().
                            parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nList = doc.getElementsByTagName("row");
                    // Same pattern as the load task: each pass reads the same document-level
                    // values, so the last pass's values are used.
                    for (int i = 0; i < nList.getLength(); i++) {
                        thisResponse    = APP.decrypt(APP.getXmlValue(doc, "token"));
                        status          = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        errorMessage    = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (thisResponse.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!thisResponse.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(thisResponse);
                            }
                            APP.updateUserSession(false);
                        }
                        // "OK" means success, "FAIL" shows the server's message, and any other
                        // status counts as a connection error.
                        if (status.contentEquals("OK")) {
                            return "true";
                        } else if (status.contentEquals("FAIL")) {
                            return "error";
                        } else {
                            return "false";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }
        @Override
        public void onPostExecute(Object result) {
            // The loading dialog is left up on success because the chained LoadCartTask dismisses
            // it when the reload ends.
            if (!isAdded()) return;
            String output = (String) result;
            // On success the hand-off fields are reset to "" and the cart is reloaded, so the
            // screen shows the server's new state.
            if (output.contentEquals("true")) {
                itemKey = "";
                itemId = "";
                groupId = "";
                quantityDelta = "";
                note = "";
                new LoadCartTask().execute();
            } else if (output.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (output.contentEquals("error")) {
                if (loadingDialog != null) loadingDialog.dismiss();
                // The message shown is the server's part2 text from this reply.
                APP.showStatus(activity, 2, errorMessage);
            } else {
                if (loadingDialog != null) loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    /**
     * Row factory for extraLayout: one view per Section with its title and a sideways list of its
     * rows; like CartAdapter it is only called directly and never attached.
     */
    public class ExtraAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ExtraAdapter() {
            inflater = LayoutInflater.from(CartFragment.this.activity);
        }

        @Override
        public Object getItem(int i) {
            return extraGroups.get(i);
        }
        @Override
        public int getCount() {
            // Reads extraGroups, which the load result sets before creating this adapter.
            return extraGroups.size();
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Section entry = extraGroups.get(i);
            ExtraViewHolder holder;
            if (view == null) {
                holder = new ExtraViewHolder();
                view = inflater.inflate(R.layout.c_item_cart_extra, null);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.rowList = (RecyclerView) view.findViewById(R.id.rv_list);
                view.setTag(holder);
            } else {
                holder = (ExtraViewHolder) view.getTag();
            }
            holder.titleView.setText(entry.sectionName);

            // horizontal, not reversed
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // A new layout manager and a new row adapter are made on every call; since callers
            // always pass a null view, each group view gets its own pair.
            holder.rowList.setLayoutManager(linearLayoutManager);
            ExtraRowAdapter adapter =  new ExtraRowAdapter(entry.rows);
            holder.rowList.setAdapter(adapter);
            // notify the adapter's observers that the data changed
            adapter.notifyDataSetChanged();
            return view;
        }
        public class ExtraViewHolder {
            public TextView titleView;
            public RecyclerView rowList;
        }
    }
    /**
     * Binds one Section's rows inside a group's horizontal RecyclerView.
     */
    public class ExtraRowAdapter extends RecyclerView.Adapter {

        public final CartFragment fragment = CartFragment.this;

        public ArrayList<Row> items;
        /**
         * Keeps the caller's list as is, not a copy, so it shows the same list the Section holds.
         */
        public ExtraRowAdapter(ArrayList<Row> items) {
            this.items = items;
        }

        /**
         * Looks up each row's views once when the holder is created; RecyclerView then reuses the
         * holder for other positions.
         */
        public class ExtraRowHolder extends RecyclerView.ViewHolder {

            public TextView countView, nameView ,
                    priceView, newPriceView,
                    addButton;
            public SimpleDraweeView image;
            public ImageView plusButton,
                    minusButton;
            public LinearLayout rootLayout;

            public ExtraRowHolder(View view) {
                super(view);
                image           = view.findViewById(R.id.img);
                newPriceView    = view.findViewById(R.id.tv_new_price);
                priceView       = view.findViewById(R.id.tv_price);
                // The strike-through flag is set once per holder and survives reuse, so binding
                // never has to set it again.
                priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                nameView        = view.findViewById(R.id.tv_name);
                addButton       = view.findViewById(R.id.tv_add);
                rootLayout      = view.findViewById(R.id.lay_root);

                countView       = view.findViewById(R.id.tv_count);
                plusButton      = view.findViewById(R.id.img_plus);
                minusButton     = view.findViewById(R.id.img_minus);
            }
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Field mapping for an extra row: rowExtra fills the count, rowValue the name, rowNote
            // the image URI and rowType the new price.
            Row                 entry = items.get(position);
            ExtraRowHolder      eRow = (ExtraRowHolder) holder;

            eRow.countView.setText(entry.rowExtra);
            eRow.nameView.setText(entry.rowValue);
            eRow.image.setImageURI(entry.rowNote);
            // New listeners are built on every bind, so a reused holder always acts on the entry
            // it currently shows.
            eRow.addButton.setOnClickListener(new ProductCategoryClickListener(ExtraRowAdapter.this, entry));
            eRow.rootLayout.setOnClickListener(new ProductDetailClickListener(ExtraRowAdapter.this, entry));
            eRow.plusButton.setOnClickListener(new QuantityIncrementListener(ExtraRowAdapter.this, entry, eRow));
            eRow.minusButton.setOnClickListener(new QuantityDecrementListener(ExtraRowAdapter.this, eRow));
            eRow.newPriceView.setText(entry.rowType);
            // The struck-through old price is hidden on every bind, so only the new price is
            // visible.
            eRow.priceView.setVisibility(View.GONE);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Rows are inflated without attaching to the parent; RecyclerView adds them itself.
            return new ExtraRowHolder(ApiClient.inflate(parent, R.layout.c_item_cart_extra_row, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count comes from the list given at construction and does not change afterwards.
            return items.size();
        }
    }
    /**
     * Adds to the cart using groupId, quantityDelta and note from the hand-off fields; its reply's
     * part3 becomes the new badge value.
     */
    public class InsertItemsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] arr) {
            String thisResponse = "";
            java.util.List<Pair> parameters = new ArrayList();
            parameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            parameters.add(new Pair("param2", APP.encrypt(groupId)));
            // Concatenating with "" passes quantityDelta to the encrypt call as a String.
            parameters.add(new Pair("param3", APP.encrypt("" + quantityDelta)));
            parameters.add(new Pair("param4", APP.encrypt(APP.country.code)));
            parameters.add(new Pair("param5", APP.encrypt(APP.country.pathDescription)));
            parameters.add(new Pair("param6", APP.encrypt(APP.country.getSubtitle())));
            parameters.add(new Pair("param7", APP.encrypt("A")));
            parameters.add(new Pair("param8", APP.encrypt("")));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(parameters, new Pair<>("param9", APP.encrypt(note)));
            String response = ApiClient.postRequest(builder, "https://cart-api.example/store/mobil",
                    "/cart_controls/insert_items_to_chart.php", parameters);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    // LOAD RESPONSE
                    Document doc = DocumentBuilderFactory.
                            newInstance().newDocumentBuilder().
                            parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nList.getLength(); i++) {
                        thisResponse        = APP.decrypt(APP.getXmlValue(doc, "token"));
                        insertStatus        = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        insertErrorMessage  = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        resultValue         = APP.decrypt(APP.getXmlValue(doc, "part3"));
                    }
                    if (thisResponse.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!thisResponse.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(thisResponse);
                            }
                            APP.updateUserSession(false);
                        }
                        // Unlike the other tasks, any status except "FAIL" counts as success here,
                        // so an unknown status still leads to a badge update and a reload.
                        if (insertStatus.contentEquals("OK")) {
                            return "true";
                        } else if (insertStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }
        @Override
        public void onPostExecute(Object result) {
            if (!isAdded()) return;
            String output = (String) result;
            if (output.contentEquals("true")) {
                // The badge is set from this reply's part3 before the reload; the loading dialog
                // stays up until that reload dismisses it.
                APP.setBadgeCount(2, resultValue);
                new LoadCartTask().execute();
            } else if (output.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (output.contentEquals("error")) {
                if (loadingDialog != null) loadingDialog.dismiss();
                // The message shown is the server's part2 text for this insert.
                APP.showStatus(activity, 2, insertErrorMessage);
            } else {
                if (loadingDialog != null) loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    /**
     * Changes one item's quantity by quantityDelta ("1" or "-1" from the row buttons), using
     * groupId, itemId and itemKey from the hand-off fields.
     */
    public class UpdateQuantityTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] arr) {
            String thisResponse = "";
            java.util.List<Pair> parameters = new ArrayList();
            parameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            parameters.add(new Pair("param2", APP.encrypt(groupId)));
            // The delta goes to the server as text; the server applies it to the item picked by
            // the keys sent below.
            parameters.add(new Pair("param3", APP.encrypt(quantityDelta)));
            parameters.add(new Pair("param4", APP.encrypt(APP.country.code)));
            parameters.add(new Pair("param5", APP.encrypt(APP.country.pathDescription)));
            parameters.add(new Pair("param6", APP.encrypt(itemId)));
            parameters.add(new Pair("param7", APP.encrypt(itemKey)));
            parameters.add(new Pair("param8", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(parameters, new Pair<>("param9", APP.encrypt("A")));
            String response = ApiClient.postRequest(builder, "https://cart-api.example/store/mobil",
                    "/cart_controls/update_product_quantity.php", parameters);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    // LOAD RESPONSE
                    Document doc = DocumentBuilderFactory.
                            newInstance().newDocumentBuilder().
                            parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nList.getLength(); i++) {
                        thisResponse    = APP.decrypt(APP.getXmlValue(doc, "token"));
                        updateStatus    = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        updateErrorMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        APP.decrypt(APP.getXmlValue(doc, "part3"));
                    }
                    if (thisResponse.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!thisResponse.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(thisResponse);
                            }
                            APP.updateUserSession(false);
                        }
                        // "OK" means success, "FAIL" shows the server's message, and any other
                        // status counts as a connection error.
                        if (updateStatus.contentEquals("OK")) {
                            return "true";
                        } else if (updateStatus.contentEquals("FAIL")) {
                            return "error";
                        } else {
                            return "false";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }
        @Override
        public void onPostExecute(Object result) {
            if (!isAdded()) return;
            String output = (String) result;
            // On success the hand-off fields are cleared and the cart is reloaded, so the row
            // shows the server's count, not a count changed locally.
            if (output.contentEquals("true")) {
                itemKey = "";
                itemId = "";
                groupId = "";
                quantityDelta = "";
                note = "";
                new LoadCartTask().execute();
            } else if (output.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (output.contentEquals("error")) {
                if (loadingDialog != null) loadingDialog.dismiss();
                // The server's part2 text from this reply is shown when the update is refused.
                APP.showStatus(activity, 2, updateErrorMessage);
            } else {
                if (loadingDialog != null) loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    /**
     * Empties the whole cart. It sends only the user and country values, none of the item hand-off
     * fields, and it writes the same status and errorMessage fields as the single-item remove
     * task.
     */
    public class RemoveAllTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] arr) {
            String thisResponse = "";
            java.util.List<Pair> parameters = new ArrayList();
            parameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            parameters.add(new Pair("param2", APP.encrypt(APP.country.code)));
            parameters.add(new Pair("param3", APP.encrypt(APP.country.pathDescription)));
            parameters.add(new Pair("param4", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(parameters, new Pair<>("param5", APP.encrypt("A")));
            String response = ApiClient.postRequest(builder, "https://cart-api.example/store/mobil",
                    "/cart_controls/remove_all_items_in_cart.php", parameters);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    // LOAD RESPONSE
                    Document doc = DocumentBuilderFactory.
                            newInstance().newDocumentBuilder().
                            parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nList.getLength(); i++) {
                        thisResponse    = APP.decrypt(APP.getXmlValue(doc, "token"));
                        status          = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        errorMessage    = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (thisResponse.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!thisResponse.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(thisResponse);
                            }
                            APP.updateUserSession(false);
                        }
                        // Same status rule as the single-item remove: "OK" is success, "FAIL"
                        // shows the message, anything else is a connection error.
                        if (status.contentEquals("OK")) {
                            return "true";
                        } else if (status.contentEquals("FAIL")) {
                            return "error";
                        } else {
                            return "false";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }
        @Override
        public void onPostExecute(Object result) {
            if (!isAdded()) return;
            String output = (String) result;
            // Clearing the hand-off fields also drops any item keys left from an earlier tap
            // before the reload shows the empty cart.
            if (output.contentEquals("true")) {
                itemKey = "";
                itemId = "";
                groupId = "";
                quantityDelta = "";
                note = "";
                new LoadCartTask().execute();
            } else if (output.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (output.contentEquals("error")) {
                if (loadingDialog != null) loadingDialog.dismiss();
                // The server's part2 text from this reply is shown when clearing is refused.
                APP.showStatus(activity, 2, errorMessage);
            } else {
                if (loadingDialog != null) loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
