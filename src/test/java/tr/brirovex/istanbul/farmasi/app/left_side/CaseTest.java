package tr.brirovex.istanbul.farmasi.app.left_side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.dialog.ImagePreviewDialog;
import app.dialog.SelectionDialog;
import app.dialog.StatusDialog;
import backend.Backend;
import backend.State;
import device.Phone;
import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;

@RunWith(RobolectricTestRunner.class)
public class CaseTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Support.logIn("1000001");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static String cell(IncidentCase screen, int row, int id) {
        return ((TextView) screen.contentLayout.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void casesListAndFilterByTypeAndText() {
        IncidentCase screen = Phone.launch(IncidentCase.class, new Intent().putExtra("title", "Support"));
        Phone.run(300);
        assertEquals("Case no", screen.topText1.getText().toString());
        assertEquals("Call us: 0850 000 00 00", screen.textFirst.getText().toString());
        assertEquals(2, screen.contentLayout.getChildCount());
        assertEquals("C-5002", cell(screen, 0, R.id.tv_top1));

        screen.typeLayout.performClick();
        SelectionDialog types = (SelectionDialog) Phone.dialog();
        types.adapter.getView(0, null, null).performClick(); // Orders
        Phone.run(1000);
        assertEquals(1, screen.contentLayout.getChildCount());
        assertEquals("C-5001", cell(screen, 0, R.id.tv_top1));

        screen.searchInput.setText("charged");
        screen.listButton.performClick();
        Phone.run(300);
        assertEquals(0, screen.contentLayout.getChildCount());
    }

    @Test
    public void searchAfterAFailedFirstLoadLists() {
        Backend.stop(); // no connection when the screen opens
        IncidentCase screen = Phone.launch(IncidentCase.class, new Intent().putExtra("title", "Support"));
        Phone.run(300);
        assertTrue(Phone.dialog() instanceof StatusDialog);
        Backend.start();
        screen.searchInput.setText("charged");
        screen.listButton.performClick();
        Phone.run(300);
        assertEquals("C-5002", cell(screen, 0, R.id.tv_top1));
    }

    @Test
    public void newCaseWithAPhotoThenShowsInTheList() throws Exception {
        IncidentCase list = Phone.launch(IncidentCase.class, new Intent().putExtra("title", "Support"));
        Phone.run(300);
        list.newCaseLayout.performClick();
        Phone.run(300);
        IncidentCaseAddNew form = (IncidentCaseAddNew) Phone.current;
        assertEquals(3, form.mainLayout.getChildCount());
        form.mainLayout.getChildAt(0).performClick(); // Orders: its sub-topics pop up
        PopupWindow subs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) subs.getContentView()).getChildAt(0).performClick(); // Late delivery
        assertEquals("Late delivery", form.titleView.getText().toString());
        form.messageField.setText("Order 7002 is two weeks late.");

        // the photo: the picker asks the gallery, which hands back a picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.addPhotoView.performClick();
        Phone.run(100);
        ImagePickerActivity picker = (ImagePickerActivity) Phone.current;
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(new Intent(form, ImagePickerActivity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Phone.current = form;
        ImagePreviewDialog crop = (ImagePreviewDialog) Phone.dialog();
        crop.findViewById(R.id.buttonDone).performClick();
        Phone.run(100);
        assertTrue(new File(form.extraFilePath).exists());

        form.sendView.performClick();
        Phone.run(300);
        assertTrue(form.isFinishing());
        State.SupportCase added = Backend.state().cases.get(3);
        assertEquals("Late delivery", added.subject);
        assertTrue(added.photo.endsWith(".jpg"));

        list = Phone.launch(IncidentCase.class, new Intent().putExtra("title", "Support"));
        Phone.run(300);
        assertEquals(added.number, cell(list, 0, R.id.tv_top1));
        assertEquals("Order 7002 is two weeks late.", cell(list, 0, R.id.tv_top5));
    }

    @Test
    public void newCaseWithoutATopicIsRefused() {
        IncidentCaseAddNew form = Phone.launch(IncidentCaseAddNew.class, new Intent().putExtra("title", ""));
        Phone.run(300);
        form.messageField.setText("Hello");
        form.sendView.performClick();
        Phone.run(300);
        assertEquals("Please choose a topic.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        assertEquals(3, Backend.state().cases.size());

        APP.updateUserSession(true); // the member has logged out meanwhile
        form.sendView.performClick();
        Phone.run(300);
        assertEquals("Please log in again.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
    }

    @Test
    public void subTopicsClosedUnchosenKeepTheChosenTopic() {
        IncidentCaseAddNew form = Phone.launch(IncidentCaseAddNew.class, new Intent().putExtra("title", ""));
        Phone.run(300);
        form.mainLayout.getChildAt(1).performClick(); // Payments
        form.mainLayout.getChildAt(0).performClick(); // Orders: its sub-topics pop up
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // and are closed, none chosen
        assertTrue(form.mainLayout.getChildAt(1).isSelected());
        assertTrue(!form.mainLayout.getChildAt(0).isSelected());
        form.messageField.setText("I was charged twice.");
        form.sendView.performClick();
        Phone.run(300);
        assertEquals("Payments", Backend.state().cases.get(3).subject);
        assertEquals("20", Backend.state().cases.get(3).category);
    }

    @Test
    public void feedbackIsReceived() {
        SendFeedback screen = Phone.launch(SendFeedback.class, new Intent().putExtra("title", "Feedback"));
        screen.subjectInput.setText("Catalogue");
        screen.commentInput.setText("More pictures, please.");
        screen.findViewById(R.id.tv_send).performClick();
        Phone.run(300);
        assertEquals("Thank you, your message has reached us.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        State.Feedback f = Backend.state().feedback.get(0);
        assertEquals("1000001", f.member);
        assertEquals("More pictures, please.", f.comment);
    }

    @Test
    public void feedbackWithoutASubjectIsNotSent() {
        SendFeedback screen = Phone.launch(SendFeedback.class, new Intent().putExtra("title", "Feedback"));
        screen.commentInput.setText("More pictures, please.");
        screen.findViewById(R.id.tv_send).performClick();
        Phone.run(300);
        assertEquals("Please enter Subject.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        assertEquals(0, Backend.state().feedback.size());
    }
}
