/*
 * Describes one cloud image entry, returns its url and password as a pair, checks expiry in epoch
 * seconds, and sorts newest first by createTime.
 */
package com.syvolin.yicamerasdkcore.bean;

import android.util.Pair;

public class CloudImageInfos implements Comparable<CloudImageInfos> {
    public static final String CACHE_DIR_STR = "ivCache";
    public long createTime;
    public int dateIndex;
    public long expireTime;
    public long headerId;
    public String id;
    public String password;
    public int type;
    public String uid;
    public String url;

    public Pair<String, String> getVideoThumbnailUrlPassword() {
        return new Pair<>(this.url, this.password);
    }

    /**
     * expireTime is in seconds, and zero or below means no expiry; e.g. expireTime 100 with the
     * clock at 150 s gives true.
     */
    public boolean isExpire() {
        boolean expired = false;
        if (this.expireTime <= 0) {
            return false;
        }
        if (this.expireTime < System.currentTimeMillis() / 1000) {
            expired = true;
        }
        return expired;
    }

    /**
     * Reversed order on createTime: 200 against 100 returns -1, so ascending sorts put newer items
     * first; a null argument returns 1.
     */
    public int compareTo(CloudImageInfos cloudImageInfos) {
        if (cloudImageInfos == null) {
            return 1;
        }
        if (this.createTime < cloudImageInfos.createTime) {
            return 1;
        }
        if (this.createTime > cloudImageInfos.createTime) {
            return -1;
        }
        return 0;
    }
}
