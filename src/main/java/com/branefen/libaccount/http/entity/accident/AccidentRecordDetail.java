/*
 * Describes one recorded accident event: date, longitude, latitude and address as strings, plus an
 * ArrayList of AccidentRecordDetailPhoto entries.
 */
package com.branefen.libaccount.http.entity.accident;

import java.util.ArrayList;

public class AccidentRecordDetail {

    /**
     * eventDate is a plain string, and no date format is enforced here.
     */
    private String eventDate;
    private String eventLng;
    private String eventLat;
    private String eventAddress;
    /**
     * The list is stored and returned by reference, so changes a caller makes to it after
     * getMeidaList show up in this object.
     */
    private ArrayList<AccidentRecordDetailPhoto> mediaList;

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventLng(String eventLng) {
        this.eventLng = eventLng;
    }

    public void setEventLat(String eventLat) {
        this.eventLat = eventLat;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    /**
     * mediaList is reached only through setMeidaList and getMeidaList, spelled as here.
     */
    public void setMeidaList(ArrayList<AccidentRecordDetailPhoto> mediaList) {
        this.mediaList = mediaList;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getEventLng() {
        return eventLng;
    }

    public String getEventLat() {
        return eventLat;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public ArrayList<AccidentRecordDetailPhoto> getMeidaList() {
        return mediaList;
    }
}
