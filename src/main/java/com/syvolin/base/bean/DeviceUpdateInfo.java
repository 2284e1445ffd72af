/*
 * Carries firmware update details between screens as a Parcelable, written and read field by
 * field. Its toString summarises only the current and new versions and whether an update is
 * needed.
 */
package com.syvolin.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera's firmware state handed from the settings to the upgrade screen: its name and protocol
 * for the firmware server, its current and previous versions, and the server's answer.
 */
public class DeviceUpdateInfo implements Parcelable {
    public String nSname;
    public String nProtocol;
    public String nCurrentVersion;
    public String nPreVersion;
    public boolean nSupportRecover;
    public int nSilentUpgrade;
    public boolean mNeedUpdate;
    public boolean mForceUpdate;
    public String mNewVersion;
    public String mNewMessage;
    public String mDownloadPath;

    public DeviceUpdateInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must go at the same
     * place in the other, or every later value is read into the wrong field.
     */
    protected DeviceUpdateInfo(Parcel in) {
        nSname = in.readString();
        nProtocol = in.readString();
        nCurrentVersion = in.readString();
        nPreVersion = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, and any nonzero value reads back as
        // true.
        nSupportRecover = in.readInt() != 0;
        nSilentUpgrade = in.readInt();
        mNeedUpdate = in.readInt() != 0;
        mForceUpdate = in.readInt() != 0;
        mNewVersion = in.readString();
        mNewMessage = in.readString();
        mDownloadPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nSname);
        dest.writeString(nProtocol);
        dest.writeString(nCurrentVersion);
        dest.writeString(nPreVersion);
        dest.writeInt(nSupportRecover ? 1 : 0);
        dest.writeInt(nSilentUpgrade);
        dest.writeInt(mNeedUpdate ? 1 : 0);
        dest.writeInt(mForceUpdate ? 1 : 0);
        dest.writeString(mNewVersion);
        dest.writeString(mNewMessage);
        dest.writeString(mDownloadPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object from a parcel.
     */
    public static final Creator<DeviceUpdateInfo> CREATOR = new Creator<DeviceUpdateInfo>() {
        @Override
        public DeviceUpdateInfo createFromParcel(Parcel in) {
            return new DeviceUpdateInfo(in);
        }

        @Override
        public DeviceUpdateInfo[] newArray(int size) {
            return new DeviceUpdateInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DeviceUpdateInfo{current=" + nCurrentVersion + ", new=" + mNewVersion + ", needUpdate=" + mNeedUpdate + "}";
    }
}
