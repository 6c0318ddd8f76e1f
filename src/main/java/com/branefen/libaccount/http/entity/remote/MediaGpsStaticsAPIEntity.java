/*
 * Adds a month string, a double mileage and an int day count to CommonEntity, set and read through
 * plain accessors.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class MediaGpsStaticsAPIEntity extends CommonEntity {

	/**
	 * Kept as a String, so callers receive the raw text and must parse it themselves.
	 */
	private String theMonth;
	private double monthMileage;
	private int totalDays;

	public void setTheMonth(String theMonth) {
		this.theMonth = theMonth;
	}

	public void setMonthMileage(double monthMileage) {
		this.monthMileage = monthMileage;
	}

	public void setTotalDays(int totalDays) {
		this.totalDays = totalDays;
	}

	public String getTheMonth() {
		return theMonth;
	}

	public double getMonthMileage() {
		return monthMileage;
	}

	public int getTotalDays() {
		return totalDays;
	}
}
