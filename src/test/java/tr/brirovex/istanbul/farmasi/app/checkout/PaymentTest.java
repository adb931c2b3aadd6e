package tr.brirovex.istanbul.farmasi.app.checkout;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.CompleteOrderDialog;
import app.dialog.VerticalAlertDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.CartDetails;
import tr.brirovex.istanbul.farmasi.app.common.PaymentWebPage;

// The card payment: the WebView runs no pages here, so the test is the browser: it loads the stand-in's pages and
// hands the page the form leads to to PaymentWebPage's WebViewClient, as a user's navigation would.
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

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

    static String pay(String url, String card) throws Exception {
        OkHttpClient browser = new OkHttpClient();
        String form = browser.newCall(new Request.Builder().url(url).build()).execute().body().string();
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        Matcher order = Pattern.compile("name=\"order\" value=\"([^\"]+)\"").matcher(form);
        assertTrue(form, action.find() && order.find());
        String next = browser.newCall(new Request.Builder().url(action.group(1))
                .post(new FormBody.Builder().add("order", order.group(1)).add("card", card).build()).build()).execute().body().string();
        Matcher refresh = Pattern.compile("url=([^\"]+)\"").matcher(next);
        assertTrue(next, refresh.find());
        return refresh.group(1);
    }

    // Checkout by card up to the payment page; returns the page once the browser has left it for where the form led.
    static PaymentWebPage payByCard(CartDetails cart, String card) throws Exception {
        CheckoutTest.row(cart, 0, 0).findViewById(R.id.lay_root).performClick();
        Phone.run(300);
        CheckoutTest.row(cart, 3, 1).findViewById(R.id.lay_root).performClick();
        Phone.run(300);
        CheckoutTest.send(cart);
        PaymentWebPage page = (PaymentWebPage) Phone.current;
        String next = pay(shadowOf(page.webView).getLastLoadedUrl(), card);
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, next, null);
        assertTrue(page.isFinishing());
        ShadowActivity result = shadowOf(page);
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, result.getResultCode(), result.getResultIntent());
        Phone.current = cart;
        return page;
    }

    @Test
    public void cardPaymentCompletesTheOrder() throws Exception {
        CartDetails cart = CheckoutTest.open();
        payByCard(cart, "4111 1111 1111 1111");
        CompleteOrderDialog summary = (CompleteOrderDialog) Phone.dialog();
        assertEquals("Order number: 5000", summary.line1View.getText().toString());
        assertEquals("Preparing", Backend.state().orders.get(Backend.state().orders.size() - 1).status);
    }

    @Test
    public void declinedCardShowsTheMessage() throws Exception {
        CartDetails cart = CheckoutTest.open();
        payByCard(cart, "4111 1111 1111 1112");
        VerticalAlertDialog alert = (VerticalAlertDialog) Phone.dialog();
        assertEquals("Your card was declined.", alert.contentView.getText().toString());
        assertEquals("Awaiting payment", Backend.state().orders.get(Backend.state().orders.size() - 1).status);
    }
}
