/*
 * Handles a camera's invalid-password event by fetching the current password from the service and
 * retrying with it. Work is posted to a Handler bound to the looper of the thread that builds the
 * instance, so that thread must have one. The first fetch is posted with no delay; after a fetch
 * error, the fetch is retried after 5 seconds while the camera allows it, and a fetched password
 * is applied 2 seconds later. When retries run out, or the service returns the forbid value, the
 * camera is disconnected and given a negative error code.
 */
package com.syvolin.yicamerasdkcore;

import android.content.Context;
import android.os.Handler;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.PasswordInvalidProcesser;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

public class PasswordInvalidProcesserImpl implements PasswordInvalidProcesser {
    protected static final String TAG = "PasswordInvalidProcesserImpl";
    /**
     * When the service returns this value, the camera is disconnected and receives -1004 instead
     * of a new password.
     */
    private static final String CAMERA_FORBID_BY_SERVER_PWD = "000000000000000";
    private Context context;

    private Handler mHandler = new Handler();

    public PasswordInvalidProcesserImpl(Context context){
        this.context = context;
    }

    @Override
    public void onPasswordInvalid(AntsCamera camera) {
        AntsLog.d(TAG, "onPasswordInvalid:"
                + (camera != null ? camera.getUID() : "null"));
        refreshPasswordAndConnectCamera(camera, 0);
    }

    @Override
    public void onUmengEvent(String eventId, HashMap<String, String> eventMap) {

    }

    @Override
    public void onUmengTimeEvent(String s, int i, HashMap<String, String> hashMap) {

    }


    private void refreshPasswordAndConnectCamera(final AntsCamera antsCamera, int delay){

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doRefreshPasswordAndConnectCamera(antsCamera);
            }
        },delay);
    }

    private void doRefreshPasswordAndConnectCamera(final AntsCamera antsCamera){
        if (antsCamera == null){
            return;
        }

        DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(antsCamera.getUID());

        if (deviceInfo == null){
            return;
        }

        // When no pin is set, pinCode is cleared on the registered record itself, so the request
        // carries an empty pin.
        if (deviceInfo.isSetPincode == 0){
            deviceInfo.pinCode = "";
        }

        // fetch password from server
        YiCameraSdkService.instance().getCameraPassword(deviceInfo.UID, deviceInfo.pinCode).subscribe(new Consumer<String>() {
            @Override
            public void accept(String pwd) throws Exception {
                AntsLog.d(TAG, "onRefreshPasswordSuccess-from server");
                if(CAMERA_FORBID_BY_SERVER_PWD.equals(pwd)){
                    antsCamera.disconnect();
                    antsCamera.receivePasswordError(-1004);
                    return ;
                }else if (antsCamera.canRetryConnect()){
                    updatePasswordDelay(antsCamera, pwd, 2000);
                }else {
                    antsCamera.disconnect();
                    antsCamera.receivePasswordError(-998);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable ex) throws Exception {
                ex.printStackTrace();
                if (antsCamera.canRetryConnect()){
                    refreshPasswordAndConnectCamera(antsCamera, 5000);
                }else {
                    antsCamera.disconnect();
                    antsCamera.receivePasswordError(-1003);
                }
            }
        });
    }

    private void updatePasswordDelay(final AntsCamera antsCamera, final String password, int delay){
        AntsLog.d(TAG, "updatePasswordDelay");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The password is applied only when it differs. The registry and database are
                // updated first, so both hold the new value before the camera switches to it.
                if (!antsCamera.isSamePasswrod(password)){
                    DevicesManager.updateDevicePassword(antsCamera.getUID(), password);
                    antsCamera.updatePassword(password);
                }
            }
        }, delay);

    }

}
