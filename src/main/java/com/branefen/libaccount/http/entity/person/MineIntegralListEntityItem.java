/*
 * Serializable type declaring no fields or methods of its own.
 */
package com.branefen.libaccount.http.entity.person;

import java.io.Serializable;

public class MineIntegralListEntityItem implements Serializable {
}
