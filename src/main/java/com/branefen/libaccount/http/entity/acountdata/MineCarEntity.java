/*
 * Serializable marker type with no fields or methods of its own.
 */
package com.branefen.libaccount.http.entity.acountdata;

import java.io.Serializable;

public class MineCarEntity implements Serializable {
}
