/*
 * Full-screen activity that pages through image URLs delivered as a serialized PicPreviewModel
 * intent extra, with a "current/total" counter. initData reads the model and initView finds the
 * pager and counter. setViewData relies on both and fills the pager, starting at the model's
 * position. The page-change listener added in setListener keeps the counter in step as the user
 * swipes.
 */
package com.dravalix.common.widget.imagepreview;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravalix.common.R;
import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {


    private PhotoViewPager viewpager;
    private TextView tvIndex;
    private List<String> mStringList = new ArrayList<>();

    public static final String KEY_PICPREVIEWMODEL = "PicPreviewModel";
    private PicPreviewModel picPreviewModel;

    @Override
    protected int getLayoutId() {
        // Per the Android API, requestWindowFeature must be called before the content view is set,
        // so it runs here, before the layout id is returned.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return R.layout.image_preview_activity;
    }

    @Override
    public void initData() {
        super.initData();
        picPreviewModel = (PicPreviewModel) getIntent().getSerializableExtra(KEY_PICPREVIEWMODEL);
    }

    @Override
    protected void initView() {
        super.initView();
        viewpager = (PhotoViewPager) findViewById(R.id.viewpager);
        tvIndex = (TextView) findViewById(R.id.tv_index);
    }


    /**
     * currentIndex is 1-based; for example, page 2 of 5 shows "3/5". With zero or one image the
     * counter is hidden.
     */
    private void setCurrentIndexDesc(int currentIndex) {
        if (mStringList.size() <= 1) {
            tvIndex.setVisibility(View.GONE);
        } else {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(currentIndex + "/" + mStringList.size());
        }
    }

    @Override
    public void setViewData() {
        super.setViewData();
        // Without the extra, the pager gets no adapter and stays empty.
        if (picPreviewModel != null) {
            mStringList.addAll(picPreviewModel.imgUrls);
            ImagePreviewPageAdapter pageAdapter = new ImagePreviewPageAdapter(this, mStringList);
            viewpager.setAdapter(pageAdapter);
            viewpager.setCurrentItem(picPreviewModel.position, true);
            // The pager position is 0-based, so one is added for the counter.
            setCurrentIndexDesc(picPreviewModel.position + 1);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based here as well, so it gets the same +1 as the initial call.
                setCurrentIndexDesc(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
