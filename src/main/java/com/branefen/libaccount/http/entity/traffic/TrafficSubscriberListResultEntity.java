/*
 * Extends CommonEntity with an ArrayList of TafficSubscriberListEntityItem in results, the list
 * counterpart of the single-item add, detail and update entities.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class TrafficSubscriberListResultEntity extends CommonEntity
{
	private ArrayList<TafficSubscriberListEntityItem> results;

	public ArrayList<TafficSubscriberListEntityItem> getResults()
	{
		return results;
	}

	public void setResults(ArrayList<TafficSubscriberListEntityItem> results)
	{
		this.results = results;
	}
}
