/*
 * Holds one model's feature values as int fields plus a firmware branch string.
 * DeviceFeatureManager builds one object per model from the table and its get hands out that
 * stored object itself, or the shared default for unknown models. A caller that changes a field
 * therefore changes it for every later lookup of that model, unless it works on a clone. Getters
 * return the raw int, so callers compare it with the value they expect; only isSensor turns its
 * field into a boolean.
 */
package com.syvolin.yicamerasdkcore.feature;

/**
 * What one camera model supports: one field a feature, named as in the feature table
 * (assets/device_features.json) and the cloud's ability lists (1 = supported unless the getter's
 * caller reads other values). DeviceFeatureAdapter and DeviceInfo.isSupportFeature find the fields
 * by name.
 */
public class DeviceFeatureInfo implements Cloneable {
    /**
     * Java starts each int field at 0, so a field nothing sets reads as 0, never as 1.
     */
    public int timeZoneSupport;
    public int alertScheduleSupport;
    public int usingYiServer;
    public int onlineStatusP2p;
    public int timeSwitchSupport;
    public int abnormalSoundDetectionSupport;
    public int alarmRegionSupport;
    public int babycryDetectionSupport;
    public int humanMovingDetectionSupport;
    public int pirMotionDetectionSupport;
    public int faceDetectionSupport;
    public int timelapseSupport;
    public int voiceInteractionSupport;
    public int platform;
    public int powerSupplyType;
    public int cloudSupport;
    public int sdcardSupport;
    public int sensor;
    public int doorbellSupport;
    public int doorbellPirSupport;
    public int doorbellRemoveAlarmSupport;
    public int controlpannelSupport;
    public int alertSupport;
    public int presetSupport;
    public int sceneSupport;
    public int audioMode;
    public int imageReverseSupport;
    public int ldcAdjustSupport;
    public int motionTrackSupport;
    public int motionCruiseSuppport;
    public int panoramaSupport;
    public int cloudPlaybackSpeedAdjust;
    public int localPlaybackSpeedAdjust;
    public int bindApproach;
    public int soundBinding;
    public int deviceType;
    public int cloudVideoAiIndexSupport;
    public int mstarAudioAECSupport;
    public int echoShowSupport;
    public int alarmRingSupport;
    public int babyCamSupport;
    /**
     * Starts as "" rather than null, so an instance made with new and never filled returns "" from
     * getFirmwareBranch.
     */
    public String firmwareBranch = "";

    /**
     * This getter and the ones below return their field as stored, with no check or mapping of the
     * value.
     */
    public int getTimeZoneSupport() {
        return timeZoneSupport;
    }

    public int getAlertScheduleSupport() {
        return alertScheduleSupport;
    }

    public int getUsingYiServer() {
        return usingYiServer;
    }

    public int getOnlineStatusP2p() {
        return onlineStatusP2p;
    }

    public int getTimeSwitchSupport() {
        return timeSwitchSupport;
    }

    public int getAbnormalSoundDetectionSupport() {
        return abnormalSoundDetectionSupport;
    }

    public int getAlarmRegionSupport() {
        return alarmRegionSupport;
    }

    public int getBabycryDetectionSupport() {
        return babycryDetectionSupport;
    }

    public int getHumanMovingDetectionSupport() {
        return humanMovingDetectionSupport;
    }

    public int getPirMotionDetectionSupport() {
        return pirMotionDetectionSupport;
    }

    public int getFaceDetectionSupport() {
        return faceDetectionSupport;
    }

    public int getTimelapseSupport() {
        return timelapseSupport;
    }

    public int getVoiceInteractionSupport() {
        return voiceInteractionSupport;
    }

    public int getPlatform() {
        return platform;
    }

    public int getPowerSupplyType() {
        return powerSupplyType;
    }

    public int getCloudSupport() {
        return cloudSupport;
    }

    public int getSdcardSupport() {
        return sdcardSupport;
    }

    /**
     * Only the value 1 gives true; 0, 2 or any other number gives false, unlike the int getters
     * that pass the number through.
     */
    public boolean isSensor() {
        return sensor == 1;
    }

    public int getDoorbellSupport() {
        return doorbellSupport;
    }

    public int getDoorbellPirSupport() {
        return doorbellPirSupport;
    }

    public int getDoorbellRemoveAlarmSupport() {
        return doorbellRemoveAlarmSupport;
    }

    public int getControlpannelSupport() {
        return controlpannelSupport;
    }

    public int getAlertSupport() {
        return alertSupport;
    }

    public int getPresetSupport() {
        return presetSupport;
    }

    public int getSceneSupport() {
        return sceneSupport;
    }

    public int getAudioMode() {
        return audioMode;
    }

    public int getImageReverseSupport() {
        return imageReverseSupport;
    }

    public int getLdcAdjustSupport() {
        return ldcAdjustSupport;
    }

    public int getMotionTrackSupport() {
        return motionTrackSupport;
    }

    public int getMotionCruiseSuppport() {
        return motionCruiseSuppport;
    }

    public int getPanoramaSupport() {
        return panoramaSupport;
    }

    public int getCloudPlaybackSpeedAdjust() {
        return cloudPlaybackSpeedAdjust;
    }

    public int getLocalPlaybackSpeedAdjust() {
        return localPlaybackSpeedAdjust;
    }

    public int getBindApproach() {
        return bindApproach;
    }

    public int getSoundBinding() {
        return soundBinding;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getCloudVideoAiIndexSupport() {
        return cloudVideoAiIndexSupport;
    }

    public int getMstarAudioAECSupport() {
        return mstarAudioAECSupport;
    }

    public int getEchoShowSupport() {
        return echoShowSupport;
    }

    public int getAlarmRingSupport() {
        return alarmRingSupport;
    }

    public int getBabyCamSupport() {
        return babyCamSupport;
    }

    public String getFirmwareBranch() {
        return firmwareBranch;
    }

    @Override
    public DeviceFeatureInfo clone() throws CloneNotSupportedException {
        return (DeviceFeatureInfo) super.clone();
    }
}
