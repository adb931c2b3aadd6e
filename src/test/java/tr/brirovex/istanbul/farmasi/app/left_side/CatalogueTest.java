package tr.brirovex.istanbul.farmasi.app.left_side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SelectionDialog;
import app.dialog.SimpleAlertDialog;
import app.dialog.StatusDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.HubTest;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Support.logIn("1000001");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static int inCart(String product) {
        return Backend.state().carts.getOrDefault("1000001", new java.util.ArrayList<>()).stream()
                .filter(l -> l.product.equals(product)).mapToInt(l -> l.count).sum();
    }

    static String html(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void cataloguePagesAndAProductIntoTheCart() {
        int before = inCart("503");
        int all = Backend.state().carts.getOrDefault("1000001", new java.util.ArrayList<>()).stream().mapToInt(l -> l.count).sum();
        OnlineCatalog screen = Phone.launch(OnlineCatalog.class, new Intent().putExtra("title", "Catalogue"));
        Phone.run(600);
        assertEquals("December Catalogue", screen.catalogNameView.getText().toString());
        assertEquals("3", screen.totalPageView.getText().toString());
        assertEquals(2, screen.productPager.getAdapter().getCount());

        screen.nextButton.performClick();
        Phone.run(600);
        assertEquals("2", screen.selectedPageView.getText().toString());
        assertEquals("502", screen.currentProducts.get(0).id);

        screen.pageSpinner.getOnItemClickListener().onItemClick(null, null, 2, 2);
        Phone.run(600);
        assertEquals("3", screen.selectedPageView.getText().toString());
        View product = screen.productPager.getChildAt(0);
        assertEquals("Nutriplus Vitamin C 30 Tablets", ((TextView) product.findViewById(R.id.name)).getText().toString());
        product.findViewById(R.id.img_plus).performClick();
        product.findViewById(R.id.lay_add).performClick();
        Phone.run(300);
        assertEquals(before + 2, inCart("503"));
        assertEquals(String.valueOf(all + 2), screen.badgeView.getText().toString());
        assertTrue(Phone.dialog() instanceof StatusDialog);
    }

    @Test
    public void catalogueWithAnEmptyLastPage() {
        Backend.state().catalogue.pages.get(2).products.clear();
        OnlineCatalog screen = Phone.launch(OnlineCatalog.class, new Intent().putExtra("title", "Catalogue"));
        Phone.run(600);
        assertEquals("3", screen.totalPageView.getText().toString());
        screen.pageSpinner.getOnItemClickListener().onItemClick(null, null, 2, 2);
        Phone.run(600);
        assertEquals("3", screen.selectedPageView.getText().toString());
        assertEquals(0, screen.productPager.getAdapter().getCount());
    }

    @Test
    public void webCatalogueFromTheMenuLinksItsProducts() throws Exception {
        HubTest.openMenu(HubTest.home()).listView.performItemClick(null, 0, 0); // Catalogue
        Phone.run(1000);
        OnlineCatalogUrl catalogue = (OnlineCatalogUrl) Phone.current;
        String page = new String(new java.net.URL(shadowOf(catalogue.webView).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\">Farmasi Matte Lipstick 04<").matcher(page);
        assertTrue(page, link.find());
        shadowOf(catalogue.webView).getWebViewClient().shouldOverrideUrlLoading(catalogue.webView, link.group(1));
        Phone.run(1500);
        ProductDetail detail = (ProductDetail) Phone.current;
        assertEquals("Farmasi Matte Lipstick 04", detail.tvName.getText().toString());
        assertTrue(detail.shareText, detail.shareText.endsWith(" " + link.group(1)));
    }

    @Test
    public void returnsFilterAndASecondDelivery() {
        ReturnChain screen = Phone.launch(ReturnChain.class, new Intent().putExtra("title", "Returns"));
        Phone.run(300);
        assertTrue(html(screen.webView).contains("inapp://R-3001/2"));

        screen.typeLayout.performClick();
        ((SelectionDialog) Phone.dialog()).adapter.getView(0, null, null).performClick(); // product returns
        Phone.run(1000);
        assertFalse(html(screen.webView).contains("R-3001"));
        assertTrue(html(screen.webView).contains("R-3002"));

        shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "inapp://R-3001/2");
        Phone.run(300);
        assertTrue(Backend.state().returns.get(0).secondDelivery);
        shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "inapp://R-3001/2");
        Phone.run(300);
        assertEquals("A second delivery is already requested.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
    }

    @Test
    public void returnTrackingShowsTheReturns() {
        ReturnTracking screen = Phone.launch(ReturnTracking.class, new Intent().putExtra("title", "Tracking"));
        Phone.run(300);
        assertEquals("Return tracking", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        WebView web = screen.findViewById(R.id.mWebView);
        assertTrue(html(web).contains("R-3002"));
        assertFalse(html(web).contains("R-3003"));
    }

    @Test
    public void faqAnswersAndAnnouncements() {
        FaqList faq = Phone.launch(FaqList.class, new Intent().putExtra("title", "FAQ"));
        Phone.waitForTasks(); // the questions are read, not yet handed to the list
        assertEquals(faq.listView.getCount(), faq.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(3, faq.adapter.getCount());
        faq.listView.performItemClick(null, 1, 1);
        assertEquals("Orders are delivered within 3 working days.", ((SimpleAlertDialog) Phone.dialog()).contentView.getText().toString());

        Announcements news = Phone.launch(Announcements.class, new Intent().putExtra("title", "Announcements"));
        Phone.waitForTasks(); // the announcements are read, not yet handed to the list
        assertEquals(news.listView.getCount(), news.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(2, news.adapter.getCount());
        assertEquals("Holiday shipping", news.rows.get(0)[0]);
    }
}
