/*
 * Adapter for the user's journal list with three row layouts chosen per item. An item with id -1
 * becomes the header row, which opens the journal release screen. An item whose isShowCoverImage()
 * is true uses the material layout with a media grid. Any other item uses the plain journal
 * layout. Non-header rows show the title, comment and collection counts, the author and a
 * visibility icon, and a tap opens that journal's detail screen.
 */
package com.dravalix.seaweed.module.me.adapter;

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

public class JournalMeListAdapter extends BaseRecyclerViewAdapter<JournalListBean, JournalMeListAdapter.JournalMeListViewHolder> {

    public JournalMeListAdapter(Context context, List<JournalListBean> dataList) {
        super(context, dataList);
    }

    /**
     * Picks the type in priority order. For example, a list of [header id -1, journal with cover,
     * journal without] gives 98, 100 and then the base class's type.
     */
    @Override
    public int getItemViewType(int position) {
        JournalListBean journalListBean = mDataList.get(position);
        if (journalListBean.id == -1) {
            return 98;
        }
        if (mDataList.get(position).isShowCoverImage()) {
            return 100;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public JournalMeListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The types 98 and 100 must match those returned by getItemViewType; any other value falls
        // through to the plain journal layout.
        if (viewType == 98) {
            View inflate = mInflater.inflate(R.layout.me_journal_header_item, viewGroup, false);
            return new JournalMeListViewHolder(inflate);
        }
        if (viewType == 100) {
            // 图片模式
            View inflate = mInflater.inflate(R.layout.journal_material_item, viewGroup, false);
            return new JournalMeListViewHolder(inflate);
        }
        View inflate = mInflater.inflate(R.layout.journal_item, viewGroup, false);
        return new JournalMeListViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull JournalMeListViewHolder journalMeListViewHolder, int pos) {
        JournalListBean data = mDataList.get(pos);
        // Recomputes the type so the binding branch matches the layout inflated for this position.
        int itemViewType = getItemViewType(pos);
        if (itemViewType == 98) {
            // The header row only gets a click handler; none of the journal text views are set for
            // it.
            journalMeListViewHolder.itemView.setOnClickListener(v -> RouteUtils.openJournalReleaseActivity(mContext));
        } else {
            journalMeListViewHolder.tvTitle.setText(data.log_text);
            journalMeListViewHolder.tvComment.setText(data.getLog_comment_num());
            journalMeListViewHolder.tvCollection.setText(data.getLog_collection_num());
            journalMeListViewHolder.tvAuthor.setText(data.getFirstName());

            // Set to visible on every bind, because recycled holders can be reused across items.
            journalMeListViewHolder.ivState.setVisibility(View.VISIBLE);
            // log_auth 1 and 2 both show the "own" icon; every other value, including 0 or unknown
            // codes, shows the public icon.
            if (data.log_auth == 1) {
                journalMeListViewHolder.ivState.setImageResource(R.mipmap.journal_own);
            } else if (data.log_auth == 2) {
                journalMeListViewHolder.ivState.setImageResource(R.mipmap.journal_own);
            } else {
                journalMeListViewHolder.ivState.setImageResource(R.mipmap.journal_public);
            }
            // Only the material layout gets media data; plain rows skip this.
            if (itemViewType == 100) {
                // 表示当前是描述和图片模式
                journalMeListViewHolder.imageLayout.setData(data.log_material);
            }
            // The lambda captures this row's bean, so a tap opens the detail screen for the
            // journal bound at bind time.
            journalMeListViewHolder.itemView.setOnClickListener(v -> RouteUtils.openJournalDetailActivity(mContext, data.id));
        }
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for any id a layout
     * lacks, so binding only uses these views for non-header types.
     */
    class JournalMeListViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivState;
        private TextView tvTitle;
        private TextView tvDesc;
        private ShowVideoOrImageListLayout imageLayout;
        private TextView tvAuthor;
        private TextView tvCollection;
        private TextView tvComment;

        public JournalMeListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivState = itemView.findViewById(R.id.iv_state);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            imageLayout = itemView.findViewById(R.id.image_layout);
            tvAuthor = itemView.findViewById(R.id.tv_author);
            tvCollection = itemView.findViewById(R.id.tv_collection);
            tvComment = itemView.findViewById(R.id.tv_comment);
        }
    }
}
