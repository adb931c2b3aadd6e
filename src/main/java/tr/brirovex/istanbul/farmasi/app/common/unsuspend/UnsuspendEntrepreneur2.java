/*
 * Shows one sponsor's details taken from two delimited intent extras, loads the signed-in user's
 * team as a tree from the server, and lets the user pick one member and then send an SMS request
 * and a code-plus-member request. onCreate fills the header and labels and starts
 * TeamSponsorLoadTask, whose onPostExecute attaches a MemberAdapter to the tree. Taps on a row's
 * select icon or detail link set the shared selectedMember field, which the done button copies
 * into selectedMemberId before SponsorRequestTask reads it. Every task is started right after
 * loadingDialog.show(), and its onPostExecute dismisses the dialog. Each task then branches on a
 * message string: "login" clears the session and returns to Main, and other outcomes show a
 * status.
 */
package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.models.RecyclerViewItem;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.multilevelview.MultiLevelRecyclerView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.TeamMember;
import app.dialog.TeamMemberDetailDialog;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.unsuspend.listeners.DismissMainListener;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.left_side.TeamManagementOrder;

/**
 * Fields are shared between onCreate, the click handlers and the inner tasks. Tasks write them in
 * doInBackground and read them back in onPostExecute.
 */
public class UnsuspendEntrepreneur2 extends BaseFragmentActivity {
    public EditText codeInput;
    /**
     * Filled from the decrypted part1 and part2 values of the SMS and request responses. Only the
     * status values OK and FAIL change the outcome.
     */
    public String smsStatus, smsMessage, requestStatus, requestMessage;
    /**
     * memberParts holds the member detail response split on [#] and is handed to the detail
     * dialog. titleParts holds the screen's labels, split from the part2 extra.
     */
    public String[] memberParts, titleParts;
    /**
     * Both are set on the UI thread by the done button before SponsorRequestTask reads them. Both
     * start empty.
     */
    public String enteredCode = "", selectedMemberId = "";

    public MultiLevelRecyclerView memberTree;
    /**
     * Replaced by a new empty list at the start of each load, then by the parsed top-level members
     * when parsing succeeds.
     */
    public List<TeamMember> members;
    /**
     * Split from the part1 extra. Index 0 is sent to the server by both sponsor tasks, and the
     * other indices are shown on screen.
     */
    public String[] sponsorParts;

    public static final int DEFAULT_LEVEL = 0;

    /**
     * The row chosen in the tree, compared by reference. Null means nothing is selected. It is set
     * by the select icon toggle and also by the detail link.
     */
    public TeamMember selectedMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("title");
        // Both extras must be present, because split is called on them directly. The delimiter is
        // the literal text [#], so "A[#]B[#]C" gives three parts; any index past the end shows as
        // empty text below.
        sponsorParts = getIntent().getStringExtra("part1").split("\\[#\\]");
        titleParts = getIntent().getStringExtra("part2").split("\\[#\\]");

        setContentView(R.layout.z_layout_unsuspend_entrepreneur2);
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setTextColor(getResources().getColor(R.color.a_black11));
        tvTitle.setText(title);

        ImageView imgLeft = (ImageView) findViewById(R.id.img_left);
        imgLeft.setImageResource(R.drawable.b_ic_prew_white);
        imgLeft.setColorFilter(getResources().getColor(R.color.a_black11));

        LinearLayout topLeft = (LinearLayout) findViewById(R.id.top_left);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Labels come from titleParts indices 0 to 4. Each length guard means a shorter list
        // leaves the later labels blank instead of throwing.
        TextView tvTitle1 = (TextView) findViewById(R.id.title1);
        tvTitle1.setText(titleParts.length > 0 ? titleParts[0] : "");
        TextView tvTitle2 = (TextView) findViewById(R.id.title2);
        tvTitle2.setText(titleParts.length > 1 ? titleParts[1] : "");
        TextView tvTitle3 = (TextView) findViewById(R.id.title3);
        tvTitle3.setText(titleParts.length > 2 ? titleParts[2] : "");
        TextView tvTitle4 = (TextView) findViewById(R.id.title4);
        tvTitle4.setText(titleParts.length > 3 ? titleParts[3] : "");
        TextView tvTitle5 = (TextView) findViewById(R.id.title5);
        tvTitle5.setText(titleParts.length > 4 ? titleParts[4] : "");

