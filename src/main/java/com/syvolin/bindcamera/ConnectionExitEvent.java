/*
 * Empty event posted on RxBus when the Wi-Fi password screen opens.
 */
package com.syvolin.bindcamera;

/**
 * 摄像头网络连接界面的事件
 */

public class ConnectionExitEvent {
    public ConnectionExitEvent() {
    }
}
