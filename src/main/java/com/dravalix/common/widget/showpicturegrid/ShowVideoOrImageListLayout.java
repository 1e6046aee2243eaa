/*
 * Shows a list of QuestionMaterialBean in one of two forms. With more than one entry it draws a
 * 3-column grid of thumbnails; with exactly one it draws a single rounded cover whose type code
 * decides whether a tap opens the image preview or VideoActivity. setData clears all children on
 * each call, so each call replaces the previous content. Grid taps build a PicPreviewModel from
 * the full list, even when only three thumbnails are shown. The cover's height follows the view's
 * width at a 185:328 ratio, using the width cached in onSizeChanged.
 */
package com.dravalix.common.widget.showpicturegrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.R;
import com.dravalix.common.VideoActivity;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.imagepreview.ImagePreviewActivity;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;

import java.util.ArrayList;
import java.util.List;

public class ShowVideoOrImageListLayout extends FrameLayout {
    private static final String TAG = "VideoOrImageListLayout";
    private RecyclerView recyclerView;
    private Context context;

    private ImageView ivCover;

    public ShowVideoOrImageListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShowVideoOrImageListLayout, defStyleAttr, 0);
        videoHeight = (int) typedArray.getDimension(R.styleable.ShowVideoOrImageListLayout_height, -1);
        // A value of 0 shows every entry in the grid. Any other value limits the grid to the first
        // three entries.
        image_show_count = typedArray.getInteger(R.styleable.ShowVideoOrImageListLayout_image_show_count, 0);
        typedArray.recycle();
    }

    public ShowVideoOrImageListLayout(Context context) {
        this(context, null);
    }

    public ShowVideoOrImageListLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<QuestionMaterialBean> list) {
        // Old children are removed first, so an empty or null list leaves the layout blank.
        removeAllViews();
        if (ListUtil.isEmpty(list)) {
            return;
        }
        // A single entry goes to addVideoView, which also handles a single image.
        if (list.size() > 1) {
            addImageView(list);
        } else {
            addVideoView(list);
        }
    }

    private void addImageView(List<QuestionMaterialBean> list) {
        // A new RecyclerView is built on every call; any earlier one was already removed by
        // setData.
        recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(layoutParams);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerItemDecoration(8));
        addView(recyclerView);
        if (image_show_count == 0) {
            ImageListAdapter imageListAdapter = new ImageListAdapter(context, list);

            imageListAdapter.setOnItemClickListener((view, position, type) -> {
                // The adapter position indexes the displayed list. Passing the full list lets the
                // preview page through every image.
                openImagePreviewActivity(context, getPicPreviewModel(position, list));
            });
            recyclerView.setAdapter(imageListAdapter);
        } else {
            if (list.size() > 3) {
                // subList shows only the first three entries. For example, with 5 entries, tapping
                // the third opens the preview at index 2 of all 5 images, less any empty URLs
                // before it.
                ImageListAdapter imageListAdapter = new ImageListAdapter(context, list.subList(0, 3));
                imageListAdapter.setOnItemClickListener((view, position, type) -> {
                    openImagePreviewActivity(context, getPicPreviewModel(position, list));
                });
                recyclerView.setAdapter(imageListAdapter);
            } else {
                ImageListAdapter imageListAdapter = new ImageListAdapter(context, list);
                imageListAdapter.setOnItemClickListener((view, position, type) -> {
                    openImagePreviewActivity(context, getPicPreviewModel(position, list));
                });
                recyclerView.setAdapter(imageListAdapter);
            }
        }
    }

    private void openImagePreviewActivity(Context context, PicPreviewModel picPreviewModel) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.KEY_PICPREVIEWMODEL, picPreviewModel);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void openVideoActivity(Context context, String videoUrl) {
        Intent intent = new Intent(context, VideoActivity.class);
        // The key is a plain string, so the receiving activity must read the same name to get the
        // URL.
        intent.putExtra("QuestionMaterialBean", videoUrl);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private int videoHeight = -1;
    private int image_show_count = 0;

    /**
     * Stays 0 until the first onSizeChanged call.
     */
    private int width;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        Log.d(TAG, "onSizeChanged: " + w);
        if (ivCover != null) {
            // For example, w = 984 gives 185 * 984 / 328 = 555 px. requestLayout is needed because
            // changing the params in place does not trigger a new layout.
            ivCover.getLayoutParams().height = 185 * w / 328;
            ivCover.requestLayout();
        }
    }

    private void addVideoView(List<QuestionMaterialBean> list) {
        if (ListUtil.isEmpty(list)) {
            return;
        }
        // A null first entry leaves the layout blank.
        QuestionMaterialBean data = list.get(0);
        if (data == null) {
            return;
        }

        if (data.isImageUrl() == 101) {//什么都不显示
            return;
        }

        // The cover is added before the play icon, so the FrameLayout draws the icon on top of it.
        addCover(data.getImageUrl());
        if (data.isImageUrl() == 104) {
            ImageView ibStartBtn = new ImageView(context);
            FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ibStartBtn.setLayoutParams(layoutParams);
            ibStartBtn.setImageResource(R.mipmap.journal_video_start);
            addView(ibStartBtn);
        }

        // Only code 102 opens the preview, starting at index 0. Every other code, 104 included,
        // opens VideoActivity with getImageUrl().
        ivCover.setOnClickListener(v -> {
            if (data.isImageUrl() == 102) {//图片
                openImagePreviewActivity(context, getPicPreviewModel(0, list));
            } else {//视频
                openVideoActivity(context, data.getImageUrl());
            }
        });
    }

    private void addCover(String imageUrl) {
        ivCover = new ImageView(context);
        ImageLoadUtils.loadRoundImage(context, ivCover, imageUrl, GlobalData.corner10dp);
        // Height follows the last width from onSizeChanged, e.g. 185 * 656 / 328 = 370 px. Before
        // the first layout the width is 0, and onSizeChanged sets the height once it is known.
        addView(ivCover, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 185 * width / 328));
    }

    /**
     * Entries with an empty image_url are skipped, and position is moved back by those before it.
     */
    private PicPreviewModel getPicPreviewModel(int position, List<QuestionMaterialBean> questionMaterialBeans) {
        // Worked example: entries [a, "", b, "", c] with position 4 (tapping c). Each empty entry
        // before index 4 lowers the position by one, giving 2 in [a, b, c], which is c. Empty
        // entries at or after the tapped index do not shift it.
        PicPreviewModel picPreviewModel = new PicPreviewModel();
        picPreviewModel.position = position;
        List<String> list = new ArrayList<>();
        // index counts every entry, skipped ones included, so it can be compared with the tapped
        // position in the original list.
        int index = 0;
        for (QuestionMaterialBean questionMaterialBean : questionMaterialBeans) {
            if (!TextUtils.isEmpty(questionMaterialBean.image_url)) {
                list.add(questionMaterialBean.image_url);
            } else if (index < position) {
                picPreviewModel.position--;
            }
            index++;
        }
        picPreviewModel.imgUrls = list;
        return picPreviewModel;
    }
}
