/*
 * Shows a list of products fetched from a remote endpoint. onCreate builds the header with the
 * title passed in the "title" extra and a back button, hooks pull-to-refresh to a fresh
 * LoadProductsTask, shows the loading dialog and starts the first load. The task posts its
 * parameters in the background, parses the XML reply and splits the decrypted payload into Product
 * objects. Back on the UI thread it either sends the user to Main to log in, or swaps in the new
 * list with a new adapter, or shows an error. ProductListAdapter reads the shared products field,
 * which is assigned only in onPostExecute.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.w3c.dom.Document;

import app.core.model.Product;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.network.LoadingDialog;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class NewProductList extends BaseFragmentActivity {

    public RefreshLayout refreshLayout;
    public JazzyListView listView;
    public ArrayList<Product> products;
    public ProductListAdapter adapter;

    /**
     * Set by the background task from the decrypted "part1" value split on "[##]", one entry per
     * product record; an empty payload splits to a single empty entry.
     */
    public String parts [];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.loadingDialog = new LoadingDialog(activity, true);

        // Read before the layout is set; it is applied to tv_title once the header stub has been
        // inflated.
        final String title = getIntent().getStringExtra("title");

        setContentView(R.layout.z_layout_listview);

        //------------------------------------------------------------------------------------------//
        // Init the Title & Left Element
        // Img for Left, Big Text Title & Empty Right
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        // The stub's layout must be set before inflate(), and tv_title, img_left and top_left
        // exist only after inflating, so the lookups below depend on this order.
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        // Set TextView Title
        TextView title_text = (TextView) findViewById(R.id.tv_title);
        title_text.setTextColor(getResources().getColor(R.color.a_black11));

        title_text.setText(title);

        // Set Left Button
        ImageView img = (ImageView) findViewById(R.id.img_left);
        img.setImageResource(R.drawable.b_ic_prew_white);
        img.setColorFilter(getResources().getColor(R.color.a_black11));

        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //------------------------------------------------------------------------------------------//

        final ClassicsHeader header = new ClassicsHeader(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(header);
        // Each pull starts a new task; its onPostExecute calls finishRefresh to stop the header
        // and replaces the whole list, so repeated refreshes do not append.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new LoadProductsTask().execute();
            }
        });

        //------------------------------------------------------------------------------------------//
        // Layout Type & Empty View
        listView = (JazzyListView) findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        // The list shows this view while it has no adapter or the adapter reports zero items,
        // which covers the time before the first load and an empty reply.
        listView.setEmptyView(findViewById(android.R.id.empty));

        //------------------------------------------------------------------------------------------//
        loadingDialog.show();

        new LoadProductsTask().execute();
    }

    /**
     * Binds the activity's products list to rows; a new instance is created after each successful
     * load.
     */
    public class ProductListAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ProductListAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids carry no meaning across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Product product = products.get(position);

            ProductViewHolder holder = null;
            // Rows are inflated and their children looked up once; the holder is stored in the tag
            // so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ProductViewHolder();

                convertView = inflater.inflate(R.layout.c_item_new_product_list, null);

                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.discount = (TextView) convertView.findViewById(R.id.discount);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.newPrice = (TextView) convertView.findViewById(R.id.new_price);
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.rating = (MaterialRatingBar) convertView.findViewById(R.id.rating);

                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }

            holder.image.setImageURI(product.imageUrl);
            holder.title.setText(product.title);
            holder.code.setText(product.code);
            holder.count.setText("(" + product.count + ")");
            holder.price.setText(product.price);
            holder.newPrice.setText(product.newPrice);
            // A new price starting with "0.00" means no reduced price: the old price is drawn
            // plain (setPaintFlags(0) clears every paint flag) and the new price is hidden.
            // Otherwise the old price is struck through. Both branches set the state because a
            // recycled row may carry the other one.
            if(product.newPrice.startsWith("0.00")) {
                holder.price.setPaintFlags(0);
                holder.newPrice.setVisibility(View.GONE);
            }
            else {
                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.newPrice.setVisibility(View.VISIBLE);
            }

            // Only the exact string "0" hides the badge; any other value, including an empty one,
            // is shown through s_percent_x_discount.
            if(!product.discountPercent.contentEquals("0")) {
                holder.discount.setVisibility(View.VISIBLE);
                holder.discount.setText(getString(R.string.s_percent_x_discount, product.discountPercent));
            }
            else {
                holder.discount.setVisibility(View.GONE);
            }

            // A rating that fails to parse leaves 0, so the bar shows no stars.
            float ratingx = 0;
            try {
                ratingx = Float.parseFloat(product.ratingText);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            final ProductViewHolder holderRef = holder;
            final float progress = ratingx;

            // Five stars over a maximum of 50 gives tenth-of-a-star steps: a rating of 4.5 becomes
            // progress 45, drawn as four and a half stars.
            holderRef.rating.setNumStars(5);
            holderRef.rating.setMax(50);
            // Apply the rating progress after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                holderRef.rating.setProgress((int) (progress * 10), true);
                } else {
                    holderRef.rating.setProgress((int) (progress * 10));
                }
            }
        }, 250);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            return convertView;
        }

        public class ProductViewHolder {
            public SimpleDraweeView image;
            public TextView title;
            public TextView code;
            public TextView price;
            public TextView newPrice;
            public TextView discount;
            public TextView count;
            public MaterialRatingBar rating;
        }
    }

    /**
     * Collects products into loaded off the main thread and publishes them to products only in
     * onPostExecute, so the adapter never sees a half-built list. The result string is "true",
     * "false" or "login".
     */
    public class LoadProductsTask extends AsyncTask<String, Integer, String> {
        public ArrayList<Product> loaded;

        @Override
        public String doInBackground(String... p) {
            String result;

            loaded = new ArrayList<>();

            String method = "/get_new_product_list.php";
            // Name/value pairs for the POST. access_token is the current user's suffix, or empty
            // with no user, and param1 is the user's host or "0"; the numbered params pass through
            // APP.encrypt.
            final List prms = new ArrayList();
            prms.add(new Pair("access_token", (APP.currentUser != null) ? APP.currentUser.getSuffix() : ""));
            prms.add(new Pair(APP.defaultText1, APP.defaultText2));
            prms.add(new Pair("param1", APP.encrypt((APP.currentUser != null) ? APP.currentUser.getHost() : "0")));
            prms.add(new Pair("param2", APP.encrypt("")));
            prms.add(new Pair("param3", APP.encrypt(APP.languageId)));
            prms.add(new Pair("param4", APP.encrypt("A")));
            prms.add(new Pair("param7", APP.encrypt("")));
            prms.add(new Pair("param8", APP.encrypt("")));
            prms.add(new Pair("param9", APP.encrypt("")));

            StringBuilder sb = new StringBuilder();
            String response = ApiClient.postRequest(sb, "https://store.example/app/mobil", method, prms);

            // No reply, an empty reply or the literal "fail" all count as a failed load, which
            // onPostExecute reports as a connection error.
            if(response == null || response.contentEquals("") || response.contentEquals("fail"))
                result = "false";
            else {
                String token = "";
                Document doc;

                try {
                    doc = DocumentBuilderFactory.newInstance()
                            .newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes()));

                    // After this loop token and parts hold the decrypted "token" and "part1"
                    // values read from the document.
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); ++i) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        parts = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }

                    /*----------------------------------------------------------------------------------*/
                    if(token.contentEquals("LOGOUT")) result = "login";
                    else {
                        // A non-empty token replaces the stored user suffix, which is sent as
                        // access_token on the next request, and the session is saved through
                        // updateUserSession(false).
                        if(!token.contentEquals("")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // An empty first part means the reply holds no products; the result is
                        // still "true", so the list is replaced with an empty one and the empty
                        // view appears.
                        if(!parts[0].contentEquals("")) {
                            String part_details[];
                            for (int i = 0; i < parts.length; i++) {
                                // Each record is split on "[#]" into up to 13 fields, and any
                                // missing field becomes "". String.split drops trailing empty
                                // strings, so "a[#]b[#][#]" yields only two fields and the guards
                                // fill the other eleven.
                                part_details = parts[i].split("\\[#\\]");

                                Product product = new Product(
                                        part_details.length > 0 ? part_details[0] : "",
                                        part_details.length > 1 ? part_details[1] : "",
                                        part_details.length > 2 ? part_details[2] : "",
                                        part_details.length > 3 ? part_details[3] : "",
                                        part_details.length > 4 ? part_details[4] : "",
                                        part_details.length > 5 ? part_details[5] : "",
                                        part_details.length > 6 ? part_details[6] : "",
                                        part_details.length > 7 ? part_details[7] : "",
                                        part_details.length > 8 ? part_details[8] : "",
                                        part_details.length > 9 ? part_details[9] : "",
                                        part_details.length > 10 ? part_details[10] : "",
                                        part_details.length > 11 ? part_details[11] : "",
                                        part_details.length > 12 ? part_details[12] : ""
                                );

                                loaded.add(product);
                            }
                        }
                        result = "true";
                    }
                } catch (Exception e) {
                    result = "false";
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // Both loading indicators are closed first, whatever the result.
            if(loadingDialog != null) loadingDialog.dismiss();
            if(refreshLayout != null) refreshLayout.finishRefresh();

            // The session is updated with true, then Main is started with call_type "login" and
            // flags that clear the activities above it.
            if(result.contentEquals("login")) {
                APP.updateUserSession(true);

                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if(result.contentEquals("true")) {
                // The list is published on the UI thread and bound through a fresh adapter.
                products = loaded;
                adapter = new ProductListAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
