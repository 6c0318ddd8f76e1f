/*
 * Serializable type that declares no fields or methods of its own.
 */
package com.branefen.libaccount.http.entity.shop;

import java.io.Serializable;

public class MineUserAddrListEntityItem implements Serializable {
}
