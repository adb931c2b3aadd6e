package tr.brirovex.istanbul.farmasi.app.checkout;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.CompleteOrderDialog;
import app.dialog.SimpleAlertDialog;
import app.dialog.StatusDialog;
import app.order.detail.OrderHistoryFragment;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.AddressList;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;
import tr.brirovex.istanbul.farmasi.app.tab.order.PARENT_ORDER;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Session.logIn("1000001");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    // The cart tab's "complete order" opens the checkout over Main.
    public static CartDetails open() {
        Phone.launch(Main.class, new Intent());
        CartDetails cart = Phone.launch(CartDetails.class, new Intent().putExtra("title", "Checkout"));
        Phone.run(500);
        return cart;
    }

    // A row of a checkout section: 0 delivery, 1 invoice address, 2 delivery address, 3 payment.
    public static View row(CartDetails cart, int section, int position) {
        RecyclerView list = cart.extraLayout.getChildAt(section).findViewById(R.id.rv_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void send(CartDetails cart) {
        cart.findViewById(R.id.tv_done).performClick();
        ((SimpleAlertDialog) Phone.dialog()).positiveView.performClick();
        Phone.run(500);
    }

    @Test
    public void checkoutSendsTheOrderWhichTheOrdersTabThenLists() {
        CartDetails cart = open();
        assertEquals(2, cart.cartListLayout.getChildCount());
        assertTrue(Phone.texts().contains("Farmasi Matte Lipstick 04"));
        assertTrue(Phone.texts().contains("2"));
        assertTrue(shadowOf(cart.descriptionWebView).getLastLoadDataWithBaseURL().data.contains("507.90 TL"));

        row(cart, 0, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        assertEquals("C1", Backend.state().checkouts.get("1000001").cargo);
        row(cart, 3, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        assertEquals("P1", Backend.state().checkouts.get("1000001").payment);

        send(cart);
        CompleteOrderDialog summary = (CompleteOrderDialog) Phone.dialog();
        assertEquals("Order number: 5000", summary.line1View.getText().toString());
        assertEquals("Total: 537.80 TL", summary.line2View.getText().toString());
        State.Order order = Backend.state().orders.get(Backend.state().orders.size() - 1);
        assertEquals(2, order.lines.size());
        assertEquals("Preparing", order.status);
        assertTrue(Backend.state().carts.get("1000001").isEmpty());

        summary.doneButton.performClick();
        Phone.run(500);
        assertTrue(Phone.current instanceof Main);
        ((Main) Phone.current).tabHost.setCurrentTab(4);
        Phone.run(500);
        PARENT_ORDER tab = (PARENT_ORDER) ((Main) Phone.current).activityManager.getActivity("tab4");
        String orders = OrdersTabTest.page(((OrderHistoryFragment) tab.getSupportFragmentManager().findFragmentByTag("myOrdersFragment")).webView);
        assertTrue(orders.contains("Order 5000"));
        assertTrue(orders.contains("537.80 TL"));
    }

    @Test
    public void balanceAndBranchPickupAndAnotherDeliveryAddress() {
        Backend.state().carts.get("1000001").add(new State.CartLine(Backend.state().product("103"), 1));
        Backend.state().carts.get("1000001").add(new State.CartLine(Backend.state().product("105"), 1));
        CartDetails cart = open();
        row(cart, 0, 1).findViewById(R.id.lay_root).performClick();
        Phone.run(100);
        Shop.tap(Phone.dialog().getWindow().getDecorView(), "Levent branch");
        Phone.run(500);
        assertEquals("C2", Backend.state().checkouts.get("1000001").cargo);

        cart.extraLayout.getChildAt(3).findViewById(R.id.lay_balance_select).performClick();
        cart.balanceInput.setText("50");
        cart.balanceDoneView.performClick();
        Phone.run(500);
        assertEquals(50.0, Backend.state().checkouts.get("1000001").balance, 0.001);

        row(cart, 2, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        AddressList list = (AddressList) Phone.current;
        Shop.tap(list.listView, "Office");
        ShadowActivity picked = shadowOf(list);
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, picked.getResultCode(), picked.getResultIntent());
        Phone.current = cart;
        row(cart, 1, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        list = (AddressList) Phone.current;
        assertEquals(3, list.listView.getAdapter().getCount());
        Shop.tap(list.listView, "Home");
        picked = shadowOf(list);
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, picked.getResultCode(), picked.getResultIntent());
        Phone.current = cart;
        row(cart, 3, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        send(cart);
        State.Order order = Backend.state().orders.get(Backend.state().orders.size() - 1);
        assertEquals("Büyükdere Cad. 100 Şişli İstanbul", order.address);
        assertEquals("Home: Bağdat Cad. 12 Kadıköy İstanbul", order.invoice);
        assertEquals("Pick up at a branch / Levent branch", order.cargo);
        assertEquals(775.90, order.total, 0.001);
        assertEquals(50.0, Backend.state().balances.get("1000001"), 0.001);
    }

    @Test
    public void balanceAboveWhatTheMemberHasShowsTheMessage() {
        CartDetails cart = open();
        cart.extraLayout.getChildAt(3).findViewById(R.id.lay_balance_select).performClick();
        cart.balanceInput.setText("500");
        cart.balanceDoneView.performClick();
        Phone.run(500);
        assertEquals("Your balance is not enough.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
    }

    @Test
    public void orderFailureShowsTheMessage() {
        int orders = Backend.state().orders.size();
        CartDetails cart = open();
        row(cart, 0, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        row(cart, 3, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(500);
        Backend.state().carts.get("1000001").clear();
        send(cart);
        assertEquals("Your cart is empty.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        assertEquals(orders, Backend.state().orders.size());
    }

    @Test
    public void emptyCartShowsNoSectionsAndSendingItGetsTheServersMessage() {
        Backend.state().carts.get("1000001").clear();
        CartDetails cart = open();
        assertEquals(0, cart.cartListLayout.getChildCount());
        assertEquals(0, cart.extraLayout.getChildCount());
        send(cart);
        assertEquals("Your cart is empty.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
    }

    @Test
    public void cartThatDidNotLoadAndIsSentShowsTheConnectionError() {
        int orders = Backend.state().orders.size();
        Phone.launch(Main.class, new Intent());
        Phone.run(500);
        Backend.stop();
        CartDetails cart = Phone.launch(CartDetails.class, new Intent().putExtra("title", "Checkout"));
        Phone.run(500);
        String error = cart.getString(R.string.s_unexpected_connection_error_has_occured);
        assertEquals(error, ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        send(cart);
        assertEquals(error, ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        assertEquals(orders, Backend.state().orders.size());
    }

    @Test
    public void expiredSessionLogsOut() {
        Backend.state().sessions.clear();
        open();
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }
}
