/*
 * Describes one selectable function: icon, name, typeId, shopProductId, defaultTypeId, channel and
 * platformKey. Each field has a plain getter and setter. The only constructor takes a type id and
 * a name, so every instance starts with at least those two values set.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class DeviceFunctionListEntity implements Serializable {
    private String icon;
    private String name;
    private String typeId;
    private String shopProductId;
    private String defaultTypeId;
    /**
     * This is a primitive int, so it reads as 0 unless setChannel is called.
     */
    private int    channel;
    private String platformKey;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }


    public String getShopProductId() {
        return shopProductId;
    }

    public void setShopProductId(String shopProductId) {
        this.shopProductId = shopProductId;
    }

    public String getDefaultTypeId() {
        return defaultTypeId;
    }

    public void setDefaultTypeId(String defaultTypeId) {
        this.defaultTypeId = defaultTypeId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getPlatformKey() {
        return platformKey;
    }

    public void setPlatformKey(String platformKey) {
        this.platformKey = platformKey;
    }

    /**
     * This is the only constructor, so no no-arg one exists. It sets just name and typeId (the id
     * that a selection reads), leaving the other Strings null and channel 0.
     */
    public DeviceFunctionListEntity(String defaultTypeId, String name) {
        // The constructor assigns through the setters, so a subclass that overrides them would run
        // its override during construction.
        this.setName(name);
        // The first constructor argument goes into typeId. The defaultTypeId field stays null
        // until setDefaultTypeId is called.
        this.setTypeId(defaultTypeId);
    }
}
