/*
 * Loads an online catalog from the server in the background and shows it as two linked pagers: one
 * for page images and one for the products of the current page. LoadCatalogTask parses the XML
 * reply into catalog names, page labels, image URLs, sections and per-page product lists, and only
 * then builds the layout and wires the listeners. Those listener objects receive this activity,
 * and the code here and in them shares its public fields, with currentPage and currentProductIndex
 * steering what is shown. updatePageControls rebuilds the product pager for the current page, and
 * updateProductControls refreshes the product arrows. Tapping add on a product stores its counter
 * in quantity and runs AddToCartTask, which updates the basket badge.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.data.Marker;
import app.data.Product;
import app.dialog.ZoomImageDialog;
import app.listing.AdvanceCatalogPageListener;
import app.listing.BannerPageChangeListener;
import app.listing.CatalogItemClickListener;
import app.listing.CatalogPageChangeListener;
import app.listing.CloseCatalogListener;
import app.listing.NextBannerListener;
import app.listing.NextCatalogPageListener;
import app.listing.NoOpClickListener;
import app.listing.PreviousBannerListener;
import app.listing.PreviousCatalogPageListener;
import app.listing.RewindCatalogPageListener;
import app.listing.ShowDropDownListener;
import app.network.LoadingDialog;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * The fields are public, and each listener created in LoadCatalogTask.onPostExecute receives this
 * activity, so the listeners share this state directly.
 */
public class OnlineCatalog extends BaseFragmentActivity
{
    public static final int DEFAULT_INDEX = 0;

    /**
     * All view fields stay null until LoadCatalogTask succeeds and onPostExecute looks them up, so
     * nothing may touch them before that.
     */
    public LinearLayout gotoPageLayout;
    public BetterSpinner pageSpinner;
    public TextView catalogNameView;
    public TextView selectedPageView;
    public TextView totalPageView;
    public TextView badgeView;
    public ImageView prevPageButton;
    public ImageView nextPageButton;
    public ImageView prevButton;
    public ImageView nextButton;
    public ImageView prevProductButton;
    public ImageView nextProductButton;
    public RelativeLayout basketLayout;
    public ViewPager imagePager;
    public ViewPager productPager;
    /**
     * Filled by LoadCatalogTask from part1, with one Marker per section block.
     */
    public ArrayList<Marker> sections;
    /**
     * One product list per page block from part3, in page order, so index i holds the products of
     * page i whenever the server sends as many blocks as pages.
     */
    public ArrayList<ArrayList<Product>> pageProducts;
    /**
     * Element 0 is shown as the catalog name, and elements 0 and 1 form the header of the zoom
     * dialog.
     */
    public String[] catalogNames;
    /**
     * The entries of the page spinner; the last label is also shown as the total page count.
     */
    public String[] pageLabels;
    /**
     * One entry per page of the image pager, which takes its page count from the length of this
     * array.
     */
    public String[] pageImageUrls;
    public String title;
    /**
     * The products of currentPage, swapped by updatePageControls and read live by
     * ProductPagerAdapter and AddToCartTask.
     */
    public ArrayList<Product> currentProducts;
    /**
     * The status, message and badgeCount fields are written by AddToCartTask.doInBackground and
     * read in its onPostExecute.
     */
    public String status;
    public String message;
    public String badgeCount;
    /**
     * -1 until a catalog has loaded, then set to 0 before any code indexes with it.
     */
    public int currentPage = -1;
    public int currentProductIndex = -1;
    /**
     * Held as text, because it is copied straight from a product's counter view and sent as it is.
     */
    public String quantity = "1";

