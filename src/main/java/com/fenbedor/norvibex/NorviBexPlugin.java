/*
 * Native Capacitor plugin that opens camera screens over the app's WebView. cameraOn swaps a
 * CameraOverviewFragment into the WebView's place on the back stack, and cameraOff pops the top
 * back-stack entry. soundWave saves its call as keep-alive and lays a VideoDialogFragment over the
 * WebView. When onSoundwaveStatusReadyForCordova fires, the saved call is resolved with the status
 * and the dialog is removed. mCallbackId, guarded by this instance's lock, allows one pending
 * sound wave at a time.
 */
package com.fenbedor.norvibex;

import android.securenet.com.snvideo.fragment.CameraOverviewFragment;
import android.securenet.com.snvideo.fragment.VideoDialogFragment;
import android.securenet.com.snvideo.fragment.VideoDialogProgressFragment;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Objects;

@CapacitorPlugin(name = "NorviBex")
public class NorviBexPlugin extends Plugin implements VideoDialogProgressFragment.CordovaSoundwaveCallback {
	/**
	 * Callback id of the saved soundWave call. It is non-null only while a sound wave is pending
	 * and is cleared in soundWaveEnded.
	 */
	String mCallbackId;

	@PluginMethod
	public void cameraOn(PluginCall call) {
		String cameraDID =  call.getString("cameraDID", "") ;
		String cameraUsername =  call.getString("cameraUsername", "") ;
		String cameraPassword =  call.getString("cameraPassword", "") ;
		String cameraName =  call.getString("cameraName", "") ;
		// Missing ids default to 0 and reach the fragment as the string "0".
		Integer cameraID =  call.getInt("cameraID", 0) ;
		Integer accountID =  call.getInt("accountID", 0) ;
		String jSessionID =  call.getString("jSessionID", "") ;
		String baseAPIURL =  call.getString("baseAPIURL", "") ;

		WebView webView = this.getBridge().getWebView();
		// The fragment work is posted to the UI thread, so the call resolves before the camera
		// screen appears.
		bridge.getActivity().runOnUiThread(() -> {

			CameraOverviewFragment cameraOverviewFragment = CameraOverviewFragment.newInstance(webView.getId(), cameraDID, cameraUsername, cameraPassword, cameraName, String.valueOf(cameraID), String.valueOf(accountID), jSessionID, baseAPIURL);
			FragmentTransaction transaction =  bridge.getActivity().getSupportFragmentManager().beginTransaction();
			// The WebView's id is used as the container id, so the fragment takes the WebView's
			// place; the back-stack entry lets cameraOff restore it.
			transaction.replace(webView.getId(), cameraOverviewFragment, CameraOverviewFragment.TAG);
			transaction.addToBackStack(CameraOverviewFragment.TAG).commit();

		});

		call.resolve();
	}

	@PluginMethod
	public void cameraOff(PluginCall call) {
		bridge.getActivity().runOnUiThread(()-> {
			// This pops whatever entry is on top; on an empty stack nothing happens.
			bridge.getActivity().getSupportFragmentManager().popBackStackImmediate();
		});
		call.resolve();
	}

	@PluginMethod
	public void soundWave(PluginCall call) {
		// Kept alive so the call stays saved until soundWaveEnded resolves it. A second call
		// is rejected while one is still pending.
		synchronized (this) {
			if (mCallbackId != null) {
				call.reject("Sound wave already in progress");
				return;
			}
			call.setKeepAlive(true);
			mCallbackId = call.getCallbackId();
		}
		 String cameraDID =  call.getString("cameraDID", "") ;
		WebView webView = this.getBridge().getWebView();

		bridge.getActivity().runOnUiThread(() -> {

			VideoDialogFragment videoDialogFragment = VideoDialogFragment.newInstance(cameraDID, webView.getId(), this);
			FragmentTransaction fragmentTransaction = bridge.getActivity().getSupportFragmentManager().beginTransaction();
			// The dialog is added, not swapped in, so the WebView stays underneath. It has no
			// back-stack entry, so only soundWaveEnded removes it.
			fragmentTransaction.add(webView.getId(), videoDialogFragment, VideoDialogFragment.TAG);
			fragmentTransaction.commit();
		});

	}


	@Override
	public synchronized void onSoundwaveStatusReadyForCordova(String status) {
		soundWaveEnded(status, mCallbackId);
	}

	private synchronized void soundWaveEnded(String status, String callbackId) {
		// The saved call is fetched before the id is cleared; clearing the id lets the next
		// soundWave proceed.
		PluginCall savedCall = bridge.getSavedCall(callbackId);
		mCallbackId = null;
		bridge.getActivity().runOnUiThread(() -> {

			Fragment fragment = bridge.getActivity().getSupportFragmentManager().findFragmentByTag(VideoDialogFragment.TAG);
			FragmentTransaction fragmentTransaction = bridge.getActivity().getSupportFragmentManager().beginTransaction();
			// Allowing state loss keeps the removal from throwing if the activity has already
			// saved its state.
			fragmentTransaction.remove(fragment).commitAllowingStateLoss();
			JSObject ret = new JSObject();
			// A null status is reported as "cancel".
			ret.put("value", Objects.requireNonNullElse(status, "cancel"));
			savedCall.resolve(ret);
			// The call was kept alive, so it is released here once it has been resolved.
			bridge.releaseCall(savedCall);

		});


	}
	@Override
	public void load() {
		super.load();
		Log.e("NorviBex", "loading");
	}
}
