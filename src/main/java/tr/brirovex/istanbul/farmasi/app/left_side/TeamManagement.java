/*
 * Shows the signed-in user's team as an indented, expandable list that is loaded from a backend in
 * background tasks. onCreate wires the header, pull-to-refresh, search, the level filter and three
 * type filters, and each of these starts MemberListTask. That task posts encrypted parameters,
 * turns the nested JSON reply into TeamMember trees through parseMembers, fills the filter lists
 * once, and then applyViewMode binds a new TeamMemberAdapter over topMembers. Tapping a row that
 * has sub-members either toggles its group or, if its children are not loaded yet, runs
 * SubMemberTask, which attaches the fetched children and then expands the row. The UI and the
 * tasks hand data to each other through shared fields such as selectedMember, selectedIndex,
 * subRequestData, allMembers and displayedMembers.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.MultiLevelRecyclerView;
import com.multilevelview.models.RecyclerViewItem;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import app.data.TeamMember;
import app.dialog.SelectionDialog;
import app.dialog.TeamMemberDetailDialog;
import app.network.LoadingDialog;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * Uses the activity and loadingDialog fields inherited from BaseFragmentActivity; onCreate assigns
 * both before any task can run.
 */
public class TeamManagement extends BaseFragmentActivity {

    public EditText searchInput;
    public ImageView searchIcon;
    public TextView levelText;
    public LinearLayout levelFilterLayout;
    public ImageView fullViewIcon, listViewIcon;
    public LinearLayout filterLayout1, filterLayout2, filterLayout3;
    public TextView filterText1, filterText2, filterText3;
    public MultiLevelRecyclerView memberList;

    /**
     * Comes from "part4" of the member list reply and is passed to TeamManagementTree as "link",
     * so it stays null until the first load succeeds.
     */
    public String treeLink;
    /**
     * levelIndex indexes filterLevelValues and filterIndex indexes filterTypeValues, where 0 to 2
     * match the three filter layouts; -1 means no filter and is sent as an encrypted empty string.
     */
    public int levelIndex = -1, filterIndex = -1;
    /**
     * Only 1 is assigned in this class; applyViewMode rebuilds the list only in mode 1.
     */
    public int viewMode = 1; //0:tree, 1:list
    /**
     * Adapter position of the row whose children SubMemberTask is fetching; it is used both to
     * write the member back into allMembers and to toggle that group.
     */
    public int selectedIndex;
    /**
     * searchText is read only when the search icon is tapped and becomes param2 of every list
     * request; subRequestData is built by a row tap and sent as param9 of the sub-list request.
     */
    public String searchText = "", subRequestData;
    /**
     * topMembers holds the roots of the last list load, while displayedMembers is the list the
     * adapter is built on and indexes by position; SubMemberTask hands its result back through
     * allMembers.
     */
    public List<TeamMember> topMembers, allMembers, displayedMembers;
    /**
     * filterLevelNames and filterLevelValues are parallel lists that share one index, and all
     * three lists are filled only while they are still empty.
     */
    public ArrayList<String> filterLevelNames, filterLevelValues, filterTypeValues;

    public RefreshLayout refreshLayout;
    public TeamMemberAdapter adapter;
    /**
     * Set by a row tap or the detail button before its task starts, because the background code
     * reads it.
     */
    public TeamMember selectedMember;
    /**
     * The "[#]"-separated parts of the detail reply, which are handed to TeamMemberDetailDialog.
     */
    public String[] detailParts;

    /**
     * Fetches one member's details as XML and returns "login", "true" or "false" to onPostExecute.
     */
    public class MemberDetailTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            // The first two entries (access token and a fixed pair) open every request in this
            // class; the remaining values are encrypted one by one.
            ArrayList<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
            data.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            data.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            data.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            data.add(new Pair<String, String>("param2", APP.encrypt(selectedMember.consultantNo)));
            data.add(new Pair<String, String>("param3", APP.encrypt(APP.country.pathName)));
            data.add(new Pair<String, String>("param4", APP.encrypt(APP.country.getCode())));
            data.add(new Pair<String, String>("param5", APP.encrypt("A")));