    /**
     * Re-syncs the page labels and both pairs of page arrows with currentPage, then rebuilds the
     * product pager for that page. For example, with 5 labels, page 0 disables only the previous
     * arrows, page 4 disables only the next arrows, and page 2 enables all four. With a single
     * label, page 0 disables both sides.
     */
    public final void updatePageControls()
    {
        // If currentPage lies past the labels, the selected-page text is left blank so the array
        // is not indexed.
        if (this.pageLabels.length > this.currentPage) {
            this.selectedPageView.setText(this.pageLabels[this.currentPage]);
        }
        else {
            this.selectedPageView.setText("");
        }
        // Shows the last label rather than a computed count, so labels "1,2,...,24" display "24"
        // as the total.
        this.totalPageView.setText(this.pageLabels[this.pageLabels.length - 1]);

        // Only the first or last page can disable an arrow; any page strictly between them takes
        // the else branch and enables everything.
        if ((this.currentPage <= 0) || (this.currentPage >= this.pageLabels.length - 1)) {
            if (this.currentPage == 0) {
                this.prevButton.setEnabled(false);
                this.prevPageButton.setEnabled(false);
                this.prevButton.setAlpha(0.5F);
                this.prevPageButton.setAlpha(0.5F);
            }
            else {
                this.prevButton.setEnabled(true);
                this.prevPageButton.setEnabled(true);
                this.prevButton.setAlpha(1.0F);
                this.prevPageButton.setAlpha(1.0F);
            }

            if (this.currentPage == this.pageLabels.length - 1) {
                this.nextButton.setEnabled(false);
                this.nextPageButton.setEnabled(false);
                this.nextButton.setAlpha(0.5F);
                this.nextPageButton.setAlpha(0.5F);
            }
            else {
                this.nextButton.setEnabled(true);
                this.nextPageButton.setEnabled(true);
                this.nextButton.setAlpha(1.0F);
                this.nextPageButton.setAlpha(1.0F);
            }
        }
        else {
            this.nextButton.setEnabled(true);
            this.nextPageButton.setEnabled(true);
            this.nextButton.setAlpha(1.0F);
            this.nextPageButton.setAlpha(1.0F);
            this.prevButton.setEnabled(true);
            this.prevPageButton.setEnabled(true);
            this.prevButton.setAlpha(1.0F);
            this.prevPageButton.setAlpha(1.0F);
        }

        // Any page change starts again at the first product of the new page.
        this.currentProductIndex = 0;
        // If the server sent fewer product blocks than pages, the page gets an empty list and the
        // product pager shows nothing.
        this.currentProducts = this.pageProducts.size() > this.currentPage ? this.pageProducts.get(this.currentPage) : new ArrayList<Product>();
        OnlineCatalog.ProductPagerAdapter productPagerAdapter = new OnlineCatalog.ProductPagerAdapter();
        // Detaching the old adapter here clears the pager at once, before the new one arrives.
        this.productPager.setAdapter(null);

        // The new adapter is attached a little later so the pager drops its old pages first
        Handler handler2 = new Handler();
        // The adapter reads currentProducts live, so if the page changes again within the 250 ms,
        // the pager that gets attached shows the newest page's list.
        handler2.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                OnlineCatalog.this.productPager.setAdapter(productPagerAdapter);
            }
        }, 250L);
        // Runs at once, against the new list and index 0, without waiting for the delayed adapter.
        updateProductControls();
    }

    /**
     * Enables or disables the product arrows for currentProductIndex within currentProducts. For
     * example, with 3 products, index 1 enables both arrows and index 2 disables only next. With
     * one product, index 0 is both first and last, so both arrows are disabled.
     */
    public final void updateProductControls()
    {
        if ((this.currentProductIndex <= 0) || (this.currentProductIndex >= this.currentProducts.size() - 1)) {
            if (this.currentProductIndex == 0) {
                this.prevProductButton.setEnabled(false);
                this.prevProductButton.setAlpha(0.5F);
            }
            else {
                this.prevProductButton.setEnabled(true);
                this.prevProductButton.setAlpha(1.0F);
            }

            if (this.currentProductIndex == this.currentProducts.size() - 1) {
                this.nextProductButton.setEnabled(false);
                this.nextProductButton.setAlpha(0.5F);
            }
            else {
                this.nextProductButton.setEnabled(true);
                this.nextProductButton.setAlpha(1.0F);
            }
        }
        else {
            this.prevProductButton.setEnabled(true);
            this.prevProductButton.setAlpha(1.0F);
            this.nextProductButton.setEnabled(true);
            this.nextProductButton.setAlpha(1.0F);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the loading dialog is shown here, because the content view is set only after the
        // catalog loads.
        super.onCreate(savedInstanceState);
        // activity and loadingDialog are not declared in this class, and the tasks and adapters
        // below use both of them.
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);

        Intent intent = getIntent();
        // The title extra is kept until onPostExecute puts it in the top bar.
        title = intent.getStringExtra("title");

        loadingDialog.show();
        new LoadCatalogTask().execute();
    }

    /**
     * Returns "login" when the server sends the LOGOUT token, "true" after a successful parse, and
     * "false" for any other outcome.
     */
    public class LoadCatalogTask extends AsyncTask<String, Integer, String> {
        public LoadCatalogTask() {}

        @Override
        public String doInBackground(String... params) {
            // Fresh lists are made on each run, so running the task again replaces the old data
            // instead of adding to it.
            OnlineCatalog.this.sections = new ArrayList<>();
            OnlineCatalog.this.pageProducts = new ArrayList<>();

            ArrayList<Pair<String, String>> postParametersToSend = new ArrayList<>();
            // Sends the current user's suffix, or an empty string without a user; a token in the
            // reply replaces that suffix below.
            postParametersToSend.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postParametersToSend.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            postParametersToSend.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postParametersToSend.add(new Pair<>("param2", APP.encrypt(APP.languageId)));
            // param3 goes to addParamAndCreateBuilder separately, not into the list of POST pairs.
            StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(postParametersToSend, new Pair<>("param3", APP.encrypt("A")));

            String response = ApiClient.postRequest(urlBuilder, "https://catalog-api.example/STORE/mobil", "/get_online_catalog.php", postParametersToSend);

            // A null reply, an empty reply and the literal "fail" all skip parsing and return
            // "false".
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList nodeList = document.getElementsByTagName("row");

                    String[] sectionRows = new String[0];
                    String[] banners = new String[0];
                    String token = "";

                    // Each pass reads the same document-level values through getXmlValue, so any
                    // number of row elements gives one set of values. With no row, the arrays stay
                    // empty, sectionRows[0] then throws, and the catch turns that into "false".
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        sectionRows = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                        OnlineCatalog.this.catalogNames = APP.decrypt(APP.getXmlValue(document, "part2")).split("\\[#\\]");
                        banners = APP.decrypt(APP.getXmlValue(document, "part3")).split("\\[###\\]");
                        OnlineCatalog.this.pageLabels = APP.decrypt(APP.getXmlValue(document, "part4")).split(",");
                        OnlineCatalog.this.pageImageUrls = APP.decrypt(APP.getXmlValue(document, "part5")).split("\\[#\\]");
                    }

                    // LOGOUT is checked before any list is filled, so sections and pageProducts
                    // stay empty in that case.
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    }
                    // A non-empty token replaces the stored suffix and refreshes the session with
                    // false, and an empty token leaves both alone.
                    if (!token.contentEquals("")) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix(token);
                        }
                        APP.updateUserSession(false);
                    }

                    // Sections are separated by [##], their fields by [#]
                    if (!sectionRows[0].contentEquals("")) {
                        // For example, part1 "a[#]b[#]c[#]d[##]e[#]f" gives the Markers (a,b,c,d)
                        // and (e,f,"",""), because missing fields become empty strings.
                        for (int k = 0; k < sectionRows.length; k++) {
                            String[] sectionFields = sectionRows[k].split("\\[#\\]");

                            Marker section = new Marker(sectionFields.length > 0 ? sectionFields[0] : "", sectionFields.length > 1 ? sectionFields[1] : "", sectionFields.length > 2 ? sectionFields[2] : "", sectionFields.length > 3 ? sectionFields[3] : "");
                            OnlineCatalog.this.sections.add(section);
                        }
                    }

                    // Pages are separated by [###], products of a page by [##], product fields by [#]
                    if (!banners[0].contentEquals("")) {
                        // For example, "p1[#]x[##]p2[###]p3" gives page 0 with two products and
                        // page 1 with one. Each Product takes up to 16 fields, and any field not
                        // sent is filled with an empty string.
                        for (int k = 0; k < banners.length; k++) {
                            ArrayList<Product> currentProducts = new ArrayList<>();
                            String[] products = banners[k].split("\\[##\\]");

                            for (int m = 0; m < products.length; m++) {
                                String[] productFields = products[m].split("\\[#\\]");
                                Product product = new Product(productFields.length > 0 ? productFields[0] : "", productFields.length > 1 ? productFields[1] : "", productFields.length > 2 ? productFields[2] : "", productFields.length > 3 ? productFields[3] : "", productFields.length > 4 ? productFields[4] : "", productFields.length > 5 ? productFields[5] : "", productFields.length > 6 ? productFields[6] : "", productFields.length > 7 ? productFields[7] : "", productFields.length > 8 ? productFields[8] : "", productFields.length > 9 ? productFields[9] : "", productFields.length > 10 ? productFields[10] : "", productFields.length > 11 ? productFields[11] : "", productFields.length > 12 ? productFields[12] : "", productFields.length > 13 ? productFields[13] : "",
                                        productFields.length > 14 ? productFields[14] : "", productFields.length > 15 ? productFields[15] : "");

                                currentProducts.add(product);
                            }
                            OnlineCatalog.this.pageProducts.add(currentProducts);
                        }
                    }
                    // Success does not depend on the counts, so a reply with no sections or pages
                    // still returns "true".
                    return "true";
                }
                catch (Exception e) {
                    // Any parse or decrypt exception, or an index out of range, falls through to
                    // "false".
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        public void onPostExecute(String status) {
            // Dismissed first on every outcome, so the dialog opened in onCreate never stays up.
            if (OnlineCatalog.this.loadingDialog != null) {
                OnlineCatalog.this.loadingDialog.dismiss();
            }

            if (status.contentEquals("login")) {
                // The session is refreshed with true, and Main is started with call_type "login"
                // and flags that clear the stack above it.
                APP.updateUserSession(true);
                Intent intent = new Intent(OnlineCatalog.this.activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                OnlineCatalog.this.startActivity(intent);
            }
            else if (status.contentEquals("true")) {
                // The layout is set only on success, and every findViewById below depends on this
                // call coming first.
                OnlineCatalog.this.setContentView(R.layout.z_layout_online_catalog);

                // The stub must be inflated before tv_title, img_left and top_left can be found,
                // since those views come from b_top_img_txt_emp.
                ViewStub stub = (ViewStub) OnlineCatalog.this.findViewById(R.id.lay_stub);
                stub.setLayoutResource(R.layout.b_top_img_txt_emp);
                stub.inflate();

                TextView tvTitle = (TextView) OnlineCatalog.this.findViewById(R.id.tv_title);
                tvTitle.setTextColor(OnlineCatalog.this.getResources().getColor(R.color.a_black11));
                tvTitle.setText(OnlineCatalog.this.title);

                ImageView imgLeft = (ImageView) OnlineCatalog.this.findViewById(R.id.img_left);
                imgLeft.setImageResource(R.drawable.b_ic_prew_white);
                imgLeft.setColorFilter(OnlineCatalog.this.getResources().getColor(R.color.a_black11));

                LinearLayout topLeft = (LinearLayout) OnlineCatalog.this.findViewById(R.id.top_left);
                topLeft.setOnClickListener(new CloseCatalogListener(OnlineCatalog.this));

                OnlineCatalog.this.productPager = ((ViewPager) OnlineCatalog.this.findViewById(R.id.pager_product));
                OnlineCatalog.this.imagePager = ((ViewPager) OnlineCatalog.this.findViewById(R.id.pager));

                OnlineCatalog.this.catalogNameView = ((TextView) OnlineCatalog.this.findViewById(R.id.tv_catalog_name));
                OnlineCatalog.this.selectedPageView = ((TextView) OnlineCatalog.this.findViewById(R.id.tv_selected_page));
                OnlineCatalog.this.totalPageView = ((TextView) OnlineCatalog.this.findViewById(R.id.tv_total_page));
                OnlineCatalog.this.badgeView = ((TextView) OnlineCatalog.this.findViewById(R.id.tv_badge));

                OnlineCatalog.this.pageSpinner = ((BetterSpinner) OnlineCatalog.this.findViewById(R.id.spinner1));
                // Clears all four compound drawables the spinner would show.
                OnlineCatalog.this.pageSpinner.setCompoundDrawables(null, null, null, null);

                // The spinner's entries are the page labels, so a label's position matches a page
                // index.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(OnlineCatalog.this.activity, android.R.layout.simple_dropdown_item_1line, OnlineCatalog.this.pageLabels);
                OnlineCatalog.this.pageSpinner.setAdapter(adapter);
                OnlineCatalog.this.pageSpinner.setOnItemClickListener(new CatalogItemClickListener(OnlineCatalog.this));

                OnlineCatalog.this.gotoPageLayout = ((LinearLayout) OnlineCatalog.this.findViewById(R.id.lay_goto_page));
                OnlineCatalog.this.gotoPageLayout.setOnClickListener(new ShowDropDownListener(OnlineCatalog.this));

                OnlineCatalog.this.basketLayout = ((RelativeLayout) OnlineCatalog.this.findViewById(R.id.lay_basket));
                // The basket area gets NoOpClickListener.
                OnlineCatalog.this.basketLayout.setOnClickListener(new NoOpClickListener(OnlineCatalog.this));

                OnlineCatalog.this.nextPageButton = ((ImageView) OnlineCatalog.this.findViewById(R.id.img_page_next));
                OnlineCatalog.this.nextPageButton.setOnClickListener(new NextCatalogPageListener(OnlineCatalog.this));

                OnlineCatalog.this.prevPageButton = ((ImageView) OnlineCatalog.this.findViewById(R.id.img_page_prew));
                OnlineCatalog.this.prevPageButton.setOnClickListener(new PreviousCatalogPageListener(OnlineCatalog.this));

                // prevButton and nextButton, along with prevPageButton and nextPageButton, are
                // enabled and dimmed in pairs by updatePageControls.
                OnlineCatalog.this.prevButton = ((ImageView) OnlineCatalog.this.findViewById(R.id.img_prew));
                OnlineCatalog.this.prevButton.setOnClickListener(new RewindCatalogPageListener(OnlineCatalog.this));


                OnlineCatalog.this.nextButton = ((ImageView) OnlineCatalog.this.findViewById(R.id.img_next));
                OnlineCatalog.this.nextButton.setOnClickListener(new AdvanceCatalogPageListener(OnlineCatalog.this));

                OnlineCatalog.this.nextProductButton = ((ImageView) OnlineCatalog.this.findViewById(R.id.img_product_next));
                OnlineCatalog.this.nextProductButton.setOnClickListener(new NextBannerListener(OnlineCatalog.this));

                OnlineCatalog.this.prevProductButton = ((ImageView) OnlineCatalog.this.findViewById(R.id.img_product_prew));
                OnlineCatalog.this.prevProductButton.setOnClickListener(new PreviousBannerListener(OnlineCatalog.this));

                // Without any catalog names, the name view is left blank instead of indexing an
                // empty array.
                OnlineCatalog.this.catalogNameView.setText(OnlineCatalog.this.catalogNames.length > 0 ? OnlineCatalog.this.catalogNames[0] : "");

                // Set before the image adapter and updatePageControls, because both index by
                // currentPage.
                OnlineCatalog.this.currentPage = 0;

                OnlineCatalog.ImagePagerAdapter imagePagerAdapter = new OnlineCatalog.ImagePagerAdapter();
                // The page-change listener is added before the adapter is set, so it is in place
                // for the following setCurrentItem call.
                OnlineCatalog.this.imagePager.addOnPageChangeListener(new CatalogPageChangeListener(OnlineCatalog.this));
                OnlineCatalog.this.imagePager.setAdapter(imagePagerAdapter);
                OnlineCatalog.this.imagePager.setCurrentItem(OnlineCatalog.this.currentPage);

                OnlineCatalog.this.currentProductIndex = 0;
                // Only the listener is attached here; updatePageControls provides the first
                // product adapter.
                OnlineCatalog.this.productPager.addOnPageChangeListener(new BannerPageChangeListener(OnlineCatalog.this));

                // Builds the arrows, labels and product pager for page 0.
                OnlineCatalog.this.updatePageControls();
            }
            else {
                // On failure only a type 1 status with the connection error text is shown, and the
                // content view stays unset.
                APP.showStatus(OnlineCatalog.this.activity, 1, OnlineCatalog.this.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

/**
 * Shows one page image per URL, so its page count follows pageImageUrls and not pageLabels.
 */
public class ImagePagerAdapter
  extends PagerAdapter
{
  public ImagePagerAdapter() {}

  @Override
  public int getCount()
  {
    return OnlineCatalog.this.pageImageUrls.length;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    LayoutInflater inflater = (LayoutInflater)OnlineCatalog.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the view is added to the container by hand before it is
    // returned.
    View view = inflater.inflate(R.layout.c_item_online_catalog_image, null);

    SimpleDraweeView mImg = (SimpleDraweeView)view.findViewById(R.id.img);
    mImg.setImageURI(OnlineCatalog.this.pageImageUrls[position]);

    // A tap opens ZoomImageDialog for the image at currentPage, under a header made of the first
    // two catalog names joined by a newline, with an empty part for any name that is missing.
    view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
              String header = (OnlineCatalog.this.catalogNames.length>0?OnlineCatalog.this.catalogNames[0]:"") + "\n" +
                      (OnlineCatalog.this.catalogNames.length>1?OnlineCatalog.this.catalogNames[1]:"");

              ZoomImageDialog zoomImageDialog = new ZoomImageDialog(OnlineCatalog.this.activity, header, OnlineCatalog.this.pageImageUrls[currentPage], null, 1);
              zoomImageDialog.show();
            }
        });

    // The view itself is returned as the page key, which isViewFromObject relies on.
    container.addView(view);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // Removes the same view that instantiateItem added.
    container.removeView((LinearLayout)object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
}

/**
 * Shows one page per product in currentProducts, with its own quantity counter and an add button.
 */
public class ProductPagerAdapter
  extends PagerAdapter
{
  public ProductPagerAdapter() {}

  @Override
  public int getCount()
  {
    // Reads the field at call time, which is why swapping currentProducts and then attaching a new
    // adapter shows the new page.
    return OnlineCatalog.this.currentProducts.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    LayoutInflater inflater = (LayoutInflater)OnlineCatalog.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.c_item_online_catalog_product, null);

    TextView discountView = (TextView)view.findViewById(R.id.discount);
    // For example, a discount of "20" is shown as "% 20".
    discountView.setText(new StringBuilder().append("% ").append(OnlineCatalog.this.currentProducts.get(position).discount).toString());

    TextView titleView = (TextView)view.findViewById(R.id.title);
    titleView.setText(OnlineCatalog.this.currentProducts.get(position).title);

    TextView nameView = (TextView)view.findViewById(R.id.name);
    nameView.setText(OnlineCatalog.this.currentProducts.get(position).name);

    TextView priceView = (TextView)view.findViewById(R.id.price);
    // The old price, shown next to the new one.
    priceView.setText(OnlineCatalog.this.currentProducts.get(position).price);
    // Strike through the old price
    priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    TextView newPriceView = (TextView)view.findViewById(R.id.new_price);
    // For example, "99.90" is shown as "99.90 ₺".
    newPriceView.setText(new StringBuilder().append(OnlineCatalog.this.currentProducts.get(position).newPrice).append(" ₺").toString());

    TextView codeView = (TextView)view.findViewById(R.id.code);
    codeView.setText(OnlineCatalog.this.getString(R.string.s_product_code_x, OnlineCatalog.this.currentProducts.get(position).code));

    // The counter lives only in this view, so a page that is destroyed and rebuilt starts again at
    // 1.
    final TextView countView = (TextView)view.findViewById(R.id.tv_count);
    countView.setText("1");

    SimpleDraweeView mImg = (SimpleDraweeView)view.findViewById(R.id.img);
    mImg.setImageURI(OnlineCatalog.this.currentProducts.get(position).imageUrl);

    ImageView minusView = (ImageView)view.findViewById(R.id.img_minus);
    minusView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
              // The count is parsed from the text each time, and it never goes below 1.
              int count = Integer.parseInt(countView.getText().toString());

              if (count > 1) {
                countView.setText(new StringBuilder().append("").append(count - 1).toString());
              }
            }
          });

    ImageView plusView = (ImageView)view.findViewById(R.id.img_plus);
    plusView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // The plus button has no upper limit.
              int count = Integer.parseInt(countView.getText().toString());
              countView.setText(new StringBuilder().append("").append(count + 1).toString());
            }
          });

    LinearLayout addView = (LinearLayout)view.findViewById(R.id.lay_add);
    addView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // The counter is copied into the shared field before the task starts, because
              // AddToCartTask reads quantity and not the view. The product it sends comes from
              // currentProductIndex.
              quantity = countView.getText().toString();

              // Dismissed in AddToCartTask.onPostExecute.
              loadingDialog.show();
              new OnlineCatalog.AddToCartTask().execute();
            }
          });

    container.addView(view);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView((LinearLayout)object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
}

