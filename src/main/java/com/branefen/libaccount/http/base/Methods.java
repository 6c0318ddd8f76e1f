/*
 * Holds the string constants the account module sends as remote method names, grouped under banner
 * comments by feature. Most are dotted names with a service prefix. A few are relative page paths
 * ending in an open query parameter, which are completed by appending an id or session value.
 * Several names map to the same dotted string, such as the two upload constants and the two
 * play-info constants. Changing one of them leaves the other pointing at the old value, so both
 * must be updated together if the server name changes.
 */
package com.branefen.libaccount.http.base;

/**
 * @Description: 接口方法名
 */
public class Methods {

    //*************************************************  Smart - lvmi *******************************
    // 获取绑定锁密钥列表
    public static final String SMART_LVMI_GET_BINDKEY = "glsx.accounts.biz.smart.device.bindkey";
    // 查询锁绑定状态
    public static final String SMART_LVMI_CHECK_BIND_RESULT = "glsx.accounts.biz.smart.device.get";
    // 解绑锁设备
    public static final String SMART_LVMI_REMOVE_DEVICE = "glsx.accounts.biz.smart.device.unbind";
    // 查询鲁米3号智能锁token
    public static final String SMART_LVMI_GET_TOKEN = "glsx.accounts.biz.smart.device.getToken";

    //*************************************************  账户相关接口  *******************************

    /* 轮播广告 */
    public static final String ACCOUNT_ADS = "glsx.accounts.smart.banneres";
    /**
     * A page path rather than a method name, although it sits among the account methods. It ends
     * in "id=", so the id value is appended directly, for example "/home?id=" plus "42" gives
     * "/home?id=42". It carries no scheme or host, so a base address must be put in front of it.
     */
    public static final String URL_H5_CAR_LIFE_SHOP = "/home?id=";
    /* 轮播广告 新接口 可批量*/
    public static final String ACCOUNT_ADS_BATCH = "glsx.accounts.smart.banneres.batch";
    /* 执行场景 */
    public static final String ACCOUNT_EXECUTE_SCENE = "glsx.accounts.smart.issueOrder";
    /* 更新场景状态 */
    public static final String ACCOUNT_UPDATE_SCENE_STATUS = "glsx.accounts.smart.updateSceneStatus";
    /* 账号登陆接口 */
    public static final String ACCOUNT_LOGING = "glsx.common.account.login";
    /* 账号设备列表绑定接口 */
    public static final String ACCOUNT_DEVICES = "glsx.ddcb.mobile.accountdevices";
    // 首页账号设备列表
    public static final String ACCOUNT_INFOS = "glsx.ddcb.mobile.getAccountPageDetail";
    /* 添加车机设备接口 */
    public static final String ACCOUNT_DEVICE_LIST_ADD = "glsx.accounts.device.productiones";
    // 获取车机设备列表
    public static final String USER_DEVICE_BIND_INFO = "glsx.common.active.accountdevices";
    // 获取车机设备列表 只获取智慧设备
    public static final String USER_DEVICE_BIND_INFO_SMART = "glsx.common.active.accountdevices.smart";
    // 获取账号首页设备
    public static final String USER_HOME_DEVICE_INFO = "glsx.accounts.user.commonly.getHomeList";
    // 获取账号首页功能列表
    public static final String USER_PRIORITY_DEVICE_INFO = "glsx.accounts.user.commonly.functions.v2";
    // 获取常用设备功能列表
    public static final String FUNCTION_LIST = "glsx.ddcb.mobile.getCommonDeviceList";
    // 登录授权
    public static final String ACCOUNT_LOGIN_AUTH = "ddh.carlife.user.app.auth";

