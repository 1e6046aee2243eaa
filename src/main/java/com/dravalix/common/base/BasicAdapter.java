/*
 * Adapts a list to AdapterView widgets. getView reuses a recycled item view when one is passed and
 * inflates the subclass layout only otherwise. It then hands the view and position to onInitView
 * to fill. get caches child lookups per item view, so binding a recycled view again skips
 * findViewById.
 */
package com.dravalix.common.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView / GridView adapter: subclasses give the item layout and fill each item.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataList;

    public BasicAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        // Unlike getCount, this does not accept a null list, and it throws for a position outside
        // the list.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(getContentView(), parent, false);
        }
        onInitView(convertView, position);
        return convertView;
    }

    protected abstract int getContentView();

    protected abstract void onInitView(View convertView, int position);

    /**
     * Looks a view up once per item view and keeps it in the item view's tag.
     */
    protected View get(View convertView, int viewId) {
        // This cast expects the item view's tag to be used only by this cache; a tag of another
        // type would throw ClassCastException.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id missing from the layout caches null, so it is searched again on the next call.
            views.put(viewId, view);
        }
        return view;
    }
}
