/*
 * Hosts a payment page in a WebView and reports the outcome to the calling activity through its
 * result. Before anything loads, the result is set to RESULT_CANCELED with a payment error
 * message, so leaving the screen any other way counts as a failure. PaymentWebViewClient checks
 * each page as it starts: a last path segment starting with payment_done.php sets RESULT_OK and
 * closes the screen, and one starting with payment_error.php returns RESULT_CANCELED with the
 * page's "message" query parameter. The back key walks back through the web history before it
 * cancels.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.Set;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.R;

public class PaymentWebPage extends BaseFragmentActivity {

    // General
    public String url;
    // Left Buttons
    public LinearLayout closeLayout;
    public WebView webView;
    public Intent resultIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.loadingDialog = new LoadingDialog(activity, true);

        // The page address comes from the "params" extra, so the launching intent must carry
        // extras.
        final String paymentUrl = getIntent().getExtras().getString("params");
        getIntent().getExtras().getString("sendPart5");

        setContentView(R.layout.z_payment_contract);

        // Set Default Result
        resultIntent = new Intent();
        // The default failure result, kept unless a done or error page overrides it.
        resultIntent.putExtra("message", getString(R.string.s_error_occured_when_pay));
        setResult(RESULT_CANCELED, resultIntent);

        // Init Components
        webView = (WebView) findViewById(R.id.webView1);
        closeLayout = (LinearLayout) findViewById(R.id.layClose);

        //------------------------------------------------------------------------------------------//
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // Required for the result detection in onPageStarted and for keeping navigation inside
        // this view.
        this.webView.setWebViewClient(new PaymentWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.getSettings().setDomStorageEnabled(true);

        this.webView.getSettings().setBuiltInZoomControls(true);

        url = paymentUrl;
        webView.loadUrl(url);

        //---------------------------------------------------------------------------------//
        // Top Left Button
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled; returning true consumes the back key so the page's
        // history is used first.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) webView.goBack();
                    else {
                        Intent intent = new Intent();
                        intent.putExtra("message", getString(R.string.s_error_occured_when_pay));
                        // Leaving through the back key gives the same failure message as the
                        // default result.
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog is dismissed after every page that finishes loading.
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Only the last path segment is tested, with startsWith so a query string still
            // matches: ".../payment_error.php?message=Declined" has the last segment
            // "payment_error.php?message=Declined".
            String [] sep = url.split("/");
            if(sep[sep.length - 1].startsWith("payment_done.php")) {
                resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            }
            else if(sep[sep.length - 1].startsWith("payment_error.php")) {
                Uri uri = Uri.parse(url);
                Set<String> args = uri.getQueryParameterNames();
                String message = "";
                // If the page has no "message" parameter, the caller receives an empty message.
                for(String x: args) {
                    if(x.contentEquals("message"))
                        message = uri.getQueryParameter(x);
                }

                resultIntent = new Intent();
                resultIntent.putExtra("message", message);
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
