/*
 * Creates one FIT_CENTER ImageView per address when the pager needs that page and removes it when
 * the page is dropped, loading each image through Glide.
 */
package com.dravalix.common.widget.imagepreview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dravalix.common.utils.ImageLoadUtils;

import java.util.List;

/**
 * One full-screen image per address.
 */
public class ImagePreviewPageAdapter extends PagerAdapter {
    private Context context;
    private List<String> urls;

    public ImagePreviewPageAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // urls must not be null; the list is held rather than copied, so changing it requires
        // notifyDataSetChanged.
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoadUtils.loadImage(context, urls.get(position), imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added.
        container.removeView((View) object);
    }
}
