/*
 * Extends CommonEntity with a single MineUserAddrListEntityItem in results, not a list as the
 * class name might suggest.
 */
package com.branefen.libaccount.http.entity.shop;

import com.branefen.libaccount.http.entity.CommonEntity;

public class ShopUserAddrListEntityItem  extends CommonEntity
{
	private MineUserAddrListEntityItem	results;
	
	public MineUserAddrListEntityItem getResults()
	{
		return results;
	}
	
	public void setResults(MineUserAddrListEntityItem results)
	{
		this.results = results;
	}
}
