/*
 * Shows the package name and versionName, joined by a space, as a QR code on the shared guide
 * layout; Next only closes the screen.
 */
package com.syvolin.bindcamera;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * The app's package and version as a QR code, for the camera to scan and tell whether it and the
 * app match.
 */
public class AppVersionQRCodeScanActivity extends CameraConnectionRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in before any findView, since the base class builds the title bar around
        // it.
        setContentView(R.layout.activity_bind_guide);
        setTitle(R.string.pairing_check_app_match);
        ((TextView) findView(R.id.tvGuide)).setText(R.string.pairing_check_app_match_hint);
        findView(R.id.btn_next).setOnClickListener(v -> finish());
        // If the package info can't be read or the text can't be encoded, a message is shown and
        // the image stays empty.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((ImageView) findView(R.id.ivGuide)).setImageBitmap(
                    GenerateAndScanBarcodeActivity.qrCode(getPackageName() + " " + version));
        } catch (PackageManager.NameNotFoundException | WriterException e) {
            getHelper().showMessage(R.string.pairing_failed_barcode1);
        }
    }
}
