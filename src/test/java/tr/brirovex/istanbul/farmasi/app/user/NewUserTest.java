package tr.brirovex.istanbul.farmasi.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.ImagePreviewDialog;
import app.dialog.PdfDialog;
import app.dialog.SelectionDialog;
import app.dialog.StatusDialog;
import app.dialog.TeamMemberDetailDialog;
import backend.Backend;
import backend.State;
import device.Phone;
import me.dkzwm.widget.fet.FormattedEditText;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.Session;

@RunWith(RobolectricTestRunner.class)
public class NewUserTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static NewUser open(String callType) {
        NewUser screen = Phone.launch(NewUser.class, new Intent().putExtra("title", "New account").putExtra("call_type", callType));
        Phone.run(300);
        return screen;
    }

    static View row(NewUser screen, String label) {
        for (int i = 0; i < screen.accountFields.size(); i++)
            if (screen.accountFields.get(i).surveyTitle.equals(label)) return screen.fieldContainer.getChildAt(i);
        throw new AssertionError("no field " + label);
    }

    static void type(NewUser screen, String label, String text) {
        ((EditText) row(screen, label).findViewById(R.id.input)).setText(text);
    }

    static void pick(String item) {
        SelectionDialog list = (SelectionDialog) Phone.dialog();
        list.adapter.getView(list.items.indexOf(item), null, (ListView) list.findViewById(R.id.list)).performClick();
        Phone.run(100);
    }

    static String nextNumber() {
        return String.valueOf(Backend.state().members.stream().mapToLong(m -> Long.parseLong(m.number)).max().getAsLong() + 1);
    }

    static String status() {
        return ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString();
    }

    // The whole form as a new member fills it in, the agreement read and accepted.
    static void fill(NewUser screen, String email) {
        row(screen, "Country*").performClick();
        pick("Türkiye");
        row(screen, "City*").performClick();
        Phone.run(200);
        pick("İstanbul");
        row(screen, "District*").performClick();
        pick("Kadıköy");
        type(screen, "Name*", "Zeynep");
        type(screen, "Surname*", "Aydın");
        type(screen, "E-mail*", email);
        FormattedEditText phone = row(screen, "Mobile phone*").findViewById(R.id.input_phone);
        phone.setText("5329876543");
        assertEquals("(532) 987 65 43", phone.getText().toString());
        type(screen, "Address", "Moda Cad. 5");
        type(screen, "Password*", "Yeni2026");
        type(screen, "Password again*", "Yeni2026");
        screen.switchContainer.getChildAt(0).performClick();
        Phone.run(300);
        PdfDialog agreement = null; // under its loading dialog
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof PdfDialog) agreement = (PdfDialog) d;
        assertTrue(agreement.isShowing());
        assertEquals("Membership agreement", agreement.titleView.getText().toString());
        assertEquals(2, agreement.pdfView.getPageCount());
        agreement.leftLayout.performClick();
        Phone.run(100);
    }

    static File takePhoto(NewUser screen) throws Exception {
        screen.photoView.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Phone.run(100);
        ActionSheet sheet = (ActionSheet) screen.getSupportFragmentManager().findFragmentByTag("actionSheet");
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick(); // gallery
        Phone.run(100);
        AppStart.pick(screen, 400, 300);
        ImagePreviewDialog preview = (ImagePreviewDialog) Phone.dialog();
        preview.findViewById(R.id.buttonDone).performClick();
        Phone.run(100);
        assertFalse(preview.isShowing());
        File cropped = new File(preview.outputPath);
        assertTrue(cropped.length() > 0);
        assertEquals(Uri.fromFile(cropped), screen.photoUri);
        return cropped;
    }

    @Test
    public void newMemberSignsUpWithPhotoAndLogsIn() throws Exception {
        AppStart.start("1000001");
        APP.updateUserSession(true); // logged out, country kept
        NewUser screen = open("1");
        fill(screen, "zeynep.aydin@mail.example");
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) row(screen, "Name*").findViewById(R.id.input)).getInputType() & InputType.TYPE_MASK_CLASS);
        takePhoto(screen);
        String number = nextNumber();
        screen.doneButton.performClick();
        Phone.run(300);

        assertEquals("Welcome Zeynep! Your member number is " + number + ".", status());
        State.Member member = Backend.state().member(number);
        assertEquals("zeynep.aydin@mail.example", member.email);
        assertEquals("Yeni2026", member.password);
        assertEquals("(532) 987 65 43", member.phone);
        assertEquals("TR", member.country);
        assertFalse(member.avatar.isEmpty());
        assertEquals("34", Backend.state().signUps.get(number).get("param17"));
        assertEquals("Kadıköy", Backend.state().signUps.get(number).get("param20"));

        Session.logIn(number);
        UpdateProfile profile = Phone.launch(UpdateProfile.class, new Intent().putExtra("title", "My profile"));
        Phone.run(300);
        assertTrue(profile.customerText.getText().toString().startsWith("Zeynep Aydın"));
    }

    @Test
    public void emptyRequiredFieldAndTakenEmailAreRefused() {
        AppStart.start("1000001");
        APP.updateUserSession(true);
        NewUser screen = open("1");
        screen.doneButton.performClick();
        Phone.run(100);
        assertEquals(screen.getString(R.string.s_please_enter_x, "Name"), status());

        fill(screen, "ayse.yilmaz@mail.example");
        int members = Backend.state().members.size();
        screen.doneButton.performClick();
        Phone.run(300);
        assertEquals("The e-mail address ayse.yilmaz@mail.example is already registered.", status());
        assertEquals(members, Backend.state().members.size());

        // unticked, then ticked again with no connection: the agreement's loading ends in the connection error
        screen.switchContainer.getChildAt(0).performClick();
        Backend.stop();
        screen.switchContainer.getChildAt(0).performClick();
        Phone.run(300);
        assertEquals(screen.getString(R.string.s_unexpected_connection_error_has_occured), status());
    }

    @Test
    public void downlineMemberIsAddedUnderTheSponsorPickedInMyTeam() {
        AppStart.start("1000001");
        Backend.state().team.stats.get("1000002").color = null; // Mehmet's row comes without its colour
        NewUser screen = open("2");
        assertEquals(View.VISIBLE, screen.memberList.getVisibility());
        // my first generation; open Mehmet's
        assertEquals("Mehmet Demir", screen.visibleMembers.get(0).name);
        screen.memberList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.front_layout).performClick();
        Phone.run(300);
        assertEquals("Zeynep Kaya", screen.visibleMembers.get(1).name);
        // Zeynep's card, then Zeynep as the sponsor
        View zeynep = screen.memberList.findViewHolderForAdapterPosition(1).itemView;
        zeynep.findViewById(R.id.detail).performClick();
        Phone.run(300);
        TeamMemberDetailDialog card = (TeamMemberDetailDialog) Phone.dialog();
        assertTrue(((TextView) card.findViewById(R.id.mail)).getText().toString().contains("zeynep.kaya@mail.example"));
        card.dismiss();
        zeynep.findViewById(R.id.img_select).performClick();
        assertNotNull(screen.selectedSponsor);

        fill(screen, "zeynep.aydin@mail.example");
        String number = nextNumber();
        screen.doneButton.performClick();
        Phone.run(300);
        assertEquals("Welcome Zeynep! Your member number is " + number + ".", status());
        assertEquals("1000004", Backend.state().member(number).sponsor);
    }
}
