/*
 * Shows a paged list of incident cases fetched from a remote service, with type and period pickers
 * and a free-text search. onResume runs IncidentCaseDataLoader, which fetches the case rows along
 * with the header texts, the two filter option lists and the page size. IncidentCaseFilterTask
 * fetches only case rows for the current search and filter values. Both tasks post form pairs,
 * parse an XML reply, split rows on "[##]" and fields on "[#]", refresh the session token, and
 * hand their rows to showItems, which rebuilds the row views from incidentCases. currentPage,
 * pageDirection, pageSize and the selected indexes are shared by all of these steps.
 */
package tr.brirovex.istanbul.farmasi.app.left_side;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import androidx.core.util.Pair;

import app.network.ApiClient;

import app.data.IncidentCaseItem;
import app.dialog.SelectionDialog;
import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;

/**
 * An activity screen whose activity and loadingDialog members come from BaseFragmentActivity;
 * every task callback and click handler here runs against them.
 */
public class IncidentCase extends BaseFragmentActivity {

    public static final int DEFAULT_FILTER_INDEX = 0;

    public TextView titleText, topText1, topText2, topText3, topText4, topText5, pageNextText, pagePrevText, listButton, periodText, typeText;
    public SimpleDraweeView imageFirst, imageSecond;
    public TextView textFirst, textSecond;
    public LinearLayout contentLayout, newCaseLayout, pageNextLayout, pagePrevLayout, typeLayout, periodLayout;
    public EditText searchInput;

    /**
     * loadedCases is rebuilt by each filter run and copied into incidentCases only on success;
     * incidentCases is the list the adapter and showItems read.
     */
    public ArrayList<IncidentCaseItem> loadedCases, incidentCases;
    /**
     * pageSize stays null until the data loader's reply sets it, and every reader then falls back
     * to "10"; it must be numeric text because showItems parses it with Integer.parseInt.
     */
    public String searchHint, subtitle, pageSize;
    /**
     * summaryParts must hold at least five header texts, and rowParts at least two rows of three
     * or more "[#]" fields, or the loader's onPostExecute throws while filling the header.
     */
    public String[] summaryParts, rowParts;

    /**
     * Parallel lists: the name at index i pairs with the id at index i, and the pickers hand back
     * an index into the names.
     */
    public ArrayList<String> periodNames, typeNames;
    public ArrayList<String> periodIds, typeIds;

