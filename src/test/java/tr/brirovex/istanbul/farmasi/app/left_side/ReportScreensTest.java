package tr.brirovex.istanbul.farmasi.app.left_side;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SelectionDialog;
import app.listing.ContentListActivity;
import backend.Backend;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    @Test
    public void bankPageShowsTheCountrysAccounts() {
        Session.logIn("1000001");
        BankInformation bank = TeamScreens.open(BankInformation.class, "Banks");
        assertEquals("Bank accounts", bank.titleView.getText().toString());
        assertTrue(TeamScreens.page(bank.webView).contains("TR12 0006 2000 1234 0006 2999 99"));
    }

    @Test
    public void suspendedMembersAndChainBonusesComeFromTheDownline() {
        Session.logIn("1000001");
        SuspendedMembers suspended = TeamScreens.open(SuspendedMembers.class, "Suspended");
        assertTrue(TeamScreens.page(suspended.webView).contains("Can Öztürk"));
        assertFalse(TeamScreens.page(suspended.webView).contains("Zeynep"));
        ChainBonusList chain = TeamScreens.open(ChainBonusList.class, "Chain");
        assertTrue(TeamScreens.page(chain.webView).contains("Zeynep Kaya"));
        assertTrue(TeamScreens.page(chain.webView).contains("Total: 50.00"));
    }

    @Test
    public void bonusLinkOpensThatBonusesDetail() {
        Session.logIn("1000001");
        PersonalityBonus bonus = TeamScreens.open(PersonalityBonus.class, "Bonus");
        assertEquals("Total of your bonuses: 616.00", bonus.descriptionView.getText().toString());
        assertTrue(TeamScreens.page(bonus.webView).contains("inapp://702"));
        shadowOf(bonus.webView).getWebViewClient().shouldOverrideUrlLoading(bonus.webView, "inapp://702");
        Phone.run(300);
        PersonalityBonusDetail detail = (PersonalityBonusDetail) Phone.current;
        assertTrue(TeamScreens.page(detail.webView).contains("Fatma Arslan's group"));
    }

    @Test
    public void anotherMembersBonusShowsTheError() {
        Session.logIn("1000001");
        Phone.launch(PersonalityBonusDetail.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonalityBonusDetail.class)
                .putExtra("title", "Detail").putExtra("request_id", "703"));
        Phone.run(300);
        assertTrue(Phone.texts().toString(), Phone.texts().contains(Phone.current.getString(R.string.s_unexpected_connection_error_has_occured)));
    }

    @Test
    public void pointPageChangesWithThePeriod() {
        Session.logIn("1000001");
        PersonalityPoint point = TeamScreens.open(PersonalityPoint.class, "Points");
        assertTrue(TeamScreens.page(point.webView).contains("November 2026: 1960 points"));
        point.periodLayout.performClick();
        SelectionDialog picker = (SelectionDialog) Phone.dialog();
        ListView list = picker.findViewById(tr.brirovex.istanbul.farmasi.R.id.list);
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        Phone.run(300);
        assertEquals("October 2026", point.periodView.getText().toString());
        assertTrue(TeamScreens.page(point.webView).contains("October 2026: 1425 points"));
    }

    @Test
    public void transactionReportFiltersByType() {
        Session.logIn("1000001");
        TransactionReport report = TeamScreens.open(TransactionReport.class, "Transactions");
        assertTrue(TeamScreens.page(report.webView).contains("Order SP-20025"));
        report.typeLayout.performClick();
        SelectionDialog picker = (SelectionDialog) Phone.dialog();
        ListView list = picker.findViewById(tr.brirovex.istanbul.farmasi.R.id.list);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        Phone.run(300);
        assertTrue(TeamScreens.page(report.webView) + report.types, TeamScreens.page(report.webView).contains("October bonus"));
        assertFalse(TeamScreens.page(report.webView).contains("Order SP-20025"));
    }

    @Test
    public void top100ShowsTheBestThreeOnTop() {
        Session.logIn("1000001");
        Top100 top = TeamScreens.open(Top100.class, "Top 100");
        assertEquals("Fatma Arslan", top.firstName.getText().toString());
        assertEquals("Ayşe Yılmaz", top.secondName.getText().toString());
        assertEquals("Mehmet Demir", top.thirdName.getText().toString());
        assertEquals("Zeynep Kaya", top.entries.get(0).name);

        Backend.state().team.stats.get("1000004").suspended = true;
        top.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(top.listView.getCount(), top.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals("Elena Popescu", top.entries.get(0).name);
    }

    @Test
    public void contentListShowsTitleAndRankingRows() {
        Session.logIn("1000001");
        ContentListActivity contents = TeamScreens.open(ContentListActivity.class, "Best awards");
        shadowOf(contents.listView).populateItems();
        assertEquals(3, contents.listView.getAdapter().getCount());
        assertEquals("Managers of the month", ((TextView) contents.listView.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Fatma Arslan", ((TextView) contents.listView.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void reportPickerShowsTheReportPicked() {
        Session.logIn("1000001");
        Reports reports = TeamScreens.open(Reports.class, "Reports");
        assertTrue(TeamScreens.page(reports.webView).contains("<h3>Team points</h3>"));
        assertEquals(3, reports.reportSpinner.getAdapter().getCount());
        reports.reportSpinner.performClick();
        reports.reportSpinner.getOnItemClickListener().onItemClick(null, null, 2, 2);
        reports.showView.performClick();
        Phone.run(300);
        String page = TeamScreens.page(reports.webView);
        assertTrue(page, page.contains("<h3>New members</h3><table><tr><th>Member</th><th>Registered</th><th>Sponsor</th></tr><tr><td>Ion Ionescu</td>"));
    }

    @Test
    public void activityReportChangesWithThePeriod() {
        Session.logIn("1000001");
        ActivityReport report = TeamScreens.open(ActivityReport.class, "Activity");
        assertTrue(TeamScreens.page(report.webView).contains("2026-11: 3 of 6 members active"));
        report.periodLayout.performClick();
        SelectionDialog picker = (SelectionDialog) Phone.dialog();
        ListView list = picker.findViewById(R.id.list);
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        Phone.run(300);
        assertEquals("October 2026", report.periodView.getText().toString());
        assertTrue(TeamScreens.page(report.webView).contains("2026-10: 1 of 6 members active"));
    }

    @Test
    public void everyPageEndsAnExpiredSession() {
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(BankInformation.class, SuspendedMembers.class, ChainBonusList.class,
                PersonalityBonus.class, PersonalityPoint.class, TransactionReport.class, Reports.class, ActivityReport.class, ContentListActivity.class)) {
            TeamScreens.logInExpired("1000001");
            TeamScreens.open(screen, "Page");
            Phone.run(300);
            assertTrue(screen.getSimpleName(), Phone.current instanceof Main);
            assertNull(APP.currentUser);
        }
    }

    @Test
    public void expiredSessionGoesToLogin() {
        TeamScreens.logInExpired("1000001");
        TeamScreens.open(Top100.class, "Top 100");
        Phone.run(300);
        assertNull(APP.currentUser);
        assertTrue(Phone.current instanceof Main);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
    }
}
