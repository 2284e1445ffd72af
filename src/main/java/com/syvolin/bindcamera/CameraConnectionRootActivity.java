/*
 * Wraps every subclass layout inside a shared title-bar root layout and offers shared helpers:
 * typed view lookup, a loading dialog, sound playback, toasts and dialogs through the inner
 * Helper. Its ScopeProvider's subject completes in onDestroy, so AutoDispose subscriptions end
 * with the screen. It also forwards permission answers to PermissionUtil.
 */
package com.syvolin.bindcamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.base.ui.SimpleDialogClickListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.permission.PermissionUtil;
import com.syvolin.yicamerasdkcore.WifiAdmin;
import com.syvolin.yicamerasdkcore.bindcamera.R;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.subjects.CompletableSubject;

/**
 * Base of the pairing screens: a title bar above the screen's layout, dialogs and messages through
 * getHelper(), a loading dialog, a sound, and a scope that ends when the screen is destroyed.
 */
public abstract class CameraConnectionRootActivity extends AppCompatActivity {
    private final CompletableSubject destroyed = CompletableSubject.create();
    /**
     * AutoDispose disposes a subscription when this completable completes, which happens only in
     * onDestroy.
     */
    protected final ScopeProvider scopeProvider = () -> destroyed;
    private final Helper helper = new Helper();
    private ProgressDialog loading;

    @Override
    public void setContentView(int layoutResID) {
        // The root layout is inflated first and the screen's layout replaces the ViewStub inside
        // it, so the title views exist only after this call; setTitle and the bar methods need it
        // to have run.
        super.setContentView(R.layout.activity_simple_bar_root);
        ViewStub stub = findViewById(R.id.layout_root_content);
        stub.setLayoutResource(layoutResID);
        stub.inflate();
        // The navigation icon's click goes to onNavigationIconClick, which subclasses can
        // override; by default it finishes the screen.
        findViewById(R.id.ivNavigation).setOnClickListener(this::onNavigationIconClick);
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(R.id.tvTitle)).setText(titleId);
    }

    public void setBaseLineTitleBarColor(int color) {
        findViewById(R.id.barTitle).setBackgroundColor(color);
        findViewById(R.id.baseLine).setBackgroundColor(color);
    }

    public void setBackgroundColor(int color) {
        findViewById(R.id.rlBase).setBackgroundColor(color);
    }

    public void hideTitleBar(boolean hide) {
        findViewById(R.id.barTitle).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (T) findViewById(id);
    }

    public void onNavigationIconClick(View view) {
        finish();
    }

    public ScopeProvider getScopeProvider() {
        return scopeProvider;
    }

    public Helper getHelper() {
        return helper;
    }

    public void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void playSound(int rawRes) {
        MediaPlayer player = MediaPlayer.create(this, rawRes);
        if (player != null) {
            // MediaPlayer.create returns null when the resource can't be played; otherwise the
            // player releases itself once playback ends.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public void showLoading(int type) {
        // The type is not used; the dialog shows the same wait text each time.
        loading = ProgressDialog.show(this, null, getString(R.string.pairing_step_wait));
    }

    public void dismissLoading(int type) {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the answer to PermissionUtil so that a listener stored by requestPermission is
        // called.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the window goes, and the subject completes so
        // that running subscriptions are disposed.
        dismissLoading(0);
        destroyed.onComplete();
        super.onDestroy();
    }

    /** Messages, dialogs and the network state for the screen. */
    public class Helper {
        public void showMessage(int msgRes) {
            Toast.makeText(CameraConnectionRootActivity.this, msgRes, Toast.LENGTH_SHORT).show();
        }

        /** A cancel/OK dialog. */
        public void showDialog(int msgRes, SimpleDialogClickListener listener) {
            SimpleDialogFragment.newInstance(getString(msgRes), getString(R.string.system_cancel), getString(R.string.ok), listener)
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
        }

        /** A dialog whose one button is the right one. */
        public void showSingleButtonDialog(int msgRes, int btnRes, SimpleDialogClickListener listener) {
            // A null left text gives the dialog only the right button.
            SimpleDialogFragment.newInstance(getString(msgRes), null, getString(btnRes), listener)
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
        }

        public boolean isWifiNetwork() {
            return WifiAdmin.getConnectivityType(CameraConnectionRootActivity.this) == WifiAdmin.ConnectivityType.WIFI;
        }
    }
}
