/*
 * Binds journal entries as cards whose optional cover takes its height from the picture's own
 * aspect ratio. onBindViewHolder sets the text and video badge, then clears the holder's previous
 * Glide request before handling the cover. With a cover, it reserves a provisional height and
 * loads into a CustomTarget that resizes the view once the image arrives. It keeps that target on
 * the holder so the next bind can clear it. addData appends and notifies only the inserted range,
 * while setNewData replaces the whole list.
 */
package com.dravalix.seaweed.module.journal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.journal.JournalListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.widget.NiceImageView;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class JournalPlusAdapter extends BaseRecyclerViewAdapter<JournalListBean, JournalPlusAdapter.JournalViewHolder> {

    public JournalPlusAdapter(Context context, List<JournalListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public JournalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new JournalViewHolder(mInflater.inflate(R.layout.journal_item_plus, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull JournalViewHolder holder, int pos) {
        JournalListBean data = mDataList.get(pos);
        holder.tvTitle.setText(data.log_text);
        holder.tvCollection.setText(data.getLog_collection_num());
        holder.tvAuthor.setText(data.getFirstName());

        if (data.showVideoBtn()) {
            holder.ivVideoStart.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideoStart.setVisibility(View.GONE);
        }


        // A recycled card first lets go of the cover load of the entry it showed before, which
        // also takes that cover off the view.
        Glide.with(mContext).clear(holder.coverTarget);
        if (data.isShowCoverImage()) {
            // The column width is widthPixels * 321 / 750 in integer math, then it is scaled by
            // the fixed factor. On a 1080-pixel screen that gives 346680 / 750 = 462 wide and 462
            // * 1.152648 = 532 tall. This holds the space until the real size is known.
            int imageHeight = (int) ((GlobalData.widthPixels * 321 / 750) * 1.152648f);
            ViewGroup.LayoutParams lp = holder.ivCover.getLayoutParams();
            lp.height = imageHeight;
            holder.ivCover.setLayoutParams(lp);
            holder.coverTarget = Glide.with(mContext).load(data.getCover())
                    .into(new CustomTarget<Drawable>(GlobalData.widthPixels * 321 / 750, imageHeight) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ViewGroup.LayoutParams lp = holder.ivCover.getLayoutParams();
                            float width = resource.getIntrinsicWidth();
                            float height = resource.getIntrinsicHeight();
                            // rate is height over width of the decoded drawable. A 600x900 image
                            // gives 1.5, so on a 1080-pixel screen the cover becomes 462 * 1.5 =
                            // 693 px tall.
                            float rate = height / width;
                            int realHeight = (int) ((GlobalData.widthPixels * 321 / 750) * rate);
                            lp.height = realHeight;
                            holder.ivCover.setLayoutParams(lp);
                            holder.ivCover.setImageDrawable(resource);
                            holder.ivCover.setCornerTopRadius(9, 9);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            holder.ivCover.setImageDrawable(placeholder);
                        }
                    });
        } else {
            // No cover: the view goes back to its layout height, as on a new card.
            ViewGroup.LayoutParams lp = holder.ivCover.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.ivCover.setLayoutParams(lp);
        }
    }


    public class JournalViewHolder extends RecyclerView.ViewHolder {

        private NiceImageView ivCover;
        private ImageView ivVideoStart;
        private TextView tvTitle;
        private TextView tvAuthor;
        private TextView tvCollection;
        /**
         * The holder's last cover request. It is null until a cover has been bound and is kept so
         * the next bind can clear it.
         */
        private CustomTarget<Drawable> coverTarget;

        public JournalViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            ivVideoStart = itemView.findViewById(R.id.iv_video_start);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvAuthor= itemView.findViewById(R.id.tv_author);
            tvCollection = itemView.findViewById(R.id.tv_collection);

            itemView.setOnClickListener(v -> {
                JournalListBean data = mDataList.get(getLayoutPosition());
                RouteUtils.openJournalDetailActivity(mContext,data.id);
            });
        }
    }

    /**
     * Appends after the existing rows and reports only that range. For example, 20 rows plus 10
     * new ones notifies a start of 30 - 10 = 20 with count 10. An empty list notifies a count of
     * zero.
     */
    public void addData(@NonNull List<JournalListBean> newData) {
        mDataList.addAll(newData);
        notifyItemRangeInserted(mDataList.size() - newData.size(), newData.size());
    }

    /**
     * null becomes a fresh empty list. A non-null list is used by reference, not copied, so later
     * changes by the caller act on the adapter's data.
     */
    public void setNewData(@Nullable List<JournalListBean> data) {
        mDataList = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }
}
