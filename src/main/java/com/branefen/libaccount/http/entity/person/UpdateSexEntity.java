package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 修改性别
 */
public class UpdateSexEntity extends CommonEntity {
}
