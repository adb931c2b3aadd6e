/*
 * Shows a ranked list in a header bar and pull-to-refresh list, loading it with LoadTop100Task
 * when the screen opens and again on each pull. The task posts form parameters, most passed
 * through APP.encrypt, then decrypts the XML reply and splits it into RankEntry rows and a header
 * string holding three name/image pairs. The background step writes headerParts and fills the
 * task's own loaded list. onPostExecute then fills the list header, points entries at the new list
 * and sets a fresh RankAdapter, which reads entries for every row. A LOGOUT token sends the user
 * to Main for login instead.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.annotation.SuppressLint;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.data.RankEntry;
import app.network.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class Top100 extends BaseFragmentActivity {

    public RefreshLayout refreshLayout;
    public JazzyListView listView;
    public View headerView;
    /**
     * Created only after entries has been set, because RankAdapter reads entries with no null
     * check.
     */
    public RankAdapter adapter;
    /**
     * Null until the first successful load; each later success replaces it with the task's list
     * instead of appending.
     */
    public ArrayList<RankEntry> entries;
    /**
     * Written by the background task and read on the UI thread in onPostExecute; even indices hold
     * the three names and odd indices their image URIs, as in [name1, img1, name2, img2, name3,
     * img3].
     */
    public String[] headerParts;
    public SimpleDraweeView firstImage;
    public SimpleDraweeView secondImage;
    public SimpleDraweeView thirdImage;
    public TextView firstName;
    public TextView secondName;
    public TextView thirdName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the inner task and the adapter use activity as their Context.
        activity = this;
        loadingDialog = new LoadingDialog(activity,true);
        String headTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_listview3);
        //******************************************************************************************
        //HEADER
        ViewStub stub = findViewById(R.id.lay_stub);
        // The stub must be inflated before the title and back-button lookups below, because those
        // views come from the inflated layout.
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(R.color.a_black11));
        tvTitle.setText(headTitle);
        ImageView imgLeft = findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout layLeft = findViewById(R.id.top_left);
        layLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //******************************************************************************************
        //REFRESH LAYOUT

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Each pull starts a new task, and the spinner stops when that task's onPostExecute calls
        // finishRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new LoadTop100Task().execute();
            }
        });
        //******************************************************************************************
        //LISTVIEW

        listView = findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setDividerHeight(0);
        // The header for the top three is added once, before any adapter is set, and it stays in
        // place across refreshes.
        headerView = LayoutInflater.from(activity).inflate(R.layout.c_item_head_top_100, null);
        listView.addHeaderView(headerView);
        // The loading dialog is shown only for the first load; pulls rely on the refresh header
        // instead.
        loadingDialog.show();
        new LoadTop100Task().execute();
    }

    //**********************************************************************************************
    // ASYNC TASK(LOAD TOP 100 LIST)
    public class LoadTop100Task extends AsyncTask {
        /**
         * Each task has its own list, so a refresh builds a new list instead of changing the one
         * the adapter is showing.
         */
        public ArrayList<RankEntry> loaded = new ArrayList<>();

        @SuppressLint("DefaultLocale")
        @Override
        public Object doInBackground(Object[] p) {
            // Result code read by onPostExecute: "false" for any failure, "login" for a LOGOUT
            // token, "true" on success.
            String dataValue = "false";
            List<Pair<String, String>> listParams = new ArrayList<>();
            // The session token is sent as is, while the other values go through APP.encrypt; with
            // no current user, both identity fields are empty strings.
            listParams.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            listParams.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            listParams.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            listParams.add(new Pair<>("param2", APP.encrypt("52")));
            listParams.add(new Pair<>("param3", APP.encrypt(APP.languageId)));
            listParams.add(new Pair<>("param4", APP.encrypt("A")));
            // The whole reply is decrypted before parsing; a null, empty or "fail" reply leaves
            // the result "false".
            String response = APP.decrypt(APP.postForm(listParams, "https://portal.example/service/mobil" + "/get_top_100_list.php"));
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                String token = "";
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder1 = factory.newDocumentBuilder();
                    Document doc = builder1.parse(new ByteArrayInputStream(response.getBytes()));
                    String[] rankRows = new String[0];
                    // getXmlValue reads from the whole document regardless of the row index, so
                    // the loop only decides whether the values are read at all; with no row
                    // element, token stays empty and rankRows stays zero-length.
                    NodeList nList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nList.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        // part1 holds the rows separated by [##], and part2 holds the header
                        // fields separated by [#].
                        rankRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        headerParts = APP.decrypt(APP.getXmlValue(doc, "part2")).split("\\[#\\]");
                    }
                    if (token.contentEquals("LOGOUT")) {
                        dataValue = "login";
                    } else {
                        // A non-empty token replaces the user's stored suffix, which the next
                        // request sends as access_token, and the session is then saved with
                        // updateUserSession(false).
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }
                        // An empty part1 splits into one empty string, so no rows are added; if
                        // rankRows is still zero-length, indexing it throws and the catch leaves
                        // the result "false".
                        if (!rankRows[0].contentEquals("")) {
                            for (int i = 0; i < rankRows.length; i++) {
                                // Each row splits on [#], and missing trailing fields become empty
                                // strings, so "a[#]b" gives two values and two empties.
                                String[] dtParts = rankRows[i].split("\\[#\\]");
                                RankEntry entry = new RankEntry(
                                        dtParts.length > 0 ? dtParts[0] : "",
                                        dtParts.length > 1 ? dtParts[1] : "",
                                        dtParts.length > 2 ? dtParts[2] : "",
                                        dtParts.length > 3 ? dtParts[3] : ""
                                );
                                loaded.add(entry);
                            }
                        }
                        // Also reached when there are zero rows, so an empty ranking counts as
                        // success.
                        dataValue = "true";
                    }
                } catch (Exception e) {
                    // Parse and split errors are only logged, and the result stays "false".
                    e.printStackTrace();
                }
            }
            return dataValue;
        }

        @Override
        public void onPostExecute(Object ret) {
            String data = (String) ret;
            // Both the dialog and the refresh spinner are stopped whatever the outcome.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (data.contentEquals("login")) {
                // The session is updated before Main is started with call_type login; CLEAR_TOP
                // closes any activities above an existing Main.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (data.contentEquals("true")) {
                firstImage = headerView.findViewById(R.id.img1);
                secondImage = headerView.findViewById(R.id.img2);
                thirdImage = headerView.findViewById(R.id.img3);
                firstName = headerView.findViewById(R.id.name1);
                secondName = headerView.findViewById(R.id.name2);
                thirdName = headerView.findViewById(R.id.name3);
                // Missing header fields become empty strings, so a short part2 leaves the later
                // slots blank instead of throwing.
                firstImage.setImageURI(headerParts.length > 1 ? headerParts[1] : "");
                secondImage.setImageURI(headerParts.length > 3 ? headerParts[3] : "");
                thirdImage.setImageURI(headerParts.length > 5 ? headerParts[5] : "");
                firstName.setText(headerParts.length > 0 ? headerParts[0] : "");
                secondName.setText(headerParts.length > 2 ? headerParts[2] : "");
                thirdName.setText(headerParts.length > 4 ? headerParts[4] : "");
                // The new list must be in entries before the adapter is created, because getCount
                // and getView read entries directly.
                entries = loaded;
                adapter = new RankAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
    //**********************************************************************************************
    //CUSTOM ADAPTER

    public class RankAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public RankAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int pos) {
            return entries.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the id, so ids are not stable across refreshes.
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            RankEntry data = entries.get(pos);
            RowHolder rowHolder;
            // A new row inflates c_item_top_100 and stores its three child views in the tag; a
            // recycled row reuses them without further lookups.
            if (view == null) {
                rowHolder = new RowHolder();
                view = inflater.inflate(R.layout.c_item_top_100, null);
                rowHolder.rankView = (TextView) view.findViewById(R.id.num);
                rowHolder.nameView = (TextView) view.findViewById(R.id.name);
                rowHolder.backView = (LinearLayout) view.findViewById(R.id.lay_back);
                view.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) view.getTag();
            }
            // the first three ranks are shown in the header
            rowHolder.rankView.setText(new StringBuilder("").append((pos + 4)).toString());
            rowHolder.nameView.setText(data.name);
            if (!data.color.contentEquals("")) {
                // Prefixing #FF makes the color fully opaque, so a six-digit value such as
                // "1A2B3C" becomes #FF1A2B3C; Color.parseColor throws IllegalArgumentException on
                // text it cannot read.
                rowHolder.backView.setBackgroundColor(Color.parseColor(new StringBuilder("#FF").append(data.color).toString()));
            }
            return view;
        }

        public class RowHolder {
            public TextView rankView;
            public TextView nameView;
            public LinearLayout backView;
        }
    }
}
