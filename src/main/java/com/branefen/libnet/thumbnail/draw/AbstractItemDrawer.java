/*
 * A base ItemDrawer that keeps a fixed item width and height, the selected position, and one Paint
 * that subclasses configure and draw with.
 */
package com.branefen.libnet.thumbnail.draw;

import android.graphics.Paint;

import com.branefen.libnet.thumbnail.base.ItemDrawer;

public abstract class AbstractItemDrawer implements ItemDrawer {

    public Paint paint = new Paint();
    /**
     * Defaults to 0, so the first item counts as selected until setSelectedPosition is called.
     */
    public int selectedPosition;
    public int width, height;

    public AbstractItemDrawer(int width, int height) {

        this.width = width;
        this.height = height;
    }

    @Override
    public int getItemHeight() {
        return height;
    }

    @Override
    public int getItemWidth() {
        return width;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
