/*
 * Lists Path entries, each with an image and a name, and records the user's choice in
 * selectedIndex and selectedSubIndex before dismissing. An entry with more than one step opens a
 * QuickAction popup that lists its step holder names. Picking from that popup sets both indices.
 * An entry with zero or one step is chosen directly and keeps sub-index 0. Callers read the two
 * public fields after the dialog closes; selectedIndex stays -1 if it closes without a pick.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.piruin.quickaction.ActionItem;
import me.piruin.quickaction.QuickAction;

import app.data.Path;

import tr.brirovex.istanbul.farmasi.R;

public class CountryDialog extends Dialog {

    public AppCompatActivity activity;
    public ArrayList<Path> languages = new ArrayList<>();

    /**
     * -1 means nothing has been chosen. Otherwise it is a position in languages.
     */
    public int selectedIndex = -1;
    /**
     * Index into the chosen Path's steps. It stays 0 when the entry has a single step.
     */
    public int selectedSubIndex = 0;

    public CountryDialog(AppCompatActivity activity, ArrayList<Path> languages, boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);

        this.activity = activity;
        this.languages = languages;

        // One flag controls both back-button and outside-touch cancelling. With false, the user
        // can only close the dialog by choosing an entry.
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(cancelable);

        this.setContentView(R.layout.a_my_bottom_selection_dialog);

        this.selectedIndex = -1;
        this.selectedSubIndex = 0;

        ListView list = (ListView) this.findViewById(R.id.list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (languages.get(position).steps.size() > 1) {
                    // Reset before the popup opens. If the popup closes without a pick,
                    // selectedIndex is unchanged and this dialog stays open.
                    selectedSubIndex = 0;

                    QuickAction dialog = new QuickAction(activity, 1);
                    dialog.setColor(ContextCompat.getColor(activity, R.color.a_white13));

                    dialog.setEnabledDivider(true);
                    dialog.setAnimStyle(QuickAction.Animation.REFLECT);

                    for (int i = 0; i < languages.get(position).steps.size(); i++) {
                        // The action id is the step's index, which the click handler reads back as
                        // selectedSubIndex. For example, the third holder name gets id 2.
                        ActionItem item = new ActionItem(i, languages.get(position).steps.get(i).holderName);
                        item.setSticky(false);

                        dialog.addActionItem(item);
                    }

                    dialog.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                        @Override
                        public void onItemClick(ActionItem item) {
                            selectedSubIndex = item.getActionId();
                            selectedIndex = position;

                            // This resolves to CountryDialog's own dismiss, so the outer dialog
                            // closes once both indices are set.
                            dismiss();
                        }

                    });
                    // The popup is anchored to the tapped row.
                    dialog.show(view);
                } else {
                    selectedIndex = position;

                    dismiss();
                }
            }
        });

        LanguageAdapter adapter = new LanguageAdapter(this.languages);
        list.setAdapter(adapter);

        // These are static QuickAction defaults, so they are set for the class as a whole, not
        // just for this dialog's popups.
        QuickAction.setDefaultColor(ResourcesCompat.getColor(this.activity.getResources(), R.color.a_gray21, null));
        QuickAction.setDefaultTextColor(Color.WHITE);
    }

    /**
     * Row positions match the list one to one, so the click position indexes languages directly.
     */
    public class LanguageAdapter extends BaseAdapter {
        public LayoutInflater inflater = null;

        public ArrayList<Path> languages;

        public int getCount() {
            return this.languages.size();
        }

        public Object getItem(int position) {
            return this.languages.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public LanguageAdapter(ArrayList<Path> languages) {
            this.languages = languages;

            this.inflater = LayoutInflater.from(activity);
        }

        public class ViewHolder {
            public SimpleDraweeView imageView;
            public TextView titleView;
            public ImageView multipleIcon;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            Path item = languages.get(position);

            ViewHolder holder;
            // Rows are recycled. A row is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder stored as the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.a_my_language_selection_dialog_row, null);

                holder.imageView = (SimpleDraweeView) view.findViewById(R.id.img);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.multipleIcon = (ImageView) view.findViewById(R.id.img_multiple);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.titleView.setText(item.pathName);
            holder.imageView.setImageURI(item.pathNote);

            // Visibility is set in both directions because a recycled row keeps whatever state it
            // had before.
            holder.multipleIcon.setVisibility(
                    item.steps.size() > 1 ? View.VISIBLE : View.GONE
            );

            return view;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
