/*
 * Shows a product list for one category and lets the user narrow or reorder it with a price sort,
 * a point sort, a toggle to a fixed category, typed search text or a scanned barcode. Each action
 * sets shared fields such as categoryId, sortId, searchText or barcode, then starts one of three
 * AsyncTasks. Each task posts encrypted parameters to the store API, parses the XML reply on a
 * background thread and hands a result string to onPostExecute on the main thread. A result of
 * "true" replaces products and rebuilds ListAdapter or GridAdapter; a result of "login" ends the
 * session and returns to Main. The sort dialogs read priceSortItems and pointSortItems, which only
 * ProductListTask fills.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.twotoasters.jazzylistview.JazzyGridView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.dialog.ListAlertDialog;
import app.data.Note;
import app.core.model.Product;
import app.data.Tag;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.network.LoadingDialog;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class Products extends BaseFragmentActivity {

    /**
     * Alias of this activity, used as the Context for intents, dialogs and inflaters inside
     * anonymous listeners and inner classes, where a plain this would refer to the inner object.
     */
    public Activity activity2;
    /**
     * Rows behind both adapters. A list or search task replaces this list, never appends to it,
     * when it succeeds. The grid's click position indexes it directly to find a product id.
     */
    public ArrayList<Product> products = new ArrayList<Product>();
    public int scanRequestCode = IntentIntegrator.REQUEST_CODE; // Code to identify onResult callback
    /**
     * Camera index passed to the scanner as the SCAN_CAMERA_ID extra. onActivityResult flips it
     * between 0 and 1 each time the scanner returns RESULT_FIRST_USER.
     */
    public int cameraId = 0;
    /**
     * True while the toggle has set categoryId and categoryType to "3". The next tap restores the
     * initial values captured in onCreate.
     */
    public boolean oppoFilterOn = false;

    // UI
    public JazzyGridView gridView;
    /**
     * Shown before the initial load, sort, filter and barcode requests, and dismissed in every
     * task's onPostExecute whatever the outcome.
     */
    public LoadingDialog progressDialog;
    public LinearLayout listChoiceLayout, priceSortLayout,
            pointSortLayout, oppoLayout;
    public TextView badgeView, emptyView, oppoText;
    public ImageView listChoiceImage;
    public EditText searchEdit;

    /**
     * Inputs and outputs shared with the tasks. barcode feeds BarcodeSearchTask, searchText feeds
     * SearchTask, sortId feeds both list and search requests, and the category pair feeds
     * ProductListTask. BarcodeSearchTask writes barcodeStatus and barcodeProductId for its own
     * onPostExecute. The initial copies let the toggle restore the category the screen was opened
     * with.
     */
    public String barcode = "", searchText, barcodeStatus, barcodeProductId,
            sortId = "", categoryId = "", initialCategoryId = "",
            categoryType = "", initialCategoryType = "";
    /**
     * Raw records from the reply, split on "[##]". Each record is then split on "[#]" into fields.
     */
    public String[] productRows, priceSortRows, pointSortRows;
    /**
     * Price sort choices. tagName is shown in the dialog, and tagColor of the chosen item becomes
     * sortId.
     */
    public ArrayList<Tag> priceSortItems;
    /**
     * Point sort choices. noteTitle is shown in the dialog, and noteBody of the chosen item
     * becomes sortId.
     */
    public ArrayList<Note> pointSortItems;
    /**
     * Set once after the first layout pass, scaled to 99% of the grid's width and 94% of its
     * height. GridAdapter sizes each cell from itemWidth.
     */
    public int itemWidth = 0, gridHeight = 0;
    public int viewMode = 0; // 0: one column, 1: two columns

    /**
     * Both adapters are created anew on every mode switch and every successful result rather than
     * being notified of changes. Each one reads the products field on every call.
     */
    public ListAdapter listAdapter;
    public GridAdapter gridAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The scanner returning RESULT_FIRST_USER is handled as a request to switch cameras. The
        // code flips cameraId and starts a new scan right away, returning before any barcode is
        // parsed.
        if (requestCode == scanRequestCode && resultCode == Activity.RESULT_FIRST_USER) {
            // Example: with cameraId 0 the relaunched scan asks for camera 1, and the next switch
            // goes back to 0.
            if (cameraId == 0)
                cameraId = 1;
            else
                cameraId = 0;

            IntentIntegrator integrator = new IntentIntegrator(activity2);
            integrator.setCaptureActivity(ScannerActivity.class);
            if (cameraId >= 0) {
                integrator.addExtra("SCAN_CAMERA_ID", cameraId);
            }
            integrator.initiateScan();
            return;
        }

        // parseActivityResult returns null when the request code is not the scanner's, so only
        // those results reach the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            String contents = result.getContents();
            // Contents are null when the scan was cancelled, and then nothing happens.
            if (contents != null) {
                barcode = contents;

                progressDialog.show();
                // The "" argument is ignored by doInBackground; the scanned code reaches the task
                // through the barcode field.
                new BarcodeSearchTask().execute("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity2 = Products.this;

        progressDialog = new LoadingDialog(activity2, true);
        setContentView(R.layout.z_products);

        // getStringExtra returns null when the extra is absent, so both categoryId and
        // initialCategoryId would then be null.
        categoryId = getIntent().getStringExtra("category_id");
        initialCategoryId = categoryId;
        // Without a category_type extra, both type fields keep their initial "".
        if (getIntent().hasExtra("category_type")) {
            categoryType = getIntent().getStringExtra("category_type");
            initialCategoryType = categoryType;
        }

        // Initialize top buttons
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_img_img_with_badge);
        stub.inflate();

        ImageView logo = (ImageView) findViewById(R.id.img_center);
        logo.setImageResource(R.drawable.logo_top);

        ImageView topLeftImage = (ImageView) findViewById(R.id.img_left);
        topLeftImage.setImageResource(R.drawable.b_ic_prew_white);
        topLeftImage.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout topLeftButton = (LinearLayout) findViewById(R.id.top_left);
        topLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout scanButton = (LinearLayout) findViewById(R.id.lay_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(activity2);
                integrator.setCaptureActivity(ScannerActivity.class);
                if (cameraId >= 0)
                    integrator.addExtra("SCAN_CAMERA_ID", cameraId);
                integrator.initiateScan();
            }
        });

        RelativeLayout topRightButton = (RelativeLayout) findViewById(R.id.top_right);
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the app-wide tab host to index 2 before closing, so the user lands on
                // that tab.
                APP.tabHost.setCurrentTab(2);

                finish();
            }
        });

        ImageView topRightImage = (ImageView) findViewById(R.id.img_right);
        topRightImage.setImageResource(R.drawable.b_ic_basket2);

        badgeView = (TextView) findViewById(R.id.badge_right);
        oppoText = (TextView) findViewById(R.id.tvOppo);

        // Create grid view for product list
        gridView = (JazzyGridView) findViewById(R.id.list);
        // Starts in one column to match viewMode 0 and the ListAdapter that ProductListTask
        // attaches for that mode.
        gridView.setNumColumns(1);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used directly as an index into products. This works because both
                // adapters map position n to products.get(n).
                startActivity(new Intent(activity2, ProductDetail.class)
                        .putExtra("product_id", products.get(position).id) );
            }
        });

        listChoiceLayout = (LinearLayout) findViewById(R.id.list_choise);
        listChoiceImage = (ImageView) findViewById(R.id.list_choise_img);
        priceSortLayout = (LinearLayout) findViewById(R.id.price_sort);
        pointSortLayout = (LinearLayout) findViewById(R.id.point_sort);
        oppoLayout = (LinearLayout) findViewById(R.id.oppo_products);

        searchEdit = (EditText) findViewById(R.id.et_search);
        emptyView = (TextView) findViewById(R.id.empty_view);

        // The grid's size is zero until it has been laid out, so it is read in a global layout
        // listener that removes itself on its first call. Example: a grid 1080 px wide gives
        // itemWidth 1069 (1069.2 truncated), so GridAdapter cells are 534 px square.
        gridView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override public void onGlobalLayout() {
                                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                itemWidth = gridView.getMeasuredWidth();
                                gridHeight = gridView.getMeasuredHeight();

                                float width = itemWidth * 0.99f;
                                float height = gridHeight * 0.94f;

                                itemWidth = (int) width;
                                gridHeight = (int) height;
                            }
                        });

        priceSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog titles are built in the same order as priceSortItems, so the dialog's
                // selectedIndex maps back to the matching item.
                String temp[] = new String[priceSortItems.size()];
                for (int i = 0; i < priceSortItems.size(); i++) {
                    temp[i] = priceSortItems.get(i).tagName;
                }

                final ListAlertDialog sortDialog = new ListAlertDialog(
                        activity2, getResources().getString(R.string.s_sort),
                        getResources().getString(R.string.c_choose),
                        getResources().getString(R.string.s_cancel), temp, true);
                sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A negative selectedIndex means no choice was made, and sortId and the
                        // list stay unchanged.
                        if (sortDialog.selectedIndex > -1) {
                            // Only one sortId is kept, so a price sort replaces any earlier point
                            // sort. The same value is also sent by SearchTask.
                            sortId = priceSortItems.get(sortDialog.selectedIndex).tagColor;
                            progressDialog.show();
                            new ProductListTask().execute();
                        }
                    }
                });
                sortDialog.show();
            }
        });

        pointSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The point dialog mirrors the price dialog, with titles in the same order as
                // pointSortItems.
                String temp[] = new String[pointSortItems.size()];
                for (int i = 0; i < pointSortItems.size(); i++) {
                    temp[i] = pointSortItems.get(i).noteTitle;
                }

                final ListAlertDialog sortDialog = new ListAlertDialog(
                        activity2, getResources().getString(R.string.s_sort),
                        getResources().getString(R.string.c_choose),
                        getResources().getString(R.string.s_cancel), temp, true);
                sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (sortDialog.selectedIndex > -1) {
                            // A point sort id replaces any earlier price sort id in the shared
                            // sortId.
                            sortId = pointSortItems.get(sortDialog.selectedIndex).noteBody;
                            progressDialog.show();
                            new ProductListTask().execute();
                        }
                    }
                });
                sortDialog.show();
            }
        });

        listChoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between a one-column ListAdapter (viewMode 0) and a two-column
                // GridAdapter (viewMode 1). The stored viewMode decides which adapter
                // ProductListTask attaches after later reloads.
                if (viewMode == 0) {
                    gridView.setNumColumns(2);

                    gridAdapter = new GridAdapter();
                    gridView.setAdapter(null);
                    gridView.setAdapter(gridAdapter);

                    listChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ci_list));
                    viewMode = 1;
                } else if (viewMode == 1) {
                    gridView.setNumColumns(1);

                    listAdapter = new ListAdapter();
                    gridView.setAdapter(null);
                    gridView.setAdapter(listAdapter);

                    listChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ci_collection));
                    viewMode = 0;

                }
            }
        });

        // Toggle on sets both category fields to "3" and bolds the label. Toggle off restores the
        // initial pair and sets the label back to normal. Each tap reloads the list through
        // ProductListTask, and sortId is kept.
        oppoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oppoFilterOn) {
                    categoryId = initialCategoryId;
                    categoryType = initialCategoryType;
                    oppoText.setTypeface(null, Typeface.NORMAL);
                } else {
                    categoryId = "3";
                    categoryType = "3";
                    oppoText.setTypeface(null, Typeface.BOLD);
                }
                oppoFilterOn = !oppoFilterOn;

                progressDialog.show();
                new ProductListTask().execute();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change starts a request. Non-empty text runs SearchTask. Clearing the
                // box runs ProductListTask to bring back the category list.
                searchText = searchEdit.getText().toString();

                if (!searchText.contentEquals("")) {
                    new SearchTask().execute();
                } else {
                    new ProductListTask().execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initial load, using the category from the intent and an empty sortId.
        progressDialog.show();
        new ProductListTask().execute();
    }

    @Override public void onResume() {
        super.onResume();

        // The badge is refreshed on every resume so a count changed on other screens shows here. A
        // count of zero or below hides it.
        if (APP.mainBadgeCount <= 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText("" + APP.mainBadgeCount);
        }
    }

    /**
     * Loads the category's products and both sort choice lists in a single request. doInBackground
     * returns "login", "true" or "false" typed as Object, and onPostExecute casts it back to
     * String.
     */
    public class ProductListTask extends AsyncTask<String, Void, Object> {
        public ArrayList<Product> loaded;

        @Override public Object doInBackground(String... params) {
            // The sort lists are replaced here on the background thread, before the request is
            // sent, so they stay empty until parsing fills them.
            loaded = new ArrayList<Product>();
            priceSortItems = new ArrayList<Tag>();
            pointSortItems = new ArrayList<Note>();

            // The access_token value and the APP.defaultText pair go out as they are; every other
            // value goes through APP.encrypt. Without a current user, the token and the host are
            // both sent as empty strings.
            ArrayList<Pair<String, String>> paramPairs = new ArrayList<>();
            paramPairs.add(new Pair<>("access_token",
                    APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            paramPairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramPairs.add(new Pair<>("param1",
                    APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            paramPairs.add(new Pair<>("param2", APP.encrypt(categoryId)));
            paramPairs.add(new Pair<>("param3", APP.encrypt(categoryType)));
            paramPairs.add(new Pair<>("param4", APP.encrypt(sortId)));
            paramPairs.add(new Pair<>("param5", APP.encrypt(APP.country.pathId)));
            paramPairs.add(new Pair<>("param6", APP.encrypt(APP.country.code)));
            paramPairs.add(new Pair<>("param7", APP.encrypt(APP.country.getSubtitle())));
            paramPairs.add(new Pair<>("param8", APP.encrypt(APP.country.getTitle())));
            paramPairs.add(new Pair<>("param9", APP.encrypt("A")));

            // A null or "fail" reply skips parsing and yields "false".
            String result = ApiClient.requestPost("https://api.store.example/mobile", "/get_product_list.php", paramPairs);
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(result
                            .getBytes()));

                    String tk = "";
                    // The loop index is never used, so each pass makes the same getXmlValue calls
                    // on the whole document. With no row element the body never runs: tk stays "",
                    // and the arrays keep their last values, or null on the first run, in which
                    // case indexing them below throws into the catch.
                    NodeList nodeList1 = doc.getElementsByTagName("row");
                    for (int i = 0; i < nodeList1.getLength(); i++) {
                        tk = APP.decrypt(APP.getXmlValue(doc, "token"));
                        productRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        priceSortRows = APP.decrypt(APP.getXmlValue(doc, "part2")).split("\\[##\\]");
                        pointSortRows = APP.decrypt(APP.getXmlValue(doc, "part3")).split("\\[##\\]");
                    }

                    // A "LOGOUT" token makes onPostExecute end the session on the main thread.
                    if (tk.contentEquals("LOGOUT")) {
                        return "login";
                    }

                    // Update auth
                    if (!tk.contentEquals("")) {
                        if (APP.currentUser != null)
                            APP.currentUser.setSuffix(tk);

                        APP.updateUserSession(false);
                    }

                    // Parsing goes on only when part2 is non-empty. An empty part decrypts to "",
                    // and "".split gives [""], so this check returns "false" even when products
                    // exist.
                    if (!priceSortRows[0].contentEquals("")) {
                        // An empty part1 means zero products. This still returns "true", and
                        // onPostExecute then shows emptyView.
                        if (!productRows[0].contentEquals("")) {
                            for (int i = 0; i < productRows.length; i++) {
                                // String.split drops trailing empty fields, so "a[#]b[#][#]" gives
                                // length 2. The ternaries pad the missing positions, so here the
                                // eight later constructor arguments are "".
                                String temp[] = productRows[i].split("\\[#\\]");
                                Product p = new Product(temp.length > 0 ? temp[0] : "",
                                        temp.length > 1 ? temp[1] : "",
                                        temp.length > 2 ? temp[2] : "",
                                        temp.length > 3 ? temp[3] : "",
                                        temp.length > 4 ? temp[4] : "",
                                        temp.length > 5 ? temp[5] : "",
                                        temp.length > 6 ? temp[6] : "",
                                        temp.length > 7 ? temp[7] : "",
                                        temp.length > 8 ? temp[8] : "",
                                        temp.length > 9 ? temp[9] : "");
                                loaded.add(p);
                            }
                        }

                        // Each price row becomes a Tag from its first two fields. A row with a
                        // single field gets "" as the second.
                        for (int i = 0; i < priceSortRows.length; i++) {
                            String temp[] = priceSortRows[i].split("\\[#\\]");
                            Tag t = new Tag(temp.length > 0 ? temp[0] : "",
                                    temp.length > 1 ? temp[1] : "");
                            priceSortItems.add(t);
                        }

                        // Each point row becomes a Note in the same way, with a missing second
                        // field passed as "".
                        for (int i = 0; i < pointSortRows.length; i++) {
                            String temp[] = pointSortRows[i].split("\\[#\\]");
                            Note n = new Note(temp.length > 0 ? temp[0] : "",
                                    temp.length > 1 ? temp[1] : "");
                            pointSortItems.add(n);
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        /**
         * Runs on the main thread. The dialog is dismissed before the result is checked, so it
         * closes on every outcome.
         */
        @Override public void onPostExecute(Object result1) {
            String result = (String) result1;
            if (progressDialog != null)
                progressDialog.dismiss();

            // Expired session: updateUserSession(true) is called, then Main is started with
            // call_type "login". If Main is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
            // the activities above it.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity2, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // products is replaced only on success, so a failed reload leaves the previous
                // list on screen.
                products = loaded;
                if (products.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // The adapter is rebuilt for the current viewMode, so a reload after switching
                    // keeps the layout the user chose.
                    if (viewMode == 1) {
                        gridView.setNumColumns(2);

                        gridAdapter = new GridAdapter();
                        gridView.setAdapter(null);
                        gridView.setAdapter(gridAdapter);

                        listChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ci_list));
                    } else if (viewMode == 0) {
                        gridView.setNumColumns(1);

                        listAdapter = new ListAdapter();
                        gridView.setAdapter(null);
                        gridView.setAdapter(listAdapter);

                        listChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ci_collection));
                    }
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A "false" result shows the connection error message through APP.showStatus with
                // code 1.
                APP.showStatus(activity2, 1, getResources().getString(
                        R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Runs a text search with the same session and parsing steps as ProductListTask, but against a
     * different endpoint. The reply carries only product rows, so the sort lists are left
     * unchanged.
     */
    public class SearchTask extends AsyncTask<String, Void, Object> {
        public ArrayList<Product> loaded;

        @Override public Object doInBackground(String... params) {
            loaded = new ArrayList<Product>();

            ArrayList<Pair<String, String>> paramPairs = new ArrayList<>();
            paramPairs.add(new Pair<>("access_token",
                    APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            paramPairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramPairs.add(new Pair<>("param1",
                    APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // searchText is read on the background thread. The text watcher sets it just before
            // execute.
            paramPairs.add(new Pair<>("param2", APP.encrypt(searchText)));
            paramPairs.add(new Pair<>("param3", APP.encrypt(APP.country.pathId)));
            paramPairs.add(new Pair<>("param4", APP.encrypt(APP.country.code)));
            paramPairs.add(new Pair<>("param5", APP.encrypt(APP.country.getSubtitle())));
            paramPairs.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            paramPairs.add(new Pair<>("param7", APP.encrypt("A")));
            paramPairs.add(new Pair<>("param8", APP.encrypt(sortId)));

            String result = ApiClient.requestPost("https://api.store.example/mobile", "/get_search_result.php", paramPairs);
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(result
                            .getBytes()));

                    String tk = "";
                    NodeList nodeList1 = doc.getElementsByTagName("row");
                    // As in ProductListTask, the loop index is unused and every pass reads the
                    // same document-level values.
                    for (int i = 0; i < nodeList1.getLength(); i++) {
                        tk = APP.decrypt(APP.getXmlValue(doc, "token"));
                        productRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }

                    // A "LOGOUT" token leads to the same session reset as in ProductListTask.
                    if (tk.contentEquals("LOGOUT")) {
                        return "login";
                    }

                    // Update auth
                    if (!tk.contentEquals("")) {
                        if (APP.currentUser != null)
                            APP.currentUser.setSuffix(tk);

                        APP.updateUserSession(false);
                    }

                    // No sort check applies here. An empty part1 returns "true" with an empty
                    // list, which shows emptyView.
                    if (!productRows[0].contentEquals("")) {
                        for (int i = 0; i < productRows.length; i++) {
                            String temp[] = productRows[i].split("\\[#\\]");
                            Product p = new Product(temp.length > 0 ? temp[0] : "",
                                    temp.length > 1 ? temp[1] : "",
                                    temp.length > 2 ? temp[2] : "",
                                    temp.length > 3 ? temp[3] : "",
                                    temp.length > 4 ? temp[4] : "",
                                    temp.length > 5 ? temp[5] : "",
                                    temp.length > 6 ? temp[6] : "",
                                    temp.length > 7 ? temp[7] : "",
                                    temp.length > 8 ? temp[8] : "",
                                    temp.length > 9 ? temp[9] : "");
                            loaded.add(p);
                        }
                    }

                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override public void onPostExecute(Object result1) {
            String result = (String) result1;
            if (progressDialog != null)
                progressDialog.dismiss();

            // Same session reset and return to Main as in ProductListTask.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity2, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // A successful search replaces products, and a failed one keeps the current list.
                products = loaded;
                if (products.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Search results are always shown in one column with ListAdapter, and viewMode
                    // is left as it was. The next list reload therefore returns to the mode the
                    // user chose.
                    gridView.setNumColumns(1);

                    listAdapter = new ListAdapter();
                    gridView.setAdapter(null);
                    gridView.setAdapter(listAdapter);
                    listChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.ci_collection));
                } else {
                    gridView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                APP.showStatus(activity2, 1, getResources().getString(
                        R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Builds one-column rows from c_product_item1. Each call reads the activity's products field,
     * so a new adapter must be attached after products is replaced.
     */
    public class ListAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ListAdapter() {
            inflater = LayoutInflater.from(activity2);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int arg0) {
            return products.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            Product product = products.get(arg0);

            // A new row is inflated, and its views looked up, only when no recycled view is
            // offered. Recycled rows get their cached holder back through the view tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.c_product_item1, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (AppCompatTextView) convertView.findViewById(R.id.title1);
                viewHolder.point = (AppCompatTextView) convertView.findViewById(R.id.point1);
                viewHolder.pastPrice = (AppCompatTextView) convertView.findViewById(R.id.past_price1);
                viewHolder.newPrice = (AppCompatTextView) convertView.findViewById(R.id.new_price1);
                viewHolder.number = (AppCompatTextView) convertView.findViewById(R.id.no1);
                viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.img1);
                viewHolder.ratingBar = (MaterialRatingBar) convertView.findViewById(R.id.rating);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The strike-through flag is OR'd into the current flags, so applying it again on a
            // recycled row changes nothing.
            viewHolder.pastPrice.setPaintFlags(
                    viewHolder.pastPrice.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.title.setText(product.title);
            // The same point string is shown in parentheses and parsed below as the star rating.
            viewHolder.point.setText("(" + product.point + ")");
            viewHolder.pastPrice.setText(product.pastPrice + " " + product.currency);
            viewHolder.newPrice.setText(product.newPrice + " " + product.currency);
            viewHolder.number.setText(product.number);
            viewHolder.image.setImageURI(Uri.parse(product.imageUrl));

            // A point that is not a number leaves the rating at 0. Example: "4.6" parses to 4.6f,
            // and the int cast sets progress to 4.
            float ratingValue = 0;
            try {
                ratingValue = Float.parseFloat(product.point);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // With max 5 and five stars, each unit of progress is one whole star.
            viewHolder.ratingBar.setNumStars(5);
            viewHolder.ratingBar.setMax(5);
            final float finalRatingValue = ratingValue;
            // The progress is set 250 ms later through a Handler on the main thread. On API 24 and
            // above, the two-argument setProgress animates the change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewHolder.ratingBar.setProgress((int) finalRatingValue, true);
                    } else {
                        viewHolder.ratingBar.setProgress((int) finalRatingValue);
                    }
                }
            }, 250);

            return convertView;
        }

        public class ViewHolder {
            public AppCompatTextView title;
            public AppCompatTextView point;
            public AppCompatTextView pastPrice;
            public AppCompatTextView newPrice;
            public AppCompatTextView number;
            public SimpleDraweeView image;
            public MaterialRatingBar ratingBar;
        }
    }

    /**
     * Builds two-column square cells from c_product_item2. It reads products the same way
     * ListAdapter does.
     */
    public class GridAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public GridAdapter() {
            inflater = LayoutInflater.from(activity2);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int arg0) {
            return products.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ViewHolder viewHolder;
            final ViewHolder finalViewHolder;
            Product product = products.get(arg0);

            // Views are looked up only for a newly inflated cell; recycled cells reuse the holder
            // kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.c_product_item2, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (AppCompatTextView) convertView.findViewById(R.id.title2);
                viewHolder.point = (AppCompatTextView) convertView.findViewById(R.id.point2);
                viewHolder.pastPrice = (AppCompatTextView) convertView.findViewById(R.id.past_price2);
                viewHolder.newPrice = (AppCompatTextView) convertView.findViewById(R.id.new_price2);
                viewHolder.number = (AppCompatTextView) convertView.findViewById(R.id.no2);
                viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.img2);
                viewHolder.ratingBar = (MaterialRatingBar) convertView.findViewById(R.id.rating);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A final copy of the holder, so the delayed Runnable can use it.
            finalViewHolder = viewHolder;

            // Each cell is a square of half of itemWidth. itemWidth is set by the layout listener
            // in onCreate, and stays 0 until that listener runs.
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(itemWidth / 2, itemWidth / 2));

            // OR-ing the strike-through flag again on a recycled cell leaves the flags unchanged.
            viewHolder.pastPrice.setPaintFlags(
                    viewHolder.pastPrice.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.title.setText(product.title);
            viewHolder.point.setText("(" + product.point + ")");
            viewHolder.pastPrice.setText(product.pastPrice + " " + product.currency);
            viewHolder.newPrice.setText(product.newPrice + " " + product.currency);
            viewHolder.number.setText(product.number);
            viewHolder.image.setImageURI(Uri.parse(product.imageUrl));

            // A point that is not a number leaves the rating at 0, and the int cast drops any
            // fraction.
            float ratingValue = 0;
            try {
                ratingValue = Float.parseFloat(product.point);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            viewHolder.ratingBar.setNumStars(5);
            viewHolder.ratingBar.setMax(5);
            final float finalRatingValue = ratingValue;
            // As in ListAdapter, the rating is applied 250 ms later, animated on API 24 and above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        finalViewHolder.ratingBar.setProgress((int) finalRatingValue, true);
                    } else {
                        finalViewHolder.ratingBar.setProgress((int) finalRatingValue);
                    }
                }
            }, 250);

            return convertView;
        }

        public class ViewHolder {
            public AppCompatTextView title;
            public AppCompatTextView point;
            public AppCompatTextView pastPrice;
            public AppCompatTextView newPrice;
            public AppCompatTextView number;
            public SimpleDraweeView image;
            public MaterialRatingBar ratingBar;
        }
    }

    /**
     * Looks up one product by the scanned barcode. The reply gives a status in part1 and a product
     * id, or a message, in part2.
     */
    public class BarcodeSearchTask extends AsyncTask<String, Void, Object> {
        @Override public Object doInBackground(String... params) {
            ArrayList<Pair<String, String>> paramPairs = new ArrayList<>();
            paramPairs.add(new Pair<>("access_token",
                    APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            paramPairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramPairs.add(new Pair<>("param1",
                    APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // The barcode field is set in onActivityResult just before this task starts.
            paramPairs.add(new Pair<>("param2", APP.encrypt(barcode)));
            paramPairs.add(new Pair<>("param3", APP.encrypt(APP.country.pathId)));
            paramPairs.add(new Pair<>("param4", APP.encrypt(APP.country.code)));
            paramPairs.add(new Pair<>("param5", APP.encrypt(APP.country.getSubtitle())));
            paramPairs.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            paramPairs.add(new Pair<>("param7", APP.encrypt("A")));

            String result = ApiClient.requestPost("https://api.store.example/mobile", "/get_search_product_with_barcode.php", paramPairs);
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(result
                            .getBytes()));

                    String tk = "";
                    NodeList nodeList1 = doc.getElementsByTagName("row");
                    // The loop index is unused. With no row element, barcodeStatus keeps its
                    // earlier value, or null on the first run, so the status check below throws
                    // into the catch and the task returns "false".
                    for (int i = 0; i < nodeList1.getLength(); i++) {
                        tk = APP.decrypt(APP.getXmlValue(doc, "token"));
                        barcodeStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        barcodeProductId = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }

                    // A "LOGOUT" token resets the session in onPostExecute, as in the other tasks.
                    if (tk.contentEquals("LOGOUT")) {
                        return "login";
                    }

                    // Update auth
                    if (!tk.contentEquals("")) {
                        if (APP.currentUser != null)
                            APP.currentUser.setSuffix(tk);

                        APP.updateUserSession(false);
                    }

                    // Status "OK" returns "true" and "FAIL" returns "error". Any other status
                    // falls through to "false".
                    if (barcodeStatus.contentEquals("OK")) {
                        return "true";
                    } else if (barcodeStatus.contentEquals("FAIL")) {
                        return "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override public void onPostExecute(Object result1) {
            String result = (String) result1;
            if (progressDialog != null)
                progressDialog.dismiss();

            // Same session reset and return to Main as in the other tasks.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity2, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // On success, the product detail screen opens for the id the server returned.
                startActivity(new Intent(activity2, ProductDetail.class)
                        .putExtra("product_id", barcodeProductId));
            } else if (result.contentEquals("error")) {
                // On "FAIL", part2 holds the text to show, which APP.showStatus displays with code
                // 2.
                APP.showStatus(activity2, 2, barcodeProductId);
            } else {
                // A failed request or an unknown status shows the connection error message with
                // code 1.
                APP.showStatus(activity2, 1, getResources().getString(
                        R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
