/*
 * Builds the string form-parameter maps sent with each server call. Every public builder ends up
 * in params, directly or through fileParams or the road-subscription add builder. params writes an
 * optional method name, then the session id read from LoginManager, then the caller's name/value
 * pairs, turning each value into a String. fileParams adds the FileInfo fields after that base
 * map. Each call returns a new LinkedHashMap, so entries keep their insertion order and a caller
 * can still add to the map or change it, as the road-subscription update does. Nothing is cached:
 * the session id is read again on every call.
 */
package com.branefen.libaccount.http.base;

import com.branefen.libaccount.http.HttpConst;
import com.branefen.libaccount.http.entity.fileupload.FileInfo;
import com.branefen.libaccount.login.LoginManager;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数：每个方法构建一个后台方法（{@link Methods}）的参数，带上当前账号的 sessionId
 */
public class RxHttpManager {

    /**
     * 后台方法名、当前会话和成对的参数名 / 参数值；字节数组以 Base64 文本发送
     */
    private static Map<String, String> params(String method, Object... keyValues) {
        // A LinkedHashMap keeps keys in insertion order, so the map iterates as method, sessionId,
        // then the pairs in argument order. A key written twice keeps its first position but takes
        // the later value.
        Map<String, String> map = new LinkedHashMap<>();
        // A null method adds no method entry at all, not an empty one. Builders that pass null get
        // a map holding only sessionId and their own pairs.
        if (method != null) {
            map.put("method", method);
        }
        // The current session id is written before the pairs, so a builder that passes its own
        // sessionId pair replaces this value, as getOFFAccountParams does.
        map.put("sessionId", LoginManager.getInstance().getSessionId());
        // Pairs are read two at a time: index i is the name and i + 1 is the value. An odd number
        // of varargs makes keyValues[i + 1] read past the end and throw
        // ArrayIndexOutOfBoundsException. A name that is not a String throws ClassCastException at
        // the cast below.
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            // Byte arrays become Base64 text from the basic encoder, padded and without line
            // breaks. For example, the bytes 1, 2, 3 become AQID, since every 3 bytes turn into 4
            // characters.
            if (value instanceof byte[]) {
                value = Base64.getEncoder().encodeToString((byte[]) value);
            }
            // A null value is sent as an empty string, so its key is still present. Other values
            // go through String.valueOf: int 5 becomes "5", boolean true becomes "true", and
            // double 116.4 becomes "116.4". Double.toString switches to exponent form, such as
            // "1.0E7", from ten million up and below 0.001.
            map.put((String) keyValues[i], value == null ? "" : String.valueOf(value));
        }
        return map;
    }

    /**
     * Builds the base map first, then writes the six FileInfo fields after the pairs. A pair with
     * the same name as one of them, such as fileName, is therefore overwritten by the FileInfo
     * value. A null fileInfo throws NullPointerException at the first getter.
     */
    private static Map<String, String> fileParams(String method, FileInfo fileInfo, Object... keyValues) {
        Map<String, String> map = params(method, keyValues);
        map.put("fileName", fileInfo.getFileName());
        map.put("fileType", fileInfo.getFileType());
        map.put("fileSize", String.valueOf(fileInfo.getFileSize()));
        map.put("fileUpSum", String.valueOf(fileInfo.getFileUpSum()));
        map.put("lastOperatorId", String.valueOf(fileInfo.getLastOperatorId()));
        map.put("lastOperatorName", fileInfo.getLastOperatorName());
        return map;
    }

    /*------------------------------------ 账号 ------------------------------------*/

    public static Map<String, String> requestLoginCodeParmas(int type, String typeValue, String emailCode, String passport) {
        // Key names are sent exactly as written, so type_value and email_code keep their
        // underscores. The int type is sent as its digits, for example "1".
        return params(Methods.REQUEST_LOGINCOD, "type", type, "type_value", typeValue, "email_code", emailCode, "passport", passport);
    }

    public static Map<String, String> commitLoginByCodeParams(String mobile, String code) {
        return params(Methods.COMMITLOGINCOD, "mobile", mobile, "code", code);
    }

    public static Map<String, String> commitLoginByPwdParams(String accountId, String pwd) {
        // A null method means the map holds only sessionId, accountId and password. The password
        // String is sent as given, since only byte arrays are encoded.
        return params(null, "accountId", accountId, "password", pwd);
    }

    public static Map<String, String> commitLoginByWeixinParams(String openId, String unionId) {
        return params(Methods.WEIXIN_LOGIN, "openId", openId, "unionId", unionId);
    }

    public static Map<String, String> autoLoginParams(String key, String mobile) {
        return params(Methods.AUTOLOGIN, "key", key, "mobile", mobile);
    }

    public static Map<String, String> getAccountInfoParams() {
        return params(Methods.ACCOUNT_INFOS);
    }

    public static Map<String, String> getOFFAccountParams(String sessionId) {
        // The sessionId argument replaces the current session id that params wrote, and it keeps
        // the second position. Passing null sends an empty sessionId; it does not fall back to the
        // current one.
        return params(Methods.OFF_ACCOUNT, "sessionId", sessionId);
    }

    public static Map<String, String> getPrivacyProtocolTimeParams() {
        return params(Methods.PRIVACY_PROTOCOL_TIME);
    }

    public static Map<String, String> getPhonenumIsregisteredMap(String mobile) {
        return params(Methods.PHONENUM_ISREGISTERED, "mobile", mobile);
    }

    public static Map<String, String> getCheckPhonenumRelationWeixinParams(String mobile, String appid, String openid) {
        return params(Methods.CHECKPHONE_NUM_RELATION_WEIXIN, "mobile", mobile, "appid", appid, "openid", openid);
    }

    public static Map<String, String> getRelationPhonenumAndWeixinParams(String mobile, String code, String openid, String appid) {
        return params(Methods.RELATION_PHONENUM_AND_WEIXIN, "mobile", mobile, "code", code, "openid", openid, "appid", appid);
    }

    public static Map<String, String> getCommitNickNameAndPicParams(String nickname, String portrait, String mobile) {
        return params(Methods.COMMIT_NICKNAME_PIC, "nickname", nickname, "portrait", portrait, "mobile", mobile);
    }

    public static Map<String, String> getUpdateAccountNickNameParams(String nickName, String sessionId) {
        // sessionId comes after nickName in the arguments, but it stays in its earlier slot in the
        // map; only its value changes to the argument.
        return params(Methods.UPDATA_ACCOUNT_NICKNAME, "nickName", nickName, "sessionId", sessionId);
    }

    public static Map<String, String> getUploadAccountHeadIconParams(byte[] image) {
        // The image bytes go out as one Base64 string under portrait, with no method entry. A null
        // array sends portrait as an empty string.
        return params(null, "portrait", image);
    }

    public static Map<String, String> getUpdateSexParam(String nickName, int sex) {
        // sex is an int and is sent as digits, so 1 becomes "1".
        return params(Methods.SERVER_MODIFY_USER_INFO, "nickName", nickName, "sex", sex);
    }

    public static Map<String, String> updateAccountCityDetail(int sex, String nickName, int cityId, String address) {
        // sex and cityId are ints sent as digits. A null nickName or address becomes an empty
        // string.
        return params(Methods.UPDATE_ACCOUNT_CITY_DETAIL, "sex", sex, "nickName", nickName, "cityId", cityId, "address", address);
    }

    public static Map<String, String> getProviceListParams() {
        return params(Methods.USER_PROVINCE_LIST);
    }

    public static Map<String, String> getCityListParams(String provinceId) {
        return params(Methods.USER_CITY_LIST, "provinceId", provinceId);
    }

    public static Map<String, String> getCheckUpdateParams(String version) {
        return params(Methods.UPDATE_VERSION, "version", version);
    }

    public static Map<String, String> getStartADPageParams() {
        return params(Methods.LOAD_PAGE);
    }

    public static Map<String, String> getLoginAuthParams(String phone) {
        // With a null method, only sessionId and phone are sent. The next two builders follow the
        // same pattern with their own single key.
        return params(null, "phone", phone);
    }

    public static Map<String, String> getSeverH5LinkParams(String logno) {
        return params(null, "logno", logno);
    }

    public static Map<String, String> getUploadActionDeviceClickParams(String logno, String token) {
        return params(Methods.UPLOAD_ACTION_DEVICE_CLICK, "logno", logno, "token", token);
    }

    public static Map<String, String> getAccessIport() {
        // A single null argument binds to method and leaves the pair array empty, so the map holds
        // just sessionId.
        return params(null);
    }

    public static Map<String, String> getServiceorderRepayParams(String orderNo, String orderName) {
        return params(null, "orderNo", orderNo, "orderName", orderName);
    }

    public static Map<String, String> getCloudSdcardParams(String imei) {
        return params(Methods.DEVICE_CLOUD_SDCARD, "imei", imei);
    }

    /*------------------------------------ 消息 ------------------------------------*/

    public static Map<String, String> getMyNewMessageParams(String createTime) {
        return params(Methods.MY_MESSAGE_NEW_DATA, "createTime", createTime);
    }

    public static Map<String, String> getRequestMyMessageTypeDataParams(String deviceSn, int msgType, String curPage) {
        // msgType is an int converted to digits, while curPage is already a String and is passed
        // unchanged.
        return params(Methods.MY_MESSAGE_TYPE_DATA, "deviceSn", deviceSn, "msgType", msgType, "curPage", curPage);
    }

    public static Map<String, String> getRequestSystemMessageDataParams(String curPage) {
        return params(Methods.SYSTEM_MESSAGE_DATA, "curPage", curPage);
    }

    public static Map<String, String> getTendMsgBoxListParams(int page, int size) {
        return params(Methods.TEND_MSGBOX_LIST_GET, "page", page, "size", size);
    }

    public static Map<String, String> getTendMediaFilesParams(int type) {
        return params(Methods.TEND_MEDIA_FILES_GET, "type", type);
    }

    /*------------------------------------ 云安防 ------------------------------------*/

    public static Map<String, String> getCloudSecurityListParams() {
        return params(Methods.CLOUD_SECURITY_LIST);
    }

    public static Map<String, String> getCloudSecuritySwitchParams(boolean status, String groupId) {
        // The boolean is turned into 1 or 0 before params runs, so the value sent is "1" or "0",
        // not the "true" or "false" that String.valueOf would give.
        return params(Methods.CLOUD_SECURITY_SWITCH, "status", status ? 1 : 0, "groupId", groupId);
    }

    public static Map<String, String> getCloudSecuritySaveParams(String groupId, String plateNumber, String deviceSn, String packageId) {
        return params(Methods.CLOUD_SECURITY_SAVE, "groupId", groupId, "plateNumber", plateNumber, "deviceSn", deviceSn, "packageId", packageId);
    }

    public static Map<String, String> getCloudSecurityDeleteParams(String groupId) {
        return params(Methods.CLOUD_SECURITY_DELETE, "groupId", groupId);
    }

    /*------------------------------------ 设备 ------------------------------------*/

    public static Map<String, String> getAddDeviceListParams() {
        return params(Methods.ACCOUNT_DEVICE_LIST_ADD);
    }

    public static Map<String, String> getUserDeviceBindInfoParams(String sessionId) {
        // As in getOFFAccountParams, the explicit sessionId argument overrides the logged-in
        // session id in place.
        return params(Methods.USER_DEVICE_BIND_INFO, "sessionId", sessionId);
    }

    public static Map<String, String> getUserPriorityDeviceInfoParams(String sessionId) {
        // Same override as above: the argument, or an empty string for null, replaces the current
        // session id.
        return params(Methods.USER_PRIORITY_DEVICE_INFO, "sessionId", sessionId);
    }

    public static Map<String, String> getUserHomeDeviceInfoParams() {
        return params(Methods.USER_HOME_DEVICE_INFO);
    }

    public static Map<String, String> getFunctionList() {
        return params(Methods.FUNCTION_LIST);
    }

    public static Map<String, String> getBindCheckDeviceParams(String imei, String deviceType) {
        // The device type goes under the key device_type with an underscore, while imei keeps its
        // plain name.
        return params(Methods.BIND_CHECK_DEVICE, "imei", imei, "device_type", deviceType);
    }

    public static Map<String, String> getBindActiveDeviceParams(String imei, String carId, String userId, String iccid) {
        return params(Methods.BIND_ACTIVE_DEVICE, "imei", imei, "carId", carId, "userId", userId, "iccid", iccid);
    }

    public static Map<String, String> getUnBindDeviceParams(String userId) {
        return params(Methods.UNBIND_DEVICE, "userId", userId);
    }

    public static Map<String, String> getExecuteSceneParams(String deviceId) {
        return params(Methods.ACCOUNT_EXECUTE_SCENE, "deviceId", deviceId);
    }

    public static Map<String, String> getUpdateSceneStatusParams(String deviceId, String status) {
        return params(Methods.ACCOUNT_UPDATE_SCENE_STATUS, "deviceId", deviceId, "status", status);
    }

    public static Map<String, String> getBannerParams(String bannerType) {
        return params(Methods.ACCOUNT_ADS, "bannerType", bannerType);
    }

    public static Map<String, String> getBannerBatchParams() {
        return params(Methods.ACCOUNT_ADS_BATCH);
    }

    /*------------------------------------ 车钥匙 ------------------------------------*/

    public static Map<String, String> getBandedCarKeyRecpList() {
        return params(Methods.ACCOUNT_BANDED_CAR_KEY_RECP);
    }

    public static Map<String, String> getAccountCarKeyInfoParams() {
        return params(Methods.ACCOUNT_DEVICE_CAR_KEY_INFO);
    }

    public static Map<String, String> getCarKeyRecpParams(String carkeyReceptionId) {
        return params(Methods.ACCOUNT_CAR_KEY_RECP, "carkeyReceptionId", carkeyReceptionId);
    }

    public static Map<String, String> updateCarKeyRecp(String carkeyReceptionId, String carkeyMobileMc, String carkeyReceptionRemark, String carkeyReceptionRedirectUrl, String receive) {
        return params(Methods.ACCOUNT_UPDATE_CAR_KEY_RECP, "carkeyReceptionId", carkeyReceptionId, "carkeyMobileMc", carkeyMobileMc,
                "carkeyReceptionRemark", carkeyReceptionRemark, "carkeyReceptionRedirectUrl", carkeyReceptionRedirectUrl, "receive", receive);
    }

    public static Map<String, String> updateCarKeyName(String name, String carKeyId) {
        return params(Methods.ACCOUNT_UPDATE_CAR_KEY_NAME, "name", name, "carKeyId", carKeyId);
    }

    public static Map<String, String> getCarKeyMoblieMacParams(String carkeyMobileMc) {
        return params(Methods.ACCOUNT_CAR_KEY_MOBLIE_MAC, "carkeyMobileMc", carkeyMobileMc);
    }

    public static Map<String, String> getDeleteCarKeyParams(String carKeyId) {
        return params(Methods.ACCOUNT_DEVICE_CAR_KEY_DELETE, "carKeyId", carKeyId);
    }

    public static Map<String, String> getSwitchCarKeyAutoSenseParams(String status, String carKeyId, String signal) {
        // status and signal are Strings here and are sent unchanged. No numeric or boolean
        // conversion happens.
        return params(Methods.ACCOUNT_DEVICE_CAR_KEY_SWITCH_AUTO_SENSE, "status", status, "carKeyId", carKeyId, "signal", signal);
    }

    public static Map<String, String> getUploadCarKeyActionsParams(String carKeyId, String actionType) {
        return params(Methods.ACCOUNT_DEVICE_CAR_KEY_UPLOAD_ACTION, "carKeyId", carKeyId, "actionType", actionType);
    }

    public static Map<String, String> getCarKeyUploadActionsParams(String actions) {
        return params(Methods.ACCOUNT_CAR_KEY_UPLOAD_ACTIONS, "actions", actions);
    }

    public static Map<String, String> getCarKeyShareListParams(String groupId, String carKeyId, String linkStatus) {
        return params(Methods.ACCOUNT_CAR_KEY_SHARE_LIST, "groupId", groupId, "carKeyId", carKeyId, "linkStatus", linkStatus);
    }

    public static Map<String, String> getCarKeyShareSwitchEditParams(String linkMc, String carKeyPower) {
        return params(Methods.ACCOUNT_CAR_KEY_SHARE_SWITCH_EDIT, "linkMc", linkMc, "carKeyPower", carKeyPower);
    }

    public static Map<String, String> getCarKeyShareUrlGetParams(String mtn, String type) {
        return params(Methods.ACCOUNT_CAR_KEY_SHARE_URL_GET, "mtn", mtn, "type", type);
    }

    public static Map<String, String> getCarKeyShareStatusEditParams(String linkMc, String linkStatus) {
        return params(Methods.ACCOUNT_CAR_KEY_SHARE_STATUS_EDIT, "linkMc", linkMc, "linkStatus", linkStatus);
    }

    /*------------------------------------ 4G 行车记录仪 ------------------------------------*/

    public static Map<String, String> getDevPositionDataParams() {
        return params(Methods.REMOTE_DEVICES_NEW_POSITION);
    }

    public static Map<String, String> getRemoteLiveVideoParams(String deviceSn) {
        return params(Methods.REMOTE_VIDEO_LIVE, "deviceSn", deviceSn);
    }

    public static Map<String, String> remoteVideoOperateParams(String deviceSn, String mediaId, String remoteOptDef) {
        return params(Methods.REMOTE_VIDEO_OPERATE, "deviceSn", deviceSn, "mediaId", mediaId, "remoteOptDef", remoteOptDef);
    }

    public static Map<String, String> getRemoteMediaListParams(String deviceSn, String startTime, String endTime, String mediaType, String cameraNumber) {
        return params(Methods.REMOTE_MEDIA_LIST, "deviceSn", deviceSn, "startTime", startTime, "endTime", endTime,
                "mediaType", mediaType, "cameraNumber", cameraNumber);
    }

    public static Map<String, String> getRemoteLookBackListParams(String deviceSn, String sTime, String eTime) {
        // This builder uses the same method as getRemoteLookBackListParams3, but with the keys
        // sTime and eTime. The other builder sends startTime and endTime instead.
        return params(Methods.REMOTE_DRIVER_LOOK_BACK_LIST, "deviceSn", deviceSn, "sTime", sTime, "eTime", eTime);
    }

    public static Map<String, String> getRemoteLookBackListParams3(String deviceSn, String startTime, String endTime) {
        return params(Methods.REMOTE_DRIVER_LOOK_BACK_LIST, "deviceSn", deviceSn, "startTime", startTime, "endTime", endTime);
    }

    public static Map<String, String> getRemoteLookBackVideoUrlParams(String deviceSn, String sTime, String eTime, String timeType) {
        return params(Methods.REMOTE_DRIVER_GET_VIDEO_URL, "deviceSn", deviceSn, "sTime", sTime, "eTime", eTime, "timeType", timeType);
    }

    public static Map<String, String> getRemoteLookBackVideoListParams(String deviceSn) {
        return params(Methods.DRIVER_MEDIA_FILE_LIST, "deviceSn", deviceSn);
    }

    public static Map<String, String> getMediaGpsStaticsParams(String deviceSn) {
        return params(Methods.REMOTE_MEDIA_GPS_STATICS, "deviceSn", deviceSn);
    }

    public static Map<String, String> getMediaGpsRecoidParams(String deviceSn, String sTime, String eTime) {
        return params(Methods.REMOTE_MEDIA_GPS_RECORD, "deviceSn", deviceSn, "sTime", sTime, "eTime", eTime);
    }

    public static Map<String, String> getMediaGpsDateListParams(String deviceSn) {
        return params(Methods.REMOTE_MEDIA_GPS_DATE_LIST, "deviceSn", deviceSn);
    }

    public static Map<String, String> getDriverVideoInfoParams() {
        return params(Methods.DRIVER_VIDEO_INFO);
    }

    public static Map<String, String> driverDataReportParams(String deviceSn, String deviceTypeId, String startTime, String endTime,
                                                             String dangerDriving, String kilometres, String tripId, String type) {
        // Eight String pairs are written in the order given. Each null becomes an empty string and
        // keeps its key.
        return params(Methods.DRIVER_DATA_REPORT, "deviceSn", deviceSn, "deviceTypeId", deviceTypeId, "startTime", startTime, "endTime", endTime,
                "dangerDriving", dangerDriving, "kilometres", kilometres, "tripId", tripId, "type", type);
    }

    public static Map<String, String> getDriverMemoryInfoParams() {
        return params(Methods.DRIVER_MEMORY_INFO);
    }

    public static Map<String, String> getRequestDvrSettingParams(String setParams) {
        // The caller's settings text goes under the key params unchanged. getDvrSettingParams
        // builds the same shape with a different method.
        return params(Methods.REMOTE_REQUEST_DEVICE_SETTINGS, "params", setParams);
    }

    public static Map<String, String> getDvrSettingParams(String setParams) {
        return params(Methods.REMOTE_GET_DEVICE_SETTINGS, "params", setParams);
    }

    public static Map<String, String> requstClearJourney(String journeyId, String deviceTypeId) {
        return params(Methods.CLEAR_JOURNEY, "journeyId", journeyId, "deviceTypeId", deviceTypeId);
    }

    public static Map<String, String> getAuthStatus(String imei) {
        return params(Methods.EXT_API_GETAUTHSTATUS, "imei", imei);
    }

    public static Map<String, String> getFlowCardInfo(String simCard) {
        return params(Methods.EXT_API_GET_FLOW_CARD_INFO, "simCard", simCard);
    }

    /*------------------------------------ 路况订阅 ------------------------------------*/

    public static Map<String, String> getRoadSubscribeListParams(int page, int size) {
        return params(Methods.ROAD_SUBSCRIBE, "page", page, "size", size);
    }

    public static Map<String, String> getTrafficSubscribeDetailParams(int id) {
        // The int id is sent as its digits, so 42 becomes "42". The delete builder below does the
        // same.
        return params(Methods.ROAD_SUBSCRIBE_DETAIL, "id", id);
    }

    public static Map<String, String> getRoadSubscribeDeleteParams(int id) {
        return params(Methods.ROAD_SUBSCRIBER_DELETE, "id", id);
    }

    public static Map<String, String> getRoadSubscribeAddParams(String pathName, String destType, String destId, String destName,
                                                                double destLng, double destLat, double stopLng, double stopLat,
                                                                String stopAddress, int cycle, int startTime, String message, int active) {
        // The four coordinates are doubles sent through String.valueOf, so 116.0 is sent as
        // "116.0" and 0.0005 as "5.0E-4". cycle, startTime and active are ints sent as plain
        // digits.
        return params(Methods.ROAD_SUBSCRIBER_ADD, "pathName", pathName, "destType", destType, "destId", destId, "destName", destName,
                "destLng", destLng, "destLat", destLat, "stopLng", stopLng, "stopLat", stopLat,
                "stopAddress", stopAddress, "cycle", cycle, "startTime", startTime, "message", message, "active", active);
    }

    public static Map<String, String> getRoadSubscribeUpdateParams(int id, String pathName, String destType, String destId, String destName,
                                                                   double destLng, double destLat, double stopLng, double stopLat,
                                                                   String stopAddress, int cycle, int startTime, String message, int active) {
        // Reuses the add builder so both share every field and key name. Only the method changes
        // and id is added.
        Map<String, String> map = getRoadSubscribeAddParams(pathName, destType, destId, destName, destLng, destLat, stopLng, stopLat,
                stopAddress, cycle, startTime, message, active);
        // put replaces the method entry the add builder wrote and keeps its position. The new id
        // key lands last, after active.
        map.put("method", Methods.ROAD_SUBSCRIBER_UPDATE);
        // The id is converted here because this put bypasses params, so an id of 42 is sent as
        // "42".
        map.put("id", String.valueOf(id));
        return map;
    }

    public static Map<String, String> getCommonAddressDetailParams(int type) {
        return params(Methods.COMMON_ADDRESS_DETAIL, "type", type);
    }

    public static Map<String, String> getCommonAddressAddParams(String address, String name, String longitude, String latitude, int type) {
        // longitude and latitude arrive as Strings and are sent as given. Only type is converted
        // from an int.
        return params(Methods.COMMON_ADDRESS_ADD, "address", address, "name", name, "longitude", longitude, "latitude", latitude, "type", type);
    }

    public static Map<String, String> getCommonAddressFixParams(String address, String name, String longitude, String latitude, int type) {
        return params(Methods.COMMON_ADDRESS_FIX, "address", address, "name", name, "longitude", longitude, "latitude", latitude, "type", type);
    }

    /*------------------------------------ 事故 ------------------------------------*/

    public static Map<String, String> getAccidentConsultInfoParams() {
        return params(Methods.ACCIDENT_CONSULT_INFO);
    }

    public static Map<String, String> uploadDamagePhotoParams(String method, String userId, String fileName, String file, byte[] bytes) {
        // The method name comes from the caller, and null leaves it out. bytes is Base64-encoded,
        // while the String file is sent unchanged next to it.
        return params(method, "userId", userId, "fileName", fileName, "file", file, "bytes", bytes);
    }

    public static Map<String, String> submitAccidentSaveRequestParams(String fileName, String picUrl, String type, String remark, String extra) {
        return params(Methods.ACCIDENT_SAVE_REQUEST_SUBMIT, "fileName", fileName, "picUrl", picUrl, "type", type, "remark", remark, "extra", extra);
    }

    public static Map<String, String> submitAccidentDamagePhotoParams(String fileName, String picUrl, String type, String remark) {
        return params(Methods.ACCIDENT_DAMAGE_PHOTO_SUBMIT, "fileName", fileName, "picUrl", picUrl, "type", type, "remark", remark);
    }

    public static Map<String, String> getAccidentRecordListParams(String pageNum, String pageSize) {
        // The paging values arrive as Strings here, unlike the int page and size builders, and are
        // sent unchanged.
        return params(Methods.ACCIDENT_DAMAGE_RECORD_LIST, "pageNum", pageNum, "pageSize", pageSize);
    }

    public static Map<String, String> getAccidentRecordDetailParams(String id) {
        return params(Methods.ACCIDENT_DAMAGE_RECORD_DETAILS, "id", id);
    }

    /*------------------------------------ 文件上传 ------------------------------------*/

    public static Map<String, String> getFileUploadParams(byte[] data, String fileName, int module, String uploadOption) {
        // data is Base64-encoded under the key file, and module goes as its digits. No method
        // entry is added.
        return params(null, "file", data, "fileName", fileName, "module", module, "uploadOption", uploadOption);
    }

    public static Map<String, String> getFileUploadTokenParams(FileInfo fileInfo) {
        // With no pairs, the map is sessionId followed by the six FileInfo fields.
        return fileParams(null, fileInfo);
    }

    public static Map<String, String> getCheckFileBurstDetailParams(String fileType, String fileMd5) {
        return params(null, "fileType", fileType, "fileMd5", fileMd5);
    }

    public static Map<String, String> getFileBurstUploadParams(FileInfo fileInfo, String fragmentToken, int fragmentTotal, byte[] partFileBytes,
                                                               double partFileOffset, String fragmentMd5, String partFileName) {
        // partFileOffset is cast to long before params runs. This drops any fraction and avoids
        // exponent form: 20000000.0 is sent as "20000000" rather than "2.0E7", and 1024.9 as
        // "1024". The chunk bytes go out Base64-encoded under partFile, and the FileInfo fields
        // follow all these pairs.
        return fileParams(null, fileInfo, "fragmentToken", fragmentToken, "fragmentTotal", fragmentTotal, "partFile", partFileBytes,
                "partFileOffset", (long) partFileOffset, "fragmentMd5", fragmentMd5, "partFileName", partFileName);
    }

    public static Map<String, String> getALiYunImageUploadTokenParams(FileInfo fileInfo) {
        // Same FileInfo field set as getFileUploadTokenParams, but with a named method. The video
        // variant below differs only in that method.
        return fileParams(Methods.ALIYUN_IMAGE_UPLOAD_GET_TOKEN, fileInfo);
    }

    public static Map<String, String> getALiYunVideoUploadTokenParams(FileInfo fileInfo) {
        return fileParams(Methods.ALIYUN_VIDEO_UPLOAD_GET_TOKEN, fileInfo);
    }

    /*------------------------------------ 足迹 / 晒车 ------------------------------------*/

    public static Map<String, String> getTravelNoteListParams(int pageNum, int pageSize, String fields, boolean order) {
        // order is passed as a boolean and sent as "true" or "false", unlike the 1/0 conversion in
        // getCloudSecuritySwitchParams.
        return params(Methods.TRAVEL_NOTE_LIST, "pageNum", pageNum, "pageSize", pageSize, "fields", fields, "order", order);
    }

    public static Map<String, String> getThumbTravelNoteListParams(String userId) {
        return params(Methods.TRAVEL_NOTE_THUMB_LIST, "userId", userId);
    }

    public static Map<String, String> getTravelNoteCommentListParams(int pageNum, int pageSize, String travelId) {
        return params(Methods.TRAVEL_NOTE_COMMENT_LIST, "pageNum", pageNum, "pageSize", pageSize, "travelId", travelId);
    }

    public static Map<String, String> getTravelPublishParams(String travelTitle, String travelContent, String travelLocation, String travelImgs, String travelHashTag) {
        return params(Methods.TRAVEL_PUBLISH, "travelTitle", travelTitle, "travelContent", travelContent, "travelLocation", travelLocation,
                "travelImgs", travelImgs, "travelHashTag", travelHashTag);
    }

    public static Map<String, String> getAddTravelCommentParams(String travelId, String commentContent) {
        return params(Methods.TRAVEL_ADD_COMMENT, "travelId", travelId, "commentContent", commentContent);
    }

    public static Map<String, String> getTravelDetailParams(String travelId) {
        return params(Methods.TRAVEL_DETAIL, "travelId", travelId);
    }

    public static Map<String, String> getTravelShareParams(String travelId) {
        return params(Methods.TRAVEL_SHARE, "travelId", travelId);
    }

    public static Map<String, String> getTravelDeleteParams(String travelId) {
        return params(Methods.TRAVEL_DELETE, "travelId", travelId);
    }

    public static Map<String, String> getThumbParams(boolean isCancel, String travelId) {
        // isCancel only chooses between two method names. The single travelId pair is the same
        // either way.
        return params(isCancel ? Methods.TRAVEL_THUMB_CANCEL : Methods.TRAVEL_THUMB_ADD, "travelId", travelId);
    }

    public static Map<String, String> get_Shine_Post(String lng, String lat, String semaphoreId) {
        return params(Methods.SERVER_SHINE_LIST_CARD_SORT, "lng", lng, "lat", lat, "semaphoreId", semaphoreId);
    }

    public static Map<String, String> getCommandParam(String file, int imgType, String text) {
        // file is a String here and is sent unchanged, not Base64-encoded. imgType goes as decimal
        // digits.
        return params(Methods.SERVER_COMMEND_CARD, "file", file, "imgType", imgType, "text", text);
    }

    public static Map<String, String> getShineAddPostParams(byte[] image, String businessHeadText, String useOccur) {
        // image is Base64-encoded under the key image, and the map has no method entry.
        return params(null, "image", image, "businessHeadText", businessHeadText, "useOccur", useOccur);
    }
}
