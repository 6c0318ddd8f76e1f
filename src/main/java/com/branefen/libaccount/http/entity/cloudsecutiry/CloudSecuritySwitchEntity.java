/*
 * Adds no members to CommonEntity; it only gives that shape a distinct type.
 */
package com.branefen.libaccount.http.entity.cloudsecutiry;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CloudSecuritySwitchEntity extends CommonEntity {
}
