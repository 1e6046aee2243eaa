/*
 * Gives every item the same inset on all four sides.
 */
package com.dravalix.common.widget.showpicturegrid;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing (in px) around the items of an image grid.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public RecyclerItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Half on each side makes the gap between neighbours the full space and the outer edges
        // half of it; integer division drops odd pixels, e.g. 15 gives 7 per side and 14 between
        // items.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