        // Values use sponsorParts index 1, indices 2 and 3 joined by a space, index 4, and index
        // 10, and value3 is always cleared. With only four parts, value2 shows parts 2 and 3,
        // while value4 and value5 stay empty.
        TextView tvValue1 = (TextView) findViewById(R.id.value1);
        tvValue1.setText(sponsorParts.length > 1 ? sponsorParts[1] : "");
        TextView tvValue2 = (TextView) findViewById(R.id.value2);
        tvValue2.setText((sponsorParts.length > 2 ? sponsorParts[2] : "") + " " + (sponsorParts.length > 3 ? sponsorParts[3] : ""));
        TextView tvValue3 = (TextView) findViewById(R.id.value3);
        tvValue3.setText("");
        TextView tvValue4 = (TextView) findViewById(R.id.value4);
        tvValue4.setText(sponsorParts.length > 4 ? sponsorParts[4] : "");
        TextView tvValue5 = (TextView) findViewById(R.id.value5);
        tvValue5.setText(sponsorParts.length > 10 ? sponsorParts[10] : "");

        codeInput = (EditText) findViewById(R.id.et_code);
        // titleParts[5] names the code field: it is the hint here and is also inserted into the
        // please-enter message of the done button.
        codeInput.setHint(titleParts.length > 5 ? titleParts[5] : "");

