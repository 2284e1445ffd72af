package com.syvolin.bindcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.bindcamera.R;
import com.uber.autodispose.AutoDispose;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The QR step: a bind code is asked of the cloud for the camera, and the network, its password and
 * the code are shown as a QR code for the camera to scan; Next (once the camera has read it) opens
 * the bind screen, which waits for the cloud to report the camera bound.
 */
public class GenerateAndScanBarcodeActivity extends CameraConnectionRootActivity {
    private static final int QR_SIZE = 400;
    /** Only one barcode screen may exist; ConfigWifiActivity closes this one before opening another. */
    public static GenerateAndScanBarcodeActivity mGenerateAndScanBarcodeActivity;
    private String bindkey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide);
        mGenerateAndScanBarcodeActivity = this;
        setTitle(R.string.pairing_step_scanBarcode);
        ((android.widget.TextView) findView(R.id.tvGuide)).setText(R.string.pairing_step_scanBarcode_hint);
        findView(R.id.btn_next).setEnabled(false);
        findView(R.id.btn_next).setOnClickListener(v -> toBindResult());
        Intent intent = getIntent();
        YiCameraSdkService.instance().getBindCode(intent.getStringExtra("show_did"))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(code -> {
                    bindkey = code;
                    JsonObject content = new JsonObject();
                    content.addProperty("s", intent.getStringExtra("wifiName"));
                    content.addProperty("p", intent.getStringExtra("wifiPassword"));
                    content.addProperty("b", code);
                    ((ImageView) findView(R.id.ivGuide)).setImageBitmap(qrCode(content.toString()));
                    findView(R.id.btn_next).setEnabled(true);
                }, error -> getHelper().showMessage(R.string.pairing_failed_barcode1));
    }

    /** The text as a black-on-white QR code. */
    static Bitmap qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    private void toBindResult() {
        Intent intent = new Intent(this, ConnectionForBarcodeActivity.class);
        intent.putExtra("bindkey", bindkey);
        intent.putExtra("switchWifi", getIntent().getBooleanExtra("switchWifi", false));
        intent.putExtra("wifiName", getIntent().getStringExtra("wifiName"));
        intent.putExtra("wifiPassword", getIntent().getStringExtra("wifiPassword"));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGenerateAndScanBarcodeActivity == this) {
            mGenerateAndScanBarcodeActivity = null;
        }
    }
}
