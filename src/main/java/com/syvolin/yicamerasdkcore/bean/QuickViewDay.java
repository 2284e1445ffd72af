/*
 * Holds one day's summary of count, duration and start, end and ts times, with two debug formats,
 * the second showing the times as dates.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;

public class QuickViewDay {
    @Expose
    private int cnt;
    @Expose
    private long end;
    @Expose
    private double duration;
    @Expose
    private long start;
    @Expose
    private long ts;

    public String toString() {
        return " duration: " + this.duration + " cnt: " + this.cnt + " start: " + this.start + " end: " + this.end + " ts: " + this.ts;
    }

    /**
     * start, end and ts are read as epoch seconds and multiplied by 1000 for the formatter's
     * milliseconds; e.g. start 86400 is formatted as 86400000 ms.
     */
    public String toDateString(SimpleDateFormat simpleDateFormat) {
        return ((" duration: " + this.duration + " cnt: " + this.cnt + " start: " + simpleDateFormat.format(Long.valueOf(this.start * 1000))) + " end: " + simpleDateFormat.format(Long.valueOf(this.end * 1000))) + " ts: " + simpleDateFormat.format(Long.valueOf(this.ts * 1000));
    }

    public double getDuration() {
        return this.duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getCnt() {
        return this.cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public long getStart() {
        return this.start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return this.end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getTs() {
        return this.ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
