/*
 * Keeps two in-memory device lists for the signed-in user, the priority list and the home list,
 * and refreshes each from the server with RxHttp GET requests. A successful response replaces the
 * matching list's contents and then tells each registered IDeviceListChanged listener. Failed
 * responses leave the lists as they are and report only to the optional per-call callback. Scene
 * status changes and scene execution go to a second server address, and a status change also
 * rewrites the status of the matching item in the priority list. The lists are only ever cleared
 * in place, so references handed out by the getters stay the same objects.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.devices.AccountDevicePriorityItem;
import com.branefen.libaccount.http.entity.devices.AccountDevicesPriorityDataEntity;
import com.branefen.libaccount.http.entity.devices.AccountDevicesPriorityEntity;
import com.branefen.libaccount.http.entity.devices.AccountUpdateSceneStatusEntity;
import com.branefen.libaccount.http.inface.devicebind.HomeDeviceInfoCallBack;
import com.branefen.libaccount.http.inface.devicebind.PriorityDeviceInfoCallBack;
import com.branefen.libaccount.http.inface.scene.ExecuteSceneCallBack;
import com.branefen.libaccount.http.inface.scene.UpdateSceneStatusCallBack;
import com.branefen.libaccount.login.LoginManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rxhttp.RxHttp;

public class PriorityDeviceManager {
    private static final String TAG = PriorityDeviceManager.class.getSimpleName();
    /**
     * Filled only by analysisResult and cleared by loginOut; the list object is created once in
     * the constructor and never reassigned, so a caller holding the getter's result sees every
     * later refresh.
     */
    private List<AccountDevicePriorityItem> priorityDeviceList;
    /**
     * Same lifetime rules as priorityDeviceList, but filled by analysisHomeResult.
     */
    private List<AccountDevicePriorityItem> homeDeviceList;
    /**
     * Listeners are called in registration order by the notify methods; registerCallback only
     * adds, so a listener stays referenced for the life of this object.
     */
    private ArrayList<IDeviceListChanged> deviceListChangeds;

    /**
     * Each method is invoked once per listener after a successful refresh of the matching list,
     * from inside that request's success handler.
     */
    public interface IDeviceListChanged {
        void onPriorityDeviceChanged();
        void onHomeDeviceChanged();
    }

    /**
     * The holder class is loaded on the first call, and the JVM initialises it once and
     * thread-safely; objects made with the public constructor hold their own separate lists and
     * listeners.
     */
    public static PriorityDeviceManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final PriorityDeviceManager INSTANCE = new PriorityDeviceManager();
    }

    public PriorityDeviceManager() {
        priorityDeviceList = new ArrayList<>();
        homeDeviceList = new ArrayList<>();
        deviceListChangeds = new ArrayList<>();
    }

    /**
     * 常用功能列表
     */
    public List<AccountDevicePriorityItem> getPriorityDeviceList() {
        // Returns the live backing list, not a copy, so later refreshes and loginOut change what
        // the caller holds.
        return priorityDeviceList;
    }

    public int getPriorityCount()
    {
        if(priorityDeviceList != null) {
            return priorityDeviceList.size();
        }

        return 0;
    }

    /**
     * 首页功能列表
     */
    public List<AccountDevicePriorityItem> getHomeDeviceList() {
        return homeDeviceList;
    }

    public int getHomeCount()
    {
        if(homeDeviceList != null) {
            return homeDeviceList.size();
        }

        return 0;
    }

    /**
     * Fires both refreshes without callbacks; they run independently, so listeners may hear the
     * home change before the priority change or the other way round, and both are skipped when
     * there is no session.
     */
    public void updateDeviceList() {
        requestPriorityDeviceList(null);
        requestHomeDeviceList(null);
    }

    public void requestPriorityDeviceList(PriorityDeviceInfoCallBack callBack) {
        // Without a session id nothing is sent and no callback fires, so a caller waiting on
        // callBack gets no answer at all.
        String sessionId = LoginManager.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId))
        {
            LogUtils.d(TAG, "requestPriorityDeviceList sessionId=null");
            return;
        }

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getUserPriorityDeviceInfoParams(sessionId))
                .asClass(AccountDevicesPriorityEntity.class)
                .subscribe(result -> {//成功回调
                    // A success code with a null payload still reaches the callback with null,
                    // while analysisResult then leaves the list untouched.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        AccountDevicesPriorityDataEntity entity = result.getList();
                        // The list is updated and listeners are notified before the per-call
                        // callback runs, so the callback already sees the new contents.
                        analysisResult(entity);
                        if (callBack != null) {
                            callBack.onPriorityDeviceInfoSuccess(entity);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onPriorityDeviceInfoFailure(result.getCode(), result.getMessage());
                        }
                    }
                    LogUtils.d(TAG, "requestPriorityDeviceList 请求成功返回：" + result.toString());
                }, throwable -> {//失败回调
                    if (callBack != null) {
                        // -1001 marks an error raised in the request chain rather than a code sent
                        // by the server.
                        callBack.onPriorityDeviceInfoFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(TAG, "requestPriorityDeviceList 请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * A missing list keeps the previous priority list and notifies no one. An empty list clears it
     * and notifies listeners.
     */
    private void analysisResult(AccountDevicesPriorityDataEntity dataEntity) {
        if (dataEntity != null) {
            List<AccountDevicePriorityItem> listTemp = dataEntity.getList();
            if (listTemp != null) {
                priorityDeviceList.clear();
                priorityDeviceList.addAll(listTemp);
                LogUtils.d(TAG, "analysisResult PriorityDeviceList size：" + priorityDeviceList.size());
                notifyPriorityChangedEvent();
            }
        }
    }

    static Comparator<AccountDevicePriorityItem> mCompByUseCount = new Comparator<AccountDevicePriorityItem> () {
        public int compare(AccountDevicePriorityItem object1, AccountDevicePriorityItem object2) {
            int count1 = object1.getUsecount();
            int count2 = object2.getUsecount();
            if (count1 == count2) {
                return 0;
            }
            return (count1 > count2)? 1 : -1;
        }
    };

    /**
     * Duplicates are detected with equals, so registering the same listener twice still gives one
     * notification per change.
     */
    public void registerCallback(IDeviceListChanged callback) {
        if(deviceListChangeds != null) {
            if(!deviceListChangeds.contains(callback)) {
                deviceListChangeds.add(callback);
            }
        }
    }

    public void notifyPriorityChangedEvent() {
        // The size is read again on each step, so a listener registered during this loop is called
        // in the same pass.
        for (int i = 0; i < deviceListChangeds.size(); i++) {
            deviceListChangeds.get(i).onPriorityDeviceChanged();
        }
    }

    private void notifyHomeChangedEvent() {
        for (int i = 0; i < deviceListChangeds.size(); i++) {
            deviceListChangeds.get(i).onHomeDeviceChanged();
        }
    }

    /**
     * checkState is sent as "1" or "0". Whatever the outcome, updateSceneStatus runs before the
     * callback, and every failure path passes the result string "false", so the local item is set
     * to the opposite of checkState.
     */
    public void updateDeviceState(boolean checkState, String deviceId, UpdateSceneStatusCallBack callBack) {
        LogUtils.d(TAG, "updateSceneStatus deviceId:" + deviceId + ",isCheck=" + checkState);
        RxHttp.get(HttpConst.SERVER_HTTPS_ADDRESS)
                .addAll(RxHttpManager.getUpdateSceneStatusParams(deviceId, checkState ? "1":"0"))
                .asClass(AccountUpdateSceneStatusEntity.class)
                .subscribe(result -> {//成功回调
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        // A success code with no data is still reported to the callback as a
                        // failure, carrying the server's code and message.
                        if(result.getData() != null) {
                            String resultStr = result.getData().getResult();
                            // The server's own result string decides the local status here;
                            // anything other than "true", ignoring case and including null, is
                            // treated as a failed change.
                            updateSceneStatus(deviceId, resultStr, checkState);
                            if (callBack != null) {
                                callBack.onUpdateSceneStatusSuccess(resultStr);
                            }
                        } else {
                            String resultStr = "false";
                            updateSceneStatus(deviceId, resultStr, checkState);
                            if (callBack != null) {
                                callBack.onUpdateSceneStatusFailure(result.getCode(), result.getMessage());
                            }
                        }
                    } else {
                        String resultStr = "false";
                        updateSceneStatus(deviceId, resultStr, checkState);
                        if (callBack != null) {
                            callBack.onUpdateSceneStatusFailure(result.getCode(), result.getMessage());
                        }
                    }
                    LogUtils.d(TAG, "updateDeviceState 请求成功返回：" + result.toString());
                }, throwable -> {//失败回调
                    String resultStr = "false";
                    updateSceneStatus(deviceId, resultStr, checkState);
                    if (callBack != null) {
                        callBack.onUpdateSceneStatusFailure(-1001, "服务器异常");
                    }

                    LogUtils.d(TAG, "updateDeviceState 请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Unlike updateDeviceState, this changes no local state; it only relays the server's result
     * string or the error to callBack.
     */
    public void executeDeviceScene(String deviceId, ExecuteSceneCallBack callBack) {
        RxHttp.get(HttpConst.SERVER_HTTPS_ADDRESS)
                .addAll(RxHttpManager.getExecuteSceneParams(deviceId))
                .asClass(AccountUpdateSceneStatusEntity.class)
                .subscribe(result -> {//成功回调
                    // A success code with no data is reported as a failure with the server's code
                    // and message.
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        if(result.getData() != null) {
                            String resultStr = result.getData().getResult();
                            if (callBack != null) {
                                callBack.onExecuteSceneSuccess(resultStr);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onExecuteSceneFailure(result.getCode(), result.getMessage());
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onExecuteSceneFailure(result.getCode(), result.getMessage());
                        }
                    }
                    LogUtils.d(TAG, "executeDeviceScene 请求成功返回：" + result.toString());
                }, throwable -> {//失败回调
                    if (callBack != null) {
                        callBack.onExecuteSceneFailure(-1001, "服务器异常");
                    }

                    LogUtils.d(TAG, "executeDeviceScene 请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * Only the first item whose function id matches, ignoring case, is changed, and listeners are
     * not notified; an empty or null deviceId changes nothing. Example: isCheck true with result
     * "true" sets status 1, while with result "false" it sets 0, the opposite of what was asked.
     */
    private void updateSceneStatus(String deviceId, String resultState, boolean isCheck) {
        LogUtils.d(TAG, "updateSceneStatus deviceId:" + deviceId + ",result=" + resultState + ",isCheck=" + isCheck);

        if(!TextUtils.isEmpty(deviceId)) {
            for(AccountDevicePriorityItem item: priorityDeviceList) {
                if(deviceId.equalsIgnoreCase(item.getFunctionId())) {
                    if("true".equalsIgnoreCase(resultState)) {// 修改成功
                        item.setFunctionStatus(isCheck ? 1 : 0);
                    } else {
                        item.setFunctionStatus(!isCheck ? 1 : 0);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Refreshes only the home list with no callback, and is skipped silently when no session
     * exists.
     */
    public void updateHomeDeviceList() {
        requestHomeDeviceList(null);
    }

    public void updatePriorityDeviceList() {
        requestPriorityDeviceList(null);
    }

    public void requestHomeDeviceList(HomeDeviceInfoCallBack callBack) {
        // The session id only gates the request here; the query parameters are built without it.
        String sessionId = LoginManager.getInstance().getSessionId();
        if(TextUtils.isEmpty(sessionId))
        {
            LogUtils.d(TAG, "requestPriorityDeviceList sessionId=null");
            return;
        }

        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS_lVMI)
                .addAll(RxHttpManager.getUserHomeDeviceInfoParams())
                .asClass(AccountDevicesPriorityEntity.class)
                .subscribe(result -> {//成功回调
                    if (HttpSessionErrorHandler.isHttpRequestSuccess(result.getCode())) {
                        AccountDevicesPriorityDataEntity entity = result.getList();
                        // Listeners get onHomeDeviceChanged from analysisHomeResult before
                        // callBack runs.
                        analysisHomeResult(entity);
                        if (callBack != null) {
                            callBack.onHomeDeviceInfoSuccess(entity);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onHomeDeviceInfoFailure(result.getCode(), result.getMessage());
                        }
                    }
                    LogUtils.d(TAG, "requestHomeDeviceList 请求成功返回：" + result.toString());
                }, throwable -> {//失败回调
                    if (callBack != null) {
                        callBack.onHomeDeviceInfoFailure(-1001, "服务器异常");
                    }
                    LogUtils.d(TAG, "requestHomeDeviceList 请求失败throwable =" + throwable.toString());
                });
    }

    /**
     * A null data entity changes nothing and notifies no one; otherwise the list ends up holding
     * exactly the response's items.
     */
    private void analysisHomeResult(AccountDevicesPriorityDataEntity dataEntity) {
        if (dataEntity != null) {
            // Unlike the priority list, the home list is cleared before the check. An empty
            // response therefore empties it, and listeners are notified in that case too.
            homeDeviceList.clear();
            List<AccountDevicePriorityItem> listTemp = dataEntity.getList();
            if (listTemp != null && listTemp.size() > 0) {
                homeDeviceList.addAll(listTemp);
                LogUtils.d(TAG, "analysisHomeResult DeviceList size：" + homeDeviceList.size());
            }
            notifyHomeChangedEvent();
        }
    }

    /**
     * Clears both lists in place without notifying listeners, so views built on them must refresh
     * on their own; registered listeners are kept.
     */
    public void loginOut() {
        homeDeviceList.clear();
        priorityDeviceList.clear();
    }
}
