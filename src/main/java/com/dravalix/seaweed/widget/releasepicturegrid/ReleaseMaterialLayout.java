/*
 * Wraps a 3-column RecyclerView grid of MaterialAdapter tiles in a FrameLayout, built in code on
 * the first setData call. Add-tile taps reach the outside only through the
 * OnSelectMaterialListener set here, which may be set before or after setData because it is read
 * at click time.
 */
package com.dravalix.seaweed.widget.releasepicturegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.callback.OnItemClickListener;

import java.util.List;

public class ReleaseMaterialLayout extends FrameLayout {
    private Context context;
    private RecyclerView recyclerView;
    private MaterialAdapter adapter;
    private OnSelectMaterialListener onSelectMaterialListener;

    public ReleaseMaterialLayout(@NonNull Context context) {
        // Both shorter constructors end in the three-argument one, which stores the context that
        // setData later uses.
        this(context, null);

    }

    public ReleaseMaterialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReleaseMaterialLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setData(List<QuestionMaterialBean> list) {
        // Only the first call builds the grid. Every call gives it a new adapter over list.
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // The layout manager is set before setAdapter below, so
            // MaterialAdapter.onAttachedToRecyclerView finds a GridLayoutManager and installs its
            // span lookup.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            addView(recyclerView);
        }
        adapter = new MaterialAdapter(context, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String type) {
                // position and type are ignored, and each report from the adapter becomes one
                // selectMaterial call.
                if (onSelectMaterialListener != null) {
                    onSelectMaterialListener.selectMaterial();
                }
            }
        });
    }

    /**
     * 设置选择素材监听
     */
    public void setOnSelectMaterialListener(OnSelectMaterialListener onSelectMaterialListener) {
        this.onSelectMaterialListener = onSelectMaterialListener;
    }

    /**
     * Called with no arguments each time the adapter reports an add-tile tap.
     */
    public interface OnSelectMaterialListener {
        void selectMaterial();
    }
}
