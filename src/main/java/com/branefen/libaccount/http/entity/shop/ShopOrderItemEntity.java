/*
 * Extends CommonEntity with one ShopGoodsItemEntity in results, a single item rather than the list
 * other shop entities hold.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

public class ShopOrderItemEntity extends CommonEntity
{
	private ShopGoodsItemEntity results;

	public ShopGoodsItemEntity getResults()
	{
		return results;
	}

	public void setResults(final ShopGoodsItemEntity results)
	{
		this.results = results;
	}
}
