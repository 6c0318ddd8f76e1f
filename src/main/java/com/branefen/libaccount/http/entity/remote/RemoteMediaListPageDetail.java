/*
 * Holds one media list entry: ids, int type and reason codes, two URL strings, coordinates as
 * text, a date, an address, an imei, a status and an operateValue. Each field has a plain getter
 * and setter. No field is derived from another, and none is checked when it is set.
 */
package com.branefen.libaccount.http.entity.remote;

public class RemoteMediaListPageDetail {

	/**
	 * All int fields default to 0, so a value of 0 may also mean its setter never ran.
	 */
	private int id;
	private int userId;
	private int mediaType;
	private String mediaUrl;
	private String smallUrl;
	/**
	 * Coordinates are stored as String, so callers must parse them before any numeric use.
	 * Double.parseDouble throws on a null or non-numeric value.
	 */
	private String gpsLong;
	private String gpsLat;
	private int reportReason;
	private int behaviorId;
	private int mirroType;
	private String mediaDate;
	private String imageAddress;
	private String imei;

	private int status;

	/**
	 * Not tied to status or any other field. It starts at 0 and changes only through
	 * setOperateValue.
	 */
	private int operateValue;

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public void setGpsLong(String gpsLong) {
		this.gpsLong = gpsLong;
	}

	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}

	public void setReportReason(int reportReason) {
		this.reportReason = reportReason;
	}

	public void setBehaviorId(int behaviorId) {
		this.behaviorId = behaviorId;
	}

	public void setMirroType(int mirroType) {
		this.mirroType = mirroType;
	}

	public void setMediaDate(String mediaDate) {
		this.mediaDate = mediaDate;
	}

	public void setImageAddress(String imageAddress) {
		this.imageAddress = imageAddress;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getId() {
		return id;
	}

	public int getUserId() {
		return userId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getGpsLong() {
		return gpsLong;
	}

	public String getGpsLat() {
		return gpsLat;
	}

	public int getReportReason() {
		return reportReason;
	}

	public int getBehaviorId() {
		return behaviorId;
	}

	public int getMirroType() {
		return mirroType;
	}

	public String getMediaDate() {
		return mediaDate;
	}

	public String getImageAddress() {
		return imageAddress;
	}

	public int getStatus() {
		return status;
	}

	public String getImei() {
		return imei;
	}

	public int getOperateValue() {
		return operateValue;
	}

	public void setOperateValue(int operateValue) {
		this.operateValue = operateValue;
	}
}
