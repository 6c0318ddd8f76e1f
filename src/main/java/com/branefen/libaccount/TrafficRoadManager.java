/*
 * Wraps HTTP calls for commute-route subscriptions and saved common addresses behind one lazily
 * created shared instance, and adds a static coordinate conversion helper. Each public request
 * method builds its query parameters through RxHttpManager, sends a GET to
 * HttpConst.SERVER_HTTP_ADDRESS and parses the body into a response entity. It then routes the
 * outcome to one callback: the success method when the response code is 0, the failure method with
 * the server's code and message for any other code, or the failure method with the local code
 * -1001 when the request or the parsing throws. Overloads that take a LifecycleOwner pass the
 * stream through RxLife, so results arrive on the main thread and the request is disposed when
 * that lifecycle ends. The overloads without one apply neither step. The only state the calls
 * share is the log tag, so requests are independent and need no call order.
 */
package com.branefen.libaccount;

import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.base.HttpSessionErrorHandler;
import com.branefen.libaccount.http.base.RxHttpManager;
import com.branefen.libaccount.http.entity.traffic.CommonAddressAddEntity;
import com.branefen.libaccount.http.entity.traffic.CommonAddressEntity;
import com.branefen.libaccount.http.entity.traffic.CommonAddressFixEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberAddResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberDeleteResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberIdDetailResultEntity;
import com.branefen.libaccount.http.entity.traffic.TafficSubscriberUpdateResultEntity;
import com.branefen.libaccount.http.entity.traffic.TrafficSubscriberListResultEntity;
import com.branefen.libaccount.http.inface.trafficroad.TrafficCommonAddressAddCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficCommonAddressFixCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficGetCommonAddressCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberAddCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberDeleteCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberIdDetailCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberListCallBack;
import com.branefen.libaccount.http.inface.trafficroad.TrafficSubscriberUpdateCallBack;
import com.rxjava.rxlife.RxLife;

import rxhttp.RxHttp;

/**
 * 描述: 行车规划管理类
 */
public class TrafficRoadManager {
    /**
     * Tag passed to every LogUtils.d call in this class, so all traffic-road request logs can be
     * filtered together. It is an instance field, and the static helpers never use it.
     */
    private final String HTTP_TAG = "RxHttp_TrafficRoad";

    /**
     * Holder idiom: the nested class is loaded only when getInstance first reads INSTANCE, so the
     * manager is created lazily. JVM class initialization guarantees that creation happens once,
     * even if several threads call getInstance at the same time.
     */
    private static class Holder {
        private static final TrafficRoadManager INSTANCE = new TrafficRoadManager();
    }

