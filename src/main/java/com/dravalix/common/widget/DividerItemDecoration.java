package com.dravalix.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.config.GlobalData;

/**
 * Spacing in design units of a 750-wide screen: horizontal is the space at each side of an item
 * (split in half between two columns), vertical the space below it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontal;
    private int vertical;

    public DividerItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float scale = GlobalData.widthPixels / 750f;
        outRect.left = outRect.right = (int) (horizontal * scale / 2);
        outRect.bottom = (int) (vertical * scale);
    }
}
