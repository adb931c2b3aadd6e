/*
 * Runs the cart checkout screen. A background load posts the session and country values, parses
 * the encrypted XML reply into cart rows and up to four choice sections, and renders them into two
 * plain LinearLayouts, with an HTML note shown in a WebView. Each choice section gets a
 * RecyclerView adapter that reads its selected row from the matching Question's startIndex in
 * extraItems. The balance, payment-method and cargo tasks each post one change and, on success,
 * rerun the load, whose onPostExecute dismisses the shared loading dialog. The done button checks
 * that every required section has a choice, asks for confirmation and sends the order, which
 * either completes at once or opens a payment page whose result returns through onActivityResult.
 */
package tr.brirovex.istanbul.farmasi.app.common;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.network.ApiClient;
import app.data.AddressInfo;
import app.data.BranchItem;
import app.data.PaymentInfo;
import app.data.Question;
import app.data.Report;
import app.data.Score;
import app.dialog.CompleteOrderDialog;
import app.dialog.SimpleAlertDialog;
import app.dialog.VerticalAlertDialog;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.product.menu.AddressPickListener;
import app.product.menu.CartSectionClickListener;
import app.product.menu.OpenNewAddressListener;
import app.product.menu.PaymentOptionListener;
import app.product.menu.ReturnToMainListener;
import app.product.menu.SecondAddressPickListener;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * activity and loadingDialog are used throughout but not declared here, so they are inherited.
 * Each place that shows loadingDialog starts a task whose onPostExecute dismisses it, either
 * directly or through the CartDetailsLoadTask reload it starts.
 */
public class CartDetails extends BaseFragmentActivity {
    /**
     * Stays true until the first successful render. While it is true, the load task rebuilds
     * extraItems and the section views. Afterwards only the cart rows are refreshed, so section
     * selections and the balance view fields survive every later reload.
     */
    public boolean firstLoad = true;
    public LinearLayout cartListLayout;
    /**
     * Replaced with a new list on every run of CartDetailsLoadTask. CartItemAdapter reads this
     * field directly, not a copy.
     */
    public ArrayList<Report> cartItems;
    public LinearLayout extraLayout;
    /**
     * After the first load the order is fixed: index 0 is built from part1, index 1 from part2,
     * index 2 from part13 and index 3 from part5. The adapters, the done check and
     * onActivityResult all reach sections by these positions.
     */
    public ArrayList<Question> extraItems;
    public WebView descriptionWebView;
    /**
     * Reply values shared across tasks. balanceStatus and balanceMessage are written by both
     * CargoInfoTask and PaymentBalanceTask. paymentPart5 comes from the SendOrderTask reply and is
     * read again in onActivityResult after the payment page returns.
     */
    public String orderMessage, orderStatus, extraDescription, htmlContent, balanceStatus, balanceMessage, paymentMessage, paymentStatus, paymentParams, paymentPart5;
    /**
     * extraParts is part9 split on [#] and supplies the section titles; indexes 0, 1, 2, 4 and 5
     * are read. In balanceSummary, element 0 is the balance value that controls the balance block
     * and element 1 is the description shown beside it.
     */
    public String[] extraParts, balanceSummary;
    /**
     * onActivityResult uses these codes to tell which child activity replied, so the three values
     * must stay distinct.
     */
    public int requestCodeAddress = 1000, requestCodeSelect = 3000, requestCodePayment = 2000;
    /**
     * A paymentCode of "0" together with sponsorSelected lets the done check skip the payment
     * section. balanceAmount is the value PaymentBalanceTask posts; it becomes "0" when the
     * sponsor option is turned off. balanceMode becomes "1" once the balance done button is
     * tapped.
     */
    public String itemCount, paymentCode = "", balanceTitle, balanceNote, balanceAmount = "0", balanceMode = "0";
    /**
     * sponsorSelected is toggled by the balance select row. balanceApplied is set only after a
     * successful balance post, so the next render rewrites balanceInput exactly once.
     */
    public boolean sponsorSelected = false, balanceApplied = false;
    public EditText balanceInput;
    /**
     * Posted by CargoInfoTask. recipientName is also sent with the order as param9.
     */
    public String recipientName = "";
    public String recipientPhone = "";
    public String cargoAddress = "";
    public String cargoDistrict = "";
    /**
     * These fields are set inside ExtraListAdapter.getView to the views of the row being inflated.
     * PaymentBalanceTask uses them to lock the balance controls after a successful post.
     */
    public TextView balanceDoneView;
    public LinearLayout balancePriceLayout;
    public ImageView sponsorCheckView;
    /**
     * A new adapter is created each time ExtraListAdapter builds the matching section.
     * SendOrderTask null-checks addressAdapter and selectAdapter because those sections are not
     * built when the reply has no section titles.
     */
    public ExtraRow3Adapter extraRow3Adapter;
    public AddressRowAdapter addressAdapter;
    /**
     * The row of addressAdapter whose fields are sent with the order and which an address result
     * replaces. Its default of 0 matches the initial startIndex of 0 given to section 2.
     */
    public int addressIndex = 0;
    public BranchAdapter branchAdapter;
    public SelectableRowAdapter selectAdapter;
    /**
     * Same role for selectAdapter and section 1: it marks the row replaced by a requestCodeSelect
     * result and the row whose id is sent as param10.
     */
    public int selectIndex = 0;
    /**
     * PaymentMethodTask posts paymentMethodId, paymentType and paymentProvider. SendOrderTask also
     * sends paymentMethodId and orderNote.
     */
    public String paymentMethodId = "", orderNote = "", paymentType = "", paymentProvider = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this result before onResume, so the reload that follows keeps these
        // changes. firstLoad is already false, so extraItems and the section adapters are not
        // rebuilt.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeAddress) {
            if (resultCode == RESULT_OK) {
                // The returned AddressInfo overwrites the row at addressIndex in place, so the
                // list keeps its length. Setting section 2's startIndex to that row makes
                // AddressRowAdapter mark it as selected after notifyDataSetChanged.
                AddressInfo item = (AddressInfo) data.getSerializableExtra("selected_item");
                addressAdapter.items.set(addressIndex, item);
                extraItems.get(2).startIndex = addressIndex;
                addressAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == requestCodeSelect) {
            if (resultCode == RESULT_OK) {
                AddressInfo item = (AddressInfo) data.getSerializableExtra("selected_item");
                // Mirrors the address case for section 1 and selectAdapter. Both assignments
                // happen before notifyDataSetChanged, so the rebind sees the new row and the new
                // selection together.
                extraItems.get(1).startIndex = selectIndex;
                selectAdapter.items.set(selectIndex, item);
                selectAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == requestCodePayment) {
            if (resultCode == RESULT_OK) {
                // After a successful payment page, the completion dialog shows paymentPart5 from
                // the order reply. Dismissing it opens Main with CLEAR_TOP, which leaves the
                // checkout screen.
                CompleteOrderDialog dialog = new CompleteOrderDialog(activity, paymentPart5);
                dialog.setOnDismissListener(dialog12 -> {
                    Intent i = new Intent(activity, Main.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                });
                dialog.show();
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel, the payment page's message is shown in a one-button dialog. The
                // negative view is hidden and both buttons only dismiss, so the user stays on the
                // cart and can try again.
                String message = data.getStringExtra("message");
                VerticalAlertDialog dialog = new VerticalAlertDialog(activity, 0, getString(R.string.s_info), message, getString(R.string.s_okay), "", true);
                dialog.negativeView.setOnClickListener(v -> dialog.dismiss());
                dialog.positiveView.setOnClickListener(v -> dialog.dismiss());
                dialog.negativeView.setVisibility(View.GONE);
                dialog.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is a ViewStub filled with an image/title/image layout. inflate must run
        // before the findViewById calls for img_left, top_left, tv_title and tv_done, because
        // those views only exist after it.
        setContentView(R.layout.z_layout_cart_detail);
        String title = getIntent().getStringExtra("title");

        ViewStub variableContentStub = (ViewStub) findViewById(R.id.lay_stub);
        variableContentStub.setLayoutResource(R.layout.b_top_img_txt_img);
        variableContentStub.inflate();

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout closeLayout = (LinearLayout) findViewById(R.id.top_left);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setTextColor(getResources().getColor(R.color.a_black11));
        textView.setText(title);

        TextView doneView = (TextView) findViewById(R.id.tv_done);
        // extraWorker becomes 0 only when paymentCode is "0" and the sponsor option is on. In that
        // case index 3, the payment-method section, is exempt from the check. Example: with
        // startIndex values [2, 0, 0, -1], sponsor on and paymentCode "0", the check passes. With
        // the sponsor off, the same values stop at index 3 and show that section's prompt.
        doneView.setOnClickListener(v -> {
            boolean flag = true;
            int extraWorker = -1;
            if (paymentCode.contentEquals("0") && sponsorSelected)
                extraWorker = 0;
            if (extraItems.size() > 0) {
                // The labeled block lets break leave at the first section without a choice, so
                // only one status message is shown and flag stays false.
                loop:
                {
                    for (int i = 0; i < extraItems.size(); i++) {
                        if (i == 3 && extraWorker == 0)
                            continue;
                        if (extraItems.get(i).startIndex < 0) {
                            APP.showStatus(activity, 2, getString(R.string.s_please_select_x, extraItems.get(i).prompt));
                            flag = false;
                            break loop;
                        }
                    }
                }
            }
            // The order is sent only after the confirmation dialog's positive button. The loading
            // dialog is shown first, and SendOrderTask.onPostExecute dismisses it.
            if (flag) {
                SimpleAlertDialog dialog = new SimpleAlertDialog(activity, 0, getString(R.string.s_new_order), getString(R.string.s_new_order_exp), getString(R.string.s_send), getString(R.string.s_cancel), true, true);
                dialog.negativeView.setOnClickListener(v1 -> dialog.dismiss());
                dialog.positiveView.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    loadingDialog.show();
                    new SendOrderTask().execute();
                });
                dialog.show();
            }
        });

        cartListLayout = (LinearLayout) findViewById(R.id.lay_list);
        extraLayout = (LinearLayout) findViewById(R.id.lay_extra);

        // The transparent background lets the screen show through the HTML note. Content is loaded
        // into the WebView after each successful load.
        descriptionWebView = (WebView) findViewById(R.id.webView1);
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);
        descriptionWebView.getSettings().setDefaultFontSize(8);
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including the first start and returns from the address picker
        // or the payment page. CartDetailsLoadTask.onPostExecute dismisses the dialog.
        super.onResume();
        loadingDialog.show();
        new CartDetailsLoadTask().execute();
    }

