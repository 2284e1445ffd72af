/*
 * Cordova plugin that dispatches four JavaScript actions: it launches another installed app, shows
 * or pops a camera overview fragment, and runs a soundwave dialog whose outcome arrives later
 * through a callback. execute reads positional string arguments and hands them to private methods,
 * which post their fragment work to the UI thread and place fragments in the container whose id is
 * the web view's own. The soundwave flow is split in two: soundWave stores the caller's context
 * and adds the dialog, and the fragment later calls onSoundwaveStatusReadyForCordova, which
 * removes the dialog, answers the stored context and frees it for the next call.
 */
package com.norvibex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.VideoDialogFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.view.View;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class NorviBex extends CordovaPlugin implements VideoDialogProgressFragment.CordovaSoundwaveCallback{

    /**
     * Holds the context of the soundWave call whose dialog is open, so the soundwave result goes
     * to the call that opened the dialog.
     */
    CallbackContext mCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Arguments are read by position, and a missing index throws JSONException out of execute;
        // an unrecognised action returns false, which Cordova reports to the caller as an invalid
        // action.
        if (action.equals("cameraOn")) {
            String did = args.getString(0);
            String username = args.getString(1);
            String password = args.getString(2);
            String cameraLabel = args.getString(3);
            String baseStationId = args.getString(4);
            String accountId = args.getString(5);
            String jSessionId = args.getString(6);
            String baseUrl = args.getString(7);
            this.cameraOn(did, username, password, cameraLabel, baseStationId, accountId, jSessionId, baseUrl, callbackContext);
            return true;
        } else if (action.equals("cameraOff")) {
            this.cameraOff();
            return true;
        } else if(action.equals("openApp")) {
            String packageName = args.getString(0);
            this.openApp(packageName, callbackContext);
            return true;
        } else if(action.equals("soundWave")) {
            // A second call is refused while the dialog of the first is still open.
            if (mCallbackContext != null) {
                callbackContext.error("Sound wave already in progress");
                return true;
            }
            mCallbackContext = callbackContext;
            String cameraDid = args.getString(0);
            this.soundWave(cameraDid);
            return true;
        }
        return false;
    }

    private synchronized void openApp(String appPackageName, CallbackContext callbackContext) {
        PackageManager manager = this.cordova.getActivity().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which leads to the error branch below.
        Intent launchIntent = manager.getLaunchIntentForPackage(appPackageName);
        if (launchIntent != null) {
            this.cordova.getActivity().startActivity(launchIntent);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "Android application launch intent successful.");
            callbackContext.sendPluginResult(pluginResult);
        } else {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, "Android application launch intent unsuccessful.");
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    private synchronized void cameraOn(final String did, final String username, final String password, final String cameraLabel, final String baseStationId, final String accountId, final String jSessionId, final String baseUrl, final CallbackContext callbackContext) {
        // Fragments go into the web view itself, addressed by its id, as in NorviBexPlugin: under the
        // Capacitor host the web view's parent is no FrameLayout and has no id.
        final View layout = webView.getView();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // replace swaps out whatever sits in the web view's container, and addToBackStack
                // records the swap so that cameraOff's pop restores the previous content.
                CameraOverviewFragment frag = CameraOverviewFragment.newInstance(layout.getId(), did, username, password, cameraLabel, baseStationId, accountId, jSessionId, baseUrl);
                cordova.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(layout.getId(), frag, CameraOverviewFragment.TAG)
                        .addToBackStack(CameraOverviewFragment.TAG)
                        .commit();
            }
        });
        // This OK result with value 0 is sent right away, before the posted Runnable runs, so it
        // confirms only that the fragment was scheduled, not that it is shown.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, 0);
        callbackContext.sendPluginResult(pluginResult);
    }

    private synchronized void cameraOff() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pops the top back-stack entry, whichever transaction added it, so it undoes
                // cameraOn only when that was the last back-stack entry; cameraOff takes no
                // callback, so nothing is reported back.
                cordova.getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
    }

    private synchronized void soundWave(final String cameraDid) {
        final View layout = webView.getView();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The plugin itself is passed as the fragment's callback, which is how
                // onSoundwaveStatusReadyForCordova gets invoked.
                VideoDialogFragment frag = VideoDialogFragment.newInstance(cameraDid, layout.getId(), NorviBex.this);
                // Added without addToBackStack, so cameraOff's pop does not remove it;
                // soundWaveEnded finds it by TAG instead.
                cordova.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(layout.getId(), frag, VideoDialogFragment.TAG)
                        .commit();
            }
        });
    }

    @Override
    public synchronized void onSoundwaveStatusReadyForCordova(String status) {
        // The stored context is handed over as an argument before the field is cleared, because
        // the Runnable in soundWaveEnded runs later and would otherwise read null; clearing the
        // field lets the next soundWave call through.
        soundWaveEnded(status, mCallbackContext);
        mCallbackContext = null;
    }

    private synchronized void soundWaveEnded(final String status, final CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoDialogFragment dialog = (VideoDialogFragment) cordova.getActivity().getSupportFragmentManager().findFragmentByTag(VideoDialogFragment.TAG);
                // commitAllowingStateLoss lets the removal go ahead even if the activity has
                // already saved its state.
                cordova.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(dialog)
                        .commitAllowingStateLoss();
                PluginResult pluginResult;
                // A null status means the dialog ended without one and is reported as an ERROR
                // carrying "cancel"; any non-null string is passed back unchanged as OK.
                if(status != null) {
                    pluginResult = new PluginResult(PluginResult.Status.OK, status);
                } else {
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, "cancel");
                }
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }

    protected void pluginInitialize(CordovaInterface cordova, CordovaWebView webView) {

    }

}