    /* 服务H5接口 */
    public static final String ACCOUNT_SEVER_H5_LINK = "ddh.carlife.equity.h5.redirect.get";
    /* 获取省列表接口 */
    public static final String USER_PROVINCE_LIST = "glsx.ddcb.mobile.getAllProvinceList";
    /* 获取市列表接口 */
    public static final String USER_CITY_LIST = "glsx.ddcb.mobile.getCityListByProvinceId";
    /* 激活设备接口 */
    public static final String BIND_ACTIVE_DEVICE = "glsx.common.active.device";
    /* 检测设备并获取设备详情接口 */
    public static final String BIND_CHECK_DEVICE = "glsx.common.check.device";
    /* 车机绑定用户账号接口 */
    public static final String CAR_BIND_DEVICE = "glsx.common.car.bind";
    /* 登陆发送验证码接口 */
    public static final String REQUEST_LOGINCOD = "glsx.accounts.send.message";
    /* 车机微信登陆接口 */
    public static final String WEIXIN_LOGIN = "glsx.common.login.wechat";
    /*绑定手机号关联微信*/
    public static final String RELATION_PHONENUM_AND_WEIXIN = "glsx.common.login.checkcode";
    /*注销账号*/
    public static final String OFF_ACCOUNT = "glsx.common.account.off";
    // 获取绑定用户的基本信息接口
    public static final String LOAD_PAGE = "glsx.service.mobile.loadpage";
    // 添加常用地址
    public static final String COMMON_ADDRESS_ADD = "glsx.ddcb.mobile.commonaddressadd";

    //*************************************************  常用地址接口  *******************************

    // 修改常用地址
    public static final String COMMON_ADDRESS_FIX = "glsx.ddcb.mobile.commonaddressupdate";
    // 删除行程点
    public static final String DELETESTROKE = "glsx.ddcb.mobile.deleteJourneyPoi";
    // 车机解绑手机
    public static final String UNBIND_DEVICE = "glsx.common.userAccount.unbind";
    // 删除常用地址
    public static final String COMMON_ADDRESS_DELETE = "glsx.ddcb.mobile.commonaddressdelete";
    // 根据主键查询常用地址信息
    public static final String COMMON_ADDRESS_DETAIL = "glsx.ddcb.mobile.commonaddressdetail";
    //检查关联微信手机号是否已注册
    public static final String CHECKPHONE_NUM_RELATION_WEIXIN = "glsx.common.check.bindWechat";

    //*************************************************  账户登陆相关接口  *******************************

    //提交验证码接口
    public static final String COMMITLOGINCOD = "glsx.common.login.checkcode";
    // 提交昵称与头像
    public static final String COMMIT_NICKNAME_PIC = "glsx.common.nickportrait.update";
    // 提交修改密码信息
    public static final String COMMIT_NEWPWD = "glsx.common.password.reset_v2";
    //检查忘记密码手机号是否存在
    public static final String PHONENUM_ISREGISTERED = "glsx.common.mobile.validate";
    //忘记密码提交验证码
    public static final String CHECKFIXPWD_CODE = "glsx.message.ckeckmessagecode";
    // 自动登录
    public static final String AUTOLOGIN = "glsx.common.login.key";

    //*************************************************  账户信息修改相关接口  *******************************

    // 头像上传接口
    public static final String UPDATA_ACCOUNT_ICON = "glsx.common.portrait.update";
    // 修改昵称接口
    public static final String UPDATA_ACCOUNT_NICKNAME = "glsx.common.nickname.update";

    //*************************************************  事故救援相关接口  *******************************

