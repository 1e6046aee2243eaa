/*
 * Stacks a full-size SurfaceView for the camera preview and, above it, a full-size cover
 * ImageView, added second so it draws on top. startPreview opens the camera on first use and binds
 * it to the surface, and destroyCamera releases it. The surface callbacks only stop the preview
 * when the surface goes away and restart it when a surface returns while the camera is still open.
 */
package com.dravalix.seaweed.module.journal.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravalix.common.utils.ImageLoadUtils;

/**
 * Live preview of the back camera; setCover shows a taken photo or video frame over it.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private final ImageView ivCover;
    private Camera camera;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivCover = new ImageView(context);
        ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivCover.setVisibility(GONE);
        addView(ivCover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void startPreview() {
        ivCover.setVisibility(GONE);
        try {
            if (camera == null) {
                // Opened once and kept until destroyCamera, so repeated startPreview calls reuse
                // it.
                camera = Camera.open();
            }
            // Rotates the preview 90 degrees clockwise, a fixed value that ignores the device's
            // current rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // No camera or it is in use: the screen stays without a preview
            e.printStackTrace();
        }
    }

    public void setCover(String path) {
        ivCover.setVisibility(VISIBLE);
        ImageLoadUtils.loadImage(getContext(), path, ivCover);
    }

    public void destroyCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so the next startPreview opens a fresh camera.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The camera stays open here; only destroyCamera releases it.
            camera.stopPreview();
        }
    }
}
