/*
 * Extends CommonEntity with results as a list of ShopGoodsItemEntity, the same item type that
 * ShopGoodsEntity and ShopHistoryEntity use.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class ShopGoodsDetailEntity extends CommonEntity
{
	private List<ShopGoodsItemEntity> results;

	public List<ShopGoodsItemEntity> getResults()
	{
		return results;
	}

	public void setResults(List<ShopGoodsItemEntity> results)
	{
		this.results = results;
	}
}
