/*
 * Handles the confirm tap of a ConsultantNumberDialog: it copies the typed number into the
 * dialog's userNumber, shows the dialog's progress indicator, then starts a SendRecoveryTask with
 * no arguments.
 */
package app.dialog;

import android.view.View;
import android.widget.EditText;

import me.dkzwm.widget.fet.FormattedEditText;

public final class ConfirmClickListener implements View.OnClickListener {
    public final ConsultantNumberDialog fragment;
    public final FormattedEditText input;

    public ConfirmClickListener(ConsultantNumberDialog fragment, FormattedEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        ConsultantNumberDialog fragment = this.fragment;
        EditText input = this.input;
        // Written before execute, so the value is already in place when the task starts.
        fragment.userNumber = input.getText().toString();
        fragment.progressDialog.show();
        fragment.new SendRecoveryTask().execute(new String[0]);
    }
}
