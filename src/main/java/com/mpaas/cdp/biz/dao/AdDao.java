/*
 * Declares persistence for space info records: insert, update, insert-or-update, delete by space
 * code or by whole table, count and list, plus access to the database helper.
 */
package com.mpaas.cdp.biz.dao;

import com.mpaas.cdp.biz.db.AdDataBaseHelper;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;

import java.sql.SQLException;
import java.util.List;

public interface AdDao {

    AdDataBaseHelper getDataHelper();

    boolean insertOrUpdateSpaceInfo(final SpaceInfoTable spaceInfoTable) throws SQLException;

    boolean updateSpaceInfo(final SpaceInfoTable spaceInfoTable) throws SQLException;

    boolean insertSpaceInfo(final SpaceInfoTable spaceInfoTable);

    void deleteSpaceInfo(final String spaceCode) throws SQLException;

    /**
     * Clears the rows of the table mapped to the given class.
     */
    void deleteAll(final Class<?> clazz) throws SQLException;

    long getSpaceInfoCount() throws SQLException;

    List<SpaceInfoTable> getSpaceInfoList();

}
