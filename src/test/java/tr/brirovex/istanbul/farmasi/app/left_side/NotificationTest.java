package tr.brirovex.istanbul.farmasi.app.left_side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.main.NotificationFragment;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.MyFirebaseMessagingService;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.Notifications;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Support.freshProcess();
        Support.logIn("1000001");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static String text(android.widget.ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString();
    }

    static State.Notice notice(String id, String text) {
        State.Notice n = new State.Notice();
        n.id = id;
        n.member = "1000001";
        n.title = "News";
        n.text = text;
        n.date = "2026-12-09 08:00";
        n.sender = "Farmasi";
        return n;
    }

    @Test
    public void listRefreshEditAndRemove() {
        Notifications screen = Phone.launch(Notifications.class, new Intent());
        Phone.run(300);
        assertEquals(2, screen.listView.getAdapter().getCount());
        assertEquals("Your order 7001 is on its way.", text(screen.listView, 0));

        Backend.state().notices.add(notice("74", "Your points are updated."));
        ((SmartRefreshLayout) screen.refreshLayout).autoRefresh();
        Phone.run(2000);
        assertEquals(3, screen.listView.getAdapter().getCount());
        assertEquals("Your points are updated.", text(screen.listView, 0));

        screen.findViewById(R.id.tv_right).performClick();
        View row = screen.listView.getAdapter().getView(0, null, screen.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_remove).getVisibility());
        row.findViewById(R.id.img_remove).performClick();
        Phone.run(300);
        assertEquals(2, screen.listView.getAdapter().getCount());
        assertTrue(Backend.state().notices.stream().noneMatch(n -> n.id.equals("74")));
    }

    @Test
    public void homeTabNotificationsListAndRemove() {
        Phone.waitForTasks(); // the app's tasks run on the phone's threads
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Phone.current = host;
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putString("title", "Notifications");
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Phone.run(300);
        assertEquals(2, fragment.listView.getAdapter().getCount());
        assertEquals("The December catalogue is out.", text(fragment.listView, 1));
        fragment.getView().findViewById(R.id.tv_right).performClick();
        fragment.listView.getAdapter().getView(1, null, fragment.listView).findViewById(R.id.img_remove).performClick();
        Phone.run(300);
        assertEquals(1, fragment.listView.getAdapter().getCount());
        assertEquals(2, Backend.state().notices.size());

        // opened again and left with its back arrow while its load is out, the session ended meanwhile
        NotificationFragment again = new NotificationFragment();
        again.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, again).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        Backend.state().sessions.clear();
        again.getView().findViewById(R.id.top_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Phone.run(300);
        assertFalse(again.isAdded());
        assertFalse(again.loadingDialog.isShowing());
    }

    static void push(String clickAction, String body) throws Exception {
        JSONObject message = new JSONObject().put("title", "Farmasi").put("body", body).put("sound", "default").put("click_action", clickAction);
        Bundle data = new Bundle();
        data.putString("message", message.toString());
        data.putString("from", "1234567890");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void memberChatPushIsPostedAndItsTapOpensTheChat() throws Exception {
        push("MESSAGE_ACTIVITY", "1000002[#]1[#]Are you free tomorrow?");
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Are you free tomorrow?", shadowOf(posted).getContentText().toString());
        assertEquals("my_channel_01", posted.getChannelId());

        posted.contentIntent.send();
        Phone.run(300);
        ChatMessages chat = (ChatMessages) Phone.current;
        assertEquals("1000002", chat.getIntent().getStringExtra("receiver_id"));
        assertEquals("Mehmet Demir", chat.userName.getText().toString());
    }

    @Test
    public void noticePushTappedWithNoMemberStoredOpensTheMainScreen() throws Exception {
        APP.updateUserSession(true);
        push("", "Your points are updated.");
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        Phone.run(300);
        assertTrue(Phone.current.getClass().getSimpleName(), Phone.current instanceof Main);
    }

    @Test
    public void pushForTheOpenChatOnlyReloadsIt() throws Exception {
        ChatMessages chat = Phone.launch(ChatMessages.class, new Intent().putExtra("receiver_id", "1000002"));
        Phone.run(300);
        State.ChatLine line = new State.ChatLine();
        line.from = "1000002";
        line.at = "2026-12-02 10:00:00";
        line.text = "Are you free tomorrow?";
        Backend.state().chats.get(0).lines.add(line);

        push("MESSAGE_ACTIVITY", "1000002[#]1[#]Are you free tomorrow?");
        shadowOf(Looper.getMainLooper()).idle();
        Phone.waitForTasks(); // the reload is read, not yet handed to the list
        assertEquals(chat.listViewMessages.getCount(), chat.listViewMessages.getAdapter().getCount());
        Phone.run(300);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Are you free tomorrow?", ChatTest.shown(chat.listViewMessages, chat.itemRows.size() - 1));
    }

    @Test
    public void callCentrePushWhileItIsOpenReloadsTheThread() throws Exception {
        CallCenter chat = Phone.launch(CallCenter.class, new Intent());
        Phone.run(300);
        State.ChatLine line = new State.ChatLine();
        line.from = "agent";
        line.at = "2026-12-01 10:20:00";
        line.text = "Anything else?";
        Backend.state().callCentre.get("1000001").add(line);

        push("CALL_CENTER_ACTIVITY", "Anything else?");
        shadowOf(Looper.getMainLooper()).idle();
        Phone.waitForTasks(); // the reload is read, not yet handed to the list
        assertEquals(chat.messageList.getCount(), chat.messageList.getAdapter().getCount());
        Phone.run(300);
        assertEquals(0, shadowOf(notifications()).size());
        assertEquals("Anything else?", ChatTest.shown(chat.messageList, chat.chatItems.size() - 1));
    }
}
