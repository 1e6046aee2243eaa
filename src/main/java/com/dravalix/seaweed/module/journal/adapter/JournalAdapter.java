/*
 * Binds journal entries into a RecyclerView using two row layouts. Entries whose
 * isShowCoverImage() is true get view type 100 and the journal_material_item layout; the rest keep
 * the base type and use journal_item. onCreateViewHolder picks the layout from that type.
 * onBindViewHolder fills the shared text views and, for type 100 only, hands log_material to the
 * image grid. Tapping a row reads the entry at the holder's current position from the inherited
 * list and opens its detail screen by id.
 */
package com.dravalix.seaweed.module.journal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.widget.showpicturegrid.ShowVideoOrImageListLayout;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.List;

public class JournalAdapter extends BaseRecyclerViewAdapter<JournalListBean, JournalAdapter.JournalViewHolder> {

    public JournalAdapter(Context context, List<JournalListBean> dataList) {
        super(context, dataList);
    }

    /**
     * onBindViewHolder reads this type again, so both methods agree on which rows carry the image
     * grid.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDataList.get(position).isShowCoverImage()) {
            return 100;
        } else {
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public JournalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Both layouts feed the same holder. A view id missing from a layout leaves that field
        // null, which is harmless for imageLayout because only type 100 rows touch it.
        if (viewType == 100) {
            return new JournalViewHolder(mInflater.inflate(R.layout.journal_material_item, viewGroup, false));
        } else {
            return new JournalViewHolder(mInflater.inflate(R.layout.journal_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull JournalViewHolder holder, int pos) {
        JournalListBean data = mDataList.get(pos);
        holder.tvTitle.setText(data.log_text);
        holder.tvComment.setText(data.getLog_comment_num());
        holder.tvCollection.setText(data.getLog_collection_num());
        holder.tvAuthor.setText(data.getFirstName());

        // The grid step asks getItemViewType again rather than checking the bean, so it follows
        // the same rule that chose the layout.
        if (getItemViewType(pos) == 100) {
            holder.imageLayout.setData(data.log_material);
        }
    }


    public class JournalViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivState;
        private TextView tvTitle;
        private TextView tvDesc;
        private ShowVideoOrImageListLayout imageLayout;
        private TextView tvAuthor;
        private TextView tvCollection;
        private TextView tvComment;

        public JournalViewHolder(@NonNull View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.iv_state);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            imageLayout = itemView.findViewById(R.id.image_layout);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvCollection = itemView.findViewById(R.id.tv_collection);
            tvComment = itemView.findViewById(R.id.tv_comment);

            // The listener is attached once per holder and looks up the entry at tap time through
            // getLayoutPosition, so a recycled view opens the entry it currently shows.
            itemView.setOnClickListener(v -> {
                JournalListBean data = mDataList.get(getLayoutPosition());
                RouteUtils.openJournalDetailActivity(mContext, data.id);
            });
        }
    }
}
