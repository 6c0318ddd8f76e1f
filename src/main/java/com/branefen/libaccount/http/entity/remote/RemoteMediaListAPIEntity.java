/*
 * Wraps a single RemoteMediaListPage in CommonEntity, reached through getPagination and
 * setPagination.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class RemoteMediaListAPIEntity extends CommonEntity {

	private RemoteMediaListPage pagination;

	public void setPagination(RemoteMediaListPage pagination) {
		this.pagination = pagination;
	}

	public RemoteMediaListPage getPagination() {
		return pagination;
	}
}
