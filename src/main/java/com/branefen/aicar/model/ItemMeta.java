/*
 * Plain record of an item's format, width, height and hidden flag.
 */
package com.branefen.aicar.model;

public class ItemMeta {
    public String format;
    public int width;
    public int height;
    public boolean hidden;
}
