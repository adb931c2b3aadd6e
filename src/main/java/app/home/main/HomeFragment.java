/*
 * Shows the app's home screen: each resume starts a background request whose XML reply is split on
 * bracketed separators into typed sections, and one scrolling row or pager is inflated per section
 * into contentContainer. On the first load after the view is built the content is rebuilt; later
 * loads refresh only badges, the suspension redirect and pending product links. The top-right
 * button slides in a side panel whose pins and category tree come from a separate request, which
 * runs only until a non-empty header has been loaded. Typing two or more characters in the search
 * box fetches suggestions for its drop-down. Every task fills public fields of the fragment in
 * doInBackground and reads them back in onPostExecute on the UI thread. Every task except
 * ConsultantNumberTask and LogoutTask treats a "LOGOUT" token as a signal to clear the session and
 * return to Main for login.
 */
package app.home.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.demono.AutoScrollViewPager;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.Card;
import app.data.HomeBanner;
import app.data.Coupon;
import app.data.MenuEntry;
import app.data.Node;
import app.data.Option;
import app.data.Path;
import app.data.Pin;
import app.data.HomeSection;
import app.data.Product;
import app.data.HomeProduct;
import app.data.HomeCategory;
import app.dialog.ConsultantNumberDialog;
import app.dialog.CountryDialog;
import app.dialog.SlideMenuDialog;
import app.dialog.WebViewDialog;
import app.home.menu.MenuTypeFourAdapter;
import app.home.menu.MenuTypeOneAdapter;
import app.home.menu.MenuTypeThreeAdapter;
import app.home.menu.MenuTypeTwoAdapter;
import app.home.menu.MenuTypeTwoPagerAdapter;
import app.network.ApiClient;
import app.network.LoadingDialog;
import treelist.TreeListAdapter;
import treelist.TreeNode;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.Campaigns;
import tr.brirovex.istanbul.farmasi.app.common.ProductDetail;
import tr.brirovex.istanbul.farmasi.app.common.Products;
import tr.brirovex.istanbul.farmasi.app.common.unsuspend.UnsuspendUser;
import tr.brirovex.istanbul.farmasi.app.left_side.CallCenter;

public class HomeFragment extends Fragment {

   /**
    * Host activity, cast in onViewCreated. Every task, adapter and dialog here uses it as its
    * context, so none of them may run before the view is created.
    */
   public AppCompatActivity activity;
   /**
    * Shown at the end of onViewCreated and before the side-panel fetch; each task's onPostExecute
    * dismisses it if it exists.
    */
   public LoadingDialog loadingDialog;

   /**
    * Filled by HomeDataTask from part3, part11, part12 and part19. Any unsuspendFlag other than
    * "0" opens UnsuspendUser, badgeCountLeft drives the left badge, and the other two are handed
    * to APP.setBadgeCount slots 2 and 3.
    */
   public String unsuspendFlag, sessionValue2, badgeCountLeft, sessionValue3;

   /**
    * part2 of the side-panel reply split on [#]; null until RightMenuDataTask has run. A non-empty
    * first entry tells the top-right click that the panel data is already loaded and needs no new
    * fetch.
    */
   public String[] headerTexts;
   /**
    * Replaced by an empty list at the start of HomeDataTask only when firstLoad is set; otherwise
    * the previous sections stay and are not rebuilt.
    */
   public ArrayList<HomeSection> menuSections;
   /**
    * part16 of the home reply. When it is empty, HomeDataTask does not report success, so nothing
    * on screen is updated for that load.
    */
   public String searchHint;
   /**
    * When true, the next HomeDataTask rebuilds the section list and the content views. It is set
    * by onViewCreated and by pull-to-refresh, and cleared after a successful rebuild, so a plain
    * resume then refreshes only badges and redirects.
    */
   public boolean firstLoad = true;

   /**
    * MenuEntry rows for the profile dialog, rebuilt on each ProfileSettingsTask run; profileField2
    * and profileField3 come from part2 and part3 of the same reply.
    */
   public ArrayList<MenuEntry> profileSettingsList;
   public String profileField2, profileField3;

   /**
    * Rebuilt from an empty list by every CountryListTask run and passed whole to CountryDialog.
    */
   public ArrayList<Path> countryList = new ArrayList<>();

   /**
    * searchQuery holds the text that the next SearchTask sends; it is reset to "" on each resume.
    * searchResults is replaced by each successful search.
    */
   public AutoCompleteTextView searchInput;
   public String searchQuery = "";
   public ArrayList<Coupon> searchResults;

   /**
    * Both are passed to WebViewDialog by OrganizationTask; organizationDetail is filled from part1
    * of its reply, while organizationCode is passed as it stands.
    */
   public String organizationCode = "";
   public String organizationDetail = "";

   public TextView badgeLeftView;

   /**
    * Pins are the flat action rows drawn by RightMenuAdapter; the categories form the tree that
    * addMenuEntries flattens into rightMenuEntries for the second list.
    */
   public ArrayList<Pin> rightMenuItems;
   public ArrayList<Node> rightMenuCategories;

   public TextView callCenterLabel1, callCenterLabel2;

   /**
    * statusPanel is the sliding side panel and rootLayout the overlay behind it, kept GONE while
    * the panel is closed; contentContainer receives one view per home section; chatLayout opens
    * CallCenter.
    */
   public LinearLayout statusPanel, rootLayout, contentContainer, chatLayout;
   /**
    * Static, so it refers to the top-left view of whichever fragment instance ran onViewCreated
    * last.
    */
   public static RelativeLayout topLeftLayout;
   public RelativeLayout topRightLayout;
   /**
    * Becomes true when the show animation starts and false only when the hide animation ends, so a
    * panel that is still closing still counts as open.
    */
   public boolean sidePanelOpen = false;
   public RefreshLayout refreshLayout;

   public JazzyListView rightMenuListView;
   public ListView categoryListView;

   public RightMenuAdapter rightMenuAdapter;

   /**
    * Flat, depth-first list of tree rows built by addMenuEntries and handed to TreeListAdapter; it
    * is recreated on every successful side-panel load.
    */
   public List<TreeNode> rightMenuEntries;

   /**
    * Static copy of part18 from the home reply, overwritten by each HomeDataTask that reads at
    * least one row.
    */
   public static String promoText;

   /**
    * Each time the fragment resumes, any pending search text is cleared and the home data is
    * fetched again. Once firstLoad is false, that fetch only updates badges, the suspension check
    * and pending links.
    */
   @Override
   public void onResume() {

      super.onResume();

      searchQuery = "";

      new HomeDataTask().execute();
   }

   /**
    * Inflates z_main without attaching it to the container; the fragment framework attaches the
    * returned view itself.
    */
   @Override
   public View onCreateView(LayoutInflater newLayoutInflater, ViewGroup container, Bundle savedInstanceState) {
      return newLayoutInflater.inflate(R.layout.z_main, container, false);
   }

