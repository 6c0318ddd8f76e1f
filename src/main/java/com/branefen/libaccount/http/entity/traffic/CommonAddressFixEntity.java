/*
 * Extends CommonEntity with a CommonAddressResultEntity in results; the accessors are named
 * getEntity and setEntity, not getResults.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CommonAddressFixEntity extends CommonEntity {
	
	private CommonAddressResultEntity results;

	public CommonAddressResultEntity getEntity() {
		return results;
	}

	public void setEntity(CommonAddressResultEntity results) {
		this.results = results;
	}
}
