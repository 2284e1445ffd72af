/*
 * Pairs one camera's uid with its QuickViewDay list; QuickViewInfo.getStats returns one of these
 * for each camera in the cloud's answer.
 */
package com.syvolin.yicamerasdkcore.bean;

import java.util.List;

/**
 * One camera's days with cloud videos.
 */
public class QuickViewStat {
    private String uid;
    private List<QuickViewDay> days;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<QuickViewDay> getDays() {
        return days;
    }

    public void setDays(List<QuickViewDay> days) {
        this.days = days;
    }
}