            String result = APP.postForm(data, "https://service.example/backend/mobil" + "/get_team_member_detail_list.php");

            // Starts as "false", so a null reply, an empty reply, "fail" or any parse exception
            // all end in the connection error message.
            String status = "false";
            if (result != null) {
                if (!result.contentEquals("") && !result.contentEquals("fail")) {
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
                        String token = "";
                        // Runs once for each <row> element; if there is none, token stays empty
                        // and detailParts keeps its earlier value, and if that value is still null
                        // the resulting exception is caught and status stays "false".
                        for (int j = 0; j < doc.getElementsByTagName("row").getLength(); j++) {
                            token = APP.decrypt(APP.getXmlValue(doc, "token"));
                            detailParts = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[#\\]");
                        }
                        // "LOGOUT" means the session has ended, so the reply is not used and the
                        // user is sent to log in again.
                        if (token.contentEquals("LOGOUT")) {
                            status = "login";
                        } else {
                            // A non-empty token replaces the stored access token suffix that the
                            // next request sends as "access_token", and the session is then saved
                            // with false.
                            if (!token.contentEquals("")) {
                                if (APP.currentUser != null)
                                    APP.currentUser.setSuffix(token);
                                APP.updateUserSession(false);
                            }
                            // Succeeds only when the first part has text; for example a decrypted
                            // "" splits into [""], which gives "false".
                            status = detailParts[0].contentEquals("") ? "false" : "true";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return status;
        }

        @Override
        public void onPostExecute(String status) {
            // Each task dismisses the dialog that its caller showed before execute().
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (status) {
                case "login":
                    // Updates the session with true before opening Main with call_type "login";
                    // the flags bring Main to the front and clear the activities above it.
                    APP.updateUserSession(true);
                    Intent intent = new Intent(activity, Main.class);
                    intent.putExtra("call_type", "login");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                    break;
                case "false":
                    String s = getResources().getString(R.string.s_unexpected_connection_error_has_occured);
                    APP.showStatus(activity, 1, s);
                    break;
                case "true":
                    // Uses selectedMember and detailParts exactly as the background step left
                    // them.
                    new TeamMemberDetailDialog(activity, selectedMember, detailParts).show();
                    break;
            }
        }
    }

    /**
     * Binds displayedMembers into rows indented by tree level, with a swipe-to-reveal area holding
     * the order and detail buttons.
     */
    public class TeamMemberAdapter extends MultiLevelAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching, because the RecyclerView adds the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_item_team_management2,
                    parent, false);
            return new MemberViewHolder(v);
        }

        /**
         * viewHolder and member are overwritten on every bind, so they hold meaning only inside
         * onBindViewHolder.
         */
        public MemberViewHolder viewHolder;
        public TeamMember member;
        public Context context;
        public MultiLevelRecyclerView recyclerView;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            viewHolder = (MemberViewHolder) holder;
            member = displayedMembers.get(position);

            // Shows the name and the instant level through an HTML-formatted string resource.
            viewHolder.titleText.setText(Html.fromHtml(String.format(getString(R.string.s_name_and_level),
                    member.name, member.instantLevel)));
            viewHolder.numberText.setText(member.consultantNo);
            viewHolder.pointsPersonalText.setText("P:"+member.personalOrderPoint);
            viewHolder.pointsGroupText.setText("G:"+member.groupOrderPoint);

            // Wraps the background so a tint can be applied to it; an empty color leaves the
            // drawable untinted, and Color.parseColor throws on a color string it cannot read.
            Drawable backImg = DrawableCompat.wrap(viewHolder.layBackImage.getBackground());
            if (!member.color.contentEquals("")) {
                int color = Color.parseColor(member.color);
                DrawableCompat.setTint(backImg, color);
            }
            viewHolder.layBackImage.setBackground(backImg);

