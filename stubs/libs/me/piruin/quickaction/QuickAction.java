// Stand-in for QuickAction (me.piruin:quickaction, not served by any registry).
package me.piruin.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A popup listing its action items by an anchor view; a click reports the item and dismisses it (unless sticky). */
public class QuickAction {
    private static int defaultColor = Color.WHITE, defaultTextColor = Color.BLACK;

    /** Window animation of the popup. */
    public enum Animation {
        REFLECT(android.R.style.Animation_Dialog);

        final int style;

        Animation(int style) {
            this.style = style;
        }
    }

    public interface OnActionItemClickListener {
        void onItemClick(ActionItem item);
    }

    private final List<ActionItem> items = new ArrayList<>();
    private final LinearLayout list;
    private final PopupWindow popup;
    private int color = defaultColor;
    private final int textColor = defaultTextColor;
    private OnActionItemClickListener listener;

    /** orientation: LinearLayout.HORIZONTAL (0) or VERTICAL (1). */
    public QuickAction(Context context, int orientation) {
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static void setDefaultColor(int color) {
        defaultColor = color;
    }

    public static void setDefaultTextColor(int color) {
        defaultTextColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEnabledDivider(boolean enabled) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(Color.argb(32, 0, 0, 0));
        line.setSize(1, 1);
        list.setDividerDrawable(line);
        list.setShowDividers(enabled ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
    }

    public void setAnimStyle(Animation animation) {
        popup.setAnimationStyle(animation.style);
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        list.removeAllViews();
        int pad = (int) (12 * anchor.getResources().getDisplayMetrics().density);
        for (ActionItem item : items) {
            TextView row = new TextView(anchor.getContext());
            row.setText(item.title);
            row.setTextColor(textColor);
            row.setPadding(2 * pad, pad, 2 * pad, pad);
            row.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(item);
                if (!item.sticky) popup.dismiss();
            });
            list.addView(row);
        }
        popup.setBackgroundDrawable(new ColorDrawable(color));
        popup.showAsDropDown(anchor);
    }
}
