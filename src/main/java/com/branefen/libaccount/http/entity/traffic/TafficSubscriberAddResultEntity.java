/*
 * Extends CommonEntity with one TafficSubscriberListEntityItem; the field is named result while
 * the accessors use Results.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TafficSubscriberAddResultEntity  extends CommonEntity
{
	private TafficSubscriberListEntityItem	result;

	public TafficSubscriberListEntityItem getResults()
	{
		return result;
	}

	public void setResults(final TafficSubscriberListEntityItem result)
	{
		this.result = result;
	}
}