    /**
     * searchText changes only when the list button is pressed, so paging reuses the last submitted
     * text rather than the live field; an index of -1 means no period or type has been picked.
     */
    public String searchText = "";
    public int selectedPeriodIndex = -1;
    public int selectedTypeIndex = -1;
    public int currentPage = 1;
    public int pageDirection = 0;  // 0 not requested yet, 1 next page, -1 previous page

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title extra is shown only until the first successful load replaces it with the
        // server's subtitle.
        final String title = getIntent().getStringExtra("title");
        setContentView(R.layout.z_layout_incident_case);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setTextColor(getResources().getColor(R.color.a_black11));
        titleText.setText(title);
        ImageView topMenuImg = (ImageView) findViewById(R.id.img_left);
        topMenuImg.setImageResource(R.drawable.b_ic_prew_white);
        topMenuImg.setColorFilter(getResources().getColor(R.color.a_black11));
        LinearLayout topMenuLayout = (LinearLayout) findViewById(R.id.top_left);
        topMenuLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });

        LinearLayout topLayout = (LinearLayout) findViewById(R.id.lay_top);
        contentLayout = (LinearLayout) findViewById(R.id.lay_main);

        newCaseLayout = (LinearLayout) findViewById(R.id.lay_new_case);
        newCaseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The add screen opens with an empty title; when it closes, onResume reloads this
                // list.
                startActivity(new Intent(activity, IncidentCaseAddNew.class).putExtra("title", ""));
            }
        });

        imageFirst = (SimpleDraweeView) findViewById(R.id.img1);
        imageSecond = (SimpleDraweeView) findViewById(R.id.img2);
        textFirst = (TextView) findViewById(R.id.tv1);
        textSecond = (TextView) findViewById(R.id.tv2);

        typeText = (TextView) findViewById(R.id.tv_type);
        periodText = (TextView) findViewById(R.id.tv_period);
        searchInput = (EditText) findViewById(R.id.et_search);

        listButton = (TextView) findViewById(R.id.tv_list);
        listButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is captured here once, and later page requests keep sending this saved
                // value.
                searchText = searchInput.getText().toString();
                // A new search always restarts at page 1 so it does not request an old page
                // number.
                resetPaging();
                loadingDialog.show();
                // The filter task runs even when the search text and both pickers are empty.
                new IncidentCaseFilterTask().execute();
            }
        });
        typeLayout = (LinearLayout) findViewById(R.id.lay_type);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker shows whatever typeNames holds at that moment, which is empty until
                // the first load succeeds.
                final SelectionDialog dialog = new SelectionDialog(activity, typeNames, getString(R.string.s_type), 0);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog2) {
                        dialog.dismiss();
                        // Only a selectedIndex above -1 counts as a choice; any other dismissal
                        // leaves the type filter and the list as they were.
                        if (dialog.selectedIndex > -1) {
                            selectedTypeIndex = dialog.selectedIndex;
                            typeText.setText(typeNames.get(selectedTypeIndex));
                            // The reload is posted to run 500 ms later on the main thread instead
                            // of running inside the dismiss callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetPaging();
                                    loadingDialog.show();
                                    new IncidentCaseFilterTask().execute();
                                }
                            }, 500);
                        }
                    }
                });
                dialog.show();
            }
        });

        periodLayout = (LinearLayout) findViewById(R.id.lay_period);
        periodLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works the same way as the type picker, but for periods, and stores
                // selectedPeriodIndex.
                final SelectionDialog dialog = new SelectionDialog(activity, periodNames, getString(R.string.s_period), 0);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog2) {
                        dialog.dismiss();
                        if (dialog.selectedIndex > -1) {
                            selectedPeriodIndex = dialog.selectedIndex;
                            periodText.setText(periodNames.get(selectedPeriodIndex));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    resetPaging();
                                    loadingDialog.show();
                                    new IncidentCaseFilterTask().execute();
                                }
                            }, 500);
                        }
                    }
                });
                dialog.show();
            }
        });

        pageNextLayout = (LinearLayout) findViewById(R.id.lay_page_next);
        pageNextLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The page number is raised before the request, so the task sends the new page.
                // From a reset (labels "1" and "2", direction 0), the first press only moves the
                // highlight to the "2" label. A second press with direction 1 gives currentPage 3:
                // the next label is set from 3 and the previous label shows "2". The two labels
                // thus act as a two-page window with the current page highlighted.
                currentPage++;
                if (pageDirection > 0) {
                    ApiClient.setNumberText(new StringBuilder(""), currentPage, pageNextText);
                    pagePrevText.setText(new StringBuilder("").append(currentPage - 1).toString());
                } else {
                    pageNextText.setSelected(true);
                    pagePrevText.setSelected(false);
                }
                pageDirection = 1;
                loadingDialog.show();
                // With no search, period or type set, the page comes from the unfiltered loader;
                // otherwise the filter task repeats the current filters for the new page.
                if (searchText.contentEquals("") && selectedPeriodIndex < 0 && selectedTypeIndex < 0) {
                    new IncidentCaseDataLoader().execute();
                } else {
                    new IncidentCaseFilterTask().execute();
                }
            }
        });
        pagePrevLayout = (LinearLayout) findViewById(R.id.lay_page_prew);
        pagePrevLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At page 1 the press does nothing. This matters because showItems can leave this
                // button enabled on page 1.
                if (currentPage > 1) {
                    currentPage--;
                    // Mirrors the next button. From page 3 after next presses (labels "2" and
                    // "3"), a press gives currentPage 2, and because the direction was not
                    // negative only the highlight moves to the "2" label.
                    if (pageDirection < 0) {
                        ApiClient.setNumberText(new StringBuilder(""), currentPage, pagePrevText);
                        pageNextText.setText(new StringBuilder("").append(currentPage + 1).toString());
                    } else {
                        pagePrevText.setSelected(true);
                        pageNextText.setSelected(false);
                    }
                    pageDirection = -1;
                    loadingDialog.show();
                    if (searchText.contentEquals("") && selectedPeriodIndex < 0 && selectedTypeIndex < 0) {
                        new IncidentCaseDataLoader().execute();
                    } else {
                        new IncidentCaseFilterTask().execute();
                    }
                }
            }
        });
        pageNextText = (TextView) findViewById(R.id.tv_page_next);
        pagePrevText = (TextView) findViewById(R.id.tv_page_prew);
        topText1 = (TextView) findViewById(R.id.tv_top1);
        topText2 = (TextView) findViewById(R.id.tv_top2);
        topText3 = (TextView) findViewById(R.id.tv_top3);
        topText4 = (TextView) findViewById(R.id.tv_top4);
        topText5 = (TextView) findViewById(R.id.tv_top5);

        // The lists exist before any load runs, because the loader only appends to them while they
        // are empty.
        periodNames = new ArrayList<String>();
        periodIds = new ArrayList<String>();
        typeNames = new ArrayList<String>();
        typeIds = new ArrayList<String>();
        // resetPaging writes to the page labels, so it must run after pageNextText and
        // pagePrevText are found above.
        resetPaging();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first start and the return from the add screen, reloads the
        // current page through the unfiltered loader, even if a search or filter is set.
        loadingDialog.show();
        new IncidentCaseDataLoader().execute();
    }

    /**
     * Requests one page of case rows matching the saved search text, period and type; it does not
     * touch the header texts or the option lists.
     */
    public class IncidentCaseFilterTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... aurl) {
            // Request Processes
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            // The list is recreated for each run. onPostExecute publishes it to incidentCases only
            // when the run succeeds.
            loadedCases = new ArrayList<IncidentCaseItem>();

            // The session token is the current user's suffix, or empty when there is no user; it
            // is the one value sent unencrypted besides the fixed pair below.
            nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            // A fixed key and value taken from APP are added to every request.
            nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            // The selected index picks the matching id. With no selection (-1), an encrypted empty
            // string is sent instead.
            nameValuePairs.add(new Pair<>("param2", APP.encrypt(selectedPeriodIndex > -1 ? periodIds.get(selectedPeriodIndex) : "")));
            nameValuePairs.add(new Pair<>("param3", APP.encrypt(selectedTypeIndex > -1 ? typeIds.get(selectedTypeIndex) : "")));
            nameValuePairs.add(new Pair<>("param4", APP.encrypt(searchText)));
            nameValuePairs.add(new Pair<>("param5", APP.encrypt("")));
            nameValuePairs.add(new Pair<>("param6", APP.encrypt(new StringBuilder("").append(currentPage).toString())));
            // Falls back to a page size of "10" when no loader reply has supplied one yet.
            nameValuePairs.add(new Pair<>("param7", APP.encrypt(pageSize == null ? "10" : pageSize)));
            nameValuePairs.add(new Pair<>("param8", APP.encrypt(APP.country.code)));
            nameValuePairs.add(new Pair<>("param9", APP.encrypt(APP.country.getTitle())));

            String response = ApiClient.postRequest(ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param10", APP.encrypt("A"))), "https://api.example/service/mobil", "/get_incident_case_filter_result.php", nameValuePairs);
            // A reply counts as failure when it is null, empty or exactly "fail"; in that case the
            // method returns "false".
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    String receivedToken = "";
                    String[] caseRows = new String[]{};

                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    // getXmlValue takes only the document, so every pass reads the same values.
                    // The loop amounts to one read when at least one row element exists. With no
                    // row element, the token stays empty and caseRows stays an empty array, so the
                    // caseRows[0] check below throws and the catch returns "false".
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        receivedToken = APP.decrypt(APP.getXmlValue(doc, "token"));
                        caseRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                    }

                    // A "LOGOUT" token ends the run with "login"; any other non-empty token
                    // replaces the user's suffix and updates the saved session.
                    if (receivedToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else if (!receivedToken.contentEquals("")) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix(receivedToken);
                        }
                        APP.updateUserSession(false);
                    }

                    // Splitting an empty string yields one empty element, so this check is what
                    // turns an empty reply into zero rows. For example, "a[#]b[#]c[##]d[#]e" gives
                    // two rows.
                    if (!caseRows[0].contentEquals("")) {
                        for (int l = 0; l < caseRows.length; l++) {
                            String[] rowParts = caseRows[l].split("\\[#\\]");

                            // Row fields beyond the fifth are ignored, and missing ones become "".
                            // This also covers trailing empty fields, which split drops:
                            // "a[#]b[#][#]" yields only a and b.
                            IncidentCaseItem newItem = new IncidentCaseItem(rowParts.length > 0 ? rowParts[0] : "",
                                    rowParts.length > 1 ? rowParts[1] : "",
                                    rowParts.length > 2 ? rowParts[2] : "",
                                    rowParts.length > 3 ? rowParts[3] : "",
                                    rowParts.length > 4 ? rowParts[4] : "");

                            loadedCases.add(newItem);
                        }
                    }
                    // Success is reported even when no rows were found, so an empty result clears
                    // the list.
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(String result) {
            // Show Processed Contents
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // On "login", the session is updated with true and Main is brought forward with
            // call_type "login", clearing the activities above it.
            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // Load Lists
                incidentCases = loadedCases;
                showItems();
            } else {
                // The same connection error message covers network failures, bad replies and parse
                // exceptions.
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Loads a page of cases without filters, together with the screen's header texts, tile rows,
     * page size and the period and type option lists.
     */
    public class IncidentCaseDataLoader extends AsyncTask<String, String, String> {
        /**
         * Each task instance collects its own rows here, so a new instance is needed for each
         * load.
         */
        public ArrayList<IncidentCaseItem> loaded = new ArrayList<IncidentCaseItem>();

        @Override
        public String doInBackground(String... aurl) {
            // Request Processes
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            nameValuePairs.add(new Pair<>("access_token", APP.currentUser != null ? APP.currentUser.getSuffix() : ""));
            nameValuePairs.add(new Pair<>(APP.defaultText1, APP.defaultText2));
            nameValuePairs.add(new Pair<>("param1", APP.encrypt(APP.currentUser != null ? APP.currentUser.getHost() : "")));
            nameValuePairs.add(new Pair<>("param2", APP.encrypt("")));
            // In this request the page number travels as param3 and the page size as param4,
            // unlike the filter task, which uses param6 and param7.
            nameValuePairs.add(new Pair<>("param3", APP.encrypt(new StringBuilder("").append(currentPage).toString())));
            nameValuePairs.add(new Pair<>("param4", APP.encrypt(pageSize == null ? "10" : pageSize)));
            nameValuePairs.add(new Pair<>("param5", APP.encrypt(APP.country.code)));
            nameValuePairs.add(new Pair<>("param6", APP.encrypt(APP.country.getTitle())));

            String response = ApiClient.postRequest(ApiClient.addParamAndCreateBuilder(nameValuePairs, new Pair<>("param7", APP.encrypt("A"))), "https://api.example/service/mobil", "/get_incident_case_customer_data_list.php", nameValuePairs);
            if (response != null && !response.contentEquals("") && !response.contentEquals("fail")) {
                try {
                    String receivedToken = "";
                    String[] caseRows = new String[]{};

                    String[] categoryRows = new String[]{};
                    String[] periodRows = new String[]{};

                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                        receivedToken = APP.decrypt(APP.getXmlValue(doc, "token"));
                        caseRows = APP.decrypt(APP.getXmlValue(doc, "part1")).split("\\[##\\]");
                        periodRows = APP.decrypt(APP.getXmlValue(doc, "part2")).split("\\[##\\]");
                        categoryRows = APP.decrypt(APP.getXmlValue(doc, "part3")).split("\\[##\\]");

                        // pageSize and the header fields are overwritten on every successful
                        // parse, not just the first one.
                        pageSize = APP.decrypt(APP.getXmlValue(doc, "part4"));
                        summaryParts = APP.decrypt(APP.getXmlValue(doc, "part5")).split("\\[#\\]");
                        rowParts = APP.decrypt(APP.getXmlValue(doc, "part6")).split("\\[##\\]");
                        searchHint = APP.decrypt(APP.getXmlValue(doc, "part7"));
                        subtitle = APP.decrypt(APP.getXmlValue(doc, "part8"));
                    }

                    if (receivedToken.contentEquals("LOGOUT")) {
                        return "login";
                    } else if (!receivedToken.contentEquals("")) {
                        if (APP.currentUser != null) {
                            APP.currentUser.setSuffix(receivedToken);
                        }
                        APP.updateUserSession(false);
                    }

                    // Rows are parsed the same way as in the filter task: an empty reply yields no
                    // rows, and each row is padded to five fields.
                    if (!caseRows[0].contentEquals("")) {
                        for (int l = 0; l < caseRows.length; l++) {
                            String[] caseParts = caseRows[l].split("\\[#\\]");

                            IncidentCaseItem newItem = new IncidentCaseItem(caseParts.length > 0 ? caseParts[0] : "",
                                    caseParts.length > 1 ? caseParts[1] : "",
                                    caseParts.length > 2 ? caseParts[2] : "",
                                    caseParts.length > 3 ? caseParts[3] : "",
                                    caseParts.length > 4 ? caseParts[4] : "");

                            loaded.add(newItem);
                        }
                    }

                    // Options are added only while the list is empty, so repeated resumes do not
                    // duplicate them. Each row is laid out as "name[#]id".
                    if (!periodRows[0].contentEquals("") && periodNames.size() < 1) {
                        for (int l = 0; l < periodRows.length; l++) {
                            String[] partsRows = periodRows[l].split("\\[#\\]");
                            periodNames.add(partsRows.length > 0 ? partsRows[0] : "");
                            periodIds.add(partsRows.length > 1 ? partsRows[1] : "");
                        }
                    }

                    // Type options follow the same "name[#]id" layout and are also filled only
                    // once.
                    if (!categoryRows[0].contentEquals("") && typeNames.size() < 1) {
                        for (int l = 0; l < categoryRows.length; l++) {
                            String[] categoryRowParts = categoryRows[l].split("\\[#\\]");
                            typeNames.add(categoryRowParts.length > 0 ? categoryRowParts[0] : "");
                            typeIds.add(categoryRowParts.length > 1 ? categoryRowParts[1] : "");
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
        public void onPostExecute(String result) {
            // Show Processed Contents
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (result.contentEquals("login")) {
                APP.updateUserSession(true);
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else if (result.contentEquals("true")) {
                // Load Lists
                searchInput.setHint(searchHint);
                titleText.setText(subtitle);

                // Each tile row uses field 1 as its text and field 2 as its image URI; field 0 is
                // not read.
                String[] firstRows = rowParts[0].split("\\[#\\]");
                textFirst.setText(firstRows[1]);
                imageFirst.setImageURI(firstRows[2]);
                String[] secondRows = rowParts[1].split("\\[#\\]");
                textSecond.setText(secondRows[1]);
                imageSecond.setImageURI(secondRows[2]);

                // The five summary texts map in order onto the five header labels.
                topText1.setText(summaryParts[0]);
                topText2.setText(summaryParts[1]);
                topText3.setText(summaryParts[2]);
                topText4.setText(summaryParts[3]);
                topText5.setText(summaryParts[4]);

                // Show Lists Event
                incidentCases = loaded;
                showItems();
            } else {
                APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sets the enabled state of the paging buttons, then replaces every row view with freshly
     * inflated views for incidentCases.
     */
    public final void showItems() {
        // After a backward move, the next button is always re-enabled, and the previous button is
        // disabled only on page 1. In any other state the previous button stays enabled, even on
        // page 1, where its click guard ignores presses.
        if (pageDirection < 0) {
            pageNextLayout.setEnabled(true);
            pageNextLayout.setAlpha(1f);
            if (currentPage == 1) {
                pagePrevLayout.setEnabled(false);
            } else {
                pagePrevLayout.setEnabled(true);
            }
        } else {
            pagePrevLayout.setEnabled(true);
        }
        // The next button is enabled only when the page came back full. With a page size of 10,
        // ten rows enable it, while seven rows disable it and draw it at half opacity.
        if (incidentCases.size() >= Integer.parseInt(pageSize == null ? "10" : pageSize)) {
            pageNextLayout.setEnabled(true);
            pageNextLayout.setAlpha(1f);
        } else {
            pageNextLayout.setEnabled(false);
            pageNextLayout.setAlpha(0.5f);
        }

        // Views are rebuilt from scratch on each call, so the layout always holds exactly one view
        // per current row.
        contentLayout.removeAllViews();
        IncidentCaseAdapter adapter = new IncidentCaseAdapter();
        int piece = adapter.getCount();
        for (int i = 0; i < piece; i++) {
            View view = adapter.getView(i, null, null);
            contentLayout.addView(view);
        }
    }

    /**
     * Returns to page 1 with no direction, sets the next label to "2", and sets the previous label
     * from currentPage and highlights it.
     */
    public final void resetPaging() {
        currentPage = 1;
        pageDirection = 0;
        pageNextText.setText(new StringBuilder("").append(currentPage + 1).toString());
        pageNextText.setSelected(false);
        ApiClient.setNumberText(new StringBuilder(""), currentPage, pagePrevText);
        pagePrevText.setSelected(true);
    }

    /**
     * Used only by showItems to build row views; it reads incidentCases directly each time it is
     * called.
     */
    public class IncidentCaseAdapter extends BaseAdapter {
        public LayoutInflater mInflater = null;

        public int getCount() {
            return incidentCases.size();
        }

        public Object getItem(int position) {
            return incidentCases.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public IncidentCaseAdapter() {
            mInflater = LayoutInflater.from(activity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row without a parent and never reuses convertView.
            View vi = mInflater.inflate(R.layout.c_item_incident_case, null);

            TextView topTextOne = (TextView) vi.findViewById(R.id.tv_top1);
            TextView topTextTwo = (TextView) vi.findViewById(R.id.tv_top2);
            TextView topTextThree = (TextView) vi.findViewById(R.id.tv_top3);
            TextView topTextFour = (TextView) vi.findViewById(R.id.tv_top4);
            TextView topTextFive = (TextView) vi.findViewById(R.id.tv_top5);

            // Row 0 keeps the layout's own background. After that, odd rows (1, 3, ...) get
            // a_item21 and even rows (2, 4, ...) get a_white11.
            if (position > 0) {
                vi.setBackgroundColor(position % 2 == 0 ? getResources().getColor(R.color.a_white11) : getResources().getColor(R.color.a_item21));
            }

            // The item's fields top1 to top5 go to the row labels with the same numbers.
            topTextOne.setText(incidentCases.get(position).top1);
            topTextThree.setText(incidentCases.get(position).top3);

            topTextTwo.setText(incidentCases.get(position).top2);
            topTextFour.setText(incidentCases.get(position).top4);
            topTextFive.setText(incidentCases.get(position).top5);

            return vi;
        }

    }

}
