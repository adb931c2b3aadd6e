package tr.brirovex.istanbul.farmasi.app.common.unsuspend;

import static org.junit.Assert.assertEquals;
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
        UnsuspendEntrepreneur screen = open();
        screen.identityInput.setText("12345678901");
        screen.phoneInput.setText("0535 777 88 99");
        screen.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        UnsuspendEntrepreneur2 sponsor = (UnsuspendEntrepreneur2) Phone.current;
        assertEquals("Fatma Şahin", text(R.id.value2));

        // my team: open it and pick Mehmet as the new sponsor
        sponsor.memberTree.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_layout).performClick();
        Phone.run(100);
        assertEquals("Mehmet Demir", sponsor.members.get(1).name);
        sponsor.memberTree.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_select).performClick();

        sponsor.findViewById(R.id.tv_send).performClick();
        Phone.run(300);
        State.Sms sms = Backend.state().smsOutbox.get(0);
        assertEquals("+905357778899", sms.phone);
        String code = sms.text.replaceAll("\\D", "");

        sponsor.codeInput.setText("wrong");
        sponsor.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        assertEquals("The SMS code is wrong.", status());
        assertEquals("suspended", Backend.state().member("1000005").status);

        sponsor.codeInput.setText(code);
        sponsor.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        assertEquals("Fatma Şahin is active again, sponsored by Mehmet Demir.", status());
        assertEquals("active", Backend.state().member("1000005").status);
        assertEquals("1000002", Backend.state().member("1000005").sponsor);
    }

    @Test
    public void phoneNumberIsAskedFor() {
        AppStart.start("1000001");
        UnsuspendEntrepreneur screen = open();
        screen.identityInput.setText("12345678901");
        screen.findViewById(R.id.tv_done).performClick();
        Phone.run(100);
        assertEquals("Please enter the phone number.", status());
    }
}
