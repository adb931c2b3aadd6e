/*
 * Opens the sponsor picker for a ConsultantNumberDialog. It copies each sponsor's display text and
 * value into two parallel lists, hands both to an ImageSelectionDialog, and leaves applying the
 * choice to a PickerDismissListener bound to the same avatar and input.
 */
package app.dialog;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.dkzwm.widget.fet.FormattedEditText;

public final class PickerClickListener implements View.OnClickListener {
    public final ConsultantNumberDialog fragment;
    public final SimpleDraweeView avatar;
    public final FormattedEditText input;

    public PickerClickListener(ConsultantNumberDialog fragment, SimpleDraweeView avatar, FormattedEditText input) {
        this.fragment = fragment;
        this.avatar = avatar;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        ConsultantNumberDialog fragment = this.fragment;
        SimpleDraweeView avatar = this.avatar;
        FormattedEditText input = this.input;
        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<String> arrayList2 = new ArrayList<>();
        // Both lists are filled at the same index i, so a position chosen in the picker maps
        // straight back to fragment.sponsors; with no sponsors the picker gets two empty lists.
        for (int i = 0; i < fragment.sponsors.size(); i++) {
            arrayList.add(fragment.sponsors.get(i).optionText);
            arrayList2.add(fragment.sponsors.get(i).optionValue);
        }
        ImageSelectionDialog imageSelectionDialog = new ImageSelectionDialog(fragment.activity, arrayList, arrayList2, true);
        // The listener is attached before show, so the first dismissal is already caught.
        imageSelectionDialog.setOnDismissListener(new PickerDismissListener(fragment, imageSelectionDialog, avatar, input));
        imageSelectionDialog.show();
    }
}
