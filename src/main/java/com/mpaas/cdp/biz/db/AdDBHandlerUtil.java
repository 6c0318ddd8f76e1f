/*
 * Converts a list of SpaceInfo objects into table rows and writes each one with
 * insertOrUpdateSpaceInfo inside a single SQLite transaction on the shared helper's writable
 * database. A null list returns false. An empty list returns true and writes nothing. Any failure
 * is logged and returns false; the transaction is then ended without being marked successful, so
 * the writes are rolled back.
 */
package com.mpaas.cdp.biz.db;

import android.database.sqlite.SQLiteDatabase;
import com.j256.ormlite.dao.Dao;
import com.mpaas.cdp.biz.dao.impl.AdDaoImpl;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.misc.AdMisc;
import com.mpaas.cdp.structure.SpaceInfo;
import com.mpaas.cdp.util.AdLog;

import java.util.List;

/**
 * spaceinfo表的操作工具类
 *
 */
public class AdDBHandlerUtil {

    /**
     * 在一个事务中插入或更新spaceInfo集合
     * @param spaceInfos spaceInfo集合
     * @return 是否成功
     */
    public static boolean insertSpaceInfoList(List<SpaceInfo> spaceInfos) {
        if (spaceInfos == null) {
            return false;
        }
        SQLiteDatabase database = null;
        try {
            Dao<SpaceInfoTable, Integer> dao = AdDaoImpl.getInstance().getDataHelper()
                    .getSpaceInfoDao();
            if (dao == null) {
                return false;
            }
            // Each getInstance call makes a new object, but all of them share the static helper,
            // so the row writes go to this same database.
            database = AdDaoImpl.getInstance().getDataHelper().getWritableDatabase();
            database.beginTransaction();

            for (SpaceInfo spaceInfo : spaceInfos) {
                SpaceInfoTable spaceInfoTable = AdMisc.convert(spaceInfo);
                AdDaoImpl.getInstance().insertOrUpdateSpaceInfo(spaceInfoTable);
            }

            // Marked successful only after every row is written; endTransaction in finally commits
            // if marked and rolls back otherwise.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            AdLog.w(e);
            return false;
        } catch (Throwable e) {
            AdLog.w(e);
            return false;
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
        return true;
    }
}
