/*
 * Dismiss listener that does nothing; the Main argument is accepted and ignored, so closing the
 * dialog has no side effects.
 */
package app.core.screen.common.ui;

import android.content.DialogInterface;

import tr.brirovex.istanbul.farmasi.app.Main;

public class NoOpDismissListener implements DialogInterface.OnDismissListener {

    public NoOpDismissListener(Main main) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
