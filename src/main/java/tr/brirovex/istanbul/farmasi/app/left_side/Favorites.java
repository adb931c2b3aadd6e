/*
 * Shows the signed-in user's favorite products in a pull-to-refresh list and lets the user change
 * a product's quantity, remove it, add one product to the cart, or add every favorite to the cart.
 * onCreate builds the header and starts LoadFavoritesTask, whose result replaces the items list
 * and a fresh FavoritesAdapter. Row buttons and the header action write the shared itemId,
 * quantity and favoriteId fields, show loadingDialog, then start one AsyncTask. Each task posts
 * its parameters, parses the XML reply, stores any new token, and returns "login", "true", "error"
 * or "false" for onPostExecute to act on on the UI thread.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.network.ApiClient;
import app.data.Profile;
import app.dialog.CartAlertDialog;
import app.dialog.VerticalAlertDialog;
import app.listing.DismissDialogListener;
import app.listing.DismissListener;
import app.listing.FavoritesTabListener;
import app.listing.FinishAndTabListener;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * The screen title comes from the "title" intent extra; everything else on the screen is filled
 * from server replies.
 */
public class Favorites extends BaseFragmentActivity {
    public RefreshLayout refreshLayout;
    public FavoritesAdapter adapter;
    public JazzyListView listView;
    /**
     * Set only in LoadFavoritesTask.onPostExecute, before any adapter is created, so the adapter
     * never reads it while it is still null.
     */
    public ArrayList<Profile> items;
    /**
     * Kept as a String because it is sent to the server as text; "0" together with an empty itemId
     * is the state a reload is sent with.
     */
    public String quantity="0";
    /**
     * Holds the Profile.firstName of the row last acted on; read by AddToCartTask,
     * UpdateQuantityTask and LoadFavoritesTask on their background threads.
     */
    public String itemId="";
    /**
     * Holds the Profile.avatarUrl of the row last acted on; read by RemoveFavoriteTask and
     * UpdateQuantityTask.
     */
    public String favoriteId = "";
    /**
     * Each pair is written in one task's doInBackground and read in the same task's onPostExecute,
     * so the server message can be shown after the background work ends.
     */
    public String cartStatus,cartMessage,removeStatus,removeMessage,updateStatus,updateMessage,addAllStatus,addAllMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity and loadingDialog come from BaseFragmentActivity and are used by every task
        // below, so they must be set before the first task runs.
        activity = Favorites.this;
        loadingDialog = new LoadingDialog(activity, true);

        String title = getIntent().getStringExtra("title");

        setContentView(R.layout.z_layout_listview3);

