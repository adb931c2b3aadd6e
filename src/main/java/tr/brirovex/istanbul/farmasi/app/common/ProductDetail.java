/*
 * Shows one product's detail screen. On creation it posts the product id from the launching intent
 * to the server, splits the decrypted reply into a field list and fills the name, code, prices,
 * image pager, description HTML, rating, favorite state and variant strip. Each server call is an
 * AsyncTask: doInBackground builds an encrypted parameter list, parses the XML reply and stores
 * decoded values in fields of the activity, and onPostExecute reads those fields on the UI thread.
 * A "LOGOUT" token in a reply clears the session and reopens Main for login, while any other
 * non-empty token replaces the current user's suffix. Adding to cart and toggling the favorite
 * need a current user; without one, the profile menu list is loaded instead.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkEventListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.w3c.dom.Document;

import app.data.Path;
import app.data.Token;
import app.data.Card;
import app.data.MenuEntry;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.product.menu.VariantProgressUpdater;
import app.product.menu.MainNavigationClickListener;
import app.product.menu.DismissClickListener;
import app.product.menu.CountryDismissListener;
import app.product.menu.CountrySelectClickListener;
import app.product.menu.MenuItemClickListener;
import app.product.menu.NoOpDismissListener;
import app.network.ApiClient;
import app.product.menu.ProgressUpdater;
import app.dialog.VerticalAlertDialog;
import app.dialog.ZoomImageDialog;
import app.dialog.CountryDialog;
import app.dialog.SlideMenuDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * The activity and loadingDialog fields used throughout are not declared here and come from
 * BaseFragmentActivity; the click handlers show loadingDialog before executing a task, and each
 * task dismisses it in onPostExecute.
 */
public class ProductDetail extends BaseFragmentActivity {
    public ViewPager pager;
    public CirclePageIndicator indicator;
    public TextView tvName;
    public TextView tvCode;
    /**
     * tvPrice shows the older price with a strike-through and is hidden when no second price is
     * sent, while tvNewPrice always shows the price treated as current.
     */
    public TextView tvPrice;
    public TextView tvNewPrice;
    public TextView tvCount;
    public ImageView imgMinus;
    public ImageView imgPlus;
    public TextView tvDone;
    public TextView badgeRight;
    public SimpleDraweeView simpleDraweeView;
    public MaterialRatingBar ratingBar;
    public TextView tvCommentCount;
    public WebView webView;
    public ImageView imgShare;
    public RecyclerView recyclerView;

    /**
     * Favorite toggle; its checked state is set from favoriteFlag after loading, from
     * favoriteState after FavoriteTask, and from variantFavorite after a variant loads.
     */
    public SparkButton sparkView;

    public static final int ZERO_CODE = 0;

    /**
     * One pager page per entry, taken from field 7 split on "[-]"; it must be assigned before an
     * ImagePagerAdapter is attached, because getCount reads its length.
     */
    public String[] imageUrls;
    /**
     * Starts as the "product_id" intent extra and is replaced by the variant id after
     * VariantDetailsTask succeeds, so later cart and favorite requests use the selected variant.
     */
    public String productId;
    /**
     * Fields of the product reply split on "[#]". It starts as an empty array so the click
     * handlers, which check the length before indexing, do nothing useful but do not fail before
     * the first load finishes.
     */
    public String productParts[] = new String[0];
    /**
     * Item count for the cart request, kept between 1 and the stock limit by the minus and plus
     * buttons and reset to 1 after each product load.
     */
    public int quantity = 1;
    /**
     * Filled by AddToCartTask from reply parts 1 to 3: cartResult decides success, cartMessage is
     * shown to the user and cartNotice is passed to APP.setBadgeCount.
     */
    public String cartResult, cartMessage, cartNotice;
    /**
     * Text for the share intent, taken from part3 of the product reply; it stays null until the
     * first load succeeds.
     */
    public String shareText;

    /**
     * Replaced with a new list at the start of each CountryListTask run and handed to
     * CountryDialog when the task succeeds.
     */
    public ArrayList<Path> countries = new ArrayList<>();
    /**
     * Filled by ProfileSettingsTask; the title and subtitle come from parts 2 and 3 of its reply
     * and label the SlideMenuDialog.
     */
    public ArrayList<MenuEntry> profileOptions;
    public String profileTitle, profileSubtitle;

