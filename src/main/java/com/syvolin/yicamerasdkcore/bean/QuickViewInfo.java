/*
 * Holds the cloud's answer about which days have cloud videos: a result code plus one
 * QuickViewStat per camera, each listing that camera's days.
 */
package com.syvolin.yicamerasdkcore.bean;

import java.util.List;

/**
 * The days with cloud videos, per camera.
 */
public class QuickViewInfo {
    private int code;
    private List<QuickViewStat> stats;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<QuickViewStat> getStats() {
        return stats;
    }

    public void setStats(List<QuickViewStat> stats) {
        this.stats = stats;
    }
}