        TextView tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setText(titleParts.length > 6 ? titleParts[6] : "");
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown here and dismissed in SponsorSmsTask.onPostExecute, whatever the outcome.
                loadingDialog.show();
                SponsorSmsTask task = new SponsorSmsTask();
                task.execute();
            }
        });

        TextView tvDesc2 = (TextView) findViewById(R.id.tv_desc2);
        tvDesc2.setText(titleParts.length > 7 ? titleParts[7] : "");

        TextView tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setText(titleParts.length > 8 ? titleParts[8] : "");
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing selected, selectedMemberId keeps its current value.
                // SponsorRequestTask then sends the user's getTimeout value if that value is still
                // empty.
                if (selectedMember != null)
                    selectedMemberId = selectedMember.customerId;

                enteredCode = codeInput.getText().toString();
                // Whitespace-only input counts as empty and shows a level-2 status naming the
                // field instead of sending. When input is accepted, the untrimmed text is what
                // gets sent.
                if (enteredCode.trim().length() > 0) {

                    loadingDialog.show();
                    SponsorRequestTask task = new SponsorRequestTask();
                    task.execute();

                } else APP.showStatus(activity, 2,
                        getString(R.string.s_please_enter_x, (titleParts.length > 5 ? titleParts[5] : "")));
            }
        });

        TextView tvTitle6 = (TextView) findViewById(R.id.title6);
        tvTitle6.setText(titleParts.length > 9 ? titleParts[9] : "");

        memberTree = findViewById(R.id.list);
        memberTree.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Row clicks are handled by the listeners that MemberViewHolder sets on each row's own
        // views.
        memberTree.removeItemClickListeners();

        // The load is started last, so the tree already has its layout manager when onPostExecute
        // attaches the adapter.
        loadingDialog.show();
        TeamSponsorLoadTask task = new TeamSponsorLoadTask();
        task.execute();
    }

    /**
     * Posts a form for the team tree, decrypts the JSON reply, builds the TeamMember tree into
     * members, and returns "login", "true", "false" or "catch" for onPostExecute to switch on.
     */
    public class TeamSponsorLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {

            // Any exception while posting or parsing leaves "catch". onPostExecute has no branch
            // for it, so it gets the generic connection error, the same as "false".
            String message = "catch";

            members = new ArrayList<>();

            // After access_token and the default pair, every value is passed through APP.encrypt,
            // including the four empty strings sent as param2 to param5.
            List postData = new ArrayList();
            postData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            postData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postData.add(new Pair<>("param2", APP.encrypt("")));
            postData.add(new Pair<>("param3", APP.encrypt("")));
            postData.add(new Pair<>("param4", APP.encrypt("")));
            postData.add(new Pair<>("param5", APP.encrypt("")));
            postData.add(new Pair<>("param6", APP.encrypt(APP.country.getCode())));
            postData.add(new Pair<>("param7", APP.encrypt(APP.country.getTitle())));
            postData.add(new Pair<>("param8", APP.encrypt("A")));

            try {
                StringBuilder url = new StringBuilder();
                url.append("https://backend.example/service/mobil");
                url.append("/get_team_sponsor_data_list.php");

                // The whole reply is decrypted before parsing. A null or empty decrypted text
                // gives "false".
                String responseStr = APP.postForm(postData, url.toString());
                responseStr = APP.decrypt(responseStr);

                if (responseStr != null && !responseStr.contentEquals("")) {

                    JSONObject parent = new JSONObject(responseStr);

                    // A reply without a token key keeps this default status 0, so it counts as
                    // neither expired nor refreshed, and member parsing goes ahead.
                    JSONObject tokensObject = new JSONObject();
                    tokensObject.put("status_code", 0);
                    tokensObject.put("access_token", "");

                    if (parent.has("token"))
                        tokensObject = parent.getJSONObject("token");

                    // Example: {"token":{"status_code":1,"access_token":"x"}} stores x as the
                    // user's suffix and then parses members. Status 2 skips parsing entirely.
                    int statusCode = Integer.parseInt(tokensObject.get("status_code").toString());
                    // status 2: session expired
                    if (statusCode == 2) {

                        message = "login";
                    } else {

                        // status 1: server issued a new access token
                        if (Integer.parseInt(tokensObject.get("status_code").toString()) == 1) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(tokensObject.get("access_token").toString());
                                APP.updateUserSession(false);
                            }
                        }

                        // Top-level members start at depth 0. A reply without part1 or its Objects
                        // array throws here and ends as "catch".
                        JSONObject part1Object = parent.getJSONObject("part1");
                        members = (List<TeamMember>) parseMembers(part1Object.getJSONArray("Objects"), 0);

                        message = "true";
                    }
                } else message = "false";
            } catch (Exception e) {

            }

            return message;
        }

        @Override
        public void onPostExecute(Object o) {

            String message = (String) o;
            // Dismissed before branching, so every outcome closes the loading dialog.
            if (loadingDialog != null) loadingDialog.dismiss();
            if (message.contentEquals("login")) {

                // Clears the session, then reopens Main with call_type login.
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing Main in the
                // task.
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (message.contentEquals("true")) {

                // The adapter is attached only on success, so on failure the tree keeps no adapter
                // and stays empty.
                MemberAdapter adapter = new MemberAdapter(activity, members, memberTree);
                memberTree.setAdapter(adapter);

            } else {

                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }

        /**
         * Recursively turns a JSON array into TeamMember items. Each object becomes a member at
         * depthLevel, and its non-empty Objects array is parsed at depthLevel + 1 and attached
         * with addChildren. A missing field, or one whose text is "null", becomes "" (hasSubMember
         * becomes "0"). For [{"name":"A","Objects":[{"name":"B"}]}], A is returned at level 0
         * holding child B at level 1. An exception stops the loop and returns the members added so
         * far.
         */
        public final List<?> parseMembers(JSONArray parents, int depthLevel) {

            List<TeamMember> memberList = new ArrayList<>();
            try {
                for (int i = 0; i < parents.length(); i++) {
                    // Each element is re-parsed from its string form into its own JSONObject.
                    JSONObject parent = new JSONObject(parents.get(i).toString());
                    TeamMember member = new TeamMember(depthLevel);
                    member.name = parent.has("name") && !parent.get("name").toString().contentEquals("null") ? parent.getString("name") : "";
                    // the level value is read but not kept
                    if (parent.has("level") && !parent.get("level").toString().contentEquals("null"))
                        parent.getInt("level");
                    member.customerId = parent.has("request_customer_id") && !parent.get("request_customer_id").toString().contentEquals("null") ? parent.getString("request_customer_id") : "";
                    member.premiumStatus = parent.has("request_premium_status") && !parent.get("request_premium_status").toString().contentEquals("null") ? parent.getString("request_premium_status") : "";
                    member.color = parent.has("request_color") && !parent.get("request_color").toString().contentEquals("null") ? parent.getString("request_color") : "";
                    member.consultantNo = parent.has("request_consultant_no") && !parent.get("request_consultant_no").toString().contentEquals("null") ? parent.getString("request_consultant_no") : "";
                    member.instantLevel = parent.has("request_instant_level") && !parent.get("request_instant_level").toString().contentEquals("null") ? parent.getString("request_instant_level") : "";
                    // Points are read as doubles and turned into text, so a point value of 12
                    // shows as "12.0".
                    member.personalOrderPoint = parent.has("request_total_personal_order_point") && !parent.get("request_total_personal_order_point").toString().contentEquals("null") ? parent.getDouble("request_total_personal_order_point") + "" : "";
                    member.groupOrderPoint = parent.has("request_total_group_order_point") && !parent.get("request_total_group_order_point").toString().contentEquals("null") ? parent.getDouble("request_total_group_order_point") + "" : "";
                    member.firstGenerationCount = parent.has("request_first_generation_count") && !parent.get("request_first_generation_count").toString().contentEquals("null") ? parent.getString("request_first_generation_count") : "";
                    // The boolean maps to "1" or "0", and an absent or null value is "0".
                    member.hasSubMember = parent.has("request_has_sub_member") && !parent.get("request_has_sub_member").toString().contentEquals("null") ? parent.getBoolean("request_has_sub_member") ? "1" : "0" : "0";
                    member.requestId = parent.has("request_id") && !parent.get("request_id").toString().contentEquals("null") ? parent.getString("request_id") : "";

                    // Only a non-empty Objects array creates children. A nested failure still
                    // returns that subtree's partial list, so the parent below is added anyway.
                    if (parent.has("Objects") && parent.getJSONArray("Objects").length() > 0)
                        member.addChildren((List<RecyclerViewItem>) parseMembers(parent.getJSONArray("Objects"), depthLevel + 1));
                    memberList.add(member);
                }
            } catch (Exception e) { }
            return memberList;
        }
    }

    /**
     * Binds TeamMember rows into the multi-level tree. Each row shows name, level, number and
     * points, is tinted with its color, and is indented by depth. Holder click handlers change the
     * activity's selectedMember and start its tasks.
     */
    public class MemberAdapter extends MultiLevelAdapter {

        public List<TeamMember> members = new ArrayList<>();
        public Context context;
        public MultiLevelRecyclerView tree;

        /**
         * Overwritten on every bind, so these hold only the most recently bound row, not a
         * particular member.
         */
        public TeamMember boundMember;
        public MemberViewHolder currentHolder;

        public MemberAdapter(Context context, List<TeamMember> members, MultiLevelRecyclerView tree) {
            // The superclass receives the same list object that the members field refers to.
            super((List) members);
            this.members = members;
            this.context = context;
            this.tree = tree;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_item_team_management2, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            currentHolder = (MemberViewHolder) viewHolder;
            // position indexes members directly, as the holder's click handlers do with
            // getAdapterPosition.
            boundMember = members.get(position);

            // Name and instantLevel are formatted into s_name_and_level and rendered as HTML.
            currentHolder.titleView.setText(Html.fromHtml(String.format(getString(R.string.s_name_and_level), boundMember.name, boundMember.instantLevel)));
            currentHolder.numberView.setText(boundMember.consultantNo);
            currentHolder.point1View.setText(new StringBuilder().append("P:").append(boundMember.personalOrderPoint).toString());
            currentHolder.point2View.setText(new StringBuilder().append("G:").append(boundMember.groupOrderPoint).toString());

            // The background is wrapped before tinting. The tint is applied only when color is
            // non-empty, and color must be a form Color.parseColor accepts, such as "#FF8800".
            Drawable unwrappedDrawable = currentHolder.backImage.getBackground();
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            if (!boundMember.color.contentEquals(""))
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor(boundMember.color));
            currentHolder.backImage.setBackground(wrappedDrawable);

            // Parent rows show plus when collapsed and minus when expanded. Leaves get resource 0,
            // which clears the image.
            if (boundMember.hasChildren())
                currentHolder.backImage.setImageResource(boundMember.isExpanded() ? R.drawable.b_ic_minus2 : R.drawable.b_ic_plus2);
            else currentHolder.backImage.setImageResource(0);

            // Reference equality, so only the exact object held in selectedMember shows the
            // selected icon.
            if (selectedMember == boundMember) currentHolder.selectImage.setImageResource(R.drawable.ic_sponsor_selected);
            else currentHolder.selectImage.setImageResource(R.drawable.ic_sponsor_unselected);

            final float scale = context.getResources().getDisplayMetrics().density;
            // Indent is 20 dp per level, rounded to pixels: at level 2 on a 3.0-density screen, 20
            // * 2 * 3 + 0.5 = 120.5 becomes 120 px, and level 0 gives no indent.
            int pixels = (int) (20 * getRecyclerViewItemList().get(position).getLevel() * scale + 0.5f);

            // indent the row by its depth in the tree
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) currentHolder.frontLayout.getLayoutParams();
            // The existing params object is changed in place; the new margin shows when the row is
            // next laid out.
            params.leftMargin = pixels;
        }

        /**
         * Finds a row's views and wires its click handlers once per holder. The handlers look up
         * getAdapterPosition at click time, so they act on whichever member the holder currently
         * shows.
         */
        public class MemberViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, numberView, point1View, point2View, orderView, detailView;
            public ImageView backImage, openImage, selectImage;
            public LinearLayout frontLayout;
            public SwipeRevealLayout swipeLayout;
            public View frontItemView;

            public MemberViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.title);
                numberView = (TextView) view.findViewById(R.id.number);
                point1View = (TextView) view.findViewById(R.id.point1);
                point2View = (TextView) view.findViewById(R.id.point2);
                backImage = (ImageView) view.findViewById(R.id.lay_back);
                openImage = (ImageView) view.findViewById(R.id.img_open);
                LinearLayout layBack = (LinearLayout) view.findViewById(R.id.lay_sub);
                frontLayout = (LinearLayout) view.findViewById(R.id.front_lay);
                orderView = (TextView) view.findViewById(R.id.order);
                detailView = (TextView) view.findViewById(R.id.detail);
                selectImage = (ImageView) view.findViewById(R.id.img_select);
                // The select icon is always visible on this screen.
                selectImage.setVisibility(View.VISIBLE);

                swipeLayout = view.findViewById(R.id.swipe_layout);
                frontItemView = view.findViewById(R.id.front_layout);
                view.findViewById(R.id.delete_layout);

                selectImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the selected row clears the selection, and tapping another row
                        // replaces it. A full refresh is needed because the previously selected
                        // row must also switch its icon back.
                        if (selectedMember == members.get(getAdapterPosition())) selectedMember = null;
                        else selectedMember = members.get(getAdapterPosition());
                        // refresh all rows
                        MemberAdapter.this.notifyDataSetChanged();
                    }
                });

                openImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The open icon toggles the swipe layout open or closed with animation.
                        if (swipeLayout.isOpened()) swipeLayout.close(true);
                        else swipeLayout.open(true);
                    }
                });

                orderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The member's customerId is passed as member_id to the orders screen.
                        startActivity(new Intent(activity, TeamManagementOrder.class)
                                .putExtra("title", getString(R.string.s_orders))
                                .putExtra("member_id", members.get(getAdapterPosition()).customerId));
                    }
                });
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening details also makes this member the selected sponsor, and
                        // MemberDetailTask reads its consultantNo from selectedMember.
                        selectedMember = members.get(getAdapterPosition());
                        loadingDialog.show();
                        MemberDetailTask task = new MemberDetailTask();
                        task.execute();
                    }
                });

                frontItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Parent rows expand or collapse, and the icon is updated at once without
                        // waiting for a rebind. Leaf rows toggle their swipe layout instead.
                        if (members.get(getAdapterPosition()).hasChildren()) {
                            tree.toggleItemsGroup(getAdapterPosition());
                            backImage.setImageResource(members.get(getAdapterPosition()).isExpanded() ? R.drawable.b_ic_minus2 : R.drawable.b_ic_plus2);
                        } else {
                            if (swipeLayout.isOpened()) swipeLayout.close(true);
                            else swipeLayout.open(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the selected member's consultantNo, parses the XML reply, and returns "login", "true"
     * or "false". On success, onPostExecute opens a detail dialog.
     */
    public class MemberDetailTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            // Stays "false" for a null, empty or "fail" reply, for a parse error, or when the
            // first detail part is empty.
            String message = "false";

            List postData = new ArrayList();
            postData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            postData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postData.add(new Pair<>("param2", APP.encrypt(selectedMember.consultantNo)));
            postData.add(new Pair<>("param3", APP.encrypt(APP.country.pathId)));
            postData.add(new Pair<>("param4", APP.encrypt(APP.country.getTitle())));
            postData.add(new Pair<>("param5", APP.encrypt("A")));

            StringBuilder url = new StringBuilder();
            url.append("https://backend.example/service/mobil");
            url.append("/get_team_member_detail_list.php");

            String responseStr = APP.postForm(postData, url.toString());
            // Unlike the tree load, the reply is not decrypted as a whole; each XML value is
            // decrypted on its own below.
            if (responseStr != null && !responseStr.contentEquals("") && !responseStr.contentEquals("fail")) {
                try {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    InputStream inputStream = new ByteArrayInputStream(responseStr.getBytes());
                    Document doc = builder.parse(inputStream);

                    String token = "";
                    NodeList nodeList = doc.getElementsByTagName("row");

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        // The values are read from the whole document on each row pass. With no
                        // row elements, token stays "" and memberParts keeps its earlier value.
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        memberParts = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[#\\]");
                    }

                    // The token value LOGOUT sends the user to login. Any other non-empty token
                    // replaces the stored suffix and refreshes the session.
                    if (token.contentEquals("LOGOUT")) {

                        message = "login";
                    } else {

                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // Success needs a non-empty first part: "[#]x" splits to a first part of
                        // "" and ends as "false".
                        if (!memberParts[0].contentEquals("")) message = "true";
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            return message;
        }

        @Override
        public void onPostExecute(Object o) {

            String message = (String) o;
            if (loadingDialog != null) loadingDialog.dismiss();
            if (message.contentEquals("login")) {

                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (message.contentEquals("true")) {

                // The dialog gets both the chosen member and the parsed detail parts.
                TeamMemberDetailDialog dialog = new TeamMemberDetailDialog(activity, selectedMember, memberParts);
                dialog.show();

            } else {

                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends sponsorParts indices 0 and 4 plus the country to the SMS endpoint, then maps the XML
     * reply to "login", "true", "error" or "false".
     */
    public class SponsorSmsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {

            String message = "false";

            List postData = new ArrayList();
            postData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            postData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postData.add(new Pair<>("param2", APP.encrypt(sponsorParts.length > 0 ? sponsorParts[0] : "")));
            postData.add(new Pair<>("param3", APP.encrypt(sponsorParts.length > 4 ? sponsorParts[4] : "")));
            postData.add(new Pair<>("param4", APP.encrypt(APP.country.getCode())));
            postData.add(new Pair<>("param5", APP.encrypt(APP.country.getTitle())));
            postData.add(new Pair<>("param6", APP.encrypt("A")));

            StringBuilder url = new StringBuilder();
            url.append("https://backend.example/service/mobil");
            url.append("/send_unsuspend_sponsor_sms_request.php");

            String responseStr = APP.postForm(postData, url.toString());
            if (responseStr != null && !responseStr.contentEquals("") && !responseStr.contentEquals("fail")) {
                try {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    InputStream inputStream = new ByteArrayInputStream(responseStr.getBytes());
                    Document doc = builder.parse(inputStream);

                    String token = "";
                    NodeList nodeList = doc.getElementsByTagName("row");

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        smsStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        smsMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }

                    if (token.contentEquals("LOGOUT")) {

                        message = "login";
                    } else {

                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // OK gives "true" and FAIL gives "error". Any other status leaves "false",
                        // which shows the generic connection error.
                        if (smsStatus.contentEquals("OK")) message = "true";
                        else if (smsStatus.contentEquals("FAIL")) message = "error";
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            return message;
        }

        @Override
        public void onPostExecute(Object o) {

            String message = (String) o;
            if (loadingDialog != null) loadingDialog.dismiss();
            if (message.contentEquals("login")) {

                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (message.contentEquals("true")) {


            } else if (message.contentEquals("error")) {

                // A FAIL reply shows the server's own message at level 2. Other failures get the
                // generic error at level 1.
                APP.showStatus(activity, 2, smsMessage);
            } else {

                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the sponsor's first part, the entered code and a member id, then maps the XML reply
     * the same way SponsorSmsTask does.
     */
    public class SponsorRequestTask extends AsyncTask {
        /**
         * A named reference to the enclosing activity instance.
         */
        public final UnsuspendEntrepreneur2 outer = UnsuspendEntrepreneur2.this;

        @Override
        public Object doInBackground(Object[] params) {

            String message = "false";

            List postData = new ArrayList();
            postData.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            postData.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            postData.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            postData.add(new Pair<>("param2", APP.encrypt(sponsorParts.length > 0 ? sponsorParts[0] : "")));
            postData.add(new Pair<>("param3", APP.encrypt(enteredCode)));
            // The selected member's id wins when set, otherwise the user's getTimeout value is
            // used, otherwise "". With selectedMemberId "123", "123" is encrypted; with it empty
            // and a user present, getTimeout is sent.
            postData.add(new Pair<>("param4", APP.encrypt(!selectedMemberId.contentEquals("") ? selectedMemberId : APP.currentUser != null ? APP.currentUser.getTimeout() : "")));
            postData.add(new Pair<>("param5", APP.encrypt(APP.country.getCode())));
            postData.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));
            postData.add(new Pair<>("param7", APP.encrypt("A")));

            StringBuilder url = new StringBuilder();
            url.append("https://backend.example/service/mobil");
            url.append("/send_unsuspend_sponsor_request.php");

            String responseStr = APP.postForm(postData, url.toString());
            if (responseStr != null && !responseStr.contentEquals("") && !responseStr.contentEquals("fail")) {
                try {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();

                    InputStream inputStream = new ByteArrayInputStream(responseStr.getBytes());
                    Document doc = builder.parse(inputStream);

                    String token = "";
                    NodeList nodeList = doc.getElementsByTagName("row");

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(doc, "token"));
                        requestStatus = APP.decrypt(APP.getXmlValue(doc, "part1"));
                        requestMessage = APP.decrypt(APP.getXmlValue(doc, "part2"));
                    }

                    if (token.contentEquals("LOGOUT")) {

                        message = "login";
                    } else {

                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);
                            APP.updateUserSession(false);
                        }

                        // OK gives "true" and FAIL gives "error". Any other status leaves "false".
                        if (requestStatus.contentEquals("OK")) message = "true";
                        else if (requestStatus.contentEquals("FAIL")) message = "error";
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            return message;
        }

        @Override
        public void onPostExecute(Object o) {

            String message = (String) o;
            if (loadingDialog != null) loadingDialog.dismiss();
            if (message.contentEquals("login")) {

                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

            } else if (message.contentEquals("true")) {

                // Success shows the server message in a level-0 status dialog, passing this task
                // to a DismissMainListener.
                APP.showStatusDialog(activity, 0, requestMessage, new DismissMainListener(this));
            } else if (message.contentEquals("error")) {

                // A FAIL reply shows the server's message at level 2.
                APP.showStatus(activity, 2, requestMessage);
            } else {

                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
