/*
 * Binds MyFollowFriendListBean records to rows that show a round avatar, the first name and a
 * follow-state icon. Each view holder looks up its views once. It forwards taps to the inherited
 * onItemClickListener with a string tag: "detail" for the row and "follow_user" for the icon. The
 * screen that sets the listener decides what each tag does.
 */
package com.dravalix.seaweed.module.myfans.adapter;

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

public class MyFansAdapter extends BaseRecyclerViewAdapter<MyFollowFriendListBean, MyFansAdapter.MyFansViewHolder> {

    /**
     * Both arguments go to the base adapter, and rows are later read from the inherited mDataList
     * by position.
     */
    public MyFansAdapter(Context mContext, List<MyFollowFriendListBean> mDataList) {
        super(mContext, mDataList);
    }

    @NonNull
    @Override
    public MyFansViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against parent but not attached, so its layout params come from the
        // RecyclerView, which adds the view itself.
        return new MyFansViewHolder(mInflater.inflate(R.layout.my_fans_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyFansViewHolder holder, int position) {
        MyFollowFriendListBean data = mDataList.get(position);
        // Without an avatar URL the bundled avatar is loaded, so a recycled row drops the one before.
        if(!TextUtils.isEmpty(data.avatar)){
            ImageLoadUtils.loadCircleImage(mContext,holder.ivUserAvatar,data.avatar);
        }else{
            ImageLoadUtils.loadCircleImage(mContext,holder.ivUserAvatar,R.mipmap.test_avatar);
        }
        holder.tvUserName.setText(data.getFirstName());
        // Mutual follow is checked first, so a row with both flags true shows the each-follow
        // icon, and is_follow only chooses between the follow and unfollow icons otherwise. Every
        // branch sets an image, so a recycled holder never keeps the previous row's icon.
        if(data.is_mutual_follow){
            holder.ibFollowState.setImageResource(R.mipmap.my_fans_each_follow);
        }else{
            if(data.is_follow){
                holder.ibFollowState.setImageResource(R.mipmap.my_fans_follow);
            }else{
                holder.ibFollowState.setImageResource(R.mipmap.my_fans_unfollow);
            }
        }
    }

    class MyFansViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private ImageButton ibFollowState;

        public MyFansViewHolder(@NonNull View itemView) {
            super(itemView);
            // The views are found once per holder and reused for every row bound to it.
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            ibFollowState = itemView.findViewById(R.id.ib_follow_state);
            // getLayoutPosition is read at tap time rather than captured, because the holder is
            // rebound to other positions as rows scroll. The null check lets taps be ignored
            // before a listener is set.
            itemView.setOnClickListener(view -> {
                if(null != onItemClickListener){
                    onItemClickListener.onItemClick(itemView,getLayoutPosition(),"detail");
                }
            });
            // The icon has its own listener and consumes its own taps, so a tap on it sends
            // "follow_user" and does not also fire the row's "detail" click.
            ibFollowState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onItemClickListener){
                        onItemClickListener.onItemClick(itemView,getLayoutPosition(),"follow_user");
                    }
                }
            });
        }
    }
}
