/*
 * Collects camera settings through setters and serializes them with Gson. Gson uses each field
 * name as the JSON key, so renaming a field changes the published key. Fields never set still
 * appear with their defaults, false or 0, because primitives always have a value.
 */
package com.renlaro.library;

import com.google.gson.Gson;

/**
 * The camera settings kept in the AWS shadow "config". toString() is the JSON object that is
 * published as the shadow's desired state.
 */
public class CameraConfig {
    /**
     * Switches: each is written as true or false under its field name.
     */
    private boolean videoTimestamp;
    private boolean avatar;
    private boolean doorbellChimeSound;
    private boolean externalChimeEnable;
    private boolean siren;
    private boolean led;
    private boolean motionDetection;
    /**
     * Levels and choices, sent as given. The setters check no range.
     */
    private int imageQuality;
    private int doorbellChimeVolume;
    private int doorbellChimeRingtone;
    private int speakerVolume;
    private int externalChimeType;
    private int ledBrightness;
    private int motionDetectionSensitivity;

    public void setVideoTimestamp(boolean videoTimestamp) {
        this.videoTimestamp = videoTimestamp;
    }

    public void setAvatar(boolean avatar) {
        this.avatar = avatar;
    }

    public void setDoorbellChimeSound(boolean doorbellChimeSound) {
        this.doorbellChimeSound = doorbellChimeSound;
    }

    public void setExternalChimeEnable(boolean externalChimeEnable) {
        this.externalChimeEnable = externalChimeEnable;
    }

    public void setSiren(boolean siren) {
        this.siren = siren;
    }

    public void setLed(boolean led) {
        this.led = led;
    }

    public void setMotionDetection(boolean motionDetection) {
        this.motionDetection = motionDetection;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    public void setDoorbellChimeVolume(int doorbellChimeVolume) {
        this.doorbellChimeVolume = doorbellChimeVolume;
    }

    public void setDoorbellChimeRingtone(int doorbellChimeRingtone) {
        this.doorbellChimeRingtone = doorbellChimeRingtone;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public void setExternalChimeType(int externalChimeType) {
        this.externalChimeType = externalChimeType;
    }

    public void setLedBrightness(int ledBrightness) {
        this.ledBrightness = ledBrightness;
    }

    public void setMotionDetectionSensitivity(int motionDetectionSensitivity) {
        this.motionDetectionSensitivity = motionDetectionSensitivity;
    }

    @Override
    public String toString() {
        // Makes a new Gson on each call. A fresh instance gives a single-line object such as
        // {"videoTimestamp":false,"avatar":false,...}.
        return new Gson().toJson(this);
    }
}
