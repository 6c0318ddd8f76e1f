/*
 * Same shape as CommonAddressAddEntity: a CommonAddressResultEntity kept in results and accessed
 * via getEntity and setEntity.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CommonAddressEntity extends CommonEntity
{
	
	private CommonAddressResultEntity results;

	public CommonAddressResultEntity getEntity() {
		return results;
	}

	public void setEntity(CommonAddressResultEntity results) {
		this.results = results;
	}
}
