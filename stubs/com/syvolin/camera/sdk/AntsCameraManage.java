/*
 * Stand-in for the camera P2P SDK's session manager (com.syvolin.camera.sdk.AntsCameraManage): one
 * AntsCamera per uid, kept across calls, opened and closed as the app asks.
 */
package com.syvolin.camera.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AntsCameraManage {
    private static final Map<String, AntsCamera> cameras = new LinkedHashMap<>();
    private static int maxSessions = 12;

    public static synchronized AntsCamera getAntsCamera(P2PDevice device) {
        AntsCamera camera = cameras.get(device.uid);
        if (camera == null) {
            camera = new AntsCameraTnp(device);
            cameras.put(device.uid, camera);
        } else {
            camera.updateP2PDeviceInfo(device);
        }
        return camera;
    }

    public static synchronized void openAllCamera() {
        for (AntsCamera camera : cameras.values()) {
            camera.connect();
        }
    }

    public static synchronized void closeAllCamera() {
        for (AntsCamera camera : cameras.values()) {
            camera.disconnect();
        }
    }

    public static synchronized void closeAllCameraExcludeUid(String uid) {
        for (AntsCamera camera : cameras.values()) {
            if (!camera.getUID().equals(uid)) {
                camera.disconnect();
            }
        }
    }

    /** Closes the earliest opened connected camera other than uid once the sessions are all taken. */
    public static synchronized void closeEarliestConnectTnpCamera(String uid) {
        ArrayList<AntsCamera> connected = new ArrayList<>();
        for (AntsCamera camera : cameras.values()) {
            if (camera.isConnected() && !camera.getUID().equals(uid)) {
                connected.add(camera);
            }
        }
        if (!connected.isEmpty() && connected.size() >= maxSessions - 1) {
            connected.get(0).disconnect();
        }
    }

    public static synchronized void setMaxSessions(int count) {
        maxSessions = count;
    }
}
