/*
 * Handles taps in the slide-menu list shown over the product detail screen. Each tap posts a 250
 * ms delayed task that looks up the tapped MenuEntry in detail.profileOptions by list position and
 * compares its type string against a fixed set of keys. Most keys dismiss the menu and start an
 * activity with the entry's title as the "title" extra. Others switch a tab, swap in a fragment,
 * start a language-list task or ask for sign-out confirmation. A type that matches no key does
 * nothing and leaves the menu open.
 */
package app.product.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.MenuEntry;
import app.dialog.SimpleAlertDialog;
import app.dialog.SlideMenuDialog;
import app.home.main.HomeFragment;
import app.home.main.NotificationFragment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;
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

public class MenuItemClickListener implements AdapterView.OnItemClickListener {
   /**
    * Activity that owns the menu. It serves as the Intent context, supplies the fragment manager,
    * and is the source of profileOptions, loadingDialog and activity.
    */
   public final ProductDetail detail;
   /**
    * Slide menu to close. Most branches call dismiss on it, while the notification and sign-out
    * branches call hideMenu instead.
    */
   public final SlideMenuDialog dialog;

   public MenuItemClickListener(ProductDetail detail, SlideMenuDialog dialog) {
      this.detail = detail;
      this.dialog = dialog;
   }

   @Override
   public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
      // The whole action runs 250 ms after the tap, on the Handler of the thread that received it.
      // position is final so the Runnable can capture it.
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            // The list is read when the delayed task runs, not at tap time, so the entry is
            // whatever sits at that index 250 ms later.
            MenuEntry entry = detail.profileOptions.get(position);

            // contentEquals matches the characters exactly, case included. Keys are distinct, so
            // at most one branch runs. A null type would throw NullPointerException here.
            if (entry.type.contentEquals("SEQUEFORSHOWKATALOG")) {
               dialog.dismiss();

               // The catalog link comes from the static HomeFragment.promoText, not from the
               // entry, so the page shows whatever that field holds when the task runs.
               detail.startActivity(
                  new Intent(detail, OnlineCatalogUrl.class)
                     .putExtra("title", entry.title)
                     .putExtra("link", HomeFragment.promoText)
               );
            } else if (entry.type.contentEquals("SEGUEFORORGANIZATIONS")) {
               // This key only closes the menu; no screen is opened.
               dialog.dismiss();

            } else if (entry.type.contentEquals("PRESENTFORBANKINFORMATIONVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, BankInformation.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("PRESENTFORSUSPENDEDMEMBERSVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, SuspendedMembers.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("PRESENTFORCHAINBONUSTRANSACTIONVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, ChainBonusList.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("PRESENTFORBONUSDETAILVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, PersonalityBonus.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("PRESENTFORPOINTDETAILVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, PersonalityPoint.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("PRESENTFORTRASACTIONREPORTVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, TransactionReport.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORAPPSSETTINGS")) {
               dialog.dismiss();

               // The app-details settings screen is tried first. On success the early return skips
               // the fallback below.
               try {
                  Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                  final String PACKAGE_NAME = APP.defaultText1;
                  // The package: URI selects which app's details page the settings screen shows.
                  intent.setData(Uri.parse("package:tr.brirovex.istanbul.farmasi"));
                  detail.startActivity(intent);

                  return;
               } catch(ActivityNotFoundException e) {
                  // Lets go for opening settings instead
               }

               // Reached only when no activity handles the details action; it opens the general
               // application list instead. This call has no catch, so an ActivityNotFoundException
               // here propagates out of the Runnable.
               detail.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
            } else if (entry.type.contentEquals("SEQUEFORSHOWREPORT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, Reports.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEGUEFORPACKAGESVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, PARENT_PACKET.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEGUEFORASAP")) {
               // No action for this entry
            } else if (entry.type.contentEquals("SEQUEBUYFAST")) {
               dialog.dismiss();

               // The tab switch is delayed a further 300 ms after the dismiss and goes through the
               // global APP.tabHost, selecting tab index 3.
               new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     APP.tabHost.setCurrentTab(3);
                  }
               }, 300);
            } else if (entry.type.contentEquals("SEQUETEAMMENAGEMENT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, TeamManagement.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORNEWBOTTOMUSER")) {
               dialog.dismiss();

               // Unlike most branches, this one also passes call_type "2" to NewUser alongside the
               // title.
               detail.startActivity(
                  new Intent(detail, NewUser.class)
                     .putExtra("title", entry.title)
                     .putExtra("call_type", "2")
               );
            } else if (entry.type.contentEquals("SEQUEFORASKIDANAL")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, UnsuspendEntrepreneur.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORACTIVITYREPORT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, ActivityReport.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORRETURNSEQUNCE")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, ReturnChain.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORRETURNFOLLOW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, ReturnTracking.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORFAVORITIES")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, Favorites.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQEUFORNOTIFICATIONS")) {
               // hideMenu is used here rather than dismiss, because the notification list is shown
               // as a fragment inside detail's own container, not as a new activity.
               dialog.hideMenu();

