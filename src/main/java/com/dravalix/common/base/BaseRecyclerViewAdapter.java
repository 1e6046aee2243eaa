/*
 * Base RecyclerView adapter. It holds the context, the caller's data list, an inflater built once
 * from that context, and an optional item click listener that subclasses call from their view
 * holders. Subclasses supply the holders and binding; this class supplies only the item count.
 */
package com.dravalix.common.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.callback.OnItemClickListener;

import java.util.List;

/**
 * Keeps the caller's list instance: callers change their list and then notify the adapter.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected List<T> mDataList;
    protected LayoutInflater mInflater;
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerViewAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
        // Built once here, so subclasses inflate item layouts without asking the context again.
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be created before any data arrives.
        return mDataList == null ? 0 : mDataList.size();
    }
}
