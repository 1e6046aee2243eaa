/*
 * Binds each question in the shared list to one row of the questions layout. Each row shows the
 * author, answer count, title, description and an optional rounded cover, and a tap opens that
 * question's detail screen. The holder looks up its child views once, so binding only assigns
 * values.
 */
package com.dravalix.seaweed.module.me.collection.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class QuestionsListAdapter extends BaseRecyclerViewAdapter<QuestionsListBean, QuestionsListAdapter.QuestionsListHolder> {

    public QuestionsListAdapter(Context mContext, List<QuestionsListBean> mDataList) {
        super(mContext, mDataList);
    }

    @NonNull
    @Override
    public QuestionsListAdapter.QuestionsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // it here would make that later add fail.
        return new QuestionsListHolder(mInflater.inflate(R.layout.home_questions_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsListAdapter.QuestionsListHolder holder, int position) {
        QuestionsListBean data = mDataList.get(position);

        holder.tvAuthor.setText(data.getFirstName());
        holder.tvAnswerCount.setText(data.getAnswer_user_count());

        // Holders are recycled across rows, so both branches must set visibility; without the
        // else, a row with no cover could still show an earlier row's image.
        if (data.isShowCoverImage()) {
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.getCoverImage(), GlobalData.corner10dp);
            holder.ivCover.setVisibility(View.VISIBLE);
        } else {
            holder.ivCover.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(data.question_title);
        holder.tvDesc.setText(data.describe);
        // The lambda captures this item's id at bind time, so a recycled holder always gets a new
        // listener for its current item.
        holder.itemView.setOnClickListener(v -> RouteUtils.openQuestionsDetailActivity(mContext, data.id));
    }

    /**
     * Holds the row's child views, found once when the holder is created, so onBindViewHolder does
     * no view lookups.
     */
    class QuestionsListHolder extends RecyclerView.ViewHolder {
        private ImageView ivState;
        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivCover;
        private TextView tvAuthor;
        private TextView tvAnswerCount;

        public QuestionsListHolder(@NonNull View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.iv_state);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvAnswerCount = itemView.findViewById(R.id.tv_answer_count);
        }
    }
}
