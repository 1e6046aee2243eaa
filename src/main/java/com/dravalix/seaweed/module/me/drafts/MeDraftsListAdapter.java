/*
 * Renders each journal draft in one of three row layouts chosen from its saved material: a
 * three-column image grid, a single rounded video cover, or text only. getItemViewType inspects
 * only the first material path, and onCreateViewHolder and onBindViewHolder branch on the same
 * 103/104 values. Delete, release and whole-row taps are all reported through the shared item
 * click listener with the type strings "delete", "release" and "detail" and the holder's current
 * adapter position.
 */
package com.dravalix.seaweed.module.me.drafts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.db.JournalEntity;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.adapter.ImageListAdapter;

import java.util.List;

public class MeDraftsListAdapter extends BaseRecyclerViewAdapter<JournalEntity, MeDraftsListAdapter.MeDraftsListViewHolder> {

    public MeDraftsListAdapter(Context context, List<JournalEntity> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first path decides the type: ["a.mp4", "b.jpg"] gives 104 and ["b.jpg",
        // "a.mp4"] gives 103. A draft with no material falls back to the base adapter's type.
        JournalEntity data = mDataList.get(position);
        if (!ListUtil.isEmpty(data.getMaterial())) {
            String path = data.getMaterial().get(0);
            if (path.endsWith(".mp4")) {
                return 104;//视频
            }
            return 103;//图片
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public MeDraftsListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 103) {
            return new MeDraftsListViewHolder(mInflater.inflate(R.layout.me_journal_drafts_image_item, viewGroup, false));
        } else if (viewType == 104) {
            return new MeDraftsListViewHolder(mInflater.inflate(R.layout.me_journal_drafts_video_item, viewGroup, false));
        }
        // Any type other than 103 or 104 gets the text-only layout.
        return new MeDraftsListViewHolder(mInflater.inflate(R.layout.me_journal_drafts_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MeDraftsListViewHolder holder, int position) {
        JournalEntity data = mDataList.get(position);
        // The type is computed again here so that the bind branches match the layout chosen in
        // onCreateViewHolder.
        int viewType = getItemViewType(position);
        holder.tvTitle.setText(data.getLogText());
        if (viewType == 103) {
            // Touches on the nested grid are passed to the row view, so tapping an image triggers
            // the row's "detail" click instead of being consumed by the grid.
            holder.recyclerView.setOnTouchListener((v, event) -> holder.itemView.onTouchEvent(event));
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            holder.recyclerView.setAdapter(new ImageListAdapter(mContext, data.getMaterial()));
        } else if (viewType == 104) {
            // A video row shows its first path, the same one that chose type 104, as a rounded
            // cover.
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.getMaterial().get(0), GlobalData.corner10dp);
        }
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it stays correct after rows above it are removed.
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), "delete");
                }
            }
        });
        holder.tvRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), "release");
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), "detail");
                }
            }
        });
    }

    /**
     * Holds views from all three layouts; views missing from a given layout stay null, which is
     * why cover and grid are touched only in their matching type branch.
     */
    class MeDraftsListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvDelete;
        private TextView tvRelease;
        private ImageView ivCover;
        private RecyclerView recyclerView;

        private ImageView ivStart;

        public MeDraftsListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivCover = itemView.findViewById(R.id.iv_cover);
            ivStart = itemView.findViewById(R.id.iv_start);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            tvRelease = itemView.findViewById(R.id.tv_release);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }
}
