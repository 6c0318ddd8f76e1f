/*
 * Extends CommonEntity with one TafficSubscriberListEntityItem, stored in a field named result and
 * exposed as getResults and setResults.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TafficSubscriberUpdateResultEntity  extends CommonEntity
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
