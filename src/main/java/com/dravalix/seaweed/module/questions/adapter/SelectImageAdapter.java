/*
 * Shows picked images in a RecyclerView with an add cell. Taps on the add cell go to the item
 * listener with the tag "add", and tapping an image opens a full-screen preview. The list is kept
 * so that an add entry, when present, is its last element. addImage fills that last entry and
 * delete tops the list back up. Both rebind every row with notifyDataSetChanged.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.module.questions.model.SelectImageModel;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectImageAdapter extends BaseRecyclerViewAdapter<SelectImageModel, SelectImageAdapter.SelectImageViewHolder> {
    public SelectImageAdapter(Context context, List<SelectImageModel> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public SelectImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new SelectImageViewHolder(mInflater.inflate(R.layout.select_image_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectImageViewHolder holder, int pos) {
        SelectImageModel data = mDataList.get(pos);
        // Add entries get the placeholder image and no delete button, and the "add" tag lets the
        // listener tell this cell apart.
        if (data.isAdd) {
            holder.ibDelete.setVisibility(View.GONE);
            holder.ivImage.setImageResource(R.mipmap.add_image);
            holder.ivImage.setOnClickListener(v->{
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, pos, "add");
                }
            });
        } else {
            ImageLoadUtils.loadImage(mContext, data.imagePath, holder.ivImage);
            holder.ibDelete.setVisibility(View.VISIBLE);
            // The captured pos stays valid because each change calls notifyDataSetChanged, which
            // rebinds all rows with fresh positions.
            holder.ibDelete.setOnClickListener(v->delete(pos));
            holder.ivImage.setOnClickListener(v->RouteUtils.openImagePreviewActivity(mContext, getPicPreviewModel(holder.getAdapterPosition())));
        }
    }

    /**
     * Collects each non-empty imagePath in list order. While the add entry is last, an image's
     * adapter position equals its index in imgUrls, so position picks the tapped picture.
     */
    private PicPreviewModel getPicPreviewModel( int adapterPosition){
        PicPreviewModel picPreviewModel = new PicPreviewModel();
        picPreviewModel.position = adapterPosition;
        List<String> list = new ArrayList<>();
        for (SelectImageModel data : mDataList) {
            if (!TextUtils.isEmpty(data.imagePath)) list.add(data.imagePath);
        }
        picPreviewModel.imgUrls = list;
        return picPreviewModel;
    }

    //删除图片
    private void delete(int pos) {
        // An add entry is appended only when the new last element is an image. For example,
        // deleting one of six images leaves five and appends one add entry.
        mDataList.remove(pos);
        //保证整个列表里面显示添加的图片
        if (!mDataList.get(mDataList.size() - 1).isAdd)
            mDataList.add(new SelectImageModel());

        notifyDataSetChanged();
    }

    //添加图片
    public void addImage(int id, String imagePath) {
        // Turns the trailing entry into an image entry, so it relies on that last element being
        // the add entry.
        mDataList.get(mDataList.size() - 1).imagePath = imagePath;
        mDataList.get(mDataList.size() - 1).isAdd = false;
        mDataList.get(mDataList.size() - 1).id = id;
        // A new add entry follows only while fewer than six entries exist. With 4 images plus add
        // (5 entries), adding gives 5 images plus add (6). The next call fills the sixth slot and
        // leaves no add cell.
        if (mDataList.size() < 6)
            mDataList.add(new SelectImageModel());

        notifyDataSetChanged();
    }


    class SelectImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageButton ibDelete;

        public SelectImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ibDelete = itemView.findViewById(R.id.ib_delete);
        }
    }


}