    /**
     * Returns the same shared manager on every call. The manager holds no per-request state, so
     * one instance can serve any number of callers at once.
     */
    public static TrafficRoadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 描述:获取行车规划订阅路线列表
     *
     * @param page       当前页码
     * @param size       每页数量
     * @param back       请求回调接口
     * @param lifecycleOwner
     **/
    public void trafficSubscribeList(int page,
                                     int size,
                                     TrafficSubscriberListCallBack back,
                                     LifecycleOwner lifecycleOwner) {
        // Lifecycle-bound page request. The page and size values go unchanged into RxHttpManager's
        // parameter builder, and this method does no range checking on them. The callback must be
        // non-null, because each branch below calls it directly.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRoadSubscribeListParams(page, size))
                .asClass(TrafficSubscriberListResultEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            // A parsed response does not mean success. isHttpRequestSuccess treats
                            // only code 0 as success; for example, a code of 1 goes to the failure
                            // branch below with the server's own message.
                            if (isHttpRequestSuccess(result.getCode())) {
                                // Only the results payload reaches the caller. The code, message
                                // and other fields of the entity stay here.
                                back.onTrafficSubscriberListSuccess(result.getResults());
                            } else {
                                back.onTrafficSubscriberListFailure(result.getCode(), result.getMessage());
                            }
                            // This "success" log runs for every parsed response, including ones
                            // with a nonzero code. It runs after the callback, so it is skipped if
                            // the callback throws.
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribe" + "请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            // Network errors and body-parsing errors both reach this branch. The
                            // caller gets the fixed code -1001 and a fixed message, never the
                            // server's message, so -1001 is the way to tell a transport failure
                            // from a server-reported one.
                            back.onTrafficSubscriberListFailure(-1001, "服务器异常");
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribe" + "请求失败throwable =" + throwable.toString());
                        });
    }

    /**
     * 描述:获取行车规划订阅路线列表
     *
     * @param page       当前页码
     * @param size       每页数量
     * @param back       请求回调接口
     **/
    public void trafficSubscribeList(int page,
                                     int size,
                                     TrafficSubscriberListCallBack back) {
        // Same request as the lifecycle-bound overload, but with no RxLife step. No switch to the
        // main thread is applied, and the subscription is not tied to any lifecycle, so the
        // callback can still fire after the calling screen is gone.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRoadSubscribeListParams(page, size))
                .asClass(TrafficSubscriberListResultEntity.class)
                .subscribe(
                        result -> {
                            if (isHttpRequestSuccess(result.getCode())) {
                                back.onTrafficSubscriberListSuccess(result.getResults());
                            } else {
                                back.onTrafficSubscriberListFailure(result.getCode(), result.getMessage());
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribe" + " 请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            back.onTrafficSubscriberListFailure(-1001, "服务器异常");
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribe" + " 请求失败throwable =" + throwable.toString());
                        });
    }


    /**
     * 描述:添加订阅通勤路线接口
     *
     * @param pathName                  路线名称
     * @param destType                  目的地类型
     * @param destId                    目的地ID
     * @param destName                  目的地名称
     * @param destLng                   目的地经度
     * @param destLat                   目的地纬度
     * @param stopLng                   途经点经度
     * @param stopLat                   途经点纬度
     * @param stopAddress               途经点名称
     * @param cycle                     周期
     * @param startTime                 开始时间
     * @param message                   订阅消息内容
     * @param trafficSubscriberAddCallBack 请求回调接口
     **/
    public void trafficSubscribeAdd(String pathName,
                                    String destType,
                                    String destId,
                                    String destName,
                                    double destLng,
                                    double destLat,
                                    double stopLng,
                                    double stopLat,
                                    String stopAddress,
                                    int cycle,
                                    int startTime,
                                    String message,
                                    int active,
                                    TrafficSubscriberAddCallBack trafficSubscriberAddCallBack,
                                    LifecycleOwner lifecycleOwner){
        // Every field, including the undocumented active flag, goes in order to
        // getRoadSubscribeAddParams. The add operation is sent as a GET with query parameters,
        // like every other call here.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRoadSubscribeAddParams(pathName, destType, destId, destName, destLng, destLat, stopLng, stopLat, stopAddress, cycle, startTime, message, active))
                .asClass(TafficSubscriberAddResultEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            if (isHttpRequestSuccess(result.getCode())) {
                                // The whole parsed entity is passed on success, not just a results
                                // field, so the caller reads whatever the add response carries.
                                trafficSubscriberAddCallBack.onTrafficSubscriberAddSuccess(result);
                            } else {
                                trafficSubscriberAddCallBack.onTrafficSubscriberAddFailure(result.getCode(), result.getMessage());
                            }
                            // Logged after the callback for both success and server-reported
                            // failure codes.
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribeadd" + "请求成功返回：" + result.toString());
                        }, throwable -> {
                            // The callback is used without a null check here and above, so the
                            // caller must supply one.
                            trafficSubscriberAddCallBack.onTrafficSubscriberAddFailure(-1001, "服务器异常");
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribeadd" + "请求失败throwable =" + throwable.toString());
                        });
    }


    /**
     * 描述:订阅通勤路线更新接口
     *
     * @param id                  订阅ID
     * @param pathName                  路线名称
     * @param destType                  目的地类型
     * @param destId                    目的地ID
     * @param destName                  目的地名称
     * @param destLng                   目的地经度
     * @param destLat                   目的地纬度
     * @param stopLng                   途经点经度
     * @param stopLat                   途经点纬度
     * @param stopAddress               途经点名称
     * @param cycle                     周期
     * @param startTime                 开始时间
     * @param message                   订阅消息内容
     * @param trafficSubscriberUpdateCallBack 请求回调接口
     **/
    public void trafficSubscribeUpdate(int id,
                                       String pathName,
                                       String destType,
                                       String destId,
                                       String destName,
                                       double destLng,
                                       double destLat,
                                       double stopLng,
                                       double stopLat,
                                       String stopAddress,
                                       int cycle,
                                       int startTime,
                                       String message,
                                       int active,
                                       TrafficSubscriberUpdateCallBack trafficSubscriberUpdateCallBack,
                                       LifecycleOwner lifecycleOwner){
        // Takes the same fields as the add call plus the subscription id in front. The id is the
        // first argument passed to getRoadSubscribeUpdateParams.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRoadSubscribeUpdateParams(id, pathName, destType, destId, destName, destLng, destLat, stopLng, stopLat, stopAddress, cycle, startTime, message, active))
                .asClass(TafficSubscriberUpdateResultEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            // Compares the code with 0 directly instead of calling
                            // isHttpRequestSuccess. The success outcome is the same, but
                            // HttpSessionErrorHandler.isTrafficRoadHttpRequestSuccess is not
                            // called for update responses.
                            if (result.getCode() == 0) {
                                // Passes the full update entity to the caller on a code of 0.
                                trafficSubscriberUpdateCallBack.onTrafficSubscriberUpdateSuccess(result);
                            } else {
                                trafficSubscriberUpdateCallBack.onTrafficSubscriberUpdateFailure(result.getCode(), result.getMessage());
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribeupdate" + " 请求成功返回：" + result.toString());
                            }, throwable -> {
                            trafficSubscriberUpdateCallBack.onTrafficSubscriberUpdateFailure(-1001, "服务器异常");
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribeupdate" + " 请求失败throwable =" + throwable.toString());
                            });
    }

    /**
     * 描述:删除订阅通勤路线
     *
     * @param subsid       订阅id
     * @param trafficSubscriberDeleteCallBack       请求回调接口
     **/
    public void trafficSubscribeDelete(int subsid,
                                       TrafficSubscriberDeleteCallBack trafficSubscriberDeleteCallBack,
                                       LifecycleOwner lifecycleOwner) {
        // Sends only the subscription id. Any int value is forwarded to
        // getRoadSubscribeDeleteParams without a check.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getRoadSubscribeDeleteParams(subsid))
                .asClass(TafficSubscriberDeleteResultEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            // Same direct comparison with 0 as the update call, so delete
                            // responses also bypass HttpSessionErrorHandler.
                            if (result.getCode() == 0) {
                                trafficSubscriberDeleteCallBack.onTrafficSubscriberDeleteSuccess(result);
                            } else {
                                trafficSubscriberDeleteCallBack.onTrafficSubscriberDeleteFailure(result.getCode(), result.getMessage());
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribedelete" + "请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            // On a failed request the delete callback receives the local -1001
                            // failure code.
                            trafficSubscriberDeleteCallBack.onTrafficSubscriberDeleteFailure(-1001, "服务器异常");
                            // Logs throwable.getMessage() instead of toString(). The exception
                            // class is therefore absent from this log line, and a throwable
                            // without a message prints as null.
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribedelete" + "请求失败throwable =" + throwable.getMessage());
                        });
    }

    /**
     * 描述:获取用户常用地址列表
     *
     * @param type        地址类型
     * @param back        请求回调接口
     * @param lifecycleOwner
     **/
    public void requestCommonAddress(int type,
                                     TrafficGetCommonAddressCallBack back,
                                     LifecycleOwner lifecycleOwner) {
        // The type value goes straight to getCommonAddressDetailParams and selects which address
        // list the server returns. This method does not validate it.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommonAddressDetailParams(type))
                .asClass(CommonAddressEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            if (isHttpRequestSuccess(result.getCode())) {
                                // The full CommonAddressEntity is handed over on success, not an
                                // extracted list.
                                back.onGetCommonAddressSuccess(result);
                            } else {
                                back.onGetCommonAddressFailure(result.getCode(), result.getMessage());
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressdetail" + " 请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            back.onGetCommonAddressFailure(-1001, "服务器异常");
                            // Like the delete call, this logs only the throwable's message.
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressdetail" + " 请求失败throwable =" + throwable.getMessage());
                        });
    }


    /**
     * 描述:添加用户常用地址接口
     *
     * @param name                  地址名称
     * @param address               地址描述
     * @param longitude             经度
     * @param latitude              纬度
     * @param type                  地址类型
     * @param requestCommonAddressAddCallBack 请求回调接口
     **/
    public void requestCommonAddressAdd(String address,
                                        String name,
                                        String longitude,
                                        String latitude,
                                        int type,
                                        TrafficCommonAddressAddCallBack requestCommonAddressAddCallBack,
                                        LifecycleOwner lifecycleOwner) {
        // The arguments are positional: address comes before name, and getCommonAddressAddParams
        // receives them in that same order. Swapping them at a call site compiles silently,
        // because both are Strings.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommonAddressAddParams(address, name, longitude, latitude, type))
                .asClass(CommonAddressAddEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            // Unlike the subscription calls, this method tolerates a null
                            // callback. The request still runs and is logged, but its outcome is
                            // dropped.
                            if (requestCommonAddressAddCallBack != null) {
                                if (isHttpRequestSuccess(result.getCode())) {
                                    requestCommonAddressAddCallBack.onCommonAddressAddSuccess(result);
                                } else {
                                    requestCommonAddressAddCallBack.onCommonAddressAddFailure(result.getCode(), result.getMessage());
                                }
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressadd" + "请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            // A null check is needed on the error path too, so a null callback
                            // still gets no failure report and the error is only logged.
                            if (requestCommonAddressAddCallBack != null) {
                                requestCommonAddressAddCallBack.onCommonAddressAddFailure(-1001, "服务器异常");
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressadd" + "请求失败throwable =" + throwable.getMessage());
                        });
    }

    /**
     * 描述:添加用户常用地址接口
     *
     * @param name                  地址名称
     * @param address               地址描述
     * @param longitude             经度
     * @param latitude              纬度
     * @param type                  地址类型
     * @param requestCommonAddressAddCallBack 请求回调接口
     **/
    public void requestCommonAddressAdd(String address,
                                        String name,
                                        String longitude,
                                        String latitude,
                                        int type,
                                        TrafficCommonAddressAddCallBack requestCommonAddressAddCallBack) {
        // Overload with no lifecycle binding. Its callback may run off the main thread and after
        // the caller is gone, and a null callback is tolerated as in the bound version.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommonAddressAddParams(address, name, longitude, latitude, type))
                .asClass(CommonAddressAddEntity.class)
                .subscribe(
                        result -> {
                            if (requestCommonAddressAddCallBack != null) {
                                if (isHttpRequestSuccess(result.getCode())) {
                                    requestCommonAddressAddCallBack.onCommonAddressAddSuccess(result);
                                } else {
                                    requestCommonAddressAddCallBack.onCommonAddressAddFailure(result.getCode(), result.getMessage());
                                }
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressadd" + " 请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            if (requestCommonAddressAddCallBack != null) {
                                requestCommonAddressAddCallBack.onCommonAddressAddFailure(-1001, "服务器异常");
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressadd" + " 请求失败throwable =" + throwable.getMessage());
                        });
    }

    /**
     * 描述:修改用户常用地址接口
     *
     * @param name                  地址名称
     * @param address               地址描述
     * @param longitude             经度
     * @param latitude              纬度
     * @param type                  地址类型
     * @param requestCommonAddressFixCallBack 请求回调接口
     **/
    public void requestCommonAddressFix(String address,
                                        String name,
                                        String longitude,
                                        String latitude,
                                        int type,
                                        TrafficCommonAddressFixCallBack requestCommonAddressFixCallBack,
                                        LifecycleOwner lifecycleOwner) {
        // The update goes through getCommonAddressFixParams with the same positional order as the
        // add call: address, name, longitude, latitude, type. No record id is sent, so whatever
        // the server uses to pick the address to change comes from these fields.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommonAddressFixParams(address, name, longitude, latitude, type))
                .asClass(CommonAddressFixEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            // A null callback is skipped here as well, so only the log line
                            // records the outcome.
                            if (requestCommonAddressFixCallBack != null) {
                                if (isHttpRequestSuccess(result.getCode())) {
                                    requestCommonAddressFixCallBack.onCommonAddressFixSuccess(result);
                                } else {
                                    requestCommonAddressFixCallBack.onCommonAddressFixFailure(result.getCode(), result.getMessage());
                                }
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressupdate" + "请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            if (requestCommonAddressFixCallBack != null) {
                                requestCommonAddressFixCallBack.onCommonAddressFixFailure(-1001, "服务器异常");
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressupdate" + "请求失败throwable =" + throwable.toString());
                        });
    }

    /**
     * 描述:修改用户常用地址接口
     *
     * @param name                  地址名称
     * @param address               地址描述
     * @param longitude             经度
     * @param latitude              纬度
     * @param type                  地址类型
     * @param requestCommonAddressFixCallBack 请求回调接口
     **/
    public void requestCommonAddressFix(String address,
                                        String name,
                                        String longitude,
                                        String latitude,
                                        int type,
                                        TrafficCommonAddressFixCallBack requestCommonAddressFixCallBack) {
        // Unbound counterpart of the lifecycle-bound update overload. It builds the same request
        // and handles null the same way, but applies no main-thread switch and no lifecycle
        // disposal.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getCommonAddressFixParams(address, name, longitude, latitude, type))
                .asClass(CommonAddressFixEntity.class)
                .subscribe(
                        result -> {
                            if (requestCommonAddressFixCallBack != null) {
                                if (isHttpRequestSuccess(result.getCode())) {
                                    requestCommonAddressFixCallBack.onCommonAddressFixSuccess(result);
                                } else {
                                    requestCommonAddressFixCallBack.onCommonAddressFixFailure(result.getCode(), result.getMessage());
                                }
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressupdate" + "请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            if (requestCommonAddressFixCallBack != null) {
                                requestCommonAddressFixCallBack.onCommonAddressFixFailure(-1001, "服务器异常");
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.commonaddressupdate" + "请求失败throwable =" + throwable.toString());
                        });
    }

    /**
     * 描述:获取用户订阅通勤路线详情
     *
     * @param id          订阅ID
     * @param back        请求回调接口
     * @param lifecycleOwner
     **/
    public void requestSubscriberPathDetailById(int id,
                                                TrafficSubscriberIdDetailCallBack back,
                                                LifecycleOwner lifecycleOwner) {
        // Fetches one subscription by id through getTrafficSubscribeDetailParams. The callback
        // must be non-null, because both branches call it directly.
        RxHttp.get(HttpConst.SERVER_HTTP_ADDRESS)
                .addAll(RxHttpManager.getTrafficSubscribeDetailParams(id))
                .asClass(TafficSubscriberIdDetailResultEntity.class)
                .as(RxLife.asOnMain(lifecycleOwner))
                .subscribe(
                        result -> {
                            if (isHttpRequestSuccess(result.getCode())) {
                                // As with the list call, only getResults() is passed on, so a
                                // success whose results field is empty reaches the caller as
                                // whatever the entity holds there.
                                back.onGetSubscriberIdDetailSuccess(result.getResults());
                            } else {
                                back.onGetSubscriberIdDetailFailure(result.getCode(), result.getMessage());
                            }
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribedetail" + " 请求成功返回：" + result.toString());
                        },
                        throwable -> {
                            back.onGetSubscriberIdDetailFailure(-1001, "服务器异常");
                            LogUtils.d(HTTP_TAG,
                                    "glsx.ddcb.mobile.roadsubscribedetail" + " 请求失败throwable =" + throwable.toString());
                        });
    }

    /**
     * 描述:百度坐标转换高德
     *
     * @param latitude
     * @param longitude
     * @return double[纬度, 经度]
     **/
    public static double[] bdToGaoDe(double latitude, double longitude) {
        // Index 0 holds the converted latitude and index 1 the longitude, matching the documented
        // return order. The arguments are taken in the opposite order, latitude then longitude,
        // and no range check is done.
        double[] gd_lat_lon = new double[2];
        // Despite its name, this variable holds 3.14159… scaled by 3000/180, and it is used only
        // as a multiplier inside the sin and cos correction terms below.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        // Fixed offsets are subtracted from each axis first. For example, an input of latitude
        // 0.006 and longitude 0.0065 gives x = 0 and y = 0.
        double x = longitude - 0.0065;
        double y = latitude - 0.006;
        // Converts the offset point to a radius and then subtracts a small sine-based correction.
        // At x = y = 0 the radius is 0, and sin(0) makes the correction 0, so z = 0.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        // The angle gets a small cosine-based correction. At x = y = 0, atan2 gives 0 and cos(0) =
        // 1, so theta = -0.000003.
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        // The point is rebuilt from the corrected radius and angle, sine for latitude and cosine
        // for longitude. Continuing the example, z = 0 gives a result of [0, 0] whatever theta is.
        gd_lat_lon[0] = z * Math.sin(theta);
        gd_lat_lon[1] = z * Math.cos(theta);
        return gd_lat_lon;
    }

    /**
     * Shared success test for most responses. The handler call runs for every code, and the result
     * depends only on whether the code equals 0.
     */
    private static boolean isHttpRequestSuccess(int code) {
        // The handler's return value is discarded, so only the call's side effects matter here,
        // and the outcome below ignores the handler.
        HttpSessionErrorHandler.isTrafficRoadHttpRequestSuccess(code);
        // Code 0 is success and every other value, negative codes included, is a failure.
        return code == 0 ? true : false;
    }
}
