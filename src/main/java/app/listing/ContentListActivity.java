/*
 * Shows a list of results fetched from the backend, split into title rows and ranking rows. On
 * creation it builds the header, wires pull-to-refresh and starts ContentLoadTask behind a loading
 * dialog, and each later pull starts another task. The task posts encrypted parameters, parses the
 * XML reply into ProductItem objects off the main thread, and returns "true", "false" or "login".
 * onPostExecute then swaps in a fresh ResultAdapter, shows an error, or sends the user to the
 * login screen. The access token travels both ways: it is read from the current user for the
 * request and replaced from the reply.
 */
package app.listing;

import android.content.Intent;
import android.graphics.Color;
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

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.data.ProductItem;
import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.network.ApiClient;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class ContentListActivity extends BaseFragmentActivity {
    public RefreshLayout refreshLayout;

    public ArrayList<ProductItem> items;
    public JazzyListView listView;
    public ResultAdapter adapter;

    /**
     * A new instance is made for each fetch, as an AsyncTask can run only once; loaded is filled
     * in doInBackground and handed over in onPostExecute.
     */
    public class ContentLoadTask extends AsyncTask {
        public ArrayList<ProductItem> loaded = new ArrayList<>();

        public ContentLoadTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Stays empty unless the reply carries a token, and an empty token leaves the session
            // untouched.
            String token = "";


            ArrayList nameValuePairs = new ArrayList<>();
            // The current user's suffix is sent as the access token; with no user, an empty string
            // goes instead.
            nameValuePairs.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<String, String>("param1", APP.encrypt((APP.currentUser != null ? APP.currentUser.getHost() : ""))));
            nameValuePairs.add(new Pair<String, String>("param2", APP.encrypt("52")));
            nameValuePairs.add(new Pair<String, String>("param3", APP.encrypt(APP.languageId)));


            // Runs on the worker thread, so the blocking request never holds up the UI.
            String cString = ApiClient.postRequest(ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param4", APP.encrypt("A"))), "https://backend.example/mobil", "/get_content_result.php", nameValuePairs);


            // A null, empty or literal "fail" reply counts as a connection error and skips
            // parsing.
            if (cString == null || cString.contentEquals("") || cString.contentEquals("fail")) {
                return "false";
            }

            // A single empty entry means no records; it stays that way if the reply has no row
            // elements, and the task then returns "true" with an empty list.
            String[] strArr = new String[]{""};

            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(cString.getBytes()));


                // token and strArr keep the values read on the final pass of this loop.
                for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                    token = APP.decrypt(APP.getXmlValue(document, "token"));
                    strArr = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                }
                // A LOGOUT token ends the fetch at once, before any items are built, and leads to
                // the login flow.
                if (token.contentEquals("LOGOUT")) {
                    return "login";
                }
                // Any other non-empty token replaces the user's suffix, so the next request sends
                // the new access token.
                if (!token.contentEquals("")) {
                    if (APP.currentUser != null) {
                        APP.currentUser.setSuffix(token);
                    }
                    APP.updateUserSession(false);
                }

                if (!strArr[0].contentEquals("")) {
                    for (int i2 = 0; i2 < strArr.length; i2++) {
                        // Records are separated by [##] and fields by [#]; missing trailing fields
                        // become empty strings, so a record "0[#]Gold" yields "0", "Gold" and six
                        // empty fields.
                        String[] split = strArr[i2].split("\\[#\\]");
                        ProductItem mBestAwardItem = new ProductItem(split.length > 0 ? split[0] : "", split.length > 1 ? split[1] : "", split.length > 2 ? split[2] : "", split.length > 3 ? split[3] : "", split.length > 4 ? split[4] : "", split.length > 5 ? split[5] : "", split.length > 6 ? split[6] : "", split.length > 7 ? split[7] : "");
                        loaded.add(mBestAwardItem);
                    }
                }

                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // The result is always one of the three strings returned by doInBackground.
            String str = (String) result;
            // The dialog and the refresh indicator are both stopped first, whatever the outcome,
            // so neither keeps spinning after an error.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (str.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                // Clears any screens above an existing Main so the login screen takes over the
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (str.contentEquals("true")) {
                // The adapter is built only after items is set, so getCount never sees a null
                // list; a refresh replaces the whole list rather than merging into it.
                items = loaded;
                adapter = new ResultAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {

                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // activity and loadingDialog must be set before the first task starts, because
        // onPostExecute and the adapter both use them.
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);
        String stringExtra = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_listview3);
        ViewStub viewStub = (ViewStub) findViewById(R.id.lay_stub);
        viewStub.setLayoutResource(R.layout.b_top_img_txt_emp);
        viewStub.inflate();
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setTextColor(getResources().getColor(R.color.a_black11));
        textView.setText(stringExtra);
        ImageView imageView = (ImageView) findViewById(R.id.img_left);
        imageView.setImageResource(R.drawable.b_ic_prew_white);
        imageView.setColorFilter(getResources().getColor(R.color.a_black11));

        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        this.refreshLayout = refreshLayout;
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout pullToRefresh) {
                // Each pull starts a new task; only the refresh header shows progress here, not
                // the loading dialog.
                new ContentLoadTask().execute(new String[0]);
            }
        });


        this.listView = findViewById(R.id.list);
        this.listView.setTransitionEffect(JazzyHelper.STANDARD);
        // The empty view shows while the list has no adapter or no items, including before the
        // first load finishes.
        this.listView.setEmptyView(findViewById(android.R.id.empty));


        this.loadingDialog.show();
        new ContentLoadTask().execute(new String[0]);
    }

    public class ResultAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        // a title row and a ranking row have layouts of their own
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int i) {
            // Type "0" maps to view type 1 (title) and anything else to 0, matching the two types
            // declared above, so the ListView only hands back a recycled view of the same layout.
            return items.get(i).type.contentEquals("0") ? 1 : 0;
        }

        public ResultAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        public class ResultViewHolder {
            public TextView nameView;
            public TextView numberView;
            public LinearLayout backgroundLayout;

            public ResultViewHolder() {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder viewHolder;
            View view = convertView;
            ProductItem item = items.get(position);
            // A view is inflated only when nothing can be recycled; a recycled view already
            // carries its holder as a tag.
            if (convertView == null) {
                viewHolder = new ResultViewHolder();

                // type "0" marks a title row, everything else is a ranking row
                if (!item.type.contentEquals("0")) {
                    view = inflater.inflate(R.layout.c_item_top_100, null);
                } else {
                    view = inflater.inflate(R.layout.c_item_competition_result_title, null);
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (ResultViewHolder) convertView.getTag();
            }


            // The holder's views are looked up again on every call, recycled or not.
            viewHolder.numberView = view.findViewById(R.id.num);
            viewHolder.nameView = view.findViewById(R.id.name);

            viewHolder.backgroundLayout = (LinearLayout) view.findViewById(R.id.lay_back);
            viewHolder.numberView.setText(item.number);
            if (!item.type.contentEquals("0")) {
                // The color field is read as hex digits behind a fully opaque alpha: "3366CC"
                // becomes "#FF3366CC"; Color.parseColor throws on any form it cannot parse.
                viewHolder.backgroundLayout.setBackgroundColor(Color.parseColor(ApiClient.newBuilder("#FF").append(item.color).toString()));
                viewHolder.nameView.setText(item.name);
            } else {
                // Title rows use their own color and show the title instead of the name.
                viewHolder.backgroundLayout.setBackgroundColor(Color.parseColor(ApiClient.newBuilder("#FF").append(item.titleColor).toString()));
                viewHolder.nameView.setText(item.title);
            }
            return view;
        }
    }
}