    // H5 页面路径和参数
    public static final String URL_H5_CAR_LIFE_ADDRESS = "/myAddress?id=";
    /**
     * Like the other paths in this block, this one ends in an open "id=" parameter, and the id is
     * concatenated straight after it with no separator.
     */
    public static final String URL_H5_CAR_LIFE_ORDER_LIST = "/orderList?id=";
    /**
     * The query already carries "source=android" and ends in "sessionId=", so the session string
     * goes last. Any further parameter must be appended after it with a leading "&".
     */
    public static final String URL_H5_CAR_LIFE_SERVER = "/ddh-member/equity/center?source=android&sessionId=";
    /**
     * The part after "#" is a URL fragment, so this "sessionId=" is read by the page's own routing
     * rather than sent to the server as a query. Appending "abc" gives
     * "/ddh-equity/#/?sessionId=abc".
     */
    public static final String URL_H5_CAR_LIFE_SERVER_LOGIN = "/ddh-equity/#/?sessionId=";
    /**
     * The logged-out form of the path above: the same route with no session parameter, so it is
     * used as is with nothing appended.
     */
    public static final String URL_H5_CAR_LIFE_SERVER_UNLOGIN = "/ddh-equity/#/";
    /**
     * Same login and logout pairing as the two constants above, but on a different route root.
     * Callers choose between the pairs, and within a pair the login form takes the session value
     * appended after "sessionId=".
     */
    public static final String URL_H5_CAR_LIFE_SERVER_LOGIN_NEW = "/scrm-equity-h5/#/?sessionId=";
    /**
     * Logged-out counterpart of the path above, with no parameter to fill in.
     */
    public static final String URL_H5_CAR_LIFE_SERVER_UNLOGIN_NEW = "/scrm-equity-h5/#/";

    /**
     * Takes a goods id appended after "id=", in the same way as the other id paths.
     */
    public static final String URL_H5_CAR_LIFE_GOODS_DETAIL = "/goodsDetail?id=";

    /**
     * The three scene paths share one root and the same fixed "source=android" parameter. Each
     * ends in "sessionId=", so the session value is appended last, before any extra "&"
     * parameters.
     */
    public static final String URL_H5_CAR_LIFE_SCENE_TEMPLATE = "/ddh-car-life-scene/#/discover/sceneTemplate?source=android&sessionId=";
    /**
     * The route root of the scene pages. The template and detail paths around it add a sub-route
     * between "#/" and the query.
     */
    public static final String URL_H5_CAR_LIFE_SCENE = "/ddh-car-life-scene/#/?source=android&sessionId=";
    /**
     * The detail route carries only the session in its query. Any item key needed by the page has
     * to be appended after the session as a further "&" parameter.
     */
    public static final String URL_H5_CAR_LIFE_SCENE_DETAIL = "/ddh-car-life-scene/#/myScene/detail?source=android&sessionId=";
    // 救援事件提交
    public static final String ACCIDENT_SAVE_REQUEST_SUBMIT = "glsx.ddh.rescueevent.noDeviceCustomer.submit";
    // 事故信息获取
    public static final String ACCIDENT_CONSULT_INFO = "glsx.ddh.rescueevent.get.collision.config";
    //定损照片上传
    public static final String ACCIDENT_DAMAGE_PHOTO_UPLOAD = "glsx.accounts.biz.upload.file";
    //文件上传
    public static final String UPLOAD_FILE = "glsx.accounts.biz.upload.file";
    //定损照片录入/修改
    public static final String ACCIDENT_DAMAGE_PHOTO_SUBMIT = "glsx.ddh.rescueevent.customer.submit";
    //事故定损记录
    public static final String ACCIDENT_DAMAGE_RECORD_LIST = "glsx.ddh.rescueevent.customer.list";
    //事故记录详情接口
    public static final String ACCIDENT_DAMAGE_RECORD_DETAILS = "glsx.ddh.rescueevent.by.id";
    //获取行车视频播放地址
    public static final String ACCIDENT_REQUEST_RECORD_VIDEO_PLAYURL = "glsx.accounts.aliyun.authorization.getPlayInfo";
    //获取已上传媒体播放地址
    public static final String ALIYUN_GET_UPLOAD_MEDIA_PLAY_URL = "glsx.accounts.aliyun.authorization.getPlayInfo";
    //获取图片上传凭证
    public static final String ALIYUN_IMAGE_UPLOAD_GET_TOKEN = "glsx.accounts.aliyun.authorization.createUploadImage";
    //获取视频上传凭证
    public static final String ALIYUN_VIDEO_UPLOAD_GET_TOKEN = "glsx.accounts.aliyun.authorization.createUploadVideo";
    //刷新视频上传凭证
    public static final String ALIYUN_VIDEO_UPLOAD_REFRESH_TOKEN = "glsx.accounts.aliyun.authorization.refreshUploadVideo";
    // 隐私协议查询
    public static final String PRIVACY_PROTOCOL_TIME = "glsx.accounts.user.service.protocol";

