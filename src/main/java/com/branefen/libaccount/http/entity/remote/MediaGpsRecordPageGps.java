/*
 * Serializable pair of double coordinates, bLng and bLat, which lets lists of it serialize inside
 * MediaGpsRecordPageDetail.
 */
package com.branefen.libaccount.http.entity.remote;

import java.io.Serializable;

public class MediaGpsRecordPageGps implements Serializable {

	private double bLng;
	private double bLat;

	/**
	 * Accessor names keep the lowercase b after set and get.
	 */
	public void setbLng(double bLng) {
		this.bLng = bLng;
	}

	public void setbLat(double bLat) {
		this.bLat = bLat;
	}

	public double getbLng() {
		return bLng;
	}

	public double getbLat() {
		return bLat;
	}
}
