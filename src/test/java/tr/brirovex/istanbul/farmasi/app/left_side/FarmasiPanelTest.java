package tr.brirovex.istanbul.farmasi.app.left_side;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.SlideMenuDialog;
import app.dialog.WebViewDialog;
import app.listing.ContentListActivity;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.HubTest;

@RunWith(RobolectricTestRunner.class)
public class FarmasiPanelTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    // the side menu's Dashboard entry, as the home tab's menu opens it
    FarmasiPanel openPanel() {
        SlideMenuDialog menu = HubTest.openMenu(HubTest.home());
        int i = 0;
        while (!menu.menuItems.get(i).type.equals("SEQUEFORPANO")) i++;
        menu.listView.performItemClick(null, i, i);
        Phone.run(1000);
        FarmasiPanel panel = (FarmasiPanel) Phone.current;
        shadowOf(panel.listView).populateItems();
        return panel;
    }

    @Test
    public void tilesOpenTheirScreens() {
        Session.logIn("1000001");
        FarmasiPanel panel = openPanel();
        assertEquals(6, panel.listView.getAdapter().getCount());
        assertEquals("Top 100", panel.items.get(0).title);

        panel.listView.getChildAt(1).performClick();
        Phone.run(300);
        ContentListActivity contents = (ContentListActivity) Phone.current;
        assertEquals("Managers of the month", contents.items.get(0).title);
        assertEquals("Fatma Arslan", contents.items.get(1).name);
        // scrolled through in a short window, each row keeps its own kind's layout (a ranking row's number is 48dp wide)
        ListView list = contents.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40);
        for (int k = 0; k < 20 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            list.scrollListBy(30);
            for (int i = 0; i < list.getChildCount(); i++)
                assertEquals(contents.items.get(list.getFirstVisiblePosition() + i).type.equals("0"),
                        list.getChildAt(i).findViewById(R.id.num).getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        assertEquals(2, list.getLastVisiblePosition());
        // a pull to refresh: the shown list and its adapter agree until the new rows are handed over
        State.Content third = new State.Content();
        third.type = "1";
        third.number = "3";
        third.color = "FCE4EC";
        third.name = "Elif Kaya";
        third.titleColor = "000000";
        third.title = "380 points";
        Backend.state().team.contents.add(third);
        ((SmartRefreshLayout) contents.refreshLayout).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(list.getCount(), list.getAdapter().getCount());
        Phone.run(300);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Elif Kaya", contents.items.get(3).name);

        Phone.current = panel;
        panel.listView.getChildAt(2).performClick();
        Phone.run(300);
        WebViewDialog organisation = (WebViewDialog) Phone.dialog();
        String html = shadowOf(organisation.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Group points: 1960") && html.contains("<td>1</td><td>3</td><td>1</td>"));
        organisation.dismiss();

        panel.listView.getChildAt(0).performClick();
        Phone.run(300);
        assertTrue(Phone.current instanceof Top100);

        Phone.current = panel;
        panel.listView.getChildAt(5).performClick();
        Phone.run(300);
        assertTrue(Phone.current instanceof tr.brirovex.istanbul.farmasi.app.user.UpdateProfile);
    }

    @Test
    public void pullToRefreshShowsANewTile() {
        Session.logIn("1000001");
        FarmasiPanel panel = openPanel();
        State.Tile tile = new State.Tile();
        tile.id = "7";
        tile.title = "Bonus list";
        tile.image = "https://shop.example/images/pano/bonus.png";
        tile.segue = "SEQUEFORBONUSLIST";
        Backend.state().team.panel.get("52").add(tile);

        panel.refreshLayout.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Phone.waitForTasks();
        assertEquals(panel.listView.getCount(), panel.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(7, panel.listView.getAdapter().getCount());
        assertEquals("Bonus list", panel.items.get(6).title);
    }
}
