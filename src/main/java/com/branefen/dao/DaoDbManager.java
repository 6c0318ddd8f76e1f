/*
 * Gives one process-wide entry point for storing and reading three kinds of records in a local
 * SQLite database through ORMLite: system messages, traffic search results and car keys. Callers
 * get the instance from getInstance and should call init with a Context first. Each data method
 * reuses the shared DatabaseHelper, fills it from the stored Context if it is null, and returns
 * null, false or nothing when no helper can be made. It then fetches a cached Dao from the helper
 * and runs one operation. A SQLException is printed rather than passed on, except in insertCarKey,
 * which rethrows it.
 */
package com.branefen.dao;

import android.content.Context;
import java.sql.SQLException;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.dao.bean.CarKeyBean;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.dao.bean.TrafficSearchResultBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoDbManager {
    private final String TAG = DaoDbManager.class.getSimpleName();

    Context mContext;
    /**
     * Shared by all data methods. It is set by init, and afterward it is replaced only while it is
     * null, through getDbHelper.
     */
    DatabaseHelper mDbHelper;

    //内部类静态类，这个类加载的时候还没有被调用，不会占用内存，在外部类被使用的时候才初始化
    //实现了lazyLoad 懒加载
    private static class Holder {
        /**
         * Built the first time getInstance touches Holder. The JVM's class initialization
         * guarantees this happens once, even when several threads race.
         */
        private static final DaoDbManager INSTANCE = new DaoDbManager();

    }

    public static DaoDbManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Must run before any data method, or mContext and mDbHelper stay null and every method takes
     * its early-return path. Calling it again replaces the helper with a new one for the new
     * Context.
     */
    public void init(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * Builds a new DatabaseHelper with the constructor instead of DatabaseHelper.getInstance, so
     * its Dao cache is separate from that singleton's. It returns null when init never supplied a
     * Context, and callers treat that as the database being unavailable.
     */
    private DatabaseHelper getDbHelper() {
        if (mContext != null) {
            return new DatabaseHelper(mContext);
        }
        return null;
    }

    public void insertSysMsg(SysMsgBean bean) {
        if (bean == null) {
            return;
        }
        LogUtils.d(TAG, new Object[]{"insertSysMsg,bean=" + bean.toString()});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }

        try {
            // getDao returns the helper's cached Dao for SysMsgBean and creates it on first use.
            Dao<SysMsgBean, Integer> dao = mDbHelper.getDao(SysMsgBean.class);
            dao.create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each bean gets its own create call, with no transaction. An exception partway through leaves
     * the earlier rows stored and skips the rest of the list.
     */
    public void insertSysMsgList(List<SysMsgBean> list) {
        if (list == null || list.size() < 1) {
            return;
        }
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<SysMsgBean, Integer> dao = mDbHelper.getDao(SysMsgBean.class);
            for (SysMsgBean bean : list) {
                dao.create(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * ORMLite deletes by the bean's id field. A failed delete is caught and printed here.
     */
    public void deleteSysMsg(SysMsgBean bean) throws java.sql.SQLException {
        if (bean == null) {
            return;
        }
        LogUtils.d(TAG, new Object[]{"deleteSysMsg,bean=" + bean.toString()});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<SysMsgBean, Integer> dao = mDbHelper.getDao(SysMsgBean.class);
            dao.delete(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SysMsgBean> queryAllSysMsgList() {
        LogUtils.d(TAG, new Object[]{"queryAllSysMsgList"});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return null;
        }
        // Stays null, rather than an empty list, when the query throws, so callers must check for
        // null.
        List<SysMsgBean> resultList = null;
        try {
            Dao<SysMsgBean, Integer> dao = mDbHelper.getDao(SysMsgBean.class);
            QueryBuilder<SysMsgBean, Integer> queryBuilder = dao.queryBuilder();
            // Newest first by _id, capped at 300 rows, and excluding MSG_TYPE 2 and 4. Those are
            // exactly the two types that queryAllCaptureMsgList and queryLastCaptureMsg select.
            queryBuilder.orderBy("_id", false).limit(300L).where().ne("MSG_TYPE", 2)
                    .and().ne("MSG_TYPE", 4);
            resultList = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, new Object[]{"queryAllSysMsgList,size=" + ((resultList == null) ? 0 : resultList.size())});
        return resultList;
    }

    public List<SysMsgBean> queryAllCaptureMsgList() {
        LogUtils.d(TAG, new Object[]{"queryAllCaptureMsgList"});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return null;
        }
        List<SysMsgBean> resultList = null;
        try {
            Dao<SysMsgBean, Integer> dao = mDbHelper.getDao(SysMsgBean.class);
            QueryBuilder<SysMsgBean, Integer> queryBuilder = dao.queryBuilder();
            // Rows whose MSG_TYPE is 2 or 4, newest first, at most 300.
            queryBuilder.orderBy("_id", false).limit(300L).where().eq("MSG_TYPE", 2)
                    .or().eq("MSG_TYPE", 4);
            resultList = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, new Object[]{"queryAllCaptureMsgList,size=" + ((resultList == null) ? 0 : resultList.size())});
        return resultList;
    }

    public SysMsgBean queryLastCaptureMsg() {
        LogUtils.d(TAG, new Object[]{"queryLastCaptureMsg"});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return null;
        }
        SysMsgBean resultBean = null;
        try {
            Dao<SysMsgBean, Integer> dao = mDbHelper.getDao(SysMsgBean.class);
            QueryBuilder<SysMsgBean, Integer> queryBuilder = dao.queryBuilder();
            // Uses the same filter as queryAllCaptureMsgList but with no limit. queryForFirst
            // takes the top row of the descending _id order, so the result is the matching message
            // with the highest _id, or null if none matches.
            queryBuilder.orderBy("_id", false).where().eq("MSG_TYPE", 2)
                    .or().eq("MSG_TYPE", 4);
            resultBean = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, new Object[]{"queryLastCaptureMsg,bean=" + ((resultBean == null) ? "null" : resultBean.toString())});
        return resultBean;
    }

    public void insertTrafficSearchRecord(TrafficSearchResultBean bean) {
        if (bean == null) {
            return;
        }
        LogUtils.d(TAG, new Object[]{"insertTrafficSearchRecord,bean=" + bean.toString()});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }

        try {
            Dao<TrafficSearchResultBean, Integer> dao = mDbHelper.getDao(TrafficSearchResultBean.class);
            dao.create(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<TrafficSearchResultBean> queryTrafficSearchRecordList(int pageId, int pageSize) {
        LogUtils.d(TAG, new Object[]{"queryTrafficSearchRecordList,page=" + pageId + ",size=" + pageSize});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return null;
        }
        List<TrafficSearchResultBean> resultList = null;
        try {
            Dao<TrafficSearchResultBean, Integer> dao = mDbHelper.getDao(TrafficSearchResultBean.class);
            // pageId is 1-based. With pageSize 20, page 1 gives offset 0, and page 3 gives offset
            // (3-1)*20 = 40, which is rows 41 to 60 counting from the newest _id.
            resultList = dao.queryBuilder().orderBy("_id", false).limit(Long.valueOf(pageSize)).offset(Long.valueOf((pageId - 1) * pageSize)).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Deletes every row with one statement. Returns false only when no helper is
     * available.
     */
    public boolean clearTrafficSearchRecord() {
        LogUtils.d(TAG, new Object[]{"clearTrafficSearchRecord"});
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return false;
        }
        try {
            Dao<TrafficSearchResultBean, Integer> dao = mDbHelper.getDao(TrafficSearchResultBean.class);
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Also reached after a caught exception, so true means a helper existed, not that rows
        // were removed.
        return true;
    }

    /**
     * LogUtils keeps one global config, so this switches logging and console output for every
     * LogUtils caller in the process, not just this class.
     */
    public void setLogcatPrint(boolean isPrint) {
        LogUtils.getConfig().setLogSwitch(isPrint);
        LogUtils.getConfig().setConsoleSwitch(isPrint);
    }

    /**
     * Returns all car keys in no set order. The result is null when there is no helper or the
     * query throws.
     */
    public List<CarKeyBean> queryAllCarKey() {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return null;
        }
        List<CarKeyBean> resultList = null;
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            resultList = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultList;
    }

    public void insertCarKey(CarKeyBean bean) throws java.sql.SQLException {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            // createOrUpdate matches an existing row by the bean's id field, not by SN. It updates
            // that row if found and inserts a new one otherwise.
            dao.createOrUpdate(bean);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrown after printing, so the caller learns that the write failed.
            throw e;
        }
    }

    public boolean isCarKeyExist(String sn) {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return false;
        }
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            Map<String, Object> params = new HashMap<>();
            // queryForFieldValues turns the map into an equality match on the SN column.
            params.put("SN", sn);
            List<CarKeyBean> carKeyBeanList = dao.queryForFieldValues(params);
            // Any match counts. Several rows sharing one SN still give true.
            if (carKeyBeanList.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public CarKeyBean queryCarKeyBySn(String sn) {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return null;
        }
        CarKeyBean result = null;
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            QueryBuilder<CarKeyBean, Integer> queryBuilder = dao.queryBuilder();
            // No order is set, so if several rows share the SN, the row returned is whichever the
            // database yields first.
            queryBuilder.where().eq("SN", sn);
            result = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateCarKeyNickname(String sn, String name) throws java.sql.SQLException {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            // A single UPDATE sets KEY_NAME on every row with this SN. An SN with no rows changes
            // nothing and raises no error.
            UpdateBuilder<CarKeyBean, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("SN", sn);
            updateBuilder.updateColumnValue("KEY_NAME", name);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateCarKeyLockShareStatus(String sn, String status) throws java.sql.SQLException {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            // Same pattern as updateCarKeyNickname, applied to LOCK_SHARE_STATUS.
            UpdateBuilder<CarKeyBean, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.where().eq("SN", sn);
            updateBuilder.updateColumnValue("LOCK_SHARE_STATUS", status);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteCarKeyBySn(String sn) throws java.sql.SQLException {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            DeleteBuilder<CarKeyBean, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes every row with this SN in one DELETE statement.
            deleteBuilder.where().eq("SN", sn);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearAllCarKey() {
        if (mDbHelper == null) {
            mDbHelper = getDbHelper();
        }
        if (mDbHelper == null) {
            return;
        }
        try {
            Dao<CarKeyBean, Integer> dao = mDbHelper.getDao(CarKeyBean.class);
            // Loads all rows and then deletes them by id, instead of issuing a single unfiltered
            // DELETE as clearTrafficSearchRecord does.
            dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
