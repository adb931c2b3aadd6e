/*
 * Starts an image picker for the profile screen: camera for button 0, gallery for button 1. Any
 * other position returns at once.
 */
package app.ui.user.listeners;

import com.baoyz.actionsheet.ActionSheet;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;

import tr.brirovex.istanbul.farmasi.app.user.UpdateProfile;

public class ProfileImagePickListener implements ActionSheet.ActionSheetListener {

    public final UpdateProfile profile;

    public ProfileImagePickListener(UpdateProfile profile)
    {
        this.profile = profile;
    }

    @Override
    public void onOtherButtonClick(ActionSheet fragment, int position) {
        // The default branch returns, so picker is never null below.
        ImagePicker.Builder picker = null;
        switch (position)
        {
            case 0:
                picker = new ImagePicker.Builder(profile.activity);
                picker.provider(ImageProvider.CAMERA);
                break;
            case 1:
                picker = new ImagePicker.Builder(profile.activity);
                picker.provider(ImageProvider.GALLERY);
                break;
            default:
                return;
        }

        // A 1:1 crop with a 144 by 144 pixel cap gives a small square image, compressed to at most
        // 1024 KB.
        picker.crop(1.0F, 1.0F);
        picker.compress(1024);
        picker.maxResultSize(144, 144);
        picker.start();
    }

    @Override
    public void onDismiss(ActionSheet fragment, boolean byUser) {

    }

}
