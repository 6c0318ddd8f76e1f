/*
 * Keeps one in-memory list of traffic route subscriptions and the two entries picked from it as
 * mTrafficHome and mTrafficCompany. Lists are fetched through TrafficRoadManager. A paged load
 * merges results by id and reports to the registered list callback, while the background load
 * replaces the whole list without notifying anyone. After either load, checkOutList rewrites every
 * item's coordinates as six-decimal strings and setupHomeAndCompanySubscriber refreshes the picked
 * entries. The company report switch therefore works only after some load has found a matching
 * item.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberListEntityItem;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberUpdateResultEntity;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberListCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberUpdateCallBack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class SubscriberRouteManager {

    private String TAG = "SubscriberRouteManager";
    /**
     * After a paged load, items are unique by getId. Each incoming item first removes any cached
     * entry with the same id, and refreshed items move to the end of the list.
     */
    private ArrayList<TafficSubscriberListEntityItem> listRoadSubscriber = new ArrayList<TafficSubscriberListEntityItem>();
    private RouteSubscriberListChangeCallback mSubscriberListCallback;
    /**
     * These stay null until a load sees a matching item. This class never resets them to null,
     * even after deleteRouteSubscriber removes the item.
     */
    private TafficSubscriberListEntityItem mTrafficHome = null;
    private TafficSubscriberListEntityItem mTrafficCompany = null;
    private GotoCompanySubscriberCallback mCompanySubscriberCallback;
    /**
     * Only paged loads set this: it is true when a page came back full.
     */
    private boolean hasMore;

    /**
     * The JVM loads Holder, and builds the instance, on the first getInstance call, so every
     * caller shares one list and one pair of picked entries.
     */
    private static class Holder {
        private static final SubscriberRouteManager INSTANCE = new SubscriberRouteManager();
    }

    public static SubscriberRouteManager getInstance() {
        return SubscriberRouteManager.Holder.INSTANCE;
    }

    /**
     * Returns the live list, so callers that change it change the manager's state.
     */
    public ArrayList<TafficSubscriberListEntityItem> getSubscriberList() {
        return listRoadSubscriber;
    }

    /**
     * Only one listener is kept; registering again replaces the previous one.
     */
    public void registerRouteSubscriberListCallback(RouteSubscriberListChangeCallback cb) {
        this.mSubscriberListCallback = cb;
    }

    public void unregisterRouteSubscriberListCallback() {
        this.mSubscriberListCallback = null;
    }

    public TafficSubscriberListEntityItem getTrafficHome() {
        return mTrafficHome;
    }

    public TafficSubscriberListEntityItem getTrafficCompany() {
        return mTrafficCompany;
    }

    /**
     * Requests page pageNo with a page size of 10 and merges it into the cached list rather than
     * replacing the list, so earlier pages stay.
     */
    public void loadTrafficSubscribers(int pageNo, LifecycleOwner lifecycle) {
        int limits = 10;
        LogUtils.d(TAG, "loadTrafficSubscribers(),pageNo. = " + pageNo);
        TrafficRoadManager.getInstance().trafficSubscribeList(pageNo, limits, new TrafficSubscriberListCallBack() {
            @Override
            public void onTrafficSubscriberListSuccess(ArrayList<TafficSubscriberListEntityItem> results) {
                LogUtils.d(TAG, "trafficSubscribeList(),success. results= " + results);
                if (results != null && results.size() > 0) {
                    // Example: 10 results give hasMore true and 7 give false. A final page of
                    // exactly 10 still reports true.
                    if (results.size() >= limits) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    // An item already cached under the same id is removed and the new copy
                    // appended, so a refreshed item moves to the end.
                    for (TafficSubscriberListEntityItem result : results) {
                        int tafficId = result.getId();
                        int index = getExistIndex(tafficId);
                        if (-1 != index) {
                            listRoadSubscriber.remove(index);
                        }
                        listRoadSubscriber.add(result);
                    }
                    // 对结果进行经纬度的精度处理
                    checkOutList();
                    // The listener receives the live list with coordinates already normalised but
                    // before the picked entries are refreshed. A listener that reads
                    // getTrafficCompany here sees the previous value.
                    if (mSubscriberListCallback != null) {
                        mSubscriberListCallback.onGetListSuccess(listRoadSubscriber, hasMore);
                    }
                    setupHomeAndCompanySubscriber();
                } else {
                    if (mSubscriberListCallback != null) {
                        mSubscriberListCallback.onGetListFailure();
                    }
                }
            }

            @Override
            public void onTrafficSubscriberListFailure(int errCode, String errMsg) {
                LogUtils.d(TAG, "trafficSubscribeList(),failure. errorMsg= " + errMsg);
                if (mSubscriberListCallback != null) {
                    mSubscriberListCallback.onGetListFailure();
                }
            }
        }, lifecycle);
    }

    /**
     * Always fetches the first page and replaces the whole cache without notifying any listener. A
     * failed or empty reply leaves the cache as it was.
     */
    public void loadTrafficSubscribersBg() {
        int limits = 10;
        LogUtils.d(TAG, "loadTrafficSubscribersBg(),pageNo. = 0");
        TrafficRoadManager.getInstance().trafficSubscribeList(0, limits, new TrafficSubscriberListCallBack() {
            @Override
            public void onTrafficSubscriberListSuccess(ArrayList<TafficSubscriberListEntityItem> results) {
                LogUtils.d(TAG, "loadTrafficSubscribersBg(),success. results= " + results);
                if (results != null && results.size() > 0) {
                    listRoadSubscriber.clear();
                    listRoadSubscriber.addAll(results);
                    // 对结果进行经纬度的精度处理
                    checkOutList();
                    setupHomeAndCompanySubscriber();
                }
            }

            @Override
            public void onTrafficSubscriberListFailure(int errCode, String errMsg) {
                LogUtils.d(TAG, "loadTrafficSubscribersBg(),failure. errorMsg= " + errMsg);
            }
        });
    }

    // 最多只有6位小数精度
    private void checkOutList() {
        double dLng;
        double dLat;
        double sLng;
        double sLat;
        // Each item's start and end coordinates are rewritten in place. Items that were already
        // normalised come out unchanged when formatted again, so running this over the whole list
        // after every load is harmless.
        for (int i = 0; i < listRoadSubscriber.size(); i++) {
            String startGpsLatStr = listRoadSubscriber.get(i).getStartGpsLat();
            String startGpsLonStr = listRoadSubscriber.get(i).getStartGpsLon();
            String destinationGpsLatStr = listRoadSubscriber.get(i).getEndGpsLat();
            String destinationGpsLonStr = listRoadSubscriber.get(i).getEndGpsLon();

            sLat = CommonUtils.parseDoubleSafe(startGpsLatStr);
            sLng = CommonUtils.parseDoubleSafe(startGpsLonStr);
            // The smaller of the two parsed values is always stored as latitude. Example: lat
            // "116.4" and lon "39.9" are swapped, giving sLat 39.9 and sLng 116.4.
            if (sLng < sLat) {
                // 互换数据
                double temp = sLng;
                sLng = sLat;
                sLat = temp;
            }
            dLat = CommonUtils.parseDoubleSafe(destinationGpsLatStr);
            dLng = CommonUtils.parseDoubleSafe(destinationGpsLonStr);
            if (dLng < dLat) {
                // 互换数据
                double temp = dLng;
                dLng = dLat;
                dLat = temp;
            }
            // Locale.US keeps a dot as the decimal separator whatever the device locale. %.6f
            // rounds, so 39.9 becomes "39.900000" and 116.4012347 becomes "116.401235".
            String sLatStr = String.format(Locale.US, "%.6f", sLat);
            String sLngStr = String.format(Locale.US, "%.6f", sLng);
            String dLatStr = String.format(Locale.US, "%.6f", dLat);
            String dLngStr = String.format(Locale.US, "%.6f", dLng);

            LogUtils.d(TAG, "checkOutList(),sLat= " + sLatStr + ",sLng=" + sLngStr + ",dLat=" + dLatStr + ",dLng=" + dLngStr);
            listRoadSubscriber.get(i).setStartGpsLat(sLatStr);
            listRoadSubscriber.get(i).setStartGpsLon(sLngStr);
            listRoadSubscriber.get(i).setEndGpsLat(dLatStr);
            listRoadSubscriber.get(i).setEndGpsLon(dLngStr);
        }
    }

    /**
     * A linear scan returns the first matching position, or -1 when nothing matches, which
     * includes an empty list.
     */
    private int getExistIndex(int id) {
        for (int i = 0; i < listRoadSubscriber.size(); i++) {
            if (id == listRoadSubscriber.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * All items are scanned. When several share a marker value the last one wins, and when none
     * has it the earlier pick is kept.
     */
    private void setupHomeAndCompanySubscriber() {
        if (listRoadSubscriber.size() > 0) {
            for (TafficSubscriberListEntityItem itemEntity : listRoadSubscriber) {
                // A getIsCanDelete value of 1 selects mTrafficHome and 2 selects mTrafficCompany;
                // other values are ignored.
                if ((itemEntity.getIsCanDelete() == 1)) {
                    mTrafficHome = itemEntity;
                    LogUtils.d(TAG, "setupHomeAndCompanySubscriber(),Home get ,start name= " + mTrafficHome.getStartName() + ",end name=" + mTrafficHome.getEndName());
                }
                if ((itemEntity.getIsCanDelete() == 2)) {
                    mTrafficCompany = itemEntity;
                    LogUtils.d(TAG, "setupHomeAndCompanySubscriber(),Company get ,start name= " + mTrafficCompany.getStartName() + ",end name=" + mTrafficCompany.getEndName());
                }
            }
        }
    }

    /**
     * Reads only the cached company entry. The switch does not change that entry locally, so this
     * result changes only after a later load.
     */
    public boolean isGotoCompanyRouteOpen() {
        if (mTrafficCompany != null && (mTrafficCompany.getAutoRemind() == 1)) {
            return true;
        }
        return false;
    }

    /**
     * The callback is stored before branching so that the update reply can reach it. With no
     * company entry cached, it reports failure at once and starts a background load, so a retry
     * after that load may succeed.
     */
    public void switchTrafficRoadReport(boolean enabled, GotoCompanySubscriberCallback cb, LifecycleOwner lifecycle) {
        this.mCompanySubscriberCallback = cb;
        if (mTrafficCompany != null) {
            trafficCompanyReportSwitch(enabled, lifecycle);
        } else {
            mCompanySubscriberCallback.onSubscriberFailure();
            // 本地订阅信息均不存在, 则再次去后台拉一次最新的本地订阅列表信息
            loadTrafficSubscribersBg();
        }
    }

    private void trafficCompanyReportSwitch(boolean enabled, LifecycleOwner lifecycle) {
        if (mTrafficCompany != null) {
            // Every route field comes from the cached company entry, so the update resends the
            // existing route and changes only the on/off flag.
            int subscribeId = mTrafficCompany.getId();
            String startName = mTrafficCompany.getStartName();
            String startCity = mTrafficCompany.getStartCity();
            String startGpsLonStr = mTrafficCompany.getStartGpsLon();
            String startGpsLatStr = mTrafficCompany.getStartGpsLat();
            String destinationName = mTrafficCompany.getEndName();
            String destinationCity = mTrafficCompany.getEndCity();
            String destinationGpsLonStr = mTrafficCompany.getEndGpsLon();
            String destinationGpsLatStr = mTrafficCompany.getEndGpsLat();
            double sLng = CommonUtils.parseDoubleSafe(startGpsLonStr);
            double sLat = CommonUtils.parseDoubleSafe(startGpsLatStr);
            double dLng = CommonUtils.parseDoubleSafe(destinationGpsLonStr);
            double dLat = CommonUtils.parseDoubleSafe(destinationGpsLatStr);
            // 给我一键回公司发送一条更新指令即可
            String repeat = "1,2,3,4,5,6,7";
            TrafficRoadManager.getInstance().trafficSubscribeUpdate(subscribeId, startName, destinationName,
                    startCity, destinationCity, sLng, sLat, dLng, dLat, repeat, 7, 30,
                    "家到公司每天7:30的路况订阅", enabled ? 1 : 0, new TrafficSubscriberUpdateCallBack() {
                        @Override
                        public void onTrafficSubscriberUpdateSuccess(TafficSubscriberUpdateResultEntity results) {
                            // Replies go to whichever callback is stored when they arrive. A
                            // second switch call made before the first reply therefore receives
                            // both replies.
                            if (mCompanySubscriberCallback != null) {
                                mCompanySubscriberCallback.onSubscriberSuccess();
                            }
                        }

                        @Override
                        public void onTrafficSubscriberUpdateFailure(int errCode, String errMsg) {
                            if (mCompanySubscriberCallback != null) {
                                mCompanySubscriberCallback.onSubscriberFailure();
                            }
                        }
                    }, lifecycle);
        }
    }

    /**
     * Removes every item with this id and calls onListChanged once per removal; nothing is sent
     * when no item matches. The picked home and company entries are left as they are.
     */
    public void deleteRouteSubscriber(int subscribeId) {
        Iterator<TafficSubscriberListEntityItem> iterator = listRoadSubscriber.iterator();
        while (iterator.hasNext()) {
            TafficSubscriberListEntityItem item = iterator.next();
            if (subscribeId == item.getId()) {
                iterator.remove();
                if (mSubscriberListCallback != null) {
                    mSubscriberListCallback.onListChanged(listRoadSubscriber);
                }
            }
        }
    }

    /**
     * Replaces the cached item with the same id and moves it to the end of the list. An item whose
     * id is not cached is dropped, not added, and its coordinates are not normalised here.
     */
    public void updateItem(TafficSubscriberListEntityItem item) {
        if (item == null) {
            return;
        }
        int subscribeId = item.getId();
        for (int i = 0; i < listRoadSubscriber.size(); i++) {
            if (subscribeId == listRoadSubscriber.get(i).getId()) {
                // Breaking right after the add keeps the loop from reaching the appended item.
                listRoadSubscriber.remove(i);
                listRoadSubscriber.add(item);
                break;
            }
        }
    }

    /**
     * Receives the outcome of switchTrafficRoadReport: the update request's result, or an
     * immediate failure when no company entry is cached.
     */
    public interface GotoCompanySubscriberCallback {
        void onSubscriberSuccess();

        void onSubscriberFailure();
    }

    /**
     * onGetListSuccess follows a non-empty page, onGetListFailure follows a failed or empty page,
     * and onListChanged follows each deletion.
     */
    public interface RouteSubscriberListChangeCallback {
        void onGetListSuccess(ArrayList<TafficSubscriberListEntityItem> items, boolean hasMore);

        void onGetListFailure();

        void onListChanged(ArrayList<TafficSubscriberListEntityItem> items);
    }
}
