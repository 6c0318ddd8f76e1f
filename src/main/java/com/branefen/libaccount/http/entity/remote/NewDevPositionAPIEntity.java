/*
 * Wraps one NewDevPositionData in CommonEntity, exposed through getData and setData.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class NewDevPositionAPIEntity extends CommonEntity {

	private NewDevPositionData data;

	public NewDevPositionData getData() {
		return data;
	}

	public void setData(NewDevPositionData data) {
		this.data = data;
	}
}
