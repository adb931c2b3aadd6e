// stand-in for library ActionSheet (com.baoyz.actionsheet:library 1.1.7), not served
package com.baoyz.actionsheet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** A sheet of buttons (the "other_button_titles" and the cancel button) at the bottom of the screen. */
public class ActionSheet extends Fragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener mListener;
    private boolean mDismissed = true;
    private boolean isCancel = true;

    public void setActionSheetListener(ActionSheetListener listener) {
        mListener = listener;
    }

    public void show(FragmentManager manager, String tag) {
        if (!mDismissed || manager.isDestroyed()) return;
        mDismissed = false;
        manager.beginTransaction().add(android.R.id.content, this, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    public void dismiss() {
        if (mDismissed) return;
        mDismissed = true;
        getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        root.setBackgroundColor(0x88000000);
        if (args.getBoolean("cancelable_ontouchoutside", true)) root.setOnClickListener(v -> dismiss());
        String[] titles = args.getStringArray("other_button_titles");
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int index = i;
            root.addView(button(titles[i], v -> {
                isCancel = false;
                dismiss();
                if (mListener != null) mListener.onOtherButtonClick(this, index);
            }));
        }
        root.addView(button(args.getString("cancel_button_title", "Cancel"), v -> dismiss()));
        return root;
    }

    private TextView button(String title, View.OnClickListener click) {
        TextView b = new TextView(getContext());
        b.setText(title);
        b.setGravity(Gravity.CENTER);
        b.setBackgroundColor(Color.WHITE);
        b.setMinHeight(120);
        b.setOnClickListener(click);
        return b;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListener != null) mListener.onDismiss(this, isCancel);
    }
}
