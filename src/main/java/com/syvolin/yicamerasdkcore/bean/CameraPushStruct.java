/*
 * Converts alert settings between the app-side AlertSwitchInfo and a request body that PostBody
 * can sign and send as JSON. fromAlertSwithInfo parses the string fields of an AlertSwitchInfo
 * into these int and JSON fields, and toAlertSwitchInfo rebuilds one from them. toJsonBody
 * serializes with PostBody's Gson, so only @Expose fields appear, including the inherited app
 * fields. Start and end hours travel only when pushFlag is 2, and uploadFlag is stored inverted
 * from mIsVideo.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CameraPushStruct extends PostBody {
    @Expose
    public int audioFlag;
    @Expose
    public String endTime;
    @Expose
    public int interval;
    @Expose
    public int pushFlag;
    @Expose
    public String startTime;
    @Expose
    public JsonElement timePeriods;
    @Expose
    public String uid;
    @Expose
    public int uploadFlag;
    @Expose
    public int videoFlag;

    public JsonObject generateTimePeriods() {
        return null;
    }

    /**
     * Stores the arguments as given; pushinterval lands in interval, and a null timePeriods is
     * later dropped by toJsonBody.
     */
    public CameraPushStruct(String uid, int pushFlag, int videoFlag, int audioFlag, int uploadFlag, int pushinterval, String startTime, String endTime, JsonObject timePeriods) {
        this.uid = uid;
        this.pushFlag = pushFlag;
        this.videoFlag = videoFlag;
        this.audioFlag = audioFlag;
        this.uploadFlag = uploadFlag;
        this.interval = pushinterval;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timePeriods = timePeriods;
    }

    /**
     * Empty start and end strings stand for no time window; toAlertSwitchInfo throws
     * NumberFormatException on them if pushFlag is later set to 2.
     */
    public CameraPushStruct() {
        this.startTime = "";
        this.endTime = "";
    }

    public void fromAlertSwithInfo(String uid, AlertSwitchInfo alertSwitchInfo) {
        // Any parse failure is caught and printed, leaving the fields assigned before it in place
        // and the rest unchanged, so bad input yields a partly copied object instead of an
        // exception.
        try {
            this.uid = uid;
            this.pushFlag = Integer.valueOf(alertSwitchInfo.mFlag).intValue();
            // Only flag 2 copies the hour window; e.g. mStart 8 and mEnd 18 become "8" and "18".
            if (this.pushFlag == 2) {
                this.startTime = String.valueOf(alertSwitchInfo.mStart);
                this.endTime = String.valueOf(alertSwitchInfo.mEnd);
            }
            // A null audio or video flag leaves the current int value, which is 0 on a new object.
            if (alertSwitchInfo.pushFlagAudio != null) {
                this.audioFlag = Integer.valueOf(alertSwitchInfo.pushFlagAudio).intValue();
            }
            if (alertSwitchInfo.pushFlagVideo != null) {
                this.videoFlag = Integer.valueOf(alertSwitchInfo.pushFlagVideo).intValue();
            }
            this.interval = alertSwitchInfo.pushinterval;
            JsonParser parser = new JsonParser();
            // The stored timePeriods text is parsed into a JSON tree, so it serializes as nested
            // JSON rather than a quoted string.
            if (alertSwitchInfo.timePeriods != null) {
                this.timePeriods = parser.parse(alertSwitchInfo.timePeriods);
            } else {
                this.timePeriods = parser.parse("");
            }
            // uploadFlag is the inverse of mIsVideo: "1" gives 0 and "0" gives 1.
            this.uploadFlag = 1 - Integer.valueOf(alertSwitchInfo.mIsVideo).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When pushFlag is 2, startTime and endTime must be integer strings, and timePeriods must not
     * be null, otherwise this throws.
     */
    public AlertSwitchInfo toAlertSwitchInfo() {
        AlertSwitchInfo alertSwitchInfo = new AlertSwitchInfo();
        alertSwitchInfo.mFlag = String.valueOf(this.pushFlag);
        if (this.pushFlag == 2) {
            alertSwitchInfo.mStart = Integer.valueOf(this.startTime).intValue();
            alertSwitchInfo.mEnd = Integer.valueOf(this.endTime).intValue();
            // Hours of 24 or more are reduced by 24 once, so "25" becomes 1 and "24" becomes 0,
            // while "48" would stay 24.
            if (alertSwitchInfo.mStart >= 24) {
                alertSwitchInfo.mStart -= 24;
            }
            if (alertSwitchInfo.mEnd >= 24) {
                alertSwitchInfo.mEnd -= 24;
            }
        }
        alertSwitchInfo.pushFlagAudio = String.valueOf(this.audioFlag);
        alertSwitchInfo.pushFlagVideo = String.valueOf(this.videoFlag);
        alertSwitchInfo.pushinterval = this.interval;
        alertSwitchInfo.timePeriods = this.timePeriods.toString();
        // Undoes the inversion from fromAlertSwithInfo: uploadFlag 0 gives mIsVideo "1".
        alertSwitchInfo.mIsVideo = String.valueOf(1 - this.uploadFlag);
        return alertSwitchInfo;
    }

    public JsonObject toJsonBody() {
        // Serializes with the runtime class and removes the timePeriods key when the field is
        // null, so the request leaves it out.
        JsonObject asJsonObject = gson.toJsonTree(this, getClass()).getAsJsonObject();
        if (this.timePeriods == null) {
            asJsonObject.remove("timePeriods");
        }
        return asJsonObject;
    }
}
