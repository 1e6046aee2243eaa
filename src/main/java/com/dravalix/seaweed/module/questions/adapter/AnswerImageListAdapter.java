/*
 * Shows answer materials as thumbnails with the fixed corner radius GlobalData.corner10dp. Items
 * without an image URL are left blank, and no click handling is attached.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;

import java.util.List;

public class AnswerImageListAdapter extends BaseRecyclerViewAdapter<QuestionMaterialBean, AnswerImageListAdapter.AnswerImageListViewHolder> {

    public AnswerImageListAdapter(Context context, List<QuestionMaterialBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public AnswerImageListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new AnswerImageListViewHolder(mInflater.inflate(R.layout.answer_image_list_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerImageListViewHolder holder, int position) {
        QuestionMaterialBean data = mDataList.get(position);
        // An empty URL skips the load call and clears the image a recycled holder showed.
        if(!TextUtils.isEmpty(data.image_url)) {
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.image_url, GlobalData.corner10dp);
        } else {
            // Glide's clear also cancels any Glide request still running for this view. A load
            // started for an earlier row therefore cannot arrive after the holder has been rebound
            // to an empty item.
            Glide.with(mContext).clear(holder.ivCover);
        }
    }

     class AnswerImageListViewHolder extends RecyclerView.ViewHolder{

         private ImageView ivCover;

        public AnswerImageListViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder only caches the image view, so bind avoids a findViewById call each time.
            ivCover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
