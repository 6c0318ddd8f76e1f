/*
 * Extends CommonEntity with a results list of ShopAdEntityItem entries.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class ShopAdEntity extends CommonEntity
{
	private List<ShopAdEntityItem> results;

	public List<ShopAdEntityItem> getResults() {
		// Returns the list reference as stored, null until set.
		return results;
	}

	public void setResults(List<ShopAdEntityItem> results) {
		this.results = results;
	}
}
