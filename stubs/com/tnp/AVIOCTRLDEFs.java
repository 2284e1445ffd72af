/*
 * Stand-in for the camera P2P SDK's IOCTRL message structures (com.tnp.AVIOCTRLDEFs): the answers
 * the simulated camera fills in. Fields named as the app reads them; SimulatedCamera fills the int
 * fields from its settings of the same name.
 */
package com.tnp;

public class AVIOCTRLDEFs {

    public static class SMsgAVIoctrlDeviceInfoResp {
        public int close_camera;
        public int v1_extend_human_detect;
        public int v2_alarm_mode;
        public int face_detect;
        public int alarm_ring;
        public int v1_extend_abnormal_sound;
        public int baby_crying_mode;
        public int close_light;
        public int reverse_mode;
        public int day_night_mode;
        public int record_mode;
        public int tfstat;
        public int total;
        public int free;
        public int alarm_sensitivity;
        public int v1_extend_abnormal_sound_sensitivity;
        public int v2_speaker_volume;
        public int interface_version;
        public int hardware_version;
        public int mic_mode;
        public int speak_mode;
        public int ldc_mode;
        public int v2_hd_resolution;
        public int v1_viewport_trace;
        public int v1_lapse_left_time;
        public int v2_extend_video_talkmode;
        public int v2_extend_micboost_set;
        public int v2_extend_version_rollback;
        public int v2_silent_upgrade;
        public java.util.List<Integer> presets;
        public SMsgAVIoctrlPTZInfoResp pizInfo;
    }

    /** The pan/tilt state: cruise on/off (curiseState, as the app spells it), mode, period, tracking. */
    public static class SMsgAVIoctrlPTZInfoResp {
        public byte curiseState;
        public byte cruiseMode;
        public int startTime;
        public int endTime;
        public int motionTrackState;
    }

    /** The answer to adding or deleting a pan/tilt preset: its index, 0 or less when refused. */
    public static class SMsgAVIoctrlPTZPresetGETResp {
        public int presetIndex;
    }

    public static class SMsgAVIoctrlDoorBellPirModeResp {
        public boolean[] area;
    }

    /** A voice message the doorbell keeps for quick replies. */
    public static class SMsgAVIoctrlVoiceMessage {
        public String id;
        public String name;
        public int duration;
    }

    public static class SMsgAVIoctrlOnlineStatusResp {
        public int online;
        public int lastOnlineTime;
    }

    public static class SMsgAVIoctrlTriggerDeviceSyncResp {
        public int type;
    }
}
