/*
 * Describes a firmware update read from JSON: version, checksum, download path and time, a
 * message, and two update flags.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

public class FirmwareUpdateInfo {
    @Expose
    public String downloadPath;
    @Expose
    public String downloadTime;
    /**
     * When absent from the JSON, forceUpdate and needUpdate stay false.
     */
    @Expose
    public boolean forceUpdate;
    @Expose
    public String md5Code;
    @Expose
    public String message;
    @Expose
    public boolean needUpdate;
    @Expose
    public String version;

    /**
     * Labels message as msg and quotes only the string fields.
     */
    public String toString() {
        return "FirmwareUpdateInfo{version='" + this.version + "', md5Code='" + this.md5Code + "', downloadPath='" + this.downloadPath + "', downloadTime='" + this.downloadTime + "', msg='" + this.message + "', forceUpdate=" + this.forceUpdate + ", needUpdate=" + this.needUpdate + '}';
    }
}
