/*
 * Turns an action sheet choice on the new-user form into an image picker request. Button 0 uses
 * the camera and button 1 the gallery. Any other position returns without starting anything.
 */
package app.ui.user.listeners;

import com.baoyz.actionsheet.ActionSheet;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;

import tr.brirovex.istanbul.farmasi.app.user.NewUser;

public class NewUserImagePickListener implements ActionSheet.ActionSheetListener {

    public final NewUser user;

    public NewUserImagePickListener(NewUser user) {
        this.user = user;
    }

    @Override
    public void onOtherButtonClick(ActionSheet fragment, int position) {
        ImagePicker.Builder picker;
        switch(position) {
            case 0:
                picker = new ImagePicker.Builder(user.activity);
                picker.provider(ImageProvider.CAMERA);
                break;
            case 1:
                picker = new ImagePicker.Builder(user.activity);
                picker.provider(ImageProvider.GALLERY);
                break;
            default:
                return;
        }

        // Crops freely with no fixed aspect ratio, compresses to at most 1024 KB and caps the
        // result at 1080 by 1080 pixels.
        picker.crop();
        picker.compress(1024);
        picker.maxResultSize(1080, 1080);
        picker.start();
    }

    @Override
    public void onDismiss(ActionSheet fragment, boolean byUser) {

    }

}
