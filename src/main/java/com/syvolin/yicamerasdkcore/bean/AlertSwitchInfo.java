/*
 * Plain holder of alert switch settings in public mutable fields; CameraPushStruct builds one in
 * toAlertSwitchInfo and reads one in fromAlertSwithInfo, parsing the string flags as integers.
 */
package com.syvolin.yicamerasdkcore.bean;

public class AlertSwitchInfo {
    public static final int ALLDAY = 24;
    public int eventTriggerInterval;
    public int eventVideoDuration;
    public String mFlag;
    public String mIsVideo;
    public String mIsWeixin;
    public String mRate;
    /**
     * mStart and mEnd keep 8 and 18 unless CameraPushStruct copies hours in, which happens only
     * when pushFlag is 2.
     */
    public int mStart = 8;
    public int mEnd = 18;
    public int pushinterval = 2;
    public String pushFlagVideo;
    public String pushFlagAudio;
    public String timePeriods;

    public AlertSwitchInfo() {
        // The default "1" maps to uploadFlag 1 - 1 = 0 in CameraPushStruct.
        this.mIsVideo = "1";
        this.mIsWeixin = "-1";
    }

    public String toString() {
        return "AlertSwitchInfo{mFlag='" + this.mFlag + "', mStart=" + this.mStart + ", mEnd=" + this.mEnd + ", pushinterval=" + this.pushinterval + ", pushFlagVideo='" + this.pushFlagVideo + "', pushFlagAudio='" + this.pushFlagAudio + "', eventVideoDuration='" + this.eventVideoDuration + "', eventTriggerInterval='" + this.eventTriggerInterval + "'}";
    }
}
