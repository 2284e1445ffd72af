package com.syvolin.cloud.event;

/**
 * 设备设置back返回上层
 */
public class DeviceSettingsBackEvent {
}
