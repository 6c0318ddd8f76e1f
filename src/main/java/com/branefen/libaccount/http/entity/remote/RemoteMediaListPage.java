/*
 * Same shape as MediaGpsRecordPage but holds RemoteMediaListPageDetail items; page number, size
 * and list are stored as given.
 */
package com.branefen.libaccount.http.entity.remote;

import java.util.ArrayList;

public class RemoteMediaListPage {

	private int PageNo;
	private int PageSize;
	private ArrayList<RemoteMediaListPageDetail> list;

	public void setPageNo(int pageNo) {
		// The parameter and field differ only in case, so this assignment reaches the field PageNo
		// without needing this.
		PageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public void setList(ArrayList<RemoteMediaListPageDetail> list) {
		this.list = list;
	}

	public int getPageNo() {
		return PageNo;
	}

	public int getPageSize() {
		return PageSize;
	}

	public ArrayList<RemoteMediaListPageDetail> getList() {
		return list;
	}
}
