/*
 * Empty marker class with no fields; its type alone carries the event.
 */
package com.syvolin.yicamerasdkcore.event;

public class DeleteDeviceEvent {
}
