/*
 * Builds a sign-up form whose rows, toggles and country list come from the server, then checks the
 * entries and posts them, with an optional photo, as a new account. onCreate starts
 * AccountSettingTask, which fills accountFields, accountSwitches, countries and the
 * allowed-character sets; rebuildAccountFields and rebuildAccountSwitches then turn those lists
 * into views. Row listeners and the picker tasks write back into the public fields. When callType
 * is "2", MemberListTask also loads a member tree, and one member must be chosen as sponsor before
 * submitting. Every network task treats a "LOGOUT" token as an ended session and sends the user to
 * Main; any other non-empty token replaces the stored one.
 */
package tr.brirovex.istanbul.farmasi.app.user;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.actionsheet.ActionSheet;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.MultiLevelRecyclerView;
import com.multilevelview.models.RecyclerViewItem;
import com.permission.helper.PermissionCallback;

import app.dialog.ImagePreviewDialog;
import app.dialog.SelectionDialog;
import app.dialog.TeamMemberDetailDialog;
import app.data.AccountSwitch;
import app.data.Card;
import app.data.Option;
import app.data.Path;
import app.data.Review;
import app.data.Slot;
import app.data.Survey;
import app.data.TeamMember;
import app.network.MultipartClient;
import app.core.screen.common.ui.BaseFragmentActivity;
import app.ui.user.listeners.AddressDismissListener;
import app.ui.user.listeners.DistrictDismissListener;
import app.ui.user.listeners.FlagToggleClickListener;
import app.ui.user.listeners.ImageChoiceClickListener;
import app.ui.user.listeners.NewUserEditFocusListener;
import app.ui.user.listeners.NewUserFieldClickListener;
import app.ui.user.listeners.NewUserFieldTextWatcher;
import app.ui.user.listeners.NewUserFieldWatcher;
import app.ui.user.listeners.NewUserFocusListener;
import app.ui.user.listeners.NewUserImagePickListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import me.dkzwm.widget.fet.FormattedEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.left_side.TeamManagementOrder;

/**
 * All form and list state sits in public fields so that the inner tasks and the listener classes
 * from app.ui.user.listeners can read and change it directly; nothing here guards concurrent
 * access, so background tasks and UI code take turns by ordering alone.
 */
public class NewUser extends BaseFragmentActivity{
    /**
     * Working copy of the member tree; it is pointed at visibleMembers before a sub-list fetch,
     * and SubMemberListTask writes the expanded member back into it at selectedMemberIndex.
     */
    public List<TeamMember> teamMembers;
    public TeamMemberAdapter teamAdapter;
    /**
     * Set only when the image preview dialog returns a non-null result; a non-null value is what
     * makes NewAccountSubmitTask attach the photo file.
     */
    public Uri photoUri;
    /**
     * Formats the picked date and stores it as the value of the row at selectedFieldIndex, so that
     * index has to be set before the date dialog opens.
     */
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public String selectedDate;
    /**
     * Maps a row type code (the Survey.endDate string) to the icon drawn on the right of the row;
     * codes not in the map get resource 0, which shows no icon.
     */
    public HashMap<String, Integer> iconsByType;
    /**
     * Read from part5 and part6 of the settings response and used as the only characters
     * restricted rows accept: emailSymbols for type "3" rows, numericSymbols for all other
     * restricted rows.
     */
    public String numericSymbols, emailSymbols;
    /**
     * One Survey per form row, in server order; surveyId holds the current value, endDate the type
     * code, startDate "1" marks the row required and surveyTitle is its label.
     */
    public ArrayList<Survey> accountFields;
    /**
     * One entry per toggle row; a non-empty requiredMessage means the toggle must be on before the
     * form can be sent.
     */
    public ArrayList<AccountSwitch> accountSwitches;
    /**
     * Passed to every SelectionDialog that OptionListTask builds; nothing in this class assigns
     * it.
     */
    public String passwordLabel;
    public LinearLayout fieldContainer, switchContainer;
    /**
     * Adapter position of the member being expanded; SubMemberListTask uses it both to write the
     * member back into teamMembers and to toggle that row open.
     */
    public int selectedMemberIndex;
    public SimpleDraweeView photoView;
    /**
     * The expanded member's own values joined with "[,]", sent as param9 of the sub-member
     * request.
     */
    public String memberQuery;
    public TextView doneButton;
    /**
     * selectedMember is the target of the detail and expand requests; selectedSponsor is compared
     * by reference in the adapter and must be non-null to submit when callType is "2".
     */
    public TeamMember selectedMember, selectedSponsor;
    public Path selectedCountry;
    /**
     * Detail rows from part1 of the detail response, split on "[#]", handed to
     * TeamMemberDetailDialog.
     */
    public String[] memberDetailRows;
    public ArrayList<String> optionLabels, genderOptions;
    public ArrayList<Path> countries;
    public ArrayList<Review> cities;
    public ArrayList<Slot> regions;
    /**
     * Outcome of the last submit: resultPart1 "OK" or "FAIL" picks the result, and resultPart2 is
     * the message shown to the user.
     */
    public String resultPart1, resultPart2;
    public Slot selectedRegion;
    public MultiLevelRecyclerView memberList;
    /**
     * The list the adapter was built on and indexes by position; replaced by teamMembers after a
     * sub-member load.
     */
    public List<TeamMember> visibleMembers;
    /**
     * Requires at least one lowercase letter, one uppercase letter and one digit anywhere in the
     * text; length is checked separately. For example "Abcdefg1" matches, while "abcdefg1" fails
     * for lack of an uppercase letter.
     */
    public final Pattern passwordPattern = Pattern.compile( "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$" );
    public String photoPath = "", photoFileName = "";
    /**
     * Selects what OptionListTask loads: 0 countries, 1 cities, 3 regions; any other value sends
     * no request and ends in the connection-error message.
     */
    public int loadMode = 0;
    /**
     * dropdown8Value becomes dropdown8Id and dropdown10Text becomes dropdown10Id when Done is
     * pressed; dropdown8Text and dropdown10Text are the labels shown on the picker rows of types
     * "8" and "10".
     */
    public String dropdown8Value = "", dropdown8Text = "", dropdown10Text = "", cityText = "", regionCode = "", regionText = "";
    /**
     * Values sent by NewAccountSubmitTask; Done copies them from the rows and toggles, the notify
     * flags hold "1" or "0", and sponsorId is filled only when callType is "2".
     */
    public String referralCode = "", firstName = "", lastName = "", email = "", password = "", passwordConfirm = "",
            phoneNumber = "", notifySms = "", notifyEmail = "", notifyPush = "", notifyNewsletter = "", address = "",
            sponsorNumber = "", referralNote = "", sponsorId = "", taxNumber = "", secondaryPhone = "", countryId = "",
            regionId = "", countryName = "", dropdown8Id = "", dropdown10Id = "";
    /**
     * "1" unless the intent carries call_type; "2" turns on the member list and the sponsor
     * requirement, and the value is sent as param4 of the settings request.
     */
    public String callType = "1";
    public String selectedGender = "";
    /**
     * Index of the row a picker is editing; it stays -1 until something sets it, and the date
     * listener reads it as a list index.
     */
    public int selectedFieldIndex = -1;

