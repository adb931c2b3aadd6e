/*
 * Routes a tap on a side menu row to an action chosen by the row's type string. The click is
 * handled 250 ms later through a Handler, and then the row is looked up by its position in Main's
 * menuItems list. Most types dismiss the menu dialog and start an activity, passing the row title
 * as "title". Some types add extra fields, switch tabs, load countries or ask to confirm a sign
 * out. A type that matches no branch does nothing, and the menu stays open.
 */
package app.core.screen.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import app.data.MenuEntry;
import app.dialog.SimpleAlertDialog;
import app.dialog.SlideMenuDialog;
import app.home.main.HomeFragment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.unsuspend.UnsuspendEntrepreneur;
import tr.brirovex.istanbul.farmasi.app.left_side.ActivityReport;
import tr.brirovex.istanbul.farmasi.app.left_side.Announcements;
import tr.brirovex.istanbul.farmasi.app.left_side.BankInformation;
import tr.brirovex.istanbul.farmasi.app.left_side.ChainBonusList;
import tr.brirovex.istanbul.farmasi.app.left_side.FarmasiPanel;
import tr.brirovex.istanbul.farmasi.app.left_side.Favorites;
import tr.brirovex.istanbul.farmasi.app.left_side.IncidentCase;
import tr.brirovex.istanbul.farmasi.app.left_side.OnlineCatalogUrl;
import tr.brirovex.istanbul.farmasi.app.left_side.PersonalityBonus;
import tr.brirovex.istanbul.farmasi.app.left_side.PersonalityPoint;
import tr.brirovex.istanbul.farmasi.app.left_side.Reports;
import tr.brirovex.istanbul.farmasi.app.left_side.ReturnChain;
import tr.brirovex.istanbul.farmasi.app.left_side.ReturnTracking;
import tr.brirovex.istanbul.farmasi.app.left_side.SendFeedback;
import tr.brirovex.istanbul.farmasi.app.left_side.SuspendedMembers;
import tr.brirovex.istanbul.farmasi.app.left_side.TeamManagement;
import tr.brirovex.istanbul.farmasi.app.left_side.TransactionReport;
import tr.brirovex.istanbul.farmasi.app.tab.packet.PARENT_PACKET;
import tr.brirovex.istanbul.farmasi.app.user.NewUser;

// Handles clicks on the side menu entries

