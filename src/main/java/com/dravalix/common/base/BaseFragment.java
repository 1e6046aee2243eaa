/*
 * Splits fragment setup in two stages. initData runs with the arguments in onCreate. The view
 * hooks run from onViewCreated in the order initView, setViewData, setListener. When the view is
 * rebuilt for the same instance, only the view hooks run again, so state read in initData must
 * survive into later views. OkGo requests tagged with the subclass's simple name are cancelled in
 * onDestroy.
 */
package com.dravalix.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravalix.common.R;
import com.lzy.okgo.OkGo;

/**
 * initData gets the arguments once per instance; initView, setViewData and setListener run each
 * time the view is created.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected String TAG = getClass().getSimpleName();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for pageJump and for subclasses; it stays null until the fragment is attached.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing arguments bundle becomes an empty one, so initData never gets null and
        // getString or getInt simply return their defaults.
        initData(getArguments() != null ? getArguments() : new Bundle());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setViewData();
        setListener(view);
    }

    protected abstract int getLayoutId();

    protected void initData(@NonNull Bundle arguments) {
    }

    protected void initView(@NonNull View view) {
    }

    protected void setViewData() {
    }

    protected void setListener(@NonNull View view) {
    }

    protected void pageJump(Class<?> cls) {
        // Call this only while attached, since mContext comes from onAttach and startActivity
        // needs a host activity.
        startActivity(new Intent(mContext, cls));
    }

    protected void openActivityAnimation() {
        // getActivity is null once the fragment is detached, and the transition is then skipped.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tied to onDestroy rather than onDestroyView, so a request started for one view can
        // finish after that view is gone.
        OkGo.getInstance().cancelTag(TAG);
    }
}
