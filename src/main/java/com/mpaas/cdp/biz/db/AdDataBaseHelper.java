/*
 * Opens the SQLite file "mpaas_cdp.db" at schema version 6 through ORMLite and creates the
 * SpaceInfoTable table when the database is first made. An upgrade from an older version drops and
 * recreates that table, clears the init-completed flag and queues a background re-fetch of space
 * info to refill it. The SpaceInfoTable Dao is cached; close drops the cache and also closes the
 * connection source.
 */
package com.mpaas.cdp.biz.db;

import android.content.Context;

import android.database.sqlite.SQLiteDatabase;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mpaas.cdp.biz.db.bean.SpaceInfoTable;
import com.mpaas.cdp.biz.logic.pool.DataPoolManager;
import com.mpaas.cdp.biz.transport.AdExecutorService;
import com.mpaas.cdp.util.AdLog;

import java.io.IOException;
import java.sql.SQLException;

/**
 * 数据库帮助类
 *
 */
public class AdDataBaseHelper extends OrmLiteSqliteOpenHelper {
    //spaceInfo表的Dao
    private Dao<SpaceInfoTable, Integer> spaceInfoDao = null;

    public AdDataBaseHelper(Context context) {
        super(context, "mpaas_cdp.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            AdLog.i("ad db onCreate");
            // 创建数据库表
            TableUtils.createTable(this.connectionSource, SpaceInfoTable.class);
        } catch (SQLException e) {
            AdLog.w(e);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The helper is fixed at version 6, so any upgrade reaching here, such as 5 to 6, takes
        // this branch.
        if (oldVersion < 6) {
            AdLog.i("ad db onUpgrade start");

            //把init的开关置为false
            AdExecutorService.setIsInitCompleted(false);
            // 删除表和重建
            try {
                // With the ignore-errors flag set to true, a missing table causes no failure. Old
                // rows are discarded, not migrated.
                TableUtils.dropTable(connectionSource, SpaceInfoTable.class, true);
                onCreate(database, connectionSource);
            } catch (SQLException e) {
                AdLog.e(e);
            }

            //拉取一次spaceinfo
            AdExecutorService.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor instead of inside onUpgrade, so the fetch does not hold
                    // up the database open that is in progress.
                    DataPoolManager.API.initialSpaceInfo(null, null);
                    AdLog.i("ad db onUpgrade finish");
                }
            });
        }
    }

    @Override
    public void close() {
        super.close();
        // Cleared so that getSpaceInfoDao looks the Dao up again after the helper is reused.
        spaceInfoDao = null;
        try {
            getConnectionSource().close();
        } catch (IOException e) {
            logger.error("", e);
        }
    }

    /* spaceInfo表的Dao */
    public Dao<SpaceInfoTable, Integer> getSpaceInfoDao() {
        if (spaceInfoDao == null) {
            try {
                spaceInfoDao = getDao(SpaceInfoTable.class);
            } catch (SQLException e) {
                AdLog.w(e);
            }
        }
        // Null if getDao failed; the next call tries again.
        return spaceInfoDao;
    }
}
