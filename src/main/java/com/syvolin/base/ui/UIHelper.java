package com.syvolin.base.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.syvolin.yicamerasdkcore.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Messages, dialogs and the loading indicator of a screen (getHelper() of the base screens).
 * Loading shows while any of the ids it was shown under is not dismissed yet.
 */
public class UIHelper {
    private static final int DEFAULT_LOADING_ID = 0;

    private final FragmentActivity activity;
    private final Set<Integer> loadingIds = new HashSet<>();
    private ProgressDialog loading;

    public UIHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showMessage(int resId) {
        showMessage(activity.getString(resId));
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /** A message with one button, reported as the right button. */
    public void showSingleButtonDialog(int messageId, int buttonId, SimpleDialogClickListener listener) {
        show(activity.getString(messageId), null, activity.getString(buttonId), listener);
    }

    public void showDialog(int messageId, SimpleDialogClickListener listener) {
        showDialog(messageId, R.string.cancel, R.string.ok, listener);
    }

    public void showDialog(int messageId, int leftId, int rightId, SimpleDialogClickListener listener) {
        show(activity.getString(messageId), activity.getString(leftId), activity.getString(rightId), listener);
    }

    public void showDialog(String message, String left, String right, SimpleDialogClickListener listener) {
        show(message, left, right, listener);
    }

    private void show(String message, String left, String right, SimpleDialogClickListener listener) {
        SimpleDialogFragment.newInstance(message, left, right, listener)
                .show(activity.getSupportFragmentManager(), "SimpleDialogFragment");
    }

    public void showLoading() {
        showLoading(DEFAULT_LOADING_ID);
    }

    public void showLoading(int id) {
        loadingIds.add(id);
        if (loading == null) {
            loading = new ProgressDialog(activity);
            loading.setMessage(activity.getString(R.string.loading));
            loading.setCancelable(false);
        }
        if (!loading.isShowing() && !activity.isFinishing()) {
            loading.show();
        }
    }

    public void dismissLoading() {
        dismissLoading(DEFAULT_LOADING_ID);
    }

    public void dismissLoading(int id) {
        loadingIds.remove(id);
        if (loadingIds.isEmpty() && loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /** A message with an OK button. */
    public void showDialog(int messageId) {
        showSingleButtonDialog(messageId, R.string.ok, null);
    }

    /** Whether the phone has a connected network. */
    public boolean isNetAvailable() {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the connected network is another than Wi-Fi (mobile data). */
    public boolean isNonWifiNetwork() {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** The screen goes: its loading goes with it. */
    public void dismissAll() {
        loadingIds.clear();
        dismissLoading(DEFAULT_LOADING_ID);
    }
}
