/*
 * Callback interfaces for camera and account operations. The top-level pair reports a numeric
 * result code, and each nested interface pairs one success method with one error method that
 * receives only a message, except getCameraRegistrationResult, whose error also carries a code.
 */
package com.renlaro.library;

import com.renlaro.library.http.DeviceWifi;

import java.util.ArrayList;

public interface CameraCallBack {
    /**
     * retCode is passed on success as well as on failure, and failure adds its text in retFailCnt.
     */
    void onCameraSuccess(final int retCode);
    void onCameraFail(final int retCode, final String retFailCnt);

    interface getCertificateCallback {
        /**
         * The certificate id, PEM and private key match, by name and order, the values
         * saveCertificateAndPrivateKey takes after its context.
         */
        void onSuccess(String certificateId, String certificatePem, String publicKey, String privateKey, String arn);

        void onError(String error);
    }

    interface getAwsCertificateCallback {
        void onSuccess();

        void onError(String error);
    }

    interface getCameraRegistrationResult {
        void onSuccess();

        void onError(int errorCode, String error);
    }

    interface getAboutCameraInfo {
        void onSuccess(CameraBaseInfo cameraBaseInfo);

        void onError(String error);
    }

    interface getCameraAvatar {
        void onSuccess(String cameraAvatar);

        void onError(String error);
    }

    interface getInviteTokenCallback {
        void onError(String error);

        void onSuccess(String inviteToken, String inviteCode);
    }

    interface getInviteTokenCallback2 {
        void onError(String error);

        /**
         * expiresIn arrives as a String, so callers parse it themselves if they need a number.
         */
        void onSuccess(String inviteToken, String sn, String expiresIn);
    }

    interface addInviteTokenCallback {
        void onError(String error);

        void onSuccess(String sn, String familyId);
    }

    /**
     * 配置摄像机网络回调
     */
    interface addCameraGetWiFiList {
        void onError(String error);

        /**
         * Receives the Wi-Fi networks as a list of DeviceWifi entries.
         */
        void onSuccess(ArrayList<DeviceWifi> deviceWifis);
    }

    /**
     * 配置摄像机网络回调
     */
    interface addCameraWithWiFiSsid {
        void onError(String error);

        void onSuccess();
    }
}
