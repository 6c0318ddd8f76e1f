/*
 * Serializable record holding begin and end times, addresses, a mileage, a total time, a string
 * overSpeedNo and a list of MediaGpsRecordPageGps points. It also has a selected flag that no
 * other field depends on. Every value is stored and returned as given.
 */
package com.branefen.libaccount.http.entity.remote;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaGpsRecordPageDetail implements Serializable {

	private int id;
	private String beginTime;
	private String endTime;
	private String beginAddress;
	private String endAddress;
	/**
	 * A primitive double that reads 0.0 when never set.
	 */
	private double mileage;
	private int totalTime;
	private String gpsBeginTime;
	private String gpsEndTime;
	/**
	 * Kept as a String, so callers get the raw text rather than a number.
	 */
	private String overSpeedNo;
	/**
	 * Serializing the record also serializes this list. That works because MediaGpsRecordPageGps
	 * is Serializable, and a null list is simply written as null.
	 */
	private ArrayList<MediaGpsRecordPageGps> gpsList;
	/**
	 * The only public field and the only one with an initializer. Each new object starts with
	 * false, and the value can be changed directly or through setSelected.
	 */
	public boolean selected = false;

	public boolean isSelected(){
		return selected;
	}

	public void setSelected(boolean s){
		this.selected = s;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setBeginAddress(String beginAddress) {
		this.beginAddress = beginAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public void setGpsBeginTime(String gpsBeginTime) {
		this.gpsBeginTime = gpsBeginTime;
	}

	public void setGpsEndTime(String gpsEndTime) {
		this.gpsEndTime = gpsEndTime;
	}

	public void setOverSpeedNo(String overSpeedNo) {
		this.overSpeedNo = overSpeedNo;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through getGpsList.
	 */
	public void setGpsList(ArrayList<MediaGpsRecordPageGps> gpsList) {
		this.gpsList = gpsList;
	}

	public int getId() {
		return id;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getBeginAddress() {
		return beginAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public double getMileage() {
		return mileage;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public String getGpsBeginTime() {
		return gpsBeginTime;
	}

	public String getGpsEndTime() {
		return gpsEndTime;
	}

	public String getOverSpeedNo() {
		return overSpeedNo;
	}

	public ArrayList<MediaGpsRecordPageGps> getGpsList() {
		return gpsList;
	}
}
