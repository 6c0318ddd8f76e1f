/*
 * One list entry: begin and end time strings, three boxed Integer codes, a download URL and an int
 * operateValue, each with a plain getter and setter.
 */
package com.branefen.libaccount.http.entity.remote;

public class RemoteLookBackListItemEntity {

	private String beginTime;
	private String endTime;
	/**
	 * These three are boxed Integer values and may be null. Assigning one to an int unboxes it and
	 * throws NullPointerException when it is null.
	 */
	private Integer alertType;
	private Integer mediaType;
	private Integer fileSize;
	private String downloadUrl;

	/**
	 * A primitive that is separate from the other fields. It starts at 0 for every new entry and
	 * changes only through setOperateValue.
	 */
	private int operateValue;

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setAlertType(Integer alertType) {
		this.alertType = alertType;
	}

	public void setMediaType(Integer mediaType) {
		this.mediaType = mediaType;
	}

	public void setFileSize(Integer fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getAlertType() {
		return alertType;
	}

	public Integer getMediaType() {
		return mediaType;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getOperateValue() {
		return operateValue;
	}

	public void setOperateValue(int operateValue) {
		this.operateValue = operateValue;
	}
}
