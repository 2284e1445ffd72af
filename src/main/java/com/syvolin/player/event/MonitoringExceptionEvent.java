/*
 * Event carrying one flag, isShow, which stays false when built with the no-argument constructor.
 */
package com.syvolin.player.event;

public class MonitoringExceptionEvent {
    private boolean isShow;
    
    public MonitoringExceptionEvent() {
    }
    
    public MonitoringExceptionEvent(boolean isShow) {
        this.isShow = isShow;
    }
    
    public boolean isShow() {
        return isShow;
    }
}