        // The header layout is inflated into the stub first, because tv_title, img_left, top_left
        // and tv_right only exist after inflate().
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.a_black11));
        tv_title.setText(title);

        ImageView img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);
        img_left.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppCompatTextView tv_right = findViewById(R.id.tv_right);
        tv_right.setText(getString(R.string.s_add_all_to_cart));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown here and dismissed in AddAllToCartTask.onPostExecute
                // whatever the result.
                loadingDialog.show();
                new AddAllToCartTask().execute();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(Favorites.this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets the shared fields so the reload does not send the row from the last add
                // or update.
                quantity="0";
                itemId="";
                new LoadFavoritesTask().execute();
            }
        });

        listView = findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);

        // The first load shows the blocking dialog; pull-to-refresh loads instead rely on the
        // refresh header, and both are closed in LoadFavoritesTask.onPostExecute.
        loadingDialog.show();
        new LoadFavoritesTask().execute();
    }

    /**
     * Binds one Profile per row, reusing recycled views through ViewHolder; a new adapter is built
     * on each successful load instead of updating this one.
     */
    public class FavoritesAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public FavoritesAdapter() {
            inflater =  LayoutInflater.from(activity);
        }
        @Override
        public int getCount() { return items.size(); }

        @Override
        public Object getItem(int position) { return items.get(position); }

        /**
         * Positions serve as ids, so ids are not stable across reloads.
         */
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View vi, ViewGroup parent) {

            final Profile item = items.get(position);
            View result;

            final ViewHolder boundHolder;

            // A new row is inflated only when the list has no view to recycle; otherwise the
            // holder stored in the tag is reused, which is why every visibility and paint flag
            // below is set in both directions.
            if (vi == null) {
                final ViewHolder holder = new ViewHolder();
                result = inflater.inflate(R.layout.c_item_favorites, null);

                holder.discount = result.findViewById(R.id.discount);
                holder.name = result.findViewById(R.id.name);
                holder.price = result.findViewById(R.id.price);
                holder.newPrice = result.findViewById(R.id.new_price);
                holder.code = result.findViewById(R.id.code);
                holder.image = result.findViewById(R.id.img);
                holder.addLayout = result.findViewById(R.id.lay_add);
                holder.removeLayout = result.findViewById(R.id.lay_remove);
                holder.extraLayout = result.findViewById(R.id.lay_extra);
                holder.extraTitle = result.findViewById(R.id.extra_title);
                holder.extraPrice = result.findViewById(R.id.extra_price);
                holder.transport1 = result.findViewById(R.id.transport1);
                holder.transport2 = result.findViewById(R.id.transport2);
                holder.countText = result.findViewById(R.id.tv_count);
                holder.plusImage = result.findViewById(R.id.img_plus);
                holder.minusImage = result.findViewById(R.id.img_minus);

                // Storing the holder in the tag lets later calls skip the findViewById lookups.
                result.setTag(holder);

                boundHolder = holder;
            } else {
                boundHolder = (ViewHolder) vi.getTag();
                result = vi;
            }

            // The extra block appears only when joinDate is a number above zero; for example
            // "12.5" shows it, while "" or "0" hides it.
            if (!item.joinDate.contentEquals("") && Double.parseDouble(item.joinDate) > 0) {
                boundHolder.extraLayout.setVisibility(View.VISIBLE);
            } else {
                boundHolder.extraLayout.setVisibility(View.GONE);
            }

            // The discount label uses the same rule with lastName, which is also the value
            // formatted into the discount text below.
            if (!item.lastName.contentEquals("") && Double.parseDouble(item.lastName) > 0) {
                boundHolder.discount.setVisibility(View.VISIBLE);
            } else {
                boundHolder.discount.setVisibility(View.GONE);
            }
            //indirim_oranı
            boundHolder.discount.setText(getString(R.string.s_percent_x_discount, item.lastName));
            //indirim_metni
            boundHolder.extraTitle.setText(item.website);
            //ortortfiyat para_birimi
            boundHolder.extraPrice.setText(item.joinDate + " " + item.nickname);
            //ad
            boundHolder.name.setText(item.email);
            //adet
            boundHolder.countText.setText(item.language);
            //fiyat para_birimi
            boundHolder.price.setText(item.phone + " " + item.nickname);
            // Strike-through is added here and then kept or cleared by the birthDate check further
            // down, which has the final say.
            boundHolder.price.setPaintFlags(boundHolder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            //ortortfiyat
            if (!item.joinDate.contentEquals("")) {
                try {
                    double p = Double.parseDouble(item.joinDate);
                    boundHolder.extraPrice.setText(APP.formatPrice(Double.valueOf(p)) + " " + item.nickname);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            //fiyat
            if (!item.phone.contentEquals("")) {
                try {
                    double p = Double.parseDouble(item.phone);
                    boundHolder.price.setText(APP.formatPrice(Double.valueOf(p)) + " " + item.nickname);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            //indirimli_fiyat
            if (!item.birthDate.contentEquals("")) {
                try {
                    double p = Double.parseDouble(item.birthDate);
                    boundHolder.newPrice.setText(APP.formatPrice(Double.valueOf(p)) + " " + item.nickname);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            //isparisbilgisi_bol1
            boundHolder.transport1.setText(item.country);
            if (item.country.contentEquals("")) {
                boundHolder.transport1.setVisibility(View.GONE);
            } else {
                boundHolder.transport1.setVisibility(View.VISIBLE);
            }
            //isparisbilgisi_bol2
            boundHolder.transport2.setText(item.postalCode);
            if (item.postalCode.contentEquals("")) {
                boundHolder.transport2.setVisibility(View.GONE);
            } else {
                boundHolder.transport2.setVisibility(View.VISIBLE);
            }
            // no discounted price: show the regular price without strike-through
            if (item.birthDate.startsWith("0.00")) {
                // Setting the flags to 0 clears strike-through and any other paint flags the
                // recycled view had.
                boundHolder.price.setPaintFlags(0);
                boundHolder.newPrice.setVisibility(View.GONE);
            } else {
                boundHolder.price.setPaintFlags(boundHolder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                boundHolder.newPrice.setVisibility(View.VISIBLE);
            }
            //kodu
            boundHolder.code.setText(item.bio);
            //resim
            boundHolder.image.setImageURI(item.timezone);

            // The quantity sent is the text shown in the count field, which is item.language after
            // binding, not a value parsed here.
            boundHolder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemId = item.firstName;
                    // The fields are written before the task starts because the task reads them
                    // from its background thread; a second tap before it runs would overwrite
                    // them.
                    quantity = boundHolder.countText.getText().toString();
                    loadingDialog.show();
                    new AddToCartTask().execute();
                }
            });
            boundHolder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only favoriteId is needed to remove a row; itemId and quantity keep their
                    // last values.
                    favoriteId = item.avatarUrl;
                    loadingDialog.show();
                    new RemoveFavoriteTask().execute();
                }
            });
            // Decreasing stops at 1: with language "3" the server is asked for "2", and with "1"
            // nothing is sent and no dialog shows.
            boundHolder.minusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A count that is not an integer only prints the exception, and the tap
                        // does nothing.
                        int i = Integer.parseInt(item.language);
                        if (i > 1) {
                            itemId = item.firstName;
                            favoriteId = item.avatarUrl;
                            quantity = i-1 + "";
                            loadingDialog.show();
                            new UpdateQuantityTask().execute();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Increasing has no upper bound here: "3" becomes quantity "4"; the list count changes
            // only after the reload that follows a successful update.
            boundHolder.plusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int i = Integer.parseInt(item.language);
                        itemId = item.firstName;
                        favoriteId = item.avatarUrl;
                        quantity = i+1 + "";
                        loadingDialog.show();
                        new UpdateQuantityTask().execute();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            return result;
        }

        /**
         * Holds the row's views so a recycled row can be rebound without lookups.
         */
        public class ViewHolder {
            public TextView discount;
            public LinearLayout addLayout;
            public LinearLayout removeLayout;
            public TextView name;
            public TextView price;
            public TextView newPrice;
            public TextView code;
            public TextView extraTitle;
            public TextView extraPrice;
            public LinearLayout extraLayout;
            public TextView transport1;
            public TextView transport2;
            public SimpleDraweeView image;
            public TextView countText;
            public ImageView plusImage;
            public ImageView minusImage;
        }
    }

    /**
     * Adds one favorite to the cart using itemId and quantity, then shows a dialog with the server
     * message on success.
     */
    public class AddToCartTask extends AsyncTask {
        /**
         * Gives code outside this class a way to reach the enclosing activity from the task
         * instance passed to the dialog listeners.
         */
        public final Favorites outer = Favorites.this;

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair<String, String>> paramsList = new ArrayList<>();
            // The current token is sent under "access_token" and an empty string is sent when no
            // user is signed in; the same prefix is built in every task.
            paramsList.add(new Pair<>("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix() : ""));
            paramsList.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramsList.add(new Pair<>("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost() : "" )));
            paramsList.add(new Pair<>("param2", APP.encrypt(itemId)));
            paramsList.add(new Pair<>("param3", APP.encrypt(quantity)));
            paramsList.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
            paramsList.add(new Pair<>("param5", APP.encrypt(APP.country.pathName)));
            paramsList.add(new Pair<>("param6", APP.encrypt(APP.country.getCode())));
            paramsList.add(new Pair<>("param7", APP.encrypt("A")));
            paramsList.add(new Pair<>("param8", APP.encrypt("")));
            // The last parameter is passed to addParamAndCreateBuilder rather than added to the
            // list, and the builder it returns is what postRequest sends.
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(paramsList, new Pair<>("param9", APP.encrypt("")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/cart_controls/insert_items_to_chart.php", paramsList);
            // A null, empty or "fail" reply skips parsing and ends as "false", which shows the
            // generic connection error.
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(response.getBytes());
                    Document document = documentBuilder.parse(stream);
                    String newToken = "";
                    // The loop runs once per row element but reads the same document-level values
                    // each time, so any number of rows above zero gives the same result, and with
                    // no rows the token stays "".
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) { // Eğer dönen satır sayısı 0'dan büyükse
                        newToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        cartStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        cartMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    // "LOGOUT" in place of a token ends the session, handled in onPostExecute.
                    if (newToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        // A non-empty token replaces the user's stored one and the session is
                        // saved with updateUserSession(false); an empty token leaves both
                        // unchanged.
                        if (!newToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(newToken);
                            APP.updateUserSession(false);
                        }
                        // Only "OK" and "FAIL" map to results; any other status, and any exception
                        // raised while parsing or comparing, falls through to "false".
                        if (cartStatus.contentEquals("OK")) {
                            return "true";
                        } else if (cartStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object object) {

            String str = (String) object;

            // Unlike the remove and update tasks, this one dismisses the dialog first for every
            // result.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // The session is updated with true and Main is started with call_type "login";
            // CLEAR_TOP removes activities above Main from the stack.
            if (str.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (str.contentEquals("true")) {
                // Both buttons get listeners built around this task instance, and the dialog text
                // is the message the server sent with "OK".
                VerticalAlertDialog verticalAlertDialog = new VerticalAlertDialog(activity, 0, getString(R.string.s_info), cartMessage, getString(R.string.s_continue_shopping), getString(R.string.s_goto_cart), true);
                verticalAlertDialog.negativeView.setOnClickListener(new FavoritesTabListener(this));
                verticalAlertDialog.positiveView.setOnClickListener(new DismissDialogListener(this, verticalAlertDialog));
                verticalAlertDialog.show();
            } else if (str.contentEquals("error")) {
                // Status type 2 shows the server's own message; type 1 below shows the generic
                // connection error from resources.
                APP.showStatus(activity, 2, cartMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Removes the favorite named by favoriteId and, on success, reloads the whole list.
     */
    public class RemoveFavoriteTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair<String, String>> paramsList = new ArrayList<>();
            paramsList.add(new Pair<>("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix() : ""));
            paramsList.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramsList.add(new Pair<>("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost() : "" )));
            // Only favoriteId and the language id identify the request, so itemId and quantity are
            // not needed here.
            paramsList.add(new Pair<>("param2", APP.encrypt(favoriteId)));
            paramsList.add(new Pair<>("param3", APP.encrypt(APP.languageId)));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(paramsList, new Pair<>("param4", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/favorites/remove_items_in_favorites.php", paramsList);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(response.getBytes());
                    Document document = documentBuilder.parse(stream);
                    String newToken = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) { // Eğer dönen satır sayısı 0'dan büyükse
                        newToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        removeStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        removeMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (newToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!newToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(newToken);
                            APP.updateUserSession(false);
                        }
                        // Same status mapping as in AddToCartTask: "OK" to "true", "FAIL" to
                        // "error", anything else to "false".
                        if (removeStatus.contentEquals("OK")) {
                            return "true";
                        } else if (removeStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object object) {

            String str = (String) object;

            // The login branch does not dismiss the loading dialog.
            if (str.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (str.contentEquals("true")) {
                quantity="0";
                itemId="";
                new LoadFavoritesTask().execute();
            } else if (str.contentEquals("error")) {
                // On failure the dialog must be closed here, since no reload follows.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                APP.showStatus(activity, 2, removeMessage);
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the new quantity for one favorite, identified by both favoriteId and itemId, and
     * reloads the list on success.
     */
    public class UpdateQuantityTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair<String, String>> paramsList = new ArrayList<>();
            paramsList.add(new Pair<>("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix() : ""));
            paramsList.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramsList.add(new Pair<>("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost() : "" )));
            paramsList.add(new Pair<>("param2", APP.encrypt(favoriteId)));
            paramsList.add(new Pair<>("param3", APP.encrypt(itemId)));
            // quantity is already a String, so appending "" leaves it as the text set by the plus
            // or minus handler.
            paramsList.add(new Pair<>("param4", APP.encrypt(quantity+"")));
            paramsList.add(new Pair<>("param5", APP.encrypt(APP.languageId)));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(paramsList, new Pair<>("param6", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/favorites/update_product_quantity_favorite.php", paramsList);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(response.getBytes());
                    Document document = documentBuilder.parse(stream);
                    String newToken = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) { // Eğer dönen satır sayısı 0'dan büyükse
                        newToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        updateStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        updateMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (newToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!newToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(newToken);
                            APP.updateUserSession(false);
                        }
                        if (updateStatus.contentEquals("OK")) {
                            return "true";
                        } else if (updateStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object object) {

            String str = (String) object;

            if (str.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (str.contentEquals("true")) {
                quantity="0";
                itemId="";
                new LoadFavoritesTask().execute();
            } else if (str.contentEquals("error")) {
                // Only the body line is guarded by the if, despite its indentation; showStatus
                // runs either way.
                if (loadingDialog != null)
                loadingDialog.dismiss();
                APP.showStatus(activity, 2, updateMessage);
            } else {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Asks the server to move every favorite to the cart; only the user's host and country code
     * are sent, none of the shared row fields.
     */
    public class AddAllToCartTask extends AsyncTask {
        public final Favorites outer = Favorites.this;

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair<String, String>> paramsList = new ArrayList<>();
            paramsList.add(new Pair<>("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix() : ""));
            paramsList.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramsList.add(new Pair<>("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost() : "" )));
            // This task sends only the country code, while AddToCartTask and LoadFavoritesTask
            // also send the country path id and name.
            paramsList.add(new Pair<>("param2", APP.encrypt(APP.country.getCode())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(paramsList, new Pair<>("param3", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/favorites/send_favority_items_to_cart.php", paramsList);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(response.getBytes());
                    Document document = documentBuilder.parse(stream);
                    String newToken = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) { // Eğer dönen satır sayısı 0'dan büyükse
                        newToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        addAllStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        addAllMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (newToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!newToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(newToken);
                            APP.updateUserSession(false);
                        }
                        if (addAllStatus.contentEquals("OK")) {
                            return "true";
                        } else if (addAllStatus.contentEquals("FAIL")) {
                            return "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object object) {

            String str = (String) object;

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (str.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (str.contentEquals("true")) {
                // The dialog shows addAllMessage; each layout gets a listener built from this task
                // instance, and the positive one also gets the dialog.
                CartAlertDialog cartAlertDialog = new CartAlertDialog(activity, addAllMessage, false);
                cartAlertDialog.negativeLayout.setOnClickListener(new DismissListener(this, cartAlertDialog));
                cartAlertDialog.positiveLayout.setOnClickListener(new FinishAndTabListener(this, cartAlertDialog));
                cartAlertDialog.show();
            } else if (str.contentEquals("error")) {
                APP.showStatus(activity, 2, addAllMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Fetches the favorites and turns the reply into Profile objects, then installs them on the
     * list.
     */
    public class LoadFavoritesTask extends AsyncTask {
        /**
         * A new list per task instance, so a failed load leaves the items shown by the previous
         * adapter untouched.
         */
        public ArrayList<Profile> loaded = new ArrayList<>();

        @Override
        public Object doInBackground(Object[] params) {
            ArrayList<Pair<String, String>> paramsList = new ArrayList<>();
            paramsList.add(new Pair<>("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix() : ""));
            paramsList.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            paramsList.add(new Pair<>("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost() : "" )));
            // These usually carry "" and "0" from a reset, but the first load sends the initial
            // values, which are the same.
            paramsList.add(new Pair<>("param2", APP.encrypt(itemId)));
            paramsList.add(new Pair<>("param3", APP.encrypt(quantity)));
            paramsList.add(new Pair<>("param4", APP.encrypt(APP.country.pathId)));
            paramsList.add(new Pair<>("param5", APP.encrypt(APP.country.pathName)));
            paramsList.add(new Pair<>("param6", APP.encrypt(APP.country.getCode())));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(paramsList, new Pair<>("param7", APP.encrypt("A")));

            String response = ApiClient.postRequest(builder, "https://api.shop.example/mobile", "/favorites/get_favorites_data_list.php", paramsList);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(response.getBytes());
                    Document document = documentBuilder.parse(stream);
                    // Defaults to one empty row so that a reply without any row element produces
                    // an empty list rather than an index error.
                    String[] rows = new String[]{""};
                    String newToken = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) { // Eğer dönen satır sayısı 0'dan büyükse
                        newToken = APP.decrypt(APP.getXmlValue(document, "token"));
                        // rows are separated by [##], columns by [#]
                        rows = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                    }
                    if (newToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!newToken.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(newToken);
                            APP.updateUserSession(false);
                        }

                        // An empty part1 splits to a single "" element, so this check yields an
                        // empty list and still returns "true".
                        if (!rows[0].contentEquals("")) {
                            for (int i = 0; i < rows.length; i++) {
                                // For example "c[#]d" gives the columns "c" and "d"; String.split
                                // drops trailing empty strings, so trailing empty fields end up as
                                // missing columns.
                                String[] columns = rows[i].split("\\[#\\]");

                                // Up to 15 columns are used in order; a row with fewer columns
                                // gets "" for each missing one, so the adapter never sees null
                                // fields, and extra columns are ignored.
                                Profile profile = new Profile(
                                        columns.length > 0 ? columns[0] : "",
                                        columns.length > 1 ? columns[1] : "",
                                        columns.length > 2 ? columns[2] : "",
                                        columns.length > 3 ? columns[3] : "",
                                        columns.length > 4 ? columns[4] : "",
                                        columns.length > 5 ? columns[5] : "",
                                        columns.length > 6 ? columns[6] : "",
                                        columns.length > 7 ? columns[7] : "",
                                        columns.length > 8 ? columns[8] : "",
                                        columns.length > 9 ? columns[9] : "",
                                        columns.length > 10 ? columns[10] : "",
                                        columns.length > 11 ? columns[11] : "",
                                        columns.length > 12 ? columns[12] : "",
                                        columns.length > 13 ? columns[13] : "",
                                        columns.length > 14 ? columns[14] : "");

                                loaded.add(profile);
                            }
                        }
                        // Returned even when the list is empty, which shows an empty list instead
                        // of an error.
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object object) {

            String str = (String) object;

            // The dialog and the refresh header are both closed on every result, which serves both
            // the first load and pull-to-refresh.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (refreshLayout != null)
            refreshLayout.finishRefresh();

            if (str.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (str.contentEquals("true")) {
                // Replaces the list and builds a new adapter, so scroll position and recycled rows
                // from the old adapter are not kept.
                items = loaded;
                adapter = new FavoritesAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
