package tr.brirovex.istanbul.farmasi.app.checkout;

import tr.brirovex.istanbul.farmasi.Session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.StatusDialog;
import backend.Backend;
import backend.State;
import device.Phone;
import me.dkzwm.widget.fet.FormattedEditText;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.AddressList;
import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        Session.logIn("1000001");
    }

    @After
    public void tearDown() {
        Phone.reset();
    }

    static AddressList open() {
        AddressList list = Phone.launch(AddressList.class, new Intent().putExtra("title", "Select address").putExtra("address_type", "2"));
        Phone.run(300);
        return list;
    }

    static View field(NewAddress form, int index) {
        return form.fieldContainer.getChildAt(index);
    }

    static void pick(View row, String choice) {
        row.performClick();
        Phone.run(300);
        Shop.tap(Phone.dialog().getWindow().getDecorView(), choice);
        Phone.run(300);
    }

    @Test
    public void newAddressIsSavedAndListedThenDeleted() {
        AddressList list = open();
        assertEquals(2, list.listView.getAdapter().getCount());
        list.findViewById(R.id.top_right).performClick();
        Phone.run(300);
        NewAddress form = (NewAddress) Phone.current;
        ((EditText) field(form, 0).findViewById(R.id.input)).setText("Mother");
        ((EditText) field(form, 1).findViewById(R.id.input)).setText("Fatma Yılmaz");
        ((FormattedEditText) field(form, 2).findViewById(R.id.input_phone)).setText("5321234567");
        assertEquals("(532) 123 45 67", form.formFields.get(2).surveyId);
        pick(field(form, 3), "Türkiye");
        pick(field(form, 4), "İstanbul");
        pick(field(form, 5), "Beşiktaş");
        ((EditText) field(form, 6).findViewById(R.id.input)).setText("Barbaros Bulvarı 5");
        form.findViewById(R.id.tv_done).performClick();
        Phone.run(300);
        assertEquals("Your address has been saved.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
        ((StatusDialog) Phone.dialog()).lay_status.performClick();
        Phone.run(1000);
        assertTrue(form.isFinishing());

        State.Address saved = Backend.state().addresses.get("1000001").get(3);
        assertEquals("Beşiktaş", saved.district);
        assertEquals("(532) 123 45 67", saved.phone);
        Phone.current = list;
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        Phone.waitForTasks();
        // the reload has its answer, not yet shown: the list and its adapter still agree
        assertEquals(list.listView.getCount(), list.listView.getAdapter().getCount());
        Phone.run(300);
        assertEquals(3, list.listView.getAdapter().getCount());
        assertTrue(Phone.texts().contains("Mother"));

        View row = list.listView.getChildAt(2);
        row.findViewById(R.id.img_delete).performClick();
        Phone.run(300);
        assertEquals(3, Backend.state().addresses.get("1000001").size());
        assertEquals(2, list.listView.getAdapter().getCount());
    }

    @Test
    public void emptyRequiredFieldIsAskedFor() {
        open().findViewById(R.id.top_right).performClick();
        Phone.run(300);
        NewAddress form = (NewAddress) Phone.current;
        form.findViewById(R.id.tv_done).performClick();
        assertEquals("Please enter Address title.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
    }

    @Test
    public void defaultAddressCannotBeDeleted() {
        AddressList list = open();
        assertEquals(View.GONE, list.listView.getChildAt(0).findViewById(R.id.img_delete).getVisibility());
        Backend.state().addresses.get("1000001").get(2).isDefault = true;
        list.listView.getChildAt(1).findViewById(R.id.img_delete).performClick();
        Phone.run(300);
        assertEquals("Your default address cannot be deleted.", ((StatusDialog) Phone.dialog()).tv_status_message.getText().toString());
    }
}
