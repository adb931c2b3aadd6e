/*
 * Shows a catalog page in a WebView and turns taps on its links into product screens. onCreate
 * reads the "title" and "link" extras, fills the top bar inflated into the stub, then loads the
 * link. The WebViewClient catches every navigation, and any URL starting with "http" opens
 * ProductDetail with the text after its last '=' as "product_id".
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.LoadingDialog;

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class OnlineCatalogUrl extends BaseFragmentActivity {

	public WebView webView;
	/**
	 * Page address from the "link" extra; it is loaded once, at the end of onCreate.
	 */
	public String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = OnlineCatalogUrl.this;
		loadingDialog = new LoadingDialog(activity, true);

		String title = getIntent().getStringExtra("title");
		link = getIntent().getStringExtra("link");

		setContentView(R.layout.z_layout_online_catalog_url);

		ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
		stub.setLayoutResource(R.layout.b_top_img_txt_emp);
		stub.inflate();

		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setTextColor(getResources().getColor(R.color.a_black11));
		top_title.setText(title);

		ImageView img_left = (ImageView)findViewById(R.id.img_left);
		img_left.setImageResource(R.drawable.b_ic_prew_white);
		img_left.setColorFilter(getResources().getColor(R.color.a_black11));
		LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView)findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL ending in "?id=42" splits into everything before that '=' and "42", so
				// "42" is sent. A URL with no '=' is passed whole. Because split drops trailing
				// empty pieces, a URL ending in '=' passes the piece before it.
				if(url.startsWith("http"))
				{
					// the product id is the part after the last '='
					String[] parts = url.split("=");
					startActivity(new Intent(activity, ProductDetail.class).putExtra("product_id", parts[parts.length-1]));
				}
				// Returning true for every URL keeps the WebView on the page it loaded. URLs that
				// do not start with "http" are dropped without any action.
				return true;
			}

		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());

		webView.loadUrl(link);
	}
}
