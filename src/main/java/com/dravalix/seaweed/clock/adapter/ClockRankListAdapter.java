/*
 * Binds clock-in ranking rows, each showing an avatar, a rank number, a nickname and a time from a
 * ClockRankListBean. The rank comes from the row position, so the list must already be in rank
 * order. The optional source string picks the rank colour scheme. KEY_RANKING_HOME colours only
 * the first row differently, while any other source, including the default empty one, gives four
 * tiers.
 */
package com.dravalix.seaweed.clock.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.clock.ClockRankListBean;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.seaweed.clock.R;

import java.util.List;

public class ClockRankListAdapter extends BaseRecyclerViewAdapter<ClockRankListBean, ClockRankListAdapter.ClockRankListViewHolder> {
    /**
     * Compared with TextUtils.equals, so the empty default left by the two-argument constructor
     * selects the non-home colour scheme.
     */
    private String source = "";
    public static final String KEY_RANKING_HOME = "ranking_home";

    public ClockRankListAdapter(Context context, List<ClockRankListBean> dataList) {
        super(context, dataList);
    }

    public ClockRankListAdapter(Context context, List<ClockRankListBean> dataList, String source) {
        super(context, dataList);
        this.source = source;
    }

    @NonNull
    @Override
    public ClockRankListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ClockRankListViewHolder(mInflater.inflate(R.layout.clock_ranking_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClockRankListViewHolder holder, int position) {
        ClockRankListBean data = mDataList.get(position);
        // The else branch resets a recycled holder to the placeholder image so it does not keep
        // the previous row's avatar.
        if(!TextUtils.isEmpty(data.avatar)) {
            ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, data.avatar);
        } else {
            holder.ivUserAvatar.setImageResource(R.mipmap.test_avatar);
        }

        // Positions are zero-based, so the row at position 2 is shown as rank 3.
        holder.tvRanking.setText(String.valueOf(position + 1));
        holder.tvUserName.setText(data.nickname);
        holder.tvClockTime.setText(data.create_time);

        // Every branch sets a colour because holders are reused; a row that skipped setTextColor
        // would keep whatever colour its previous row had.
        if(TextUtils.equals(source, KEY_RANKING_HOME)) {
            if(position == 0) {
                holder.tvRanking.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
            } else {
                holder.tvRanking.setTextColor(ContextCompat.getColor(mContext, R.color.color_ffd8b22b));
            }
        } else {
            // Non-home scheme: positions 0, 1 and 2 each get their own colour and every later
            // position shares a fourth, so position 5 (shown as rank 6) uses the last colour.
            if(position == 0) {
                holder.tvRanking.setTextColor(ContextCompat.getColor(mContext, R.color.color_ffd8b22b));
            } else if(position == 1) {
                holder.tvRanking.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
            } else if(position == 2) {
                holder.tvRanking.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff333333));
            } else {
                holder.tvRanking.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff999999));
            }
        }
    }

    class ClockRankListViewHolder extends RecyclerView.ViewHolder{
        private TextView tvRanking;
        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private TextView tvClockTime;

        public ClockRankListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRanking = itemView.findViewById(R.id.tv_ranking);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvClockTime = itemView.findViewById(R.id.tv_clock_time);
        }
    }
}
