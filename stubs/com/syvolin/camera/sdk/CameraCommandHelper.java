/*
 * Stand-in for the camera P2P SDK's command helper (com.syvolin.camera.sdk.CameraCommandHelper):
 * each command goes through its AntsCamera to the SimulatedCamera, which answers from its state.
 */
package com.syvolin.camera.sdk;

import com.tnp.AVIOCTRLDEFs;

public class CameraCommandHelper {

    public interface OnCommandResponse<T> {
        void onResult(T result);

        void onError(int errorCode);
    }

    /** What a command does on the camera; its answer goes to onResult. */
    interface Answer<T> {
        T on(SimulatedCamera camera);
    }

    private final AntsCamera camera;

    CameraCommandHelper(AntsCamera camera) {
        this.camera = camera;
    }

    <T> void send(OnCommandResponse<T> response, Answer<T> answer) {
        camera.send(new AntsCamera.Command() {
            @Override
            public void run(SimulatedCamera simulatedCamera) {
                T result = answer.on(simulatedCamera);
                if (response != null) {
                    response.onResult(result);
                }
            }

            @Override
            public void fail(int code) {
                if (response != null) {
                    response.onError(code);
                }
            }
        });
    }

    public void getDeviceInfo(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        send(response, c -> c.fill(new AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp()));
    }

    public void doGetCameraVersion(OnCommandResponse<String> response) {
        send(response, c -> c.firmwareVersion);
    }

    public void getDoorBellPirMode(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp> response) {
        send(response, c -> {
            AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp();
            boolean[] area = c.flags.get("pir_area");
            resp.area = area == null ? new boolean[4] : area.clone();
            return resp;
        });
    }

    /** The doorbell's voice messages (quick replies). */
    public void getVoiceMessages(OnCommandResponse<java.util.List<AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage>> response) {
        send(response, c -> new java.util.ArrayList<>(c.voices));
    }

    /** The doorbell plays one of its voice messages: 0, or -1 when it has none of that id. */
    public void playVoiceMessage(String id, OnCommandResponse<Integer> response) {
        send(response, c -> {
            for (AVIOCTRLDEFs.SMsgAVIoctrlVoiceMessage voice : c.voices) {
                if (voice.id.equals(id)) {
                    c.played.add(id);
                    return 0;
                }
            }
            return -1;
        });
    }

    public void getPIRMode(OnCommandResponse<Boolean> response) {
        send(response, c -> c.setting("pir_mode", 0) == 1);
    }

    public void getOnlineStatus(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp> response) {
        send(response, c -> {
            AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlOnlineStatusResp();
            resp.online = c.online ? 1 : 0;
            resp.lastOnlineTime = (int) (c.lastOnlineTime / 1000);
            return resp;
        });
    }

    /** The camera fetches its settings from the cloud again; it answers with the sync result. */
    public void triggerDeviceSyncInfoFromServer(int type, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp> response) {
        send(response, c -> {
            AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp();
            resp.type = type;
            c.settings.put("sync_count", c.setting("sync_count", 0) + 1);
            return resp;
        });
    }
}