/**
 * Adds the product at currentProductIndex to the cart with the stored quantity. It returns
 * "login", "true" for OK, "error" for FAIL, or "false".
 */
public class AddToCartTask
  extends AsyncTask<String, Integer, String>
{
  public AddToCartTask() {}

  @Override
  public String doInBackground(String... params)
  {
    ArrayList<Pair<String, String>> postParametersToSend = new ArrayList<>();
    postParametersToSend.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
    postParametersToSend.add(new Pair<>(APP.defaultText1, APP.defaultText2));
    postParametersToSend.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
    // currentProductIndex must point inside currentProducts when the task runs, or this call
    // throws on the background thread.
    postParametersToSend.add(new Pair<>("param2", APP.encrypt(OnlineCatalog.this.currentProducts.get(OnlineCatalog.this.currentProductIndex).id)));
    postParametersToSend.add(new Pair<>("param3", APP.encrypt(OnlineCatalog.this.quantity)));
    // The country path id and name are taken from APP.country, which must be set before this
    // point.
    postParametersToSend.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
    postParametersToSend.add(new Pair<>("param5", APP.encrypt(APP.country.pathName)));
    postParametersToSend.add(new Pair<>("param6", APP.encrypt(APP.languageId)));
    postParametersToSend.add(new Pair<>("param7", APP.encrypt("A")));
    postParametersToSend.add(new Pair<>("param8", APP.encrypt("")));

    // param9 goes to addParamAndCreateBuilder separately, not into the POST pairs.
    StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(postParametersToSend, new Pair<>("param9", APP.encrypt("")));
    String response = ApiClient.postRequest(urlBuilder, "https://catalog-api.example/STORE/mobil", "/cart_controls/insert_items_to_chart.php", postParametersToSend);

    // Stays "false" for a missing reply, a parse failure or any status other than OK or FAIL.
    String status = "false";

    if (response != null) {
      if ((!response.contentEquals("")) && (!response.contentEquals("fail"))) {
        try
        {
          DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
          DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
          Document document = documentBuilder.parse(new ByteArrayInputStream(response.getBytes()));
          NodeList nodeList = document.getElementsByTagName("row");

          String token = "";

          // As in LoadCatalogTask, every pass reads the same document-level values.
          for (int j = 0; j < nodeList.getLength(); j++) {
            token = APP.decrypt(APP.getXmlValue(document, "token"));
            OnlineCatalog.this.status = APP.decrypt(APP.getXmlValue(document, "part1"));
            OnlineCatalog.this.message = APP.decrypt(APP.getXmlValue(document, "part2"));
            OnlineCatalog.this.badgeCount = APP.decrypt(APP.getXmlValue(document, "part3"));
          }

          // On LOGOUT the token is not stored, and onPostExecute sends the user to login.
          if (token.contentEquals("LOGOUT")) {
            status = "login";
          }
          else {
            if (!token.contentEquals("")) {
              if (APP.currentUser != null) {
                APP.currentUser.setSuffix(token);
              }

              APP.updateUserSession(false);
            }

            // Only the exact values "OK" and "FAIL" change the result.
            if (OnlineCatalog.this.status.contentEquals("OK")) {
              status = "true";
            }
            else if (OnlineCatalog.this.status.contentEquals("FAIL")) {
              status = "error";
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return status;
  }

  @Override
  public void onPostExecute(String status)
  {
    // The dialog shown by the add button is closed before any outcome is handled.
    if (OnlineCatalog.this.loadingDialog != null) {
      OnlineCatalog.this.loadingDialog.dismiss();
    }

    if (status.contentEquals("login")) {
      APP.updateUserSession(true);
      Intent intent = new Intent(OnlineCatalog.this.activity, Main.class);
      intent.putExtra("call_type", "login");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      OnlineCatalog.this.startActivity(intent);
    }
    else if (status.contentEquals("true")) {
      // On success the badge takes the count from part3, and the server's message is shown as a
      // type 3 status.
      OnlineCatalog.this.badgeView.setText(OnlineCatalog.this.badgeCount);
      APP.showStatus(OnlineCatalog.this.activity, 3, OnlineCatalog.this.message);
    }
    else if (status.contentEquals("error")) {
      // FAIL shows the server's own message as a type 2 status.
      APP.showStatus(OnlineCatalog.this.activity, 2, OnlineCatalog.this.message);
    }
    else {
      // Any other result shows the generic connection error as a type 1 status.
      APP.showStatus(OnlineCatalog.this.activity, 1, OnlineCatalog.this.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
    }
  }
}
}
