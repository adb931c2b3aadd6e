/*
 * Barcode scanning screen built on the ZXing embedded library's CaptureManager and
 * DecoratedBarcodeView. onCreate wires a flash toggle, hidden on devices without a camera flash, a
 * camera button that returns RESULT_FIRST_USER with the extra camera=1, and a close button. It
 * then configures capture from the launching intent and starts decoding. The lifecycle and key
 * methods pass their calls to the capture manager and the barcode view, and the torch callbacks
 * swap the flash icon.
 */
package tr.brirovex.istanbul.farmasi.app.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.core.screen.common.ui.BaseFragmentActivity;

import tr.brirovex.istanbul.farmasi.R;

public class ScannerActivity extends BaseFragmentActivity implements DecoratedBarcodeView.TorchListener {

    public ImageView flashButton, cameraButton, closeButton;
    public CaptureManager capture;
    public DecoratedBarcodeView barcodeView;
    /**
     * Tracks the torch locally; the click handler flips it, while the icon changes only when the
     * view reports the torch state through onTorchOn or onTorchOff.
     */
    public boolean torchOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_scanner_layout);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);

        flashButton = findViewById(R.id.img_flash);
        // Without flash hardware both the button and its label are hidden and no click handler is
        // attached.
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashButton.setVisibility(View.GONE);
            findViewById(R.id.tv_flash_label).setVisibility(View.GONE);
        }
        else flashButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (torchOn) {
                    barcodeView.setTorchOff();
                } else {
                    barcodeView.setTorchOn();
                }
                torchOn = !torchOn;
            }
        });

        cameraButton = findViewById(R.id.img_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("camera", 1);
                // RESULT_FIRST_USER lets the caller tell a request to use the camera apart from a
                // cancel.
                setResult(Activity.RESULT_FIRST_USER, returnIntent);
                finish();
            }
        });

        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        capture = new CaptureManager(this, barcodeView);
        // Reads the scan options from the launching intent and any saved state, then starts
        // decoding; CaptureManager returns a scanned code to the caller.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first and handles the volume keys for the torch; keys it
        // does not take go to the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera preview is paused and resumed together with the activity.
        capture.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    public void onTorchOn() {
        flashButton.setImageResource(R.drawable.ic_flash_on);
    }

    @Override
    public void onTorchOff() {
        flashButton.setImageResource(R.drawable.ic_flash_off);
    }
}
