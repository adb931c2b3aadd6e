package tr.brirovex.istanbul.farmasi.app.left_side;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.TeamMember;
import app.dialog.SelectionDialog;
import app.dialog.TeamMemberDetailDialog;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;

@RunWith(RobolectricTestRunner.class)
public class TeamManagementTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static List<String> names(TeamManagement team) {
        List<String> out = new ArrayList<>();
        for (TeamMember m : team.displayedMembers) out.add(m.name);
        return out;
    }

    static View row(TeamManagement team, int position, int id) {
        RecyclerView list = team.memberList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void pick(String choice) {
        SelectionDialog picker = (SelectionDialog) Phone.dialog();
        ListView list = picker.findViewById(R.id.list);
        shadowOf(list).populateItems();
        list.getChildAt(picker.items.indexOf(choice)).performClick();
        Phone.run(800);
    }

    @Test
    public void teamListSearchesFiltersAndOpensMembers() {
        Session.logIn("1000001");
        TeamManagement team = TeamScreens.open(TeamManagement.class, "My team");
        assertEquals("[Mehmet Demir, Elena Popescu, Fatma Arslan]", names(team).toString());

        row(team, 0, R.id.front_layout).performClick();
        Phone.run(300);
        assertEquals("[Mehmet Demir, Zeynep Kaya, Can Öztürk, Elena Popescu, Fatma Arslan]", names(team).toString());
        assertEquals(1, team.displayedMembers.get(1).getLevel());
        row(team, 0, R.id.front_layout).performClick();
        assertEquals("[Mehmet Demir, Elena Popescu, Fatma Arslan]", names(team).toString());

        team.searchInput.setText("zey");
        team.searchIcon.performClick();
        Phone.run(300);
        assertEquals("[Zeynep Kaya]", names(team).toString());

        team.searchInput.setText("");
        team.searchIcon.performClick();
        Phone.run(300);
        team.levelFilterLayout.performClick();
        pick("Manager");
        assertEquals("[Fatma Arslan]", names(team).toString());

        team.levelIndex = -1;
        team.filterLayout2.performClick();
        Phone.run(300);
        assertEquals("[Mehmet Demir, Fatma Arslan]", names(team).toString());
    }

    @Test
    public void memberCardShowsPhoneAndPointsAndOpensTheirOrders() {
        Session.logIn("1000001");
        TeamManagement team = TeamScreens.open(TeamManagement.class, "My team");
        row(team, 0, R.id.detail).performClick();
        Phone.run(300);
        TeamMemberDetailDialog card = (TeamMemberDetailDialog) Phone.dialog();
        assertTrue(Phone.texts().toString(), Phone.texts().contains("Phone: +905334445566"));
        assertTrue(Phone.texts().contains("P:380.0"));

        card.findViewById(R.id.order).performClick();
        Phone.run(300);
        TeamManagementOrder orders = (TeamManagementOrder) Phone.current;
        assertEquals(3, orders.orders.size());
        assertEquals("SP-20031", orders.orders.get(0).number);
        orders.periodLayout.performClick();
        pick("October 2026");
        assertEquals(1, orders.orders.size());
        assertEquals("SP-19874", orders.orders.get(0).number);
        orders.sortLayout.performClick();
        pick("Highest total");
        assertEquals("512.00", orders.orders.get(0).total);

        Backend.state().orders.removeIf(o -> o.id.equals("SP-19874"));
        orders.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(orders.listView.getCount(), orders.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(0, orders.orders.size());
    }

    @Test
    public void treeLinksOpenTheCardAndTheOrders() throws Exception {
        Session.logIn("1000001");
        TeamManagement team = TeamScreens.open(TeamManagement.class, "My team");
        team.fullViewIcon.performClick();
        Phone.run(300);
        TeamManagementTree tree = (TeamManagementTree) Phone.current;
        assertEquals("https://shop.example/team/tree.php?member=1000001", shadowOf(tree.webView).getLastLoadedUrl());
        // the served page's links to Zeynep Kaya (1000004, second generation), as the WebView hands them over
        String page = new String(new java.net.URL(shadowOf(tree.webView).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        java.util.regex.Matcher profile = java.util.regex.Pattern.compile("href=\"([^\"]+)\">Zeynep Kaya<").matcher(page);
        java.util.regex.Matcher orders = java.util.regex.Pattern.compile("href=\"([^\"]+orders/1000004)\"").matcher(page);
        assertTrue(page, profile.find() && orders.find());

        shadowOf(tree.webView).getWebViewClient().shouldOverrideUrlLoading(tree.webView, profile.group(1));
        Phone.run(300);
        assertTrue(Phone.dialog() instanceof TeamMemberDetailDialog);
        assertTrue(Phone.texts().toString(), Phone.texts().contains("Phone: +905351234567"));
        assertTrue(Phone.texts().toString(), Phone.texts().contains("P:290"));
        Phone.dialog().dismiss();

        shadowOf(tree.webView).getWebViewClient().shouldOverrideUrlLoading(tree.webView, orders.group(1));
        Phone.run(300);
        assertEquals("SP-20020", ((TeamManagementOrder) Phone.current).orders.get(0).number);
    }

    @Test
    public void treeShowsTheLevelPicked() throws Exception {
        Session.logIn("1000001");
        TeamManagement team = TeamScreens.open(TeamManagement.class, "My team");
        team.fullViewIcon.performClick();
        Phone.run(300);
        TeamManagementTree tree = (TeamManagementTree) Phone.current;
        tree.levelLayout.performClick();
        pick("Manager");
        assertEquals("Manager", tree.levelText.getText().toString());
        String page = new String(new java.net.URL(shadowOf(tree.webView).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("Fatma Arslan"));
        assertTrue(page, !page.contains("Zeynep Kaya") && !page.contains("Mehmet Demir"));
    }

    @Test
    public void memberWithoutAColourIsListed() {
        Session.logIn("1000001");
        Backend.state().team.stats.get("1000002").color = null;
        TeamManagement team = TeamScreens.open(TeamManagement.class, "My team");
        assertEquals("1000002", ((TextView) row(team, 0, R.id.number)).getText().toString());
    }

    @Test
    public void ordersOfSomeoneOutsideTheDownlineShowTheError() {
        Session.logIn("1000002");
        Phone.launch(TeamManagementOrder.class, new Intent(RuntimeEnvironment.getApplication(), TeamManagementOrder.class)
                .putExtra("title", "Orders").putExtra("member_id", "1000006"));
        Phone.run(300);
        assertTrue(Phone.texts().toString(), Phone.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.s_unexpected_connection_error_has_occured)));
    }

    @Test
    public void expiredSessionOnTheTeamListGoesToLogin() {
        TeamScreens.logInExpired("1000001");
        TeamScreens.open(TeamManagement.class, "My team");
        Phone.run(300);
        assertTrue(Phone.current instanceof tr.brirovex.istanbul.farmasi.app.Main);
    }

    @Test
    public void sessionEndingBeforeAnOpeningGoesToLogin() {
        Session.logIn("1000001");
        TeamManagement team = TeamScreens.open(TeamManagement.class, "My team");
        Backend.state().sessions.clear();
        row(team, 0, R.id.front_layout).performClick();
        Phone.run(300);
        assertTrue(Phone.current instanceof tr.brirovex.istanbul.farmasi.app.Main);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }
}