   /**
    * Wires the header, side panel, search box and pull-to-refresh, then shows the loading dialog.
    * The dialog stays up until the HomeDataTask started by the following onResume finishes.
    */
   @Override
   public void onViewCreated(View newMainView, Bundle savedInstanceState) {

      activity = (AppCompatActivity)this.getActivity();
      loadingDialog = new LoadingDialog(activity, true);

      // Fragment fields outlive a destroyed view, so the flag is reset here to make the first load
      // after a new view rebuild the content into the fresh contentContainer.
      firstLoad = true;

      // The stub is inflated before the header lookups below, so any of those views that the
      // stub's layout supplies exist by the time they are searched for.
      ViewStub viewStub = newMainView.findViewById(R.id.lay_stub);
      viewStub.setLayoutResource(R.layout.b_top_main_img_img_img);
      viewStub.inflate();

      ImageView menuImageView1 = newMainView.findViewById(R.id.img_left);
      menuImageView1.setImageResource(R.drawable.b_ic_menu_left);
      topLeftLayout = newMainView.findViewById(R.id.top_left);
      topLeftLayout.setOnClickListener(new ReloadClickListener(this));

      ImageView menuImageView2 = newMainView.findViewById(R.id.img_center);
      menuImageView2.setImageResource(R.drawable.logo_top);

      ImageView menuImageView3 = newMainView.findViewById(R.id.img_right);
      menuImageView3.setImageResource(R.drawable.b_ic_menu_right);

      callCenterLabel1 = newMainView.findViewById(R.id.tv_call_center1);
      callCenterLabel2 = newMainView.findViewById(R.id.tv_call_center2);

      rightMenuListView = newMainView.findViewById(R.id.right_list1);
      categoryListView = newMainView.findViewById(R.id.right_list2);

      badgeLeftView = newMainView.findViewById(R.id.badge_left);
      TextView badgeRightView = newMainView.findViewById(R.id.badge_right);

      topRightLayout = newMainView.findViewById(R.id.top_right);
      // Toggles the side panel: it closes the panel if open, opens it from cached data when a
      // header was already loaded, and otherwise shows the loader and fetches the panel data
      // first.
      topRightLayout.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            if(sidePanelOpen) {

               HomeFragment.this.hideSidePanel();
            }else {

               // A header with a non-empty first entry is kept only after a successful
               // RightMenuDataTask, so this branch reuses the pins and tree already built instead
               // of asking the server again.
               if(headerTexts != null && !headerTexts[0].contentEquals("")) {

                  HomeFragment.this.showSidePanel();
               }else {

                  loadingDialog.show();

                  // When the task succeeds, its onPostExecute builds both side lists and calls
                  // showSidePanel itself.
                  new RightMenuDataTask().execute();
               }
            }
         }
      });

      chatLayout = newMainView.findViewById(R.id.lay_chat);
      chatLayout.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            startActivity(new Intent(activity, CallCenter.class));
         }
      });

      statusPanel = newMainView.findViewById(R.id.lay_status);

      rootLayout = newMainView.findViewById(R.id.lay_root);
      // The overlay closes the panel only while statusPanel is enabled; both animation listeners
      // disable it for the length of an animation, so taps in mid-slide are ignored.
      rootLayout.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {

            if(statusPanel.isEnabled()) {

               HomeFragment.this.hideSidePanel();
            }
         }
      });

      // Start in the closed state: flag cleared and overlay hidden, which also hides the panel
      // inside it.
      sidePanelOpen = false;
      rootLayout.setVisibility(View.GONE);

      contentContainer = newMainView.findViewById(R.id.lay_main);

      searchInput = newMainView.findViewById(R.id.et_search);

      // Only onTextChanged acts. Each change that leaves two or more characters stores the text
      // and starts a new SearchTask, so typing "abc" starts two searches, one for "ab" and one for
      // "abc".
      searchInput.addTextChangedListener(new TextWatcher() {

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {

            String search = s.toString();

            if(search.length() > 1) {

               searchQuery = search;

               new SearchTask().execute();
            }
         }

         public void afterTextChanged(Editable s) {
         }
      });

      searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         @Override
         public void onItemClick(AdapterView<?> arg0, View arg1,
                                 int arg2, long arg3) {

            // Rows in the drop-down are the strings that SearchTask built, so the item at the
            // tapped position is a String.
            String selected = (String)arg0.getItemAtPosition(arg2);

            // SearchTask joins four fields with three spaces, so a row such as "A   B   C   D"
            // splits into four parts.
            String[] selectedOptions = selected.split("   ");

            // the tapped row of the (filtered) drop-down ends with its product's id
            String itemId = selectedOptions[selectedOptions.length - 1];

            // Clearing the box leaves zero characters, which is below the two-character threshold,
            // so this does not start another search.
            searchInput.setText("");

            startActivity(new Intent(activity, ProductDetail.class).putExtra("product_id", itemId));
         }
      });

      refreshLayout = (RefreshLayout) newMainView.findViewById(R.id.refreshLayout);
      refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
      // Pull-to-refresh forces a full rebuild by setting firstLoad again; HomeDataTask's
      // onPostExecute ends the refresh animation.
      refreshLayout.setOnRefreshListener(new OnRefreshListener() {
         public void onRefresh(RefreshLayout refreshlayout) {

            firstLoad = true;

            new HomeDataTask().execute();
         }
      });

      // Dismissed by the first task to finish, normally the HomeDataTask that onResume starts
      // right after this.
      loadingDialog.show();
   }

   /**
    * Does nothing when the panel is already closed. While the closing animation runs, the panel,
    * overlay and top-right button are disabled so taps cannot restart the toggle. At the end, both
    * layers are hidden, re-enabled, and the flag is cleared.
    */
   public void hideSidePanel() {

      if(sidePanelOpen) {

         Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.a_grow_from_right2);

         animation1.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation arg0) {

               sidePanelOpen = false;

               statusPanel.setVisibility(View.GONE);

               statusPanel.setEnabled(true);
               statusPanel.setClickable(true);

               rootLayout.setEnabled(true);
               rootLayout.setClickable(true);
               rootLayout.setVisibility(View.GONE);

               topRightLayout.setClickable(true);
               topRightLayout.setEnabled(true);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {

               statusPanel.setEnabled(false);
               statusPanel.setClickable(false);

               rootLayout.setEnabled(false);
               rootLayout.setClickable(false);

               topRightLayout.setClickable(false);
               topRightLayout.setEnabled(false);
            }
         });

         // The panel is made visible before the animation starts so the slide-out can be seen even
         // if it was left in another state.
         statusPanel.setVisibility(View.VISIBLE);
         statusPanel.startAnimation(animation1);
      }
   }

   /**
    * Needs rightMenuAdapter, which is created only by a successful RightMenuDataTask. The overlay
    * is shown first and the pin list is refreshed, and then the panel slides in. All three views
    * stay disabled until the animation ends.
    */
   public void showSidePanel() {

      rootLayout.setVisibility(View.VISIBLE);

      rightMenuAdapter.notifyDataSetChanged();

      Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.a_grow_from_left2);

      animation1.setAnimationListener(new Animation.AnimationListener() {

         public void onAnimationEnd(Animation arg0) {

            statusPanel.setEnabled(true);
            statusPanel.setClickable(true);

            rootLayout.setEnabled(true);
            rootLayout.setClickable(true);

            topRightLayout.setClickable(true);
            topRightLayout.setEnabled(true);
         }

         public void onAnimationRepeat(Animation arg0) {
         }

         // Visibility and the open flag change when the animation actually starts, not when it is
         // requested.
         public void onAnimationStart(Animation arg0) {

            statusPanel.setVisibility(View.VISIBLE);

            sidePanelOpen = true;

            topRightLayout.setClickable(false);
            topRightLayout.setEnabled(false);

            statusPanel.setClickable(false);
            statusPanel.setEnabled(false);

            rootLayout.setClickable(false);
            rootLayout.setEnabled(false);
         }
      });

      // Kept INVISIBLE until onAnimationStart shows it, so the panel does not flash at its final
      // position before sliding in.
      statusPanel.setVisibility(View.INVISIBLE);
      statusPanel.startAnimation(animation1);
   }

   /**
    * Posts the session, device and country fields to the init endpoint and parses the XML reply.
    * It returns "login" for a LOGOUT token, "true" for a usable reply with a non-empty search
    * hint, and "false" otherwise, including when any exception occurs.
    */
   public class HomeDataTask extends AsyncTask<String, String, String> {

      protected String doInBackground(String... parameters) {

         String valData = "false";

         // On a reload without firstLoad, the old list is left alone and the parse below skips the
         // section block.
         if(firstLoad) {

            menuSections = new ArrayList<>();
         }

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         // access_token is the current user's suffix, or "" when nobody is logged in. Every other
         // value goes through APP.encrypt, with "" standing in for missing user data.
         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
         nameValuePairs.add(new Pair("param2", APP.encrypt(APP.currentUser != null && APP.currentUser.token != null ? APP.decrypt(APP.currentUser.token) : "")));
         nameValuePairs.add(new Pair("param3", APP.encrypt(APP.currentUser != null && APP.currentUser.database != null ? APP.decrypt(APP.currentUser.database) : "")));
         nameValuePairs.add(new Pair("param4", APP.encrypt(APP.deviceId)));
         nameValuePairs.add(new Pair("param5", APP.encrypt("")));
         nameValuePairs.add(new Pair("param6", APP.encrypt(APP.country.pathId)));
         nameValuePairs.add(new Pair("param7", APP.encrypt(APP.country.code)));
         nameValuePairs.add(new Pair("param8", APP.encrypt(APP.country.getTitle())));
         nameValuePairs.add(new Pair("param9", APP.encrypt(APP.country.getSubtitle())));

         // The last pair goes through ApiClient.addParamAndCreateBuilder, and the builder it
         // returns is passed to postRequest together with the pair list.
         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param10", APP.encrypt("A")));

         String jsonFile = ApiClient.postRequest(urlBuilder, "https://api.example/mobil", "/init_scr_v3.php", nameValuePairs);

         // The reply is parsed as XML despite the variable's name. A null reply or the literal
         // "fail" skips parsing and leaves "false".
         if(jsonFile != null && !jsonFile.contentEquals("fail")) {

            try {

               DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

               DocumentBuilder dB = db.newDocumentBuilder();

               Document doc = dB.parse(new ByteArrayInputStream(jsonFile.getBytes()));

               NodeList nodeList = doc.getElementsByTagName("row");

               String valToken = "";

               String[] arryPart17 = new String[0];

               // The loop body never uses i: each pass calls the same lookups with the same
               // arguments, so it matters only as a check that at least one row element exists.
               // With no rows, valToken stays "" and the values keep their earlier contents.
               for (int i = 0; i < nodeList.getLength(); i++) {

                  valToken = APP.decrypt(APP.getXmlValue(doc, "token"));

                  unsuspendFlag = APP.decrypt(APP.getXmlValue(doc, "part3"));

                  sessionValue2 = APP.decrypt(APP.getXmlValue(doc, "part11"));

                  badgeCountLeft = APP.decrypt(APP.getXmlValue(doc, "part12"));

                  searchHint = APP.decrypt(APP.getXmlValue(doc, "part16"));

                  String valPart17 = APP.decrypt(APP.getXmlValue(doc, "part17"));

                  // Regex-escaped split on the literal [##]. Splitting an empty string yields one
                  // empty element, which the check on arryPart17[0] below treats as "no sections".
                  arryPart17 = valPart17.split("\\[##\\]");

                  promoText = APP.decrypt(APP.getXmlValue(doc, "part18"));

                  sessionValue3 = APP.decrypt(APP.getXmlValue(doc, "part19"));
               }

               // The server answers LOGOUT to end the session; onPostExecute then clears it and
               // routes to login.
               if(valToken.contentEquals("LOGOUT")) {

                  valData = "login";
               }else {

                  // A non-empty token is stored through setSuffix on the same user object whose
                  // getSuffix supplies access_token, and then it is persisted with
                  // updateUserSession(false).
                  if(!valToken.contentEquals("")) {

                     if(APP.currentUser != null) {

                        APP.currentUser.setSuffix(valToken);
                     }

                     APP.updateUserSession(false);
                  }

                  if(!searchHint.contentEquals("")) {

                     if(firstLoad) {

                        if(!arryPart17[0].contentEquals("")) {

                           // sections are separated by [##], a section's fields by [#], its items by [--] and item fields by [-]
                           for(int i = 0; i < arryPart17.length; i++) {

                              String[] arryPartName = arryPart17[i].split("\\[#\\]");

                              ArrayList<Object> items = new ArrayList<>();

                              // A section needs at least three [#] fields and a non-empty item
                              // field; otherwise it is dropped entirely instead of being added as
                              // an empty section.
                              if(arryPartName.length > 2 && !arryPartName[2].contentEquals("")) {

                                 String[] arryPartNameItem = arryPartName[2].split("\\[--\\]");

                                 for(int a = 0; a < arryPartNameItem.length; a++) {

                                    // For example, "a[-]b" gives two values, and any constructor
                                    // field beyond the last value becomes "" through the length
                                    // checks.
                                    String[] arryPartValue = arryPartNameItem[a].split("\\[-\\]");

                                    // The section type in field 0 selects the item class: 1 gives
                                    // HomeCategory, 2 and 5 give HomeBanner, 3 gives Product, and
                                    // 4 gives HomeProduct with nine fields. Items of any other
                                    // type are skipped, though their section is still added.
                                    if(arryPartName[0].contentEquals("1")) {

                                       HomeCategory item = new HomeCategory((arryPartValue.length > 0 ? arryPartValue[0] : ""), (arryPartValue.length > 1 ? arryPartValue[1] : ""), (arryPartValue.length > 2 ? arryPartValue[2] : ""));

                                       items.add(item);
                                    }else {

                                       if(arryPartName[0].contentEquals("2") || arryPartName[0].contentEquals("5")) {

                                          // Banners carry their section type as the third value,
                                          // so pager items can tell type 2 from type 5.
                                          HomeBanner item = new HomeBanner((arryPartValue.length > 0 ? arryPartValue[0] : ""), (arryPartValue.length > 1 ? arryPartValue[1] : ""), arryPartName[0]);

                                          items.add(item);
                                       }else {

                                          if(arryPartName[0].contentEquals("3")) {

                                             Product item = new Product((arryPartValue.length > 0 ? arryPartValue[0] : ""), (arryPartValue.length > 1 ? arryPartValue[1] : ""), (arryPartValue.length > 2 ? arryPartValue[2] : ""));

                                             items.add(item);
                                          }else {

                                             if(arryPartName[0].contentEquals("4")) {

                                                HomeProduct fourthItem = new HomeProduct((arryPartValue.length > 0 ? arryPartValue[0] : ""), (arryPartValue.length > 1 ? arryPartValue[1] : ""), (arryPartValue.length > 2 ? arryPartValue[2] : ""), (arryPartValue.length > 3 ? arryPartValue[3] : ""), (arryPartValue.length > 4 ? arryPartValue[4] : ""), (arryPartValue.length > 5 ? arryPartValue[5] : ""), (arryPartValue.length > 6 ? arryPartValue[6] : ""), (arryPartValue.length > 7 ? arryPartValue[7] : ""), (arryPartValue.length > 8 ? arryPartValue[8] : ""));

                                                items.add(fourthItem);
                                             }
                                          }
                                       }
                                    }
                                 }

                                 // For example, "4[#]Deals[#]x[-]y[--]z" becomes a section of type
                                 // "4" titled "Deals" with two HomeProduct items.
                                 HomeSection section = new HomeSection((arryPartName.length > 0 ? arryPartName[0] : ""), (arryPartName.length > 1 ? arryPartName[1] : ""), items);

                                 menuSections.add(section);
                              }
                           }
                        }
                     }

                     // Success requires only a non-LOGOUT reply with a non-empty hint; sections
                     // may still be empty.
                     valData = "true";
                  }
               }
            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      /**
       * Runs on the UI thread. The loader and the refresh animation are closed whatever the
       * result.
       */
      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if(refreshLayout != null) refreshLayout.finishRefresh();

        // The session is cleared and Main is started with call_type "login"; the flags clear the
        // activities above an existing Main and bring it to the front.
        if (result.contentEquals("login")) {

            APP.updateUserSession(true);

            Intent page = new Intent(activity, Main.class);

            page.putExtra("call_type", "login");

            page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
               | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            startActivity(page);
         }else {

            if (result.contentEquals("true")) {

               // Content is rebuilt only on a first load; the flag is cleared at once, so a later
               // resume skips this block.
               if(firstLoad) {

                  searchInput.setHint(searchHint);

                  firstLoad = false;

                  LayoutInflater layoutInflater = LayoutInflater.from(activity);

                  // Old section views are removed first so a refresh does not stack a second copy
                  // of the home content.
                  contentContainer.removeAllViews();

                  if (menuSections.size() > 0) {

                     for (int i = 0; i < menuSections.size(); i++) {

                        HomeSection section = menuSections.get(i);

                        // Each branch casts items to the class that doInBackground created for the
                        // same type code; the two must stay in step, or the cast fails at runtime.
                        if (section.type.contentEquals("1")) {

                           View menuItemView = layoutInflater.inflate(R.layout.c_item_menu_type1, null);

                           RecyclerView itemsList = menuItemView.findViewById(R.id.rv_list);
                           itemsList.setLayoutManager(new LinearLayoutManager(HomeFragment.this.activity, LinearLayoutManager.HORIZONTAL, false));

                           ArrayList<HomeCategory> list = new ArrayList<>();
                           for (int a = 0; a < section.items.size(); a++) {
                              list.add((HomeCategory) section.items.get(a));
                           }

                           MenuTypeOneAdapter menuAdapter = new MenuTypeOneAdapter(activity, list);
                           itemsList.setAdapter(menuAdapter);
                           menuAdapter.notifyDataSetChanged();

                           contentContainer.addView(menuItemView);
                        }else {

                           // Type 2 and type 5 share the pager layout but use different adapters;
                           // only type 5 gets the delayed page advance.
                           if (section.type.contentEquals("2")) {

                              View menuItemView = layoutInflater.inflate(R.layout.c_item_menu_type2, null);

                              AutoScrollViewPager fotograflar = menuItemView.findViewById(R.id.viewPager);

                              ArrayList<HomeBanner> list = new ArrayList<>();
                              for (int a = 0; a < section.items.size(); a++) {
                                 list.add((HomeBanner) section.items.get(a));
                              }

                              MenuTypeTwoPagerAdapter pagerAdapter = new MenuTypeTwoPagerAdapter(activity, list);
                              fotograflar.setAdapter(pagerAdapter);

                              contentContainer.addView(menuItemView);

                           }else {

                              if (section.type.contentEquals("5")) {

                                 View menuItemView = layoutInflater.inflate(R.layout.c_item_menu_type2, null);

                                 AutoScrollViewPager fotograflar = menuItemView.findViewById(R.id.viewPager);

                                 ArrayList<HomeBanner> list = new ArrayList<>();
                                 for (int a = 0; a < section.items.size(); a++) {
                                    list.add((HomeBanner) section.items.get(a));
                                 }

                                 MenuTypeTwoAdapter pagerAdapter = new MenuTypeTwoAdapter(activity, list);
                                 fotograflar.setAdapter(pagerAdapter);

                                 contentContainer.addView(menuItemView);

                                 // Posted once, not repeated: one second later the pager moves one
                                 // page forward, wrapping to the start. With three pages shown at
                                 // index 2, the position becomes 3, which is not below 3, so it
                                 // wraps to 0.
                                 Handler autoScrollHandler = new Handler();
                                 autoScrollHandler.postDelayed(new Runnable() {

                                    public void run() {

                                       int currentPagePosition = fotograflar.getCurrentItem();

                                       currentPagePosition++;

                                       if (currentPagePosition >= pagerAdapter.getCount())
                                          currentPagePosition = 0;

                                       fotograflar.setCurrentItem(currentPagePosition, true);
                                    }
                                 }, 1000);
                              } else {

                                 if (section.type.contentEquals("3")) {

                                    View menuItemView = layoutInflater.inflate(R.layout.c_item_menu_type3, null);

                                    RecyclerView itemsList = menuItemView.findViewById(R.id.rv_list);
                                    itemsList.setLayoutManager(new LinearLayoutManager(HomeFragment.this.activity, LinearLayoutManager.HORIZONTAL, false));

                                    ArrayList<Product> list = new ArrayList<>();
                                    for (int a = 0; a < section.items.size(); a++) {
                                       list.add((Product) section.items.get(a));
                                    }

                                    MenuTypeThreeAdapter itemsAdapter = new MenuTypeThreeAdapter(activity, list);
                                    itemsList.setAdapter(itemsAdapter);
                                    itemsAdapter.notifyDataSetChanged();

                                    contentContainer.addView(menuItemView);
                                 } else {

                                    if (section.type.contentEquals("4")) {

                                       View menuItemView = layoutInflater.inflate(R.layout.c_item_menu_type4, null);

                                       TextView titleLabel = menuItemView.findViewById(R.id.tv_title);
                                       // Of the section types shown here, only type 4 displays the
                                       // section title.
                                       titleLabel.setText(section.title);

                                       RecyclerView itemsList = menuItemView.findViewById(R.id.rv_list);
                                       itemsList.setLayoutManager(new LinearLayoutManager(HomeFragment.this.activity, LinearLayoutManager.HORIZONTAL, false));

                                       ArrayList<HomeProduct> list = new ArrayList<>();
                                       for (int a = 0; a < section.items.size(); a++) {
                                          list.add((HomeProduct) section.items.get(a));
                                       }

                                       MenuTypeFourAdapter itemsAdapter = new MenuTypeFourAdapter(activity, list);
                                       itemsList.setAdapter(itemsAdapter);
                                       itemsAdapter.notifyDataSetChanged();

                                       contentContainer.addView(menuItemView);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // A missing, empty or non-numeric count makes parseInt throw NumberFormatException,
               // which leaves 0, so the badge is hidden. "5" shows the badge with "5".
               int intBadgeCount = 0;

               try {

                  intBadgeCount = Integer.parseInt(badgeCountLeft);
               }catch(NumberFormatException ex) {

               }

               if(intBadgeCount > 0) {

                  badgeLeftView.setVisibility(View.VISIBLE);
                  badgeLeftView.setText(intBadgeCount + "");
               }else badgeLeftView.setVisibility(View.GONE);

               APP.setBadgeCount(2, sessionValue2);
               APP.setBadgeCount(3, sessionValue3);

               // This runs after every successful load, not just the first, so a non-"0" flag
               // opens UnsuspendUser on each resume while a user is logged in.
               if(!unsuspendFlag.contentEquals("0") && APP.currentUser != null) {

                  HomeFragment.this.startActivity(new Intent(HomeFragment.this.activity, UnsuspendUser.class).putExtra("mainPart3", unsuspendFlag));
               }

               // a product link (push or deep link) opens its product once
               if(Main.pendingLink.contains("pid=")) {

                  // The Handler is created on the UI thread, so the opener runs on the main thread
                  // half a second later.
                  new Handler().postDelayed(new ProductDetailOpener(HomeFragment.this), 500);
               }
            }else {

               // Both "false" and any unknown result show the generic connection error.
               APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
         }
      }
   }

   /**
    * Fetches a single detail text for the fixed item "52" in the current language and shows it in
    * a WebViewDialog. Success requires a non-empty part1.
    */
   public class OrganizationTask extends AsyncTask<String, String, String> {

      protected String doInBackground(String... parameters) {

         String valData = "false";

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
         nameValuePairs.add(new Pair("param2", APP.encrypt("52")));
         nameValuePairs.add(new Pair("param3", APP.encrypt(APP.languageId)));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param4", APP.encrypt("A")));

         String jsonFile = ApiClient.postRequest(urlBuilder, "https://api.example/mobil", "/get_organizasyon_details.php", nameValuePairs);

         // Unlike HomeDataTask, an empty reply is also rejected before parsing.
         if(jsonFile != null && !jsonFile.contentEquals("") && !jsonFile.contentEquals("fail")) {

            try {

               DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

               DocumentBuilder dB = db.newDocumentBuilder();

               Document doc = dB.parse(new ByteArrayInputStream(jsonFile.getBytes()));

               NodeList nodeList = doc.getElementsByTagName("row");

               String valToken = "";

               // The same loop as in the other tasks: the lookups ignore i, so only the presence
               // of a row matters.
               for (int i = 0; i < nodeList.getLength(); i++) {

                  valToken = APP.decrypt(APP.getXmlValue(doc, "token"));

                  organizationDetail = APP.decrypt(APP.getXmlValue(doc, "part1"));
               }

               if(valToken.contentEquals("LOGOUT")) {

                  valData = "login";
               }else {

                  if(!valToken.contentEquals("")) {

                     if(APP.currentUser != null) {

                        APP.currentUser.setSuffix(valToken);
                     }

                     APP.updateUserSession(false);
                  }

                  // A non-LOGOUT reply with an empty part1 counts as failure and shows the
                  // connection error.
                  if(!organizationDetail.contentEquals("")) {

                     valData = "true";
                  }
               }
            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if (result.contentEquals("login")) {

            APP.updateUserSession(true);

            Intent page = new Intent(activity, Main.class);

            page.putExtra("call_type", "login");

            page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
               | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            startActivity(page);
         }else {

            if(result.contentEquals("true")) {

               WebViewDialog webViewDialog = new WebViewDialog(activity, organizationCode, organizationDetail, false);

               webViewDialog.show();
            }else {

               APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
         }
      }
   }

   /**
    * Loads the side panel: part3 becomes the pin rows, part1 the category tree, and part2 the two
    * call-centre header texts. The lists are reset in the background before the request.
    */
   public class RightMenuDataTask extends AsyncTask<String, String, String> {

      protected String doInBackground(String... parameters) {

         String valData = "false";

         rightMenuItems = new ArrayList<>();
         rightMenuCategories = new ArrayList<>();

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
         nameValuePairs.add(new Pair("param2", APP.encrypt("0")));
         nameValuePairs.add(new Pair("param3", APP.encrypt(APP.country.pathId)));
         nameValuePairs.add(new Pair("param4", APP.encrypt(APP.country.code)));
         nameValuePairs.add(new Pair("param5", APP.encrypt(APP.country.getTitle())));
         nameValuePairs.add(new Pair("param6", APP.encrypt(APP.country.getSubtitle())));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param7", APP.encrypt("A")));

         String jsonFile = ApiClient.postRequest(urlBuilder, "https://api.example/mobil", "/get_right_menu_category_data_list.php", nameValuePairs);

         if(jsonFile != null && !jsonFile.contentEquals("fail")) {

            try {

               DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

               DocumentBuilder dB = db.newDocumentBuilder();

               Document doc = dB.parse(new ByteArrayInputStream(jsonFile.getBytes()));

               NodeList nodeList = doc.getElementsByTagName("row");

               String valToken = "";

               String[] arryPart1 = new String[0];
               String[] arryPart3 = new String[0];

               for (int i = 0; i < nodeList.getLength(); i++) {

                  valToken = APP.decrypt(APP.getXmlValue(doc, "token"));

                  String valPart1 = APP.decrypt(APP.getXmlValue(doc, "part1"));

                  arryPart1 = valPart1.split("\\[##\\]");

                  String valPart2 = APP.decrypt(APP.getXmlValue(doc, "part2"));

                  // headerTexts is written even when the reply later fails the checks, so the
                  // top-right click sees whatever the last reply contained.
                  headerTexts = valPart2.split("\\[#\\]");

                  String valPart3 = APP.decrypt(APP.getXmlValue(doc, "part3"));

                  arryPart3 = valPart3.split("\\[##\\]");
               }

               if(valToken.contentEquals("LOGOUT")) {

                  valData = "login";
               }else {

                  if(!valToken.contentEquals("")) {

                     if(APP.currentUser != null) {

                        APP.currentUser.setSuffix(valToken);
                     }

                     APP.updateUserSession(false);
                  }

                  // Success requires a non-empty first header entry; the same condition lets the
                  // top-right click skip this fetch next time.
                  if(!headerTexts[0].contentEquals("")) {

                     if(!arryPart3[0].contentEquals("")) {

                        for(int i = 0; i < arryPart3.length; i++) {

                           String[] thisPinValues = arryPart3[i].split("\\[#\\]");

                           // Each pin takes four [#] fields, with "" for any that are missing.
                           Pin item = new Pin((thisPinValues.length > 0 ? thisPinValues[0] : ""), (thisPinValues.length > 1 ? thisPinValues[1] : ""), (thisPinValues.length > 2 ? thisPinValues[2] : ""), (thisPinValues.length > 3 ? thisPinValues[3] : ""));

                           rightMenuItems.add(item);
                        }
                     }

                     // A category has fields 0 to 3, plus field 4 listing children separated by
                     // [--] with [-] between each child's two values. Children get "0", "" and no
                     // children of their own, so this parse yields a tree at most two levels deep.
                     if(!arryPart1[0].contentEquals("")) {

                        for(int i = 0; i < arryPart1.length; i++) {

                           String[] thisCatValues = arryPart1[i].split("\\[#\\]");

                           ArrayList<Node> membersThisCatItems = new ArrayList<>();

                           if(thisCatValues.length > 4 && !thisCatValues[4].contentEquals("")) {

                              String[] itemsValues = thisCatValues[4].split("\\[--\\]");

                              for(int b = 0; b < itemsValues.length; b++) {

                                 // Empty child entries, such as the one after a trailing [--], are
                                 // skipped.
                                 if(!itemsValues[b].contentEquals("")) {

                                    String[] itemFields = itemsValues[b].split("\\[-\\]");

                                    Node item = new Node((itemFields.length > 0 ? itemFields[0] : ""), (itemFields.length > 1 ? itemFields[1] : ""), "0", "", new ArrayList<Node>());

                                    membersThisCatItems.add(item);
                                 }
                              }
                           }

                           // For example, "1[#]Skin[#]x[#]y[#]7[-]Creams" gives category "1" with
                           // the single child ("7", "Creams").
                           Node thisCat = new Node((thisCatValues.length > 0 ? thisCatValues[0] : ""), (thisCatValues.length > 1 ? thisCatValues[1] : ""), (thisCatValues.length > 2 ? thisCatValues[2] : ""), (thisCatValues.length > 3 ? thisCatValues[3] : ""), membersThisCatItems);

                           rightMenuCategories.add(thisCat);
                        }
                     }

                     valData = "true";
                  }
               }
            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if (result.contentEquals("login")) {

            APP.updateUserSession(true);

            Intent page = new Intent(activity, Main.class);

            page.putExtra("call_type", "login");

            page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
               | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            startActivity(page);
         }else {

            if(result.contentEquals("true")) {

               // Each label falls back to "" when the header has fewer entries.
               callCenterLabel1.setText(headerTexts.length > 0 ? headerTexts[0] : "");
               callCenterLabel2.setText(headerTexts.length > 1 ? headerTexts[1] : "");

               // A new adapter is bound on every success; showSidePanel relies on it already
               // existing.
               rightMenuAdapter = new RightMenuAdapter();
               rightMenuListView.setAdapter(rightMenuAdapter);
               rightMenuAdapter.notifyDataSetChanged();

               // The flat entry list must be recreated before addMenuEntries, which only appends
               // to it.
               rightMenuEntries = new ArrayList<>();

               LayoutInflater layoutInflater = LayoutInflater.from(activity);

               addMenuEntries(rightMenuCategories, null, layoutInflater, 0);

               TreeListAdapter categoryListAdapter = new TreeListAdapter(rightMenuEntries);
               categoryListView.setAdapter(categoryListAdapter);

               HomeFragment.this.showSidePanel();
            }else {

               APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
         }
      }
   }

   /**
    * Flattens the tree depth-first in pre-order, so each node comes before its children. For
    * example, categories A (children a1, a2) and B give A at level 0 not leaf, a1 and a2 at level
    * 1 as leaves, then B at level 0 as a leaf. Each row keeps its parent TreeNode, and recursion
    * depth equals tree depth.
    */
   public final void addMenuEntries(ArrayList<Node> categoriesList, TreeNode parentCat, LayoutInflater layoutInflater, int itemsLevel
   ) {

      for(int i = 0; i < categoriesList.size(); i++ ) {

         int innerCatCount = categoriesList.get(i).children.size();

         Node categoryItem = categoriesList.get(i);

         // The last CategoryRowBinder argument is true exactly when the node has no children.
         TreeNode listItem = new TreeNode(categoryItem, parentCat, new CategoryRowBinder(HomeFragment.this, layoutInflater, itemsLevel, (innerCatCount > 0 ? false : true)));

         rightMenuEntries.add(listItem);

         if(innerCatCount > 0) {

            addMenuEntries(categoriesList.get(i).children, listItem, layoutInflater, itemsLevel + 1);
         }
      }
   }

   /**
    * Reads rightMenuItems at call time rather than copying it, so a replaced list is shown after
    * notifyDataSetChanged.
    */
   public class RightMenuAdapter extends BaseAdapter {

      public LayoutInflater inflater = null;

      public RightMenuAdapter() {

         inflater = LayoutInflater.from(HomeFragment.this.activity);
      }

      public int getCount() {
         return rightMenuItems.size();
      }

      public Object getItem(int position) {
         return rightMenuItems.get(position);
      }

      public long getItemId(int position) {
         return position;
      }

      public View getView(int position, View convertView, ViewGroup parent) {

         final Pin item = rightMenuItems.get(position);

         RightMenuViewHolder holder = null;

         // Standard holder reuse: the lookups run only for a freshly inflated row, and recycled
         // rows fetch their holder from the tag.
         if (convertView == null) {

            holder = new RightMenuViewHolder();
            convertView = inflater.inflate(R.layout.c_item_right_menu_top, null);
            holder.iconView = convertView.findViewById(R.id.img);
            holder.titleView = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
         }else {

            holder = (RightMenuViewHolder)convertView.getTag();
         }

         holder.iconView.setImageURI(item.iconUrl);
         holder.titleView.setText(item.title);

         // A new listener is attached on every bind, so a recycled row acts on the pin it now
         // shows.
         convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

               // The panel starts closing first, and the action runs 300 ms later.
               // PREPORDERHISTORY switches to tab 4, PREPCAMPAIGN opens Campaigns, and
               // PREPNEWPRODUCTS opens Products for the pin's id with category_type "0"; any other
               // action only closes the panel.
               HomeFragment.this.hideSidePanel();

               Handler handler33 = new Handler();

               handler33.postDelayed(new Runnable() {

                  public void run() {

                     if(item.action.contentEquals("PREPORDERHISTORY")) {

                        APP.tabHost.setCurrentTab(4);
                     }else {

                        if(item.action.contentEquals("PREPCAMPAIGN")) {

                           HomeFragment.this.startActivity(new Intent(HomeFragment.this.activity, Campaigns.class).putExtra("title", item.title));
                        }else {

                           if(item.action.contentEquals("PREPNEWPRODUCTS")) {

                              HomeFragment.this.startActivity(new Intent(HomeFragment.this.activity, Products.class).putExtra("category_id", item.id).putExtra("category_type", "0"));
                           }
                        }
                     }
                  }
               }, 300);
            }
         });

         return convertView;
      }


      public class RightMenuViewHolder {

         public SimpleDraweeView iconView;
         public TextView titleView;
      }
   }

   /**
    * Sends the current query and turns each [##] entry of part1 into a Coupon with ten [#] fields.
    * The results feed the search box's drop-down.
    */
   public class SearchTask extends AsyncTask<String, String, String> {

      /**
       * Each task instance starts with its own empty list, so results never mix across searches.
       */
      ArrayList<Coupon> fetchedResults = new ArrayList<>();

      protected String doInBackground(String... parameters) {

         String valData = "false";

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
         // searchQuery is read when the background work runs, so it holds the latest text at that
         // moment, which may be newer than the text that started this task.
         nameValuePairs.add(new Pair("param2", APP.encrypt(searchQuery)));
         nameValuePairs.add(new Pair("param3", APP.encrypt(APP.country.pathId)));
         nameValuePairs.add(new Pair("param4", APP.encrypt(APP.country.code)));
         nameValuePairs.add(new Pair("param5", APP.encrypt(APP.country.getSubtitle())));
         nameValuePairs.add(new Pair("param6", APP.encrypt(APP.country.getTitle())));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param7", APP.encrypt("A")));

         String jsonFile = ApiClient.postRequest(urlBuilder, "https://api.example/mobil", "/get_search_result.php", nameValuePairs);

         if(jsonFile != null && !jsonFile.contentEquals("") && !jsonFile.contentEquals("fail")) {

            try {

               DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

               DocumentBuilder dB = db.newDocumentBuilder();

               Document doc = dB.parse(new ByteArrayInputStream(jsonFile.getBytes()));

               NodeList nodeList = doc.getElementsByTagName("row");

               String valToken = "";

               String[] arryPart1 = new String[0];

               for (int i = 0; i < nodeList.getLength(); i++) {

                  valToken = APP.decrypt(APP.getXmlValue(doc, "token"));

                  String valPart1 = APP.decrypt(APP.getXmlValue(doc, "part1"));

                  arryPart1 = valPart1.split("\\[##\\]");
               }

               if(valToken.contentEquals("LOGOUT")) {

                  valData = "login";
               }else {

                  if(!valToken.contentEquals("")) {

                     if(APP.currentUser != null) {

                        APP.currentUser.setSuffix(valToken);
                     }

                     APP.updateUserSession(false);
                  }

                  // An empty part1 leaves the list empty, yet the reply still counts as success
                  // below, so the drop-down is emptied.
                  if(!arryPart1[0].contentEquals("")) {

                     for(int i = 0; i < arryPart1.length; i++) {

                        String[] thisItemValues = arryPart1[i].split("\\[#\\]");

                        Coupon item = new Coupon((thisItemValues.length > 0 ? thisItemValues[0] : ""), (thisItemValues.length > 1 ? thisItemValues[1] : ""), (thisItemValues.length > 2 ? thisItemValues[2] : ""), (thisItemValues.length > 3 ? thisItemValues[3] : ""), (thisItemValues.length > 4 ? thisItemValues[4] : ""), (thisItemValues.length > 5 ? thisItemValues[5] : ""), (thisItemValues.length > 6 ? thisItemValues[6] : ""), (thisItemValues.length > 7 ? thisItemValues[7] : ""), (thisItemValues.length > 8 ? thisItemValues[8] : ""), (thisItemValues.length > 9 ? thisItemValues[9] : ""));

                        fetchedResults.add(item);
                     }
                  }

                  valData = "true";
               }
            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      /**
       * Errors are silent here: only a successful result changes the drop-down, and no status is
       * shown otherwise.
       */
      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if (result.contentEquals("login")) {

            APP.updateUserSession(true);

            Intent page = new Intent(activity, Main.class);

            page.putExtra("call_type", "login");

            page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
               | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            startActivity(page);
         }else {

            if(result.contentEquals("true")) {

               searchResults = fetchedResults;

               ArrayList<String> autoCompleteData = new ArrayList<>();

               for(int i = 0; i < searchResults.size(); i++) {

                  // Three-space separators match the split in the search item click, which takes
                  // the last part, couponCode, as the product id.
                  autoCompleteData.add(searchResults.get(i).couponValue + "   " + searchResults.get(i).couponName + "   " + searchResults.get(i).couponExpiry + "   " + searchResults.get(i).couponCode);
               }

               ArrayAdapter<String> stringsAdapter = new ArrayAdapter<>(HomeFragment.this.activity, android.R.layout.select_dialog_item, autoCompleteData);

               searchInput.setAdapter(stringsAdapter);
               stringsAdapter.notifyDataSetChanged();
            }
         }
      }
   }

   /**
    * Loads a title, subtitle and list of options as JSON and shows them in ConsultantNumberDialog.
    * Unlike the XML tasks, the whole reply is passed through APP.decrypt and no LOGOUT token is
    * checked.
    */
   public class ConsultantNumberTask extends AsyncTask<String, String, String> {

      public List<Option> consultantItems = new ArrayList<>();
      public String consultantTitle = "";
      public String consultantSubtitle = "";

      protected String doInBackground(String... parameters) {

         String valData = "false";

         // Results are reset on each run so a reused instance never shows stale items.
         consultantItems = new ArrayList<>();
         consultantTitle = "";
         consultantSubtitle = "";

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt(APP.country.pathId)));
         nameValuePairs.add(new Pair("param2", APP.encrypt(APP.country.getTitle())));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param3", APP.encrypt("A")));

         // The base address and path are appended to the builder from addParamAndCreateBuilder,
         // and the string is sent with APP.postForm.
         String jsonFile = APP.decrypt(APP.postForm(nameValuePairs, urlBuilder.append("https://api.example/mobil").append("/account_panel/get_recovery_consultant_number_items.php").toString()));

         if(jsonFile != null && !jsonFile.contentEquals("") && !jsonFile.contentEquals("fail")) {

            try {

               JSONObject json6 = new JSONObject(jsonFile);

               consultantTitle = json6.getString("part1");
               consultantSubtitle = json6.getString("part2");

               JSONArray array7 = json6.getJSONArray("part3");

               if(array7.length() > 0) {

                  for(int i = 0; i < array7.length(); i++) {

                     // Each element of part3 is itself an array, re-parsed from its string form.
                     // For example, ["a","b","c"] becomes Option("c", "a", "c"), and an array
                     // shorter than three gives "" for the first and third values.
                     JSONArray array8 = new JSONArray(array7.get(i).toString());

                     Option newItem = new Option((array8.length() > 2 ? array8.get(2).toString() : ""), (array8.length() > 0 ? array8.get(0).toString() : ""), (array8.length() > 2 ? array8.get(2).toString() : ""));

                     consultantItems.add(newItem);
                  }
               }

               // Reached only when the JSON parse succeeds; an empty part3 still counts as
               // success.
               valData = "true";

            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if(result.contentEquals("true")) {

            new ConsultantNumberDialog(activity, consultantTitle, consultantSubtitle, consultantItems).show();
         }else {

            APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
         }
      }
   }

   /**
    * Loads the profile menu for the slide dialog: each [##] entry of part1 becomes an eight-field
    * MenuEntry, and part2 and part3 supply the dialog's header values.
    */
   public class ProfileSettingsTask extends AsyncTask<String, String, String> {

      protected String doInBackground(String... parameters) {

         String valData = "false";

         profileSettingsList = new ArrayList<>();

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
         nameValuePairs.add(new Pair("param2", APP.encrypt(APP.country.getTitle())));
         nameValuePairs.add(new Pair("param3", APP.encrypt("A")));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param4", APP.encrypt("1")));

         String jsonFile = ApiClient.postRequest(urlBuilder, "https://api.example/mobil", "/account_panel/get_profile_settings_data_list.php", nameValuePairs);

         if(jsonFile != null && !jsonFile.contentEquals("fail")) {

            try {

               DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

               DocumentBuilder dB = db.newDocumentBuilder();

               Document doc = dB.parse(new ByteArrayInputStream(jsonFile.getBytes()));

               NodeList nodeList = doc.getElementsByTagName("row");

               String valToken = "";

               String[] arryPart1 = new String[0];

               for (int i = 0; i < nodeList.getLength(); i++) {

                  valToken = APP.decrypt(APP.getXmlValue(doc, "token"));

                  String valPart1 = APP.decrypt(APP.getXmlValue(doc, "part1"));
                  arryPart1 = valPart1.split("\\[##\\]");

                  profileField2 = APP.decrypt(APP.getXmlValue(doc, "part2"));
                  profileField3 = APP.decrypt(APP.getXmlValue(doc, "part3"));
               }

               if(valToken.contentEquals("LOGOUT")) {

                  valData = "login";
               }else {

                  if(!valToken.contentEquals("")) {

                     if(APP.currentUser != null) {

                        APP.currentUser.setSuffix(valToken);
                     }

                     APP.updateUserSession(false);
                  }

                  // Unlike the search, success requires at least one entry, since "true" is set
                  // inside this check.
                  if(!arryPart1[0].contentEquals("")) {

                     for(int i = 0; i < arryPart1.length; i++) {

                        String[] thisSettingValues = arryPart1[i].split("\\[#\\]");

                        MenuEntry thisSetting = new MenuEntry((thisSettingValues.length > 0 ? thisSettingValues[0] : ""), (thisSettingValues.length > 1 ? thisSettingValues[1] : ""), (thisSettingValues.length > 2 ? thisSettingValues[2] : ""), (thisSettingValues.length > 3 ? thisSettingValues[3] : ""), (thisSettingValues.length > 4 ? thisSettingValues[4] : ""), (thisSettingValues.length > 5 ? thisSettingValues[5] : ""), (thisSettingValues.length > 6 ? thisSettingValues[6] : ""), (thisSettingValues.length > 7 ? thisSettingValues[7] :""));

                        profileSettingsList.add(thisSetting);
                     }

                     valData = "true";
                  }
               }
            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if (result.contentEquals("login")) {

            APP.updateUserSession(true);

            Intent page = new Intent(activity, Main.class);

            page.putExtra("call_type", "login");

            page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
               | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            startActivity(page);
         }else {

            if(result.contentEquals("true")) {

               // The current user's path is used when a user exists; otherwise part3 from the
               // reply stands in.
               SlideMenuDialog slideMenuDialog = new SlideMenuDialog(activity, APP.currentUser != null ? APP.currentUser.getPath() : profileField3, profileField2);

               slideMenuDialog.setMenuItems(profileSettingsList);

               // MenuItemClickListener receives both the fragment and the dialog so a chosen row
               // can act on either.
               slideMenuDialog.listView.setOnItemClickListener(new MenuItemClickListener(HomeFragment.this, slideMenuDialog));

               slideMenuDialog.show();
            }else {

               APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
         }
      }
   }

   /**
    * Loads the country list: each [##] entry of part1 becomes a Path with seven fields plus a list
    * of Card entries, and the list is shown in CountryDialog.
    */
   public class CountryListTask extends AsyncTask<String, String, String> {

      /**
       * Keeps the outer fragment reachable from the task instance, which is handed to
       * DialogDismissListener below.
       */
      public final HomeFragment homeFragment = HomeFragment.this;

      protected String doInBackground(String... parameters) {

         String valData = "false";

         countryList = new ArrayList<>();

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));
         nameValuePairs.add(new Pair("param1", APP.encrypt("")));
         nameValuePairs.add(new Pair("param2", APP.encrypt("A")));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param3", APP.encrypt(APP.languageId)));

         String jsonFile = ApiClient.postRequest(urlBuilder, "https://api.example/mobil", "/account_panel/get_country_data_list.php", nameValuePairs);

         if(jsonFile != null && !jsonFile.contentEquals("") && !jsonFile.contentEquals("fail")) {

            try {

               DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();

               DocumentBuilder dB = db.newDocumentBuilder();

               Document doc = dB.parse(new ByteArrayInputStream(jsonFile.getBytes()));

               NodeList nodeList = doc.getElementsByTagName("row");

               String valToken = "";

               String[] arryPart1 = new String[0];

               for(int i = 0; i < nodeList.getLength(); i++) {

                  valToken = APP.decrypt(APP.getXmlValue(doc, "token"));

                  String valPart1 = APP.decrypt(APP.getXmlValue(doc, "part1"));

                  arryPart1 = valPart1.split("\\[##\\]");

                  String valPart2 = APP.decrypt(APP.getXmlValue(doc, "part2"));
               }

               if(valToken.contentEquals("LOGOUT")) {

                  valData = "login";
               }else {

                  if(!valToken.contentEquals("")) {

                     if(APP.currentUser != null) {

                        APP.currentUser.setSuffix(valToken);
                     }

                     APP.updateUserSession(false);
                  }

                  if(!arryPart1[0].contentEquals("")) {

                     for(int i = 0; i < arryPart1.length; i++) {

                        String[] innerFields = arryPart1[i].split("\\[#\\]");

                        ArrayList<Card> cardsPart3 = new ArrayList<>();
                        Card card;

                        // Field 7, when present and non-empty, lists cards separated by [--], each
                        // with three [-] values.
                        if(innerFields.length > 7) {

                           if(!innerFields[7].contentEquals("")) {

                              String[] arryPartX = innerFields[7].split("\\[--\\]");

                              for (int a = 0; a < arryPartX.length; a++) {

                                 String[] arryPartXY = arryPartX[a].split("\\[-\\]");

                                 card = new Card((arryPartXY.length > 0 ? arryPartXY[0] : ""), (arryPartXY.length > 1 ? arryPartXY[1] : ""), (arryPartXY.length > 2 ? arryPartXY[2] : ""));

                                 cardsPart3.add(card);
                              }
                           }
                        }

                        Path pathItem = new Path((innerFields.length > 0 ? innerFields[0] : ""), (innerFields.length > 1 ? innerFields[1] : ""), (innerFields.length > 2 ? innerFields[2] : ""), (innerFields.length > 3 ? innerFields[3] : ""), (innerFields.length > 4 ? innerFields[4] : ""), (innerFields.length > 5 ? innerFields[5] : ""), (innerFields.length > 6 ? innerFields[6] : ""), cardsPart3);

                        countryList.add(pathItem);
                     }
                  }

                  // Any non-LOGOUT reply counts as success, even with no countries.
                  valData = "true";
               }
            }catch(Exception row) {

               row.printStackTrace();
            }
         }

         return valData;
      }

      protected void onPostExecute(String result) {

         if(loadingDialog != null) loadingDialog.dismiss();

         if(result.contentEquals("login")) {

            APP.updateUserSession(true);

            Intent page = new Intent(activity, Main.class);

            page.putExtra("call_type", "login");

            page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
               | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
               | Intent.FLAG_ACTIVITY_NEW_TASK
            );

            startActivity(page);

         }else {

            if(result.contentEquals("true")) {

               CountryDialog mcd = new CountryDialog(activity, countryList, true);

               // The listener gets both the task and the dialog so the dismissal can be handled
               // with access to each.
               mcd.setOnDismissListener(new DialogDismissListener(CountryListTask.this, mcd));

               mcd.show();
            }else {

               APP.showStatus(activity, 1, activity.getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
         }
      }
   }

   /**
    * Sends a logout request: parameters[1] is the access token and parameters[0] is sent through
    * APP.encrypt as param1, so callers must pass at least two values. The reply is ignored and no
    * onPostExecute is defined.
    */
   public class LogoutTask extends AsyncTask<String, String, String> {

      protected String doInBackground(String... parameters) {

         ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();

         nameValuePairs.add(new Pair("access_token", parameters[1]));
         nameValuePairs.add(new Pair(APP.defaultText1, APP.defaultText2));

         StringBuilder urlBuilder = ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param1", APP.encrypt(parameters[0])));

         APP.postForm(nameValuePairs, urlBuilder.append("https://api.example/mobil").append("/account_panel/send_logout_request.php").toString());

         return "";
      }
   }

}