    /**
     * Keys are strings because they are matched against Survey.endDate; types 5, 6, 7, 8, 10 and
     * 27 share the dropdown icon, and 13 and 14 (password and its confirmation) share the password
     * icon.
     */
    private void init() {
        iconsByType = new HashMap<>();
        iconsByType.put( "3", R.drawable.ic_new_mail );
        iconsByType.put( "4", R.drawable.ic_new_keyboard );
        iconsByType.put( "5", R.drawable.ic_new_dropdown );
        iconsByType.put( "6", R.drawable.ic_new_dropdown );
        iconsByType.put( "7", R.drawable.ic_new_dropdown );
        iconsByType.put( "27", R.drawable.ic_new_dropdown );
        iconsByType.put( "8", R.drawable.ic_new_dropdown );
        iconsByType.put( "10", R.drawable.ic_new_dropdown );
        iconsByType.put( "13", R.drawable.ic_new_password );
        iconsByType.put( "14", R.drawable.ic_new_password );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // The title extra becomes the top bar text; when it is missing, setText receives null and
        // the title shows empty.
        Intent intent = getIntent();
        String title = intent.getStringExtra( "title" );
        setContentView(R.layout.z_new_user);

        // This must run before init and before AccountSettingTask starts, because the task sends
        // callType and its onPostExecute decides from it whether to load members.
        if (getIntent().hasExtra("call_type")) {
            callType = getIntent().getStringExtra("call_type");
        }
        init();

        // The top bar layout is inflated into the stub here, so the tv_title, img_left, img_right
        // and top_* lookups below only find their views after this inflate.
        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();

        TextView textView = findViewById(R.id.tv_title);
        textView.setTextColor( getResources().getColor( R.color.a_black11 ));
        textView.setText(title);
        ImageView leftBackButton = findViewById( R.id.img_left );
        leftBackButton.setImageResource( R.drawable.b_ic_prew_white );
        leftBackButton.setColorFilter( getResources().getColor( R.color.a_black11 ) );
        LinearLayout topLeft = findViewById(R.id.top_left);

        // The left control closes the screen without saving anything.
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView rightBackButton = findViewById( R.id.img_right );
        rightBackButton.setImageResource( R.drawable.b_ic_close_keyboard );
        ((TextView) findViewById( R.id.tv_right_label )).setText( R.string.s_done );
        rightBackButton.setColorFilter( getResources().getColor( R.color.a_black11 ) );
        LinearLayout topRight = findViewById( R.id.top_right );
        // The right "done" control only hides the keyboard; submitting is handled by tv_done
        // further down.
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(NewUser.this);
            }
        });

        fieldContainer = findViewById(R.id.lay_main);
        switchContainer = findViewById(R.id.lay_main2);
        // The member list is set up for every call type, but it is only shown and filled when
        // callType is "2".
        memberList = findViewById( R.id.list );
        memberList.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false ) );
        // Row taps are handled by the listeners set inside MemberViewHolder.
        memberList.removeItemClickListeners();

        photoView = findViewById(R.id.img);
        // Opens the camera/gallery chooser right away when the storage permission is held;
        // otherwise it asks first, opens the chooser on grant and shows the same toast on denial
        // and permanent denial.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPhotoPicker(NewUser.this);
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void onDenied() {
                            Toast.makeText(activity, getString(R.string.s_you_should_give_necessary_permission), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onGranted() {
                            showPhotoPicker(NewUser.this);
                        }

                        @Override
                        public void onPermanentlyDenied() {
                            Toast.makeText(activity, getString(R.string.s_you_should_give_necessary_permission), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        doneButton = findViewById( R.id.tv_done );
        // Submitting takes three passes: rows are copied and checked, then toggles are checked and
        // copied, then the sponsor is checked. The first failure stops the work and shows one
        // error message.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(NewUser.this);

                String errorMsg = "";
                boolean success = true;
                Survey survey;
                // Collect the form values by field type and validate required fields and passwords
                for (int i=0; i<accountFields.size(); i++) {
                    // Rows are handled in list order, so a value assigned here can be read by a
                    // later row in the same loop, as the confirmation check does with password.
                    survey = accountFields.get(i);
                    // A required row (startDate "1") whose value trims to nothing stops the loop;
                    // asterisks are removed from the label for the message, so a row titled
                    // "Name*" is reported using "Name".
                    if (survey.surveyId.trim().length() < 1 && survey.startDate.contentEquals("1")) {
                        success = false; errorMsg = getString(R.string.s_please_enter_x,survey.surveyTitle.replaceAll("\\*", "") ); break;
                    }
                    // The type code decides which submit field receives the row's value; codes
                    // with no branch here, such as date or gender rows, are not copied anywhere.
                    if (survey.endDate.contentEquals("0")) {
                        firstName = survey.surveyId;
                    } else if (survey.endDate.contentEquals("1")) {
                        lastName = survey.surveyId;
                    } else if (survey.endDate.contentEquals("2")) {
                        phoneNumber = survey.surveyId;
                    } else if (survey.endDate.contentEquals("3")) {
                        email = survey.surveyId;
                    } else if (survey.endDate.contentEquals("4")) {
                        sponsorNumber = survey.surveyId;
                    } else if (survey.endDate.contentEquals("5")) {
                        taxNumber = survey.surveyId;
                    } else if (survey.endDate.contentEquals("6")) {
                        secondaryPhone = survey.surveyId;
                    } else if (survey.endDate.contentEquals("12")) {
                        address = survey.surveyId;
                    } else if (survey.endDate.contentEquals("13")) {
                        password = survey.surveyId;
                        // The length is measured after trimming, so eight characters that include
                        // leading or trailing spaces can still fail.
                        if (password.trim().length() < 8) {
                            success = false; errorMsg = getString( R.string.s_password_must_be_eight_char ); break;
                        }
                    } else if (survey.endDate.contentEquals("14")) {
                        // The comparison uses the password taken from the type "13" row earlier in
                        // this loop, so the password row has to come before its confirmation in
                        // server order; otherwise password still holds its previous value.
                        passwordConfirm = survey.surveyId;
                        if (!password.contentEquals( passwordConfirm )) {
                            success = false; errorMsg = getString( R.string.s_your_passwords_doesnt_match ); break;
                        } else {
                            // The pattern is only tried once the two entries match, so the
                            // mismatch message takes priority over the strength message.
                            Matcher matcher = passwordPattern.matcher(password);
                            if (!matcher.matches()) {
                                success = false; errorMsg = getString( R.string.s_your_password_must_contains_at_least_eight_char_at_least_one_uppercase_one_lowercase_letter_and_one_number ); break;
                            }
                        }
                    } else if (survey.endDate.contentEquals("7")) {
                        // Country rows take their value from selectedCountry rather than from the
                        // row text, so a country has to be picked before Done when such a row
                        // exists.
                        countryId = selectedCountry.pathId;
                        countryName = selectedCountry.pathName;
                    } else if (survey.endDate.contentEquals("27")) {
                        // The region is sent by its slotName, the same text shown on the type "27"
                        // row.
                        regionId = selectedRegion.slotName;
                    } else if (survey.endDate.contentEquals("8")) {
                        dropdown8Id = dropdown8Value;
                    } else if (survey.endDate.contentEquals("10")) {
                        dropdown10Id = dropdown10Text;
                    } else if (survey.endDate.contentEquals("25")) {
                        referralCode = survey.surveyId;
                    }
                }

                if (success) {
                    AccountSwitch accountSwitch;
                    // A toggle with a requiredMessage must be on; when it is, the else-if chain
                    // still runs, so a required toggle with a known id also sets its notify flag.
                    for (int i=0; i<accountSwitches.size(); i++) {
                        accountSwitch = accountSwitches.get(i);
                        if (!accountSwitch.requiredMessage.contentEquals("") && !accountSwitch.enabled) {
                            success = false; errorMsg = accountSwitch.requiredMessage; break;
                        } else if (accountSwitch.switchId.contentEquals("15")) {
                            notifySms = accountSwitch.enabled ? "1" : "0";
                        } else if (accountSwitch.switchId.contentEquals("16")) {
                            notifyEmail = accountSwitch.enabled ? "1" : "0";
                        } else if (accountSwitch.switchId.contentEquals("17")) {
                            notifyPush = accountSwitch.enabled ? "1" : "0";
                        } else if (accountSwitch.switchId.contentEquals("26")) {
                            notifyNewsletter = accountSwitch.enabled ? "1" : "0";
                        }
                    }
                    if (success) {
                        // In sponsor mode the picked member's consultantNo and requestId override
                        // any sponsor number typed in a row; when no sponsor is picked, a "please
                        // select" message is shown and nothing is sent.
                        if (NewUser.this.callType.contentEquals( "2" )) {
                            if (selectedSponsor != null) {
                                sponsorNumber = selectedSponsor.consultantNo;
                                sponsorId = selectedSponsor.requestId;
                                NewUser.this.loadingDialog.show();
                                new NewAccountSubmitTask().execute();
                            } else {
                                APP.showStatus(NewUser.this.activity, 2, getString( R.string.s_please_select_x, getString( R.string.s_farmasi_number ) ) );
                            }
                        } else {
                            NewUser.this.loadingDialog.show();
                            new NewAccountSubmitTask().execute();
                        }
                    }
                }
                // A single message of status 2 covers every validation failure above; a missing
                // sponsor shows its own message and leaves success true, so this branch does not
                // run for it.
                if (!success) {
                    APP.showStatus(NewUser.this.activity, 2, errorMsg );
                }

            }
        });

        // Day and month are zero-padded to two digits and the month is shifted from the picker's
        // zero base, so month 0 and day 5 give "05-01-" followed by the year.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override

            public void onDateSet(DatePicker view, int year, int month,int day) {
                String sDay = "" + day;
                String sMonth = "" + (month + 1);
                if (sDay.length() < 2) {
                    sDay = "0" + sDay;
                }
                if (sMonth.length() < 2) {
                    sMonth = "0" + sMonth;
                }
                selectedDate = sDay + "-" + sMonth + "-" + year;
                Survey survey = accountFields.get( selectedFieldIndex );
                survey.surveyId = selectedDate;
                accountFields.set( selectedFieldIndex, survey );
                // All rows are rebuilt so the picked date shows; the stored index stays valid
                // because the list order does not change.
                NewUser.rebuildAccountFields(NewUser.this);
            }
        };

        genderOptions = new ArrayList<>();
        genderOptions.add( getString( R.string.s_male ) );
        genderOptions.add( getString( R.string.s_female ) );

        // The spinner stays up until AccountSettingTask ends, or, in sponsor mode, until
        // MemberListTask ends.
        loadingDialog.show();

        new AccountSettingTask().execute();
    }

    /**
     * Hides the soft keyboard using the row container's window token, so it works whichever field
     * has focus; it is static and takes the activity so the listener classes can call it.
     */
    public static void hideKeyboard(NewUser global) {
        InputMethodManager inputManager = (InputMethodManager)global.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(global.fieldContainer.getWindowToken(), 0);
    }

    /**
     * Creates the library's ActionSheet fragment from an argument bundle, with a cancel title, two
     * choices and dismissal on an outside touch; the choices are camera and gallery in that order,
     * which NewUserImagePickListener receives.
     */
    public static void showPhotoPicker(NewUser global) {
        FragmentManager fragmentManager = global.getSupportFragmentManager();
        String cancelTitle = global.getString( R.string.s_cancel );
        String[] itemList = new String[] {global.getString(R.string.s_camera), global.getString(R.string.s_photo_gallery)};
        NewUserImagePickListener pickListener = new NewUserImagePickListener( global );
        String name = ActionSheet.class.getName();
        Bundle bundle = new Bundle();
        bundle.putString("cancel_button_title", cancelTitle);
        bundle.putStringArray("other_button_titles", itemList);
        bundle.putBoolean("cancelable_ontouchoutside", true);
        ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(global.activity, name, bundle);
        actionSheet.setActionSheetListener(pickListener);
        actionSheet.show(fragmentManager, "actionSheet");
    }

    /**
     * Removes every row view and inflates one per accountFields entry; it runs after the settings
     * load and after a value changes. Each listener is built with the row index i, so the list
     * order must not change between rebuilds.
     */
    public static void rebuildAccountFields(NewUser global) {
        EditText editText;
        LayoutInflater inflater = LayoutInflater.from(global.activity);
        Survey survey;

        global.fieldContainer.removeAllViews();

        for (int i=0; i< global.accountFields.size(); i++) {
            survey = global.accountFields.get(i);
            View inflate = inflater.inflate(R.layout.c_item_new_account, null);
            LinearLayout lay_back = inflate.findViewById(R.id.lay_back);
            LinearLayout leftLayout = inflate.findViewById(R.id.lay_left);
            SimpleDraweeView iconView = inflate.findViewById(R.id.left_img);
            ImageView rightImage = inflate.findViewById(R.id.right_image);

            TextView textView = inflate.findViewById(R.id.title);
            TextView hintView = inflate.findViewById(R.id.hint);
            editText = inflate.findViewById(R.id.input);
            FormattedEditText maskedView = inflate.findViewById(R.id.input_phone);

            // The label appears both as the hint text above the input and as the placeholder of
            // whichever input is visible.
            hintView.setText(survey.surveyTitle);

            textView.setHint(survey.surveyTitle);
            textView.setText(survey.surveyId);
            editText.setHint(survey.surveyTitle);
            editText.setText(survey.surveyId);
            // These listeners are attached to every row, including rows whose text input is hidden
            // below; the phone row removes its focus listener again.
            editText.setOnFocusChangeListener(new NewUserEditFocusListener(global, i, editText));
            editText.addTextChangedListener(new NewUserFieldTextWatcher( global, i ) );
            // Name, surname, phone and address rows (types 0, 1, 2, 12) show no right icon; the
            // address row also gets a taller background sized to dp150 for multi-line text.
            if (survey.endDate.contentEquals("0") || survey.endDate.contentEquals("1")
                    || survey.endDate.contentEquals("2") || survey.endDate.contentEquals("12")) {
                rightImage.setVisibility(View.GONE);
                if (survey.endDate.contentEquals("12")) {
                    int height = global.getResources().getDimensionPixelSize(R.dimen.dp150);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height);
                    lay_back.setLayoutParams(params2);
                }
            } else {
                rightImage.setVisibility(View.VISIBLE);
                // Types missing from iconsByType get resource 0, which clears the image.
                rightImage.setImageResource(global.iconsByType.get(survey.endDate) != null ? global.iconsByType.get(survey.endDate) : 0);
            }

            // Dropdown and date fields show a text view that opens a picker on click
            if (survey.endDate.contentEquals("7") || survey.endDate.contentEquals("8")
                    || survey.endDate.contentEquals("10") || survey.endDate.contentEquals("5")
                    || survey.endDate.contentEquals("6") || survey.endDate.contentEquals("27")  ) {
                // Picker rows show a read-only text view; for types 5 and 6 no branch below sets
                // it, so it keeps the surveyId value set above.
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                String title;
                if (survey.endDate.contentEquals("7")) {
                    title = global.selectedCountry != null ? global.selectedCountry.pathName : "";
                    textView.setText(title);
                } else if (survey.endDate.contentEquals("27")) {
                    title = global.selectedRegion != null ? global.selectedRegion.slotName : "";
                    textView.setText(title);
                } else if (survey.endDate.contentEquals("8")) {
                    title = global.dropdown8Text;
                    textView.setText(title);
                } else if (survey.endDate.contentEquals("10")) {
                    title = global.dropdown10Text;
                    textView.setText(title);
                }
                // The whole row opens the picker; the listener gets the label view, row index and
                // Survey so it can update both the screen and accountFields.
                inflate.setOnClickListener(new NewUserFieldClickListener( global, textView, i, survey ) );
            } else if (survey.endDate.contentEquals("2")) {
                // The phone row swaps both plain inputs for the masked input and shows a left
                // image chosen from the row's options.
                textView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                maskedView.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                // responseCount chooses the current option, whose optionValue is the left image
                // URI, optionText the hint and optionHint the mask, so it must be a valid index
                // into options.
                ArrayList<Option> options = survey.options;
                iconView.setImageURI(options.get(survey.responseCount).optionValue);
                maskedView.setText(survey.surveyId);
                maskedView.setHint(options.get(survey.responseCount).optionText);
                // The length limit equals the mask length, so the formatted text, separators
                // included, cannot grow beyond the mask; a mask of "### ###" allows seven
                // characters.
                maskedView.setFilters( new InputFilter[] { new InputFilter.LengthFilter(options.get(survey.responseCount).optionHint.length() ) } );
                maskedView.setMark( "#" );
                maskedView.setFormatStyle( options.get(survey.responseCount).optionHint );
                maskedView.addTextChangedListener( new NewUserFieldWatcher( global, i ) );
                // Tapping the left part lets the user change the option, with the image and masked
                // input passed along so both can be updated.
                leftLayout.setOnClickListener(new ImageChoiceClickListener(global, options, survey, i, iconView, maskedView));
                // The plain input is hidden in this row, so its focus listener is cleared and
                // focus is tracked on the masked input instead.
                editText.setOnFocusChangeListener(null);
                maskedView.setOnFocusChangeListener(new NewUserFocusListener( global, i, maskedView ) );
            } else {
                editText.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // Plain text rows clear any row click so that only the input reacts.
                inflate.setOnClickListener(null);
                if (survey.endDate.contentEquals("0") || survey.endDate.contentEquals("1")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (survey.endDate.contentEquals("3")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (survey.endDate.contentEquals("4")) {
                    // Type "4" takes digits only, at most eight.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER );
                    editText.setFilters( new InputFilter[] { new InputFilter.LengthFilter(8) } );
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (survey.endDate.contentEquals("12")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (survey.endDate.contentEquals("13") || survey.endDate.contentEquals("14")) {
                    // Password rows mask the input and accept at most eight characters; the
                    // confirmation row (14) shows a Done key instead of Next because it is the
                    // last input.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    editText.setFilters( new InputFilter[] { new InputFilter.LengthFilter(8) } );
                    if (survey.endDate.contentEquals("14")) {
                        editText.setImeOptions( EditorInfo.IME_ACTION_DONE );
                    }
                }
                // Restricted fields only accept the characters sent by the server
                if (survey.description.contentEquals("1")) {
                    if (survey.endDate.contentEquals("3")) {
                        // setKeyListener also changes the input type, so setRawInputType runs
                        // afterwards to bring back the email or name keyboard while keeping the
                        // character limit.
                        editText.setKeyListener( DigitsKeyListener.getInstance(global.emailSymbols) );
                        editText.setRawInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
                    } else {
                        editText.setKeyListener( DigitsKeyListener.getInstance(global.numericSymbols) );
                        editText.setRawInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME );
                    }
                }
            }
            // Rows are added in list order, so position in the container matches the index the
            // listeners were given.
            global.fieldContainer.addView(inflate);
        }

    }

    /**
     * Rebuilds the toggle rows from accountSwitches; each row shows the title and subtitle through
     * an HTML string resource and a selected or unselected image from enabled, and its click
     * listener gets the row index.
     */
    public static void rebuildAccountSwitches(NewUser global) {
        LayoutInflater inflater = LayoutInflater.from(global.activity);
        global.switchContainer.removeAllViews();

        for (int i=0; i< global.accountSwitches.size(); i++) {
            View inflate = inflater.inflate(R.layout.c_item_new_account2, null);
            ImageView imgView = inflate.findViewById(R.id.img);
            TextView textView = inflate.findViewById(R.id.title);
            textView.setText(Html.fromHtml(global.getString(R.string.s_title_x_small_title_x, global.accountSwitches.get(i).title, global.accountSwitches.get(i).subtitle) ) );
            imgView.setImageResource( global.accountSwitches.get(i).enabled ? R.drawable.ic_account_selected : R.drawable.ic_remember_unselected );
            inflate.setOnClickListener(new FlagToggleClickListener( global, i ) );
            global.switchContainer.addView(inflate);
        }

    }

    /**
     * Recursive: each object becomes a TeamMember at the given depth, and a non-empty "Objects"
     * array inside it is parsed at depth + 1 and attached as children. Any exception stops parsing
     * and returns the members built so far, so a bad entry cuts the list short rather than failing
     * it.
     */
    public final List<?> parseMembers(JSONArray jsonArray, int depth) {
        ArrayList<TeamMember> members = new ArrayList<>();

        try {
            for (int i=0; i<jsonArray.length(); i++) {
                // Each element is turned back into text and parsed again, so non-object entries
                // throw and end the parse.
                JSONObject jObj = new JSONObject( jsonArray.get( i ).toString() );
                TeamMember member = new TeamMember( depth );
                boolean condition = jObj.has( "name" );
                String variable = "";
                // Each value is read only when the key exists and is not a JSON null (which prints
                // as "null"); otherwise it becomes an empty string.
                member.name = condition && !jObj.get( "name" ).toString().contentEquals( "null" ) ? jObj.getString("name") : "";
                if (jObj.has( "level" ) && !jObj.get( "level" ).toString().contentEquals( "null" )) {
                    jObj.getInt("level");
                }
                member.customerId = jObj.has( "request_customer_id" ) && !jObj.get( "request_customer_id" ).toString().contentEquals( "null" ) ? jObj.getString("request_customer_id") : "";
                member.premiumStatus = jObj.has( "request_premium_status" ) && !jObj.get( "request_premium_status" ).toString().contentEquals( "null" ) ? jObj.getString("request_premium_status") : "";
                member.color = jObj.has( "request_color" ) && !jObj.get( "request_color" ).toString().contentEquals( "null" ) ? jObj.getString("request_color") : "";
                member.consultantNo = jObj.has( "request_consultant_no" ) && !jObj.get( "request_consultant_no" ).toString().contentEquals( "null" ) ? jObj.getString("request_consultant_no") : "";
                member.instantLevel = jObj.has( "request_instant_level" ) && !jObj.get( "request_instant_level" ).toString().contentEquals( "null" ) ? jObj.getString("request_instant_level") : "";
                // Points are read as doubles and turned into text, so 12 becomes "12.0", and the
                // adapter then shows it as "P:12.0".
                member.personalOrderPoint = jObj.has( "request_total_personal_order_point" ) && !jObj.get( "request_total_personal_order_point" ).toString().contentEquals( "null" ) ? "" + jObj.getDouble("request_total_personal_order_point") : "";
                member.groupOrderPoint = jObj.has( "request_total_group_order_point" ) && !jObj.get( "request_total_group_order_point" ).toString().contentEquals( "null" ) ? "" + jObj.getDouble("request_total_group_order_point") : "";
                member.firstGenerationCount = jObj.has( "request_first_generation_count" ) && !jObj.get( "request_first_generation_count" ).toString().contentEquals( "null" ) ? jObj.getString("request_first_generation_count") : "";
                // The boolean is stored as "1" or "0", the strings the adapter compares to choose
                // the plus/minus icon and expand behaviour.
                member.hasSubMember = jObj.has( "request_has_sub_member" ) && !jObj.get( "request_has_sub_member" ).toString().contentEquals( "null" ) && jObj.getBoolean("request_has_sub_member") ? "1" : "0";
                if (jObj.has( "request_id" ) && !jObj.get( "request_id" ).toString().contentEquals( "null" )) {
                    variable = jObj.getString("request_id");
                }
                member.requestId = variable;
                if (jObj.has("Objects") && jObj.getJSONArray("Objects").length() > 0) {
                    member.addChildren((List<RecyclerViewItem>) parseMembers( jObj.getJSONArray("Objects"), depth + 1 ));
                }

                members.add(member);
            }
        } catch (Exception e) {
            return members;
        }

        return members;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if (resultCode != RESULT_OK) {
            return;
        }
        String result = data.getDataString();
        File imgFile1 = new File( data.getStringExtra( "extra.file_path" ) );
        ImagePreviewDialog v = new ImagePreviewDialog( activity, Uri.fromFile( imgFile1 ) );
        v.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (v.resultUri != null) {
                    photoView.setImageURI( v.resultUri );
                    photoView.setVisibility( View.VISIBLE );
                    photoUri = v.resultUri;
                    // photoPath keeps the result's data string and photoFileName the preview's
                    // output path; both are handed to addImagePart on submit.
                    photoPath = result;
                    photoFileName = v.outputPath;
                }
            }
        });
        v.show();
    }

    /**
     * Fetches detail rows for selectedMember's consultantNo and shows them in
     * TeamMemberDetailDialog; it returns "login", "true" or "false" to onPostExecute.
     */
    public class MemberDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add( new Pair<>( "access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "" ) );
            nameValuePairs.add( new Pair<>( APP.defaultText1, APP.defaultText2 ) );
            nameValuePairs.add( new Pair<>( "param1", APP.encrypt( APP.currentUser != null ? APP.currentUser.getTimeout() : "" ) ) );
            nameValuePairs.add( new Pair<>( "param2", APP.encrypt( selectedMember.consultantNo ) ) );
            nameValuePairs.add( new Pair<>( "param3", APP.encrypt( APP.country.getCode() ) ) );
            nameValuePairs.add( new Pair<>( "param4", APP.encrypt( APP.country.getTitle() ) ) );
            nameValuePairs.add( new Pair<>( "param5", APP.encrypt( "A" ) ) );

            Document document;
            String url = "https://backend.example/app/mobil" +  "/get_team_member_detail_list.php";
            String data = APP.postForm( nameValuePairs, url );
            String result = "false";
            // A null, empty or "fail" response skips parsing and ends as "false".
            if (data != null && !data.contentEquals( "" ) && !data.contentEquals( "fail" )) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(data.getBytes());
                    document = dBuilder.parse(stream);
                    String loginToken = "";
                    // The same tags are read once per row element and the last read wins; with no
                    // row element the token stays empty and memberDetailRows keeps its earlier
                    // value.
                    for (int i=0; i< document.getElementsByTagName("row").getLength(); i++) {
                        loginToken = APP.decrypt( APP.getXmlValue( document, "token") );
                        memberDetailRows = APP.decrypt( APP.getXmlValue( document, "part1") ).split("\\[#\\]");
                    }
                    // "LOGOUT" ends with "login"; any other non-empty token replaces the stored
                    // one and the session is saved before the rows are checked.
                    if (loginToken.contentEquals( "LOGOUT" )) {
                        result = "login";
                    } else {
                        if (!loginToken.contentEquals( "" )) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix( loginToken );
                            }
                            APP.updateUserSession( false );
                        }
                        // Only a non-empty first detail row counts as success.
                        if (!memberDetailRows[0].contentEquals( "" )) {
                            result = "true";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String resultCode) {
            if (NewUser.this.loadingDialog != null) {
                NewUser.this.loadingDialog.dismiss();
            }
            if (resultCode.contentEquals( "login" )) {
                APP.updateUserSession( true );
                Intent intent = new Intent( NewUser.this.activity, Main.class );
                intent.putExtra( "call_type", "login" );
                intent.addFlags( 339738624 );
                startActivity( intent );
            } else if (resultCode.contentEquals( "true" )) {
                TeamMemberDetailDialog d = new TeamMemberDetailDialog( NewUser.this.activity, NewUser.this.selectedMember, NewUser.this.memberDetailRows );
                d.show();
            } else {
                APP.showStatus(NewUser.this.activity, 1, NewUser.this.getResources().getString( R.string.s_unexpected_connection_error_has_occured ) );
            }
        }
    }

    /**
     * Loads the children of selectedMember when it is first expanded, adds them to the tree and
     * then opens that row.
     */
    public class SubMemberListTask extends AsyncTask<String, Void, String> {

        /**
         * The children are attached one level below the member, and the member is stored back at
         * selectedMemberIndex; errors are ignored and teamMembers is returned either way.
         */
        public final List<?> parseSubMembers(JSONObject jsonObject) {
            try {
                if (jsonObject.has("Objects") && jsonObject.getJSONArray("Objects").length() > 0) {
                    selectedMember.addChildren((List<RecyclerViewItem>) parseMembers( jsonObject.getJSONArray("Objects"), selectedMember.getLevel() + 1 ));
                }
                teamMembers.set(selectedMemberIndex, selectedMember);
            } catch (Exception e) {
            }

            return teamMembers;
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add( new Pair<>( "access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "" ) );
            nameValuePairs.add( new Pair<>( APP.defaultText1, APP.defaultText2 ) );
            nameValuePairs.add( new Pair<>( "param1", APP.encrypt( APP.currentUser != null ? APP.currentUser.getTimeout() : "" ) ) );
            nameValuePairs.add( new Pair<>( "param2", APP.encrypt( selectedMember.consultantNo ) ) );
            // param3 to param5 are sent empty here, while param9 carries the memberQuery text
            // built when the row was tapped.
            nameValuePairs.add( new Pair<>( "param3", APP.encrypt( "" ) ) );
            nameValuePairs.add( new Pair<>( "param4", APP.encrypt( "" ) ) );
            nameValuePairs.add( new Pair<>( "param5", APP.encrypt( "" ) ) );
            nameValuePairs.add( new Pair<>( "param6", APP.encrypt( APP.country.pathId ) ) );
            nameValuePairs.add( new Pair<>( "param7", APP.encrypt( APP.country.getTitle() ) ) );
            nameValuePairs.add( new Pair<>( "param8", APP.encrypt( "A" ) ) );
            nameValuePairs.add( new Pair<>( "param9", APP.encrypt( memberQuery ) ) );

            String data, url = "https://backend.example/app/mobil" +  "/get_team_member_data_sub_list.php";
            JSONObject jsonObject;
            String error = "catch";
            try {
                // This response is decrypted as a whole and read as JSON; an empty result gives
                // "false", and any exception leaves "catch", which onPostExecute shows as a
                // connection error.
                data = APP.decrypt( APP.postForm( nameValuePairs, url ) );
                if (data == null || data.contentEquals( "" ) ) {
                    error = "false";
                } else {
                    String loginToken = new JSONObject( data ).getString( "token" );
                    if (loginToken.contentEquals("LOGOUT")) {
                        error = "login";
                    } else {
                        if (!loginToken.contentEquals("")) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix(loginToken);
                            }
                            APP.updateUserSession(false);
                        }
                        jsonObject = new JSONObject( data ).getJSONObject( "Objects" );
                        // This replaces teamMembers from the background thread; the UI reads it
                        // only in onPostExecute.
                        teamMembers = (List<TeamMember>) parseSubMembers( jsonObject );
                        error = "true";
                    }
                }
            } catch (Exception e) {
            }

            return error;
        }

        @Override
        protected void onPostExecute(String resultCode) {
            if (NewUser.this.loadingDialog != null) {
                NewUser.this.loadingDialog.dismiss();
            }
            if (resultCode.contentEquals( "login" )) {
                APP.updateUserSession( true );
                Intent intent = new Intent( NewUser.this.activity, Main.class );
                intent.putExtra( "call_type", "login" );
                intent.addFlags( 339738624 );
                startActivity( intent );
            } else if (resultCode.contentEquals( "true" )) {
                // The adapter is pointed at the updated list before toggling, so the newly
                // attached children appear when the row opens.
                visibleMembers = teamMembers;
                memberList.toggleItemsGroup( selectedMemberIndex );
            } else {
                APP.showStatus(NewUser.this.activity, 1, NewUser.this.getResources().getString( R.string.s_unexpected_connection_error_has_occured ) );
            }
        }
    }

    /**
     * Shows visibleMembers as an expandable tree with a sponsor selector, a swipe panel with order
     * and detail actions, and indentation by tree level.
     */
    public class TeamMemberAdapter extends MultiLevelAdapter {
        public MemberViewHolder holder;
        public TeamMember member;
        public Context context;
        public MultiLevelRecyclerView recyclerView;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            holder = (MemberViewHolder) viewHolder;
            member = visibleMembers.get(position);

            // The name and level are formatted into an HTML string resource, so markup in that
            // resource is rendered.
            holder.nameView.setText( Html.fromHtml( String.format( getString( R.string.s_name_and_level ), member.name, member.instantLevel ) ) );
            holder.numberView.setText( member.consultantNo );
            holder.point1View.setText( "P:" + member.personalOrderPoint );
            holder.point2View.setText( "G:" + member.groupOrderPoint );
            // The row's background is wrapped so it can be tinted; an empty color leaves the
            // current tint, and a non-empty one must be a format Color.parseColor accepts.
            Drawable wrappedDrawable = DrawableCompat.wrap(holder.backImage.getBackground());
            if (!member.color.contentEquals( "" )) {
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor( member.color ) );
            }
            holder.backImage.setBackground( wrappedDrawable );
            // Only members with children show a plus or minus sign, chosen from their expanded
            // state; others get no image.
            if (member.hasSubMember.contentEquals( "1" )) {
                holder.backImage.setImageResource( member.isExpanded() ? R.drawable.b_ic_minus2 : R.drawable.b_ic_plus2 );
            } else {
                holder.backImage.setImageResource( 0 );
            }
            // Compared by reference, so the selection mark follows the exact TeamMember object
            // picked, not a member with equal values.
            if (selectedSponsor == member) {
                holder.selectButton.setImageResource(  R.drawable.ic_sponsor_selected );
            } else {
                holder.selectButton.setImageResource( R.drawable.ic_sponsor_unselected );
            }

            // Indent the row by its level in the member tree
            float logicalDensity = context.getResources().getDisplayMetrics().density;
            ((ViewGroup.MarginLayoutParams) holder.frontLayout.getLayoutParams()).leftMargin = (int) (getRecyclerViewItemList().get(position).getLevel() * 20 * logicalDensity + 0.5f);
        }

        /**
         * Built on the current visibleMembers list; the context is used for the density in
         * onBindViewHolder, and the view is used to toggle groups from row taps.
         */
        public TeamMemberAdapter(Context context, MultiLevelRecyclerView g) {
            super((List) visibleMembers);
            this.context = context;
            recyclerView = g;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MemberViewHolder(LayoutInflater.from( viewGroup.getContext() ).inflate( R.layout.c_item_team_management2, viewGroup, false ));
        }

        /**
         * Finds the row's views once and sets listeners that read the member at
         * getAdapterPosition() at tap time, so they follow the row after the list changes.
         */
        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView, numberView, point1View, point2View, orderView, detailView;
            public ImageView backImage, openButton, selectButton;
            public LinearLayout frontLayout;
            public SwipeRevealLayout swipeLayout;
            public View frontLayoutView;

            public MemberViewHolder(View view) {
                super( view );

                nameView = view.findViewById( R.id.title );
                numberView = view.findViewById( R.id.number );
                point1View = view.findViewById( R.id.point1 );
                point2View = view.findViewById( R.id.point2 );

                backImage = view.findViewById( R.id.lay_back );
                openButton = view.findViewById( R.id.img_open );
                LinearLayout detailLayout = view.findViewById( R.id.lay_sub );
                frontLayout = view.findViewById( R.id.front_lay );

                orderView = view.findViewById( R.id.order );
                detailView = view.findViewById( R.id.detail );
                selectButton = view.findViewById( R.id.img_select );
                selectButton.setVisibility( View.VISIBLE );

                swipeLayout = itemView.findViewById(R.id.swipe_layout);
                frontLayoutView = itemView.findViewById(R.id.front_layout);
                itemView.findViewById(R.id.delete_layout);

                // Tapping the selected member again clears the sponsor; tapping another one moves
                // the selection, and a full refresh redraws every mark.
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (NewUser.this.selectedSponsor == visibleMembers.get(getAdapterPosition())) {
                            NewUser.this.selectedSponsor = null;
                        } else {
                            NewUser.this.selectedSponsor = visibleMembers.get(getAdapterPosition());
                        }
                        TeamMemberAdapter.this.notifyDataSetChanged();
                    }
                });
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (swipeLayout.isOpened()) {
                            swipeLayout.close( true );
                        } else {
                            swipeLayout.open( true );
                        }
                    }
                });

                // Opens the order screen for the tapped member, identified by customerId.
                orderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TeamMember member = visibleMembers.get(getAdapterPosition());
                        startActivity( new Intent( activity, TeamManagementOrder.class ).putExtra( "title", getString( R.string.s_orders )).putExtra( "member_id", member.customerId ) );
                    }
                });

                // Stores the tapped member and fetches its details while the spinner is shown.
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedMember = visibleMembers.get(getAdapterPosition());
                        NewUser.this.loadingDialog.show();
                        new MemberDetailTask().execute();
                    }
                });

                // For members with children, a tap collapses an open row, fetches children on the
                // first expand, or opens children already loaded; for members without children it
                // opens or closes the swipe panel.
                frontLayoutView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (visibleMembers.get(getAdapterPosition()).hasSubMember.contentEquals( "1" )) {
                            if (visibleMembers.get(getAdapterPosition()).isExpanded()) {
                                recyclerView.toggleItemsGroup(getAdapterPosition());
                                backImage.setImageResource( R.drawable.b_ic_plus2 );
                            } else {
                                // Sub members are fetched from the server on first expand
                                if (!visibleMembers.get(getAdapterPosition()).hasChildren()) {
                                    selectedMember = visibleMembers.get(getAdapterPosition());
                                    selectedMemberIndex = getAdapterPosition();
                                    // teamMembers is pointed at the same list before fetching, so
                                    // the index written back by SubMemberListTask matches the
                                    // tapped position.
                                    NewUser.this.teamMembers = NewUser.this.visibleMembers;
                                    TeamMember member = visibleMembers.get(getAdapterPosition());
                                    // Values are joined with "[,]" and the third slot is left
                                    // empty; a member "A" at level 1 starts "A[,]1[,][,]" followed
                                    // by customerId and the rest.
                                    memberQuery = member.name + "[,]" + member.getLevel() + "[,][,]" + member.customerId + "[,]" + member.premiumStatus + "[,]" + member.color + "[,]" + member.consultantNo + "[,]" + member.instantLevel + "[,]" + member.personalOrderPoint + "[,]" + member.groupOrderPoint + "[,]" + member.firstGenerationCount + "[,]" + member.hasSubMember + "[,]" + member.requestId;
                                    NewUser.this.loadingDialog.show();
                                    new SubMemberListTask().execute();

                                } else {
                                    recyclerView.toggleItemsGroup(getAdapterPosition());
                                    backImage.setImageResource( R.drawable.b_ic_minus2 );
                                }
                            }
                        } else {
                            if (swipeLayout.isOpened()) {
                                swipeLayout.close( true );
                            } else {
                                swipeLayout.open( true );
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the top-level member tree at depth 0 from part1.Objects and then creates the adapter;
     * both lists are reset first so a failed load leaves them empty.
     */
    public class MemberListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            visibleMembers = new ArrayList<>();
            teamMembers = new ArrayList<>();
            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add( new Pair<>( "access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "" ) );
            nameValuePairs.add( new Pair<>( APP.defaultText1, APP.defaultText2 ) );
            nameValuePairs.add( new Pair<>( "param1", APP.encrypt( APP.currentUser != null ? APP.currentUser.getTimeout() : "" ) ) );
            nameValuePairs.add( new Pair<>( "param2", APP.encrypt("") ) );
            nameValuePairs.add( new Pair<>( "param3", APP.encrypt( "" ) ) );
            nameValuePairs.add( new Pair<>( "param4", APP.encrypt( "" ) ) );
            nameValuePairs.add( new Pair<>( "param5", APP.encrypt( "" ) ) );
            nameValuePairs.add( new Pair<>( "param6", APP.encrypt( APP.country.pathId ) ) );
            nameValuePairs.add( new Pair<>( "param7", APP.encrypt( APP.country.getTitle() ) ) );
            nameValuePairs.add( new Pair<>( "param8", APP.encrypt( "A" ) ) );

            String url = "https://backend.example/app/mobil" +  "/get_team_member_data_list.php";
            String result = "catch";
            try {
                // A null or empty decrypted response gives "false"; any exception leaves "catch",
                // and both show the connection error.
                String data = APP.decrypt( APP.postForm( nameValuePairs, url ) );
                if (data != null && !data.contentEquals( "" )) {
                    String loginToken = new JSONObject( data ).getString( "token" );
                    if (loginToken.contentEquals( "LOGOUT" )) {
                        result = "login";
                    } else {
                        if (!loginToken.contentEquals( "" )) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix( loginToken );
                            }
                            APP.updateUserSession( false );
                        }
                        JSONObject jObj = new JSONObject( data ).getJSONObject( "part1" );
                        visibleMembers = (List<TeamMember>) parseMembers( jObj.getJSONArray("Objects"), 0 );
                        // teamMembers becomes a separate list holding the same member objects, so
                        // later changes to a member appear in both lists.
                        teamMembers.addAll(visibleMembers);
                        result = "true";
                    }
                } else {
                    result = "false";
                }
            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String resultCode) {
            if (NewUser.this.loadingDialog != null) {
                NewUser.this.loadingDialog.dismiss();
            }
            if (resultCode.contentEquals( "login" )) {
                APP.updateUserSession( true );
                Intent intent = new Intent( NewUser.this.activity, Main.class );
                intent.putExtra( "call_type", "login" );
                intent.addFlags( 339738624 );
                startActivity( intent );
            } else if (resultCode.contentEquals( "true" )) {
                // The adapter is only created after a successful load, because its constructor
                // takes the visibleMembers that exist at that moment.
                teamAdapter = new TeamMemberAdapter(activity, memberList);
                memberList.setAdapter( teamAdapter );
            } else {
                APP.showStatus(NewUser.this.activity, 1, NewUser.this.getResources().getString( R.string.s_unexpected_connection_error_has_occured ) );
            }
        }
    }

    /**
     * Sends every collected value encrypted as a numbered multipart field, adds the photo when one
     * was chosen, and reads back an OK or FAIL result with a message.
     */
    public class NewAccountSubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            MultipartClient c = new MultipartClient( NewUser.this.activity );
            c.addBytesPart( APP.defaultText1, APP.defaultText2 );
            c.addBytesPart( "param1", APP.encrypt( firstName ) );
            c.addBytesPart( "param2", APP.encrypt( lastName ) );
            c.addBytesPart( "param3", APP.encrypt( email ) );
            c.addBytesPart( "param4", APP.encrypt( password ) );
            c.addBytesPart( "param5", APP.encrypt( phoneNumber ) );
            c.addBytesPart( "param6", APP.encrypt( secondaryPhone ) );
            c.addBytesPart( "param7", APP.encrypt( taxNumber ) );
            c.addBytesPart( "param8", APP.encrypt( APP.regId ) );
            c.addBytesPart( "param9", APP.encrypt( "A" ) );
            c.addBytesPart( "param10", APP.encrypt( APP.appVersion ) );
            c.addBytesPart( "param11", APP.encrypt( APP.country.getTitle() ) );
            c.addBytesPart( "param12", APP.encrypt( notifySms ) );
            c.addBytesPart( "param13", APP.encrypt( "" ) );
            c.addBytesPart( "param14", APP.encrypt( notifyEmail ) );
            c.addBytesPart( "param15", APP.encrypt( notifyPush ) );
            c.addBytesPart( "param16", APP.encrypt( countryId ) );
            c.addBytesPart( "param17", APP.encrypt( dropdown8Id ) );
            c.addBytesPart( "param18", APP.encrypt( countryName ) );
            c.addBytesPart( "param19", APP.encrypt( address ) );
            c.addBytesPart( "param20", APP.encrypt( dropdown10Id ) );
            c.addBytesPart( "param21", APP.encrypt( "" ) );
            c.addBytesPart( "param22", APP.encrypt( sponsorNumber ) );
            c.addBytesPart( "param23", APP.encrypt( "" ) );
            c.addBytesPart( "param24", APP.encrypt( referralNote ) );
            // When a user is logged in, param25 carries that user's timeout value; otherwise it
            // carries the sponsor's requestId, which is empty outside sponsor mode.
            c.addBytesPart( "param25", APP.encrypt( APP.currentUser != null ? APP.currentUser.getTimeout() : sponsorId ) );
            c.addBytesPart( "param26", APP.encrypt( referralCode ) );
            c.addBytesPart( "param27", APP.encrypt( notifyNewsletter ) );
            c.addBytesPart( "param28", APP.encrypt( regionId ) );
            if (photoUri != null) {
                c.addImagePart( "file", photoFileName, photoPath );
            }

            Document document;
            String url = "https://backend.example/app/mobil" +  "/account_panel/new_account.php";
            String data = c.sendPost( url );
            String result = "false";
            // Only null and "fail" skip parsing; an empty response fails in the XML parser and
            // ends as "false".
            if (data != null && !data.contentEquals( "fail" )) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(data.getBytes());
                    document = dBuilder.parse(stream);
                    ArrayList<String[]> values = new ArrayList<>();
                    String loginToken = "";
                    for (int i=0; i< document.getElementsByTagName("row").getLength(); i++) {
                        loginToken = APP.decrypt( APP.getXmlValue( document, "token") );
                        resultPart1 = APP.decrypt( APP.getXmlValue( document, "part1") );
                        resultPart2 = APP.decrypt( APP.getXmlValue( document, "part2") );
                    }
                    if (loginToken.contentEquals( "LOGOUT" )) {
                        result = "login";
                    } else {
                        if (!loginToken.contentEquals( "" )) {
                            if (APP.currentUser != null) {
                                APP.currentUser.setSuffix( loginToken );
                            }
                            APP.updateUserSession( false );
                        }
                        // "OK" gives "true" and "FAIL" gives "error"; any other value stays
                        // "false" and shows the generic connection error.
                        if (resultPart1.contentEquals( "OK" )) {
                            result = "true";
                        } else if (resultPart1.contentEquals( "FAIL" )) {
                            result = "error";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String resultCode) {
            if (NewUser.this.loadingDialog != null) {
                NewUser.this.loadingDialog.dismiss();
            }
            if (resultCode.contentEquals( "login" )) {
                APP.updateUserSession( true );
                Intent intent = new Intent( NewUser.this.activity, Main.class );
                intent.putExtra( "call_type", "login" );
                intent.addFlags( 339738624 );
                startActivity( intent );
            } else if (resultCode.contentEquals( "true" )) {
                // Success and server-side failure both show the server's resultPart2 text, with
                // status 0 and 2; status 1 carries the generic connection error.
                APP.showStatus(NewUser.this.activity, 0, NewUser.this.resultPart2 );
            } else if (resultCode.contentEquals( "error" )) {
                APP.showStatus(NewUser.this.activity, 2, NewUser.this.resultPart2 );
            } else {
                APP.showStatus(NewUser.this.activity, 1, NewUser.this.getResources().getString( R.string.s_unexpected_connection_error_has_occured ) );
            }
        }
    }

    /**
     * Loads one pick list chosen by loadMode and, for cities and regions, opens a SelectionDialog
     * whose dismiss listener gets this task and the dialog.
     */
    public class OptionListTask extends AsyncTask<String, Void, String> {
        /**
         * Exposes the activity to the dismiss listener classes, which receive the task rather than
         * the activity.
         */
        public final NewUser outer = NewUser.this;

        @Override
        protected String doInBackground(String... params) {
            // Cities and regions are reset before each load, while countries is not, so a mode 0
            // load appends to the list AccountSettingTask filled.
            if (loadMode == 1) {
                cities = new ArrayList<>();
            } else if (loadMode == 3) {
                regions = new ArrayList<>();
            }
            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add( new Pair<>( "access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "" ) );
            nameValuePairs.add( new Pair<>( APP.defaultText1, APP.defaultText2 ) );
            String data;
            // Mode 0 loads countries, 1 cities and 3 regions
            if (loadMode == 0) {
                // The country request sends an empty param1 and the language id.
                nameValuePairs.add( new Pair<>( "param1", APP.encrypt( "" ) ) );
                nameValuePairs.add( new Pair<>( "param2", APP.encrypt( "A" ) ) );
                nameValuePairs.add( new Pair<>( "param3", APP.encrypt( APP.languageId ) ) );
                data = APP.postForm( nameValuePairs, "https://backend.example/app/mobil" + "/account_panel/get_country_data_list.php" );
            } else if (loadMode == 1) {
                nameValuePairs.add( new Pair<>( "param1", APP.encrypt( selectedCountry.pathId ) ) );
                nameValuePairs.add( new Pair<>( "param2", APP.encrypt( selectedCountry.getTitle() ) ) );
                nameValuePairs.add( new Pair<>( "param3", APP.encrypt( "A" ) ) );
                // The region code is added as param4 only when one is set, which can narrow the
                // city list.
                if (!regionCode.contentEquals( "" )  ) {
                    nameValuePairs.add( new Pair<>( "param4", APP.encrypt( regionCode ) ) );
                }
                data = APP.postForm( nameValuePairs, "https://backend.example/app/mobil" +  "/account_panel/get_city_data_list.php" );
            } else if (loadMode != 3) {
                data = "";
            } else {
                nameValuePairs.add( new Pair<>( "param1", APP.encrypt( selectedCountry.pathId ) ) );
                nameValuePairs.add( new Pair<>( "param2", APP.encrypt( selectedCountry.getTitle() ) ) );
                nameValuePairs.add( new Pair<>( "param3", APP.encrypt( "A" ) ) );
                data = APP.postForm( nameValuePairs, "https://backend.example/app/mobil" + "/account_panel/get_region_data_list.php" );
            }

            Document document;
            if (data != null && !data.contentEquals( "" ) && !data.contentEquals( "fail" )) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(data.getBytes());
                    document = dBuilder.parse(stream);
                    String[] parts = new String[0];
                    String loginToken = "";
                    for (int i=0; i< document.getElementsByTagName("row").getLength(); i++) {
                        loginToken = APP.decrypt( APP.getXmlValue( document, "token") );
                        // Items are split on "[##]" with limit -1 so trailing empty items are
                        // kept; a first item that is empty means the list is empty, for example
                        // "a[#]b[##]c[#]d" gives two items of two values each.
                        parts = APP.decrypt( APP.getXmlValue( document, "part1") ).split("\\[##\\]", -1);
                    }
                    if (loginToken.contentEquals( "LOGOUT" )) {
                        return "login";
                    }
                    if (!loginToken.contentEquals( "" )) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix( loginToken );
                        }
                        APP.updateUserSession( false );
                    }
                    if (!parts[0].contentEquals( "" )) {
                        if (loadMode == 0) {
                            String[] resultPart;
                            ArrayList<Card> cardList;
                            String[] parts2, parts3;
                            for (int i=0; i< parts.length; i++) {
                                resultPart = parts[i].split("\\[#\\]");
                                cardList = new ArrayList<>();
                                // A country's eighth value, when present, holds cards separated by
                                // "[--]", each card holding up to three values separated by "[-]".
                                if (resultPart.length > 7 && !resultPart[7].contentEquals( "" ) ) {
                                    parts2 = resultPart[7].split("\\[--\\]");
                                    for (int i2=0; i2< parts2.length; i2++) {
                                        parts3 = parts2[i2].split("\\[-\\]");
                                        cardList.add(new Card(parts3.length > 0 ? parts3[0] : "", parts3.length > 1 ? parts3[1] : "", parts3.length > 2 ? parts3[2] : ""));
                                    }
                                }
                                // Missing trailing values become empty strings, so a short record
                                // still builds a Path.
                                Path item2 = new Path(resultPart.length > 0 ? resultPart[0] : "", resultPart.length > 1 ? resultPart[1] : "", resultPart.length > 2 ? resultPart[2] : "", resultPart.length > 3 ? resultPart[3] : "",resultPart.length > 4 ? resultPart[4] : "", resultPart.length > 5 ? resultPart[5] : "", resultPart.length > 6 ? resultPart[6] : "", cardList);
                                countries.add(item2);
                            }
                        } else if (loadMode == 1) {
                            String[] resultPart;
                            for (int i=0; i< parts.length; i++) {
                                resultPart = parts[i].split("\\[#\\]");
                                // Each city keeps up to three values; reviewText is the one shown
                                // in the dialog.
                                Review item = new Review(resultPart.length > 0 ? resultPart[0] : "", resultPart.length > 1 ? resultPart[1] : "", resultPart.length > 2 ? resultPart[2] : "");
                                cities.add(item);
                            }
                        } else if (loadMode == 3) {
                            String[] resultPart;
                            for (int i=0; i< parts.length; i++) {
                                resultPart = parts[i].split("\\[#\\]");
                                // Each region keeps up to four values; slotName is the one shown
                                // in the dialog and later sent as regionId.
                                Slot item2 = new Slot(resultPart.length > 0 ? resultPart[0] : "", resultPart.length > 1 ? resultPart[1] : "", resultPart.length > 2 ? resultPart[2] : "", resultPart.length > 3 ? resultPart[3] : "");
                                regions.add(item2);
                            }
                        }
                    }
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String resultCode) {
            if (NewUser.this.loadingDialog != null) {
                NewUser.this.loadingDialog.dismiss();
            }
            if (resultCode.contentEquals( "login" )) {
                APP.updateUserSession( true );
                Intent intent = new Intent( NewUser.this.activity, Main.class );
                intent.putExtra( "call_type", "login" );
                intent.addFlags( 339738624 );
                startActivity( intent );
            } else if (resultCode.contentEquals( "true" )) {
                SelectionDialog selectionDialog;
                DialogInterface.OnDismissListener dismissListener;
                if (loadMode == 1) {
                    ArrayList<String> listItems = new ArrayList<>();
                    for (int i = 0; i < cities.size(); i++) {
                        listItems.add( cities.get( i ).reviewText );
                    }
                    // City and region dialogs use the same title and start value, and differ only
                    // in their items and dismiss listener.
                    selectionDialog = new SelectionDialog( activity, listItems, passwordLabel, 0 );
                    dismissListener = new AddressDismissListener( this, selectionDialog );
                } else {
                    if (loadMode != 3) {
                        return;
                    }
                    ArrayList<String> listItems = new ArrayList<>();
                    for (int i = 0; i < regions.size(); i++) {
                        listItems.add( regions.get( i ).slotName );
                    }
                    selectionDialog = new SelectionDialog( activity, listItems, passwordLabel, 0 );
                    dismissListener = new DistrictDismissListener( this, selectionDialog );
                }
                selectionDialog.setOnDismissListener( dismissListener );
                selectionDialog.show();
            } else {
                APP.showStatus(NewUser.this.activity, 1, NewUser.this.getResources().getString( R.string.s_unexpected_connection_error_has_occured ) );
            }
        }
    }

    /**
     * Loads the form definition and fills the row list, the toggle list, the countries and both
     * character sets; onPostExecute then draws them and, in sponsor mode, starts the member load.
     */
    public class AccountSettingTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The lists are replaced at the start, so a failed load leaves empty lists and the
            // form draws nothing.
            accountFields = new ArrayList<>();
            accountSwitches = new ArrayList<>();
            countries = new ArrayList<>();
            ArrayList<Pair<String, String>> nameValuePairs = new ArrayList<>();
            nameValuePairs.add( new Pair<>( "access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : "" ) );
            nameValuePairs.add( new Pair<>( APP.defaultText1, APP.defaultText2 ) );
            nameValuePairs.add( new Pair<>( "param1", APP.encrypt( APP.currentUser != null ? APP.currentUser.getTimeout() : "" ) ) );
            nameValuePairs.add( new Pair<>( "param2", APP.encrypt( APP.country.getTitle() ) ) );
            nameValuePairs.add( new Pair<>( "param3", APP.encrypt( "A" ) ) );
            nameValuePairs.add( new Pair<>( "param4", APP.encrypt( callType ) ) );

            Document document;
            String url = "https://backend.example/app/mobil" +  "/account_panel/get_new_account_setting_list.php";
            String data = APP.postForm( nameValuePairs, url );
            if (data != null && !data.contentEquals( "" ) && !data.contentEquals( "fail" )) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    InputStream stream = new ByteArrayInputStream(data.getBytes());
                    document = dBuilder.parse(stream);
                    String[] parts = new String[0], parts2 = new String[0], parts3 = new String[0];
                    String loginToken = "";
                    for (int i=0; i< document.getElementsByTagName("row").getLength(); i++) {
                        loginToken = APP.decrypt( APP.getXmlValue( document, "token") );
                        // part1 (rows) and part2 (toggles) split on "[--]", part4 (countries) on
                        // "[##]"; limit -1 keeps trailing empty entries.
                        parts = APP.decrypt( APP.getXmlValue( document, "part1") ).split("\\[--\\]", -1);
                        parts2 = APP.decrypt( APP.getXmlValue( document, "part2") ).split("\\[--\\]", -1);
                        parts3 = APP.decrypt( APP.getXmlValue( document, "part4") ).split("\\[##\\]", -1);
                        numericSymbols = APP.decrypt( APP.getXmlValue( document, "part5") );
                        emailSymbols = APP.decrypt( APP.getXmlValue( document, "part6") );
                    }
                    if (loginToken.contentEquals( "LOGOUT" )) {
                        return "login";
                    }
                    if (!loginToken.contentEquals( "" )) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix( loginToken );
                        }
                        APP.updateUserSession( false );
                    }
                    // Each row's values are separated by "[-]"; the sixth value holds options
                    // separated by "[##]", each made of "[#]"-separated values.
                    if (!parts[0].contentEquals( "" )) {
                        String[] resultPart, parts4, parts1;
                        ArrayList<Option> optionList;
                        for (int i=0; i< parts.length; i++) {
                            resultPart = parts[i].split("\\[-\\]");
                            optionList = new ArrayList<>();
                            if (resultPart.length > 5 && !resultPart[5].contentEquals( "" ) ) {
                                parts1 = resultPart[5].split("\\[##\\]");
                                for (int i2=0; i2< parts1.length; i2++) {
                                    parts4 = parts1[i2].split("\\[#\\]");
                                    optionList.add(new Option(parts4.length > 0 ? parts4[0] : "", parts4.length > 1 ? parts4[1] : "", parts4.length > 2 ? parts4[2] : ""));
                                }
                            }
                            // The sixth value is used for the option list and the seventh is
                            // passed as the last string, so "A[-]B[-]C[-]D[-]E[-]x[#]y[#]z[-]G"
                            // gives strings A to E, one option (x, y, z) and G.
                            Survey item = new Survey(resultPart.length > 0 ? resultPart[0] : "", resultPart.length > 1 ? resultPart[1] : "", resultPart.length > 2 ? resultPart[2] : "", resultPart.length > 3 ? resultPart[3] : "", resultPart.length > 4 ? resultPart[4] : "",  resultPart.length > 6 ? resultPart[6] : "", optionList);
                            accountFields.add(item);
                        }
                    }
                    if (!parts2[0].contentEquals( "" )) {
                        String[] value;
                        for (int i=0; i< parts2.length; i++) {
                            value = parts2[i].split("\\[-\\]");
                            // Each toggle keeps up to five "[-]"-separated values, with empty
                            // strings for any that are missing.
                            AccountSwitch switch1 = new AccountSwitch(value.length > 0 ? value[0] : "", value.length> 1 ? value[1] : "", value.length > 2 ? value[2] : "", value.length > 3 ? value[3] : "", value.length > 4 ? value[4] : "");
                            accountSwitches.add(switch1);
                        }
                    }
                    if (!parts3[0].contentEquals( "" )) {
                        ArrayList<Card> cardList;
                        String[] countryParts, cardParts, cardValues;
                        for (int i=0; i< parts3.length; i++) {
                            countryParts = parts3[i].split("\\[#\\]");
                            cardList = new ArrayList<>();
                            // Countries use the same layout as the mode 0 list in OptionListTask:
                            // seven values followed by an optional card list.
                            if (countryParts.length > 7 && !countryParts[7].contentEquals( "" ) ) {
                                cardParts = countryParts[7].split("\\[--\\]");
                                for (int i2=0; i2< cardParts.length; i2++) {
                                    cardValues = cardParts[i2].split("\\[-\\]");
                                    cardList.add(new Card(cardValues.length > 0 ? cardValues[0] : "", cardValues.length > 1 ? cardValues[1] : "", cardValues.length > 2 ? cardValues[2] : ""));
                                }
                            }
                            Path item2 = new Path(countryParts.length > 0 ? countryParts[0] : "", countryParts.length > 1 ? countryParts[1] : "", countryParts.length > 2 ? countryParts[2] : "", countryParts.length > 3 ? countryParts[3] : "",countryParts.length > 4 ? countryParts[4] : "", countryParts.length > 5 ? countryParts[5] : "", countryParts.length > 6 ? countryParts[6] : "", cardList);
                            countries.add(item2);
                        }
                    }
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String resultCode) {
            // On success the rows and toggles are drawn; in sponsor mode the spinner stays up for
            // MemberListTask to dismiss, otherwise it is dismissed here and the member list is
            // hidden.
            if (resultCode.contentEquals( "login" )) {
                APP.updateUserSession( true );
                Intent intent = new Intent( NewUser.this.activity, Main.class );
                intent.putExtra( "call_type", "login" );
                intent.addFlags( 339738624 );
                startActivity( intent );
            } else if (resultCode.contentEquals( "true" )) {

                rebuildAccountFields(NewUser.this);
                rebuildAccountSwitches(NewUser.this);
                if (NewUser.this.callType.contentEquals( "2" )) {
                    NewUser.this.memberList.setVisibility( View.VISIBLE );
                    new MemberListTask().execute();
                } else {
                    if (NewUser.this.loadingDialog != null) {
                        NewUser.this.loadingDialog.dismiss();
                    }
                    NewUser.this.memberList.setVisibility( View.GONE );
                }
            } else {
                if (NewUser.this.loadingDialog != null) {
                    NewUser.this.loadingDialog.dismiss();
                }
                APP.showStatus(NewUser.this.activity, 1, NewUser.this.getResources().getString( R.string.s_unexpected_connection_error_has_occured ) );
            }
        }
    }

}
