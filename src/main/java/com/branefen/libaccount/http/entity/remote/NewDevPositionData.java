/*
 * Groups a NewDevPositionPOI with two strings, bsRecord and recordTime; nothing links or checks
 * them against each other.
 */
package com.branefen.libaccount.http.entity.remote;

public class NewDevPositionData {

	/**
	 * Null until it is set, so callers must check it before reading coordinates from it.
	 */
	private NewDevPositionPOI gpsRecord;
	private String bsRecord;
	private String recordTime;

	public void setGpsRecord(NewDevPositionPOI gpsRecord) {
		this.gpsRecord = gpsRecord;
	}

	public void setBsRecord(String bsRecord) {
		this.bsRecord = bsRecord;
	}

	public NewDevPositionPOI getGpsRecord() {
		return gpsRecord;
	}

	public String getBsRecord() {
		return bsRecord;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
}
