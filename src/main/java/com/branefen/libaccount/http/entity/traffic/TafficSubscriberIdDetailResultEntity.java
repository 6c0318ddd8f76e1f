/*
 * Extends CommonEntity with one TafficSubscriberListEntityItem held in a field named results,
 * matching its getResults and setResults accessors.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TafficSubscriberIdDetailResultEntity extends CommonEntity
{
	private TafficSubscriberListEntityItem	results;

	public TafficSubscriberListEntityItem getResults()
	{
		return results;
	}

	public void setResults(final TafficSubscriberListEntityItem results)
	{
		this.results = results;
	}
}
