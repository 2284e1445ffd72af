package com.example.samplesep2p_appsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * Stand-in for the P2P SDK's callback service: the hub through which the SDK hands its answers to the app.
 * LAN search results go to the LAN-search interface, the cameras' status and recording lists to the event
 * interface.
 */
public class CallbackService extends Service {

    public interface ILANSearch {
        void onLANSearchResult(String did, String ip);
    }

    public interface IEvent {
        /** status: {@link CamObj#STATUS_CONNECTING}, {@link CamObj#STATUS_CONNECTED}, {@link CamObj#STATUS_WRONG_PASSWORD}, ... */
        void onConnectStatus(String did, int status);

        /** The SD-card recordings of one day that the camera holds. */
        void onRemoteRecordFiles(String did, int yyyymmdd, List<CamObj.RecordFile> files);
    }

    static ILANSearch lanSearch;
    static IEvent event;

    public static void setLANSearchInterface(ILANSearch listener) {
        lanSearch = listener;
    }

    public static void setEventInterface(IEvent listener) {
        event = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
