/*
 * Shows the second-level replies under a journal comment. Each row gets name, reply text, time,
 * like count and avatar, and the like label's color and icon follow is_liked. Taps on the like
 * label and the reply button are not handled here. They go to the inherited onItemClickListener
 * with the row position and the tags "comment_like" or "comment_answer", so the owning screen does
 * the work and updates the list. Tapping the avatar opens the replier's home page directly.
 */
package com.dravalix.seaweed.module.journal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.journal.CommentSecondBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class JournalCommentCommentListAdapter extends BaseRecyclerViewAdapter<CommentSecondBean, JournalCommentCommentListAdapter.JournalCommentCommentListViewHolder>{

    public JournalCommentCommentListAdapter(Context context, List<CommentSecondBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public JournalCommentCommentListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new JournalCommentCommentListViewHolder(mInflater.inflate(R.layout.journal_comment_comment_list_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull JournalCommentCommentListViewHolder journalCommentCommentListViewHolder, int pos) {
        CommentSecondBean bean = mDataList.get(pos);
        journalCommentCommentListViewHolder.tvUserName.setText(bean.getFirstName());
        journalCommentCommentListViewHolder.tvCommentContent.setText(bean.lbt_text);
        journalCommentCommentListViewHolder.tvCommentTime.setText(bean.create_time);
        journalCommentCommentListViewHolder.tvLike.setText(bean.getLbt_liked_num());
        // Without a URL the default avatar is shown, replacing the one of a recycled row.
        if (!TextUtils.isEmpty(bean.avatar)){
            ImageLoadUtils.loadCircleImage(mContext,journalCommentCommentListViewHolder.ivUserAvatar,bean.avatar);
        }else {
            ImageLoadUtils.loadCircleImage(mContext,journalCommentCommentListViewHolder.ivUserAvatar,R.mipmap.test_avatar);
        }
        //点赞
        if (bean.is_liked) {
            // Both branches set the color and the icon, so a recycled row that showed a liked
            // reply is fully reset when bound to an unliked one.
            journalCommentCommentListViewHolder.tvLike.setTextColor(mContext.getResources().getColor(R.color.color_d4aa14));
            journalCommentCommentListViewHolder.tvLike
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.icon_praise_yellow), null, null, null);
        } else {
            journalCommentCommentListViewHolder.tvLike.setTextColor(mContext.getResources().getColor(R.color.color_ff333333));
            journalCommentCommentListViewHolder.tvLike
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(mContext.getResources().getDrawable(R.mipmap.icon_agree_selected), null, null, null);
        }
    }

    /**
     * Listeners are attached once when the holder is created. Each one resolves the reply by
     * getLayoutPosition at tap time, not at bind time.
     */
    class JournalCommentCommentListViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private TextView tvCommentContent;
        private TextView tvCommentTime;
        private TextView tvLike;
        /**
         * Reply button; its taps are passed on with the "comment_answer" tag.
         */
        private ImageButton ibComment;

        public JournalCommentCommentListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvCommentContent = itemView.findViewById(R.id.tv_comment_content);
            tvCommentTime = itemView.findViewById(R.id.tv_comment_time);
            ibComment = itemView.findViewById(R.id.ib_comment);
            tvLike = itemView.findViewById(R.id.tv_like);
            // onItemClickListener is checked when the tap happens. A listener set after the rows
            // are created still receives clicks, and with none set the tap does nothing.
            tvLike.setOnClickListener(v -> {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(itemView,getLayoutPosition(),"comment_like");
                }
            });
            ibComment.setOnClickListener(v -> {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(itemView,getLayoutPosition(),"comment_answer");
                }
            });

            // Unlike like and reply, the avatar tap routes on its own, passing the user field of
            // the reply at the current layout position.
            ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteUtils.openOtherUserHomeActivity(mContext,mDataList.get(getLayoutPosition()).user);
                }
            });
        }
    }
}
