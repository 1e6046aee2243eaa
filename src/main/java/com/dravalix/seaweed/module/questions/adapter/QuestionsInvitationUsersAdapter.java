/*
 * Lists users from MyFollowFriendListBean entries, showing each user's nickname, a circular avatar
 * and an invitation-state button. onBindViewHolder picks the button image from the bean's status
 * flag. Only the button reports clicks, not the whole row, and it forwards the position with the
 * tag "follow" to the inherited item click listener. The adapter never flips status itself, so the
 * icon changes only after the bean is updated and the row is bound again.
 */
package com.dravalix.seaweed.module.questions.adapter;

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
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;

import java.util.List;

public class QuestionsInvitationUsersAdapter extends BaseRecyclerViewAdapter<MyFollowFriendListBean, QuestionsInvitationUsersAdapter.QuestionsInvitationUsersViewHolder> {


    public QuestionsInvitationUsersAdapter(Context context, List<MyFollowFriendListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public QuestionsInvitationUsersViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new QuestionsInvitationUsersViewHolder(mInflater.inflate(R.layout.questions_invitation_users_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsInvitationUsersViewHolder holder, int position) {
        MyFollowFriendListBean data = mDataList.get(position);
        holder.tvUserName.setText(data.nickname);
        // An empty avatar shows the bundled one, replacing what a recycled row showed before.
        if (!TextUtils.isEmpty(data.avatar))
            ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, data.avatar);
        else ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, R.mipmap.test_avatar);
        // A status of true shows the already-invited image and false shows the invitation image.
        // An image is set in both cases, so a recycled row never keeps a stale state.
        if (data.status)
            holder.ibInvitationState.setImageResource(R.mipmap.invitation_already);
        else holder.ibInvitationState.setImageResource(R.mipmap.invitation);
    }

    class QuestionsInvitationUsersViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private ImageButton ibInvitationState;

        public QuestionsInvitationUsersViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            ibInvitationState = itemView.findViewById(R.id.ib_invitation_state);
            // The position is read with getLayoutPosition at tap time so it follows the row's
            // current place, and "follow" is the tag handed to the listener along with the row
            // view.
            ibInvitationState.setOnClickListener(v -> {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(itemView,getLayoutPosition(),"follow");
                }
            });
        }
    }

}