               FragmentTransaction fragmentTransaction =
                  detail.getSupportFragmentManager().beginTransaction();

               String content = entry.title;
               Fragment fragment = new NotificationFragment();
               Bundle args = new Bundle();
               args.putString("title", content);
               fragment.setArguments(args);

               // replace removes whatever fragment currently sits in R.id.container.
               // addToBackStack under "menuFragment" then lets Back restore that previous content.
               fragmentTransaction.replace(R.id.container, fragment);
               fragmentTransaction.addToBackStack("menuFragment");
               // commit, unlike commitAllowingStateLoss, throws IllegalStateException if detail
               // has already saved its state by the time the delayed task runs.
               fragmentTransaction.commit();
            } else if (entry.type.contentEquals("SEQUEFORLANGUAGE")) {
               dialog.dismiss();

               // The loading dialog is shown before the task starts and is not hidden anywhere in
               // this class. detail.new binds the CountryListTask instance to this detail
               // activity.
               detail.loadingDialog.show();
               detail.new CountryListTask().execute();
            } else if (entry.type.contentEquals("SEGUEFORANNOUNCEMENT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, Announcements.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("SEQUEFORPANO")) {
               dialog.dismiss();

               // Besides the title, the panel also receives the entry's categoryId as
               // "category_id".
               detail.startActivity(
                  new Intent(detail, FarmasiPanel.class)
                     .putExtra("title", entry.title)
                     .putExtra("category_id", entry.categoryId)
               );
            } else if (entry.type.contentEquals("SEQUEFORFEEDBACK")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail, SendFeedback.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.type.contentEquals("TOSIGNOUTFROMAPP")) {
               // From here on, the local final SimpleAlertDialog shadows the dialog field. Inside
               // both listeners below, dialog therefore means the confirmation, not the slide
               // menu.
               dialog.hideMenu();

               final SimpleAlertDialog dialog = new SimpleAlertDialog(
                  detail.activity,
                  0,
                  detail.getString(R.string.s_log_out),
                  detail.getString(R.string.s_log_out_desc),
                  detail.getString(R.string.s_log_out),
                  detail.getString(R.string.s_cancel),
                  true, true
               );

               // Cancel closes only the confirmation. Nothing in this listener reopens the menu
               // hidden above.
               dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     dialog.dismiss();
                  }
               });
               dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // The confirmation is closed before the user state is cleared and Main is
                     // relaunched.
                     dialog.dismiss();

                     APP.currentUser = null;
                     // Passing null to SharedPreferences.Editor.putString removes the "USER" key.
                     // commit then writes the change synchronously, so it is stored before Main
                     // starts.
                     APP.prefsEditor.putString("USER", null);
                     APP.prefsEditor.commit();

                     // Main is relaunched with call_type "login". CLEAR_TOP finishes activities
                     // stacked above an existing Main in its task.
                     detail.startActivity(
                        new Intent(detail, Main.class)
                           .putExtra("call_type", "login")
                           .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                     );
                  }
               });

               // show is called only after both listeners are set, so neither button can be
               // pressed before it is wired.
               dialog.show();
            } else if (entry.type.contentEquals("SEQUESHOWCONTACTVIEW")) {
               dialog.dismiss();

               // This is the last key in the chain; any type after it matches nothing and causes
               // no action.
               detail.startActivity(
                  new Intent(detail, IncidentCase.class)
                     .putExtra("title", entry.title)
               );
            }
         }
      }, 250);
   }
}
