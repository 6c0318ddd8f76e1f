/*
 * Holds one route record between a start and an end point, each with a name, a city and string
 * coordinates, along with an alarm hour, minute and cycle, a remark and several numeric flags. It
 * implements Serializable with no custom logic, so Java serialization writes every non-static
 * field as is, and the setters store values unchecked.
 */
package com.branefen.libaccount.http.entity.traffic;

import java.io.Serializable;

public class TafficSubscriberListEntityItem  implements Serializable
{
	/**
	 * Kept fixed so that streams written before a field was added still read back, with the new
	 * field left at its Java default of 0 or null; changing it makes older serialized copies fail
	 * to load.
	 */
	private static final long	serialVersionUID	= 1L;
	/**
	 * Boxed Integer, so id is null until set, unlike the int fields.
	 */
	private Integer					id;
	private String				accountId;
	private String				startName;
	private String				endName;
	private String				poiUrl;
	private String				startGpsLon;
	private String				startGpsLat;
	private String				endGpsLon;
	private String				endGpsLat;
	private String				remark;
	private String				alarmCycle;
	
	private String				startCity;
	
	private String				endCity;
	
	private int	isView = 0;
	/**
	 * Hour and minute default to 0 and are stored without range checks, so values outside a clock
	 * range pass through as given.
	 */
	private int	alarmTimeHour = 0;
	private int	alarmTimeMinute = 0;
	private String	mapViewUrl;
	/**
	 * isCanDelete and autoRemind are boxed and start at 0, but their setters accept null, so code
	 * that unboxes the getter result can throw NullPointerException.
	 */
	private Integer	isCanDelete = 0;
	/**
	 * allTime is a primitive int starting at 0, and nothing in this class computes it from the
	 * coordinate or alarm fields.
	 */
	private	int allTime = 0;
	private Integer autoRemind = 0;
	
	public String getMapViewUrl()
	{
		return mapViewUrl;
	}

	public void setMapViewUrl(String mapViewUrl)
	{
		this.mapViewUrl = mapViewUrl;
	}
	
	public Integer getIsCanDelete()
	{
		return isCanDelete;
	}

	public void setIsCanDelete(Integer isCanDelete)
	{
		this.isCanDelete = isCanDelete;
	}


	
	public Integer getId()
	{
		return id;
	}
	
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	public String getAccountId()
	{
		return accountId;
	}

	public void setAccountId(final String accountId)
	{
		this.accountId = accountId;
	}

	public String getStartName()
	{
		return startName;
	}
	
	public void setStartName(String startName)
	{
		this.startName = startName;
	}
	
	public String getEndName()
	{
		return endName;
	}
	
	public void setEndName(String endName)
	{
		this.endName = endName;
	}
	
	public String getPoiUrl()
	{
		return poiUrl;
	}
	
	public void setPoiUrl(String poiUrl)
	{
		this.poiUrl = poiUrl;
	}
	
	public String getStartGpsLon()
	{
		return startGpsLon;
	}
	
	public void setStartGpsLon(String startGpsLon)
	{
		this.startGpsLon = startGpsLon;
	}
	
	public String getStartGpsLat()
	{
		return startGpsLat;
	}
	
	public void setStartGpsLat(String startGpsLat)
	{
		this.startGpsLat = startGpsLat;
	}
	
	public String getEndGpsLon()
	{
		return endGpsLon;
	}
	
	public void setEndGpsLon(String endGpsLon)
	{
		this.endGpsLon = endGpsLon;
	}
	
	public String getEndGpsLat()
	{
		return endGpsLat;
	}
	
	public void setEndGpsLat(String endGpsLat)
	{
		this.endGpsLat = endGpsLat;
	}
	
	public int getIsView()
	{
		return isView;
	}
	
	public void setIsView(int isView)
	{
		this.isView = isView;
	}
	
	public String getRemark()
	{
		return remark;
	}
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	
	public int getAlarmTimeHour()
	{
		return alarmTimeHour;
	}
	
	public void setAlarmTimeHour(int alarmTimeHour)
	{
		this.alarmTimeHour = alarmTimeHour;
	}
	
	public int getAlarmTimeMinute()
	{
		return alarmTimeMinute;
	}
	
	public void setAlarmTimeMinute(int alarmTimeMinute)
	{
		this.alarmTimeMinute = alarmTimeMinute;
	}
	
	public String getAlarmCycle()
	{
		return alarmCycle;
	}
	
	public void setAlarmCycle(String alarmCycle)
	{
		this.alarmCycle = alarmCycle;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	/**
	 * Static accessor returning the serialization constant, callable without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getAllTime() 
	{
		return allTime;
	}

	public void setAllTime(int allTime) 
	{
		this.allTime = allTime;
	}

	public Integer getAutoRemind() {
		return autoRemind;
	}

	public void setAutoRemind(Integer autoRemind) {
		this.autoRemind = autoRemind;
	}

	
	
	
}
