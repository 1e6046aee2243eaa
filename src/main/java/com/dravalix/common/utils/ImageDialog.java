/*
 * Shows one drawable resource full-size in a dialog styled by R.style.ImageDialog and closes when
 * the image is tapped. The constructor only stores the resource id, and onCreate resolves it once
 * the dialog_image layout is inflated.
 */
package com.dravalix.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dravalix.common.R;

/**
 * @Decription: 展示图片的弹框，点击图片关闭
 */
public class ImageDialog extends Dialog {
    private ImageView iv;
    private int mImageId;
    private Context mContext;

    public ImageDialog(@NonNull Context context, int imageId) {
        super(context, R.style.ImageDialog);
        mContext = context;
        mImageId = imageId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image);

        iv = (ImageView) findViewById(R.id.iv);

        // If dialog_image has no view with id iv, findViewById returns null here.
        // Context.getDrawable(int) needs API 21 or later.
        iv.setImageDrawable(mContext.getDrawable(mImageId));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
