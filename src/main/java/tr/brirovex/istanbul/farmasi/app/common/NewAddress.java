package tr.brirovex.istanbul.farmasi.app.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import me.dkzwm.widget.fet.FormattedEditText;

import org.w3c.dom.Document;

import app.core.screen.common.ui.BaseFragmentActivity;
import app.data.Option;
import app.data.Survey;
import app.dialog.SelectionDialog;
import app.product.menu.AddressFieldClickListener;
import app.product.menu.AddressFieldFocusListener;
import app.product.menu.AddressFieldWatcher;
import app.product.menu.AddressTextWatcher;
import app.product.menu.AddressTypePickerListener;
import app.product.menu.AreaDismissListener;
import app.product.menu.DistrictDismissListener;
import app.product.menu.FormattedFieldFocusListener;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

// The address form: the twin of NewUser's form (the same Survey rows, field types and pickers), saving a new
// address of the given type; AddressList reloads when it closes.
public class NewAddress extends BaseFragmentActivity {
    public ArrayList<Survey> formFields;
    public HashMap<String, Integer> iconsByType;
    public LinearLayout fieldContainer;
    public String addressType = "";
    public int selectedIndex = -1;
    public String selectedOption = "";
    // 0 country, 1 city, 2 district (from the city's list), 3 region
    public int requestType = 0;
    public String cityKey = "", cityName = "", districtParent = "", regionName = "", districtName = "";
    public ArrayList<String> stringOptions = new ArrayList<>();
    public ArrayList<Option> countries, cities, regions;
    public Option selectedCountry, selectedRegion;
    public String resultStatus = "", resultMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_new_address);

        String title = getIntent().getStringExtra("title");
        if (getIntent().hasExtra("address_type")) {
            addressType = getIntent().getStringExtra("address_type");
        }

        iconsByType = new HashMap<>();
        iconsByType.put("7", R.drawable.ic_new_dropdown);
        iconsByType.put("27", R.drawable.ic_new_dropdown);
        iconsByType.put("8", R.drawable.ic_new_dropdown);
        iconsByType.put("10", R.drawable.ic_new_dropdown);
        iconsByType.put("4", R.drawable.ic_new_keyboard);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        TextView textView = findViewById(R.id.tv_title);
        textView.setTextColor(getResources().getColor(R.color.a_black11));
        textView.setText(title);
        ImageView backButton = findViewById(R.id.img_left);
        backButton.setImageResource(R.drawable.b_ic_prew_white);
        backButton.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout topLeft = findViewById(R.id.top_left);
        topLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fieldContainer = findViewById(R.id.lay_main);

        TextView doneButton = findViewById(R.id.tv_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fieldContainer.clearFocus();
                for (int i = 0; i < formFields.size(); i++) {
                    Survey survey = formFields.get(i);
                    if (survey.surveyTitle.contains("*") && fieldValue(survey).trim().contentEquals("")) {
                        APP.showStatus(activity, 2, getString(R.string.s_please_enter_x, survey.surveyTitle.replaceAll("\\*", "").trim()));
                        return;
                    }
                }
                loadingDialog.show();
                new SaveAddressTask().execute();
            }
        });

        loadingDialog.show();
        new AddressSettingTask().execute();
    }

    // What a row holds: the picked names for the pickers, the typed text for the rest.
    public String fieldValue(Survey survey) {
        if (survey.endDate.contentEquals("7")) {
            return selectedCountry != null ? selectedCountry.optionValue : "";
        } else if (survey.endDate.contentEquals("27")) {
            return selectedRegion != null ? selectedRegion.optionValue : "";
        } else if (survey.endDate.contentEquals("8")) {
            return cityName;
        } else if (survey.endDate.contentEquals("10")) {
            return districtName;
        }
        return survey.surveyId;
    }

    public static void renderFormFields(NewAddress screen) {
        LayoutInflater inflater = LayoutInflater.from(screen.activity);
        screen.fieldContainer.removeAllViews();

        for (int i = 0; i < screen.formFields.size(); i++) {
            Survey survey = screen.formFields.get(i);
            View inflate = inflater.inflate(R.layout.c_item_new_account, null);
            LinearLayout layBack = inflate.findViewById(R.id.lay_back);
            LinearLayout leftLayout = inflate.findViewById(R.id.lay_left);
            SimpleDraweeView iconView = inflate.findViewById(R.id.left_img);
            ImageView rightImage = inflate.findViewById(R.id.right_image);
            TextView textView = inflate.findViewById(R.id.title);
            TextView hintView = inflate.findViewById(R.id.hint);
            EditText editText = inflate.findViewById(R.id.input);
            FormattedEditText maskedView = inflate.findViewById(R.id.input_phone);

            hintView.setText(survey.surveyTitle);
            textView.setHint(survey.surveyTitle);
            editText.setHint(survey.surveyTitle);
            editText.setText(survey.surveyId);
            editText.setOnFocusChangeListener(new AddressFieldFocusListener(screen, i, editText));
            editText.addTextChangedListener(new AddressTextWatcher(screen, i));

            if (screen.iconsByType.get(survey.endDate) != null) {
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(screen.iconsByType.get(survey.endDate));
            } else {
                rightImage.setVisibility(View.GONE);
            }
            if (survey.endDate.contentEquals("12")) {
                int height = screen.getResources().getDimensionPixelSize(R.dimen.dp150);
                layBack.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }

            if (survey.endDate.contentEquals("7") || survey.endDate.contentEquals("27")
                    || survey.endDate.contentEquals("8") || survey.endDate.contentEquals("10")) {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(screen.fieldValue(survey));
                inflate.setOnClickListener(new AddressFieldClickListener(screen, textView, i, survey));
            } else if (survey.endDate.contentEquals("2")) {
                textView.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                maskedView.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                ArrayList<Option> options = survey.options;
                iconView.setImageURI(options.get(survey.responseCount).optionValue);
                maskedView.setHint(options.get(survey.responseCount).optionText);
                maskedView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(options.get(survey.responseCount).optionHint.length()) });
                maskedView.setMark("#");
                maskedView.setFormatStyle(options.get(survey.responseCount).optionHint);
                maskedView.setText(survey.surveyId);
                maskedView.addTextChangedListener(new AddressFieldWatcher(screen, i));
                leftLayout.setOnClickListener(new AddressTypePickerListener(screen, options, survey, i, iconView, maskedView));
                editText.setOnFocusChangeListener(null);
                maskedView.setOnFocusChangeListener(new FormattedFieldFocusListener(screen, i, maskedView));
            } else {
                editText.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                inflate.setOnClickListener(null);
                if (survey.endDate.contentEquals("4")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (survey.endDate.contentEquals("12")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                }
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            screen.fieldContainer.addView(inflate);
        }
    }

    public void logout() {
        APP.updateUserSession(true);
        Intent intent = new Intent(activity, Main.class);
        intent.putExtra("call_type", "login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
    }

    // Reads the reply's token (LOGOUT or a new access token); false when the session has ended.
    public static boolean keepSession(String token) {
        if (token.contentEquals("LOGOUT")) {
            return false;
        }
        if (!token.contentEquals("")) {
            if (APP.currentUser != null) {
                APP.currentUser.setSuffix(token);
            }
            APP.updateUserSession(false);
        }
        return true;
    }

    public ArrayList<Pair<String, String>> newParams() {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
        params.add(new Pair<>(APP.defaultText1, APP.defaultText2));
        return params;
    }

    // The form's rows (value, title, required, -, type, phone prefixes, restricted) and the countries.
    public class AddressSettingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            formFields = new ArrayList<>();
            countries = new ArrayList<>();
            ArrayList<Pair<String, String>> params = newParams();
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            params.add(new Pair<>("param2", APP.encrypt(APP.country.getTitle())));
            params.add(new Pair<>("param3", APP.encrypt("A")));
            params.add(new Pair<>("param4", APP.encrypt(addressType)));
            String data = APP.postForm(params, "https://service.example/mobil" + "/cart_controls/get_new_address_setting_list.php");
            if (data != null && !data.contentEquals("") && !data.contentEquals("fail")) {
                try {
                    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes()));
                    String token = "";
                    String[] parts = new String[0], countryParts = new String[0];
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        parts = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[--\\]", -1);
                        countryParts = APP.decrypt(APP.getXmlValue(document, "part2")).split("\\[##\\]", -1);
                    }
                    if (!keepSession(token)) {
                        return "login";
                    }
                    if (!parts[0].contentEquals("")) {
                        for (int i = 0; i < parts.length; i++) {
                            String[] row = parts[i].split("\\[-\\]");
                            ArrayList<Option> options = new ArrayList<>();
                            if (row.length > 5 && !row[5].contentEquals("")) {
                                String[] prefixes = row[5].split("\\[##\\]");
                                for (int j = 0; j < prefixes.length; j++) {
                                    String[] prefix = prefixes[j].split("\\[#\\]");
                                    options.add(new Option(prefix.length > 0 ? prefix[0] : "", prefix.length > 1 ? prefix[1] : "", prefix.length > 2 ? prefix[2] : ""));
                                }
                            }
                            formFields.add(new Survey(row.length > 0 ? row[0] : "", row.length > 1 ? row[1] : "", row.length > 2 ? row[2] : "",
                                    row.length > 3 ? row[3] : "", row.length > 4 ? row[4] : "", row.length > 6 ? row[6] : "", options));
                        }
                    }
                    if (!countryParts[0].contentEquals("")) {
                        for (int i = 0; i < countryParts.length; i++) {
                            String[] row = countryParts[i].split("\\[#\\]");
                            countries.add(new Option(row.length > 0 ? row[0] : "", row.length > 1 ? row[1] : "", row.length > 2 ? row[2] : ""));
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
        protected void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {
                logout();
            } else if (result.contentEquals("true")) {
                renderFormFields(NewAddress.this);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    // Cities (requestType 1) or regions (3) of the chosen country, then the picker.
    public class LoadOptionsTask extends AsyncTask<String, Void, String> {
        public NewAddress newAddress = NewAddress.this;

        @Override
        protected String doInBackground(String... args) {
            ArrayList<Pair<String, String>> params = newParams();
            params.add(new Pair<>("param1", APP.encrypt(selectedCountry.optionText)));
            params.add(new Pair<>("param2", APP.encrypt(selectedCountry.optionHint)));
            params.add(new Pair<>("param3", APP.encrypt("A")));
            String data;
            if (requestType == 1) {
                cities = new ArrayList<>();
                if (!districtParent.contentEquals("")) {
                    params.add(new Pair<>("param4", APP.encrypt(districtParent)));
                }
                data = APP.postForm(params, "https://backend.example/app/mobil" + "/account_panel/get_city_data_list.php");
            } else {
                regions = new ArrayList<>();
                data = APP.postForm(params, "https://backend.example/app/mobil" + "/account_panel/get_region_data_list.php");
            }
            if (data != null && !data.contentEquals("") && !data.contentEquals("fail")) {
                try {
                    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes()));
                    String token = "";
                    String[] parts = new String[0];
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        parts = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]", -1);
                    }
                    if (!keepSession(token)) {
                        return "login";
                    }
                    if (!parts[0].contentEquals("")) {
                        for (int i = 0; i < parts.length; i++) {
                            String[] row = parts[i].split("\\[#\\]");
                            Option item = new Option(row.length > 0 ? row[0] : "", row.length > 1 ? row[1] : "", row.length > 2 ? row[2] : "");
                            if (requestType == 1) {
                                cities.add(item);
                            } else {
                                regions.add(item);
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
        protected void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {
                logout();
            } else if (result.contentEquals("true")) {
                ArrayList<String> items = new ArrayList<>();
                ArrayList<Option> source = requestType == 1 ? cities : regions;
                for (int i = 0; i < source.size(); i++) {
                    items.add(source.get(i).optionValue);
                }
                SelectionDialog dialog = new SelectionDialog(activity, items, selectedOption, 0);
                if (requestType == 1) {
                    dialog.setOnDismissListener(new DistrictDismissListener(this, dialog));
                } else {
                    dialog.setOnDismissListener(new AreaDismissListener(this, dialog));
                }
                dialog.show();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    // Sends the rows' values joined with [#] (in the form's order) and the picked country, city, district and region.
    public class SaveAddressTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < formFields.size(); i++) {
                if (i > 0) values.append("[#]");
                values.append(fieldValue(formFields.get(i)));
            }
            ArrayList<Pair<String, String>> params = newParams();
            params.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            params.add(new Pair<>("param2", APP.encrypt(addressType)));
            params.add(new Pair<>("param3", APP.encrypt(values.toString())));
            params.add(new Pair<>("param4", APP.encrypt(selectedCountry != null ? selectedCountry.optionText : "")));
            params.add(new Pair<>("param5", APP.encrypt(cityKey)));
            params.add(new Pair<>("param6", APP.encrypt(districtName)));
            params.add(new Pair<>("param7", APP.encrypt(districtParent)));
            params.add(new Pair<>("param8", APP.encrypt("A")));
            String data = APP.postForm(params, "https://service.example/mobil" + "/cart_controls/add_new_address_request.php");
            if (data != null && !data.contentEquals("") && !data.contentEquals("fail")) {
                try {
                    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes()));
                    String token = "";
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        resultStatus = APP.decrypt(APP.getXmlValue(document, "part1"));
                        resultMessage = APP.decrypt(APP.getXmlValue(document, "part2"));
                    }
                    if (!keepSession(token)) {
                        return "login";
                    }
                    if (resultStatus.contentEquals("OK")) {
                        return "true";
                    } else if (resultStatus.contentEquals("FAIL")) {
                        return "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.contentEquals("login")) {
                logout();
            } else if (result.contentEquals("true")) {
                APP.showStatusDialog(activity, 0, resultMessage, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else if (result.contentEquals("error")) {
                APP.showStatus(activity, 2, resultMessage);
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
