package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import app.dialog.SimpleAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

// Frequently asked questions: the list of questions; a tap shows the answer.

public class FaqList extends BaseFragmentActivity {

    public RefreshLayout refreshLayout;
    public JazzyListView listView;
    public TextView titleView;
    public RowAdapter adapter;
    // each: question, answer
    public ArrayList<String[]> rows = new ArrayList<>();
    public String pageTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_layout_listview3);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        titleView = findViewById(R.id.tv_title);
        titleView.setTextColor(getResources().getColor(R.color.a_black11));
        titleView.setText(getIntent().getStringExtra("title"));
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

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                new LoadTask().execute();
            }
        });

        listView = findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final SimpleAlertDialog answer = new SimpleAlertDialog(activity, 0, rows.get(position)[0], rows.get(position)[1],
                        getString(R.string.s_ok), "", true);
                answer.negativeView.setVisibility(View.GONE);
                answer.positiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        answer.dismiss();
                    }
                });
                answer.show();
            }
        });

        loadingDialog.show();
        new LoadTask().execute();
    }

    public class LoadTask extends AsyncTask<Void, Void, String> {
        public ArrayList<String[]> loaded = new ArrayList<>();

        @Override
        public String doInBackground(Void... params) {
            String result = "false";
            ArrayList<Pair<String, String>> pairs = new ArrayList<>();
            pairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            pairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            pairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            pairs.add(new Pair<>("param2", APP.encrypt(APP.country.code)));
            pairs.add(new Pair<>("param3", APP.encrypt(APP.languageId)));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(pairs, new Pair<>("param4", APP.encrypt("A")));
            String data = ApiClient.postRequest(builder, "https://service.example/shop/mobil", "/get_faq_data_list.php", pairs);
            if (data != null && !data.contentEquals("fail")) {
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(data.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");
                    String token = "";
                    String[] parts = new String[]{""};
                    for (int i = 0; i < nodes.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        parts = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        pageTitle = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (nodes.getLength() == 0) return result;
                    if (token.contentEquals("LOGOUT")) return "login";
                    if (!token.contentEquals("")) {
                        if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                        APP.updateUserSession(false);
                    }
                    for (String row : parts) {
                        if (row.contentEquals("")) continue;
                        String[] f = row.split("\\[#\\]", -1);
                        String[] fields = new String[2];
                        for (int i = 0; i < fields.length; i++) fields[i] = f.length > i ? f[i] : "";
                        loaded.add(fields);
                    }
                    result = "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (loadingDialog != null) loadingDialog.dismiss();
            if (refreshLayout != null) refreshLayout.finishRefresh();
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                if (pageTitle != null && pageTitle.length() > 0) titleView.setText(pageTitle);
                rows = loaded;
                adapter.notifyDataSetChanged();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    public class RowAdapter extends BaseAdapter {
        public int getCount() {
            return rows.size();
        }

        public Object getItem(int position) {
            return rows.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.c_item_faq_list, parent, false);
            ((TextView) view.findViewById(R.id.title)).setText(rows.get(position)[0]);
            return view;
        }
    }
}
