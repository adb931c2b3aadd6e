/*
 * Applies a sponsor choice when the picker closes: the chosen sponsor's optionValue becomes the
 * avatar image URI, and the number input is cleared and reshaped to that sponsor's optionHint
 * pattern. A negative selectedIndex leaves avatar and input untouched.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.InputFilter;

import com.facebook.drawee.view.SimpleDraweeView;

import me.dkzwm.widget.fet.FormattedEditText;

public final class PickerDismissListener implements DialogInterface.OnDismissListener {
    public final ConsultantNumberDialog fragment;
    public final ImageSelectionDialog picker;
    public final SimpleDraweeView avatar;
    public final FormattedEditText input;

    public PickerDismissListener(ConsultantNumberDialog fragment, ImageSelectionDialog picker, SimpleDraweeView avatar, FormattedEditText input) {
        this.fragment = fragment;
        this.picker = picker;
        this.avatar = avatar;
        this.input = input;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ConsultantNumberDialog fragment = this.fragment;
        ImageSelectionDialog picker = this.picker;
        SimpleDraweeView avatar = this.avatar;
        FormattedEditText input = this.input;
        // Only apply the choice when an entry was actually selected
        if (picker.selectedIndex > -1) {
            avatar.setImageURI(fragment.sponsors.get(picker.selectedIndex).optionValue);
            // The old text is dropped so a number typed for the previous pattern does not carry
            // over into the new one.
            input.setText("");
            // The maximum length equals the hint's own length, including separators; for a hint
            // "### ###" the filter caps input at 7 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fragment.sponsors.get(picker.selectedIndex).optionHint.length())});
            input.setMark("#");
            input.setFormatStyle(fragment.sponsors.get(picker.selectedIndex).optionHint);
        }
    }
}
