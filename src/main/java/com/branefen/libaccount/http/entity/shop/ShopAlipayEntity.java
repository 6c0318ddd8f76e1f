/*
 * Extends CommonEntity with a single ShopAlipayEntityItem in results instead of a list.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

public class ShopAlipayEntity extends CommonEntity
{
	private ShopAlipayEntityItem results;

	public ShopAlipayEntityItem getResults()
	{
		return results;
	}

	public void setResults(final ShopAlipayEntityItem results)
	{
		this.results = results;
	}
}
