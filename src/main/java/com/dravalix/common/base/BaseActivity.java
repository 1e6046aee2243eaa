/*
 * Gives every screen one setup sequence, a few navigation and keyboard helpers, and network
 * cleanup tied to the screen's lifetime. mContext is set before setContentView and TAG when the
 * instance is built, so both are ready in every hook. TAG is the simple name of the concrete
 * subclass, so each screen has its own request tag, and onDestroy cancels that tag through OkGo.
 */
package com.dravalix.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dravalix.common.R;
import com.lzy.okgo.OkGo;

/**
 * Hook order: getLayoutId -> setContentView -> initData -> initView -> setViewData -> setListener.
 * getLayoutId runs before the content view is set, so it may request window features.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Computed per instance from the runtime class; for VideoActivity the tag is "VideoActivity".
     */
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initData();
        initView();
        setViewData();
        setListener();
    }

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initView() {
    }

    protected void setViewData() {
    }

    protected void setListener() {
    }

    /**
     * Starts the target with an Intent that carries no extras; to pass data, build the Intent
     * directly.
     */
    protected void pageJump(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void openActivityAnimation() {
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * overridePendingTransition right after finish sets the closing animation, the reverse of
     * openActivityAnimation's right-in/left-out pair.
     */
    protected void closeActivity() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    protected void hideSoftKeyBord() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests of this screen are tagged with TAG
        OkGo.getInstance().cancelTag(TAG);
    }
}
