/*
 * Adds no fields, so getCommand reads only the inherited code and message.
 */
package com.branefen.libaccount.http.entity.travel;

import com.branefen.libaccount.http.entity.CommonEntity;

public class ShineDoCommandEntity extends CommonEntity {

}
