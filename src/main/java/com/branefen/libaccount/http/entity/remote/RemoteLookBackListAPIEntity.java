/*
 * Carries a list of RemoteLookBackListItemEntity in CommonEntity. getFileList returns null until
 * setFileList is called, and afterwards returns the stored list itself rather than a copy.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.ArrayList;

public class RemoteLookBackListAPIEntity extends CommonEntity {

	private ArrayList<RemoteLookBackListItemEntity> fileList;

	public ArrayList<RemoteLookBackListItemEntity> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<RemoteLookBackListItemEntity> fileList) {
		this.fileList = fileList;
	}
}
