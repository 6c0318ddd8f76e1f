/*
 * Extends CommonEntity with one LoginAuthDataEntity in data; like its payload, it offers a getter
 * and no setter.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class LoginAuthEntity extends CommonEntity {

    LoginAuthDataEntity  data;

    public LoginAuthDataEntity getData() {
        return data;
    }


}
