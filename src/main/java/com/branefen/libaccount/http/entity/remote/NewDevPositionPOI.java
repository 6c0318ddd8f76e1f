/*
 * Holds three coordinate pairs as boxed Double values, with one getter and setter each.
 */
package com.branefen.libaccount.http.entity.remote;

public class NewDevPositionPOI {

	private Double lng;
	private Double lat;
	/**
	 * Accessors use a capital G or B, as in setGLng and getBLat, so they differ in case from the
	 * fields gLng and bLng. Any value may be null independently of the others.
	 */
	private Double gLng;
	private Double gLat;
	private Double bLng;
	private Double bLat;

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public void setGLng(Double gLng) {
		this.gLng = gLng;
	}

	public void setGLat(Double gLat) {
		this.gLat = gLat;
	}

	public void setBLng(Double bLng) {
		this.bLng = bLng;
	}

	public void setBLat(Double bLat) {
		this.bLat = bLat;
	}

	public Double getLng() {
		return lng;
	}

	public Double getLat() {
		return lat;
	}

	public Double getGLng() {
		return gLng;
	}

	public Double getGLat() {
		return gLat;
	}

	public Double getBLng() {
		return bLng;
	}

	public Double getBLat() {
		return bLat;
	}
}
