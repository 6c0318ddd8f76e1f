package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 修改用户所在城市
 */
public class UpdateAccountCityDetailEntity extends CommonEntity {
}
