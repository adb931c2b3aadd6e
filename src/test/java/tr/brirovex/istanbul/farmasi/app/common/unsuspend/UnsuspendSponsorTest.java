package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.StatusDialog;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.user.AppStart;

@RunWith(RobolectricTestRunner.class)
public class UnsuspendSponsorTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static String status() {
        return ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString();
    }

    static String text(int id) {
        return ((TextView) Phone.current.findViewById(id)).getText().toString();
    }

    static UnsuspendEntrepreneur open() {
        UnsuspendEntrepreneur screen = Phone.launch(UnsuspendEntrepreneur.class, new Intent().putExtra("title", "Reactivate a member"));
        Phone.run(100);
        return screen;
    }

    @Test
    public void sponsorReactivatesTheSuspendedMemberWithTheSmsCode() {
        AppStart.start("1000001");
        Backend.state().team.stats.get("1000002").color = null; // Mehmet's row comes without its colour
        UnsuspendEntrepreneur screen = open();
        screen.identityInput.setText("12345678901");
        screen.phoneInput.setText("0536 987 65 43");
        screen.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        UnsuspendEntrepreneur2 sponsor = (UnsuspendEntrepreneur2) Phone.current;
        assertEquals("Can Öztürk", text(R.id.value2));

        // my team: open it and pick Fatma as the new sponsor
        sponsor.memberTree.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_layout).performClick();
        Phone.run(100);
        assertEquals("Fatma Arslan", sponsor.members.get(3).name);
        sponsor.memberTree.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_select).performClick();

        sponsor.findViewById(R.id.tv_send).performClick();
        Phone.run(300);
        State.Sms sms = Backend.state().smsOutbox.get(0);
        assertEquals("+905369876543", sms.phone);
        String code = sms.text.replaceAll("\\D", "");

        sponsor.codeInput.setText("wrong");
        sponsor.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        assertEquals("The SMS code is wrong.", status());
        assertTrue(Backend.state().team.stats.get("1000005").suspended);

        sponsor.codeInput.setText(code);
        sponsor.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        assertEquals("Can Öztürk is active again, sponsored by Fatma Arslan.", status());
        assertFalse(Backend.state().team.stats.get("1000005").suspended);
        assertEquals("1000006", Backend.state().member("1000005").sponsor);
    }

    @Test
    public void phoneNumberIsAskedFor() {
        AppStart.start("1000001");
        UnsuspendEntrepreneur screen = open();
        screen.identityInput.setText("12345678901");
        screen.findViewById(R.id.tv_done).performClick();
        Phone.run(100);
        assertEquals(screen.getString(R.string.s_please_enter_x, "the phone number"), status());
    }
}
