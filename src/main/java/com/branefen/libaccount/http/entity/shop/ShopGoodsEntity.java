/*
 * Extends CommonEntity with a results list of ShopGoodsItemEntity; getResults returns null until
 * setResults stores a list.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class ShopGoodsEntity extends CommonEntity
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
