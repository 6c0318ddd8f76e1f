/*
 * Extends CommonEntity with one CommonAddressResultEntity, stored in results but reached through
 * getEntity and setEntity.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CommonAddressAddEntity extends CommonEntity {
	
	private CommonAddressResultEntity results;

	public CommonAddressResultEntity getEntity() {
		return results;
	}

	public void setEntity(CommonAddressResultEntity results) {
		this.results = results;
	}
}
