package com.fenbedor.pelvovik;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that shows PelvovikCallFragment over the web view and reports back to JavaScript
 * through one kept callback. It is also installed as the process-wide default uncaught exception
 * handler and as an application lifecycle listener.
 */
public class PelvovikVideoStream extends CordovaPlugin implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "PelvovikVideoStream";


    /**
     * Set by cameraOn and reused by onFragmentButtonPressed, so a button result can reach
     * JavaScript only after cameraOn has run at least once.
     */
    CallbackContext livestreamCallbackContext = null;

    private Thread.UncaughtExceptionHandler previousHandler = null;

    @Override
    protected void pluginInitialize() {
        Log.d(TAG, "Pelvovik pluginInitialize called");

        // register for activity lifecycle callbacks
        final Activity activity = this.cordova.getActivity();
        final Application application = activity.getApplication();
        // Registered on the Application, so these callbacks fire for every activity of the app,
        // not only the Cordova one.
        application.registerActivityLifecycleCallbacks(this);
        // The default handler is process-wide and replaces the one installed before for every
        // thread that has no handler of its own.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    // listen for button press from the CallFragment
    public void onFragmentButtonPressed(int id) {
        FragmentManager fm = this.cordova.getActivity().getSupportFragmentManager();


        // Both known ids pop the fragment, and only BUTTON_ID_HANG also reports {"method":"hang"} to
        // JavaScript. Any other id is ignored.
        switch (id) {
            case PelvovikCallFragment.BUTTON_ID_BACK:
                // The name must match the one given to addToBackStack in cameraOn. INCLUSIVE pops
                // that entry too, not just the entries above it.
                fm.popBackStack("PelvovikCallFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case PelvovikCallFragment.BUTTON_ID_HANG:
                fm.popBackStack("PelvovikCallFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                JSONObject result = new JSONObject();

                try { result.put("method", "hang");
                } catch (JSONException e) { e.printStackTrace(); };
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                // Keeping the callback lets later results reach the same JavaScript callback
                // instead of this result closing it.
                pluginResult.setKeepCallback(true); // Keep callback
                livestreamCallbackContext.sendPluginResult(pluginResult);
                break;
            default:
                break;
        }
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "Pelvovik initialize called");

    }

    /**
     * Executes the request.
     *
     * @param action          The action to execute.
     * @param args            JSONArray of arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return True if the action was recognised, false otherwise.
     * @throws JSONException when passed in data cannot be converted to JSON.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Pelvovik execute called, action=" + action);

        // args.getString throws JSONException when an index is missing, and that leaves execute
        // through its throws clause rather than returning false.
        switch(action)
        {
            case "cameraOn":
                cameraOn(args.getString(0), args.getString(1), callbackContext);
                return true;
            case "doorbellCall":
                doorbellCall(args.getString(0), callbackContext);
                return true;
            case "openSettings":
                openSettings(args.getString(0), callbackContext);
                return true;
        }
        // Cordova treats false as an unknown action.
        return false;
    }


    private synchronized void cameraOn(String deviceId, String callParams, CallbackContext callbackContext) {
        Log.d(TAG, "Pelvovik cameraOn called with uid="+ deviceId);
        // Stored under the lock for onFragmentButtonPressed. The UI-thread block below answers
        // the parameter, so each call's result reaches its own callback.
        this.livestreamCallbackContext = callbackContext;
        Activity activity = this.cordova.getActivity();

        activity.runOnUiThread(()-> {
            // Installed again on the UI thread so this plugin is the default handler even if
            // another component replaced it after pluginInitialize.
            Thread.setDefaultUncaughtExceptionHandler(this);

            // The web view is the container the fragment replaces: under the Capacitor host its
            // parent is a CoordinatorLayout with no id.
            ViewGroup webViewlayout = (ViewGroup) webView.getView();

            PelvovikCallFragment callFragment = PelvovikCallFragment.newInstance(callParams, this::onFragmentButtonPressed);
            FragmentTransaction transaction = this.cordova.getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction();

            JSONObject result = new JSONObject();

            try { result.put("method", "none");
            } catch (JSONException e) { e.printStackTrace(); };
            // The "none" result is sent before the transaction is committed, and the commit itself
            // is applied asynchronously.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
            pluginResult.setKeepCallback(true); // Keep callback
            callbackContext.sendPluginResult(pluginResult);

            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the activity has saved its state. The back-stack name is the one
            // onFragmentButtonPressed pops.
            transaction
                    .replace(webViewlayout.getId(), callFragment)
                    .addToBackStack("PelvovikCallFragment")
                    .commitAllowingStateLoss();
        });
    }

    private synchronized void doorbellCall(String deviceId, CallbackContext callbackContext) {
        Log.d(TAG, "Pelvovik doorbellCall called with uid =" + deviceId);

        Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(() -> {
            Thread.setDefaultUncaughtExceptionHandler(this);

            ViewGroup webViewlayout = (ViewGroup) webView.getView();

        });
    }

    private synchronized void openSettings(String deviceId, CallbackContext callbackContext) {
        Log.d(TAG, "Pelvovik openSettings called with uid=" + deviceId);

        Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(() -> {});
    }


    // Uncaught exception handler
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Log.d(TAG, "Pelvovik uncaughtException called: " + e.getMessage());
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }



    }
    @Override
    public void onDestroy() {
        this.cordova.getActivity().getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    public void onActivityStarted(Activity activity) {

    }
    @Override
    public void onActivityResumed(Activity activity) {

    }
    @Override
    public void onActivityPaused(Activity activity) {

    }
    @Override
    public void onActivityStopped(Activity activity) {

    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
