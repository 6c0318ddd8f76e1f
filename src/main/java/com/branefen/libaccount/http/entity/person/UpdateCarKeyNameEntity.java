package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 修改车钥匙名称
 */
public class UpdateCarKeyNameEntity extends CommonEntity {
}
