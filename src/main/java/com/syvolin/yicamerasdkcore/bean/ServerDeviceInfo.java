/*
 * Parses a server device response into public fields: did, timezone and language directly, and
 * appParam handed to the people statistics, router backup, record duration and on/off power
 * schedule parsers. The uid is stored even when the response is null, and then nothing else
 * changes. Each parse builds fresh sub-objects, discarding earlier results.
 */
package com.syvolin.yicamerasdkcore.bean;

import org.json.JSONObject;

public class ServerDeviceInfo {
    public static final String APP_PARAM_SCHEDULE_POWER = "schedule_power";
    public JSONObject mAppParam;
    public String mDid;
    public String mJson;
    public String mLanguage;
    public ServerDeviceInfoPeopleStatistics mServerDeviceInfoPeopleStatistics;
    public ServerDeviceInfoPowerSchedule mServerDeviceInfoPowerScheduleOff;
    public ServerDeviceInfoPowerSchedule mServerDeviceInfoPowerScheduleOn;
    public ServerDeviceInfoRecordDuration mServerDeviceInfoRecordDuration;
    public ServerDeviceInfoRouterBackup mServerDeviceInfoRouterBackup;
    public String mTimeZone;
    public String mUid;

    public void parse(String uid, JSONObject responeObject) {
        this.mUid = uid;
        if (responeObject != null) {
            // optString yields an empty string rather than null for a missing key.
            this.mDid = responeObject.optString("did");
            this.mTimeZone = responeObject.optString("timezone");
            this.mLanguage = responeObject.optString("language");
            this.mServerDeviceInfoPeopleStatistics = new ServerDeviceInfoPeopleStatistics();
            this.mServerDeviceInfoRouterBackup = new ServerDeviceInfoRouterBackup();
            // Schedules start as defaults keyed by name, and their parse runs only when appParam
            // has schedule_power.
            this.mServerDeviceInfoPowerScheduleOn = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_on");
            this.mServerDeviceInfoPowerScheduleOff = ServerDeviceInfoPowerSchedule.getDefaultServerDeviceInfoPowerSchedule("schedule_power_off");
            this.mServerDeviceInfoRecordDuration = new ServerDeviceInfoRecordDuration();
            this.mAppParam = responeObject.optJSONObject("appParam");
            // A missing appParam becomes an empty object, so the sub-parsers always receive a
            // non-null object.
            if (this.mAppParam == null) {
                this.mAppParam = new JSONObject();
            }
            this.mServerDeviceInfoPeopleStatistics.parse(this.mAppParam);
            this.mServerDeviceInfoRouterBackup.parse(this.mAppParam);
            this.mServerDeviceInfoRecordDuration.parse(this.mAppParam);
            JSONObject powerScheduleObject = this.mAppParam.optJSONObject(APP_PARAM_SCHEDULE_POWER);
            if (powerScheduleObject != null) {
                // Either key may be absent, in which case null goes to that schedule's parse; both
                // schedules also get this object.
                JSONObject on = powerScheduleObject.optJSONObject("schedule_power_on");
                JSONObject off = powerScheduleObject.optJSONObject("schedule_power_off");
                this.mServerDeviceInfoPowerScheduleOn.parse(on, this);
                this.mServerDeviceInfoPowerScheduleOff.parse(off, this);
            }
        }
    }
}
