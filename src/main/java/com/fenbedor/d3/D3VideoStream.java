package com.fenbedor.d3;

import android.Manifest;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

/**
 * Capacitor plugin to bridge between the WebView and the native Renlaro SDK
 */
@CapacitorPlugin(name = "D3VideoStream", permissions = @Permission(alias = "push2talk", strings = {
        Manifest.permission.RECORD_AUDIO}))
public class D3VideoStream extends Plugin {

    // One CameraInfo and one AccountInfo are reused by every call. Each cameraOn overwrites the
    // camera fields, and setAWSInfo must run before cameraOn for camera types 3 and 4, or the AWS
    // step gets null values.
    private static final String TAG = "D3VideoStream";
    CameraInfo cameraInfo;
    AccountInfo accountInfo;
    String livestreamCallbackId = null;

    public D3VideoStream() {
        cameraInfo = new CameraInfo();
        accountInfo = new AccountInfo();
    }

    /**
     * Called when the plugin is loaded
     */
    @Override
    public void load() {
        super.load();
        Log.d(TAG, "D3 pluginInitialize called");

    }

    /**
     * Callback for D3 buttons pressed
     *
     * @param buttonId constant for the pressed button
     */
    public void onFragmentButtonPressed(int buttonId) {

        final FragmentManager fm = bridge.getActivity().getSupportFragmentManager();
        switch (buttonId) {
            case D3CallFragment.BUTTON_ID_HANG:
                // Uses the same name as addToBackStack in loadCamera. POP_BACK_STACK_INCLUSIVE
                // removes the call fragment itself as well.
                fm.popBackStack("D3CallFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                JSObject resObj = new JSObject();
                resObj.put("method", "hang");
                // The saved call is found because cameraOn kept it alive. JS receives "none" when
                // the view opens and "hang" here; back resolves nothing.
                bridge.getSavedCall(livestreamCallbackId).resolve(resObj);
                releaseLivestreamCall();
                break;
            case D3CallFragment.BUTTON_ID_BACK:
                fm.popBackStack("D3CallFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                releaseLivestreamCall();
                break;
        }
    }

    /**
     * Plugin method to set AWS connection parameters
     *
     * @param call capacitor plugin call object
     */
    @PluginMethod
    public void setAWSInfo(PluginCall call) {
        Log.d(TAG, "D3 setAWSInfo called");
        accountInfo.appEnv = call.getString("appEnv");
        // getInt returns null when accountId is missing or not an integer, and the call is then
        // rejected.
        Integer accountId = call.getInt("accountId");
        if (accountId == null) {
            call.reject("accountId is required");
            return;
        }
        accountInfo.accountId = accountId.toString();
        call.resolve();

    }

    /**
     * Plugin method to start D3 stream
     *
     * @param call capacitor plugin call object
     */
    @PluginMethod
    public void cameraOn(PluginCall call) {
        // Kept alive so the same call can resolve more than once, first from loadCamera and later
        // on hang-up. Any call kept from an earlier cameraOn is released first.
        releaseLivestreamCall();
        call.setKeepAlive(true);
        livestreamCallbackId = call.getCallbackId();
        cameraInfo.name = call.getString("name");
        cameraInfo.uid = call.getString("vendorId");
        cameraInfo.login = call.getString("login");
        cameraInfo.password = call.getString("password");
        cameraInfo.thing = call.getString("cameraThing");
        cameraInfo.type = call.getInt("cameraType");

        Log.d(TAG, "D3 cameraOn called with uid=" + cameraInfo.uid);
        livestreamCallbackId = call.getCallbackId();

        // The microphone permission is settled before the view opens. A refusal rejects the call
        // and never opens it.
        if (getPermissionState("push2talk") != PermissionState.GRANTED) {
            requestPermissionForAlias("push2talk", call, "cameraOnCallback");
        } else {
            loadCamera(call);
        }
    }

    /**
     * Load the D3 stream view
     *
     * @param call capacitor plugin call object
     */
    private void loadCamera(PluginCall call) {
        // Fragment transactions and WebView access must run on the UI thread.
        bridge.getActivity().runOnUiThread(() -> {
            WebView webView = bridge.getWebView();
            D3CallFragment fragment = D3CallFragment.newInstance(cameraInfo, accountInfo, this::onFragmentButtonPressed);
            bridge
                    .getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(webView.getId(), fragment)
                    .addToBackStack("D3CallFragment")
                    .commitAllowingStateLoss();

            JSObject resObj = new JSObject();
            resObj.put("method", "none");
            // Resolves once the transaction is committed, not when the stream is live.
            call.resolve(resObj);
        });
    }

    @PermissionCallback
    private void cameraOnCallback(PluginCall call) {
        // null when a later cameraOn released this call while its prompt was open
        if (call == null) {
            return;
        }
        if (getPermissionState("push2talk") == PermissionState.GRANTED) {
            loadCamera(call);
        } else {
            call.reject("Permission is required to take a open mic");
            bridge.releaseCall(call);
        }
    }

    private void releaseLivestreamCall() {
        PluginCall saved = livestreamCallbackId == null ? null : bridge.getSavedCall(livestreamCallbackId);
        if (saved != null) {
            bridge.releaseCall(saved);
        }
    }
}