    // 获取套餐信息
    public static final String GET_FLOW_PACKAGES = "getFlowPackages.action";
    //上报点击事件信息
    public static final String UPLOAD_ACTION_DEVICE_CLICK = "glsx.accounts.user.eventrack.collect";

    //*************************************************  外部接口  *******************************

    //获取绑定设备流量卡信息
    public static final String EXT_API_GET_FLOW_CARD_INFO = "glsx.fcrop.ext.api.getFlowCardInfo";
    //查询鉴权状态
    public static final String EXT_API_GETAUTHSTATUS = "glsx.fcrop.ext.api.getAuthStatus";

    //*************************************************  版本升级接口  *******************************

    //检测版本更新数据接口
    public static final String UPDATE_VERSION = "glsx.common.app.upgrade";

    // 修改账户城市信息缓存接口
    public static final String UPDATE_ACCOUNT_CITY_DETAIL = "glsx.common.accountcitydetail.update";

    //*************************************************  道路订阅接口  *******************************

    // 订阅列表
    public static final String ROAD_SUBSCRIBE = "glsx.ddcb.mobile.roadsubscribe";
    // 订阅详情
    public static final String ROAD_SUBSCRIBE_DETAIL = "glsx.ddcb.mobile.roadsubscribedetail";
    // 订阅添加
    public static final String ROAD_SUBSCRIBER_ADD = "glsx.ddcb.mobile.roadsubscribeadd";
    // 订阅更新
    public static final String ROAD_SUBSCRIBER_UPDATE = "glsx.ddcb.mobile.roadsubscribeupdate";
    // 订阅删除
    public static final String ROAD_SUBSCRIBER_DELETE = "glsx.ddcb.mobile.roadsubscribedelete";
    // 订阅首页展示
    public static final String SUBSCRIBE_HOME_SHOW = "glsx.ddcb.mobile.subscribeHomeShow";
    // 订阅首页展示设置
    public static final String SUBSCRIBER_HOME_SET = "glsx.ddcb.mobile.subscribeHomeShowSet";

    //*************************************************  云相册接口  *******************************

    // 文件上传凭证接口
    public static final String FILE_UPLOAD_GET_TOKEN = "glsx.accounts.biz.common.getUploadFileToken";
    // 视频分片列表查询
    public static final String FILE_UPLOAD_CHECK_BURST_INFO = "glsx.accounts.biz.common.checkAndListFragmentDetail";
    // 录入文件
    public static final String FILE_UPLOAD_UPLOAD_FILE = "glsx.accounts.biz.common.uploadFileWithFileInfo";

    //*************************************************  远程存储  *******************************
    // 获取远程存储文件大小
    public static final String DEVICE_CLOUD_SDCARD = "glsx.access.api.device.media.get.fileSize";
    //车机视频接口
    //获取车机视频直播流
    public static final String REMOTE_VIDEO_LIVE = "glsx.accounts.media.remote.video.live";
    //获取远程媒体列表
    public static final String REMOTE_MEDIA_LIST = "glsx.accounts.media.remote.list";
    //远程视频操作
    public static final String REMOTE_VIDEO_OPERATE = "glsx.accounts.media.remote.operate";
    //获取设备最新位置
    public static final String REMOTE_DEVICES_NEW_POSITION = "glsx.accounts.biz.location.latest.sn";
    //获取设备设置参数
    public static final String REMOTE_GET_DEVICE_SETTINGS = "glsx.accounts.setparams.info";
    //下发设备设置参数
    public static final String REMOTE_REQUEST_DEVICE_SETTINGS = "glsx.accounts.commond.setparams";
    //历史轨迹查询
    public static final String REMOTE_MEDIA_GPS_DATE_LIST = "glsx.accounts.media.gps.date.list";
    /**
     * Belongs with the date list above under the history-track banner. It uses the same
     * "media.gps" stem and ends in "statics", so the server method name must keep that exact
     * spelling.
     */
    public static final String REMOTE_MEDIA_GPS_STATICS = "glsx.accounts.media.gps.statics";
    /**
     * Third member of the history-track group. It differs from the two above only in its last
     * segment.
     */
    public static final String REMOTE_MEDIA_GPS_RECORD = "glsx.accounts.media.gps.record";

