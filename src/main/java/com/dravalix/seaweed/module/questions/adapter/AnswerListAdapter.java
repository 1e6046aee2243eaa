/*
 * Lists answers with the author's name, text, time and avatar, using one of four row layouts
 * chosen by the answer's material type. getItemViewType returns that type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder branches on the same value. It sizes and
 * loads a cover for video or single-image rows, or fills a nested three-column grid for
 * multi-image rows. A tap on the row goes to the inherited onItemClickListener, and a tap on the
 * avatar opens the author's page. A tap on the cover opens the video or an image preview, and a
 * tap on a grid cell opens the preview at that cell. One item decoration instance is shared by all
 * nested grids.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.AnswerListBean;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.common.widget.showpicturegrid.ImageListAdapter;
import com.dravalix.common.widget.showpicturegrid.RecyclerItemDecoration;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerListAdapter extends BaseRecyclerViewAdapter<AnswerListBean, AnswerListAdapter.AnswerListViewHolder> {


    /**
     * One decoration object is shared by every nested grid. removeItemDecoration finds a
     * decoration by identity, so keeping the same instance is what lets bind remove it before
     * adding it again.
     */
    private RecyclerItemDecoration decor = new RecyclerItemDecoration(8);

    public AnswerListAdapter(Context context, List<AnswerListBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // The material type code is used directly as the view type. RecyclerView only rebinds a
        // holder to rows of the same type, so the layout inflated for a code always matches the
        // branch that code takes in onBindViewHolder.
        return mDataList.get(position).getMaterialType();
    }

    // view types: 104 video, 102 single image, 103 multiple images, anything else text only
    @NonNull
    @Override
    public AnswerListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if(viewType == 104) {
            return new AnswerListViewHolder(mInflater.inflate(R.layout.answer_list_item_video, viewGroup, false));
        } else if(viewType == 102) {
            return new AnswerListViewHolder(mInflater.inflate(R.layout.answer_list_item_single_image, viewGroup, false));
        } else if(viewType == 103) {
            return new AnswerListViewHolder(mInflater.inflate(R.layout.answer_list_item_multiple_image, viewGroup, false));
        } else {
            return new AnswerListViewHolder(mInflater.inflate(R.layout.answer_list_item_text, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerListViewHolder holder, int position) {
        AnswerListBean data = mDataList.get(position);
        holder.tvUserName.setText(data.getFirstName());
        holder.tvDesc.setText(data.content);
        holder.tvTime.setText(data.create_time);
        if(!TextUtils.isEmpty(data.avatar)) {
            ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, data.avatar);
        } else {
            ImageLoadUtils.loadCircleImage(mContext, holder.ivUserAvatar, R.mipmap.test_avatar);
        }
        // This repeats the lookup from getItemViewType for the same position, so bind takes the
        // branch for the layout this holder was inflated with.
        int viewType = getItemViewType(position);
        if(viewType == 104) {
            ViewGroup.LayoutParams layoutParams = holder.ivCover.getLayoutParams();
            // The cover height follows a 185:328 ratio of the screen width minus 96/750 of it. On
            // a 1080 px screen, 1080*96/750 = 138 and 1080-138 = 942. Then 942*185/328 = 531 px,
            // with each division rounded down.
            layoutParams.height = ((GlobalData.widthPixels - GlobalData.widthPixels * 96 / 750) * 185 / 328);
            holder.ivCover.setLayoutParams(layoutParams);
            // Types 104 and 102 read answer_material.get(0) without checking the size, so these
            // rows require at least one material.
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.answer_material.get(0).getImageUrl(), GlobalData.corner10dp);
            // A view holds a single click listener, so setting one on every bind replaces the one
            // from the row this holder showed before. The lambda captures this bind's data, unlike
            // the holder-level listeners that look the row up when tapped.
            holder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video screen gets the first material's image URL.
                    RouteUtils.openVideoActivity(mContext,data.answer_material.get(0).getImageUrl());
                }
            });
        } else if(viewType == 102) {
            ViewGroup.LayoutParams layoutParams = holder.ivCover.getLayoutParams();
            layoutParams.height = ((GlobalData.widthPixels - GlobalData.widthPixels * 96 / 750) * 185 / 328);
            holder.ivCover.setLayoutParams(layoutParams);
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.answer_material.get(0).getImageUrl(), GlobalData.corner10dp);
            holder.ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview starts at index 0. With nothing before it, getPicPreviewModel
                    // leaves the start at 0, which is the first material with a URL even when
                    // material 0 has none.
                    RouteUtils.openImagePreviewActivity(mContext,getPicPreviewModel(0,data.answer_material));
                }
            });
        } else if(viewType == 103) {
            // A new three-column grid manager is made on every bind, replacing the one a recycled
            // holder already had.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            // addItemDecoration does not skip duplicates. Without this remove, each rebind of a
            // recycled holder would stack another copy and widen the spacing.
            holder.recyclerView.removeItemDecoration(decor);
            holder.recyclerView.addItemDecoration(decor);
            // At most three thumbnails are shown. The preview still gets the full material list,
            // and imagePosition (0 to 2) indexes both lists alike.
            if (data.answer_material.size() > 3) {
                // subList gives a view of the first three materials. The preview below still gets
                // the whole list, so it can reach images past the third thumbnail.
                ImageListAdapter imageListAdapter = new ImageListAdapter(mContext, data.answer_material.subList(0, 3));
                imageListAdapter.setOnItemClickListener((view, imagePosition, flag) -> RouteUtils.openImagePreviewActivity(mContext,getPicPreviewModel(imagePosition,data.answer_material)));
                // A new inner adapter is set on every bind, so the grid never keeps cells or click
                // handlers from a previous row.
                holder.recyclerView.setAdapter(imageListAdapter);
            } else {
                ImageListAdapter imageListAdapter = new ImageListAdapter(mContext, data.answer_material);
                imageListAdapter.setOnItemClickListener((view, imagePosition,flag) ->  RouteUtils.openImagePreviewActivity(mContext,getPicPreviewModel(imagePosition,data.answer_material)));
                holder.recyclerView.setAdapter(imageListAdapter);
            }
        }
    }

    class AnswerListViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivUserAvatar;
        private TextView tvUserName;
        private TextView tvDesc;
        private TextView tvTime;
        private RecyclerView recyclerView;
        private ImageView ivCover;

        public AnswerListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUserAvatar = itemView.findViewById(R.id.iv_user_avatar);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvTime = itemView.findViewById(R.id.tv_time);
            // The row tap reports the layout position with an empty string as the third argument.
            // The null check makes the listener optional.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(itemView, getLayoutPosition(),"");
                    }
                }
            });
            // recyclerView and ivCover are looked up in every layout. findViewById returns null
            // when a layout lacks the id, and bind only uses recyclerView for type 103 and ivCover
            // for types 104 and 102.
            recyclerView = itemView.findViewById(R.id.recycler_view);
            ivCover = itemView.findViewById(R.id.iv_cover);
            ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read when tapped, by current position. A null or empty user
                    // makes the tap do nothing.
                    String user = mDataList.get(getLayoutPosition()).user;
                    if(!TextUtils.isEmpty(user)) {
                        RouteUtils.openOtherUserHomeActivity(mContext, user);
                    }
                }
            });

        }
    }

    /**
     * The URL list leaves out materials whose image_url is empty, so the start index is the
     * caller's position less those left out before it.
     */
    private PicPreviewModel getPicPreviewModel(int currentPosition, List<QuestionMaterialBean> questionMaterialBeans) {
        PicPreviewModel picPreviewModel = new PicPreviewModel();
        // Example: materials [x, "", y, z, w] with the third thumbnail (index 2) tapped. The start
        // drops from 2 to 1 for the empty index 1. The list is [x, y, z, w], and index 1 is y, the
        // tapped image.
        picPreviewModel.position = currentPosition;
        List<String> list = new ArrayList<>();
        for (int i = 0; i < questionMaterialBeans.size(); i++) {
            QuestionMaterialBean itemDataBean = questionMaterialBeans.get(i);
            if (!TextUtils.isEmpty(itemDataBean.image_url)) {
                list.add(itemDataBean.image_url);
            } else if (i < currentPosition) {
                picPreviewModel.position--;
            }
        }
        picPreviewModel.imgUrls = list;
        return picPreviewModel;
    }

}
