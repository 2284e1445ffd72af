/*
 * Hands out cameras from the camera manager library after filling in per-network connection hints,
 * and keeps those hints current. getAntsCamera passes a device through getUpdatedP2PDevice, which
 * for type 2 devices sets p2pMode and relayRatio from the in-memory cache entry for the current
 * network id. It also attaches a listener whose receiveP2pTypeInfo feeds updateP2pInfo, so later
 * lookups on the same network reuse what the camera reported. onConnectivityChanged compares the
 * current network id with the one last stored in preferences and, when they differ, reapplies the
 * hints to the camera of each known type 2 device.
 */
package com.syvolin.yicamerasdkcore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AntsCameraManagerProxy {
    /**
     * Upper bound on networks remembered per uid; when a ninth distinct network id arrives,
     * updateP2pInfo evicts the first one inserted.
     */
    public static final int MAX_NETWORK_COUNT =  8;
    private static final String TAG = "AntsCameraManagerProxy";
    /**
     * Keyed by the device uid, as getAntsCamera passes it. The inner map goes
     * from network id to "p2pType:relayRatio", in insertion order. It lives only in memory, so
     * after a restart the getters fall back to "P2P" and 0.
     */
    private static HashMap<String, LinkedHashMap<String , String>> p2pInfoCache = new HashMap<>();


    public static AntsCamera getAntsCamera(final Context context, final P2PDevice p2pDevice) {
        P2PDevice device = getUpdatedP2PDevice(context, p2pDevice);
        AntsCamera camera = AntsCameraManage.getAntsCamera(device);
        // The listener is installed only when none is set, so repeated calls do not replace a
        // listener set elsewhere. The closure captures the context and uid used to record hints.
        if (camera.getAntsCameraListener() == null){
            camera.setAntsCameraListener(new BaseAntsCameraListener(){
                @Override
                public void receiveP2pTypeInfo(String p2pType, int relayRatio) {
                    updateP2pInfo(context, p2pDevice.uid, p2pType, relayRatio);
                }
            });
        }
        return camera;
    }

    /**
     * The bssid argument is only logged; the loop runs over a copy of the device list, and
     * non-type-2 devices are skipped.
     */
    private static void updateAntsCameras(Context context, String bssid){
        Log.d(TAG, " updateAntsCameras: bssid " + bssid);
        List<DeviceInfo> deviceList = DevicesManager.getDeviceList();
        for (DeviceInfo info : deviceList){
            P2PDevice device = info.toP2PDevice();
            if (device.type == 2){
                P2PDevice updatedP2PDevice = getUpdatedP2PDevice(context, device);
                // getUpdatedP2PDevice mutates device in place and returns it, so device and
                // updatedP2PDevice are the same object here.
                AntsCamera camera = AntsCameraManage.getAntsCamera(device);
                camera.updateP2PDeviceInfo(updatedP2PDevice);
            }
        }

    }

    /**
     * Changes only type 2 devices, in place. With no cache entry for the current network, the mode
     * becomes "P2P" and the relay ratio 0; other types are returned untouched.
     */
    private static P2PDevice getUpdatedP2PDevice(Context context, P2PDevice p2pDevice) {
        if (p2pDevice.type == 2){
            p2pDevice.p2pMode = getLastP2pType(context, p2pDevice.uid);
            p2pDevice.relayRatio = getLastRelayRatio(context, p2pDevice.uid);
            p2pDevice.netType = WifiAdmin.getCurrentNetworkType(context);
        }
        return p2pDevice;
    }

    public static void openAllCamera(){
        AntsCameraManage.openAllCamera();
    }

    public static void closeAllCamera(){
        AntsCameraManage.closeAllCamera();
    }

    public static void closeAllCameraExcludeUid(String uid){
        AntsCameraManage.closeAllCameraExcludeUid(uid);
    }

    public static void closeEarliestConnectTnpCamera(String uid){
        AntsCameraManage.closeEarliestConnectTnpCamera(uid);
    }

    public static void setMaxSessions(int count){
        AntsCameraManage.setMaxSessions(count);
    }

    /**
     * With force true, DevicesManager initializes the client again even if it already has.
     */
    public static void initTnpClient(boolean force){
        DevicesManager.initTNPClient(force);
    }

    /**
     * Stores did, initString and license under uid-prefixed preference keys, which putDevice reads
     * back later. Only the text before the first ':' of license goes to the camera, e.g. "abc:def"
     * gives "abc". Errors are logged.
     */
    public static void getTnpDeviceInfo(final AntsCamera antsCamera,final  String uid){
        YiCameraSdkService.instance().getDeviceInfo(uid).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject jsonObject) throws Exception {
                String did  = jsonObject.get("did").getAsString();
                String sev = jsonObject.get("initString").getAsString();
                String key = jsonObject.get("license").getAsString();
                PreferenceUtil.getInstance().putString("TNP_DID_PREFIX_"+ uid,did);
                PreferenceUtil.getInstance().putString("TNP_SEV_PREFIX_"+ uid,sev);
                PreferenceUtil.getInstance().putString("TNP_KEY_PREFIX_"+ uid,key);

                // A license of ":" splits into an empty array, because trailing empty strings are
                // dropped, so the length check matters; "abc" with no colon gives a single
                // element, "abc".
                String[] keys = key.split(":");
                if (keys != null && keys.length > 0){
                    String license = keys[0];
                    // If initString or license is empty, or there is no camera, the values stay
                    // stored in preferences but the camera is not updated.
                    if (!TextUtils.isEmpty(sev) && !TextUtils.isEmpty(license) && antsCamera != null){
                        antsCamera.updateTnpConnectInfo(sev, license);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "getTnpDeviceInfo failed for uid " + uid, throwable);
            }
        });
    }

    /**
     * Nothing is cached while the current network id is empty, for example when no network is
     * connected; the log line still runs.
     */
    public static void updateP2pInfo(Context context, String uid, String p2pType, int relayRatio){
        String networkId = WifiAdmin.getCurrentNetworkId(context);
        if (!TextUtils.isEmpty(networkId)) {
            if (p2pInfoCache.containsKey(uid)) {
                LinkedHashMap<String , String> cache = p2pInfoCache.get(uid);
                // The keys are copied in insertion order, so keys[0] is the network that was added
                // earliest.
                int size = cache.size();
                String[] keys = new String[size];
                cache.keySet().toArray(keys);

                // drop the oldest network once the limit is reached
                if (size >= MAX_NETWORK_COUNT && !cache.containsKey(networkId)) {
                    cache.remove(keys[0]);
                }
                cache.put(networkId, p2pType + ":" + relayRatio);
                p2pInfoCache.put(uid, cache);
            } else {
                LinkedHashMap<String , String> cache = new LinkedHashMap<>();
                cache.put(networkId, p2pType + ":" + relayRatio);
                p2pInfoCache.put(uid, cache);
            }
        }
        Log.d(TAG, "updateP2pInfo: " + p2pInfoCache.toString());
    }

    /**
     * Returns the text before the first ':' of the cached value, for example "RELAY:30" gives
     * "RELAY". An empty network id, an unknown uid or an unseen network gives "P2P".
     */
    private static String getLastP2pType(Context context, String uid ){
        String networkId = WifiAdmin.getCurrentNetworkId(context);
        if (!TextUtils.isEmpty(networkId)){
            if (p2pInfoCache.containsKey(uid)){
                LinkedHashMap<String , String> data = p2pInfoCache.get(uid);
                if (data.containsKey(networkId)){
                    return data.get(networkId).split(":")[0];
                }
            }
        }
        return "P2P";
    }

    /**
     * Parses the part after the ':', for example "RELAY:30" gives 30; it falls back to 0 in the
     * same cases where getLastP2pType falls back to "P2P".
     */
    private static int getLastRelayRatio(Context context, String uid){
        String networkId = WifiAdmin.getCurrentNetworkId(context);
        if (!TextUtils.isEmpty(networkId)){
            if (p2pInfoCache.containsKey(uid)){
                LinkedHashMap<String , String> data = p2pInfoCache.get(uid);
                if (data.containsKey(networkId)){
                    return Integer.parseInt(data.get(networkId).split(":")[1]);
                }
            }
        }
        return 0;
    }

    public static void onConnectivityChanged(Context context){
        WifiAdmin.ConnectivityType connectivityType = WifiAdmin.getConnectivityType(context);
        if (connectivityType != WifiAdmin.ConnectivityType.NONE){
            // Despite its name, uid here holds the current network id, which is compared with and
            // then saved as LAST_CONNECT_BSSID.
            String uid = WifiAdmin.getCurrentNetworkId(context);
            String lastBssid = PreferenceUtil.getInstance().getString("LAST_CONNECT_BSSID","");
            // Cameras are refreshed only when the network id differs from the stored one. The
            // stored one falls back to "" when never saved, so the first connection with any
            // non-empty id triggers a refresh.
            if (lastBssid != null && !lastBssid.equals(uid)){
                updateAntsCameras(context, uid);
                PreferenceUtil.getInstance().putString("LAST_CONNECT_BSSID", uid);
            }


        }else {
            Log.d(TAG, " not connect" );
        }
    }

    /**
     * Records the current network id without refreshing any cameras.
     */
    private static void cacheBSSID(Context context){
        String uid = WifiAdmin.getCurrentNetworkId(context);
        PreferenceUtil.getInstance().putString("LAST_CONNECT_BSSID", uid);
    }

    public  AntsCamera getAntsCameraByDevice(Context context, P2PDevice p2pDevice){
        return getAntsCamera(context, p2pDevice);
    }

    /**
     * The uid must already be registered in DevicesManager, because the lookup returns null for an
     * unknown uid.
     */
    public P2PDevice deviceInfoToP2pDevice(String uid){
        DeviceInfo info =  DevicesManager.findDeviceByUID(uid);
        return info.toP2PDevice();
    }


}
