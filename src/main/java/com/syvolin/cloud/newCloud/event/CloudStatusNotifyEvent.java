package com.syvolin.cloud.newCloud.event;

/**
 * Carries no data; receivers react to the event type alone.
 */
public class CloudStatusNotifyEvent {

}
