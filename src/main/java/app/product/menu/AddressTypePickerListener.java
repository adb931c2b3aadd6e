/*
 * Lets the user choose an address-field type from a list of Option objects through an
 * ImageSelectionDialog, then records the choice in the form model and reconfigures the icon and
 * formatted input to match. Option texts and values are copied into two parallel lists for the
 * dialog, and after dismissal the selected index drives the icon URI, hint, length limit and
 * format pattern.
 */
package app.product.menu;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.dkzwm.widget.fet.FormattedEditText;

import app.data.Option;
import app.data.Survey;
import app.dialog.ImageSelectionDialog;

import tr.brirovex.istanbul.farmasi.app.common.NewAddress;

public class AddressTypePickerListener implements View.OnClickListener {
    public final NewAddress screen;
    public final ArrayList types;
    public final Survey address;
    public final int index;
    public final SimpleDraweeView icon;
    public final FormattedEditText input;

    @Override
    public void onClick(View v) {
        ArrayList<String> p = new ArrayList<>();
        ArrayList<String> q = new ArrayList<>();
        // p and q keep the same order as types, so an index chosen in the dialog maps straight
        // back to types.
        for (int i = 0; i < types.size(); i++) {
            p.add(((Option)types.get(i)).optionText);
            q.add(((Option)types.get(i)).optionValue);
        }
        ImageSelectionDialog dialog = new ImageSelectionDialog(screen.activity, p, q, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog2) {
                // A negative selectedIndex leaves the form model and the input untouched.
                if (dialog.selectedIndex > -1) {
                    address.responseCount = dialog.selectedIndex;
                    screen.formFields.set(index, address);
                    icon.setImageURI(((Option)types.get(dialog.selectedIndex)).optionValue);
                    input.setText("");
                    input.setHint(((Option)types.get(dialog.selectedIndex)).optionText);
                    // The length limit equals the length of optionHint, which is also the format
                    // pattern with "#" as its mark; for example, a hint of "### ###" gives a limit
                    // of 7 characters.
                    input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(((Option)types.get(address.responseCount)).optionHint.length()) });
                    input.setMark("#");
                    input.setFormatStyle(((Option)types.get(dialog.selectedIndex)).optionHint);
                }
            }
        });
        dialog.show();
    }

    public AddressTypePickerListener(NewAddress screen, ArrayList types, Survey address, int index, SimpleDraweeView icon, FormattedEditText input) {
        this.screen = screen;
        this.types = types;
        this.address = address;
        this.index = index;
        this.icon = icon;
        this.input = input;
    }
}
