package com.branefen.libnet.protocol.bean;

/** A user bound to the socket DVR, from the device's bond list. */
public class UserInfo {

    public String userId;
    public String name;

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", name=" + name + "}";
    }
}
