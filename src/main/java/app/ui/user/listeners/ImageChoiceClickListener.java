/*
 * Lets the user pick one of a field's options from an image list. It builds label and icon lists
 * from the Option items and shows them in an ImageSelectionDialog. On a pick, it stores the chosen
 * index on the field, shows that option's image and reconfigures the formatted input to the
 * option's hint pattern.
 */
package app.ui.user.listeners;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import me.dkzwm.widget.fet.FormattedEditText;

import app.data.Option;
import app.data.Survey;
import app.dialog.ImageSelectionDialog;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class ImageChoiceClickListener implements View.OnClickListener{

    public final NewUser user;
    public final ArrayList items;
    public final Survey field;
    public final int index;
    public final SimpleDraweeView imageView;
    public final FormattedEditText editText;

    public ImageChoiceClickListener(NewUser user, ArrayList items, Survey field, int index,
                                    SimpleDraweeView imageView, FormattedEditText editText) {
        this.user = user;
        this.items = items;
        this.field = field;
        this.index = index;
        this.imageView = imageView;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // Both lists stay index-aligned with items, so the dialog's selectedIndex maps straight
        // back to an item.
        final ArrayList<String> optionLabels = new ArrayList<>();
        final ArrayList<String> optionIcons = new ArrayList<>();
        for (int i = 0; i< items.size(); i++)
        {
            optionLabels.add(((Option)items.get(i)).optionText);
            optionIcons.add(((Option)items.get(i)).optionValue);
        }
        final ImageSelectionDialog dialog = new ImageSelectionDialog(user.activity, optionLabels, optionIcons, true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                int ind = dialog.selectedIndex;
                if (ind>-1) {
                    // The field keeps the chosen position in responseCount, and the field is then
                    // set back into the list slot at index.
                    field.responseCount = ind;
                    user.accountFields.set(index, field);
                    imageView.setImageURI(((Option)items.get(ind)).optionValue);
                    editText.setText("");
                    editText.setHint(((Option)items.get(ind)).optionText);
                    // Input is capped at the hint pattern's character count. For a hint of "###
                    // ###" the cap is 7. Here responseCount equals ind, because it was just set.
                    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(((Option)items.get(field.responseCount)).optionHint.length()) });
                    // '#' marks the user-typed positions in the format pattern applied on the next
                    // line.
                    editText.setMark("#");
                    editText.setFormatStyle(((Option)items.get(ind)).optionHint);
                }
            }
        });
        dialog.show();


    }

}
