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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;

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

// The member's chats: one row per conversation partner; a row opens ChatMessages with that partner.

public class FarmasiChat extends BaseFragmentActivity {

    public ListView listView;
    public TextView titleView;
    public ChatListAdapter adapter;
    // each: partner id, name, avatar URL, last message, its date-time
    public ArrayList<String[]> chats = new ArrayList<>();
    public String pageTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_layout_farmasi_chat);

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

        listView = findViewById(R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        adapter = new ChatListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(activity, ChatMessages.class).putExtra("receiver_id", chats.get(position)[0]));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadingDialog.show();
        new LoadChatsTask().execute();
    }

    public class LoadChatsTask extends AsyncTask<Void, Void, String> {
        public ArrayList<String[]> rows = new ArrayList<>();

        @Override
        public String doInBackground(Void... params) {
            String result = "false";
            ArrayList<Pair<String, String>> pairs = new ArrayList<>();
            pairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            pairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            pairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            pairs.add(new Pair<>("param2", APP.encrypt(APP.languageId)));
            StringBuilder builder = ApiClient.addParamAndCreateBuilder(pairs, new Pair<>("param3", APP.encrypt("A")));
            String data = ApiClient.postRequest(builder, "https://service.example/STORE/mobil", "/friendship_services/get_chat_list.php", pairs);
            if (data != null && !data.contentEquals("fail")) {
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(data.getBytes()));
                    NodeList nodes = doc.getElementsByTagName("row");
                    String token = "";
                    String[] chatRows = new String[]{""};
                    for (int i = 0; i < nodes.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        chatRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        pageTitle = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }
                    if (nodes.getLength() == 0) return result;
                    if (token.contentEquals("LOGOUT")) return "login";
                    if (!token.contentEquals("")) {
                        if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                        APP.updateUserSession(false);
                    }
                    for (String row : chatRows) {
                        if (row.contentEquals("")) continue;
                        String[] f = row.split("\\[#\\]", -1);
                        rows.add(new String[]{f[0], f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "",
                                f.length > 3 ? APP.decrypt(APP.decrypt(f[3])) : "", f.length > 4 ? f[4] : ""});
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
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                if (pageTitle != null && pageTitle.length() > 0) titleView.setText(pageTitle);
                chats = rows;
                adapter.notifyDataSetChanged();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    public class ChatListAdapter extends BaseAdapter {
        public int getCount() {
            return chats.size();
        }

        public Object getItem(int position) {
            return chats.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.c_item_farmasi_chat, parent, false);
            String[] chat = chats.get(position);
            ((TextView) view.findViewById(R.id.name)).setText(chat[1]);
            ((SimpleDraweeView) view.findViewById(R.id.img)).setImageURI(chat[2]);
            ((TextView) view.findViewById(R.id.text)).setText(chat[3]);
            ((TextView) view.findViewById(R.id.date)).setText(chat[4]);
            return view;
        }
    }
}