    /**
     * Part2 of the variant reply; only "1" checks the favorite button after a variant loads.
     */
    public String variantFavorite;
    /**
     * favoriteFlag comes from the product load; favoriteResult and favoriteState come from
     * FavoriteTask, where favoriteState "1" means checked.
     */
    public String favoriteFlag, favoriteResult, favoriteState;
    /**
     * Recreated on each ProductDetailsTask run and filled from field 15; the same list object is
     * given to VariantAdapter, so the adapter shows what the last load produced.
     */
    public ArrayList<Token> variants;
    public VariantAdapter variantAdapter;

    /**
     * Both start empty. VariantDetailsTask sends both of them and AddToCartTask sends variantCode,
     * so an empty code is what a cart request carries before any variant is chosen.
     */
    public String variantKey = "";
    public String variantCode = "";
    /**
     * Fields of the variant reply split on "[#]", using the same index layout as productParts; it
     * is null until VariantDetailsTask parses a reply.
     */
    public String variantParts[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.z_product_detail);

        // Read before the load at the end of onCreate, which sends it as param2.
        productId = getIntent().getStringExtra("product_id");

        // The stub must be inflated first, because img_center, img_left, img_right and badge_right
        // only exist in the inflated top-bar layout that the lookups below search.
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_img_img_with_badge);
        stub.inflate();

        ImageView imgCenter = (ImageView) findViewById(R.id.img_center);
        imgCenter.setImageResource(R.drawable.logo_top);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new CloseClickListener(this));

        ((LinearLayout) findViewById(R.id.lay_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field 14 holds the comment data passed on to ProductComment; with fewer than 15
                // fields or an empty value the tap is ignored.
                if (productParts.length > 14 && !productParts[14].contentEquals(""))
                    startActivity(new Intent(activity, ProductComment.class).putExtra("comment_data", productParts[14]));
            }
        });

        ((RelativeLayout) findViewById(R.id.top_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the shared tab host to tab 2 and closes this screen instead of starting
                // a new activity.
                APP.tabHost.setCurrentTab(2);
                finish();
            }
        });

        ImageView imgRight = (ImageView) findViewById(R.id.img_right);
        imgRight.setImageResource(R.drawable.b_ic_basket2);

        tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users add to the cart; without a current user the profile menu list is
                // fetched and shown instead.
                if (APP.currentUser != null) {
                    loadingDialog.show();
                    new AddToCartTask().execute();
                } else {
                    loadingDialog.show();
                    new ProfileSettingsTask().execute();
                }
            }
        });

        badgeRight = (TextView) findViewById(R.id.badge_right);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvPrice = (TextView) findViewById(R.id.tv_price);

        // ORing in the flag keeps any paint flags already set while adding the strike-through.
        tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        tvCount = (TextView) findViewById(R.id.tv_count);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        pager = (ViewPager) findViewById(R.id.pager);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setBackgroundColor(Color.TRANSPARENT);

        ratingBar = (MaterialRatingBar) findViewById(R.id.rating);
        // Five stars with a maximum of 5 means each star stands for one whole rating point.
        ratingBar.setNumStars(5);
        ratingBar.setMax(5);

        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // Variant thumbnails scroll horizontally in normal left-to-right order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        sparkView = (SparkButton) findViewById(R.id.spark);
        sparkView.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                // The library has already toggled the button when this runs; FavoriteTask later
                // sets the state from the server's reply.
                if (APP.currentUser != null) {
                    loadingDialog.show();
                    new FavoriteTask().execute();
                } else {
                    // Without a user nothing can be stored, so the toggle is reverted before the
                    // profile menu is requested.
                    sparkView.setChecked(false);
                    loadingDialog.show();
                    new ProfileSettingsTask().execute();
                }
            }

            @Override
            public void onEventAnimationEnd(ImageView button, boolean buttonState) {
            }

            @Override
            public void onEventAnimationStart(ImageView button, boolean buttonState) {
            }
        });

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.img_new);

        imgMinus = (ImageView) findViewById(R.id.img_minus);
        imgMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quantity never drops below 1; at 1 the tap does nothing. The pre-decrement
                // updates the field before it is shown.
                if (quantity > 1)
                    tvCount.setText("" + --quantity);
            }
        });

        imgPlus = (ImageView) findViewById(R.id.img_plus);
        imgPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field 8 holds the stock limit. A missing or non-numeric value throws
                // NumberFormatException and keeps the default of 100; for example, "3" stops the
                // count at 3, and "0" keeps it at 1.
                int maxAvailableItems = 100;
                try {
                    maxAvailableItems = Integer.parseInt(productParts.length > 8 ? productParts[8] : "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (quantity < maxAvailableItems)
                    tvCount.setText("" + ++quantity);
            }
        });

        imgShare = (ImageView) findViewById(R.id.img_share);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text with the app name as subject; if the product has not loaded,
                // shareText is still null.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.s_share)));
            }
        });

        // Mirrors the shared cart badge count on entry; AddToCartTask repeats this after
        // APP.setBadgeCount changes it.
        if (APP.mainBadgeCount > 0) {
            badgeRight.setVisibility(View.VISIBLE);
            badgeRight.setText("" + APP.mainBadgeCount);
        } else {
            badgeRight.setVisibility(View.GONE);
        }

        // The language value must contain a "-": "en-US" gives Locale("en", "US"), while a value
        // without one makes language[1] throw ArrayIndexOutOfBoundsException.
        String language[] = APP.getLanguage().split("-");
        Locale myLocale = new Locale(language[0], language[1]);

        Configuration configuration = new Configuration();
        configuration.locale = myLocale;

        // Resources looked up after this call, such as the getString calls in the tasks, use the
        // new locale.
        Resources resources = activity.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Starts the first product load; its onPostExecute fills the views and attaches the pager
        // and variant adapters.
        loadingDialog.show();
        new ProductDetailsTask().execute();
    }

    /**
     * Pages over imageUrls. Each page is the inflated view itself, which serves as both the page
     * and its key.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads imageUrls at call time, so the adapter must not be attached before that array
            // is set.
            return imageUrls.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page layout's root view must be a LinearLayout, or this cast throws when a page
            // is removed.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the added view itself as the page key.
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = new View(activity);
            // Inflated with a null parent so the pager can add it itself below.
            view = inflater.inflate(R.layout.c_item_product_detail_pager, null);

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.img);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the zoom dialog with the product name from field 2, or an empty title,
                    // and the tapped page's URL, which the final position captures.
                    new ZoomImageDialog(activity, productParts.length > 2 ? productParts[2] : "", imageUrls[position], null, 1).show();
                }
            });

            imageView.setImageURI(imageUrls[position]);

            container.addView(view);

            return view;
        }
    }

    /**
     * Loads the product's fields, favorite flag, share text and variant list, and returns "login",
     * "true" or "false" as the outcome for onPostExecute.
     */
    public class ProductDetailsTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            // Recreated here, on the background thread, so a reload never appends to the old list.
            variants = new ArrayList<>();

            ArrayList<Pair<String, String>> list = new ArrayList<>();

            // Without a current user the token and user values are sent empty; every value except
            // the token and the default pair passes through APP.encrypt first.
            list.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            list.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            list.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            list.add(new Pair<>("param2", APP.encrypt(productId)));
            list.add(new Pair<>("param3", APP.encrypt(APP.country.pathId)));
            list.add(new Pair<>("param4", APP.encrypt(APP.country.code)));
            list.add(new Pair<>("param5", APP.encrypt(APP.country.getTitle())));
            list.add(new Pair<>("param6", APP.encrypt(APP.country.getSubtitle())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(list, new Pair<>("param7", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/get_product_details.php", list);

            String result = "false";

            // A null, empty or "fail" response skips parsing and leaves the result "false".
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    // Entity references in the reply are not expanded while it is parsed.
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    String token = "";
                    // Values from the last "row" element win. With no rows, token stays empty and
                    // productParts keeps its earlier value; if that is still the empty array,
                    // productParts[1] below throws and the catch leaves "false".
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));

                        productParts = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[#\\]");

                        favoriteFlag = APP.decrypt(APP.getXmlValue(document, "part2"));

                        shareText = APP.decrypt(APP.getXmlValue(document, "part3"));
                    }

                    // A "LOGOUT" token takes priority over any product data and makes
                    // onPostExecute send the user to log in.
                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        // Stores the refreshed token on the current user and saves the session
                        // without logging out.
                        if (!token.contentEquals((CharSequence) "")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // An empty field 1 is treated as "no product", so the result stays
                        // "false".
                        if (!productParts[1].contentEquals((CharSequence) "")) {

                            // Field 15 holds variant sets split on "[--]", each split on "[-]"
                            // into three Token values; for example, "a[-]b[-]c[--]d[-]e" gives
                            // Token(a,b,c) and Token(d,e,"").
                            if (productParts.length > 15 && !productParts[15].contentEquals((CharSequence) "")) {
                                String[] variantSets = productParts[15].split("\\[--\\]");
                                for (int j = 0; j < variantSets.length; j++) {

                                    String[] variantData = variantSets[j].split("\\[-\\]");
                                    Token variantItem = new Token(variantData.length > 0 ? variantData[0] : "", variantData.length > 1 ? variantData[1] : "", variantData.length > 2 ? variantData[2] : "");
                                    variants.add(variantItem);
                                }
                            }

                            result = "true";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Any exception from parsing or decryption is caught above, so the result is "false".
            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            final String result = o.toString();

            if (loadingDialog != null)
                loadingDialog.dismiss();

            // Clears the session, then restarts Main with call_type "login"; CLEAR_TOP removes
            // activities above Main from the task.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // The cart button and the quantity are reset on every successful load.
                tvDone.setVisibility(View.VISIBLE);
                tvDone.setText(getString(R.string.s_add_cart));
                quantity = 1;
                tvName.setText(productParts.length > 2 ? productParts[2] : "");
                tvCode.setText(productParts.length > 3 ? productParts[3] : "");
                tvCommentCount.setText(productParts.length > 12 ? productParts[12] : "");
                tvCount.setText("" + quantity);

                // Field 5 is the second price. If it is missing or starts with "0.00", field 4 is
                // the only price and the strike-through view is hidden; otherwise field 5 is shown
                // as current and field 4 is struck through. For example, fields 4="50" and 5="40"
                // show 40 as current and 50 crossed out, each formatted by APP.formatPrice and
                // followed by field 6. An unparsable number leaves that view's text unchanged.
                if ((productParts.length > 5 ? productParts[5] : "0.00").startsWith("0.00")) {
                    try {
                        tvNewPrice.setText(APP.formatPrice(Double.parseDouble(productParts.length > 4 ? productParts[4] : "0")) + (productParts.length > 6 ? productParts[6] : ""));
                    } catch (NumberFormatException e) {
                    }
                    tvPrice.setVisibility(View.GONE);
                } else {
                    try {
                        tvNewPrice.setText(APP.formatPrice(Double.parseDouble(productParts.length > 5 ? productParts[5] : "0")) + (productParts.length > 6 ? productParts[6] : ""));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        tvPrice.setText(APP.formatPrice(Double.parseDouble(productParts.length > 4 ? productParts[4] : "0")) + (productParts.length > 6 ? productParts[6] : ""));
                    } catch (NumberFormatException e) {
                    }
                }

                // Field 13 is loaded into img_new, and field 11 is HTML rendered in the WebView
                // with an empty base URL.
                simpleDraweeView.setImageURI(productParts.length > 13 ? productParts[13] : "");
                webView.loadDataWithBaseURL("", productParts.length > 11 ? productParts[11] : "", "text/html", "UTF-8", "");

                // Only "1" checks the button and plays its animation; any other value leaves the
                // button as it was.
                if (favoriteFlag.contentEquals("1")) {
                    sparkView.setChecked(true);
                    sparkView.playAnimation();
                }

                // Field 9 is the rating; a missing or non-numeric value leaves it at 0.
                float rating = 0;
                try {
                    rating = Float.parseFloat(productParts.length > 9 ? productParts[9] : "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The rating is handed to ProgressUpdater 250 ms later through a Handler created
                // on the UI thread.
                new Handler().postDelayed(new ProgressUpdater(ProductDetail.this, rating), 250);

                // Field 7 holds image URLs split on "[-]". A missing field splits "" into one
                // empty entry, so the pager still shows one page.
                imageUrls = (productParts.length > 7 ? productParts[7] : "").split("\\[-\\]");

                ImagePagerAdapter adapter = new ImagePagerAdapter();
                pager.setAdapter(adapter);
                indicator.setViewPager(pager);

                // The variant strip is shown only when field 15 is non-empty, which matches the
                // condition used when filling variants in the background.
                if (productParts.length > 15 && !productParts[15].contentEquals("")) {
                    recyclerView.setVisibility(View.VISIBLE);

                    variantAdapter = new VariantAdapter(variants);
                    recyclerView.setAdapter(variantAdapter);
                    variantAdapter.notifyDataSetChanged();
                } else {
                    recyclerView.setVisibility(View.GONE);
                }

            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Fetches the profile menu entries shown to users without a session; the result values follow
     * the same "login", "true" or "false" scheme as the product load.
     */
    public class ProfileSettingsTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            profileOptions = new ArrayList<>();

            ArrayList<Pair<String, String>> list = new ArrayList<>();

            list.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            list.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            list.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            list.add(new Pair<>("param2", APP.encrypt(APP.country.getTitle())));
            list.add(new Pair<>("param3", APP.encrypt("A")));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(list, new Pair<>("param4", APP.encrypt("1")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/account_panel/get_profile_settings_data_list.php", list);

            String result = "false";

            // Unlike the other tasks, an empty response is not rejected here; parsing "" throws
            // and the catch keeps "false".
            if (response != null && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    String[] dataParts = new String[0];
                    String token = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));

                        // Menu rows are split on "[##]" and each row's fields on "[#]"; an empty
                        // part1 splits to one empty string, so the check below keeps "false".
                        dataParts = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");

                        profileTitle = APP.decrypt(APP.getXmlValue(document, "part2"));

                        profileSubtitle = APP.decrypt(APP.getXmlValue(document, "part3"));
                    }

                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!token.contentEquals((CharSequence) "")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // With no "row" element, dataParts is still the empty array and indexing
                        // it throws, which the catch turns into "false".
                        if (!dataParts[0].contentEquals("")) {
                            for (int j = 0; j < dataParts.length; j++) {
                                String[] menuData = dataParts[j].split("\\[#\\]");

                                // Missing trailing fields become empty strings, so a row with
                                // three fields still gives a MenuEntry with eight arguments.
                                MenuEntry listItem = new MenuEntry(menuData.length > 0 ? menuData[0] : "", menuData.length > 1 ? menuData[1] : "", menuData.length > 2 ? menuData[2] : "", menuData.length > 3 ? menuData[3] : "", menuData.length > 4 ? menuData[4] : "", menuData.length > 5 ? menuData[5] : "", menuData.length > 6 ? menuData[6] : "", menuData.length > 7 ? menuData[7] : "");
                                profileOptions.add(listItem);
                            }
                            result = "true";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            final String result = o.toString();

            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {

                // With a current user the dialog shows its path; otherwise it falls back to the
                // server's subtitle. Item taps and dismissal are handled by MenuItemClickListener
                // and NoOpDismissListener.
                SlideMenuDialog dialog = new SlideMenuDialog(activity, APP.currentUser != null ? APP.currentUser.getPath() : profileSubtitle, profileTitle);
                dialog.setMenuItems(profileOptions);
                dialog.listView.setOnItemClickListener(new MenuItemClickListener(ProductDetail.this, dialog));
                dialog.setOnDismissListener(new NoOpDismissListener(ProductDetail.this));
                dialog.show();
            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Loads the country list for CountryDialog. It returns "true" even when the list is empty,
     * because only a parse failure or a missing response yields "false".
     */
    public class CountryListTask extends AsyncTask {
        /**
         * Exposes the enclosing activity through the task object, which is what
         * CountryDismissListener receives.
         */
        public final ProductDetail detail = ProductDetail.this;

        @Override
        public Object doInBackground(Object[] objects) {
            // Replaced before the request so a failed load leaves an empty list rather than old
            // entries.
            countries = new ArrayList<>();

            ArrayList<Pair<String, String>> list = new ArrayList<>();

            list.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            list.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            list.add(new Pair<>("param1", APP.encrypt("")));
            list.add(new Pair<>("param2", APP.encrypt("A")));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(list, new Pair<>("param3", APP.encrypt(APP.languageId)));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/account_panel/get_country_data_list.php", list);

            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    String[] dataParts = new String[0];
                    String token = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));

                        dataParts = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");

                        // Part2 is decrypted and its value discarded.
                        APP.decrypt(APP.getXmlValue(document, "part2"));
                    }

                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    }

                    if (!token.contentEquals((CharSequence) "")) {
                        if (APP.currentUser != null)
                            APP.currentUser.setSuffix(token);
                        APP.updateUserSession(false);
                    }

                    // An empty first row skips building the list, but the task still returns
                    // "true" below.
                    if (!dataParts[0].contentEquals("")) {
                        for (int j = 0; j < dataParts.length; j++) {
                            String[] itemParts = dataParts[j].split("\\[#\\]");

                            ArrayList<Card> vats = new ArrayList<>();

                            // Field 7 holds sub-items split on "[--]" and then "[-]" into Card
                            // objects; for example, "x[-]18[--]y[-]8" gives two Cards, each with
                            // an empty third value.
                            if (itemParts.length > 7 && !itemParts[7].contentEquals("")) {
                                String[] vatSplit = itemParts[7].split("\\[--\\]");
                                for (int k = 0; k < vatSplit.length; k++) {
                                    String[] vatItem = vatSplit[k].split("\\[-\\]");
                                    Card newItem = new Card(vatItem.length > 0 ? vatItem[0] : "", vatItem.length > 1 ? vatItem[1] : "", vatItem.length > 2 ? vatItem[2] : "");
                                    vats.add(newItem);
                                }
                            }

                            // Fields 0 to 6 fill the Path, and missing ones become empty strings.
                            Path newItem = new Path(
                                    itemParts.length > 0 ? itemParts[0] : "",
                                    itemParts.length > 1 ? itemParts[1] : "",
                                    itemParts.length > 2 ? itemParts[2] : "",
                                    itemParts.length > 3 ? itemParts[3] : "",
                                    itemParts.length > 4 ? itemParts[4] : "",
                                    itemParts.length > 5 ? itemParts[5] : "",
                                    itemParts.length > 6 ? itemParts[6] : "",
                                    vats);
                            countries.add(newItem);
                        }
                    }

                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        public void onPostExecute(Object o) {
            final String result = o.toString();

            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {

                // The third argument is true; CountryDismissListener gets this task and the
                // dialog.
                CountryDialog dialog = new CountryDialog(activity, countries, true);
                dialog.setOnDismissListener(new CountryDismissListener(this, dialog));
                dialog.show();
            } else
                APP.showStatus(activity, 1, activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Posts the quantity and variant code for the current productId to the cart. It returns
     * "login", "true", "error" (the server said FAIL) or "false" (no usable reply).
     */
    public class AddToCartTask extends AsyncTask {
        public final ProductDetail detail = ProductDetail.this;

        @Override
        public Object doInBackground(Object[] objects) {
            ArrayList<Pair<String, String>> list = new ArrayList<>();

            list.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            list.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            list.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            list.add(new Pair<>("param2", APP.encrypt(productId)));
            // The quantity is read on the background thread at request time, so the value shown
            // when the tap happened is what gets sent.
            list.add(new Pair<>("param3", APP.encrypt("" + quantity)));
            list.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
            list.add(new Pair<>("param5", APP.encrypt(APP.country.code)));
            list.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            list.add(new Pair<>("param7", APP.encrypt("A")));
            // variantCode is still empty unless a variant has been chosen.
            list.add(new Pair<>("param8", APP.encrypt(variantCode)));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(list, new Pair<>("param9", APP.encrypt("")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/cart_controls/insert_items_to_chart.php", list);

            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    String token = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));

                        cartResult = APP.decrypt(APP.getXmlValue(document, "part1"));

                        cartMessage = APP.decrypt(APP.getXmlValue(document, "part2"));

                        cartNotice = APP.decrypt(APP.getXmlValue(document, "part3"));
                    }

                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    }

                    if (!token.contentEquals((CharSequence) "")) {
                        if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                        APP.updateUserSession(false);
                    }

                    // Any cartResult other than exactly "FAIL" counts as success. If part1 was
                    // never read and cartResult is null, the call throws and the catch gives
                    // "false".
                    if (cartResult.contentEquals("OK") || !cartResult.contentEquals("FAIL"))
                        return "true";
                    return "error";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        public void onPostExecute(Object o) {
            final String result = o.toString();

            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // Updates the shared badge from cartNotice; the badge view below then reads
                // APP.mainBadgeCount.
                APP.setBadgeCount(2, cartNotice);

                // The dialog shows the server's cartMessage; its negative button leads to
                // MainNavigationClickListener and its positive button to DismissClickListener.
                VerticalAlertDialog dialog = new VerticalAlertDialog(activity, 0, getString(R.string.s_info), cartMessage, getString(R.string.s_continue_shopping), getString(R.string.s_goto_cart), true);
                dialog.negativeView.setOnClickListener(new MainNavigationClickListener(this, dialog));
                dialog.positiveView.setOnClickListener(new DismissClickListener(this, dialog));
                dialog.show();

                // Refreshes the top-bar badge from the count just set, hiding it at zero or below.
                if (APP.mainBadgeCount > 0) {
                    badgeRight.setVisibility(View.VISIBLE);
                    badgeRight.setText("" + APP.mainBadgeCount);
                } else {
                    badgeRight.setVisibility(View.GONE);
                }
            } else if (result.contentEquals("error"))
                APP.showStatus(activity, 2, cartMessage);
            else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Sends a favorite toggle for the current productId and sets the spark button from the state
     * the server reports.
     */
    public class FavoriteTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            ArrayList<Pair<String, String>> list = new ArrayList<>();

            list.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            list.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            list.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            list.add(new Pair<>("param2", APP.encrypt(productId)));
            // The current quantity is sent along with the product id.
            list.add(new Pair<>("param3", APP.encrypt("" + quantity)));
            list.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
            list.add(new Pair<>("param5", APP.encrypt(APP.country.getTitle())));
            list.add(new Pair<>("param6", APP.encrypt("A")));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(list, new Pair<>("param7", APP.encrypt("2")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/favorites/add_remove_favorite.php", list);

            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    String token = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));

                        favoriteResult = APP.decrypt(APP.getXmlValue(document, "part1"));

                        favoriteState = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }

                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    }

                    if (!token.contentEquals((CharSequence) "")) {
                        if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                        APP.updateUserSession(false);
                    }

                    // Success means favoriteResult is anything but "FAIL". An "error" result is
                    // not matched separately in onPostExecute, so it falls through to the generic
                    // connection message.
                    if (favoriteResult.contentEquals("OK") || !favoriteResult.contentEquals("FAIL"))
                        return "true";
                    return "error";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        public void onPostExecute(Object o) {
            final String result = o.toString();

            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // The button follows the server's state rather than the user's tap, so a rejected
                // toggle is reverted here.
                if (favoriteState.contentEquals("1")) {
                    sparkView.setChecked(true);
                } else
                    sparkView.setChecked(false);
            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Shows one thumbnail for each variant Token; it holds the same list object that
     * ProductDetailsTask filled.
     */
    public class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantHolder> {

        public ArrayList<Token> items;
        public final ProductDetail detail = ProductDetail.this;

        public VariantAdapter(ArrayList<Token> variants) {
            // The list is stored, not copied, so later changes to it show up after
            // notifyDataSetChanged.
            this.items = variants;
        }

        @Override
        public VariantHolder onCreateViewHolder(ViewGroup parent, int p) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_item_product_variant, parent, false);
            return new VariantHolder(v);
        }

        @Override
        public void onBindViewHolder(VariantHolder holder, int position) {
            // The Token's tokenType value is used as the thumbnail's image URI.
            holder.image.setImageURI(items.get(position).tokenType);

            // The position is captured when the row is bound; the tap is handled by
            // CountrySelectClickListener with this adapter.
            holder.rootLayout.setOnClickListener(new CountrySelectClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the thumbnail and the clickable root row of c_item_product_variant.
         */
        public class VariantHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView image;
            public LinearLayout rootLayout;

            public VariantHolder(View view) {
                super(view);

                image = (SimpleDraweeView) view.findViewById(R.id.img);
                rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            }
        }
    }

    /**
     * Loads the selected variant's details with the same index layout as the product and redraws
     * the product views with them. The variant strip, quantity and cart button are left as they
     * are.
     */
    public class VariantDetailsTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            ArrayList<Pair<String, String>> list = new ArrayList<>();

            list.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            list.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            list.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // variantKey and variantCode are sent as they stand when the task runs.
            list.add(new Pair<>("param2", APP.encrypt(variantKey)));
            list.add(new Pair<>("param3", APP.encrypt(variantCode)));
            list.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
            list.add(new Pair<>("param5", APP.encrypt(APP.country.code)));
            list.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(list, new Pair<>("param7", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/get_product_selected_variant_details.php", list);

            String result = "false";

            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    String token = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));

                        // Values from the last "row" element win; with no rows, variantParts stays
                        // null, and variantParts[1] below throws, which the catch turns into
                        // "false".
                        variantParts = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[#\\]");

                        variantFavorite = APP.decrypt(APP.getXmlValue(document, "part2"));

                        // Part3 is decrypted and discarded.
                        APP.decrypt(APP.getXmlValue(document, "part3"));
                    }

                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!token.contentEquals((CharSequence) "")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // An empty field 1 means no variant, so the result stays "false".
                        if (!variantParts[1].contentEquals("")) {
                            result = "true";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(Object o) {
            final String result = o.toString();

            if (loadingDialog != null)
                loadingDialog.dismiss();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (result.contentEquals("true")) {
                // Adopts the variant's id so AddToCartTask and FavoriteTask act on the variant.
                // This line is only reached when field 1 is non-empty, so the fallback keeps the
                // old id only in theory.
                productId = variantParts.length > 1 ? variantParts[1] : productId;

                tvName.setText(variantParts.length > 2 ? variantParts[2] : "");
                tvCode.setText(variantParts.length > 3 ? variantParts[3] : "");
                tvCommentCount.setText(variantParts.length > 12 ? variantParts[12] : "");
                // The current quantity is kept and redisplayed rather than reset, unlike the
                // product load.
                tvCount.setText("" + quantity);

                // Chooses the current and struck-through prices from fields 4 to 6 by the same
                // rule as the product load.
                if ((variantParts.length > 5 ? variantParts[5] : "0.00").startsWith("0.00")) {
                    try {
                        tvNewPrice.setText(APP.formatPrice(Double.parseDouble(variantParts.length > 4 ? variantParts[4] : "0")) + (variantParts.length > 6 ? variantParts[6] : ""));
                    } catch (NumberFormatException e) {
                    }
                    tvPrice.setVisibility(View.GONE);
                } else {
                    try {
                        tvNewPrice.setText(APP.formatPrice(Double.parseDouble(variantParts.length > 5 ? variantParts[5] : "0")) + (variantParts.length > 6 ? variantParts[6] : ""));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        tvPrice.setText(APP.formatPrice(Double.parseDouble(variantParts.length > 4 ? variantParts[4] : "0")) + (variantParts.length > 6 ? variantParts[6] : ""));
                    } catch (NumberFormatException e) {
                    }
                }

                simpleDraweeView.setImageURI(variantParts.length > 13 ? variantParts[13] : "");
                webView.loadDataWithBaseURL("", variantParts.length > 11 ? variantParts[11] : "", "text/html", "UTF-8", "");

                // Only "1" checks the button; any other value leaves the favorite state from
                // earlier in place.
                if (variantFavorite.contentEquals("1")) {
                    sparkView.setChecked(true);
                    sparkView.playAnimation();
                }

                float rating = 0;
                try {
                    rating = Float.parseFloat(variantParts.length > 9 ? variantParts[9] : "");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // VariantProgressUpdater gets the variant's rating 250 ms later on the UI thread.
                new Handler().postDelayed(new VariantProgressUpdater(ProductDetail.this, rating), 250);

                // A new adapter is attached because ImagePagerAdapter reads imageUrls directly and
                // the page count may have changed.
                imageUrls = (variantParts.length > 7 ? variantParts[7] : "").split("\\[-\\]");

                ImagePagerAdapter adapter = new ImagePagerAdapter();
                pager.setAdapter(adapter);
                indicator.setViewPager(pager);
            } else
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
