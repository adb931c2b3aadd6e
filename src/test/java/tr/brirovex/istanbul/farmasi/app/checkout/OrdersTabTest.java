package tr.brirovex.istanbul.farmasi.app.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import app.dialog.SimpleAlertDialog;
import app.dialog.StatusDialog;
import app.order.detail.OrderDetailFragment;
import app.order.detail.OrderHistoryFragment;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.Session;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.tab.order.PARENT_ORDER;

@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static PARENT_ORDER openTab() {
        Main main = Phone.launch(Main.class, new Intent());
        main.tabHost.setCurrentTab(4);
        Phone.run(500);
        return (PARENT_ORDER) main.activityManager.getActivity("tab4");
    }

    static String page(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void historyListsOrdersCancelsOneAndShowsDetail() {
        Session.logIn("1000001");
        PARENT_ORDER tab = openTab();
        OrderHistoryFragment orders = (OrderHistoryFragment) tab.getSupportFragmentManager().findFragmentByTag("myOrdersFragment");
        assertTrue(page(orders.webView), page(orders.webView).contains("Order 4711"));
        assertTrue(page(orders.webView).contains("89.50 TL"));
        assertEquals("All orders", orders.periodText.getText().toString());

        Phone.current = tab;
        shadowOf(orders.webView).getWebViewClient().shouldOverrideUrlLoading(orders.webView, "inapp://4712");
        ((SimpleAlertDialog) Phone.dialog()).positiveView.performClick();
        Phone.run(500);
        assertEquals("Cancelled", Backend.state().orders.get(1).status);
        assertTrue(page(orders.webView).contains("Cancelled"));

        shadowOf(orders.webView).getWebViewClient().shouldOverrideUrlLoading(orders.webView, "inapprow://4711");
        Phone.run(500);
        OrderDetailFragment detail = (OrderDetailFragment) tab.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Order 4711", detail.titleView.getText().toString());
        assertTrue(page(detail.webView).contains("Calendula Hand Cream"));
        assertTrue(Phone.texts().contains("259.80 TL"));
    }

    @Test
    public void refusedCancelShowsTheServersMessage() {
        Session.logIn("1000001");
        PARENT_ORDER tab = openTab();
        OrderHistoryFragment orders = (OrderHistoryFragment) tab.getSupportFragmentManager().findFragmentByTag("myOrdersFragment");
        Phone.current = tab;
        shadowOf(orders.webView).getWebViewClient().shouldOverrideUrlLoading(orders.webView, "inapp://4712");
        // the order ships while the question is open
        Backend.state().orders.get(1).status = "On the way";
        ((SimpleAlertDialog) Phone.dialog()).positiveView.performClick();
        Phone.run(500);
        assertTrue(Phone.dialog() instanceof StatusDialog);
        assertTrue(Phone.texts().contains("This order can no longer be cancelled."));
        assertEquals("On the way", Backend.state().orders.get(1).status);
    }

    @Test
    public void detailLeftBeforeItsReplyDoesNotCrash() {
        Session.logIn("1000001");
        PARENT_ORDER tab = openTab();
        OrderHistoryFragment orders = (OrderHistoryFragment) tab.getSupportFragmentManager().findFragmentByTag("myOrdersFragment");
        Phone.current = tab;
        Backend.state().sessions.clear();
        shadowOf(orders.webView).getWebViewClient().shouldOverrideUrlLoading(orders.webView, "inapprow://4711");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderDetailFragment);
        tab.onBackPressed();
        Phone.run(500);
        assertTrue(tab.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OrderHistoryFragment);
    }

    @Test
    public void lettersInOrderNumbersListNewestFirst() {
        Session.logIn("1000002");
        String html = page(((OrderHistoryFragment) openTab().getSupportFragmentManager().findFragmentByTag("myOrdersFragment")).webView);
        assertTrue(html, html.matches("(?s).*Order SP-20031.*Order SP-20012.*Order SP-19874.*"));
    }

    @Test
    public void searchFindsOneOrder() {
        Session.logIn("1000001");
        OrderHistoryFragment orders = (OrderHistoryFragment) openTab().getSupportFragmentManager().findFragmentByTag("myOrdersFragment");
        orders.searchEdit.setText("4711");
        orders.listButton.performClick();
        Phone.run(500);
        assertTrue(page(orders.webView).contains("Order 4711"));
        assertTrue(!page(orders.webView).contains("Order 4712"));
    }

    @Test
    public void periodAndPaging() {
        Session.logIn("1000001");
        List<State.Order> orders = Backend.state().orders;
        orders.get(0).date = LocalDate.now().minusDays(60).toString();
        orders.get(1).date = LocalDate.now().minusDays(2).toString();
        for (int i = 0; i < 10; i++) {
            State.Order o = new Gson().fromJson(new Gson().toJson(orders.get(1)), State.Order.class);
            o.id = String.valueOf(4800 + i);
            o.date = LocalDate.now().minusDays(40).toString();
            orders.add(o);
        }
        PARENT_ORDER tab = openTab();
        OrderHistoryFragment history = (OrderHistoryFragment) tab.getSupportFragmentManager().findFragmentByTag("myOrdersFragment");
        Phone.current = tab;
        assertTrue(history.nextPageLayout.isEnabled());
        assertTrue(!page(history.webView).contains("Order 4711"));
        history.nextPageLayout.performClick();
        Phone.run(300);
        assertTrue(page(history.webView).contains("Order 4711"));
        assertTrue(!history.nextPageLayout.isEnabled());

        history.periodLayout.performClick();
        Phone.run(300);
        Shop.tap(Phone.dialog().getWindow().getDecorView(), "Last 30 days");
        Phone.run(1000);
        assertEquals("Last 30 days", history.periodText.getText().toString());
        assertTrue(page(history.webView).contains("Order 4712"));
        assertTrue(!page(history.webView).contains("Order 4711"));
    }

    @Test
    public void loggedOutHidesTheList() {
        Session.keys();
        OrderHistoryFragment orders = (OrderHistoryFragment) openTab().getSupportFragmentManager().findFragmentByTag("myOrdersFragment");
        assertEquals(View.GONE, orders.mainLayout.getVisibility());
    }

    @Test
    public void expiredSessionLogsOut() {
        Session.logIn("1000001");
        Backend.state().sessions.clear();
        openTab();
        assertNull(APP.currentUser);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }
}
