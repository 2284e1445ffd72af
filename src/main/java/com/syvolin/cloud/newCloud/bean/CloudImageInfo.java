package com.syvolin.cloud.newCloud.bean;

/**
 * One cloud event image as CloudImageDbManager caches it: createTime in milliseconds, expireTime
 * as the cloud gives it.
 */
public class CloudImageInfo {
    public String id;
    public String uid;
    public String imageUrl;
    public String imagePassword;
    public int type;
    public long createTime;
    public long expireTime;
    public long headerId;
}
