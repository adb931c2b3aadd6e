/*
 * When the dialog it is attached to closes, it returns to Main and closes the screen reached
 * through the sponsor request task's outer field: Main is started with clear-top and
 * brought-to-front flags, and only then is that screen finished.
 */
package app.unsuspend.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.unsuspend.UnsuspendEntrepreneur2;

public class DismissMainListener implements android.content.DialogInterface.OnDismissListener {
    public final UnsuspendEntrepreneur2.SponsorRequestTask outer;

    public DismissMainListener(UnsuspendEntrepreneur2.SponsorRequestTask sponsorRequestTask) {
        this.outer = sponsorRequestTask;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Intent intent = new Intent(outer.outer.activity, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        outer.outer.startActivity(intent);
        outer.outer.finish();
    }
}
