/*
 * Extends CommonEntity and adds no fields or methods, only a distinct type.
 */
package com.branefen.libaccount.http.entity.remote;

import com.branefen.libaccount.http.entity.CommonEntity;

public class DriverDataReportAPIEntity extends CommonEntity {
}
