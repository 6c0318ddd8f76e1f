/*
 * Adds no members, so it carries only what CommonEntity declares.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class RequestDeviceSettingsResultEntity extends CommonEntity {

}