public class MenuItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Activity whose menuItems, tab host and inner tasks the actions use.
     */
    public final Main mainActivity;
    /**
     * Dismissed before most actions; the notification and sign-out entries call hideMenu on it
     * instead.
     */
    public final SlideMenuDialog menuDialog;

    public MenuItemClickListener(Main main, SlideMenuDialog slideMenuDialog) {

        this.mainActivity = main;
        this.menuDialog = slideMenuDialog;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The Handler posts to the looper of the thread it is created on; position is final so the
        // Runnable can read it.
        new Handler().postDelayed(new Runnable() {

            public void run() {

                // The row is read when the Runnable runs, not at click time, so menuItems must
                // still hold this position 250 ms later.
                final MenuEntry selectedRow = mainActivity.menuItems.get(position);

                // contentEquals compares the exact characters, so each type string must match in
                // case and spelling.
                if(selectedRow.type.contentEquals("SEQUEFORSHOWKATALOG")) {

                    menuDialog.dismiss();

                    // The link is taken from HomeFragment's static promoText, not from the row;
                    // the row supplies only the title.
                    mainActivity.startActivity(new Intent(Main.context, OnlineCatalogUrl.class)
                            .putExtra("title", selectedRow.title).putExtra("link", HomeFragment.promoText));
                } else if(selectedRow.type.contentEquals("SEGUEFORORGANIZATIONS")) {

                    // Closes the menu and opens nothing.
                    menuDialog.dismiss();
                    return;

                } else if(selectedRow.type.contentEquals("PRESENTFORBANKINFORMATIONVIEW")) {

                    menuDialog.dismiss();

                    // Each plain navigation branch follows this pattern: dismiss the menu, then
                    // start the screen with the row title under "title".
                    mainActivity.startActivity(new Intent(Main.context, BankInformation.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("PRESENTFORSUSPENDEDMEMBERSVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, SuspendedMembers.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("PRESENTFORCHAINBONUSTRANSACTIONVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, ChainBonusList.class).putExtra("title", selectedRow.title));
                } else if(selectedRow.type.contentEquals("PRESENTFORBONUSDETAILVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, PersonalityBonus.class).putExtra("title", selectedRow.title));
                } else if(selectedRow.type.contentEquals("PRESENTFORPOINTDETAILVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, PersonalityPoint.class)
                            .putExtra("title", selectedRow.title));
                } else if(selectedRow.type.contentEquals("PRESENTFORTRASACTIONREPORTVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, TransactionReport.class)
                            .putExtra("title", selectedRow.title));
                } else if(selectedRow.type.contentEquals("SEQUEFORAPPSSETTINGS")) {

                    menuDialog.dismiss();

                    try {

                        // Opens the system details screen for this package; if no activity can
                        // handle it, the catch opens the general app list settings instead.
                        final Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

                        String defaultText = APP.defaultText1;
                        // The package name is written here as literal text, so it has to match the
                        // application id.
                        settingsIntent.setData(Uri.parse("package:tr.brirovex.istanbul.farmasi"));
                        mainActivity.startActivity(settingsIntent);
                    }
                    catch (final ActivityNotFoundException e) {

                        mainActivity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));

                    }

                } else if(selectedRow.type.contentEquals("SEQUEFORSHOWREPORT")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, Reports.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEGUEFORPACKAGESVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, PARENT_PACKET.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEGUEFORASAP")) {

                    // Returns without dismissing the menu, so the tap has no visible effect.
                    return;

                } else if(selectedRow.type.contentEquals("SEQUEBUYFAST")) {

                    menuDialog.dismiss();

                    // After the menu is dismissed, switches the shared tab host to tab 3 a further
                    // 300 ms later.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            APP.tabHost.setCurrentTab(3);
                        }
                    }, 300);

                    return;

                } else if(selectedRow.type.contentEquals("SEQUETEAMMENAGEMENT")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, TeamManagement.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQUEFORNEWBOTTOMUSER")) {

                    menuDialog.dismiss();

                    // The only entry that also passes call_type, with the value "2".
                    mainActivity.startActivity(new Intent(Main.context, NewUser.class)
                            .putExtra("title", selectedRow.title)
                            .putExtra("call_type", "2"));

                } else if(selectedRow.type.contentEquals("SEQUEFORASKIDANAL")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, UnsuspendEntrepreneur.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQUEFORACTIVITYREPORT")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, ActivityReport.class)
                            .putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQUEFORRETURNSEQUNCE")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, ReturnChain.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQUEFORRETURNFOLLOW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, ReturnTracking.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQUEFORFAVORITIES")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, Favorites.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQEUFORNOTIFICATIONS")) {

                    // Only hides the menu; no screen opens for this type.
                    menuDialog.hideMenu();

                } else if(selectedRow.type.contentEquals("SEQUEFORLANGUAGE")) {

                    menuDialog.dismiss();

                    // The loading dialog is shown before the country task starts. CountryLoadTask
                    // is an inner class of Main, so it is created through the mainActivity
                    // instance.
                    Main.loadingDialog.show();

                    mainActivity.new CountryLoadTask().execute();

                } else if(selectedRow.type.contentEquals("SEGUEFORANNOUNCEMENT")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, Announcements.class)
                            .putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("SEQUEFORPANO")) {

                    menuDialog.dismiss();

                    // Also passes the row's categoryId under "category_id".
                    mainActivity.startActivity(new Intent(Main.context, FarmasiPanel.class)
                            .putExtra("title", selectedRow.title)
                            .putExtra("category_id", selectedRow.categoryId));

                } else if(selectedRow.type.contentEquals("SEQUEFORFEEDBACK")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, SendFeedback.class).putExtra("title", selectedRow.title));

                } else if(selectedRow.type.contentEquals("TOSIGNOUTFROMAPP")) {

                    // The menu is hidden rather than dismissed, and a confirmation dialog with
                    // log-out and cancel buttons is built; nothing is signed out until the
                    // positive button is tapped.
                    menuDialog.hideMenu();
                    final SimpleAlertDialog alertDialog = new SimpleAlertDialog(Main.context, 0, mainActivity.getString(R.string.s_log_out), mainActivity.getString(R.string.s_log_out_desc), mainActivity.getString(R.string.s_log_out), mainActivity.getString(R.string.s_cancel), true, true);
                    alertDialog.negativeView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.positiveView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            // Host and suffix are read before currentUser is cleared on the next
                            // line; with no user, "0" and an empty suffix are sent.
                            mainActivity.new LogoutTask().execute(new String[]{APP.currentUser != null ? APP.currentUser.getHost() : "0", APP.currentUser != null ? APP.currentUser.getSuffix() : ""});
                            APP.currentUser = null;
                            // Clears the saved USER entry and commits the change at once.
                            APP.prefsEditor.putString("USER", null);
                            APP.prefsEditor.commit();
                        }
                    });
                    alertDialog.show();

                } else if(selectedRow.type.contentEquals("SEQUESHOWCONTACTVIEW")) {

                    menuDialog.dismiss();

                    mainActivity.startActivity(new Intent(Main.context, IncidentCase.class)
                            .putExtra("title", selectedRow.title));

                }

            }
        }, 250);

    }

}
