/*
 * Builds a full-screen slide-in menu dialog that shows a list of menu entries plus an account
 * card. The card shows either a hello/login panel or the signed-in user's details, based on the
 * global APP.currentUser. show() and hideMenu() slide the panel in and out, and the animation
 * listeners react when each animation ends. Pressing login reads the two inputs, checks that
 * neither is blank and runs LoginTask in the background. LoginTask posts encrypted fields to the
 * login endpoint, parses the XML reply, updates the shared preferences and the global user, then
 * closes the menu or shows the server's message. The fields resultCode, resultData, farmasiNumber
 * and password carry data from the UI thread to the task and back.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.data.User;
import app.data.MenuEntry;
import app.network.LoadingDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import app.network.ApiClient;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.left_side.FaqList;
import tr.brirovex.istanbul.farmasi.app.left_side.FarmasiChat;
import tr.brirovex.istanbul.farmasi.app.user.ForgotPassword;
import tr.brirovex.istanbul.farmasi.app.user.NewUser;
import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

//	MAIN MENU DIALOG
//---------------------------------------------
public class SlideMenuDialog extends Dialog {
	/**
	 * Host activity, used to load animations and resources and to start every screen this menu
	 * opens.
	 */
	public AppCompatActivity activity;
	public LinearLayout panel;	//	the main wrapper panel for the menu
	public LinearLayout mainLayout;
	public JazzyListView listView;
	public LoadingDialog loadingDialog;//	loading screen
	public MenuAdapter menuAdapter;		//	menu items adapter
	public ArrayList<MenuEntry> menuItems;
	/**
	 * hideMenu() does nothing while this is false, so a hide only runs once the flag has been set
	 * to true.
	 */
	public boolean menuShown = false;		//	menu visibility flag
	public LinearLayout titleLayout;
	public TextView titleView,badgeView,subNameView;
	public LinearLayout infoLayout,chatLayout;
	//	login layout
	public LinearLayout helloLayout,loginLayout,userLayout;
	//	remember me status
	public boolean rememberMe = false;
	public LinearLayout rememberLayout;
	public TextView loginButton,forgotView,newAccountView,forgotSponsorView;
	public EditText numberInput,passwordInput;
	public ImageView rememberIcon;	//	remember me checkbox icon
	public SimpleDraweeView avatarView;				//	user avatar image view
	public TextView nameView,entrepreneurView;//user credentials views
	public LinearLayout editLayout;	//	edit account button
	public TextView opLoginView,opNewView;
	//	temp vars
	public String resultCode,resultData,farmasiNumber="",password="";
	public String title="", badgeText="";
	//--------------------------------------------

	//	CONSTRUCTOR...
	public SlideMenuDialog(AppCompatActivity activity,String title, String badge) {
		// The no-title theme plus the transparent window background below leave only the inflated
		// layout visible.
		super(activity, android.R.style.Theme_Black_NoTitleBar);

		// Back and outside touches never cancel the dialog; closing goes through hideMenu() so the
		// slide-out animation can run.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.activity = activity;
		this.loadingDialog = new LoadingDialog(this.activity, true);
		//---------------------------------------------------------------------
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.a_my_slide_menu_dialog);
		//--------------------------------------------
		this.title = title;
		this.badgeText = badge;
		//	all views
		//	init parent layout
		this.panel = (LinearLayout) this.findViewById(R.id.lay_status);
		badgeView = (TextView) this.findViewById(R.id.tv_badge);
		subNameView = (TextView) this.findViewById(R.id.tv_name_sub);
		this.mainLayout = (LinearLayout) this.findViewById(R.id.lay_main);
		this.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the outer layout close the menu only while the panel is enabled.
				if (panel.isEnabled()){
					hideMenu();
				}

			}
		});
		this.listView = (JazzyListView) this.findViewById(R.id.list);
		this.listView.setTransitionEffect(JazzyHelper.STANDARD);
		titleLayout = (LinearLayout) this.findViewById(R.id.lay_title);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		infoLayout = (LinearLayout)this.findViewById(R.id.lay_info);
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								FaqList.class
						).putExtra(
								"title",
								activity.getString(R.string.s_faq)
						)
				);
			}
		});
		chatLayout = (LinearLayout)this.findViewById(R.id.lay_chat);
		chatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								FarmasiChat.class
						).putExtra(
								"title",
								activity.getString(R.string.s_farmasi_chat)
						)
				);
			}
		});

		//	login panel views
		helloLayout = (LinearLayout) this.findViewById(R.id.lay_hello);
		helloLayout.setVisibility(LinearLayout.VISIBLE);
		loginLayout = (LinearLayout) this.findViewById(R.id.lay_login);
		loginLayout.setVisibility(LinearLayout.GONE);
		userLayout = (LinearLayout) this.findViewById(R.id.lay_user);
		userLayout.setVisibility(LinearLayout.GONE);
		rememberLayout = (LinearLayout) this.findViewById(R.id.lay_remember);
		rememberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only toggles the flag and icon here; the stored credentials are written or
				// removed only after a successful login.
				rememberMe = !rememberMe;
				rememberIcon.setImageResource(rememberMe ? R.drawable.ic_remember_selected : R.drawable.ic_remember_unselected);
			}
		});
		newAccountView = (TextView) this.findViewById(R.id.tv_new);
		newAccountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								NewUser.class
						).putExtra(
								"title",
								activity.getString(R.string.s_new_account)
						)
				);
				hideMenu();
			}
		});
		loginButton = (TextView) this.findViewById(R.id.tv_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are stored in fields because LoginTask reads them from the
				// background thread.
				farmasiNumber = numberInput.getText().toString();
				password = passwordInput.getText().toString();
				String value = "";
				// The number is checked before the password, so if both are blank only the number
				// prompt is shown; whitespace-only input counts as blank.
				if (farmasiNumber.trim().length() > 0){
					if (password.trim().length() > 0){
						loadingDialog.show();
						new LoginTask().execute();
						return;
					}else value = activity.getString(R.string.s_please_enter_x, activity.getString(R.string.s_password));
				}else value = activity.getString(R.string.s_please_enter_x, activity.getString(R.string.s_farmasi_number));
				// Status type 2 is shown for a validation message, the same type used for the
				// server's login error text.
				APP.showStatus(activity, 2, value);
			}
		});
		forgotView = (TextView) this.findViewById(R.id.tv_forgot);
		forgotView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								ForgotPassword.class
						).putExtra(
								"title",
								activity.getString(R.string.s_forgot_password)
						)
				);
			}
		});
		//	forgot sponsor view
		this.forgotSponsorView = (TextView)this.findViewById(R.id.tv_forgot_sponsor);
		this.forgotSponsorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();	//	close slide menu first
				// The runnable starts 250 ms after the hide animation begins, not after it ends.
				new Handler().postDelayed(new MenuFragmentRunnable(SlideMenuDialog.this), 250);
			}
		});
		//	login operation views
		opNewView = (TextView) this.findViewById(R.id.op_new);
		opNewView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								NewUser.class
						).putExtra(
								"title",
								activity.getString(R.string.s_new_account)
						)
				);
				hideMenu();
			}
		});
		opLoginView = (TextView) this.findViewById(R.id.op_login);
		opLoginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.a_grow_from_bottom);
				anim.setAnimationListener(new LoginPanelListener(SlideMenuDialog.this));
				// The login layout is hidden before the grow animation starts; showing it again
				// when the animation ends is left to LoginPanelListener.
				loginLayout.setVisibility(LinearLayout.INVISIBLE);
				loginLayout.startAnimation(anim);
			}
		});
		//	all input views...
		numberInput = (EditText) this.findViewById(R.id.et_farmasi);
		passwordInput = (EditText) this.findViewById(R.id.et_pass);
		rememberIcon = (ImageView) this.findViewById(R.id.img_remember);
		avatarView = (SimpleDraweeView) this.findViewById(R.id.img);
		nameView = (TextView) this.findViewById(R.id.tv_name);
		entrepreneurView = (TextView) this.findViewById(R.id.tv_entrepreneur);
		entrepreneurView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								NewUser.class
						).putExtra(
								"title",
								activity.getString(R.string.s_new_account)
						)
				);
				hideMenu();
			}
		});
		editLayout = (LinearLayout)this.findViewById(R.id.lay_edit);
		editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(
						new Intent(
								activity,
								UpdateProfile.class
						).putExtra(
								"title",
								activity.getString(R.string.s_update)
						)
				);
				// --------------------------------------------------------------------
				hideMenu();
			}
		});

		//-----------------------------------------------
		//	set remember me status
		String remember = APP.decrypt(APP.prefs.getString("remember", ""));
		// The saved value is decrypted and split on "#": for example "12345#secret" fills the
		// number with "12345" and the password with "secret"; a value with no "#" fills only the
		// number.
		if(remember!=null && !remember.contentEquals("")){
			String[] items = remember.split("#");
			numberInput.setText(items.length>0 ? items[0]:"");
			passwordInput.setText(items.length>1 ? items[1]:"");
			rememberMe = true;
			rememberIcon.setImageResource(R.drawable.ic_remember_selected);
		}
		//------------------------------------------------
		//	init user card wrapper layout views
		if (APP.currentUser!=null) {
			// A signed-in user swaps the hello, login and info views for the user card and the
			// chat entry; with no user, the constructor's earlier defaults (hello shown, login and
			// user hidden) stay in place.
			userLayout.setVisibility(LinearLayout.VISIBLE);
			helloLayout.setVisibility(LinearLayout.GONE);
			loginLayout.setVisibility(LinearLayout.GONE);
			infoLayout.setVisibility(LinearLayout.GONE);
			chatLayout.setVisibility(LinearLayout.VISIBLE);
			nameView.setText(
					APP.currentUser.getPort()
							+ " " +APP.decrypt( APP.currentUser.user)
			);
			// set user avatar if available
			try {
				// The avatar is stored encrypted and Base64-encoded; a bad Base64 string throws
				// and is caught, and bytes that are not an image give a null bitmap, so in both
				// cases the default image stays.
				byte[] bytes = Base64.decode(APP.decrypt(APP.currentUser.charset), Base64.DEFAULT);
				Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				//	if is valid...
				if (bm!=null)
					avatarView.setImageBitmap(APP.toCircleBitmap(bm));

			} catch (Exception e) {
				e.printStackTrace();
			}
			//	check correct mode status
			if(APP.decrypt(APP.currentUser.mode).contentEquals("1")){
				titleLayout.setVisibility(LinearLayout.VISIBLE);
				entrepreneurView.setVisibility(LinearLayout.GONE);
				titleView.setText(this.title);
				subNameView.setVisibility(LinearLayout.VISIBLE);
			}
			// A badge that does not parse (for example "" or "abc") is treated as 0 and the badge
			// is hidden; "3" shows the badge with the text "3".
			int bodge=0;
			try {
				bodge = Integer.parseInt(this.badgeText);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(bodge>0){
				badgeView.setVisibility(TextView.VISIBLE);
				badgeView.setText(this.badgeText);
			}else
				badgeView.setVisibility(TextView.GONE);
		}
	}
	//--------------------------------------------
	//	show menu animation
	@Override
	public void show(){
		super.show();
		// The panel is made invisible before the slide-in starts, and MenuShowListener handles
		// what happens when the animation ends.
		Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.a_grow_from_left);
		anim.setAnimationListener(new MenuShowListener(this));
		//--------------------------------------------
		this.panel.setVisibility(LinearLayout.INVISIBLE);
		this.panel.startAnimation(anim);
	}
	//	fade out menu animation
	public void hideMenu(){
		if (menuShown){
			Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.a_grow_from_right);
			anim.setAnimationListener(new MenuHideListener(this));
			// The panel must be visible for the slide-out animation to be drawn; MenuHideListener
			// handles the end of the animation.
			this.panel.setVisibility(LinearLayout.VISIBLE);
			this.panel.startAnimation(anim);
		}
	}
	//	set menu entries and refresh the list
	public void setMenuItems(ArrayList<MenuEntry> items){
		// Each call builds a new adapter around the given list, so later changes to that same list
		// show up after notifyDataSetChanged.
		this.menuItems = items;
		this.menuAdapter = new MenuAdapter(this.menuItems);
		this.listView.setAdapter(this.menuAdapter);
		//---------------------------------------------
		this.menuAdapter.notifyDataSetChanged();
	}

	//	MENU ADAPTER
	//-------------------------
	public class MenuAdapter extends BaseAdapter {
		/**
		 * Holds the list given by setMenuItems, which is read on every getCount, getItem and
		 * getView call.
		 */
		public ArrayList<MenuEntry> items;

		public MenuAdapter(ArrayList<MenuEntry> items) {
			this.items = items;
		}
		@Override
		public int getCount() {
			return this.items.size();
		}
		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, so an id changes when entries are inserted or removed.
			return position;
		}
		//	VIEW HOLDER
		//---------------------
		public class ViewHolder{
			// reference to our labels
			public TextView titleView;
			public TextView badgeView;
			public SimpleDraweeView imageView;
			// constructor to map the labels to the widgets
			public ViewHolder(View row){
				// Looked up once per inflated row and stored as the row's tag, so reused rows skip
				// findViewById.
				this.titleView = (TextView) row.findViewById(R.id.title);
				this.badgeView = (TextView) row.findViewById(R.id.badge);
				this.imageView = (SimpleDraweeView) row.findViewById(R.id.img);
			}
		}
		//	Views
		//-----------------------------------------------------------------------------------------
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			//	fetch relative entry from the array list...
			final MenuEntry entry = items.get(position);
			//	ViewHolder pattern
			if(view==null){
				LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates with parent but without attaching, so the parent's layout params apply
				// while the list view adds the row itself.
				view = inflater.inflate(R.layout.c_item_slide_menu_list,parent,false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			}else
				holder=(ViewHolder)view.getTag();

			holder.titleView.setText(entry.title);
			// Badge text must be a decimal integer string: "0" or a negative value hides the
			// badge, and "5" shows it.
			holder.badgeView.setText(entry.badge);
			//	if value is not zero
			if(Integer.parseInt(entry.badge)>0)
				holder.badgeView.setVisibility(View.VISIBLE);
			else holder.badgeView.setVisibility(View.GONE);
			holder.imageView.setImageURI(entry.imageUri);

			return view;
		}
	}
	//	LOGIN ASYNC TASK
	//-----------------------------
	public class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			String result = "false";
			// The registration id is re-read from preferences on every login, so a value saved
			// since the last run is sent.
			APP.regId = APP.prefs.getString("regId", "");
			//------------------------------------------------------------------------
			//	build post parameters
			final ArrayList postValues = new ArrayList<>();
			// device details
			String manufacturer = "",model = "", version = "";
			try {
				manufacturer = android.os.Build.MANUFACTURER;
				model = android.os.Build.MODEL;
				// The manufacturer field ends up as "manufacturer model", for example "Acme X1",
				// and it is sent as param10.
				manufacturer = "" + manufacturer + " " + model;
				version = android.os.Build.VERSION.RELEASE;
			} catch (Exception e) { e.printStackTrace(); }
			// The access token is the current user's suffix when someone is signed in; otherwise
			// it is an empty string.
			postValues.add(new Pair("access_token", APP.currentUser!=null ? APP.currentUser.getSuffix() : ""));
			postValues.add(new Pair(APP.defaultText1,APP.defaultText2));
			postValues.add(new Pair("param1", APP.encrypt(farmasiNumber)));
			postValues.add(new Pair("param2", APP.encrypt(password)));
			postValues.add(new Pair("param3", APP.encrypt("")));
			postValues.add(new Pair("param4", APP.encrypt("")));
			postValues.add(new Pair("param5", APP.encrypt("")));
			postValues.add(new Pair("param6", APP.encrypt("")));
			postValues.add(new Pair("param7", APP.encrypt(APP.regId)));	//	dynamic reg_id
			postValues.add(new Pair("param8", APP.encrypt("A")));
			postValues.add(new Pair("param9", APP.encrypt(APP.deviceId)));
			postValues.add(new Pair("param10", APP.encrypt(manufacturer)));	//	dynamic device info
			postValues.add(new Pair("param12", APP.encrypt(version)));			//	dynamic device info
			postValues.add(new Pair("param13", APP.encrypt(APP.deviceId)));
			postValues.add(new Pair("param14", APP.encrypt(APP.appVersion)));
			postValues.add(new Pair("param15", APP.encrypt(APP.country.getCode())));
			Pair npv = new Pair<>("param16", APP.encrypt(APP.country.pathName));
			// param16 is not added to postValues here; it is passed to ApiClient with the list,
			// and ApiClient builds the header text from them.
			StringBuilder headinfo = ApiClient.addParamAndCreateBuilder(postValues, npv);
			//	get response using post protocol
			String response = ApiClient.postRequest(headinfo, "https://service.example/api/mobil", "/account_panel/login.php", postValues);
			//------------------------------------------	parsing response
			if ((response != null) && (!response.contentEquals("fail"))) {
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Entity references are not expanded while the server XML is parsed.
					factory.setExpandEntityReferences(false);
					DocumentBuilder db = factory.newDocumentBuilder();
					Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
					String token = "";
					NodeList nodeList = doc.getElementsByTagName("row");
					// Each pass reads the same three tags from the whole document, so the values
					// stored are those returned for the document rather than for row k; with no
					// row elements, token stays empty and resultCode keeps its earlier value.
					for (int k = 0; k < nodeList.getLength(); k++) {
						//----------------------------------------------------------------------
						token = APP.decrypt(APP.getXmlValue(doc, "token"));
						resultCode = APP.decrypt(APP.getXmlValue(doc, "part1"));
						resultData = APP.decrypt(APP.getXmlValue(doc, "part2"));
					}
					//	logout user and return to main
					if(token.contentEquals("LOGOUT"))
						return "login";
					//	update user session with new token...
					if(!token.contentEquals("")){
						// Any non-empty token is saved to the current session before the result
						// code is checked, even when the login then fails.
						if(APP.currentUser!=null) APP.currentUser.setSuffix(token);
						APP.updateUserSession(false);
					}
					//	if response is true, change data...
					if (resultCode.contentEquals("OK")) {
						// The split is on the literal "[#]" (brackets escaped for the regex); any
						// of the 13 fields missing from the reply is passed as "".
						final String[] US = resultData.split("\\[#\\]");
						//	CREATES NEW USER AND UPDATES SHARED PREFERENCES
						User user = new User(
								US.length > 0 ? US[0] : "",
								US.length > 1 ? US[1] : "",
								US.length > 2 ? US[2] : "",
								US.length > 3 ? US[3] : "",
								US.length > 4 ? US[4] : "",
								US.length > 5 ? US[5] : "",
								US.length > 6 ? US[6] : "",
								US.length > 7 ? US[7] : "",
								US.length > 8 ? US[8] : "",
								US.length > 9 ? US[9] : "",
								US.length > 10 ? US[10] : "",
								US.length > 11 ? US[11] : "",
								US.length > 12 ? US[12] : ""
						);
						//	update user session
						user.setSuffix(token);
						APP.encrypt(password);
						// The user object keeps the number encrypted in port; the constructor
						// later shows it through getPort().
						user.port = APP.encrypt(farmasiNumber);
						//	include remember me information
						if (rememberMe){
							// The remembered value is the encrypted "number#password" string that
							// the constructor splits on "#".
							String remember = APP.encrypt(farmasiNumber + "#" + password);
							APP.prefsEditor.putString("remember", remember);
						}else {
							APP.prefsEditor.remove("remember");
						}
						//	create user object and write on global prefs
						APP.currentUser = user;
						//--------------------------------------------
						String json = new Gson().toJson(APP.currentUser);
						APP.prefsEditor.putString("USER", json);
						// commit() writes all edits at once and blocks until done, which is
						// allowed here because this runs off the UI thread.
						APP.prefsEditor.commit();
						//	return true flag to caller
						result = "true";
					}else {
						//	response error, invalid data
						APP.currentUser = null;
						// A failed login clears both the global user and the saved "USER" entry,
						// so the next launch starts signed out.
						APP.prefsEditor.putString("USER", null);
						APP.prefsEditor.commit();
						//	nullify data...
						result = "error";
					}
				} catch(Exception e) { e.printStackTrace(); }
			}
			//---------------------------------------
			return result;
		}
		@Override
		public void onPostExecute(String result) {
			//	hide loading screen dialog
			if (loadingDialog!=null)
				loadingDialog.dismiss();
			//	session logged out
			if (result.contentEquals("login")){
				// A server logout clears the session and restarts Main in login mode; CLEAR_TOP
				// removes any activities above an existing Main.
				APP.updateUserSession(true);
				//	restart main screen for login
				activity.startActivity(
						new Intent(activity, Main.class)
								.putExtra("call_type", "login")
								.addFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK |
												Intent.FLAG_ACTIVITY_CLEAR_TOP |
												Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								)
				);
			}
			else if (result.contentEquals("true")){
				// On success the menu only slides closed; it is not rebuilt for the newly
				// signed-in user here.
				hideMenu();
			}
			//	wrong number or password: the server's message
			else if (result.contentEquals("error"))
				APP.showStatus(activity, 2, resultData);
			else
				//	unexpected error...
				APP.showStatus(activity, 1, activity.getString(R.string.s_unexpected_connection_error_has_occured));
		}
	}

	@Override
	public void dismiss(){
		// Delegates directly to Dialog.dismiss(), without any animation.
		super.dismiss();
	}

	//	BACK PRESSED, HIDE PANEL
	//-----------------------------------
	@Override
	public void onBackPressed() {
		// Because the dialog is not cancelable, the base call does not close it, so the enabled
		// check below decides whether the menu slides out.
		super.onBackPressed();
		//	if panel is shown...
		if (panel.isEnabled())
			hideMenu();
	}
}
