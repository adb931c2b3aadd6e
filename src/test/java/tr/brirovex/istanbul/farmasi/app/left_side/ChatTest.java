package tr.brirovex.istanbul.farmasi.app.left_side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.data.Invoice;
import app.dialog.CallDialog;
import app.dialog.StatusDialog;
import app.dialog.ZoomImageDialog;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static String shown(android.widget.ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void callCentreShowsTheThreadAndASentMessageLandsInIt() {
        Support.logIn("1000001");
        CallCenter chat = Phone.launch(CallCenter.class, new Intent());
        Phone.waitForTasks(); // the thread is read, not yet handed to the list: the list and its adapter still agree
        assertEquals(chat.messageList.getCount(), chat.messageList.getAdapter().getCount());
        Phone.run(500);
        assertEquals("Zeynep (Farmasi Support)", chat.nameView.getText().toString());
        assertEquals(3, chat.chatItems.size());
        assertEquals("01 Dec 2026", shown(chat.messageList, 0));
        assertEquals("Hello, my order has not arrived yet.", shown(chat.messageList, 1));

        chat.messageInput.setText("Where is my parcel?");
        chat.sendButton.performClick();
        // a second quick tap while it is sent
        chat.sendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        chat.sendButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Phone.run(500);
        List<State.ChatLine> thread = Backend.state().callCentre.get("1000001");
        assertEquals(3, thread.size());
        assertEquals("Where is my parcel?", thread.get(2).text);
        assertEquals(5, chat.chatItems.size());
        assertEquals("Today", shown(chat.messageList, 3));
        assertEquals("Where is my parcel?", shown(chat.messageList, 4));
        assertEquals("1", ((Invoice) chat.adapter.getItem(4)).amount);
    }

    @Test
    public void memberChatShowsThePartnerAndSends() {
        Support.logIn("1000001");
        ChatMessages chat = Phone.launch(ChatMessages.class, new Intent().putExtra("receiver_id", "1000002"));
        Phone.waitForTasks(); // the messages are read, not yet handed to the list
        assertEquals(chat.listViewMessages.getCount(), chat.listViewMessages.getAdapter().getCount());
        Phone.run(500);
        assertEquals("Mehmet Demir", chat.userName.getText().toString());
        assertEquals("Hi Ayşe, is the new catalogue out?", shown(chat.listViewMessages, 1));
        assertEquals("2", ((Invoice) chat.itemAdapter.getItem(1)).amount);

        chat.composeMessage.setText("Shall I send you one?");
        chat.sendMessage.performClick();
        // a second quick tap while it is sent
        chat.sendMessage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        chat.sendMessage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Phone.run(500);
        assertEquals(3, Backend.state().chats.get(0).lines.size());
        assertEquals("Shall I send you one?", Backend.state().chats.get(0).lines.get(2).text);
        assertEquals("Shall I send you one?", shown(chat.listViewMessages, chat.itemRows.size() - 1));

        chat.avatarImage.performClick();
        ZoomImageDialog zoom = (ZoomImageDialog) Phone.dialog();
        assertEquals("Mehmet Demir", zoom.titleView.getText().toString());

        // the photo (which the stand-in doesn't serve) pinched open with two fingers; the first lifts, the second moves 10 px left
        Phone.run(100);
        zoom.imageView.setImageBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        Phone.run(100);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_MOVE};
        float[][] fingers = {{60}, {60, 260}, {40, 280}, {20, 300}, {0, 320}, {0, 320}, {310}};
        float left = 0;
        for (int i = 0; i < actions.length; i++) {
            int n = fingers[i].length;
            MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
            for (int p = 0; p < n; p++) {
                ids[p] = new MotionEvent.PointerProperties();
                ids[p].id = i == 6 ? 1 : p;
                at[p] = new MotionEvent.PointerCoords();
                at[p].x = fingers[i][p];
                at[p].y = 211;
            }
            zoom.imageView.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
            if (i == 5) left = zoom.imageView.imageBounds().left;
        }
        assertTrue(zoom.imageView.getCurrentZoom() > 1.2f);
        assertEquals(left - 10, zoom.imageView.imageBounds().left, 0.5f);
    }

    @Test
    public void chatListOpensTheConversation() {
        Support.logIn("1000002");
        FarmasiChat list = Phone.launch(FarmasiChat.class, new Intent().putExtra("title", "Farmasi Chat"));
        Phone.waitForTasks(); // the chats are read, not yet handed to the list
        assertEquals(list.listView.getCount(), list.listView.getAdapter().getCount());
        Phone.run(500);
        assertEquals(1, list.chats.size());
        assertEquals("Yes, since this morning.", list.chats.get(0)[3]);
        list.listView.performItemClick(null, 0, 0);
        Phone.run(500);
        ChatMessages chat = (ChatMessages) Phone.current;
        assertEquals("1000001", ChatMessages.receiverId);
        assertEquals("Ayşe Yılmaz", chat.userName.getText().toString());
    }

    @Test
    public void unknownMemberShowsTheConnectionError() {
        Support.logIn("1000001");
        ChatMessages chat = Phone.launch(ChatMessages.class, new Intent().putExtra("receiver_id", "999"));
        Phone.run(500);
        assertTrue(Phone.dialog() instanceof StatusDialog);
        ((StatusDialog) Phone.dialog()).lay_status.performClick();
        Phone.run(1000);
        chat.avatarImage.performClick(); // no partner was read: the zoom opens empty
        assertTrue(Phone.dialog() instanceof ZoomImageDialog);
    }

    @Test
    public void expiredSessionGoesToLogin() {
        Support.logIn("1000001");
        APP.currentUser.setSuffix("expired");
        Phone.launch(CallCenter.class, new Intent());
        Phone.run(500);
        assertTrue(Phone.current instanceof Main);
        assertEquals("login", Phone.current.getIntent().getStringExtra("call_type"));
        assertEquals(null, APP.currentUser);
    }

    @Test
    public void callDialogDialsTheNumber() {
        Support.logIn(null);
        CallCenter chat = Phone.launch(CallCenter.class, new Intent());
        CallDialog call = new CallDialog(chat, "08500000000");
        assertEquals("08500000000", call.numberText.getText().toString());
        call.callText.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08500000000", dial.getDataString());
        assertTrue(!call.isShowing());
    }
}
