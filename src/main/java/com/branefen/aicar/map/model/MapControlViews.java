/*
 * Groups the optional map buttons and zoom label that MapTrackView.bindControls() wires up.
 */
package com.branefen.aicar.map.model;

import android.view.View;
import android.widget.TextView;

public class MapControlViews {
    View locateButton, trackButton, zoomInButton, zoomOutButton;
    TextView zoomLabel;
    /**
     * Any argument may be null. bindControls() attaches no listener for a null button, and a null
     * label is simply stored.
     */
    public MapControlViews(View locateButton, View trackButton, View zoomInButton, View zoomOutButton, TextView zoomLabel) {
        this.locateButton = locateButton;
        this.trackButton = trackButton;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.zoomLabel = zoomLabel;
    }

    public View getLocateButton() {
        return locateButton;
    }

    public View getTrackButton() {
        return trackButton;
    }

    public View getZoomInButton() {
        return zoomInButton;
    }

    public View getZoomOutButton() {
        return zoomOutButton;
    }

    public TextView getZoomLabel() {
        return zoomLabel;
    }
}