            // Only members flagged "1" get an expand icon, minus when expanded and plus when
            // collapsed; resource 0 clears the icon.
            if (member.hasSubMember.contentEquals("1")) {
                viewHolder.layBackImage.setImageResource(member.isExpanded() ? R.drawable.b_ic_minus2 : R.drawable.b_ic_plus2);
            } else {
                viewHolder.layBackImage.setImageResource(0);
            }
            float logicalDensity = context.getResources().getDisplayMetrics().density;
            // Indents 20 dp for each level, converted to pixels and rounded; for example level 2
            // at density 3.0 gives 20*2*3+0.5 = 120.5, which becomes 120 px, and level 0 gives 0.
            int px0 = (int) (20 * getRecyclerViewItemList().get(position).getLevel() * logicalDensity + 0.5f);
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) viewHolder.frontLayout.getLayoutParams();
            // Changes the existing layout params object in place.
            marginLayoutParams.leftMargin = px0;

        }

        /**
         * The base class receives displayedMembers, so that list must be set before construction;
         * applyViewMode sets it just before.
         */
        public TeamMemberAdapter(Context context, MultiLevelRecyclerView recyclerView) {
            super(displayedMembers);
            this.context = context;
            this.recyclerView = recyclerView;
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText, numberText, pointsPersonalText, pointsGroupText;
            public ImageView layBackImage, openIcon;
            public LinearLayout frontLayout;
            public TextView orderButton, detailButton;
            public SwipeRevealLayout swipeLayout;
            public View frontTouchLayout;

            public MemberViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.title);
                numberText = itemView.findViewById(R.id.number);
                pointsPersonalText = itemView.findViewById(R.id.point1);
                pointsGroupText = itemView.findViewById(R.id.point2);
                layBackImage = itemView.findViewById(R.id.lay_back);
                openIcon = itemView.findViewById(R.id.img_open);
                LinearLayout subLayout = itemView.findViewById(R.id.lay_sub);

                frontLayout = itemView.findViewById(R.id.front_lay);
                orderButton = itemView.findViewById(R.id.order);
                detailButton = itemView.findViewById(R.id.detail);
                swipeLayout = itemView.findViewById(R.id.swipe_layout);
                frontTouchLayout = itemView.findViewById(R.id.front_layout);
                View deleteLayout = itemView.findViewById(R.id.delete_layout);

                // Opens or closes the swipe area with animation.
                openIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (swipeLayout.isOpened()) {
                            swipeLayout.close(true);
                        } else {
                            swipeLayout.open(true);
                        }
                    }
                });

                orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the member at the click-time adapter position instead of the bound
                        // one, so taps follow rows that moved when groups opened or closed.
                        TeamMember member = displayedMembers.get(getAdapterPosition());
                        startActivity(new Intent(activity, TeamManagementOrder.class)
                                .putExtra("title", getString(R.string.s_orders))
                                .putExtra("member_id", member.customerId));
                    }
                });

                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // selectedMember must be set before execute(), because doInBackground
                        // reads it on another thread.
                        selectedMember = displayedMembers.get(getAdapterPosition());
                        loadingDialog.show();
                        new MemberDetailTask().execute();
                    }
                });

                // A row tap has three outcomes: collapse an open group, expand it (loading the
                // children first if needed), or toggle the swipe area for members without
                // sub-members.
                frontTouchLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (displayedMembers.get(getAdapterPosition()).hasSubMember.contentEquals("1")) {
                            // An expanded group collapses locally with no request, and the icon
                            // switches to plus right away.
                            if (displayedMembers.get(getAdapterPosition()).isExpanded()) {
                                TeamMemberAdapter.this.recyclerView.toggleItemsGroup(getAdapterPosition());
                                layBackImage.setImageResource(R.drawable.b_ic_plus2);
                            } else {
                                // A member with sub-members but no attached children has not been
                                // loaded yet, so its children are fetched before the group can
                                // open.
                                if (!displayedMembers.get(getAdapterPosition()).hasChildren()) {
                                    selectedMember = displayedMembers.get(getAdapterPosition());
                                    selectedIndex = getAdapterPosition();
                                    // Points allMembers at the displayed list, so parseSubMembers
                                    // writes into the same list at selectedIndex, which is an
                                    // index into that list.
                                    allMembers = displayedMembers;
                                    // member fields joined with "[,]" for the sub list request
                                    String requestData = displayedMembers.get(getAdapterPosition()).name
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).getLevel()
                                            + "[,][,]" + displayedMembers.get(getAdapterPosition()).customerId
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).premiumStatus
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).color
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).consultantNo
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).instantLevel
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).personalOrderPoint
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).groupOrderPoint
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).firstGenerationCount
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).hasSubMember
                                            + "[,]" + displayedMembers.get(getAdapterPosition()).requestId;
                                    // Kept in a field because SubMemberTask takes no arguments;
                                    // the string has an empty third slot, as in
                                    // name[,]level[,][,]customerId[,]... ending with requestId.
                                    subRequestData = requestData;
                                    loadingDialog.show();
                                    new SubMemberTask().execute();
                                } else {
                                    // Children that are already attached come from an earlier
                                    // fetch or from the nested "Objects" of the list reply, so the
                                    // group opens without a request.
                                    TeamMemberAdapter.this.recyclerView.toggleItemsGroup(getAdapterPosition());
                                    layBackImage.setImageResource(R.drawable.b_ic_minus2);
                                }
                            }
                        } else {
                            // Members without sub-members use the row tap to open the swipe area
                            // instead.
                            if (swipeLayout.isOpened()) {
                                swipeLayout.close(true);
                            } else {
                                swipeLayout.open(true);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds one TeamMember at the given level for each array element and recurses into each
     * element's nested "Objects" at level + 1. A missing key or a JSON null (whose toString is
     * "null") becomes "" for strings and "0" for the sub-member flag. Any exception stops the
     * loop: members finished before it are returned and the current one is dropped. Because each
     * recursive call catches its own exceptions, a parent still gets the children parsed up to the
     * failure.
     */
    public final List<?> parseMembers(JSONArray objSubArray, int level) {
        List<TeamMember> subList = new ArrayList<>();
        try {
            for (int k = 0; k < objSubArray.length(); k++) {
                // Parses each element again from its string form, so an element that is not an
                // object throws and ends the loop.
                String subArrayStr = objSubArray.get(k).toString();
                JSONObject subArrayObj = new JSONObject(subArrayStr);

                TeamMember member = new TeamMember(level);

                member.name = subArrayObj.has("name") && !subArrayObj.get("name").toString().contentEquals("null") ? subArrayObj.getString("name") : "";
                if (subArrayObj.has("level") && !subArrayObj.get("level").toString().contentEquals("null"))
                    subArrayObj.getInt("level");
                member.customerId = subArrayObj.has("request_customer_id") && !subArrayObj.get("request_customer_id").toString().contentEquals("null") ? subArrayObj.getString("request_customer_id") : "";
                member.premiumStatus = subArrayObj.has("request_premium_status") && !subArrayObj.get("request_premium_status").toString().contentEquals("null") ? subArrayObj.getString("request_premium_status") : "";
                member.color = subArrayObj.has("request_color") && !subArrayObj.get("request_color").toString().contentEquals("null") ? subArrayObj.getString("request_color") : "";
                member.consultantNo = subArrayObj.has("request_consultant_no") && !subArrayObj.get("request_consultant_no").toString().contentEquals("null") ? subArrayObj.getString("request_consultant_no") : "";
                member.instantLevel = subArrayObj.has("request_instant_level") && !subArrayObj.get("request_instant_level").toString().contentEquals("null") ? subArrayObj.getString("request_instant_level") : "";
                // Points are read as doubles and turned into text, so 12 becomes "12.0".
                member.personalOrderPoint = subArrayObj.has("request_total_personal_order_point") && !subArrayObj.get("request_total_personal_order_point").toString().contentEquals("null") ? subArrayObj.getDouble("request_total_personal_order_point") + "" : "";
                member.groupOrderPoint = subArrayObj.has("request_total_group_order_point") && !subArrayObj.get("request_total_group_order_point").toString().contentEquals("null") ? subArrayObj.getDouble("request_total_group_order_point") + "" : "";
                member.firstGenerationCount = subArrayObj.has("request_first_generation_count") && !subArrayObj.get("request_first_generation_count").toString().contentEquals("null") ? subArrayObj.getString("request_first_generation_count") : "";
                // The boolean flag is stored as "1" or "0", the form the adapter and the row tap
                // compare against.
                member.hasSubMember = subArrayObj.has("request_has_sub_member") && !subArrayObj.get("request_has_sub_member").toString().contentEquals("null") ? (subArrayObj.getBoolean("request_has_sub_member") ? "1" : "0") : "0";
                member.requestId = subArrayObj.has("request_id") && !subArrayObj.get("request_id").toString().contentEquals("null") ? subArrayObj.getString("request_id") : "";

                // Children that come with the reply are attached now, so hasChildren() is true
                // later and the row expands without a sub-list request.
                if (subArrayObj.has("Objects")) {
                    if (subArrayObj.getJSONArray("Objects").length() > 0)
                        member.addChildren((List<RecyclerViewItem>) parseMembers(subArrayObj.getJSONArray("Objects"), level + 1));
                }

                subList.add(member);
            }
        } catch (Exception e) {
        }

        return subList;
    }

    /**
     * Loads the root list with the current search and filters and returns "login", "true", "false"
     * or "catch".
     */
    public class MemberListTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            // Both lists are reset before the request, so a failed load leaves topMembers empty
            // while the adapter keeps its old displayedMembers.
            topMembers = new ArrayList<>();
            allMembers = new ArrayList<>();
            // Any exception keeps "catch", which onPostExecute handles like "false".
            String result = "catch";
            ArrayList<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
            data.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            data.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            data.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            data.add(new Pair<String, String>("param2", APP.encrypt(searchText)));
            data.add(new Pair<String, String>("param3", APP.encrypt("")));
            // A chosen index is turned back into the value stored at the same position; -1 sends
            // an empty string.
            data.add(new Pair<String, String>("param4", APP.encrypt(levelIndex > -1 ? filterLevelValues.get(levelIndex) : "")));
            data.add(new Pair<String, String>("param5", APP.encrypt(filterIndex > -1 ? filterTypeValues.get(filterIndex) : "")));
            data.add(new Pair<String, String>("param6", APP.encrypt(APP.country.pathId)));
            data.add(new Pair<String, String>("param7", APP.encrypt(APP.country.getCode())));
            data.add(new Pair<String, String>("param8", APP.encrypt("A")));
            try {
                String responseData = APP.postForm(data, "https://service.example/backend/mobil" + "/get_team_member_data_list.php");
                // The whole reply is decrypted before being read as JSON, and a null or empty
                // result counts as "false".
                responseData = APP.decrypt(responseData);

                if (responseData != null && !responseData.contentEquals("")) {
                    JSONObject responseDataObj = new JSONObject(responseData);
                    String token = responseDataObj.getString("token");

                    if (token.contentEquals("LOGOUT")) {
                        result = "login";
                    } else {
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null)
                                APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // part1 holds the members under "Objects", part2 holds level filters as
                        // "name[#]value" strings under "Objects", part3 is a plain array of type
                        // filter values, and part4 is the tree link.
                        JSONObject infosObj = new JSONObject(responseData).getJSONObject("part1");
                        JSONObject filtersObj1 = new JSONObject(responseData).getJSONObject("part2");
                        JSONArray filtersObj2 = new JSONObject(responseData).getJSONArray("part3");
                        treeLink = new JSONObject(responseData).getString("part4");
                        JSONArray objArray = infosObj.getJSONArray("Objects");

                        // Top-level members start at level 0, which makes their indent zero.
                        topMembers = (List<TeamMember>) parseMembers(objArray, 0);
                        allMembers.addAll(topMembers);
                        // Filled only on the first successful load; for example "A[#]3" adds name
                        // "A" and value "3", and an entry without "[#]" gets value "".
                        if (filterLevelValues.size() < 1) {
                            JSONArray filterObjs = filtersObj1.getJSONArray("Objects");
                            for (int k = 0; k < filterObjs.length(); k++) {
                                String[] firstSplit = filterObjs.get(k).toString().split("\\[#\\]");
                                filterLevelNames.add(firstSplit.length > 0 ? firstSplit[0] : "");
                                filterLevelValues.add(firstSplit.length > 1 ? firstSplit[1] : "");
                            }
                        }
                        if (filterTypeValues.size() < 1) {
                            for (int k = 0; k < filtersObj2.length(); k++) {
                                String filterType = filtersObj2.get(k).toString();
                                filterTypeValues.add(filterType);
                            }
                        }
                        result = "true";
                    }
                } else {
                    result = "false";
                }
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // Stops the pull-to-refresh indicator whatever the result was.
            if (refreshLayout != null) refreshLayout.finishRefresh();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {

                // Rebuilds the adapter from the new topMembers.
                applyViewMode(TeamManagement.this);
            } else {
                String s = getResources().getString(R.string.s_unexpected_connection_error_has_occured);
                APP.showStatus(activity, 1, s);
            }
        }
    }

    /**
     * Fetches the children of selectedMember and attaches them to it, then expands that row in
     * onPostExecute.
     */
    public class SubMemberTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {
            String result = "catch";
            ArrayList<Pair<String, String>> data = new ArrayList<Pair<String, String>>();
            data.add(new Pair<String, String>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            data.add(new Pair<String, String>(APP.defaultText1, APP.defaultText2));
            data.add(new Pair<String, String>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // Identifies the parent by consultant number, while param9 carries the full row data
            // built by the tap handler.
            data.add(new Pair<String, String>("param2", APP.encrypt(selectedMember.consultantNo)));
            data.add(new Pair<String, String>("param3", APP.encrypt("")));
            data.add(new Pair<String, String>("param4", APP.encrypt(levelIndex > -1 ? filterLevelValues.get(levelIndex) : "")));
            data.add(new Pair<String, String>("param5", APP.encrypt(filterIndex > -1 ? filterTypeValues.get(filterIndex) : "")));
            data.add(new Pair<String, String>("param6", APP.encrypt(APP.country.pathId)));
            data.add(new Pair<String, String>("param7", APP.encrypt(APP.country.getCode())));
            data.add(new Pair<String, String>("param8", APP.encrypt("A")));
            data.add(new Pair<String, String>("param9", APP.encrypt(subRequestData)));
            try {
                String responseData = APP.postForm(data, "https://service.example/backend/mobil" + "/get_team_member_data_sub_list.php");
                responseData = APP.decrypt(responseData);

                if (responseData != null && !responseData.contentEquals("")) {
                    JSONObject mainObj = new JSONObject(responseData);
                    // This reply uses a token object instead of a string; the default with status
                    // 0 applies when "token" is missing, so the token is neither refreshed nor
                    // treated as a logout.
                    JSONObject tokenObj = new JSONObject();
                    tokenObj.put("status_code", 0);
                    tokenObj.put("access_token", "");
                    tokenObj = mainObj.has("token") ? mainObj.getJSONObject("token") : tokenObj;

                    // Status 2 means logout, 1 carries a new access token, and any other value
                    // changes nothing.
                    if (Integer.parseInt(tokenObj.get("status_code").toString()) == 2)
                        result = "login";
                    else {
                        if (Integer.parseInt(tokenObj.get("status_code").toString()) == 1) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(tokenObj.get("access_token").toString());
                                APP.updateUserSession(false);
                            }
                        }

                        // The children sit one level lower, under this object's own "Objects"
                        // array.
                        JSONObject objSub = mainObj.getJSONObject("Objects");
                        allMembers = (List<TeamMember>) parseSubMembers(objSub);

                        result = "true";
                    }
                } else
                    result = "false";
            } catch (Exception e) {
            }

            return result;
        }

        /**
         * Attaches the parsed children to selectedMember at its level + 1 and stores
         * selectedMember at selectedIndex in allMembers. Exceptions are swallowed and allMembers
         * is returned either way, so a failed parse still reports "true" with no new children.
         */
        public final List<?> parseSubMembers(JSONObject objSub) {
            try {
                if (objSub.has("Objects")) {
                    if (objSub.getJSONArray("Objects").length() > 0) {
                        selectedMember.addChildren((List<RecyclerViewItem>) parseMembers(objSub.getJSONArray("Objects"), selectedMember.getLevel() + 1));
                    }
                }
                Objects.requireNonNull(selectedMember);
                allMembers.set(selectedIndex, selectedMember);
            } catch (Exception e) {
            }

            return allMembers;
        }

        @Override
        public void onPostExecute(String result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (refreshLayout != null) refreshLayout.finishRefresh();

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // Points the adapter's data field at the updated list and then expands the fetched
                // group at selectedIndex.
                displayedMembers = allMembers;
                memberList.toggleItemsGroup(selectedIndex);
            } else {
                String s = getResources().getString(R.string.s_unexpected_connection_error_has_occured);
                APP.showStatus(activity, 1, s);
            }
        }
    }

    /**
     * Static helper that takes the activity; in list mode it rebinds a fresh adapter over
     * topMembers and sets the filter label typefaces.
     */
    public static void applyViewMode(TeamManagement management) {
        switch (management.viewMode) {
            case 0:
                management.memberList.setVisibility(View.GONE);
                management.listViewIcon.setSelected(false);
                management.fullViewIcon.setSelected(true);
                break;
            case 1:
                management.memberList.setVisibility(View.VISIBLE);
                management.listViewIcon.setSelected(true);
                management.fullViewIcon.setSelected(false);

                // Resetting to topMembers means each reload starts again from the roots, and any
                // groups that were open are rebuilt with a new adapter.
                management.displayedMembers = management.topMembers;
                if (management.displayedMembers.size() > 0) {
                    management.memberList.setVisibility(View.VISIBLE);
                    management.adapter = management.new TeamMemberAdapter(management, management.memberList);
                    management.memberList.setAdapter(management.adapter);
                } else {
                    management.memberList.setVisibility(View.GONE);
                }

                // Bold marks the active filter, and -1 makes all three labels normal.
                if (management.filterIndex == -1) {
                    management.filterText1.setTypeface(null, Typeface.NORMAL);
                    management.filterText2.setTypeface(null, Typeface.NORMAL);
                } else {
                    switch (management.filterIndex) {
                        case 0:
                            management.filterText1.setTypeface(null, Typeface.BOLD);
                            management.filterText2.setTypeface(null, Typeface.NORMAL);
                            break;
                        case 1:
                            management.filterText1.setTypeface(null, Typeface.NORMAL);
                            management.filterText2.setTypeface(null, Typeface.BOLD);
                            break;
                        // Returns early so the line that resets the third label is skipped; for
                        // filterIndex 1 the result is text1 normal, text2 bold and text3 normal.
                        case 2:
                            management.filterText1.setTypeface(null, Typeface.NORMAL);
                            management.filterText2.setTypeface(null, Typeface.NORMAL);
                            management.filterText3.setTypeface(null, Typeface.BOLD);
                            return;
                        default:
                            return;
                    }
                }
                management.filterText3.setTypeface(null, Typeface.NORMAL);

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tasks use activity as their Context and loadingDialog as their progress dialog, so
        // both are set before anything can start a task.
        activity = this;
        loadingDialog = new LoadingDialog(activity, true);
        String title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_team_management);

        // The header views exist only after the stub is inflated, so the lookups below must come
        // after inflate().
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setTextColor(getResources().getColor(R.color.a_black11));
        titleTextView.setText(title);
        ImageView leftArrowIcon = (ImageView) findViewById(R.id.img_left);
        leftArrowIcon.setImageResource(R.drawable.b_ic_prew_white);
        leftArrowIcon.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout layLeft = findViewById(R.id.top_left);
        layLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        filterText1 = findViewById(R.id.tv1);
        filterText2 = findViewById(R.id.tv2);
        filterText3 = findViewById(R.id.tv3);

        // Pull-to-refresh reloads without the loading dialog, because the refresh header shows
        // progress instead.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                viewMode = 1;
                new MemberListTask().execute();
            }
        });

        // setting the layout manager
        memberList = (MultiLevelRecyclerView) findViewById(R.id.list);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        // Row taps are handled by each holder's own listeners.
        memberList.removeItemClickListeners();

        // These lists must exist before the first MemberListTask, because it checks their sizes.
        filterLevelNames = new ArrayList<>();
        filterLevelValues = new ArrayList<>();
        filterTypeValues = new ArrayList<>();
        searchInput = findViewById(R.id.et_search);
        levelText = findViewById(R.id.tv_level);
        levelFilterLayout = findViewById(R.id.lay_level);
        levelFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionDialog levelDialog = new SelectionDialog(activity, filterLevelNames,
                        getString(R.string.s_level), 0);
                levelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // selectedIndex stays at -1 when nothing was chosen, and in that case no
                        // reload is started.
                        levelDialog.dismiss();
                        if (levelDialog.selectedIndex > -1) {
                            levelIndex = levelDialog.selectedIndex;
                            levelText.setText(filterLevelNames.get(levelDialog.selectedIndex));
                            loadingDialog.show();
                            new MemberListTask().execute();
                        }
                    }
                });
                levelDialog.show();
            }
        });

        fullViewIcon = findViewById(R.id.img_full);
        fullViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tree link, the title and both level filter lists to the tree screen.
                startActivity(new Intent(activity, TeamManagementTree.class)
                        .putExtra("link", treeLink)
                        .putExtra("title", title)
                        .putStringArrayListExtra("results_filter_name", filterLevelNames)
                        .putStringArrayListExtra("results_filter_value", filterLevelValues));

            }
        });

        listViewIcon = findViewById(R.id.img_list);
        listViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the list view without a network request.
                viewMode = 1;
                applyViewMode(TeamManagement.this);
            }
        });

        searchIcon = findViewById(R.id.img_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text is captured only here, so typing alone does not change the
                // request.
                searchText = searchInput.getText().toString();
                loadingDialog.show();
                new MemberListTask().execute();
            }
        });

        listViewIcon.setSelected(true);
        fullViewIcon.setSelected(false);

        filterLayout1 = findViewById(R.id.lay1);
        filterLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the active filter clears it and tapping another one selects it; for
                // example with filterIndex 0, tapping lay1 gives -1 and tapping lay2 gives 1.
                filterIndex = filterIndex == 0 ? -1 : 0;
                loadingDialog.show();
                new MemberListTask().execute();
            }
        });
        filterLayout2 = findViewById(R.id.lay2);
        filterLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterIndex = filterIndex == 1 ? -1 : 1;
                loadingDialog.show();
                new MemberListTask().execute();
            }
        });
        filterLayout3 = findViewById(R.id.lay3);
        filterLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterIndex = filterIndex == 2 ? -1 : 2;
                loadingDialog.show();
                new MemberListTask().execute();
            }
        });

        // The first load runs once the views and filter lists are ready.
        loadingDialog.show();
        new MemberListTask().execute();
    }
}
