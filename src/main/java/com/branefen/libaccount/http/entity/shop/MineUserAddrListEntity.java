/*
 * Adds a results list of MineUserAddrListEntityItem records on top of CommonEntity.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class MineUserAddrListEntity extends CommonEntity {
	private List<MineUserAddrListEntityItem> results;

	public List<MineUserAddrListEntityItem> getResults()
	{
		// Returns the stored list itself, so it is null until setResults is called.
		return results;
	}

	public void setResults(List<MineUserAddrListEntityItem> results)
	{
		this.results = results;
	}
}
