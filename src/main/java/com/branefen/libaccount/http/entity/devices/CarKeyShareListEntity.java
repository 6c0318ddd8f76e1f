/*
 * Holds one page of shares: the paging details in pageInfo and the CarKeyShareListItem rows in
 * shareList. It also extends CommonEntity, even though CarKeyShareListDataEntity nests it as its
 * data.
 */
package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

import java.util.List;

public class CarKeyShareListEntity extends CommonEntity {
    /**
     * Both fields have package access, so classes in this package can set them directly and skip
     * the setters.
     */
    CarKeyShareListPageInfoEntity pageInfo;
    List<CarKeyShareListItem> shareList;

    public CarKeyShareListPageInfoEntity getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(CarKeyShareListPageInfoEntity pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<CarKeyShareListItem> getShareList() {
        return shareList;
    }

    public void setShareList(List<CarKeyShareListItem> shareList) {
        this.shareList = shareList;
    }
}
