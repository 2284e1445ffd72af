package com.syvolin.cloud.newCloud.bean;

/**
 * One cloud video download record for a camera. status takes COMPLETE, PROGRESS or FAIL, and
 * cloudType takes CLOUD_TYPE_USUAL or CLOUD_TYPE_GROUP.
 */
public class CloudRecordInfo {
    public int id;
    public String userId;
    public String uid;
    public String videoUrl;
    public String filePath;
    public int size;
    public long startTime;
    public long endTime;
    public int status;
    public long createTime;
    public int progress;
    public boolean isSelected;
    public int videoSpeed;
    public String timezoneId;
    public static final int COMPLETE = 0;
    public static final int PROGRESS = 1;
    public static final int FAIL = 2;

    /**
     * Defaults to CLOUD_TYPE_USUAL, with groupId empty. Only the nine-argument constructor sets
     * either one to anything else.
     */
    public int cloudType = CLOUD_TYPE_USUAL;
    public static final int CLOUD_TYPE_USUAL = 0;
    public static final int CLOUD_TYPE_GROUP = 1;

    public String groupId = "";

    public CloudRecordInfo() {
    }

    public CloudRecordInfo(int videoSpeed,String userId, String uid, String videoUrl, String filePath, int status, long startTime, long endTime, long createTime) {
        this.videoSpeed = videoSpeed;
        this.userId = userId;
        this.uid = uid;
        this.videoUrl = videoUrl;
        this.filePath = filePath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.createTime = createTime;
    }

    public CloudRecordInfo(int id, String userId, String uid, int status, long startTime, long endTime, long createTime) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.createTime = createTime;
    }

    public CloudRecordInfo(int videoSpeed, int cloudType, String groupId, String userId, String uid, int status, long startTime, long endTime, long createTime) {
        this.videoSpeed = videoSpeed;
        this.cloudType = cloudType;
        this.groupId = groupId;
        this.userId = userId;
        this.uid = uid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.createTime = createTime;
    }
}
