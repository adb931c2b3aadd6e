/*
 * Runs a quick-order screen: the user searches products by typing, picks one from the autocomplete
 * dropdown, and the list shows the resulting quick cart with controls to change quantities, remove
 * lines or send the whole quick cart to the main cart. Every server exchange is an AsyncTask that
 * posts encrypted parameters, parses an XML reply and reports a string result ("login", "true",
 * "error" or "false") to onPostExecute on the UI thread. The tasks share state through the
 * fragment's fields. Click handlers write selectedItemId, selectedProductCode and selectedQuantity
 * before starting a task, and the background code reads them. Remove and update tasks clear those
 * fields on success and then chain a LoadCartTask, which rebuilds the list and dismisses the
 * progress dialog. A reply token of "LOGOUT" ends the session and restarts Main for login; any
 * other non-empty token replaces the user's suffix.
 */
package app.quickorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import app.network.ApiClient;
import app.network.LoadingDialog;
import app.data.CartItem;
import app.data.Coupon;
import app.dialog.CartAlertDialog;
import app.home.main.HomeFragment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * Fragment hosting the quick cart list, whose footer carries the search field and the buttons; all
 * network work runs in the inner AsyncTask classes.
 */
public class QuickOrderFragment extends Fragment {

    /**
     * Cached in onViewCreated and used as the Context for dialogs, inflaters, intents and the
     * input method service.
     */
    public AppCompatActivity activity;
    /**
     * Shown before most tasks start. For remove and update it stays up through the chained
     * LoadCartTask, whose onPostExecute dismisses it.
     */
    public LoadingDialog progressDialog;

    /**
     * Holds the search input; it is shown by addButton and hidden by cancelButton or after a
     * product is picked, always swapped with bottomLayout.
     */
    public LinearLayout productLayout;
    public LinearLayout bottomLayout;

    /**
     * Switches to tab 2 of APP.tabHost when tapped.
     */
    public LinearLayout cartLayout;
    public LinearLayout addCartLayout;

    public TextView cancelButton;
    public TextView addButton;

    /**
     * Typing two or more characters starts a product search; choosing a suggestion adds that
     * product through LoadCartTask.
     */
    public AutoCompleteTextView searchInput;

    public RefreshLayout refreshLayout;

    public JazzyListView listView;
    public CartAdapter cartAdapter;

    /**
     * Each background task fills the temp list and onPostExecute assigns it to the live list, so
     * the adapter only ever sees a fully built list.
     */
    public ArrayList<Coupon> searchResults, tempSearchResults;
    public ArrayList<CartItem> cartItems, tempCartItems;

    /**
     * Request inputs set by click handlers just before a task runs and read from the background
     * thread. Empty strings mean nothing is pending.
     */
    public String selectedItemId = "";
    public String selectedProductCode = "";
    public String selectedQuantity = "";

    /**
     * Last search text of at least two characters; SearchProductsTask sends it.
     */
    public String searchKeyword = "";
    /**
     * Decrypted part2 of the last cart load, passed to APP.setBadgeCount with index 3 after a
     * successful load.
     */
    public String cartSummary;

    /**
     * Decrypted part1, part2 and part3 of the latest reply for each action: part1 picks the
     * outcome, part2 is the message shown on "error", and part3 feeds APP.setBadgeCount.
     */
    public String sendStatus, sendMessage, sendValue;
    public String updateStatus, updateMessage, updateValue;
    public String removeStatus, removeMessage, removeValue;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list layout; the title bar is added later by inflating a ViewStub.
        return inflater.inflate(R.layout.z_layout_listview3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires getArguments() to be non-null; a missing "title" key falls back to an empty
        // string.
        activity = (AppCompatActivity) getActivity();
        progressDialog = new LoadingDialog(activity, true);

        String title = getArguments().getString("title", "");
        ViewStub stub = view.findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_emp_txt_emp);
        stub.inflate();

