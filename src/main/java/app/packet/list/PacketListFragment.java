/*
 * Lists packages for the current country in a pull-to-refresh list. onViewCreated sets the header
 * text from the "title" argument and starts PacketListTask behind a loading dialog, and each pull
 * gesture starts another task. The task posts user and country values to the package list
 * endpoint, splits the decrypted reply into Packet objects in its own loaded list, and
 * onPostExecute moves that list into the shared packets field and attaches a new PacketAdapter.
 * Tapping a row opens ProductDetail with that package's product id.
 */
package app.packet.list;

import android.content.Intent;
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

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import androidx.appcompat.app.AppCompatActivity;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.data.Packet;
import app.network.ApiClient;
import app.network.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;

public class PacketListFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
    }

    public AppCompatActivity activity;

    /**
     * Replaced as a whole by each successful task and read by PacketAdapter; it stays null until
     * the first load succeeds.
     */
    public ArrayList<Packet> packets;

    public PacketAdapter adapter;
    public JazzyListView listView;

    public RefreshLayout refreshLayout;
    public LoadingDialog loadingDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        loadingDialog = new LoadingDialog(activity, true);

        // A bundle without "title" leaves the header text empty.
        String panelTitle = getArguments().getString("title", "");
        ViewStub stub = (ViewStub) view.findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        ImageView imgLeft = (ImageView) view.findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

        ((LinearLayout) view.findViewById(R.id.top_left)).setOnClickListener(new View.OnClickListener() { // Geri dön
            @Override
            public void onClick(View v) {
                // Back closes the host activity instead of popping a fragment.
                getActivity().finish();
            }
        });
        TextView panelTitleTextView = (TextView) view.findViewById(R.id.tv_title);
        panelTitleTextView.setTextColor(getResources().getColor(R.color.a_black11));

        panelTitleTextView.setText(panelTitle);


        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        // A pull starts a new task without the loading dialog; onPostExecute calls finishRefresh
        // to end the header animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new PacketListTask().execute();
            }
        });

        listView = (JazzyListView) view.findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);

        // Only the first load shows the dialog, which onPostExecute dismisses whatever the result.
        loadingDialog.show();
        new PacketListTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.z_layout_listview3, container, false);
    }

    public class PacketListTask extends AsyncTask<String, String, String> {
        /**
         * Each task fills its own list, and onPostExecute publishes it only on "true", so a failed
         * refresh leaves the previous packets on screen.
         */
        public ArrayList<Packet> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String... parms) {
            // Result codes are "true" once a reply parses, "login" when the token is LOGOUT, and
            // "false" for a null, empty or "fail" reply or any exception.
            String returnValue = "false";

            ArrayList<Pair> nameValuePair = new ArrayList<>();
            // The user's suffix is sent as the access token, or an empty value with no user; a
            // non-empty reply token below replaces it.
            nameValuePair.add(new Pair("access_token", APP.currentUser != null? APP.currentUser.getSuffix() : ""));
            nameValuePair.add(new Pair(APP.defaultText1, APP.defaultText2));

            nameValuePair.add(new Pair("param1", APP.encrypt(APP.currentUser != null? APP.currentUser.getHost() : "")));
            // The country values go encrypted as param2 to param5, and the value passed to the URL
            // builder below becomes param6.
            nameValuePair.add(new Pair("param2", APP.encrypt(APP.country.pathId)));
            nameValuePair.add(new Pair("param3", APP.encrypt(APP.country.code)));
            nameValuePair.add(new Pair("param4", APP.encrypt(APP.country.getTitle())));
            nameValuePair.add(new Pair("param5", APP.encrypt(APP.country.getSubtitle())));
            // the last parameter is passed in while the request is being built
            StringBuilder urlAddress = ApiClient.addParamAndCreateBuilder(nameValuePair, new Pair<>("param6", APP.encrypt("A")));

            String sonuc = ApiClient.postRequest(urlAddress, "https://backend.example/service/mobil",
                    "/get_package_list.php", nameValuePair);

            if(sonuc != null && !sonuc.contentEquals("")) {
                if (sonuc.contentEquals("fail")) {
                    return "false";
                } else {
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new ByteArrayInputStream(sonuc.getBytes()));

                        NodeList nList = doc.getElementsByTagName("row");
                        String token = "";
                        // Starts as {""} so a reply with no row elements yields no packets instead
                        // of failing at strs[0].
                        String[] strs = {""};
                        for (int temp = 0; temp < nList.getLength(); temp++) {
                            // Each pass reads the tags from the whole document, not from the
                            // current row, so the row count only decides whether they are read.
                            token = APP.decrypt(APP.getXmlValue(doc, "token"));
                            // Records are split on "[##]" and fields on "[#]": "a[#]b[##]c[#]d"
                            // gives two records of two fields each.
                            strs = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        }
                        // LOGOUT returns "login" before any packets are built; any other non-empty
                        // token becomes the user's new suffix.
                        if (token.contentEquals("LOGOUT")) {
                            return "login";
                        } else if (!token.contentEquals("")) {
                            if(APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // An empty part1 splits to {""}, which this check skips, so the task still
                        // returns "true" with an empty list.
                        if(!strs[0].contentEquals("")) {
                            for (int i = 0; i < strs.length; i++) {
                                String[] values = strs[i].split("\\[#\\]");
                                // Fields are positional: a record with fewer than nine fields gets
                                // "" for the rest, so "x[#]y" fills only the first two, and any
                                // fields past the ninth are dropped.
                                Packet packet = new Packet(
                                        values.length > 0 ? values[0] : "",
                                        values.length > 1 ? values[1] : "",
                                        values.length > 2 ? values[2] : "",
                                        values.length > 3 ? values[3] : "",
                                        values.length > 4 ? values[4] : "",
                                        values.length > 5 ? values[5] : "",
                                        values.length > 6 ? values[6] : "",
                                        values.length > 7 ? values[7] : "",
                                        values.length > 8 ? values[8] : ""
                                );
                                loaded.add(packet);
                            }
                        }

                        returnValue = "true";

                    } catch (Exception e) {
                        // Errors are only printed and the result stays "false", so packets added
                        // before the failure are never shown.
                        e.printStackTrace();
                    }
                }
            }
            return returnValue;
        }

        @Override
        public void onPostExecute(String result) {
            if(loadingDialog != null) loadingDialog.dismiss();
            // Also called after the first load, which has no pull in progress.
            if(refreshLayout != null) refreshLayout.finishRefresh();
            // A detached fragment cannot use its resources or views, so nothing else runs.
            if (!isAdded()) return;

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                // Clears activities above Main and brings it to the front with the "login" call
                // type.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // A new adapter is built on each success and reads the packets field directly.
                packets = loaded;
                adapter = new PacketAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                // Shows the connection error text for "false" results.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Reads the fragment's packets field on each call, so it must only be attached after packets
     * is assigned.
     */
    public class PacketAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;
        public PacketAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return packets.size();
        }

        @Override
        public Object getItem(int position) {
            return packets.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Packet packet = packets.get(position);
            final PacketViewHolder holder;
            // A new row inflates the item layout and keeps its views in a holder stored as the
            // tag; a recycled row reuses that holder and skips the lookups.
            if (convertView == null) {
                holder = new PacketViewHolder();
                convertView = inflater.inflate(R.layout.c_item_packets, null);

                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.img);
                holder.code = (TextView) convertView.findViewById(R.id.code);
                holder.price = (TextView) convertView.findViewById(R.id.price);

                convertView.setTag(holder);
            } else {
                holder = (PacketViewHolder) convertView.getTag();
            }
            holder.name.setText(packet.name);
            holder.code.setText(packet.code);
            // Joins price and unit with no separator, for example "12.50" and "X" show as
            // "12.50X".
            holder.price.setText(packet.price + packet.priceUnit);
            // The image is loaded from the packet's imageUrl string.
            holder.image.setImageURI(packet.imageUrl);

            // A new listener is set on each bind, so a recycled row opens the packet bound to it
            // now and not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent nextScreen = new Intent(activity, ProductDetail.class);
                    // ProductDetail receives the packet's productId as the "product_id" extra.
                    nextScreen.putExtra("product_id", packet.productId);
                    startActivity(nextScreen);
                }
            });

            return convertView;
        }

        /**
         * Caches one row's views so recycled rows skip findViewById.
         */
        public class PacketViewHolder {
            public TextView name;
            public SimpleDraweeView image;
            public TextView code;
            public TextView price;
        }
    }
}
