/*
 * Shows followed users with avatar, name and a check mark, and toggles them in and out of a
 * selection list supplied through setSelectList. The adapter holds that list by reference and
 * edits it in place, so the caller reads the chosen users straight from its own list. Until a list
 * is set, bind leaves the check mark untouched and taps do nothing.
 */
package com.dravalix.seaweed.module.journal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.journal.MyFollowFriendListBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.R;

import java.util.List;

public class MyFollowFriendAdapter extends BaseRecyclerViewAdapter<MyFollowFriendListBean,MyFollowFriendAdapter.MyFollowFriendViewHolder>{

    /**
     * Shared with the caller. Membership uses contains and remove, so it depends on the bean's
     * equals.
     */
    public List<MyFollowFriendListBean> selectedList;

    public MyFollowFriendAdapter(Context context, List<MyFollowFriendListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public MyFollowFriendViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyFollowFriendViewHolder(mInflater.inflate(R.layout.my_follow_friend_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyFollowFriendViewHolder holder, int pos) {
        MyFollowFriendListBean data = mDataList.get(pos);
        if (!TextUtils.isEmpty(data.avatar)){
            ImageLoadUtils.loadCircleImage(mContext,holder.ivUserAvatar,data.avatar);
        }
        holder.tvUserName.setText(data.first_name);

        // Each bind sets either the selected or the unselected icon, so recycled rows show the
        // current state.
        if (selectedList != null){
            if (selectedList.contains(data)){
                holder.ivSelect.setImageResource(R.mipmap.icon_selected);
            }else {
                holder.ivSelect.setImageResource(R.mipmap.icon_unselected);
            }
        }
    }

    class MyFollowFriendViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivSelect;
        private ImageView ivUserAvatar;
        private TextView tvUserName;

        public MyFollowFriendViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelect = itemView.findViewById(R.id.iv_select);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);

            // A tap flips membership: a selected friend is removed, an unselected one is added.
            // notifyDataSetChanged then rebinds every row to redraw the marks.
            itemView.setOnClickListener(v -> {
                if (selectedList !=null){
                    int index = getLayoutPosition();
                    MyFollowFriendListBean data = mDataList.get(index);
                    if (selectedList.contains(data)){
                        selectedList.remove(data);
                    }else {
                        selectedList.add(data);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Stores the reference without triggering a refresh, so rows already bound show marks only
     * after their next rebind.
     */
    public void setSelectList(List<MyFollowFriendListBean> list){
        this.selectedList = list;
    }
}