    //清空行程
    public static final String CLEAR_JOURNEY = "glsx.accounts.biz.clear.journey";

    //*************************************************  驾驶AI  *******************************

    //获取带驾驶行为的媒体文件
    public static final String TEND_MEDIA_FILES_GET = "glsx.accounts.media.files.with.behavior";

    //获取用户绑定的车钥匙
    public static final String ACCOUNT_BANDED_CAR_KEY_RECP = "glsx.accounts.biz.lockingkey.user.get";
    //获取锁的车钥匙列表
    public static final String ACCOUNT_CAR_KEY_RECP = "glsx.accounts.biz.lockingkey.get";
    //添加车钥匙
    public static final String ACCOUNT_UPDATE_CAR_KEY_RECP = "glsx.accounts.biz.lockingkey.register.save";
    //修改车钥匙名称
    public static final String ACCOUNT_UPDATE_CAR_KEY_NAME = "glsx.accounts.biz.lockingkey.name.edit";
    //获取车钥匙跟手机mac
    public static final String ACCOUNT_CAR_KEY_MOBLIE_MAC = "glsx.accounts.biz.lockingkey.mobilemac.get";
    //修改车钥匙分享状态
    public static final String ACCOUNT_CAR_KEY_SHARE_STATUS_EDIT = "glsx.accounts.lockingshare.status.edit";
    //获取车钥匙分享列表
    public static final String ACCOUNT_CAR_KEY_SHARE_LIST = "glsx.accounts.lockingshare.used.list";
    //删除车钥匙
    public static final String ACCOUNT_DEVICE_CAR_KEY_DELETE = "glsx.accounts.biz.lockingkey.remove";
    //车钥匙记录上报
    public static final String ACCOUNT_DEVICE_CAR_KEY_UPLOAD_ACTION = "glsx.accounts.biz.lockingkey.command.log";
    //获取车钥匙信息
    public static final String ACCOUNT_DEVICE_CAR_KEY_INFO = "glsx.accounts.biz.lockingkey.user.get";
    //修改车钥匙自动感应开关
    public static final String ACCOUNT_DEVICE_CAR_KEY_SWITCH_AUTO_SENSE = "glsx.accounts.biz.lockingkey.autosense.edit";
    //车钥匙操作批量上报
    public static final String ACCOUNT_CAR_KEY_UPLOAD_ACTIONS = "glsx.accounts.biz.lockingkey.actreport.batch";
    //读取分享url
    public static final String ACCOUNT_CAR_KEY_SHARE_URL_GET = "glsx.accounts.lockingshare.uri.get";
    //修改锁的车钥匙共享开关
    public static final String ACCOUNT_CAR_KEY_SHARE_SWITCH_EDIT = "glsx.accounts.biz.lockingkey.sharestatus.edit";

    //*************************************************  驾驶数据  *******************************

