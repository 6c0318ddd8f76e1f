/*
 * A Serializable type without any fields or methods of its own.
 */
package com.branefen.libaccount.http.entity.devices;

import java.io.Serializable;

public class UserDeviceStatusItem implements Serializable {
}
