/*
 * Shows a pull-to-refresh list of panel tiles that a backend returns for the category passed in
 * the launching intent. LoadPanelTask posts the request off the main thread, parses the XML reply
 * into PanelTile objects and, back on the main thread, swaps them into items and a new
 * PanelAdapter. Tapping a tile either opens another screen chosen by its target string or runs
 * LoadOrganizationsTask, which fetches one block of content into panelContent and shows it in a
 * WebViewDialog titled with organizationName. Both tasks send the same kind of parameters and
 * treat the reply token the same way: "LOGOUT" sends the user to Main for login, and any other
 * non-empty token is stored on the current user.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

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

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.network.ApiClient;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import app.data.PanelTile;
import app.dialog.WebViewDialog;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.listing.ContentListActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

public class FarmasiPanel extends BaseFragmentActivity {
    public JazzyListView   listView;
    public PanelAdapter    adapter;
    public RefreshLayout   refreshLayout;

    /**
     * Null until the first successful LoadPanelTask; the adapter reads it directly, so no adapter
     * is created before it is assigned.
     */
    public ArrayList<PanelTile> items;

    /**
     * Written by LoadOrganizationsTask on its background thread and read in its onPostExecute; it
     * keeps its last value between taps.
     */
    public String          panelContent;

    /**
     * Overwritten in onCreate by the "category_id" extra, which becomes null if the intent lacks
     * it.
     */
    public String          categoryId   = "";
    /**
     * Set from the tapped tile just before LoadOrganizationsTask starts, and used as the dialog
     * title when that task finishes.
     */
    public String          organizationName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inherited activity and loadingDialog fields must be set here, before any task runs,
        // because both tasks and the adapter use them.
        activity = this;
        loadingDialog = new LoadingDialog(activity,true);

        Intent   intent = getIntent();
        String   title = intent.getStringExtra("title");
        categoryId = intent.getStringExtra("category_id");

        setContentView(R.layout.z_layout_farmasi_panel);


        // Views from the b_top_img_txt_emp layout can only be found after inflate() has replaced
        // the stub.
        ViewStub stub = (ViewStub)findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(R.color.a_black11));
        tvTitle.setText(title);


        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);
        img_left.setColorFilter(getResources().getColor(R.color.a_black11));


        LinearLayout lay_top_left = (LinearLayout) findViewById(R.id.top_left);
        lay_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Each pull starts a fresh LoadPanelTask, whose onPostExecute calls finishRefresh to stop
        // the header animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
               new LoadPanelTask().execute();
            }
        });

        listView = (JazzyListView) findViewById(R.id.list);
        listView.setTransitionEffect(JazzyHelper.STANDARD);
        // The empty view is shown whenever the adapter is missing or has no rows, including after
        // a load that returned no tiles.
        View emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);


        // The dialog covers only the first load; refreshes rely on the header, and onPostExecute
        // closes both either way.
        loadingDialog.show();
        new LoadPanelTask().execute();

    }



    /**
     * Returns "login", "true" or "false" from the background step; onPostExecute branches on that
     * string, and tiles are gathered in loaded so items changes only on the main thread.
     */
    public class LoadPanelTask extends AsyncTask<String,String,String> {
        public ArrayList<PanelTile> loaded = new ArrayList<PanelTile>();

        @Override
        public String doInBackground(String... params)  {

            ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            // With no current user the token and param1 are sent as empty strings; param2 carries
            // the intent's category.
            parameters.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            parameters.add(new Pair<String, String>("param2", APP.encrypt(categoryId)));
            parameters.add(new Pair<String, String>("param3", APP.encrypt(APP.languageId)));
            StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(parameters,new Pair<>("param4",APP.encrypt("A")));
            String xmlDocumentString = ApiClient.postRequest(urlBuilder,"https://backend.example/api/mobil","/get_pano.php",parameters);

            // A null, empty or "fail" reply skips parsing and falls through to "false", which
            // shows the connection error.
            if (xmlDocumentString!=null && !xmlDocumentString.contentEquals("") && !xmlDocumentString.contentEquals("fail") ) {

                DocumentBuilder db         = null;
                Document        doc        = null;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    db  = dbf.newDocumentBuilder();
                    doc = db.parse(new ByteArrayInputStream(xmlDocumentString.getBytes()) );

                    String   token        = "";
                    // Starts as a one-element array holding "" so the emptiness check below works
                    // even when the reply has no row elements.
                    String[] panelContents = new String[]{""};

                    // Entries are separated by [##], the fields of an entry by [#]
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        token        = APP.decrypt(APP.getXmlValue(doc, "token"       ));
                        panelContents  = APP.decrypt(APP.getXmlValue(doc, "part1"       )).split("\\[##\\]");
                    }

                    // With no row elements, token stays "" and panelContents stays {""}, so the
                    // task returns "true" with an empty list.
                    if(token.contentEquals("LOGOUT")){
                        return "login";
                    }else {
                        // A new token replaces the user's stored suffix, and the session is
                        // updated with false here, unlike the true used on logout.
                        if(!token.contentEquals(""))
                        {
                            if(APP.currentUser!=null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // Splitting an empty string gives {""}, so this check keeps an empty part1
                        // from producing one blank tile; "a[##]b" instead gives two entries.
                        if(!panelContents[0].contentEquals("")) {
                            for (int i = 0; i < panelContents.length; i++) {
                                String[] str = panelContents[i].split("\\[#\\]");
                                // Fields are taken by position and any missing one becomes "", so
                                // "x[#]y[#]z" yields three values and an empty fourth.
                                PanelTile tile = new PanelTile(str.length > 0 ? str[0] : "", str.length > 1 ? str[1] : "", str.length > 2 ? str[2] : "", str.length > 3 ? str[3] : "");
                                loaded.add(tile);
                            }
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            // Runs for every result, so the dialog and refresh header never stay up after a failed
            // load.
            if (loadingDialog != null) loadingDialog.dismiss();
            if (refreshLayout != null) refreshLayout.finishRefresh();

            if(result.contentEquals("login")){
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                // NEW_TASK with CLEAR_TOP and BROUGHT_TO_FRONT brings an existing Main forward and
                // removes activities above it, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if(result.contentEquals("true")){
                // A new adapter is built for every successful load, so its getCount and getView
                // read the freshly assigned list.
                items = loaded;
                adapter = new PanelAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{
                APP.showStatus(activity, 1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }


    /**
     * Repeats LoadPanelTask's request and token handling against another endpoint, but keeps the
     * decoded part1 whole instead of splitting it into tiles.
     */
    public class LoadOrganizationsTask extends AsyncTask<String,String,String> {
        @Override
        public String doInBackground(String... params)  {

            ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
            parameters.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            parameters.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            parameters.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // Sends a fixed category value instead of the categoryId from the intent.
            parameters.add(new Pair<String, String>("param2", APP.encrypt("52")));
            parameters.add(new Pair<String, String>("param3", APP.encrypt(APP.languageId)));
            StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(parameters,new Pair<>("param4",APP.encrypt("A")));
            String xmlDocumentString = ApiClient.postRequest(urlBuilder,"https://backend.example/api/mobil","/get_organizasyon_details.php",parameters);

            if (xmlDocumentString!=null && !xmlDocumentString.contentEquals("") && !xmlDocumentString.contentEquals("fail") ) {

                DocumentBuilder db         = null;
                Document        doc        = null;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    db  = dbf.newDocumentBuilder();
                    doc = db.parse(new ByteArrayInputStream(xmlDocumentString.getBytes()) );

                    String   token         = "";

                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        token         = APP.decrypt(APP.getXmlValue(doc, "token"                 ));
                        panelContent = APP.decrypt(APP.getXmlValue(doc, "part1"                 ));
                    }

                    if(token.contentEquals("LOGOUT")){
                        return "login";
                    }else {
                        if(!token.contentEquals(""))
                        {
                            if(APP.currentUser!=null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // An empty decoded part1 counts as failure here, so the dialog only opens
                        // when there is content to show.
                        return panelContent.contentEquals("") ?  "false" : "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            // Shown by the tile click handler; it has no refresh header to finish, unlike
            // LoadPanelTask.
            if (loadingDialog != null) loadingDialog.dismiss();

            if(result.contentEquals("login")){
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            }
            else if(result.contentEquals("true")){
                // The dialog's title comes from the field set when the tile was tapped, so a
                // second tap before this runs changes the title shown.
                new WebViewDialog(activity,organizationName,panelContent,false).show();
            }else{
                APP.showStatus(activity, 1,getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }


    /**
     * Reads the outer items list on each call rather than copying it, so it must only be created
     * after items is set.
     */
    public class PanelAdapter extends BaseAdapter{

        public LayoutInflater inflater = null;

        public PanelAdapter(){
            inflater = LayoutInflater.from(activity);
        }

        public class ViewHolder {
            public TextView          title;
            public SimpleDraweeView  image;
        }

        /**
         * Throws if items is still null, which the creation order in LoadPanelTask.onPostExecute
         * prevents.
         */
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi=convertView;

            ViewHolder holder;

            // Captured as final so the click listener below acts on the tile bound to this row.
            final PanelTile tile = items.get(position);

            // New rows store their child views in a ViewHolder tag; recycled rows reuse it and
            // skip the findViewById lookups.
            if(convertView==null) {

                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_farmasi_panel, null);

                holder.title          = (TextView) vi.findViewById(R.id.title);
                holder.image          = (SimpleDraweeView) vi.findViewById(R.id.img);

                vi.setTag(holder);
            }
            else
                holder=(ViewHolder)vi.getTag();

            holder.image.setImageURI(tile.imageUrl);
            holder.title.setText(tile.title);

            // The listener is replaced on every bind, so a recycled row never keeps the previous
            // tile's target.
            vi.setOnClickListener(new  View.OnClickListener(){
                public void onClick(View v) {

                    // Targets are matched by exact string; a tile whose target matches none of
                    // these branches does nothing when tapped.
                    if(tile.target.contentEquals("SEQUEFORTOP100")) {
                        startActivity(new Intent(activity, Top100.class).putExtra("title", tile.title));
                    }
                    else if(tile.target.contentEquals("SEGUEFORCONTENTRESULT")) {
                        startActivity(new Intent(activity, ContentListActivity.class).putExtra("title", tile.title));
                    }
                    else if(tile.target.contentEquals("SEGUEFORORGANIZATIONS")) {
                        // Set before the task starts, since the task's onPostExecute reads it as
                        // the dialog title.
                        organizationName = tile.title ;
                        // The loading dialog opened here is dismissed in
                        // LoadOrganizationsTask.onPostExecute, whatever the result.
                        loadingDialog.show();
                        new LoadOrganizationsTask().execute();
                    }
                    else if(tile.target.contentEquals("SEQUEFORSORTPOINTS")) {
                        startActivity(new Intent(activity, PersonalityPoint.class).putExtra("title", tile.title));
                    }
                    else if(tile.target.contentEquals("SEQUEFORBONUSLIST")) {
                        startActivity(new Intent(activity, PersonalityBonus.class).putExtra("title", tile.title));
                    }
                    else if(tile.target.contentEquals("SEQUEFORUBDATEACCOUNTSETTINGS")) {
                        startActivity(new Intent(activity, UpdateProfile.class).putExtra("title", tile.title));
                    }
                }
            });

            return vi;
        }
    }

}
