/*
 * Extends CommonEntity with a ShopGoodsItemEntity results list, shaped like ShopGoodsEntity but
 * kept as a separate type.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class ShopHistoryEntity extends CommonEntity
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
