/*
 * Keeps an in-memory registry of DeviceInfo objects keyed by uid, and guards the one-time
 * initialization of the TNP client library. Devices come in bulk from the database through
 * loadDeviceFromDb, or one at a time through putDevice. putDevice picks the connection type from
 * TNP values cached in preferences under the uid; when those are missing, it falls back to the uid
 * itself and fetches the values from the service. AntsCameraManagerProxy and
 * PasswordInvalidProcesserImpl look devices up here, and the proxy reads the full list to refresh
 * cameras after a network change.
 */
package com.syvolin.yicamerasdkcore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.p2p.pppp_api.PPPP_APIs;
import com.tnp.AVIOCTRLDEFs;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DevicesManager {
    /**
     * Holds references to the registered objects, so putDeviceFeature and updateDevicePassword
     * change them in place for every holder.
     */
    private static HashMap<String, DeviceInfo> deviceInfoHashMap = new HashMap<>();
    /**
     * The same session count goes to both PPPP_Initialize and the camera manager, so the two
     * limits agree.
     */
    public static final int MAX_SESSIONS =  12;
    private static boolean IsInit = false;

    /**
     * Each loaded device replaces any entry with the same uid. Nothing happens when no database
     * instance exists.
     */
    public static void loadDeviceFromDb(){
        AppDataBase appDatabase = AppDataBase.getInstance();
        if (appDatabase != null){
            appDatabase.getAllDevices().subscribe(new Consumer<List<DeviceInfo>>() {
                @Override
                public void accept(List<DeviceInfo> deviceInfos) throws Exception {
                    for (DeviceInfo info : deviceInfos){
                        deviceInfoHashMap.put(info.getUid(), info);
                    }
                }
            });
        }
    }

    public static void putDevice(final DeviceInfo deviceInfo){
        final String uid = deviceInfo.UID;
        String did = PreferenceUtil.getInstance().getString("TNP_DID_PREFIX_"+uid);
        String sev = PreferenceUtil.getInstance().getString("TNP_SEV_PREFIX_"+uid);
        String key  = PreferenceUtil.getInstance().getString("TNP_KEY_PREFIX_"+uid);

        // The cached TNP values are used only if the stored did is of type 2 and a license key was
        // stored, as getTnpDeviceInfo or an earlier fetch leaves them.
        if (P2PDevice.getDeviceType(did) == 2 && !TextUtils.isEmpty(key)) {
            deviceInfo.P2PID =  did;
            deviceInfo.type = 2;
            deviceInfo.tnpServerString = sev;
            deviceInfo.tnpLicenseKey = key;
            initTNPClient(false);
        }else {
            deviceInfo.P2PID = deviceInfo.UID;
            deviceInfo.type = P2PDevice.getDeviceType(deviceInfo.UID);
            deviceInfo.tnpServerString = "";
            deviceInfo.tnpLicenseKey = "";
            // This callback fills only the server string and license on the already registered
            // object. P2PID and type stay based on the uid until a later putDevice call finds the
            // values in preferences. A failed fetch leaves the empty strings.
            YiCameraSdkService.instance().getDeviceInfo(uid).subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject jsonObject) throws Exception {
                    String did = jsonObject.get("did").getAsString();
                    String sev = jsonObject.get("initString").getAsString();
                    String key = jsonObject.get("license").getAsString();
                    PreferenceUtil.getInstance().putString("TNP_DID_PREFIX_"+ uid,did);
                    PreferenceUtil.getInstance().putString("TNP_SEV_PREFIX_"+ uid,sev);
                    PreferenceUtil.getInstance().putString("TNP_KEY_PREFIX_"+ uid,key);
                    deviceInfo.tnpServerString = sev;
                    deviceInfo.tnpLicenseKey = key;
                    initTNPClient(false);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });


        }
        // The device is registered in both branches, replacing any earlier entry for the uid.
        deviceInfoHashMap.put(deviceInfo.getUid(), deviceInfo);
    }

    /**
     * Assigns the same featureInfo object to every registered device whose model equals the given
     * model.
     */
    public static void putDeviceFeature(DeviceFeatureInfo featureInfo, String model){

        for (DeviceInfo info : deviceInfoHashMap.values()){
            if (info.model.equals(model)){
                info.feature = featureInfo;
            }
        }
    }

    public static void removeDevice(DeviceInfo deviceInfo){
        if (deviceInfoHashMap.containsKey(deviceInfo.getUid())){
            deviceInfoHashMap.remove(deviceInfo.getUid());
        }
    }

    public static DeviceInfo findDeviceByUID(String uid){
        return deviceInfoHashMap.get(uid);
    }

    public static void removeAllDevice(){
        deviceInfoHashMap.clear();;
    }

    /**
     * Returns a new list, so callers can iterate while the map changes; the order follows the
     * HashMap and is not stable.
     */
    public static List<DeviceInfo> getDeviceList(){
        return new ArrayList<>(deviceInfoHashMap.values());
    }

    /**
     * The uid must be registered, since findDeviceByUID returns null otherwise. The camera is
     * connected before the sync command is sent, and both outcomes of the command are ignored.
     */
    public static void triggerCameraSyncFromServer(Context context, String uid){
        DeviceInfo deviceInfo = findDeviceByUID(uid);
        P2PDevice p2PDevice = deviceInfo.toP2PDevice();
        AntsCamera antsCamera = AntsCameraManagerProxy.getAntsCamera(context, p2PDevice);
        antsCamera.connect();
        antsCamera.getCommandHelper().triggerDeviceSyncInfoFromServer(1,
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp>() {
                    @Override
                    public void onError(int i) {

                    }

                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp sMsgAVIoctrlTriggerDeviceSyncResp) {

                    }
                });
    }

    /**
     * Initializes once per process unless force is true. The flag is set whatever nRet reports, so
     * a failed result is not retried unless forced.
     */
    public static void initTNPClient(boolean force){
        if (!IsInit || force) {
            final byte[] initString = new byte[0];
            int nRet = PPPP_APIs.PPPP_Initialize(initString, MAX_SESSIONS);
            AntsCameraManagerProxy.setMaxSessions(MAX_SESSIONS);
            Log.i("DevicesManager", "TNP version:"+PPPP_APIs.PPPP_GetAPIVersion() + "; init ret:"+ nRet);
            IsInit = true;
        }
    }

    /**
     * Updates both the in-memory record and the database only for a registered uid; an unknown uid
     * is ignored.
     */
    public static void updateDevicePassword(String deviceUid,String newPassword){
        DeviceInfo deviceInfo = findDeviceByUID(deviceUid);
        if (deviceInfo != null){
            deviceInfo.viewPassword = newPassword;
            AppDataBase.getInstance().updateDevicePassword(deviceUid,newPassword);
        }

    }


}
