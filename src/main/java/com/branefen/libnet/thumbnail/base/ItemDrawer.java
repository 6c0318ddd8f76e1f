package com.branefen.libnet.thumbnail.base;

import android.graphics.Canvas;

/** Draws the items of a thumbnail strip: their count and size, each item at a place, the selected one. */
public interface ItemDrawer {

    int getItemCount();

    void drawItem(int index, Canvas canvas, float x, float y, float viewWidth, float viewHeight);

    int getItemHeight();

    int getItemWidth();

    int getSelectedPosition();

    void setSelectedPosition(int position);
}
