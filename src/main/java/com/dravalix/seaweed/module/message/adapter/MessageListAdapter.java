/*
 * Binds each message-list row: an avatar, a title with a type icon and colour, a description, a
 * time and an unread dot. Rows come from the base adapter's shared data list. Taps on a row are
 * forwarded to the base adapter's item-click listener with the row position and an empty type
 * string.
 */
package com.dravalix.seaweed.module.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.message.MessageListBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.SpannableStringUtils;
import com.dravalix.seaweed.R;

import java.util.List;

public class MessageListAdapter extends BaseRecyclerViewAdapter<MessageListBean, MessageListAdapter.MessageListViewHolder> {

    public MessageListAdapter(Context context, List<MessageListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public MessageListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MessageListViewHolder(mInflater.inflate(R.layout.message_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListViewHolder messageListViewHolder, int position) {
        MessageListBean data = mDataList.get(position);
        // A msg_type of 0 shows the fixed notice icon. Any other value shows the sender's avatar
        // URL, or the placeholder image when that URL is empty.
        if (data.msg_type == 0) {
            ImageLoadUtils.loadCircleImage(mContext, messageListViewHolder.ivUserAvatar, R.mipmap.message_notice);
        } else {
            if (!TextUtils.isEmpty(data.avatar)) {
                ImageLoadUtils.loadCircleImage(mContext, messageListViewHolder.ivUserAvatar, data.avatar);
            } else {
                ImageLoadUtils.loadCircleImage(mContext, messageListViewHolder.ivUserAvatar, R.mipmap.test_avatar);
            }
        }
        messageListViewHolder.tvMessageDesc.setText(data.push_text);
        messageListViewHolder.tvMessageTime.setText(data.create_time);
        // The drawable stays null for any details_type outside 1 to 4, so such rows get a grey
        // title and no icon.
        Drawable drawable = null;
        // Types 1 and 2 share the same invite icon and blue title colour. Type 3 uses the comment
        // icon and type 4 the praise icon, both also with the blue colour.
        if (data.details_type == 1) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.answer_invite_blue);
            messageListViewHolder.tvMessageTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
        } else if (data.details_type == 2) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.answer_invite_blue);
            messageListViewHolder.tvMessageTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
        } else if (data.details_type == 3) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_comment_blue);
            messageListViewHolder.tvMessageTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
        } else if (data.details_type == 4) {
            drawable = ContextCompat.getDrawable(mContext, R.mipmap.icon_praise_blue);
            messageListViewHolder.tvMessageTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
        } else {
            messageListViewHolder.tvMessageTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff333333));
        }
        // The title is followed by a full-width space and an ASCII space before it is passed with
        // the drawable, which may be null, to build the styled text.
        messageListViewHolder.tvMessageTitle.setText(SpannableStringUtils.getImageStr(data.push_title + "　 ", drawable));
        // Both branches set the background because holders are recycled. Without the transparent
        // reset, a read row could keep the unread dot of the row previously bound to that holder.
        if (data.is_read) {
            messageListViewHolder.tvMessageCount.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_00000000));
        } else {
            messageListViewHolder.tvMessageCount.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_message_dot_1979bc));
        }
    }

    /**
     * Caches the row's child views once at creation so binding does not look them up again.
     */
    class MessageListViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUserAvatar;
        private TextView tvMessageTitle;
        private TextView tvMessageDesc;
        private TextView tvMessageTime;
        private TextView tvMessageCount;

        public MessageListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvMessageTitle = itemView.findViewById(R.id.tv_message_title);
            tvMessageDesc = itemView.findViewById(R.id.tv_message_desc);
            tvMessageTime = itemView.findViewById(R.id.tv_message_time);
            tvMessageCount = itemView.findViewById(R.id.tv_message_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener may not have been set on the adapter, so taps are ignored until
                    // one is.
                    if (onItemClickListener != null) {
                        // getLayoutPosition gives the row's current position in the laid-out list.
                        // The empty type string tells the receiver which kind of tap this was.
                        onItemClickListener.onItemClick(itemView, getLayoutPosition(), "");
                    }
                }
            });
        }
    }
}
