/*
 * Holds a named place with its city, its longitude and latitude, and two integer fields, type and
 * isAdd.
 */
package com.branefen.libaccount.http.entity.traffic;

public class CommonAddressResultEntity {
	
	private String homeName;
	/**
	 * Coordinates are kept as strings, so any numeric use needs parsing by the caller.
	 */
	private String homeGpsLon;
	private String homeGpsLat;
	private String homeCity;
	/**
	 * Both ints start at 0, and the setters store any value without checks.
	 */
	private int type = 0;
	private int isAdd = 0;
	
	public String getHomeName() {
		return homeName;
	}
	public void setHomeName(String homeName) {
		this.homeName = homeName;
	}
	public String getHomeGpsLon() {
		return homeGpsLon;
	}
	public void setHomeGpsLon(String homeGpsLon) {
		this.homeGpsLon = homeGpsLon;
	}
	public String getHomeGpsLat() {
		return homeGpsLat;
	}
	public void setHomeGpsLat(String homeGpsLat) {
		this.homeGpsLat = homeGpsLat;
	}
	
	public String getHomeCity() {
		return homeCity;
	}
	
	public void setHomeCity(String homeCity) {
		this.homeCity = homeCity;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public int getIsAdd() {
		return isAdd;
	}
	
	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}
	
	
}
