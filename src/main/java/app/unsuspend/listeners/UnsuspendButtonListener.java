/*
 * Validates the identity and phone fields of the unsuspend screen on click and, when both hold
 * non-blank text, shows the loading dialog and starts a member details task; otherwise it shows a
 * status message naming the missing field.
 */
package app.unsuspend.listeners;

import android.view.View;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.common.unsuspend.UnsuspendEntrepreneur;

public final class UnsuspendButtonListener implements View.OnClickListener {
    public final UnsuspendEntrepreneur entrepreneur;
    @Override
    public final void onClick(View view) {

        // Both values are stored on the screen before validation, even when validation then fails.
        entrepreneur.identityNumber = entrepreneur.identityInput.getText().toString();
        entrepreneur.phoneNumber = entrepreneur.phoneInput.getText().toString();
        // Identity is checked first, so with both blank only its message appears.
        if (!entrepreneur.identityNumber.trim().isEmpty())
        {
            if (!entrepreneur.phoneNumber.trim().isEmpty())
            {

                entrepreneur.loadingDialog.show();
                entrepreneur.new MemberDetailsTask().execute(new String[0]);
            }
            else
            {
                APP.showStatus(entrepreneur.activity, 2, entrepreneur.getString(R.string.s_please_enter_x, entrepreneur.getString(R.string.s_phone_number)));
            }
        }
        else
        {
            APP.showStatus(entrepreneur.activity, 2, entrepreneur.getString(R.string.s_please_enter_x, entrepreneur.getString(R.string.s_enter_tc_no_consutant_or_name)));
        }
    }

    public UnsuspendButtonListener(UnsuspendEntrepreneur unsuspendEntrepreneur)
    {
        this.entrepreneur = unsuspendEntrepreneur;
    }
}
