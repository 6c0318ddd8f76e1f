/*
 * Extends CommonEntity without adding any fields or methods, so it only gives those inherited
 * members a distinct type.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class WechatInfoEntity extends CommonEntity {
}
