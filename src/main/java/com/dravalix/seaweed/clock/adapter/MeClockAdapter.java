/*
 * Lists the current user's clock-in records, one row per ClockListBean showing its port and
 * creation time, and reports row taps through the inherited item-click listener.
 */
package com.dravalix.seaweed.clock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.clock.ClockListBean;
import com.dravalix.seaweed.clock.R;

import java.util.List;

public class MeClockAdapter extends BaseRecyclerViewAdapter<ClockListBean, MeClockAdapter.MeClockViewHolder> {

    public MeClockAdapter(Context context, List<ClockListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public MeClockViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MeClockViewHolder(mInflater.inflate(R.layout.me_clock_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MeClockViewHolder holder, int position) {
        ClockListBean data = mDataList.get(position);
        // Both text fields are overwritten on every bind, so recycled rows never show stale text.
        holder.tvClockDate.setText(data.create_time);
        holder.tvPortName.setText(data.port);
    }

    class MeClockViewHolder extends RecyclerView.ViewHolder{
        private TextView tvPortName;
        private TextView tvClockDate;

        public MeClockViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPortName = itemView.findViewById(R.id.tv_port_name);
            tvClockDate = itemView.findViewById(R.id.tv_clock_date);

            // The listener is attached once per holder, and getLayoutPosition is read at tap time,
            // so the reported position matches the row currently bound even after recycling. The
            // third argument is always an empty string, so callers must look the record up by
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(itemView, getLayoutPosition(), "");
                    }
                }
            });
        }
    }
}
