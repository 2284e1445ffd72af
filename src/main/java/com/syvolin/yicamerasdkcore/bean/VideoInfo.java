/*
 * Carries a video's file path and recording time between Android components as a Parcelable:
 * writeToParcel writes the path and then the time, and the Parcel constructor reads them back in
 * that same order, so both must change together.
 */
package com.syvolin.yicamerasdkcore.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recorded video handed to the alert player: its file and when it was recorded.
 */
public class VideoInfo implements Parcelable {
    public String filePath;
    public long createTime;

    public VideoInfo() {
    }

    /**
     * Reads in the order writeToParcel wrote; reading the long first would misread the string's
     * bytes.
     */
    protected VideoInfo(Parcel in) {
        filePath = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this field, which must stay public, static and named
     * CREATOR.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