    /**
     * Fetches the cart and returns "login" for a LOGOUT token, "true" after a successful parse, or
     * "false" for a missing, empty or "fail" reply and for any exception thrown while parsing.
     */
    public class CartDetailsLoadTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... urls) {
            // cartItems is rebuilt on every run. extraItems is rebuilt only before the first
            // render, so later reloads keep the sections and their startIndex values.
            cartItems = new ArrayList<Report>();
            if (firstLoad)
                extraItems = new ArrayList<Question>();

            // access_token carries the current user's suffix, or an empty string when no user is
            // set. The other values go through APP.encrypt. param5 is passed separately to
            // addParamAndCreateBuilder rather than added to the list.
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            params.add(new Pair<>("param2", APP.encrypt(APP.country.code)));
            params.add(new Pair<>("param3", APP.encrypt(APP.country.pathName)));
            params.add(new Pair<>("param4", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder stringBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param5", APP.encrypt("A")));
            String content = ApiClient.postRequest(stringBuilder, "https://shop.example/store/mobil",
                    "/cart_controls/get_cart_detail_list.php", params);

            // Any reply that is null, empty or exactly "fail" skips parsing and ends in "false".
            if (content != null && !content.contentEquals("") && !content.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(content.getBytes()));
                    String returnToken = "";
                    String entityDecode, entityDecode2 = "";
                    String[] deliveryOptions = new String[0];
                    String[] invoiceAddresses = new String[0];
                    String[] cartLines = new String[0];
                    String[] paymentMethods = new String[0];
                    String[] deliveryAddresses = new String[0];
                    // Each pass calls getXmlValue with the same document and tag names, not with
                    // the row index a. The row count only decides whether the values are read at
                    // all.
                    int count = document.getElementsByTagName("row").getLength();
                    for (int a = 0; a < count; a++) {
                        returnToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part1"));
                        // Entries inside a part are separated by [##]. part9 and part14 are split
                        // on the single [#] because they hold fields rather than entries.
                        deliveryOptions = entityDecode.split("\\[##\\]");
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part2"));
                        invoiceAddresses = entityDecode.split("\\[##\\]");
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part3"));
                        cartLines = entityDecode.split("\\[##\\]");
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part5"));
                        paymentMethods = entityDecode.split("\\[##\\]");
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part7"));
                        String[] stringDecode6 = entityDecode.split("\\[##\\]");
                        htmlContent = APP.decrypt(APP.getXmlValue(document, "part4"));
                        paymentCode = APP.decrypt(APP.getXmlValue(document, "part6"));
                        itemCount = APP.decrypt(APP.getXmlValue(document, "part8"));
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part9"));
                        extraParts = entityDecode.split("\\[#\\]");
                        extraDescription = APP.decrypt(APP.getXmlValue(document, "part10"));
                        balanceTitle = APP.decrypt(APP.getXmlValue(document, "part11"));
                        balanceNote = APP.decrypt(APP.getXmlValue(document, "part12"));
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part13"));
                        deliveryAddresses = entityDecode.split("\\[##\\]");
                        entityDecode = APP.decrypt(APP.getXmlValue(document, "part14"));
                        balanceSummary = entityDecode.split("\\[#\\]");
                    }
                    // A LOGOUT token ends the load as "login". Any other non-empty token replaces
                    // the user's suffix and is persisted with updateUserSession(false) before the
                    // cart is built.
                    if (returnToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!returnToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(returnToken);
                            APP.updateUserSession(false);
                        }

                        // With no row elements, cartLines stays an empty array, so reading
                        // cartLines[0] throws; the catch turns that into "false". If part3
                        // decrypts to empty, the split gives [""], so the cart rows and sections
                        // are skipped but the result is still "true".
                        if (!cartLines[0].contentEquals("")) {
                            for (int b = 0; b < cartLines.length; b++) {
                                // Each cart line holds up to six [#] fields, and missing trailing
                                // fields default to "". For example, "a[#]b[#]c" fills the first
                                // three fields and leaves the other three empty. Field 4 is passed
                                // to Report twice.
                                String[] splitStr = cartLines[b].split("\\[#\\]");
                                entityDecode = splitStr.length > 0 ? splitStr[0] : "";
                                String entityDecode4 = splitStr.length > 1 ? splitStr[1] : "";
                                String entityDecode5 = splitStr.length > 2 ? splitStr[2] : "";
                                String entityDecode6 = splitStr.length > 3 ? splitStr[3] : "";
                                String entityDecode7 = splitStr.length > 4 ? splitStr[4] : "";
                                entityDecode2 = splitStr.length > 5 ? splitStr[5] : "";
                                Report cartItem = new Report(entityDecode, entityDecode4, entityDecode5, "", entityDecode6, entityDecode7, entityDecode2, entityDecode7, "", "", "", "", "", "");
                                cartItems.add(cartItem);
                            }

                            // Sections are built only on the first load and only when the first
                            // title is non-empty. They are added in the order first, second,
                            // fourth, third, so fourthItem sits at index 2 and thirdItem at index
                            // 3, the positions AddressRowAdapter and ExtraRow3Adapter read.
                            // extraParts must have at least six fields; otherwise the index throws
                            // and the load returns "false".
                            if (firstLoad)
                                if (!extraParts[0].contentEquals("")) {
                                    Question firstItem = new Question(extraParts[0], deliveryOptions, 0, "", "");
                                    Question secondItem = new Question(extraParts[1], invoiceAddresses, 1, "", "");
                                    // The two address sections start with row 0 chosen. The
                                    // sections at indexes 0 and 3 keep the constructor's
                                    // startIndex until the user picks a row, and the done check
                                    // reads that value.
                                    secondItem.startIndex = 0;
                                    Question thirdItem = new Question(extraParts[2], paymentMethods, 2, extraDescription, "");
                                    Question fourthItem = new Question(extraParts[4], deliveryAddresses, 3, "", extraParts[5]);
                                    fourthItem.startIndex = 0;
                                    extraItems.add(firstItem);
                                    extraItems.add(secondItem);
                                    extraItems.add(fourthItem);
                                    extraItems.add(thirdItem);
                                }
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
        public void onPostExecute(String content) {
            // Dismissing here also ends the loading dialog left open by the balance,
            // payment-method and cargo tasks, which start this load on success.
            if (loadingDialog != null)
                loadingDialog.dismiss();
            // "login" marks the session with updateUserSession(true) and opens Main with call_type
            // "login" on a cleared task stack.
            if (content.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (content.contentEquals("true")) {
                // The HTML from part4 is loaded with an empty base URL.
                descriptionWebView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
                // Updates the app badge with the item count from part8.
                APP.setBadgeCount(2, itemCount);

                // Cart rows are rebuilt on each successful load. Each position's getView is called
                // with a null convertView and the row is added to the plain LinearLayout, so every
                // row is freshly inflated and no views are recycled.
                cartListLayout.removeAllViews();
                if (cartItems.size() > 0) {
                    CartItemAdapter cartItemAdapter = new CartItemAdapter();
                    int count = cartItemAdapter.getCount();
                    for (int a = 0; a < count; a++) {
                        View view = cartItemAdapter.getView(a, null, null);
                        cartListLayout.addView(view);
                    }
                }
                // Section rows are inflated only once. Later reloads skip this block, so the
                // section adapters and the balance view fields keep pointing at the rows built
                // here.
                if (firstLoad) {
                    extraLayout.removeAllViews();
                    ExtraListAdapter extraListAdapter = new ExtraListAdapter();
                    int count = extraListAdapter.getCount();
                    for (int a = 0; a < count; a++) {
                        View view = extraListAdapter.getView(a, null, null);
                        extraLayout.addView(view);
                    }
                    firstLoad = false;
                }
                // After a balance post, mode "0" shows balanceSummary[0] from the reply just
                // parsed, and mode "1" shows the amount the user submitted. For example, typing 25
                // and tapping done sets mode "1" and amount "25", so the input shows "25" after
                // the reload. Clearing balanceApplied means later reloads leave the input alone.
                if (balanceApplied && balanceMode.equals("0")) {
                    balanceInput.setText(balanceSummary.length > 0 ? balanceSummary[0] : "");
                    balanceApplied = false;
                } else if (balanceApplied && balanceMode.equals("1")) {
                    balanceInput.setText(balanceAmount);
                    balanceApplied = false;
                }

            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Used only as a row factory for a plain LinearLayout. getCount and getView read cartItems
     * directly.
     */
    public class CartItemAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public CartItemAdapter() {
            // The inflater is bound to the activity, so rows get the activity's theme.
            inflater = (LayoutInflater) LayoutInflater.from(activity);
        }

        @Override
        public Object getItem(int position) {
            return (Report) cartItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return cartItems.size();
        }

        public class CartItemHolder {
            public SimpleDraweeView imageView;
            public TextView nameView, priceView, amountView;
        }

        /**
         * The holder branch is taken only when a recycled view is passed in. The one caller here
         * always passes null, so every call inflates a new row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            final Report cartItem = cartItems.get(position);
            CartItemHolder holder = null;
            if (convertView == null) {
                holder = new CartItemHolder();
                rowView = inflater.inflate(R.layout.c_item_cart_details, null);
                holder.nameView = (TextView) rowView.findViewById(R.id.name);
                holder.imageView = (SimpleDraweeView) rowView.findViewById(R.id.img);
                holder.priceView = (TextView) rowView.findViewById(R.id.price);
                holder.amountView = (TextView) rowView.findViewById(R.id.amount);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (CartItemHolder) convertView.getTag();
            }
            // Fields as displayed: version is the amount, createdAt the name, status the price and
            // notes the image URI.
            holder.amountView.setText(cartItem.version);
            holder.nameView.setText(cartItem.createdAt);
            holder.priceView.setText(cartItem.status);
            holder.imageView.setImageURI(cartItem.notes);
            return rowView;
        }
    }

    /**
     * Builds one section row per Question and chooses how to parse its choices and which
     * RecyclerView adapter to attach based on answerIndex 0 to 3. Any other value leaves the list
     * without an adapter.
     */
    public class ExtraListAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ExtraListAdapter() {
            inflater = (LayoutInflater) LayoutInflater.from(activity);
        }

        @Override
        public Object getItem(int position) {
            return (Question) extraItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return extraItems.size();
        }

        public class ExtraHolder {
            public SimpleDraweeView imageView;
            public TextView titleView, balanceDescView, balanceDoneView;
            public RecyclerView listView;
            public LinearLayout balanceLayout, balanceSelectLayout, balancePriceLayout;
            public EditText balanceInput;
            public ImageView balanceSelectIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            final Question section = extraItems.get(position);
            final ExtraHolder holder;
            if (convertView == null) {
                holder = new ExtraHolder();
                rowView = inflater.inflate(R.layout.c_item_cart_detail_extra, null);
                holder.imageView = (SimpleDraweeView) rowView.findViewById(R.id.img);
                holder.titleView = (TextView) rowView.findViewById(R.id.tv_title);
                holder.listView = (RecyclerView) rowView.findViewById(R.id.rv_list);
                holder.balanceLayout = (LinearLayout) rowView.findViewById(R.id.lay_balance);
                holder.balanceSelectLayout = (LinearLayout) rowView.findViewById(R.id.lay_balance_select);
                // These chained assignments also store the row's balance views in activity fields.
                // getView runs for positions 0 upward in order, so the fields end on the last row
                // built, which is position 3 when all four sections exist, the row
                // ExtraRow3Adapter reads.
                holder.balancePriceLayout = balancePriceLayout = (LinearLayout) rowView.findViewById(R.id.lay_balance_price);
                TextView balanceTitleView = (TextView) rowView.findViewById(R.id.tv_title_balance);
                holder.balanceDescView = (TextView) rowView.findViewById(R.id.tv_desc_balance);
                holder.balanceDoneView = balanceDoneView = (TextView) rowView.findViewById(R.id.tv_done_balance);
                holder.balanceSelectIcon = sponsorCheckView = (ImageView) rowView.findViewById(R.id.img_balance_select);
                holder.balanceInput = balanceInput = (EditText) rowView.findViewById(R.id.et_balance);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ExtraHolder) convertView.getTag();
            }

            // The image view is visible only when section.text is non-empty. The URI is set again
            // on the following line either way.
            if (!section.text.contentEquals("")) {
                holder.imageView.setImageURI(section.text);
                holder.imageView.setVisibility(View.VISIBLE);
            } else
                holder.imageView.setVisibility(View.GONE);
            holder.imageView.setImageURI(section.text);
            holder.titleView.setText(section.prompt);
            // Each section gets its own vertical LinearLayoutManager, because a RecyclerView
            // cannot share one with another RecyclerView.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            holder.listView.setLayoutManager(linearLayoutManager);
            // Each choice is split on [#] into up to nine fields, and missing fields become "".
            // The resulting BranchItem rows feed BranchAdapter.
            if (section.answerIndex == 0) { //branch
                ArrayList<String> listOfString = section.choices;
                ArrayList<BranchItem> arrayList = new ArrayList<BranchItem>();
                if (listOfString.size() > 0) {
                    for (int a = 0; a < listOfString.size(); a++) {
                        ArrayList<Score> itemList = new ArrayList<Score>();
                        String[] stringDecode = listOfString.get(a).split("\\[#\\]");
                        String name = stringDecode.length > 0 ? stringDecode[0] : "";
                        String price = stringDecode.length > 1 ? stringDecode[1] : "";
                        String imgUrl = stringDecode.length > 2 ? stringDecode[2] : "";
                        String id = stringDecode.length > 3 ? stringDecode[3] : "";
                        String fileUrl = stringDecode.length > 4 ? stringDecode[4] : "";
                        String validity = stringDecode.length > 5 ? stringDecode[5] : "";
                        String additionalUrl = stringDecode.length > 6 ? stringDecode[6] : "";
                        String type = stringDecode.length > 7 ? stringDecode[7] : "";
                        String checked = "";
                        // The score list in field 8 is read only when field 7 is exactly "1". For
                        // example, the fields "…[#]1[#]A[-]x[--]B[-]y" give the scores (A, x) and
                        // (B, y).
                        if (stringDecode.length > 7)
                            if (stringDecode[7].contentEquals("1"))
                                checked = stringDecode.length > 8 ? stringDecode[8] : "";
                        // Scores are parsed only when the type field is non-empty. If the type is
                        // not "1", checked stays "", the split gives [""], and the loop is
                        // skipped, so the item has no scores.
                        if (!type.contentEquals("")) {
                            String[] stringDecode1 = checked.split("\\[--\\]");
                            if (!stringDecode1[0].contentEquals(""))
                                for (int d = 0; d < stringDecode1.length; d++) {
                                    String[] stringDecode2 = stringDecode1[d].split("\\[-\\]");
                                    String value = stringDecode2.length > 0 ? stringDecode2[0] : "";
                                    String value2 = stringDecode2.length > 1 ? stringDecode2[1] : "";
                                    Score score = new Score(value, value2);
                                    itemList.add(score);
                                }
                        }
                        BranchItem product = new BranchItem(name, price, imgUrl, id, fileUrl, validity, additionalUrl, type, itemList);
                        arrayList.add(product);
                    }
                }
                // branchAdapter is replaced with one holding the freshly parsed rows, so
                // BranchAdapter positions match section 0's choices.
                branchAdapter = new BranchAdapter(arrayList);
                holder.listView.setAdapter(branchAdapter);
                branchAdapter.notifyDataSetChanged();
            } else if (section.answerIndex == 1) {
                ArrayList<String> listOfString = section.choices;
                ArrayList<AddressInfo> arrayList = new ArrayList<AddressInfo>();
                if (listOfString.size() > 0) {
                    for (int a = 0; a < listOfString.size(); a++) {
                        String[] stringDecode = listOfString.get(a).split("\\[#\\]");
                        String note = stringDecode.length > 0 ? stringDecode[0] : "";
                        String city = stringDecode.length > 1 ? stringDecode[1] : "";
                        String region = stringDecode.length > 2 ? stringDecode[2] : "";
                        String street = stringDecode.length > 3 ? stringDecode[3] : "";
                        String district = stringDecode.length > 4 ? stringDecode[4] : "";
                        String postalCode = stringDecode.length > 5 ? stringDecode[5] : "";
                        String countryCode = stringDecode.length > 6 ? stringDecode[6] : "";
                        String id = stringDecode.length > 7 ? stringDecode[7] : "";
                        String isSelected = stringDecode.length > 8 ? stringDecode[8] : "";
                        String selectedId = section.hint;
                        AddressInfo item = new AddressInfo(note, city, region, street, district, postalCode, countryCode, id, isSelected, selectedId);
                        arrayList.add(item);
                    }
                }
                selectAdapter = new SelectableRowAdapter(arrayList);
                holder.listView.setAdapter(selectAdapter);
                selectAdapter.notifyDataSetChanged();
            } else if (section.answerIndex == 2) {
                ArrayList<String> listOfString = section.choices;
                ArrayList<PaymentInfo> arrayList = new ArrayList<PaymentInfo>();
                if (listOfString.size() > 0) {
                    for (int a = 0; a < listOfString.size(); a++) {
                        String[] stringDecode = listOfString.get(a).split("\\[#\\]");
                        String name = stringDecode.length > 0 ? stringDecode[0] : "";
                        String description = stringDecode.length > 1 ? stringDecode[1] : "";
                        String url = stringDecode.length > 2 ? stringDecode[2] : "";
                        String id = stringDecode.length > 3 ? stringDecode[3] : "";
                        String type = stringDecode.length > 4 ? stringDecode[4] : "";
                        String product_type = stringDecode.length > 5 ? stringDecode[5] : "";
                        PaymentInfo product = new PaymentInfo(name, description, url, id, type, product_type);
                        arrayList.add(product);
                    }
                }

                // The balance block appears only when balanceSummary[0] is neither empty nor "0".
                // For example, "12.50[#]text" shows the block with "text" as its description and
                // "12.50" in the input.
                if (!balanceSummary[0].contentEquals("") && !balanceSummary[0].contentEquals("0")) {
                    holder.balanceLayout.setVisibility(View.VISIBLE);
                    holder.balanceDescView.setText(balanceSummary.length > 1 ? balanceSummary[1] : "");
                    holder.balanceInput.setText(balanceSummary.length > 0 ? balanceSummary[0] : "");
                    // Turning the option off disables and dims the controls and immediately posts
                    // a balance of "0". Turning it on only enables the input; nothing is posted
                    // until the balance done button is tapped.
                    holder.balanceSelectLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (sponsorSelected) {
                                holder.balanceSelectIcon.setImageResource(R.drawable.ic_sponsor_unselected);

                                holder.balancePriceLayout.setEnabled(false);
                                holder.balanceInput.setEnabled(false);
                                holder.balanceInput.setFocusable(false);
                                holder.balanceInput.setFocusableInTouchMode(false);
                                holder.balanceDoneView.setEnabled(false);
                                holder.balancePriceLayout.setAlpha(0.5f);

                                sponsorSelected = !sponsorSelected;


                                balanceAmount = "0";
                                loadingDialog.show();
                                new PaymentBalanceTask().execute();
                            } else {
                                holder.balanceSelectIcon.setImageResource(R.drawable.ic_sponsor_selected);

                                holder.balancePriceLayout.setEnabled(true);
                                holder.balanceInput.setEnabled(true);
                                holder.balanceInput.setFocusable(true);
                                holder.balanceInput.setFocusableInTouchMode(true);
                                holder.balanceDoneView.setEnabled(true);
                                holder.balancePriceLayout.setAlpha(1f);

                                sponsorSelected = !sponsorSelected;


                            }
                        }
                    });
                    // Tapping done switches balanceMode to "1" and posts the typed text exactly as
                    // entered, with no check here. The reply decides whether the balance is
                    // accepted.
                    holder.balanceDoneView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            balanceMode = "1";
                            balanceAmount = holder.balanceInput.getText().toString();
                            loadingDialog.show();
                            new PaymentBalanceTask().execute();
                        }
                    });
                    // When the row is built, its enabled state and icon are restored from
                    // sponsorSelected.
                    if (sponsorSelected) {
                        holder.balanceSelectIcon.setImageResource(R.drawable.ic_sponsor_selected);

                        holder.balancePriceLayout.setEnabled(true);
                        holder.balanceInput.setEnabled(true);
                        holder.balanceInput.setFocusable(true);
                        holder.balanceInput.setFocusableInTouchMode(true);
                        holder.balanceDoneView.setEnabled(true);
                        holder.balancePriceLayout.setAlpha(1f);
                    } else {
                        holder.balanceSelectIcon.setImageResource(R.drawable.ic_sponsor_unselected);

                        holder.balancePriceLayout.setEnabled(false);
                        holder.balanceInput.setEnabled(false);
                        holder.balanceInput.setFocusable(false);
                        holder.balanceInput.setFocusableInTouchMode(false);
                        holder.balanceDoneView.setEnabled(false);
                        holder.balancePriceLayout.setAlpha(0.5f);
                    }
                } else {
                    holder.balanceLayout.setVisibility(View.GONE);
                }
                // The payment rows go to ExtraRow3Adapter, which marks its selection from section
                // index 3.
                extraRow3Adapter = new ExtraRow3Adapter(arrayList);
                holder.listView.setAdapter(extraRow3Adapter);
                extraRow3Adapter.notifyDataSetChanged();
            } else if (section.answerIndex == 3) {
                ArrayList<String> listOfString = section.choices;
                ArrayList<AddressInfo> arrayList = new ArrayList<AddressInfo>();
                if (listOfString.size() > 0) {
                    for (int a = 0; a < listOfString.size(); a++) {
                        String[] stringDecode = listOfString.get(a).split("\\[#\\]");
                        String note = stringDecode.length > 0 ? stringDecode[0] : "";
                        String city = stringDecode.length > 1 ? stringDecode[1] : "";
                        String region = stringDecode.length > 2 ? stringDecode[2] : "";
                        String street = stringDecode.length > 3 ? stringDecode[3] : "";
                        String district = stringDecode.length > 4 ? stringDecode[4] : "";
                        String postalCode = stringDecode.length > 5 ? stringDecode[5] : "";
                        String countryCode = stringDecode.length > 6 ? stringDecode[6] : "";
                        String id = stringDecode.length > 7 ? stringDecode[7] : "";
                        String isSelected = stringDecode.length > 8 ? stringDecode[8] : "";
                        String selectedId = section.hint;
                        AddressInfo item = new AddressInfo(note, city, region, street, district, postalCode, countryCode, id, isSelected, selectedId);
                        arrayList.add(item);
                    }
                }
                addressAdapter = new AddressRowAdapter(arrayList);
                holder.listView.setAdapter(addressAdapter);
                addressAdapter.notifyDataSetChanged();
            }
            return rowView;
        }
    }

    /**
     * Posts the recipient name, phone, address and district. It returns "login", "true" for status
     * OK, "error" for FAIL, and "false" otherwise.
     */
    public class CargoInfoTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... urls) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            params.add(new Pair<>("param2", APP.encrypt(recipientName)));
            params.add(new Pair<>("param3", APP.encrypt(recipientPhone)));
            params.add(new Pair<>("param4", APP.encrypt(cargoAddress)));
            params.add(new Pair<>("param5", APP.encrypt(cargoDistrict)));
            params.add(new Pair<>("param6", APP.encrypt(APP.country.code)));
            params.add(new Pair<>("param7", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder stringBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param8", APP.encrypt("A")));
            String content = ApiClient.postRequest(stringBuilder, "https://shop.example/store/mobil",
                    "/cart_controls/add_cargo_info_to_cart_request.php", params);
            if (content != null && !content.contentEquals("") && !content.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(content.getBytes()));
                    String returnToken = "";
                    int count = document.getElementsByTagName("row").getLength();
                    for (int a = 0; a < count; a++) {
                        returnToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        // Writes the same balanceStatus and balanceMessage fields that
                        // PaymentBalanceTask writes.
                        balanceStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        balanceMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (returnToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!returnToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(returnToken);
                            APP.updateUserSession(false);
                        }
                        // Any status other than OK or FAIL falls through to "false", which shows
                        // the generic connection error. For example, an unknown status word ends
                        // up as that error.
                        if (balanceStatus.contentEquals("OK")) {
                            return "true";
                        } else if (balanceStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String content) {
            // On success the loading dialog stays open because the reload started here dismisses
            // it. The error and failure branches dismiss it here.
            if (content.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                if (content.contentEquals("true")) {
                    new CartDetailsLoadTask().execute();
                } else if (content.contentEquals("error")) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    APP.showStatus(activity, 2, balanceMessage);
                } else {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }

            }
        }
    }


    /**
     * Posts balanceAmount and returns the same four result strings as the other change tasks.
     */
    public class PaymentBalanceTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... urls) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            params.add(new Pair<>("param2", APP.encrypt(balanceAmount)));
            params.add(new Pair<>("param3", APP.encrypt(APP.country.code)));
            params.add(new Pair<>("param4", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder stringBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param5", APP.encrypt("A")));
            String content = ApiClient.postRequest(stringBuilder, "https://shop.example/store/mobil",
                    "/cart_controls/add_payment_balance_to_cart_request.php", params);
            if (content != null && !content.contentEquals("") && !content.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(content.getBytes()));
                    String returnToken = "";
                    int count = document.getElementsByTagName("row").getLength();
                    for (int a = 0; a < count; a++) {
                        returnToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        balanceStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        balanceMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (returnToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!returnToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(returnToken);
                            APP.updateUserSession(false);
                        }
                        if (balanceStatus.contentEquals("OK")) {
                            return "true";
                        } else if (balanceStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String content) {
            if (content.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (content.contentEquals("true")) {
                // After a successful post the balance controls are locked and dimmed through the
                // activity fields. balanceApplied is set so the next render rewrites the input
                // text.
                balancePriceLayout.setEnabled(false);
                balanceInput.setEnabled(false);
                balanceInput.setFocusable(false);
                balanceInput.setFocusableInTouchMode(false);
                balanceDoneView.setEnabled(false);
                balancePriceLayout.setAlpha(0.5f);
                balanceApplied = true;

                // The icon is reset only when the option is off. When it is on, the selected icon
                // set by the toggle stays.
                if (!sponsorSelected)
                    sponsorCheckView.setImageResource(R.drawable.ic_sponsor_unselected);

                // The reload updates the totals and, through balanceApplied, the input text. It
                // also dismisses the loading dialog.
                new CartDetailsLoadTask().execute();
            } else if (content.contentEquals("error")) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                APP.showStatus(activity, 2, balanceMessage);
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Posts the chosen payment method id, type and provider. On OK it reloads the cart; on FAIL it
     * shows the server message.
     */
    public class PaymentMethodTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... urls) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            params.add(new Pair<>("param2", APP.encrypt(paymentMethodId)));
            params.add(new Pair<>("param3", APP.encrypt(paymentType)));
            params.add(new Pair<>("param4", APP.encrypt(paymentProvider)));
            params.add(new Pair<>("param5", APP.encrypt(APP.country.code)));
            params.add(new Pair<>("param6", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder stringBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param7", APP.encrypt("A")));
            String content = ApiClient.postRequest(stringBuilder, "https://shop.example/store/mobil",
                    "/cart_controls/add_payment_method_to_cart_request.php", params);
            if (content != null && !content.contentEquals("") && !content.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(content.getBytes()));
                    String returnToken = "";
                    int count = document.getElementsByTagName("row").getLength();
                    for (int a = 0; a < count; a++) {
                        returnToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        paymentStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        paymentMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (returnToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!returnToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(returnToken);
                            APP.updateUserSession(false);
                        }
                        if (paymentStatus.contentEquals("OK")) {
                            return "true";
                        } else if (paymentStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String content) {
            if (content.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (content.contentEquals("true")) {
                new CartDetailsLoadTask().execute();
            } else if (content.contentEquals("error")) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                APP.showStatus(activity, 2, paymentMessage);
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * The public field holds the enclosing activity. ReturnToMainListener is given this task on
     * order completion.
     */
    public class SendOrderTask extends AsyncTask<String, Void, String> {
        public final CartDetails cartDetails = CartDetails.this;
        @Override
        public String doInBackground(String... urls) {
            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // Address values come from addressAdapter's row at addressIndex. When that section was
            // never built, empty strings are sent instead.
            params.add(new Pair<>("param2", APP.encrypt(itemCount)));
            params.add(new Pair<>("param3", APP.encrypt(paymentCode)));
            params.add(new Pair<>("param4", APP.encrypt(addressAdapter != null ? addressAdapter.getItem(addressIndex).city : "")));
            params.add(new Pair<>("param5", APP.encrypt(addressAdapter != null ? addressAdapter.getItem(addressIndex).region : "")));
            params.add(new Pair<>("param6", APP.encrypt(addressAdapter != null ? addressAdapter.getItem(addressIndex).address : "")));
            params.add(new Pair<>("param7", APP.encrypt(addressAdapter != null ? addressAdapter.getItem(addressIndex).district : "")));
            params.add(new Pair<>("param8", APP.encrypt(paymentMethodId)));
            params.add(new Pair<>("param9", APP.encrypt(recipientName)));
            // param10 is the id of the row at selectIndex in section 1's adapter.
            params.add(new Pair<>("param10", APP.encrypt(selectAdapter != null ? selectAdapter.items.get(selectIndex).id : "")));
            params.add(new Pair<>("param11", APP.encrypt(addressAdapter != null ? addressAdapter.getItem(addressIndex).id : "")));
            params.add(new Pair<>("param12", APP.encrypt(orderNote)));
            // param13 always carries an encrypted empty string.
            params.add(new Pair<>("param13", APP.encrypt("")));
            params.add(new Pair<>("param14", APP.encrypt(balanceTitle)));
            params.add(new Pair<>("param15", APP.encrypt(balanceNote)));
            params.add(new Pair<>("param16", APP.encrypt(APP.country.pathName)));
            params.add(new Pair<>("param17", APP.encrypt(APP.country.code)));
            params.add(new Pair<>("param18", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder stringBuilder = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param19", APP.encrypt("A")));
            String content = ApiClient.postRequest(stringBuilder, "https://shop.example/store/mobil",
                    "/cart_controls/send_order_request.php", params);
            if (content != null && !content.contentEquals("") && !content.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new ByteArrayInputStream(content.getBytes()));
                    String returnToken = "";
                    int count = document.getElementsByTagName("row").getLength();
                    for (int a = 0; a < count; a++) {
                        returnToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        orderStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        orderMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                        // paymentParams decides the branch in onPostExecute. paymentPart5 is kept
                        // for the completion dialog shown either here or after the payment page.
                        paymentParams = APP.decrypt(APP.getXmlValue(document, "part3"));
                        String gateUrl = APP.decrypt(APP.getXmlValue(document, "part4"));
                        paymentPart5 = APP.decrypt(APP.getXmlValue(document, "part5"));
                    }
                    if (returnToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!returnToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(returnToken);
                            APP.updateUserSession(false);
                        }
                        if (orderStatus.contentEquals("OK")) {
                            return "true";
                        } else if (orderStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String content) {
            // The dialog is dismissed before branching, so every outcome ends with it closed.
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (content.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent i = new Intent(activity, Main.class);
                i.putExtra("call_type", "login");
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if (content.contentEquals("true")) {
                // Non-empty payment parameters open PaymentWebPage for a result under
                // requestCodePayment, which onActivityResult handles. Empty parameters mean the
                // order is finished, so the completion dialog is shown directly.
                if (!paymentParams.contentEquals("")) {
                    startActivityForResult(new Intent(activity, PaymentWebPage.class).putExtra("params", paymentParams).putExtra("sendPart5", paymentPart5), requestCodePayment);
                } else {
                    CompleteOrderDialog dialog = new CompleteOrderDialog(activity, paymentPart5);
                    dialog.setOnDismissListener(new ReturnToMainListener(this));
                    dialog.show();
                }
            } else if (content.contentEquals("error")) {
                // A FAIL status shows the server's order message, and the user stays on the cart.
                APP.showStatus(activity, 2, orderMessage);
            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Rows for section 0. That section's startIndex holds the chosen row and its endIndex the
     * chosen score. CartSectionClickListener handles taps on each row.
     */
    public class BranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final CartDetails cartDetails = CartDetails.this;
        public ArrayList<BranchItem> items;

        public BranchAdapter(ArrayList<BranchItem> items) {
            this.items = items;
        }

        public class BranchHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView imageView;
            public TextView nameView, priceView, branchView, actionView;
            public LinearLayout rootLayout, branchLayout;
            public ImageView infoIcon;

            public BranchHolder(View v) {
                super(v);
                imageView = (SimpleDraweeView) v.findViewById(R.id.img);
                branchLayout = (LinearLayout) v.findViewById(R.id.lay_branch);
                rootLayout = (LinearLayout) v.findViewById(R.id.lay_root);
                nameView = (TextView) v.findViewById(R.id.tv_name);
                priceView = (TextView) v.findViewById(R.id.tv_price);
                branchView = (TextView) v.findViewById(R.id.tv_branch);
                actionView = (TextView) v.findViewById(R.id.tv_action);
                infoIcon = (ImageView) v.findViewById(R.id.img_info);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
            // infalte the item Layout
            View v = ApiClient.inflate(parent, R.layout.c_item_cart_details_extra_row1, parent, false);
            return new BranchHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final BranchHolder itemHolder = (BranchHolder) holder;
            final BranchItem product = items.get(position);
            // The branch line and the info icon appear only for items that have scores. The item's
            // own selectedScoreIndex fills the branch text when it is not -1.
            if (product.scores.size() > 0) {
                itemHolder.branchLayout.setVisibility(View.VISIBLE);
                itemHolder.infoIcon.setVisibility(View.VISIBLE);
                if (product.selectedScoreIndex > -1)
                    itemHolder.branchView.setText(product.scores.get(product.selectedScoreIndex).scoreValue);
            } else {
                itemHolder.branchLayout.setVisibility(View.GONE);
                itemHolder.infoIcon.setVisibility(View.GONE);
            }
            // For example, with startIndex 1 and endIndex 0, row 1 shows "selected" and the value
            // of its first score. If endIndex is -1, the action text is cleared. An item without
            // scores shows the plain select text instead.
            if (extraItems.get(0).startIndex == position) {
                itemHolder.actionView.setSelected(true);
                itemHolder.actionView.setText(getString(R.string.s_selected));
                if (product.scores.size() <= 0)
                    itemHolder.actionView.setText(getString(R.string.s_select2));
                else {
                    if (extraItems.get(0).endIndex > -1)
                        itemHolder.branchView.setText(product.scores.get(extraItems.get(0).endIndex).scoreValue);
                    else
                        itemHolder.actionView.setText("");
                }
            } else {
                // Rows that are not chosen clear their branch text, so a recycled view does not
                // keep another row's score.
                itemHolder.actionView.setSelected(false);
                itemHolder.actionView.setText(product.scores.size() > 0 ? getString(R.string.s_select_branch) : getString(R.string.s_select2));
                itemHolder.branchView.setText("");
            }
            itemHolder.priceView.setText(product.price);
            itemHolder.nameView.setText(product.name);
            itemHolder.imageView.setImageURI(product.imageUrl);
            itemHolder.rootLayout.setOnClickListener(new CartSectionClickListener(this, product, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Rows for the payment-method section. The check icon follows section index 3's startIndex.
     */
    public class ExtraRow3Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final CartDetails cartDetails = CartDetails.this;
        public ArrayList<PaymentInfo> items;

        public ExtraRow3Adapter(ArrayList<PaymentInfo> items) {
            this.items = items;
        }

        public class ExtraRow3Holder extends RecyclerView.ViewHolder {
            public TextView nameView, descView;
            public LinearLayout rootLayout, descLayout;
            public ImageView checkIcon;

            public ExtraRow3Holder(View v) {
                super(v);
                checkIcon = (ImageView) v.findViewById(R.id.img);
                rootLayout = (LinearLayout) v.findViewById(R.id.lay_root);
                nameView = (TextView) v.findViewById(R.id.tv_name);
                descView = (TextView) v.findViewById(R.id.tv_desc);
                descLayout = (LinearLayout) v.findViewById(R.id.lay_desc);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
            // infalte the item Layout
            View v = ApiClient.inflate(parent, R.layout.c_item_cart_details_extra_row3, parent, false);
            return new ExtraRow3Holder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ExtraRow3Holder itemHolder = (ExtraRow3Holder) holder;
            final PaymentInfo product = items.get(position);
            if (extraItems.get(3).startIndex == position)
                itemHolder.checkIcon.setImageResource(R.drawable.ic_pay_selected);
            else
                itemHolder.checkIcon.setImageResource(R.drawable.ic_pay_unselected);
            itemHolder.nameView.setText(product.name);
            itemHolder.rootLayout.setOnClickListener(new PaymentOptionListener(this, position, product));
            // The description area is hidden when an item's description is empty, so recycled rows
            // do not show stale text.
            if (!product.description.contentEquals("")) {
                itemHolder.descView.setText(product.description);
                itemHolder.descLayout.setVisibility(View.VISIBLE);
            } else
                itemHolder.descLayout.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Rows for the section at index 2. getItem supplies the address fields that SendOrderTask
     * sends.
     */
    public class AddressRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final CartDetails cartDetails = CartDetails.this;
        public ArrayList<AddressInfo> items;

        public AddressRowAdapter(ArrayList<AddressInfo> items) {
            this.items = items;
        }

        public class AddressRowHolder extends RecyclerView.ViewHolder {
            public TextView nameView, actionView, actionExpView, addressView;
            public LinearLayout rootLayout;

            public AddressRowHolder(View v) {
                super(v);
                rootLayout = (LinearLayout) v.findViewById(R.id.lay_root);
                nameView = (TextView) v.findViewById(R.id.tv_name);
                actionView = (TextView) v.findViewById(R.id.tv_action);
                actionExpView = (TextView) v.findViewById(R.id.tv_action_exp);
                addressView = (TextView) v.findViewById(R.id.tv_new_address);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
            // infalte the item Layout
            View v = ApiClient.inflate(parent, R.layout.c_item_cart_details_extra_row2, parent, false);
            return new AddressRowHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AddressRowHolder itemHolder = (AddressRowHolder) holder;
            final AddressInfo product = items.get(position);
            // The first row shows the explanation line and the last row shows the extra link with
            // its title. When there is only one row, both appear.
            if (position == 0)
                itemHolder.actionExpView.setVisibility(View.VISIBLE);
            else
                itemHolder.actionExpView.setVisibility(View.GONE);
            if (position == items.size() - 1) {
                itemHolder.addressView.setVisibility(View.VISIBLE);
                itemHolder.addressView.setText(product.title);
            } else
                itemHolder.addressView.setVisibility(View.GONE);

            // The row equal to section 2's startIndex shows the selected label, and every other
            // row shows the edit label.
            if (extraItems.get(2).startIndex == position) {
                itemHolder.actionView.setSelected(true);
                itemHolder.actionView.setText(getString(R.string.s_selected));
            } else {
                itemHolder.actionView.setSelected(false);
                itemHolder.actionView.setText(getString(R.string.s_edit));
            }
            // The listener is attached to every row, but the link is visible only on the last row.
            itemHolder.addressView.setOnClickListener(new OpenNewAddressListener(this, product));
            itemHolder.nameView.setText(product.address + " " + product.district + " " + product.city);
            itemHolder.rootLayout.setOnClickListener(new AddressPickListener(this, position, product));
        }

        /**
         * There is no bounds check, so addressIndex must be a valid row whenever an order is sent.
         */
        public AddressInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Rows for the section at index 1. They use the same layout as the address rows with both
     * extra lines hidden, and the selection follows that section's startIndex.
     */
    public class SelectableRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final CartDetails cartDetails = CartDetails.this;
        public ArrayList<AddressInfo> items;

        public SelectableRowAdapter(ArrayList<AddressInfo> items) {
            this.items = items;
        }

        public class SelectableRowHolder extends RecyclerView.ViewHolder {
            public TextView nameView, actionView, actionExpView, addressView;
            public LinearLayout rootLayout;

            public SelectableRowHolder(View v) {
                super(v);
                rootLayout = (LinearLayout) v.findViewById(R.id.lay_root);
                nameView = (TextView) v.findViewById(R.id.tv_name);
                actionView = (TextView) v.findViewById(R.id.tv_action);
                actionExpView = (TextView) v.findViewById(R.id.tv_action_exp);
                addressView = (TextView) v.findViewById(R.id.tv_new_address);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view_type) {
            // infalte the item Layout
            View v = ApiClient.inflate(parent, R.layout.c_item_cart_details_extra_row2, parent, false);
            return new SelectableRowHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SelectableRowHolder itemHolder = (SelectableRowHolder) holder;
            final AddressInfo product = items.get(position);

            itemHolder.addressView.setVisibility(View.GONE);
            itemHolder.actionExpView.setVisibility(View.GONE);

            if (extraItems.get(1).startIndex == position) {
                itemHolder.actionView.setSelected(true);
                itemHolder.actionView.setText(getString(R.string.s_selected));
            } else {
                itemHolder.actionView.setSelected(false);
                itemHolder.actionView.setText(getString(R.string.s_edit));
            }
            itemHolder.nameView.setText(product.address + " " + product.district + " " + product.city);
            itemHolder.rootLayout.setOnClickListener(new SecondAddressPickListener(this, position, product));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
