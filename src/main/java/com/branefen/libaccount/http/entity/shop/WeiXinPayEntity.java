/*
 * Extends CommonEntity with a single WeiXinPayItemEntity held in results, returned and replaced
 * through the getter and setter.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

public class WeiXinPayEntity extends CommonEntity
{
	private WeiXinPayItemEntity results;

	public WeiXinPayItemEntity getResults()
	{
		return results;
	}

	public void setResults(final WeiXinPayItemEntity results)
	{
		this.results = results;
	}
}
