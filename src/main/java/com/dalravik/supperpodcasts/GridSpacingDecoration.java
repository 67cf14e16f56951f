/*
 * Sets item offsets for a RecyclerView laid out by a GridLayoutManager. The horizontal gap is
 * split between neighbouring columns by each item's column index, and the full spacing is added
 * below every item.
 */
package com.dalravik.supperpodcasts;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Both casts require a GridLayoutManager; any other layout manager throws
        // ClassCastException here.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        GridLayoutManager glm = (GridLayoutManager) parent.getLayoutManager();
        float spanSize = glm.getSpanSizeLookup().getSpanSize(position);
        // Dividing by the span size treats wide items as a coarser grid, so an item spanning 2 of
        // 4 spans is placed as if the grid had 2 columns.
        float spanCount = glm.getSpanCount() / spanSize; // column count
        float spanIndex = lp.getSpanIndex() / spanSize; // item column index
        // With spacing 12 and 3 columns, column 0 gets left 12 and right 4, column 1 gets 8 and 8,
        // and column 2 gets 4 and 12, so every gap between neighbours adds up to 12.
        outRect.left = (int) (spacing * ((spanCount - spanIndex) / spanCount));
        outRect.right = (int) (spacing * ((spanIndex + 1) / spanCount));
        outRect.bottom = spacing;
    }
}
