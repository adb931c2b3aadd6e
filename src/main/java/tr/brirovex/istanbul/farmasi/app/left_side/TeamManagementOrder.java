/*
 * Shows one team member's orders in a pull-to-refresh list whose header holds sort and period
 * pickers. onCreate builds the views, creates the empty picker lists and starts a LoadOrdersTask.
 * A pull, or any pick in either dialog, starts another task. Each task posts the member id and the
 * chosen period and sort values, parses the XML reply into orders, and fills the picker lists on
 * its first successful run. onPostExecute then either puts in a fresh adapter, sends the user to
 * the login screen, or shows an error. Both picker indexes stay -1 until the user picks, and while
 * they do the request carries empty filter values.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.istanbul.farmasi.app.data.TeamMemberOrder;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.dialog.SelectionDialog;
import app.network.LoadingDialog;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

public class TeamManagementOrder extends BaseFragmentActivity {
    public JazzyListView listView;
    public OrderAdapter adapter;
    public RefreshLayout refreshLayout;
    public ArrayList<TeamMemberOrder> orders;

    public TextView sortText, periodText;
    public LinearLayout sortLayout, periodLayout;

    /**
     * Read once from the "member_id" extra and sent as param2 on every load.
     */
    public String memberId = "";
    /**
     * The options lists hold the labels shown in the dialogs and the values lists hold what is
     * sent. Each pair is filled together from the reply, so index i in one matches index i in the
     * other.
     */
    public ArrayList<String> periodOptions, periodValues, sortOptions, sortValues;
    /**
     * -1 means nothing picked yet; the task then sends an empty string instead of looking up a
     * value.
     */
    public int periodIndex = -1, sortIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = TeamManagementOrder.this;
        // Both are set before any task or dialog is created, because every callback below uses
        // them.
        loadingDialog = new LoadingDialog(activity, true);
        String title = getIntent().getStringExtra("title");
        memberId = getIntent().getStringExtra("member_id");
        setContentView(R.layout.z_layout_listview3);
        ViewStub stub;
        stub = findViewById(R.id.lay_stub);
        // The stub is inflated first so that the title and back-icon lookups below can find views
        // that only exist in the stub's layout.
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setTextColor(getResources().getColor(R.color.a_black11));
        titleText.setText(title);
        ImageView topLeft = findViewById(R.id.img_left);
        topLeft.setImageResource(R.drawable.b_ic_prew_white);
        topLeft.setColorFilter(getResources().getColor(R.color.a_black11));
        ((LinearLayout) findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        // A pull reloads without the loading dialog; onPostExecute ends the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new LoadOrdersTask().execute();
            }
        });
        listView = findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);

        View headerView = LayoutInflater.from(activity).inflate(R.layout.c_item_head_team_member_order, null);
        sortText = headerView.findViewById(R.id.tv_sort);
        periodText = headerView.findViewById(R.id.tv_period);
        sortLayout = headerView.findViewById(R.id.lay_sort);
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows sortOptions as it stands, which is still empty if the first
                // load has not succeeded.
                final SelectionDialog dialog = new SelectionDialog(activity, sortOptions, getString(R.string.s_sort), 0);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dia) {
                        dialog.dismiss();
                        // selectedIndex above -1 means a row was picked; otherwise the previous
                        // sort stays and nothing reloads.
                        if (dialog.selectedIndex > -1) {
                            sortIndex = dialog.selectedIndex;
                            sortText.setText(sortOptions.get(sortIndex));
                            // The reload waits 500 ms after the picker closes, then shows the
                            // loading dialog and starts a task that reads the new sortIndex.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.show();
                                    new LoadOrdersTask().execute();
                                }
                            }, 500);
                        }
                    }
                });
                dialog.show();
            }
        });

        periodLayout = headerView.findViewById(R.id.lay_period);
        periodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SelectionDialog dialog = new SelectionDialog(activity, periodOptions, getString(R.string.s_period), 0);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dia) {
                        dialog.dismiss();
                        // Same flow as the sort picker, but it sets periodIndex and the period
                        // label.
                        if (dialog.selectedIndex > -1) {
                            periodIndex = dialog.selectedIndex;
                            periodText.setText(periodOptions.get(periodIndex));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.show();
                                    new LoadOrdersTask().execute();
                                }
                            }, 500);
                        }
                    }
                });
                dialog.show();
            }
        });

        // These start empty, and the task fills each one only while it is still empty. The first
        // successful load therefore fixes the labels and values for the life of the screen.
        periodOptions = new ArrayList<>();
        periodValues = new ArrayList<>();
        sortOptions = new ArrayList<>();
        sortValues = new ArrayList<>();

        // As a list header, the pickers scroll together with the order rows.
        listView.addHeaderView(headerView);

        loadingDialog.show();
        // Only this first load and the picker reloads show the loading dialog.
        new LoadOrdersTask().execute();
    }

    /**
     * Reads the activity's orders list directly; a new adapter is built after each successful
     * load.
     */
    public class OrderAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public OrderAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // orders is assigned just before each adapter is created, so it is set whenever this
            // runs.
            return orders.size();
        }

        @Override
        public Object getItem(int arg0) {
            return orders.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // Rows are recycled: a row view is inflated only when none is passed in, and the
            // holder kept in its tag saves the view lookups on reuse.
            final OrderRowHolder holder;
            final TeamMemberOrder data = orders.get(pos);
            if (convertView == null) {
                holder = new OrderRowHolder();
                convertView = inflater.inflate(R.layout.c_item_team_member_order, null);
                holder.dateView = convertView.findViewById(R.id.date);
                holder.numberView = convertView.findViewById(R.id.number);
                holder.totalView = convertView.findViewById(R.id.total);
                holder.statusView = convertView.findViewById(R.id.status);
                holder.paymentView = convertView.findViewById(R.id.payment);
                convertView.setTag(holder);
            } else {
                holder = (OrderRowHolder) convertView.getTag();
            }
            holder.dateView.setText(data.date);
            holder.numberView.setText(data.number);
            holder.totalView.setText(data.total);
            holder.statusView.setText(data.status);
            holder.paymentView.setText(data.payment);
            return convertView;
        }

        public class OrderRowHolder {
            public TextView dateView;
            public TextView numberView;
            public TextView totalView;
            public TextView statusView;
            public TextView paymentView;
        }
    }

    public class LoadOrdersTask extends AsyncTask<String, Integer, String> {
        /**
         * Collects only this run's orders, so the list on screen is replaced only when the run
         * succeeds.
         */
        public ArrayList<TeamMemberOrder> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String... params) {
            // Ends as "true", "false" or "login", and onPostExecute branches on that word.
            String value = "false";
            ArrayList<Pair<String, String>> formData = new ArrayList<>();
            formData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            formData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            formData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            formData.add(new Pair<>("param2", APP.encrypt(memberId)));
            // For example, periodIndex 2 sends periodValues.get(2) encrypted, and -1 sends an
            // encrypted empty string.
            formData.add(new Pair<>("param3", APP.encrypt(periodIndex > -1 ? periodValues.get(periodIndex) : "")));
            formData.add(new Pair<>("param4", APP.encrypt(sortIndex > -1 ? sortValues.get(sortIndex) : "")));
            formData.add(new Pair<>("param5", APP.encrypt(APP.country.pathId)));
            formData.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            // adds the last parameter and returns the builder for the request url
            StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(formData, new Pair<>("param7", APP.encrypt("A")));
            // A null, empty or "fail" result skips parsing and leaves value as "false".
            String result = ApiClient.postRequest(urlBuilder, "https://api.example/STORE/mobil", "/get_team_member_order_list.php", formData);
            try {
                if (result != null && !result.contentEquals("") && !result.contentEquals("fail")) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = dbf.newDocumentBuilder();
                    Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");
                    String[] xItems = new String[]{""};
                    String[] xSort = new String[]{""};
                    String[] xPeriod = new String[]{""};
                    String token = "";
                    // The lookups take the whole document, not row x, so every pass reads the same
                    // fields. With no row elements nothing is read: token stays empty and each
                    // array keeps its single empty entry, which the checks below treat as no data.
                    for (int x = 0; x < nodes.getLength(); x++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        String values = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        // Records are separated by [##], and the fields inside a record by [#].
                        xItems = values.split("\\[##\\]");
                        String filter = APP.decrypt(APP.getXmlValue(doc, "part2"));
                        xSort = filter.split("\\[##\\]");
                        String periodicFilter = APP.decrypt(APP.getXmlValue(doc, "part3"));
                        xPeriod = periodicFilter.split("\\[##\\]");
                    }

                    // A "LOGOUT" token ends the load as "login". A non-empty token replaces the
                    // user's access suffix and saves the session.
                    if (token.contentEquals("LOGOUT")) {
                        return "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(token);
                            }
                            APP.updateUserSession(false);
                        }

                        // An empty first record means no orders. loaded stays empty but value
                        // still becomes "true", so an empty list replaces the old one.
                        if (!xItems[0].contentEquals("")) {
                            for (int k = 0; k < xItems.length; k++) {
                                String[] fil = xItems[k].split("\\[#\\]");
                                // Missing trailing fields become "". For example, a record
                                // "a[#]b[#]c" fills the first three arguments and passes "" for
                                // the remaining five.
                                TeamMemberOrder item = new TeamMemberOrder(fil.length > 0 ? fil[0] : "", fil.length > 1 ? fil[1] : "", fil.length > 2 ? fil[2] : "", fil.length > 3 ? fil[3] : "", fil.length > 4 ? fil[4] : "", fil.length > 5 ? fil[5] : "", fil.length > 6 ? fil[6] : "", fil.length > 7 ? fil[7] : "");
                                loaded.add(item);
                            }

                        }

                        // Filled only once, while the list is empty, so indexes picked earlier
                        // keep pointing at the same entries. For example, "Month[#]m1" adds the
                        // label Month with the value m1.
                        if (!xPeriod[0].contentEquals("") && (periodOptions.size() < 1)) {
                            for (int k = 0; k < xPeriod.length; k++) {
                                String[] fil = xPeriod[k].split("\\[#\\]");
                                periodOptions.add(fil.length > 0 ? fil[0] : "");
                                periodValues.add(fil.length > 1 ? fil[1] : "");
                            }
                        }

                        if (!xSort[0].contentEquals("") && (sortOptions.size() < 1)) {
                            for (int k = 0; k < xSort.length; k++) {
                                String[] fil = xSort[k].split("\\[#\\]");
                                sortOptions.add(fil.length > 0 ? fil[0] : "");
                                sortValues.add(fil.length > 1 ? fil[1] : "");
                            }
                        }
                        // Reached only when the whole reply parsed without an exception.
                        value = "true";
                    }
                }
            } catch (Exception e) {
                // Any parse or split error leaves value as "false", which leads to the error
                // message.
                e.printStackTrace();
            }

            return value;
        }

        @Override
        public void onPostExecute(String value) {
            // Runs on the UI thread; the loading dialog and the refresh animation are ended
            // whatever the outcome.
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }

            if (value.contentEquals("login")) {
                // On "login", the session is updated and Main is started with call_type "login".
                // The flags reuse an existing Main and clear the activities above it.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                if (value.contentEquals("true")) {
                    // The loaded list becomes the shown list, and a new adapter makes the list
                    // view read it again.
                    orders = loaded;
                    adapter = new OrderAdapter();
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the old orders stay on screen and only a status message is shown.
                    APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }
        }

    }

}
