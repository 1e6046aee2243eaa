/*
 * Looks up the layout's VideoView in initView, then fills it in setViewData, which the base class
 * runs afterwards. Playback starts at once, and a system MediaController gives the user the
 * controls.
 */
package com.dravalix.common;

import android.widget.MediaController;
import android.widget.VideoView;

import com.dravalix.common.base.BaseActivity;

/**
 * Plays the video whose address or local path is the String extra "QuestionMaterialBean".
 */
public class VideoActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        videoView = findViewById(R.id.video_view);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        videoView.setMediaController(new MediaController(this));
        // getStringExtra returns null when the intent carries no extra under this key.
        videoView.setVideoPath(getIntent().getStringExtra("QuestionMaterialBean"));
        videoView.start();
    }
}
