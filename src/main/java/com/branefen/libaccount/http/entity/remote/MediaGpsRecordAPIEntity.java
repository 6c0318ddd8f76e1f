/*
 * Wraps a single MediaGpsRecordPage in a CommonEntity subclass, reached through getPagination and
 * setPagination.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class MediaGpsRecordAPIEntity extends CommonEntity {

	private MediaGpsRecordPage pagination;

	public MediaGpsRecordPage getPagination() {
		return pagination;
	}

	public void setPagination(MediaGpsRecordPage pagination) {
		this.pagination = pagination;
	}
}
