/*
 * Carries no data, so the event type alone is the signal.
 */
package com.syvolin.player.event;

/**
 * 刷新设备缩略图事件
 */
public class RefreshDevicePicEvent {

    public RefreshDevicePicEvent() {
    }

}
