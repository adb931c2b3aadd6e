package app.product.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.data.MenuEntry;
import app.dialog.SimpleAlertDialog;
import app.dialog.SlideMenuDialog;
import app.home.main.HomeFragment;
import app.home.main.NotificationFragment;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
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
   public final ProductDetail detail;
   public final SlideMenuDialog dialog;

   public MenuItemClickListener(ProductDetail detail, SlideMenuDialog dialog) {
      this.detail = detail;
      this.dialog = dialog;
   }

   @Override
   public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            MenuEntry entry = detail.menuItems.get(position);

            if (entry.code.contentEquals("SEQUEFORSHOWKATALOG")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, OnlineCatalogUrl.class)
                     .putExtra("title", entry.title)
                     .putExtra("link", HomeFragment.promoText)
               );
            } else if (entry.code.contentEquals("SEGUEFORORGANIZATIONS")) {
               dialog.dismiss();

            } else if (entry.code.contentEquals("PRESENTFORBANKINFORMATIONVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, BankInformation.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("PRESENTFORSUSPENDEDMEMBERSVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, SuspendedMembers.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("PRESENTFORCHAINBONUSTRANSACTIONVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, ChainBonusList.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("PRESENTFORBONUSDETAILVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, PersonalityBonus.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("PRESENTFORPOINTDETAILVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, PersonalityPoint.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("PRESENTFORTRASACTIONREPORTVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, TransactionReport.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORAPPSSETTINGS")) {
               dialog.dismiss();

               try {
                  Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                  final String PACKAGE_NAME = APP.defaultText1;
                  intent.setData(Uri.parse("package:tr.brirovex.istanbul.farmasi"));
                  detail.startActivity(intent);

                  return;
               } catch(ActivityNotFoundException e) {
                  // Lets go for opening settings instead
               }

               detail.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
            } else if (entry.code.contentEquals("SEQUEFORSHOWREPORT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, Reports.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEGUEFORPACKAGESVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, PARENT_PACKET.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEGUEFORASAP")) {
               // No action for this entry
            } else if (entry.code.contentEquals("SEQUEBUYFAST")) {
               dialog.dismiss();

               new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     APP.tabHost.setCurrentTab(3);
                  }
               }, 300);
            } else if (entry.code.contentEquals("SEQUETEAMMENAGEMENT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, TeamManagement.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORNEWBOTTOMUSER")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, NewUser.class)
                     .putExtra("title", entry.title)
                     .putExtra("call_type", "2")
               );
            } else if (entry.code.contentEquals("SEQUEFORASKIDANAL")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, UnsuspendEntrepreneur.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORACTIVITYREPORT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, ActivityReport.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORRETURNSEQUNCE")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, ReturnChain.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORRETURNFOLLOW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, ReturnTracking.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORFAVORITIES")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, Favorites.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQEUFORNOTIFICATIONS")) {
               dialog.hideMenu();

               e.k.a.a fragmentTransaction =
                  new e.k.a.a((e.k.a.j_2) detail.getHostActivity());

               String content = entry.title;
               Fragment fragment = new NotificationFragment();
               Bundle args = new Bundle();
               args.putString("title", content);
               fragment.setArguments(args);

               fragmentTransaction.b(R.id.container, fragment);
               fragmentTransaction.e("menuFragment");
               fragmentTransaction.i();
            } else if (entry.code.contentEquals("SEQUEFORLANGUAGE")) {
               dialog.dismiss();

               detail.loadingDialog.show();
               detail.new CountryListTask().execute();
            } else if (entry.code.contentEquals("SEGUEFORANNOUNCEMENT")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, Announcements.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("SEQUEFORPANO")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, FarmasiPanel.class)
                     .putExtra("title", entry.title)
                     .putExtra("category_id", entry.categoryId)
               );
            } else if (entry.code.contentEquals("SEQUEFORFEEDBACK")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, SendFeedback.class)
                     .putExtra("title", entry.title)
               );
            } else if (entry.code.contentEquals("TOSIGNOUTFROMAPP")) {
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

               dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     dialog.dismiss();
                  }
               });
               dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     dialog.dismiss();

                     APP.currentUser = null;
                     APP.prefsEditor.putString("USER", null);
                     APP.prefsEditor.commit();
                  }
               });

               dialog.show();
            } else if (entry.code.contentEquals("SEQUESHOWCONTACTVIEW")) {
               dialog.dismiss();

               detail.startActivity(
                  new Intent(detail.activity, IncidentCase.class)
                     .putExtra("title", entry.title)
               );
            }
         }
      }, 250);
   }
}
