/*
 * Adapter that shows each QuestionMaterialBean's image_url as a rounded-corner thumbnail from a
 * single item layout. It uses the context, inflater, data list and click listener held by
 * BaseRecyclerViewAdapter. Taps are reported with the item view, its layout position and an empty
 * type string. The caller maps that position back to its own list.
 */
package com.dravalix.common.widget.showpicturegrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.R;
import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;

import java.util.List;

public class ImageListAdapter extends BaseRecyclerViewAdapter<QuestionMaterialBean, ImageListAdapter.ImageListViewHolder> {

    public ImageListAdapter(Context context, List<QuestionMaterialBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public ImageListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new ImageListViewHolder(mInflater.inflate(R.layout.image_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageListViewHolder imageListViewHolder, int position) {
        // position indexes the list passed to the constructor, which may be a sublist.
        QuestionMaterialBean data = mDataList.get(position);
        ImageLoadUtils.loadRoundImage(mContext, imageListViewHolder.ivCover,
                data.image_url, GlobalData.corner10dp);
    }


    class ImageListViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;

        public ImageListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            // The click listener is set once per holder, not per bind. getLayoutPosition is read
            // at click time, so a recycled holder reports the position it currently shows. The
            // adapter's listener is also checked at click time, so it may be set after holders
            // exist.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, getLayoutPosition(), "");
                    }
                }
            });
        }
    }
}