    //驾驶数据上报
    public static final String DRIVER_DATA_REPORT = "glsx.accounts.driver.data.report";
    //获取驾驶视频信息
    public static final String DRIVER_VIDEO_INFO = "glsx.accounts.driver.video.info";
    //获取驾驶存储信息
    public static final String DRIVER_MEMORY_INFO = "glsx.accounts.driver.memory.info";
    //获取驾驶我的视频列表数据
    public static final String DRIVER_MEDIA_FILE_LIST = "glsx.accounts.media.file.list";
    //获取驾驶回看列表数据
    public static final String REMOTE_DRIVER_LOOK_BACK_LIST = "glsx.accounts.driver.look.back.list";
    //获取驾驶视频地址
    public static final String REMOTE_DRIVER_GET_VIDEO_URL = "glsx.accounts.driver.get.video.url";

    //==================================消息中心接口==================================

    //获取我的消息列表数据
    public static final String MY_MESSAGE_TYPE_DATA = "glsx.ddcb.mobile.getMyMessageList";
    //获取最新消息
    public static final String MY_MESSAGE_NEW_DATA = "glsx.ddcb.mobile.getNewestmessage";
    //获取消息中心列表数据
    public static final String SYSTEM_MESSAGE_DATA = "glsx.ddcb.mobile.getMessageList";

    //*************************************************  AI 狮云增值服务接口  *******************************
    //海外长行短视 当前用户 我的AI足迹列表接口
    public static final String TRAVEL_NOTE_LIST = "glsx.aielf.travel.note.list";
    //海外长行短视 当前用户 我的AI足迹点赞列表接口
    public static final String TRAVEL_NOTE_THUMB_LIST = "glsx.aielf.travel.note.thumb.list";
    //海外长行短视 短视频评论接口
    public static final String TRAVEL_NOTE_COMMENT_LIST = "glsx.aielf.travel.note.comment.list";
    //海外长行短视 添加短视频评论
    public static final String TRAVEL_ADD_COMMENT = "glsx.aielf.travel.note.add.comment";
    //海外长行短视 发布短视频接口
    public static final String TRAVEL_PUBLISH = "glsx.aielf.travel.note.add";
    //海外长行短视 分享短视频添加
    public static final String TRAVEL_SHARE = "glsx.aielf.travel.note.add.share";
    //海外长行短视 短视频详情
    public static final String TRAVEL_DETAIL = "glsx.aielf.travel.note.detail";
    //海外长行短视 短视频删除
    public static final String TRAVEL_DELETE = "glsx.aielf.travel.note.delete";
    //海外长行短视 短视频点赞添加
    public static final String TRAVEL_THUMB_ADD = "glsx.aielf.travel.note.add.thumb";
    //海外长行短视 短视频点赞取消
    public static final String TRAVEL_THUMB_CANCEL = "glsx.aielf.travel.note.cancel.thumb";
    //萤石云消息盒子列表接口
    public static final String TEND_MSGBOX_LIST_GET = "glsx.aielf.message.box.look";

    //*************************************************  丰影抓拍接口  *******************************
    // 丰影设备列表查询
    public static final String CLOUD_SECURITY_LIST = "glsx.aielf.cloud.security.list";
    // 丰影设备删除
    public static final String CLOUD_SECURITY_DELETE = "glsx.aielf.cloud.security.del";
    // 丰影设备保存
    public static final String CLOUD_SECURITY_SAVE = "glsx.aielf.cloud.security.save";
    // 丰影设备开关
    public static final String CLOUD_SECURITY_SWITCH = "glsx.aielf.cloud.security.update.switch";

    //*************************************************  社交分享接口  *******************************

    //*分享上传接口
    public static final String SERVER_PUBLISH_IMG_CARD = "glsx.show.mobile.publishimgcard";
    //*举报接口
    public static final String SERVER_INFORM_AGAINST = "glsx.show.mobile.inform.against";
    //* my shine
    public static final String SERVER_COMMEND_CARD = "glsx.show.mobile.commentcard";
    //* my shine 点赞列表接口,排序
    public static final String SERVER_SHINE_LIST_CARD_SORT = "glsx.show.mobile.loadlistcardsort";
    //修改用户信息
    public static final String SERVER_MODIFY_USER_INFO = "glsx.common.accountdetail.update";

}
