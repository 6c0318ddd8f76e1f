package com.branefen.libaccount.http.entity.devices;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 取消绑定设备
 */
public class DeviceUnBindEntity extends CommonEntity {
}
