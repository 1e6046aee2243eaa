/*
 * Lists the top-level comments of a journal entry. Each row shows author, text, time, like state
 * and avatar, plus a CommentReplayWidget preview of the comment's second-level replies
 * (two_comment). When there is more than one reply, tapping the preview opens
 * JournalCommentListActivity with the comment's id under "comment_id", using a right-in, left-out
 * transition. Like and reply taps go out through the inherited onItemClickListener with the tags
 * "comment_like" and "comment_answer". An avatar tap opens the commenter's home page.
 */
package com.dravalix.seaweed.module.journal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.journal.JournalCommentListBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.journal.JournalCommentListActivity;
import com.dravalix.seaweed.module.journal.widget.CommentReplayWidget;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class JournalCommentListAdapter extends BaseRecyclerViewAdapter<JournalCommentListBean, JournalCommentListAdapter.JournalCommentListViewHolder> {

    public JournalCommentListAdapter(Context context, List<JournalCommentListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public JournalCommentListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new JournalCommentListViewHolder(mInflater.inflate(R.layout.journal_comment_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull JournalCommentListViewHolder journalCommentListViewHolder, int i) {
        JournalCommentListBean data = mDataList.get(i);
        journalCommentListViewHolder.tvUserName.setText(data.getFirstName());
        journalCommentListViewHolder.tvCommentContent.setText(data.lbc_text);
        journalCommentListViewHolder.tvCommentTime.setText(data.create_time);
        journalCommentListViewHolder.tvLike.setText(data.getLbc_liked_num());
        // The else branch loads the bundled default avatar, so a recycled row never keeps the
        // previous commenter's picture.
        if (!TextUtils.isEmpty(data.avatar)) {
            ImageLoadUtils.loadCircleImage(mContext, journalCommentListViewHolder.ivUserAvatar, data.avatar);
        } else {
            ImageLoadUtils.loadCircleImage(mContext, journalCommentListViewHolder.ivUserAvatar, R.mipmap.test_avatar);
        }

        // When ListUtil.isEmpty reports no replies, the preview is set to GONE and takes no space.
        // Otherwise it is shown and given the whole reply list.
        if (!ListUtil.isEmpty(data.two_comment)) {
            journalCommentListViewHolder.tvCommentAnswer.setVisibility(View.VISIBLE);
            journalCommentListViewHolder.tvCommentAnswer.setData(data.two_comment);
            // Only two or more replies give the preview a click action. For example, size 1 leaves
            // it without one, while size 3 opens the full reply screen.
            if (data.two_comment.size() > 1) {
                journalCommentListViewHolder.tvCommentAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comment id comes from data, captured at bind time. mContext must be
                        // an Activity here, because it is cast for overridePendingTransition.
                        Intent intent = new Intent(mContext, JournalCommentListActivity.class);
                        intent.putExtra("comment_id", data.id);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            } else {
                // clear a listener left over from a recycled binding
                journalCommentListViewHolder.tvCommentAnswer.setOnClickListener(null);
            }
        } else {
            journalCommentListViewHolder.tvCommentAnswer.setVisibility(View.GONE);
        }

        //点赞
        if (data.is_liked) {
            // The styling matches the reply rows, and both branches set color and icon so a
            // recycled row cannot keep the old like state.
            journalCommentListViewHolder.tvLike.setTextColor(mContext.getResources().getColor(R.color.color_d4aa14));
            journalCommentListViewHolder.tvLike
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.icon_praise_yellow), null, null, null);
        } else {
            journalCommentListViewHolder.tvLike.setTextColor(mContext.getResources().getColor(R.color.color_ff333333));
            journalCommentListViewHolder.tvLike
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.icon_agree_selected), null, null, null);
        }
    }


    /**
     * Listeners are attached once at creation and resolve the comment by getLayoutPosition when
     * tapped.
     */
    class JournalCommentListViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private TextView tvCommentContent;
        private TextView tvCommentTime;
        private TextView tvLike;
        /**
         * Reply preview. Its visibility and click action are set again on every bind.
         */
        private CommentReplayWidget tvCommentAnswer;
        private ImageButton ibComment;

        public JournalCommentListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvCommentContent = itemView.findViewById(R.id.tv_comment_content);
            tvCommentAnswer = itemView.findViewById(R.id.tv_comment_answer);
            tvCommentTime = itemView.findViewById(R.id.tv_comment_time);
            ibComment = itemView.findViewById(R.id.ib_comment);
            tvLike = itemView.findViewById(R.id.tv_like);
            // With no onItemClickListener set, like and reply taps do nothing. The owner tells the
            // actions apart by the tag string.
            tvLike.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemView, getLayoutPosition(), "comment_like");
                }
            });
            ibComment.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemView, getLayoutPosition(), "comment_answer");
                }
            });

            // The avatar tap passes the user field of the comment at the current layout position
            // to the home-page route.
            ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteUtils.openOtherUserHomeActivity(mContext,mDataList.get(getLayoutPosition()).user);
                }
            });
        }
    }
}
