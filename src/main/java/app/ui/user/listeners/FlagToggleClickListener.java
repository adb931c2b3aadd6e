/*
 * Flips one account switch's enabled flag, redraws the switches and, if the switch is now on and
 * has a document URL, opens that document in a PDF dialog.
 */
package app.ui.user.listeners;

import android.view.View;

import app.data.AccountSwitch;
import app.dialog.PdfDialog;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class FlagToggleClickListener implements View.OnClickListener {

    public final NewUser user;
    public final int index;

    public FlagToggleClickListener(NewUser user, int index) {
        this.user = user;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        AccountSwitch accSwitch = user.accountSwitches.get(index);
        accSwitch.enabled = !accSwitch.enabled;
        user.accountSwitches.set(index, accSwitch);
        NewUser.rebuildAccountSwitches(user);
        // Turning a switch off, or toggling one whose pdfUrl is empty, never shows the dialog.
        if (accSwitch.enabled && !accSwitch.pdfUrl.contentEquals(""))
        {
            new PdfDialog(user.activity, accSwitch.title, accSwitch.pdfUrl, false);
        }
    }


}
