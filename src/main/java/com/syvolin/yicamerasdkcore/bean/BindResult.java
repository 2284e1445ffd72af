/*
 * Carries a bind outcome as a state code, a uid and a loop time, filled by the three-argument
 * constructor or left at defaults by the empty one.
 */
package com.syvolin.yicamerasdkcore.bean;

public class BindResult {
    public int loopTime;
    public int state;
    public String uid;

    public BindResult(int state, String uid, int loopTime) {
        this.state = state;
        this.uid = uid;
        this.loopTime = loopTime;
    }

    public BindResult() {
    }

    public String toString() {
        return "BindResult{state=" + this.state + ", uid='" + this.uid + "', loopTime=" + this.loopTime + "}";
    }
}
