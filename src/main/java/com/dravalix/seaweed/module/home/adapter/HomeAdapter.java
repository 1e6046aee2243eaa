/*
 * Renders a mixed home feed of questions and journal entries in one RecyclerView, all stored as
 * Label items in the inherited mDataList. getItemViewType picks a view type from each item's
 * dataLabel and, for journals, from whether a cover image is shown. onCreateViewHolder inflates
 * one of three layouts from that type. onBindViewHolder fills the shared HomeViewHolder and sets a
 * click that opens the matching detail screen through RouteUtils. One holder class serves all
 * three layouts, so a field stays null when its id is missing from the inflated layout.
 */
package com.dravalix.seaweed.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.Label;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.bean.questions.QuestionsListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class HomeAdapter extends BaseRecyclerViewAdapter<Label, HomeAdapter.HomeViewHolder> {

    /**
     * Both arguments go straight to BaseRecyclerViewAdapter, which supplies the mDataList,
     * mInflater and mContext fields used below.
     */
    public HomeAdapter(Context context, List<Label> dataList) {
        super(context, dataList);
    }


    // 100: question, 101: journal with material images, 102: plain journal
    @Override
    public int getItemViewType(int position) {
        // Any item whose dataLabel is not "question" is cast to JournalListBean, so the list may
        // hold only these two kinds; any other Label type throws ClassCastException here.
        Label label = mDataList.get(position);
        if (label.dataLabel().equals("question")) {
            return 100;
        } else {
            JournalListBean data = (JournalListBean) label;
            // Example: a journal with isShowCoverImage() true gets type 101 and the material
            // layout; with false it gets 102 and the plain journal layout.
            if (data.isShowCoverImage()) {
                return 101;
            } else {
                return 102;
            }
        }
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 100, and any value other than 101 or 102, falls to the else branch and gets the
        // question layout.
        if (viewType == 101) {
            return new HomeViewHolder(mInflater.inflate(R.layout.journal_material_item, viewGroup, false));
        } else if (viewType == 102) {
            return new HomeViewHolder(mInflater.inflate(R.layout.journal_item, viewGroup, false));
        } else {
            return new HomeViewHolder(mInflater.inflate(R.layout.home_questions_list_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {
        Label label = mDataList.get(position);
        // The type is recomputed so the journal branch knows whether this holder was built from
        // the material layout, the only one whose imageLayout is filled below.
        int itemViewType = getItemViewType(position);
        // Binding branches on dataLabel, not on the view type; an item labelled neither "question"
        // nor "log" gets no data and no click listener, so a recycled holder keeps what it showed
        // before.
        if (label.dataLabel().equals("question")) {
            QuestionsListBean questionsListBean = (QuestionsListBean) label;
            holder.tvAuthor.setText(questionsListBean.getFirstName());
            holder.tvAnswerCount.setText(questionsListBean.getAnswer_user_count());
            // Visibility is set in both branches because holders are recycled; without the GONE
            // branch, a reused row could still show an earlier question's cover.
            if (questionsListBean.isShowCoverImage()) {
                holder.ivCover.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, questionsListBean.getCoverImage(), GlobalData.corner10dp);
            } else {
                holder.ivCover.setVisibility(View.GONE);
            }
            holder.ivState.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(questionsListBean.question_title);
            holder.tvDesc.setText(questionsListBean.describe);
            // The lambda captures this bean, so a click opens the detail for the item most
            // recently bound to this holder.
            holder.itemView.setOnClickListener(v -> RouteUtils.openQuestionsDetailActivity(mContext, questionsListBean.id));
        } else if (label.dataLabel().equals("log")) {
            JournalListBean journalListBean = (JournalListBean) label;
            holder.tvTitle.setText(journalListBean.log_text);
            holder.tvAuthor.setText(journalListBean.getFirstName());
            holder.tvCollection.setText(journalListBean.getLog_collection_num());
            holder.tvComment.setText(journalListBean.getLog_comment_num());
            // Only type 101 rows get log_material, because only that layout is inflated for image
            // material.
            if (itemViewType == 101) {
                holder.imageLayout.setData(journalListBean.log_material);
            }
            holder.itemView.setOnClickListener(v -> RouteUtils.openJournalDetailActivity(mContext, journalListBean.id));
        }
    }

    /**
     * Holds every view that any of the three layouts may use; the constructor looks up all nine
     * ids whichever layout was inflated.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivState;
        private TextView tvTitle;
        private TextView tvDesc;
        private ImageView ivCover;
        private TextView tvAuthor;
        private TextView tvAnswerCount;
        private ShowVideoOrImageListLayout imageLayout;
        private TextView tvCollection;
        private TextView tvComment;

        public HomeViewHolder(@NonNull View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.iv_state);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvAnswerCount = itemView.findViewById(R.id.tv_answer_count);
            imageLayout = itemView.findViewById(R.id.image_layout);
            tvCollection = itemView.findViewById(R.id.tv_collection);
            tvComment = itemView.findViewById(R.id.tv_comment);
        }
    }
}
