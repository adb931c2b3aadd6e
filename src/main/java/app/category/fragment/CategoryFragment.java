/*
 * Shows a two-list category browser: onViewCreated sets up the header and both lists, shows a
 * loading dialog and starts CategoryLoadTask, which posts a request in the background and parses
 * the XML reply into the shared categories list. onPostExecute then selects the first category and
 * attaches CategoryAdapter plus a SubCategoryAdapter for that category's sub list. Tapping a
 * category opens Products directly when its count is "0", otherwise makes it the selected one and
 * rebuilds the sub list. Both adapters read the fragment's fields when they bind, so those fields
 * must be filled before an adapter is attached.
 */
package app.category.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyHelper;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import app.data.Category;
import app.data.Link;
import app.network.ApiClient;
import app.network.LoadingDialog;

import tr.brirovex.istanbul.farmasi.APP;
import tr.brirovex.istanbul.farmasi.R;
import tr.brirovex.istanbul.farmasi.app.Main;
import tr.brirovex.istanbul.farmasi.app.common.Products;

public class CategoryFragment extends Fragment {

    public AppCompatActivity activity;
    public CategoryAdapter categoryAdapter;
    public SubCategoryAdapter subCategoryAdapter;
    /**
     * Rebuilt from scratch on each load by the background task; CategoryAdapter reads it directly,
     * so it is only attached after the task has finished.
     */
    public ArrayList<Category> categories;
    /**
     * Points at the sub list of the currently selected category, not a copy; SubCategoryAdapter
     * reads whatever this field holds when it binds.
     */
    public ArrayList<Link> subCategories;
    public JazzyListView categoryList, subCategoryList;
    /**
     * Index into categories of the highlighted row; stays -1 until a load yields at least one
     * category.
     */
    public int selectedPosition = -1;
    public LoadingDialog loadingDialog;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.z_layout_category, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        activity = (AppCompatActivity) getActivity();
        loadingDialog = new LoadingDialog(activity, true);
        // Arguments must be set by the caller, since getArguments() is dereferenced directly; a
        // missing "title" key just leaves the header empty.
        String title = getArguments().getString("title", "");
        ViewStub stub = (ViewStub) view.findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        view.findViewById(R.id.tv_left_label).setVisibility(View.GONE);
        TextView headTitle = (TextView) view.findViewById(R.id.tv_title);
        headTitle.setTextColor(getResources().getColor(R.color.a_black11));
        headTitle.setText(title);

        categoryList = (JazzyListView) view.findViewById(R.id.list);
        categoryList.setTransitionEffect(JazzyHelper.STANDARD);

        subCategoryList = (JazzyListView) view.findViewById(R.id.list_sub);
        subCategoryList.setTransitionEffect(5);

