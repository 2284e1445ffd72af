/*
 * Maps a device's model, server model, ability set and premium abilities from JSON, with a getter
 * and setter for each.
 */
package com.syvolin.yicamerasdkcore.bean;

import com.google.gson.annotations.Expose;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;

public class DeviceFeatureBean {
    @Expose
    public DeviceFeatureInfo abilities;
    @Expose
    public String model;
    /**
     * Typed as Object so Gson keeps whatever JSON shape arrives here, such as a map, list, string
     * or number.
     */
    @Expose
    public Object premiumAbilities;
    @Expose
    public String serverModel;

    public Object getPremiumAbilities() {
        return this.premiumAbilities;
    }

    /**
     * Accepts only a String, though Gson may have stored another type.
     */
    public void setPremiumAbilities(String premiumAbilities) {
        this.premiumAbilities = premiumAbilities;
    }

    public DeviceFeatureInfo getAbilities() {
        return this.abilities;
    }

    public void setAbilities(DeviceFeatureInfo abilities) {
        this.abilities = abilities;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getServerModel() {
        return this.serverModel;
    }

    public void setServerModel(String serverModel) {
        this.serverModel = serverModel;
    }
}