        TextView titleTV = view.findViewById(R.id.tv_title);
        titleTV.setTextColor(getResources().getColor(R.color.a_black11));
        titleTV.setText(title);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        // Pull-to-refresh reloads the cart without showing the dialog; LoadCartTask.onPostExecute
        // calls finishRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new LoadCartTask().execute();
            }
        });

        listView = view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setTransitionEffect(JazzyHelper.STANDARD);

        // The footer is inflated with no parent, and addFooterView attaches it below the cart
        // rows.
        View footerView = LayoutInflater.from(activity).inflate(R.layout.c_item_footer_quick_order, null);

        // The footer starts in button mode: product search hidden, bottom buttons visible.
        productLayout = footerView.findViewById(R.id.lay_product);
        productLayout.setVisibility(View.GONE);

        bottomLayout = footerView.findViewById(R.id.lay_bottom);
        bottomLayout.setVisibility(View.VISIBLE);

        cartLayout = footerView.findViewById(R.id.lay_cart);
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                APP.tabHost.setCurrentTab(2);
            }
        });

        addCartLayout = footerView.findViewById(R.id.lay_add_cart);
        // Does nothing when the quick cart is empty. With items but no logged-in user, it clicks
        // HomeFragment.topLeftLayout instead of sending.
        addCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cartItems != null && cartItems.size()>0) {
                    if (APP.currentUser!=null){
                        progressDialog.show();
                        new SendToCartTask().execute();
                    }else{
                        HomeFragment.topLeftLayout.performClick();
                    }
                }
            }
        });

        searchInput = footerView.findViewById(R.id.et_search);
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key event to the view's default handling.
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchValue = s.toString();
                // A search starts only from two characters up, and every further change starts
                // another task. Tasks are not cancelled, so replies may come back in any order and
                // the last to arrive sets the dropdown.
                if(searchValue.length() > 1){
                    searchKeyword = searchValue;
                    new SearchProductsTask().execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestions are built in SearchProductsTask as value, name, expiry and code.
                // Only name, expiry and code are separated by three spaces, so the last piece is
                // the product code. Example: "X  Cream   soon   P100" splits into "X  Cream",
                // "soon" and "P100", giving "P100".
                String selection = (String)parent.getItemAtPosition(position);
                String[] splitValues = selection.split("   ");
                selectedProductCode = splitValues[splitValues.length - 1];
                // A picked product is always added with quantity 1. LoadCartTask sends this code
                // and quantity along with the cart request.
                selectedQuantity = "1";

                // Clearing the text fires onTextChanged with length 0, which is below the search
                // threshold, so no new search starts.
                searchInput.setText("");

                productLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

                progressDialog.show();
                new LoadCartTask().execute();
            }
        });
        // The dropdown filters from one character, while the server search above needs two.
        searchInput.setThreshold(1);

        cancelButton = footerView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);

                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses productLayout's window token to close the keyboard opened by addButton.
                input.hideSoftInputFromWindow(productLayout.getWindowToken(), 0);
            }
        });

        addButton = footerView.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears old text before showing the search row, and forces the keyboard open.
                searchInput.setText("");

                productLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);

                InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                input.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        searchInput.requestFocus();
                    }
                };
                // Focus is requested 151 ms later instead of right away, so it runs after the
                // visibility change above has been handled.
                handler.postDelayed(run, 151);
            }
        });

        // The footer is added before setAdapter, as older Android versions require for ListView
        // footers.
        listView.addFooterView(footerView);

        cartAdapter = new CartAdapter();
        listView.setAdapter(cartAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads the cart from the server, with the dialog up until LoadCartTask
        // finishes.
        progressDialog.show();
        new LoadCartTask().execute();
    }

    /**
     * Binds cartItems to rows. A null list counts as empty, and the footer is added by the
     * ListView, not this adapter.
     */
    public class CartAdapter extends BaseAdapter {

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder
        {
            public TextView name, code, countView, price;

            public SimpleDraweeView image;

            public ImageView minusButton, plusButton, deleteButton;
        }

        public CartAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        public LayoutInflater inflater=null;

        @Override
        public int getCount() {
            return cartItems != null ? cartItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Item ids are positions, not server item ids.
            return cartItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            View v2;
            ViewHolder viewHolder;

            // Listeners are set again on every bind, so a recycled row always acts on the item now
            // shown.
            final CartItem item = cartItems.get(i);

            if (v == null) {
                viewHolder = new ViewHolder();

                v2 = inflater.inflate(R.layout.c_item_quick_order, null);

                viewHolder.name = v2.findViewById(R.id.name);
                viewHolder.image = v2.findViewById(R.id.img);
                viewHolder.code = v2.findViewById(R.id.code);
                viewHolder.price = v2.findViewById(R.id.price);
                viewHolder.countView = v2.findViewById(R.id.tv_count);
                viewHolder.minusButton = v2.findViewById(R.id.img_minus);
                viewHolder.plusButton = v2.findViewById(R.id.img_plus);
                viewHolder.deleteButton = v2.findViewById(R.id.img_delete);

                v2.setTag(viewHolder);
            } else {
                v2 = v;
                viewHolder = (ViewHolder) v2.getTag();
            }

            viewHolder.name.setText(item.name);
            viewHolder.code.setText(item.code);
            // item.count is a String, so setText shows it as-is and does not treat it as a
            // resource id.
            viewHolder.countView.setText(item.count);
            viewHolder.image.setImageURI(item.imageUrl);

            // The row shows the line total, price times count, formatted by APP.formatPrice with
            // the currency appended. Example: price "12.50" and count "3" give 37.5. A non-numeric
            // price or count throws here, since this part has no catch.
            double currentPrice = Double.parseDouble(item.price);
            int currentCount = Integer.parseInt(item.count);
            double calculatedValue = currentPrice * currentCount;

            viewHolder.price.setText(APP.formatPrice(calculatedValue)+item.currency);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal sends only the item id; code and quantity stay as they are.
                    selectedItemId = item.itemId;

                    progressDialog.show();
                    new RemoveItemsTask().execute();
                }
            });

            viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int myCurrentCount = Integer.parseInt(item.count);
                        int myNewCount = myCurrentCount + 1;

                        selectedProductCode = item.productCode;
                        selectedItemId = item.itemId;
                        selectedQuantity = myNewCount+"";

                        progressDialog.show();
                        new UpdateQuantityTask().execute();
                    }catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            });

            viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int myCurrentCount = Integer.parseInt(item.count);
                        // At count 1 nothing is sent, so the minus button never asks for zero; the
                        // delete button is the only way to drop a line.
                        if(myCurrentCount > 1) {
                            int myNewCount = myCurrentCount - 1;

                            selectedProductCode = item.productCode;
                            selectedItemId = item.itemId;
                            selectedQuantity = myNewCount+"";

                            progressDialog.show();
                            new UpdateQuantityTask().execute();
                        }
                    }catch(NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            });

            return v2;
        }
    }

    /**
     * Removes the quick cart line in selectedItemId, then reloads the cart on success.
     */
    public class RemoveItemsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair> postParameters = new ArrayList<>();

            // The access token goes in plain; the other values go through APP.encrypt. param3 is
            // passed separately to addParamAndCreateBuilder.
            postParameters.add(new Pair("access_token", APP.currentUser!=null ? APP.currentUser.getSuffix() : ""));
            postParameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            postParameters.add(new Pair("param1", APP.encrypt(APP.currentUser!=null ? APP.currentUser.getHost() : "")));
            postParameters.add(new Pair("param2", APP.encrypt(selectedItemId)));

            StringBuilder builder = ApiClient.addParamAndCreateBuilder(postParameters, new Pair<>("param3", APP.encrypt(APP.country.getSubtitle())));

            String response = ApiClient.postRequest(builder, "https://shop.example/SHOP/mobil",
                    "/cart_controls/remove_items_in_quick_cart.php", postParameters);

            // null, an empty body or the literal "fail" skips parsing and ends as "false".
            if (response!=null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db2 = db.newDocumentBuilder();

                    InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = db2.parse(is);

                    NodeList nl = doc.getElementsByTagName("row");
                    String token = "";
                    // Each pass reads the same tags from the whole document, so these fields are
                    // set only when at least one row element exists; otherwise the token stays
                    // empty.
                    for (int a = 0; a < nl.getLength(); a++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));

                        removeStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        removeMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        removeValue = APP.decrypt(APP.getXmlValue(doc, "part3"));
                    }
                    // "LOGOUT" takes precedence over the status. Any other non-empty token is
                    // stored as the new suffix and the session is saved with
                    // updateUserSession(false).
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // Only "OK" and "FAIL" map to outcomes; any other status, like a parse
                        // exception, ends as "false".
                        if (removeStatus.contentEquals("OK")) {
                            return "true";
                        } else if (removeStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object result) {
            // A detached fragment skips all handling, including dismissing the dialog.
            if (!isAdded()) return;

            String resultString = (String) result;
            if (resultString.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                // Restarts Main in login mode as a new task and clears the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (resultString.contentEquals("true")) {
                // Clears the request fields before reloading, so the reload sends an empty product
                // code and quantity. The dialog stays up until that reload finishes.
                APP.setBadgeCount(3, removeValue);

                selectedItemId = "";
                selectedProductCode = "";
                selectedQuantity = "";

                new LoadCartTask().execute();
            } else if (resultString.contentEquals("error")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                APP.showStatus(activity, 2, removeMessage);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the whole quick cart to the main cart in one request. Besides the user, only country
     * data and a constant are posted; no item ids are sent.
     */
    public class SendToCartTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair> postParameters = new ArrayList<>();

            postParameters.add(new Pair("access_token", APP.currentUser!=null ? APP.currentUser.getSuffix() : ""));
            postParameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            postParameters.add(new Pair("param1", APP.encrypt(APP.currentUser!=null ? APP.currentUser.getHost() : "")));
            postParameters.add(new Pair("param2", APP.encrypt(APP.country.getSubtitle())));

            StringBuilder builder = ApiClient.addParamAndCreateBuilder(postParameters, new Pair<>("param3", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://shop.example/SHOP/mobil",
                    "/cart_controls/send_quick_items_to_cart.php", postParameters);

            if (response!=null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db2 = db.newDocumentBuilder();

                    InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = db2.parse(is);

                    NodeList nl = doc.getElementsByTagName("row");
                    String token = "";
                    for (int a = 0; a < nl.getLength(); a++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));

                        sendStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        sendMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        sendValue = APP.decrypt(APP.getXmlValue(doc, "part3"));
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

                        if (sendStatus.contentEquals("OK")) {
                            return "true";
                        } else if (sendStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object result) {

            // Unlike remove and update, the dialog and refresh indicator are cleared before the
            // isAdded check, so they close even if the fragment has been detached.
            String resultString = (String) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (!isAdded()) return;

            if (resultString.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (resultString.contentEquals("true")) {
                // On success, shows a CartAlertDialog with the server message. Its negative button
                // only closes it; its positive button closes it and switches to tab 2.
                APP.setBadgeCount(2, sendValue);
                CartAlertDialog cd = new CartAlertDialog(activity, sendMessage, false);

                View.OnClickListener dismissListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cd.dismiss();
                    }
                };
                cd.negativeLayout.setOnClickListener(dismissListener);

                View.OnClickListener dismissAndShowCartListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cd.dismiss();
                        APP.tabHost.setCurrentTab(2);
                    }
                };
                cd.positiveLayout.setOnClickListener(dismissAndShowCartListener);
                cd.show();
            } else if (resultString.contentEquals("error")) {
                APP.showStatus(activity, 2, sendMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sets a line to selectedQuantity and sends item id, product code and the language id. On
     * success it clears the request fields and chains a reload, like RemoveItemsTask.
     */
    public class UpdateQuantityTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair> postParameters = new ArrayList<>();

            postParameters.add(new Pair("access_token", APP.currentUser!=null ? APP.currentUser.getSuffix() : ""));
            postParameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            postParameters.add(new Pair("param1", APP.encrypt(APP.currentUser!=null ? APP.currentUser.getHost() : "")));
            postParameters.add(new Pair("param2", APP.encrypt(selectedItemId)));
            postParameters.add(new Pair("param3", APP.encrypt(selectedProductCode)));
            postParameters.add(new Pair("param4", APP.encrypt(selectedQuantity)));
            postParameters.add(new Pair("param5", APP.encrypt(APP.languageId)));

            StringBuilder builder = ApiClient.addParamAndCreateBuilder(postParameters, new Pair<>("param6", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://shop.example/SHOP/mobil",
                    "/cart_controls/update_product_quantity_quick.php", postParameters);

            if (response!=null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db2 = db.newDocumentBuilder();

                    InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = db2.parse(is);

                    NodeList nl = doc.getElementsByTagName("row");
                    String token = "";
                    for (int a = 0; a < nl.getLength(); a++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));

                        updateStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        updateMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        updateValue = APP.decrypt(APP.getXmlValue(doc, "part3"));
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

                        // Only "OK" and "FAIL" map to outcomes; any other status, like a parse
                        // exception, ends as "false".
                        if (updateStatus.contentEquals("OK")) {
                            return "true";
                        } else if (updateStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception je) {
                    je.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object result) {
            if (!isAdded()) return;

            String resultString = (String) result;
            if (resultString.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (resultString.contentEquals("true")) {
                // The request fields must be cleared before the chained load, because LoadCartTask
                // sends selectedProductCode and selectedQuantity.
                APP.setBadgeCount(3, updateValue);

                selectedItemId = "";
                selectedProductCode = "";
                selectedQuantity = "";

                new LoadCartTask().execute();
            } else if (resultString.contentEquals("error")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                APP.showStatus(activity, 2, updateMessage);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Fetches the quick cart and, when selectedProductCode is set, also sends that code and
     * quantity in the same request. A successful reply replaces the whole list.
     */
    public class LoadCartTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // A new list is built for each run; the live cartItems stays unchanged until
            // onPostExecute succeeds.
            tempCartItems = new ArrayList<>();

            ArrayList<Pair> postParameters = new ArrayList<>();

            postParameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postParameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            postParameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postParameters.add(new Pair("param2", APP.encrypt(selectedProductCode)));
            postParameters.add(new Pair("param3", APP.encrypt(selectedQuantity)));
            postParameters.add(new Pair("param4", APP.encrypt(APP.country.pathId)));
            postParameters.add(new Pair("param5", APP.encrypt(APP.country.code)));
            postParameters.add(new Pair("param6", APP.encrypt(APP.country.getSubtitle())));

            StringBuilder builder = ApiClient.addParamAndCreateBuilder(postParameters, new Pair<>("param7", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://shop.example/SHOP/mobil",
                    "/cart_controls/get_quick_product_item.php", postParameters);

            if (response !=null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db2 = db.newDocumentBuilder();

                    InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = db2.parse(is);

                    NodeList nl = doc.getElementsByTagName("row");
                    String part1 = "";
                    String[] splitValues = new String[0];
                    String token = "";
                    for (int a = 0; a < nl.getLength(); a++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        part1 = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        // part1 holds records separated by "[##]", each with fields separated by
                        // "[#]". Example: "a[#]b[##]c" gives records "a[#]b" and "c".
                        splitValues = part1.split("\\[##\\]");
                        cartSummary = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (token.contentEquals("LOGOUT")){
                        return "login";
                    }else{
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // An empty part1 splits to a single empty string, so no item is built and
                        // "true" installs an empty cart.
                        if (!splitValues[0].contentEquals("")) {
                            for (int xx = 0; xx < splitValues.length; xx++) {
                                // split drops trailing empty fields and a record may have fewer
                                // than nine; each missing position becomes "". Example: "a[#]b"
                                // gives "a", "b" and seven empty strings.
                                String[] splitSubValues1 = splitValues[xx].split("\\[#\\]");

                                CartItem cartItem = new CartItem(
                                        splitSubValues1.length > 0 ? splitSubValues1[0] : "",
                                        splitSubValues1.length > 1 ? splitSubValues1[1] : "",
                                        splitSubValues1.length > 2 ? splitSubValues1[2] : "",
                                        splitSubValues1.length > 3 ? splitSubValues1[3] : "",
                                        splitSubValues1.length > 4 ? splitSubValues1[4] : "",
                                        splitSubValues1.length > 5 ? splitSubValues1[5] : "",
                                        splitSubValues1.length > 6 ? splitSubValues1[6] : "",
                                        splitSubValues1.length > 7 ? splitSubValues1[7] : "",
                                        splitSubValues1.length > 8 ? splitSubValues1[8] : "");

                                tempCartItems.add(cartItem);
                            }
                        }
                        // Unlike the other cart tasks, there is no status check: any parsed reply
                        // that is not "LOGOUT" counts as success.
                        return "true";
                    }
                } catch(Exception je){
                    je.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object result) {

            String resultString = (String) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (refreshLayout!=null) {
                refreshLayout.finishRefresh();
            }
            if (!isAdded()) return;

            if(resultString.contentEquals("login")){
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if(resultString.contentEquals("true")) {
                // Clears the product request only after success, so a failed load leaves it set
                // and the next load sends it again.
                selectedProductCode = "";
                selectedQuantity = "";

                cartItems = tempCartItems;

                APP.setBadgeCount(3, cartSummary);
                cartAdapter.notifyDataSetChanged();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Searches by searchKeyword plus country data and fills the dropdown of searchInput with the
     * results.
     */
    public class SearchProductsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            // Several searches can run at once and each assigns a new list to this shared field.
            tempSearchResults = new ArrayList<>();

            ArrayList<Pair> postParameters = new ArrayList<>();

            postParameters.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postParameters.add(new Pair(APP.defaultText1, APP.defaultText2));
            postParameters.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postParameters.add(new Pair("param2", APP.encrypt(searchKeyword)));
            postParameters.add(new Pair("param3", APP.encrypt(APP.country.pathId)));
            postParameters.add(new Pair("param4", APP.encrypt(APP.country.code)));
            postParameters.add(new Pair("param5", APP.encrypt(APP.country.getSubtitle())));
            postParameters.add(new Pair("param6", APP.encrypt(APP.country.getTitle())));

            StringBuilder builder = ApiClient.addParamAndCreateBuilder(postParameters, new Pair<>("param7", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://shop.example/SHOP/mobil",
                    "/get_search_result.php", postParameters);

            if (response !=null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db2 = db.newDocumentBuilder();

                    InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = db2.parse(is);

                    NodeList nl = doc.getElementsByTagName("row");
                    String part1 = "";
                    String[] splitValues = new String[0];
                    String token = "";
                    for (int a = 0; a < nl.getLength(); a++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        part1 = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        splitValues = part1.split("\\[##\\]");
                    }
                    if (token.contentEquals("LOGOUT")){
                        return "login";
                    }else{
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // Same record format as the cart: "[##]" between results and "[#]" between
                        // fields, padded with "" up to ten fields for each Coupon.
                        if (!splitValues[0].contentEquals("")) {
                            for (int xx = 0; xx < splitValues.length; xx++) {
                                String[] splitSubValues1 = splitValues[xx].split("\\[#\\]");

                                Coupon searchResult = new Coupon(
                                        splitSubValues1.length > 0 ? splitSubValues1[0] : "",
                                        splitSubValues1.length > 1 ? splitSubValues1[1] : "",
                                        splitSubValues1.length > 2 ? splitSubValues1[2] : "",
                                        splitSubValues1.length > 3 ? splitSubValues1[3] : "",
                                        splitSubValues1.length > 4 ? splitSubValues1[4] : "",
                                        splitSubValues1.length > 5 ? splitSubValues1[5] : "",
                                        splitSubValues1.length > 6 ? splitSubValues1[6] : "",
                                        splitSubValues1.length > 7 ? splitSubValues1[7] : "",
                                        splitSubValues1.length > 8 ? splitSubValues1[8] : "",
                                        splitSubValues1.length > 9 ? splitSubValues1[9] : "");

                                tempSearchResults.add(searchResult);
                            }
                        }
                        return "true";
                    }
                } catch(Exception je){
                    je.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object result) {

            String resultString = (String) result;

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // "false" leaves the previous suggestions in place and shows no message.
            if (!isAdded()) return;

            if(resultString.contentEquals("login")){
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if(resultString.contentEquals("true")) {

                searchResults = tempSearchResults;

                ArrayList<String> formattedValues = new ArrayList<>();
                for (int i = 0; i < searchResults.size(); i++) {
                    // The name is joined to the value by two spaces, while the expiry and the code
                    // follow three-space separators, so the item click handler can take the code
                    // as the last three-space piece.
                    formattedValues.add(searchResults.get(i).couponValue+"  "+searchResults.get(i).couponName+"   "+searchResults.get(i).couponExpiry+"   "+searchResults.get(i).couponCode);
                }

                // A new adapter is set for each result, replacing the earlier suggestions.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item, formattedValues);
                searchInput.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
