/*
 * Stores and reads SpaceInfoTable rows through an ORMLite Dao, matching rows by their spaceCode
 * column. getInstance returns a new object on each call, but every instance shares one static
 * AdDataBaseHelper, created lazily under a class-level lock. Each instance keeps its own cached
 * Dao taken from that helper. Before updating, the update methods look up the stored row by
 * spaceCode and copy its generated id onto the passed object. close shuts the shared helper and
 * clears it, so the next getDataHelper call builds a new one.
 */
package com.mpaas.cdp.biz.dao.impl;

import android.content.Context;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mpaas.cdp.biz.dao.AdDao;
import com.mpaas.cdp.biz.db.AdDataBaseHelper;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.util.AdLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 持久层具体实现类
 *
 */
public final class AdDaoImpl implements AdDao {

    /**
     * 共享的数据库帮助类
     */
    private static AdDataBaseHelper dataHelper = null;
    private static final String TAG = AdDaoImpl.class.getName();
    private final Context context;
    //spaceInfo表的Dao
    private Dao<SpaceInfoTable, Integer> spaceInfoDao = null;

    private AdDaoImpl(Context context) {
        this.context = context;
    }

    /**
     * A new object is built on every call, using the application context; the only state shared
     * between calls is the static helper.
     */
    public static AdDaoImpl getInstance() {
        return new AdDaoImpl(LauncherApplicationAgent.getInstance().getApplicationContext());
    }

    @Override
    public final synchronized AdDataBaseHelper getDataHelper() {
        // The synchronized method locks only this instance while the helper is static, so it is
        // the class lock that stops two instances from each creating a helper.
        synchronized (AdDaoImpl.class) {
            if (dataHelper == null) {
                dataHelper = new AdDataBaseHelper(context);
            }
            return dataHelper;
        }
    }

    /**
     * Cached per instance; the value is null if the helper's Dao lookup failed.
     */
    public final Dao<SpaceInfoTable, Integer> getSpaceInfoDao() {
        if (spaceInfoDao == null) {
            spaceInfoDao = getDataHelper().getSpaceInfoDao();
        }
        return spaceInfoDao;
    }


    /**
     * 按spaceCode更新spaceInfo数据
     */
    @Override
    public final boolean updateSpaceInfo(SpaceInfoTable table) throws SQLException {
        List<SpaceInfoTable> tables = getSpaceInfoDao().queryBuilder()
                .where().eq(SpaceInfoTable.SPACECODE, table.spaceCode).query();
        if (!tables.isEmpty()) {
            // update() writes to the row whose id is on the passed object, so the stored id must
            // be copied first. For example, if the stored row for spaceCode "A" has id 7, the
            // passed object takes id 7 and row 7 is overwritten. When no row matches, nothing is
            // written and false is returned.
            table.id = tables.get(0).id;
            return getSpaceInfoDao().update(table) > 0;
        }
        return false;
    }

    /**
     * 插入spaceInfo数据
     */
    @Override
    public final boolean insertSpaceInfo(SpaceInfoTable table) {
        try {
            // spaceCode is a unique column, so creating a second row with the same code fails here
            // and returns false.
            return getSpaceInfoDao().create(table) > 0;
        } catch (SQLException e) {
            AdLog.w(e);
            return false;
        }
    }

    @Override
    public final boolean insertOrUpdateSpaceInfo(SpaceInfoTable table) throws SQLException {
        List<SpaceInfoTable> tables = getSpaceInfoDao().queryBuilder()
                .where().eq(SpaceInfoTable.SPACECODE, table.spaceCode).query();
        if (!tables.isEmpty()) {
            table.id = tables.get(0).id;
            return getSpaceInfoDao().update(table) > 0;
        }
        // With no match this falls through to create, which keeps one row per spaceCode.
        return getSpaceInfoDao().create(table) > 0;
    }

    /**
     * 获取全部spaceInfo数据，出错时返回空列表
     */
    @Override
    public final List<SpaceInfoTable> getSpaceInfoList() {
        // Every Throwable is logged, and an empty list is returned in its place, so callers cannot
        // tell a failure from an empty table.
        try {
            return getSpaceInfoDao().queryBuilder().query();
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
        return new ArrayList<SpaceInfoTable>();
    }

    /**
     * 按spaceCode删除spaceInfo数据
     */
    @Override
    public final void deleteSpaceInfo(String spaceCode) throws SQLException {
        DeleteBuilder<SpaceInfoTable, Integer> deleteBuilder = getSpaceInfoDao().deleteBuilder();
        deleteBuilder.where().eq(SpaceInfoTable.SPACECODE, spaceCode);
        // Removes every row with this spaceCode; if none match, nothing is deleted and no error is
        // raised.
        deleteBuilder.delete();
    }

    /**
     * spaceInfo数据数目
     */
    @Override
    public final long getSpaceInfoCount() throws SQLException {
        QueryBuilder<SpaceInfoTable, Integer> queryBuilder = getSpaceInfoDao().queryBuilder();
        // setCountOf turns the prepared statement into a row count instead of a row fetch.
        queryBuilder.setCountOf(true);
        return getSpaceInfoDao().countOf(queryBuilder.prepare());
    }

    @Override
    public final void deleteAll(Class<?> tableName) throws SQLException {
        // The helper's generic getDao accepts any entity class, and a DeleteBuilder with no where
        // clause removes every row of that table.
        Dao<?, ?> dao = getDataHelper().getDao(tableName);
        DeleteBuilder<?, ?> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.delete();
    }

    public final void close() {
        if (dataHelper != null) {
            try {
                dataHelper.close();
                // Cleared only when close succeeds; if close throws, the old helper stays in
                // place.
                dataHelper = null;
            } catch (Exception e) {
                AdLog.w(e);
            }
        }
    }
}
