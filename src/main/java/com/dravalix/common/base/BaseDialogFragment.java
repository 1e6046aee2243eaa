/*
 * Inflates the subclass layout for a dialog fragment and runs the setup hooks once the view
 * exists. Unlike BaseActivity, initView comes before initData here. context is stored in onAttach
 * so every hook can use it. onItemClickListener is kept for subclasses to call. OkGo requests
 * tagged with the class's simple name are cancelled in onDestroy.
 */
package com.dravalix.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dravalix.common.R;
import com.dravalix.common.callback.OnItemClickListener;
import com.lzy.okgo.OkGo;

/**
 * Hook order: getLayoutId -> initView -> initData -> setListener. Subclasses style the window in
 * onStart.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so every hook sees a non-null value.
     */
    protected Context context;
    protected String TAG = getClass().getSimpleName();
    protected OnItemClickListener onItemClickListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        setListener(view);
    }

    protected abstract int getLayoutId();

    protected void initView(@NonNull View view) {
    }

    protected void initData() {
    }

    protected void setListener(@NonNull View view) {
    }

    /**
     * Returns this, so the listener can be set in the same expression that creates the dialog,
     * before it is shown.
     */
    public BaseDialogFragment setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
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
        // Runs on fragment destroy, not on view destroy, so requests keep running while the dialog
        // instance lives.
        OkGo.getInstance().cancelTag(TAG);
    }
}
