package com.branefen.aicar.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branefen.aicar.R;

/**
 * Even gaps between the cells of a grid: half the spacing on each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(Context context) {
        halfSpacing = context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
