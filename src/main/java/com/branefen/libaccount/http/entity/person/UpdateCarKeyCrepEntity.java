package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 修改车钥匙钥匙复制权限
 */
public class UpdateCarKeyCrepEntity extends CommonEntity {
}
