/*
 * Clips its drawing to a rectangle with rounded top corners and square bottom corners; both radii
 * start at 0, so until setCornerTopRadius is called the view draws as a plain image view.
 */
package com.dravalix.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose top corners can be rounded (radii in dp).
 */
public class NiceImageView extends AppCompatImageView {
    private final Path path = new Path();
    private float topLeft;
    private float topRight;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerTopRadius(int topLeftRadius, int topRightRadius) {
        // Converts dp to pixels, e.g. 8 dp at density 3 gives 24 px.
        float density = getResources().getDisplayMetrics().density;
        topLeft = topLeftRadius * density;
        topRight = topRightRadius * density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                new float[]{topLeft, topLeft, topRight, topRight, 0, 0, 0, 0}, Path.Direction.CW);
        // Clipping before super.onDraw is what confines the image to the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
