/*
 * Handles taps on the slide-menu list by mapping the tapped MenuEntry's type string to an action.
 * Most actions open an activity, and some instead switch tabs, replace the main container with a
 * notifications fragment, start one of HomeFragment's background tasks, or show a sign-out
 * confirmation. The work runs 250 ms after the tap through a Handler. Branches that only pick an
 * activity class set fragment2 and intent and fall through to one shared startActivity call that
 * adds the entry title. Every other branch starts its own screen or task and returns. The list is
 * read through the fragment's profileSettingsList, so it must match what the adapter shows.
 */
package app.home.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.data.MenuEntry;
import app.dialog.SimpleAlertDialog;
import app.dialog.SlideMenuDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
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

/**
 * Holds the menu dialog so each branch can close it, fully or by hiding the menu, before it acts.
 */
public class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final SlideMenuDialog dialog;
    public final HomeFragment fragment;

    public MenuItemClickListener(HomeFragment fragment2, SlideMenuDialog slideMenuDialog) {
        fragment = fragment2;
        dialog = slideMenuDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // entry.type must be non-null, because every branch below calls contentEquals on
                // it, and the match is exact and case-sensitive.
                MenuEntry entry = fragment.profileSettingsList.get(position);
                HomeFragment fragment2;
                Intent intent;
                if (entry.type.contentEquals("SEQUEFORSHOWKATALOG")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    // The catalog screen gets both the entry title and the static
                    // HomeFragment.promoText as its "link" extra, so it returns here instead of
                    // using the shared title-only start at the end.
                    fragment2.startActivity(new Intent(fragment.activity, OnlineCatalogUrl.class)
                            .putExtra("title", entry.title).putExtra("link", HomeFragment.promoText));
                    return;
                } else if (entry.type.contentEquals("SEGUEFORORGANIZATIONS")) {
                    dialog.dismiss();
                    HomeFragment fragment3 = fragment;
                    // The organization code is stored on the fragment before OrganizationTask
                    // starts, so the task can read it from there. The loading dialog is shown
                    // first so it covers the task while it runs.
                    fragment3.organizationCode = entry.title;
                    fragment3.loadingDialog.show();
                    fragment.new OrganizationTask().execute(new String[0]);
                    return;
                } else if (entry.type.contentEquals("PRESENTFORBANKINFORMATIONVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, BankInformation.class);
                } else if (entry.type.contentEquals("PRESENTFORSUSPENDEDMEMBERSVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, SuspendedMembers.class);
                } else if (entry.type.contentEquals("PRESENTFORCHAINBONUSTRANSACTIONVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, ChainBonusList.class);
                } else if (entry.type.contentEquals("PRESENTFORBONUSDETAILVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, PersonalityBonus.class);
                } else if (entry.type.contentEquals("PRESENTFORPOINTDETAILVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, PersonalityPoint.class);
                } else if (entry.type.contentEquals("PRESENTFORTRASACTIONREPORTVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, TransactionReport.class);
                } else if (entry.type.contentEquals("SEQUEFORAPPSSETTINGS")) {
                    dialog.dismiss();
                    // Tries the detail settings page for this app's own package, addressed as
                    // "package:" plus the package name.
                    try {
                        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        String packageName = fragment.activity.getPackageName();
                        settingsIntent.setData(Uri.parse("package:" + packageName));
                        fragment.startActivity(settingsIntent);
                        return;
                    } catch (ActivityNotFoundException unused) {
                        intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                        fragment2 = fragment;
                        fragment2.startActivity(intent);
                        return;
                    }
                } else if (entry.type.contentEquals("SEQUEFORSHOWREPORT")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, Reports.class);
                } else if (entry.type.contentEquals("SEGUEFORPACKAGESVIEW")) {
                    dialog.dismiss();
                    fragment2 = fragment;
                    intent = new Intent(fragment.activity, PARENT_PACKET.class);
                } else if (entry.type.contentEquals("SEGUEFORASAP")) {
                    return;
                } else {
                    if (entry.type.contentEquals("SEQUEBUYFAST")) {
                        dialog.dismiss();
                        // The tab switch waits 300 ms after the dismiss, so the dialog closes
                        // before APP.tabHost moves to tab index 3.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                APP.tabHost.setCurrentTab(3);

                            }
                        }, 300);
                        return;
                    } else if (entry.type.contentEquals("SEQUETEAMMENAGEMENT")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, TeamManagement.class);
                    } else if (entry.type.contentEquals("SEQUEFORNEWBOTTOMUSER")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        // call_type "2" is passed with the title. It must go on this intent
                        // directly because the branch returns early.
                        fragment2.startActivity(new Intent(fragment.activity, NewUser.class).putExtra("title", entry.title).putExtra("call_type", "2"));
                        return;
                    } else if (entry.type.contentEquals("SEQUEFORASKIDANAL")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, UnsuspendEntrepreneur.class);
                    } else if (entry.type.contentEquals("SEQUEFORACTIVITYREPORT")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, ActivityReport.class);
                    } else if (entry.type.contentEquals("SEQUEFORRETURNSEQUNCE")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, ReturnChain.class);
                    } else if (entry.type.contentEquals("SEQUEFORRETURNFOLLOW")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, ReturnTracking.class);
                    } else if (entry.type.contentEquals("SEQUEFORFAVORITIES")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, Favorites.class);
                    } else if (entry.type.contentEquals("SEQEUFORNOTIFICATIONS")) {
                        // hideMenu is called here instead of dismiss, as it is in the sign-out
                        // branch.
                        dialog.hideMenu();
                        // replace the main container with the notifications screen
                        FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                        // Throws at once if there is no fragment manager, instead of failing later
                        // at beginTransaction.
                        Objects.requireNonNull(fragmentManager);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        String title = entry.title;
                        Fragment notificationFragment = new NotificationFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        notificationFragment.setArguments(bundle);
                        transaction.replace(R.id.container, notificationFragment);
                        // The replacement goes on the back stack under "menuFragment", so Back
                        // pops the notifications fragment and restores the previous content of
                        // R.id.container.
                        transaction.addToBackStack("menuFragment");
                        transaction.commit();
                        return;
                    } else if (entry.type.contentEquals("SEQUEFORLANGUAGE")) {
                        dialog.dismiss();
                        // Shows the loading dialog, then fetches the country list. CountryListTask
                        // is the task whose dialog DialogDismissListener later handles.
                        fragment.loadingDialog.show();
                        fragment.new CountryListTask().execute(new String[0]);
                        return;
                    } else if (entry.type.contentEquals("SEGUEFORANNOUNCEMENT")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, Announcements.class);
                    } else if (entry.type.contentEquals("SEQUEFORPANO")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        // FarmasiPanel also needs the entry's categoryId, so it starts its own
                        // intent and returns.
                        fragment2.startActivity(new Intent(fragment.activity, FarmasiPanel.class).putExtra("title", entry.title).putExtra("category_id", entry.categoryId));
                        return;
                    } else if (entry.type.contentEquals("SEQUEFORFEEDBACK")) {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, SendFeedback.class);
                    } else if (entry.type.contentEquals("TOSIGNOUTFROMAPP")) {
                        dialog.hideMenu();
                        // Builds a confirmation dialog that uses the log-out string as both its
                        // title and its positive label, with cancel as the negative label.
                        final SimpleAlertDialog alertDialog = new SimpleAlertDialog(
                                fragment.activity,
                                0,
                                fragment.getString(R.string.s_log_out),
                                fragment.getString(R.string.s_log_out_desc),
                                fragment.getString(R.string.s_log_out),
                                fragment.getString(R.string.s_cancel),
                                true,
                                true);
                        // Cancel only closes the confirmation. The user stays signed in.
                        alertDialog.negativeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.positiveView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirm closes the dialog right away and runs the logout 500 ms
                                // later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The host and suffix are read before currentUser is
                                        // cleared just below, because the array is built first.
                                        // With no user, "0" and "" are sent.
                                        fragment.new LogoutTask().execute(new String[]{
                                                APP.currentUser != null ? APP.currentUser.getHost() : "0",
                                                APP.currentUser != null ? APP.currentUser.getSuffix() : ""});
                                        // Clears the user in memory and in preferences, so a later
                                        // start does not restore the signed-out account.
                                        APP.currentUser = null;
                                        APP.prefsEditor.putString("USER", null);
                                        APP.prefsEditor.commit();
                                    }
                                }, 500);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        return;
                    } else if (!entry.type.contentEquals("SEQUESHOWCONTACTVIEW")) {
                        return;
                    } else {
                        dialog.dismiss();
                        fragment2 = fragment;
                        intent = new Intent(fragment.activity, IncidentCase.class);
                    }
                }
                // Shared end for the branches that set fragment2 and intent. For example,
                // PRESENTFORBANKINFORMATIONVIEW opens BankInformation with "title" set to
                // entry.title.
                fragment2.startActivity(intent.putExtra("title", entry.title));
            }
        }, 250);
    }
}
