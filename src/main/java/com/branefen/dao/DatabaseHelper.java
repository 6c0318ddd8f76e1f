/*
 * Opens the versioned SQLite file behind the three record tables and hands out ORMLite Daos for
 * them. onCreate makes each table if it is missing. When Android's open helper finds a stored
 * version below DATABASE_VERSION it runs onUpgrade, which drops all three tables and then calls
 * onCreate, so the existing rows are discarded. getDao keeps one Dao per entity class, so repeated
 * lookups from DaoDbManager reuse it.
 */
package com.branefen.dao;

import android.content.Context;
import java.sql.SQLException;

import android.database.sqlite.SQLiteDatabase;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.dao.bean.CarKeyBean;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.dao.bean.TrafficSearchResultBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final String TAG = DatabaseHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "sysmsg_dao.db";
    private static final int DATABASE_VERSION = 3;

    private static DatabaseHelper instance;

    /**
     * Keyed by the entity's simple class name and filled lazily by getDao.
     */
    private Map<String, Dao> daos = new HashMap();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps one helper for the whole process, built from the first Context passed; later Contexts
     * are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        synchronized (DatabaseHelper.class) {
            if (instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (instance == null) {
                        instance = new DatabaseHelper(context);
                    }
                }
            }
            return instance;
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        LogUtils.d(TAG, new Object[]{"onCreate"});
        try {
            TableUtils.createTableIfNotExists(connectionSource, SysMsgBean.class);
            TableUtils.createTableIfNotExists(connectionSource, TrafficSearchResultBean.class);
            TableUtils.createTableIfNotExists(connectionSource, CarKeyBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // Wrapped as an unchecked exception so opening the database fails outright instead of
            // continuing without the tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        LogUtils.d(TAG, new Object[]{"onUpgrade"});
        try {
            // The true argument makes dropTable ignore errors, so a table that does not exist does
            // not stop the upgrade.
            TableUtils.dropTable(connectionSource, SysMsgBean.class, true);
            TableUtils.dropTable(connectionSource, TrafficSearchResultBean.class, true);
            TableUtils.dropTable(connectionSource, CarKeyBean.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        LogUtils.d(TAG, new Object[]{"close"});
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
            dao = null;
        }
    }
}
