/*
 * Carries one file path string, set by the constructor and kept in a public mutable field.
 */
package com.syvolin.cloud.event;

public class CloudVideoDeleteEvent {

    public String filePath;

    public CloudVideoDeleteEvent(String filePath){
        this.filePath = filePath;
    }
}
