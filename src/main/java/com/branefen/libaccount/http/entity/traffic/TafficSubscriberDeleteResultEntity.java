/*
 * Extends CommonEntity and adds nothing, serving only as a distinct type.
 */
package com.branefen.libaccount.http.entity.traffic;

import com.branefen.libaccount.http.entity.CommonEntity;

public class TafficSubscriberDeleteResultEntity extends CommonEntity {
}
