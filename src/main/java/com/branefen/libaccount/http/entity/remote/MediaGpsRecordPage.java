/*
 * One page of MediaGpsRecordPageDetail items with its page number and size, all stored as given
 * with no bounds check.
 */
package com.branefen.libaccount.http.entity.remote;

import java.util.ArrayList;

public class MediaGpsRecordPage {

	private int PageNo;
	private int PageSize;
	private ArrayList<MediaGpsRecordPageDetail> list;

	public void setPageNo(int pageNo) {
		// The parameter differs from the field PageNo only in case, so the bare name assigns the
		// field without needing this.
		PageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		PageSize = pageSize;
	}

	public void setList(ArrayList<MediaGpsRecordPageDetail> list) {
		this.list = list;
	}

	public int getPageNo() {
		return PageNo;
	}

	public int getPageSize() {
		return PageSize;
	}

	public ArrayList<MediaGpsRecordPageDetail> getList() {
		return list;
	}
}
