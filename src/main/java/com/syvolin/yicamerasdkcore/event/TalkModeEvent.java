/*
 * Event wrapping a Boolean talk flag, which may be null.
 */
package com.syvolin.yicamerasdkcore.event;

public class TalkModeEvent {
    public Boolean isTalk;

    public TalkModeEvent(Boolean isTalk) {
        this.isTalk = isTalk;
    }
}
