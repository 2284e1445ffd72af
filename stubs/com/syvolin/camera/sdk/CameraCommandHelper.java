/*
 * Stand-in for the camera P2P SDK's command helper (com.syvolin.camera.sdk.CameraCommandHelper):
 * each command goes through its AntsCamera to the SimulatedCamera, which answers from its state.
 * Answers come on the main thread, where the app's screens take them.
 */
package com.syvolin.camera.sdk;

import android.os.Handler;
import android.os.Looper;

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
    private final Handler main = new Handler(Looper.getMainLooper());

    CameraCommandHelper(AntsCamera camera) {
        this.camera = camera;
    }

    <T> void send(OnCommandResponse<T> response, Answer<T> answer) {
        camera.send(new AntsCamera.Command() {
            @Override
            public void run(SimulatedCamera simulatedCamera) {
                T result = answer.on(simulatedCamera);
                if (response != null) {
                    main.post(() -> response.onResult(result));
                }
            }

            @Override
            public void fail(int code) {
                if (response != null) {
                    main.post(() -> response.onError(code));
                }
            }
        });
    }

    public void getDeviceInfo(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        send(response, this::info);
    }

    /** The camera's device info, also kept as the session's last known one. */
    private AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info(SimulatedCamera c) {
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info = c.fill(new AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp());
        info.pizInfo = c.fill(new AVIOCTRLDEFs.SMsgAVIoctrlPTZInfoResp());
        info.presets = new java.util.ArrayList<>(c.presets.keySet());
        camera.getCameraInfo().deviceInfo = info;
        return info;
    }

    /** Sets one setting of the camera and answers with its device info. */
    private void set(String name, int value, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        send(response, c -> {
            c.settings.put(name, value);
            return info(c);
        });
    }

    /** Sets one pan/tilt setting; the camera acknowledges with an empty answer. */
    private void setPtz(OnCommandResponse<byte[]> response, String name, int value, Object... more) {
        send(response, c -> {
            c.settings.put(name, value);
            for (int i = 0; i < more.length; i += 2) {
                c.settings.put((String) more[i], (Integer) more[i + 1]);
            }
            info(c);
            return new byte[0];
        });
    }

    public void doOpenOrCloseLight(boolean open, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("close_light", open ? 0 : 1, response);
    }

    public void setReverse(boolean reverse, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("reverse_mode", reverse ? 1 : 0, response);
    }

    public void setDayNight(int mode, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("day_night_mode", mode, response);
    }

    public void setMicVolume(int mode, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("mic_mode", mode, response);
    }

    public void setSpeakerVolume(int volume, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("v2_speaker_volume", volume, response);
    }

    public void setViewportTrace(int mode, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("v1_viewport_trace", mode, response);
    }

    public void setResolutionHigh(int resolution, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("v2_hd_resolution", resolution, response);
    }

    /** Lens correction: 1/0 on the switch models, the percentage on the others. */
    public void setLdcMode(int mode, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> response) {
        set("ldc_mode", mode, response);
    }

    /** 2 phone (tap to talk), 1 talkback (hold to talk); the device info gives it as speak_mode. */
    public void setAudioMode(int mode) {
        set("speak_mode", mode, null);
    }

    public void setMotionTrackState(boolean on, OnCommandResponse<byte[]> response) {
        setPtz(response, "motionTrackState", on ? 1 : 0);
    }

    public void setPtzCruiseState(boolean on, OnCommandResponse<byte[]> response) {
        setPtz(response, "curiseState", on ? 1 : 0);
    }

    public void setPtzPresetModeAndTime(int mode, int time, OnCommandResponse<byte[]> response) {
        setPtz(response, "cruiseMode", mode);
    }

    /** Turns one step that way; the camera goes on turning until stopPtzCtrl. */
    public void sendPanDirection(int directionCode, int speed) {
        send(null, c -> {
            c.turn(directionCode);
            return null;
        });
    }

    public void stopPtzCtrl() {
        send(null, c -> c.panDirection = 0);
    }

    /** Saves the position as a preset at the first free index; refused (index 0) when all are taken. */
    public void addUserPtzPreset(OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp> response) {
        send(response, c -> {
            AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp();
            for (int index = 1; index <= SimulatedCamera.MAX_PRESETS && resp.presetIndex == 0; index++) {
                if (!c.presets.containsKey(index)) {
                    c.presets.put(index, new int[]{c.pan, c.tilt});
                    c.atPreset = true;
                    resp.presetIndex = index;
                }
            }
            info(c);
            return resp;
        });
    }

    public void delUserPtzPreset(int preset, boolean isLast, OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp> response) {
        send(response, c -> {
            AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp resp = new AVIOCTRLDEFs.SMsgAVIoctrlPTZPresetGETResp();
            resp.presetIndex = c.presets.remove(preset) != null ? preset : 0;
            info(c);
            return resp;
        });
    }

    /** Turns to a saved preset and stands there. */
    public void callUserPtzPreset(int preset) {
        send(null, c -> {
            int[] position = c.presets.get(preset);
            if (position != null) {
                c.pan = position[0];
                c.tilt = position[1];
                c.panDirection = 0;
                c.atPreset = true;
            }
            return null;
        });
    }

    /** The camera turns round taking the pictures of a panorama; it counts the captures started. */
    public void startPanoramaCapture(OnCommandResponse<byte[]> response) {
        send(response, c -> {
            c.settings.put("panorama_captures", c.setting("panorama_captures", 0) + 1);
            return new byte[0];
        });
    }

    public void setPTZCruisePeriod(int start, int end, OnCommandResponse<byte[]> response) {
        setPtz(response, "startTime", start, "endTime", end);
    }

    public void doGetCameraVersion(OnCommandResponse<String> response) {
        send(response, c -> camera.getCameraInfo().firmwareVersion = c.firmwareVersion);
    }

    /** The version the camera ran before its last upgrade (what a recovery goes back to). */
    public void getPreVersion(OnCommandResponse<String> response) {
        send(response, c -> c.previousFirmwareVersion);
    }

    /** The camera fetches the firmware from the download path and runs it: its version changes. */
    public void upgradeFirmware(String version, String downloadPath, OnCommandResponse<String> response) {
        send(response, c -> {
            c.previousFirmwareVersion = c.firmwareVersion;
            c.firmwareVersion = version;
            return camera.getCameraInfo().firmwareVersion = version;
        });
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
