/*
 * One remote-control menu entry: an int icon, a title, a progress-bar flag and one of the
 * ACTIVITY_INDEX_ constants, 0 to 4, it leads to.
 */
package com.branefen.mstar.bean;

public class RemoteIconBean {

    public static final int ACTIVITY_INDEX_TAKE_PHOTO = 0;
    public static final int ACTIVITY_INDEX_TAKE_RECORD = 1;
    public static final int ACTIVITY_INDEX_PLAYBACK = 2;
    public static final int ACTIVITY_INDEX_ITINERARY = 3;
    public static final int ACTIVITY_INDEX_SETTINGS = 4;

    public int icon;
    public String title;
    public boolean showPbar;
    public int toActivityType;
}