        // The dialog is closed in onPostExecute whatever the outcome, including when the fragment
        // is no longer added.
        loadingDialog.show();
        new CategoryFragment.CategoryLoadTask().execute();
    }

    public class CategoryLoadTask extends AsyncTask{

        /**
         * Returns one of three strings that onPostExecute switches on: "login" when the server
         * answers with a LOGOUT token, "true" after a parsed reply, and "false" for an empty,
         * "fail" or unparseable reply.
         */
        @Override
        public Object doInBackground(Object... args) {

            categories = new ArrayList<Category>();

            ArrayList<Pair> params = new ArrayList<Pair>();
            // A logged-out user sends empty strings for the token and for param1 instead of
            // failing on a null user.
            params.add(new Pair("access_token", (APP.currentUser!=null) ? APP.currentUser.getSuffix(): ""));
            params.add(new Pair(APP.defaultText1, APP.defaultText2));
            params.add(new Pair("param1", APP.encrypt((APP.currentUser!=null) ? APP.currentUser.getHost(): "")));
            params.add(new Pair("param2", APP.encrypt(APP.country.pathId)));
            params.add(new Pair("param3", APP.encrypt(APP.country.code)));
            params.add(new Pair("param4", APP.encrypt(APP.country.pathName)));
            params.add(new Pair("param5", APP.encrypt(APP.country.getTitle())));

            // The query builder gets every param plus an extra param6; postRequest then receives
            // both the builder and the param list.
            StringBuilder url = ApiClient.addParamAndCreateBuilder(params, new Pair<>("param6", APP.encrypt("A")));

            String response = ApiClient.postRequest(url, "https://api.shop.example/app/mobil",
                    "/get_product_category_data_list.php", params);
            // An empty body or the literal "fail" skips parsing and falls through to "false",
            // which shows the connection error.
            if (response!=null && !response.contentEquals("") && !response.contentEquals("fail")){
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // Rejects replies that contain a DOCTYPE; a parser that does not support
                        // the feature still parses, just without this setting.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // not every parser knows this feature
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // getBytes() encodes with the platform's default charset before the bytes
                    // reach the parser.
                    Document document = builder.parse(new ByteArrayInputStream(response.getBytes()));

                    String token = "";
                    String[] result = new String[] {""};

                    // The token and part1 values are only read when the reply has at least one row
                    // element; with none, token stays "" and result stays {""}, so the task
                    // returns "true" with an empty list.
                    for (int i = 0; i < document.getElementsByTagName("row").getLength(); i++) {
                        token = APP.decrypt(APP.getXmlValue(document, "token"));
                        result = APP.decrypt(APP.getXmlValue(document, "part1")).split("\\[##\\]");
                    }
                    // contentEquals is exact and case-sensitive, so only the literal LOGOUT
                    // triggers the login redirect.
                    if (token.contentEquals("LOGOUT")) return "login";
                    else {
                        // A non-empty token replaces the user's stored suffix, which the next
                        // request sends as access_token, before the session is updated.
                        if (!token.contentEquals("")) {
                            if (APP.currentUser != null) APP.currentUser.setSuffix(token);

                            APP.updateUserSession(false);
                        }

                        // categories are separated by [##], their fields by [#],
                        // sub categories by [--] and their fields by [-]
                        if (!result[0].contentEquals("")) {

                            for (int i = 0; i < result.length; i++) {
                                // For example "a[#]b[#]c[#]d[#]x[-]y[--]z[-]w" gives fields a, b,
                                // c, d and a fifth field holding two sub categories, (x, y) and
                                // (z, w).
                                String[] row = result[i].split("\\[#\\]");

                                Category category;
                                ArrayList<Link> subCategories = new ArrayList<Link>();

                                // Sub categories are parsed only when the third field is
                                // non-empty; a row with fewer than five fields throws on row[4],
                                // and the catch leaves this category's sub list empty instead of
                                // dropping the whole reply.
                                if (row.length > 2 && !row[2].contentEquals("")) {
                                    try {
                                        String[] values = row[4].split("\\[--\\]");
                                        if (!values[0].contentEquals("")) {
                                            for (int j = 0; j < values.length; j++) {
                                                String[] row_ = values[j].split("\\[-\\]");
                                                // Missing parts become empty strings, so "x" alone
                                                // yields a Link with an empty second value.
                                                Link subCategory = new Link(
                                                        row_.length > 0 ? row_[0] : "",
                                                        row_.length > 1 ? row_[1] : "");
                                                subCategories.add(subCategory);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Missing fields default to "", so a row that is shorter than
                                // expected still yields a category rather than throwing.
                                category = new Category(
                                        row.length > 0 ? row[0] : "",
                                        row.length > 1 ? row[1] : "",
                                        row.length > 2 ? row[2] : "",
                                        row.length > 3 ? row[3] : "",
                                        subCategories);
                                categories.add(category);
                            }
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        public void onPostExecute(Object response) {
            if (loadingDialog != null) loadingDialog.dismiss();
            // The dialog is dismissed before this check so that it never stays on screen after the
            // fragment has been detached.
            if (!isAdded()) return;

            // The cast is safe because doInBackground only ever returns strings.
            if (((String) response).contentEquals("login")) {
                APP.updateUserSession(true);
                // Clears the session and brings Main to the front with call_type "login", so the
                // user is sent to sign in again.
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("call_type", "login");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                startActivity(intent);
            } else if (((String) response).contentEquals("true")) {
                // An empty result is still a success and leaves both lists without adapters, with
                // selectedPosition still -1.
                if (categories.size() > 0) {
                    selectedPosition = 0;

                    categoryAdapter = new CategoryAdapter();
                    categoryList.setAdapter(categoryAdapter);
                    categoryAdapter.notifyDataSetChanged();

                    // Must be set before the SubCategoryAdapter is created, because getCount()
                    // reads this field and would fail on null.
                    subCategories = categories.get(selectedPosition).subCategories;

                    subCategoryAdapter = new SubCategoryAdapter();
                    subCategoryList.setAdapter(subCategoryAdapter);
                }
            } else APP.showStatus(activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    /**
     * Binds categories to the left list, highlighting the row at selectedPosition and handling the
     * taps that change it.
     */
    public class CategoryAdapter extends BaseAdapter {

        public LayoutInflater inflater = null;

        public CategoryAdapter(){
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            CategoryViewHolder holder;

            final Category category = categories.get(position);

            // Rows are recycled through the view holder stored as the tag, so only new rows are
            // inflated and looked up.
            if (convertView == null) {
                holder = new CategoryViewHolder();

                vi = inflater.inflate(R.layout.c_item_category, null);

                holder.nameView = (TextView) vi.findViewById(R.id.name);
                holder.image = (SimpleDraweeView) vi.findViewById(R.id.img);
                holder.rootLayout = (LinearLayout) vi.findViewById(R.id.ll_root);

                vi.setTag(holder);
            } else {
                holder = (CategoryViewHolder) vi.getTag();
            }

            holder.nameView.setText(category.name);
            holder.image.setImageURI(category.imageUrl);

            // A new listener is attached on each bind, so a recycled view always acts for the
            // category and position it now shows.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A count of exactly "0" means the category has no sub list, so it opens
                    // Products at once with the category id.
                    if (category.subCategoryCount.contentEquals("0")) {
                        startActivity(new Intent(activity, Products.class)
                                .putExtra("category_id", category.id)
                                .putExtra("category_type", ""));
                    } else {
                        selectedPosition = position;

                        // Rebinding every visible row moves the selected highlight from the old
                        // row to the new one.
                        categoryAdapter.notifyDataSetChanged();

                        subCategories = categories.get(selectedPosition).subCategories;

                        // A fresh adapter is attached instead of notifying the old one, because
                        // the old one still points at the previous sub list.
                        subCategoryAdapter = new SubCategoryAdapter();
                        subCategoryList.setAdapter(subCategoryAdapter);
                    }
                }
            });

            // Set on every bind because recycled views keep the selected state of the row they
            // showed before.
            holder.rootLayout.setSelected((selectedPosition == position));

            return vi;
        }

        public class CategoryViewHolder{
            public TextView nameView;
            public LinearLayout rootLayout;
            public SimpleDraweeView image;
        }

    }

    /**
     * Binds the selected category's subCategories to the right list; each tap opens Products.
     */
    public class SubCategoryAdapter extends BaseAdapter{

        public LayoutInflater inflater = null;

        public SubCategoryAdapter(){
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // Reads the fragment field at call time, so it must not be null while this adapter is
            // attached.
            return subCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return subCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            SubCategoryViewHolder holder;

            final Link link = subCategories.get(position);

            if (convertView == null) {
                holder = new SubCategoryViewHolder();

                vi = inflater.inflate(R.layout.c_item_category_sub, null);

                holder.nameView = (TextView) vi.findViewById(R.id.name);

                vi.setTag(holder);
            } else {
                holder = (SubCategoryViewHolder)
                        vi.getTag();
            }

            holder.nameView.setText(link.linkText);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Link's linkUrl value is passed as the category id, with an empty
                    // category type, just as for a category without sub categories.
                    startActivity(new Intent(activity, Products.class)
                            .putExtra("category_id", link.linkUrl)
                            .putExtra("category_type", ""));
                }
            });

            return vi;
        }

        public class SubCategoryViewHolder{
            public TextView nameView;
        }

    }

}
