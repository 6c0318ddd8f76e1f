/*
 * A Serializable type that has no fields or methods of its own.
 */
package com.branefen.libaccount.http.entity.shop;

import java.io.Serializable;

public class ShopGoodsItemEntity implements Serializable {
}
