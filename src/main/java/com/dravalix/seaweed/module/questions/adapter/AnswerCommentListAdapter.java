/*
 * Shows a list of comments on an answer, one row each, with the commenter's name, comment text,
 * time and a round avatar. Tapping the avatar opens that commenter's home screen. Each row is
 * inflated from one layout. onBindViewHolder fills it from the bean at its position. The avatar
 * listener is set once per holder and looks the bean up again when tapped, so it follows whatever
 * row the holder is bound to at that moment.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.AnswerCommentListBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class AnswerCommentListAdapter extends BaseRecyclerViewAdapter<AnswerCommentListBean, AnswerCommentListAdapter.JournalCommentListViewHolder> {

    public AnswerCommentListAdapter(Context context, List<AnswerCommentListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public JournalCommentListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself; the
        // parent is passed only so the layout's params resolve against it.
        return new JournalCommentListViewHolder(mInflater.inflate(R.layout.answer_comment_list_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull JournalCommentListViewHolder holder, int position) {
        // Text and avatar are all set on every bind, so nothing from a row this holder showed
        // earlier stays visible.
        AnswerCommentListBean data = mDataList.get(position);
        holder.tvUserName.setText(data.getFirstName());
        holder.tvCommentContent.setText(data.content);
        holder.tvCommentTime.setText(data.create_time);
        // An empty avatar URL shows the bundled avatar, replacing one left in a recycled holder.
        if(!TextUtils.isEmpty(data.avatar)) {
            ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, data.avatar);
        } else {
            ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, R.mipmap.test_avatar);
        }
    }

    class JournalCommentListViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private TextView tvCommentContent;
        private TextView tvCommentTime;

        public JournalCommentListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvCommentContent = itemView.findViewById(R.id.tv_comment_content);
            tvCommentTime = itemView.findViewById(R.id.tv_comment_time);
            // The listener is set once, when the holder is built, rather than on each bind. It
            // must therefore not capture a bean and must resolve the row when tapped.
            ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the tap happens, so the user passed is the
                    // one for the row on screen now. The user value is passed without an emptiness
                    // check.
                    RouteUtils.openOtherUserHomeActivity(mContext,mDataList.get(getLayoutPosition()).user);
                }
            });
        }
    }
}
