/*
 * Backs a picture and video grid: each QuestionMaterialBean becomes an image tile, a video tile or
 * an add tile, chosen by which of its two fields is non-empty. The addData overloads and
 * deleteImage edit mDataList in place, adding or dropping the add tile and trimming image lists
 * past 6, then call notifyDataSetChanged. Tapping an image previews all image URLs, tapping a
 * video opens the player, and a tap on the add tile goes to onItemClickListener.
 */
package com.dravalix.seaweed.widget.releasepicturegrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends BaseRecyclerViewAdapter<QuestionMaterialBean, MaterialAdapter.MaterialViewHolder> {
    public MaterialAdapter(Context context, List<QuestionMaterialBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // image_url is checked first, so a bean with both fields set is shown as an image;
        // onCreateViewHolder and onBindViewHolder switch on the same 100 and 101.
        QuestionMaterialBean data = mDataList.get(position);
        if (!TextUtils.isEmpty(data.image_url)) {
            //图片
            return 100;
        } else if (!TextUtils.isEmpty(data.videos_content)) {
            //视频
            return 101;
        } else {
            // A bean with neither field set falls through to the base type, which
            // onCreateViewHolder inflates as the add tile.
            return super.getItemViewType(position);
        }
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        //设置视频满屏，适用于GridLayoutManager
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Video rows take 3 spans and all others take 1, so in the 3-column grid from
                    // ReleaseMaterialLayout a video fills a whole row while images sit three to a
                    // row.
                    return (getItemViewType(position) == 101) ? 3 : 1;
                }
            });
        }

    }

    class MaterialViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivCover;
        private ImageButton ibDelete;
        private ImageButton ibStartPlay;

        public MaterialViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            ibStartPlay = itemView.findViewById(R.id.ib_start_play);
            ibDelete = itemView.findViewById(R.id.ib_delete);
        }
    }

    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 100) {
            return new MaterialViewHolder(mInflater.inflate(R.layout.release_material_image_item, viewGroup, false));
        } else if (viewType == 101) {
            return new MaterialViewHolder(mInflater.inflate(R.layout.release_material_video_item, viewGroup, false));

        } else {
            return new MaterialViewHolder(mInflater.inflate(R.layout.release_material_add_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int pos) {
        QuestionMaterialBean data = mDataList.get(pos);
        int itemViewType = getItemViewType(pos);
        if (itemViewType == 100) {
            ImageLoadUtils.loadImage(mContext, data.image_url, holder.ivCover);
            holder.ibDelete.setOnClickListener(v -> {
                // getAdapterPosition is read at click time, not bind time, so the index still
                // matches this row after earlier rows were removed.
                deleteImage(holder.getAdapterPosition());

            });
            holder.itemView.setOnClickListener(v -> {
                RouteUtils.openImagePreviewActivity(mContext, getPicPreviewModel(holder.getAdapterPosition()));
            });
        } else if (itemViewType == 101) {
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.videos_content, GlobalData.corner10dp);
            holder.itemView.setOnClickListener(v -> {
                // This captures the bean from bind time; notifyDataSetChanged rebinds the visible
                // rows, which renews the capture.
                RouteUtils.openVideoActivity(mContext, data.videos_content);
            });
            holder.ibDelete.setOnClickListener(v -> {
                deleteImage(holder.getAdapterPosition());
            });
        } else {
            // The add tile only reports the tap, passing an empty string as the type.
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition(), "");
                }
            });

        }
    }

    /**
     * Afterwards an empty list gets one new bean as the add tile, and a list whose last item still
     * has an image gets one appended; e.g. six images lose one and become five images plus an add
     * tile.
     */
    private void deleteImage(int pos) {
        mDataList.remove(pos);
        if (mDataList.size() == 0) {
            mDataList.add(new QuestionMaterialBean()); //补充添加项
        } else {
            QuestionMaterialBean questionMaterialBean = mDataList.get(mDataList.size() - 1);
            if (!TextUtils.isEmpty(questionMaterialBean.image_url)) {
                mDataList.add(new QuestionMaterialBean());
            }
        }

        notifyDataSetChanged();
    }

    /**
     * position is the tapped adapter position, while imgUrls keeps only image URLs in list order,
     * skipping videos and the add tile.
     */
    private PicPreviewModel getPicPreviewModel(int adapterPosition) {
        PicPreviewModel picPreviewModel = new PicPreviewModel();
        picPreviewModel.position = adapterPosition;
        List<String> list = new ArrayList<>();
        for (QuestionMaterialBean data : mDataList) {
            if (!TextUtils.isEmpty(data.image_url)) {
                list.add(data.image_url);
            }
        }
        picPreviewModel.imgUrls = list;
        return picPreviewModel;
    }

    /**
     * 添加数据
     */
    public void addData(QuestionMaterialBean data) {
        if (data != null) {

            // A video replaces everything and leaves no add tile; an image goes to the front, e.g.
            // five images plus the add tile become seven items and the last, the add tile, is
            // dropped.
            if (!TextUtils.isEmpty(data.videos_content)) {
                //如果当前有视频数据则只能添加一条视频
                mDataList.clear();
                mDataList.add(data);
            } else {
                mDataList.add(0, data);
                if (mDataList.size() > 6) {
                    mDataList.remove(mDataList.size() - 1);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据多选
     */
    public void addData(List<QuestionMaterialBean> data) {
        // Null or empty input changes nothing. New images clear a list holding a video, and new
        // input with a video clears a pure image list.
        if (!ListUtil.isEmpty(data)) {
            //添加数据的是图片
            if (isPureImage(data)) {
                //列表中是视频，先清空
                if (!isPureImage(mDataList)) {
                    mDataList.clear();
                }
            } else {
                //当前列表是纯图片，需要先清空
                if (isPureImage(mDataList)) {
                    mDataList.clear();
                }
            }
            mDataList.addAll(0, data);
            if (isPureImage(mDataList)) {//只有图片才计算size
                if (mDataList.size() > 6) {//如果大于6，则移除最后一位
                    mDataList.remove(mDataList.size() - 1);
                } else {
                    // With at most 6 items, a last item with content means there is no add tile
                    // yet, so one is appended; e.g. two images added to an empty list give three
                    // items.
                    QuestionMaterialBean questionMaterialBean = mDataList.get(mDataList.size() - 1);
                    if (!TextUtils.isEmpty(questionMaterialBean.image_url) || !TextUtils.isEmpty(questionMaterialBean.videos_content)) {
                        //增加了一个图片或者视频,list不是空列表
                        mDataList.add(new QuestionMaterialBean());
                    }
                }
            } else {
                // A lone video is kept; otherwise the last item goes, e.g. a new video added over
                // an old one gives [new, old] and the old video is dropped.
                if (mDataList.size() == 1) {
                    //如果只有一条视频


                } else {
                    //去除视频
                    mDataList.remove(mDataList.size() - 1);
                }
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Returns true for an empty list; only a non-empty videos_content makes it false, and
     * image_url is not checked.
     */
    public boolean isPureImage(List<QuestionMaterialBean> data) {
        for (QuestionMaterialBean questionMaterialBean : data) {
            if (!TextUtils.isEmpty(questionMaterialBean.videos_content)) {
                return false;
            }
        }
        return true;
    }
}
