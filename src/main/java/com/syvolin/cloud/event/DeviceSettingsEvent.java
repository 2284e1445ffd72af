/*
 * Holds two flags, show and full, fixed at construction and exposed only through getters.
 */
package com.syvolin.cloud.event;

public class DeviceSettingsEvent {

    private boolean show;
    private boolean full;

    /**
     * Leaves both flags at false.
     */
    public DeviceSettingsEvent(){

    }

    public DeviceSettingsEvent(boolean show,boolean full){
        this.show = show;
        this.full = full;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isFull() {
        return full;
    }
}
