/*
 * Shows an answer's materials as rounded images. A tap opens a preview of every material that has
 * an image URL, starting at the tapped one. onBindViewHolder loads each item's image_url. The
 * click listener set in the holder calls getPicPreviewModel, which walks the whole current list,
 * builds the URL list and moves the start index past items that have no URL. Because of that, the
 * preview index and the adapter position differ whenever an empty item comes earlier in the list.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionMaterialBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.widget.imagepreview.PicPreviewModel;
import com.dravalix.seaweed.R;
import com.dravalix.seaweed.utils.RouteUtils;

import java.util.ArrayList;
import java.util.List;

public class AnswerDetailImageAdapter extends BaseRecyclerViewAdapter<QuestionMaterialBean, AnswerDetailImageAdapter.AnswerDetailImageViewHolder> {

    public AnswerDetailImageAdapter(Context context, List<QuestionMaterialBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public AnswerDetailImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new AnswerDetailImageViewHolder(mInflater.inflate(R.layout.answer_detail_image_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerDetailImageViewHolder holder, int position) {
        QuestionMaterialBean data = mDataList.get(position);
        // The corner radius scales with screen width at 20/750 of widthPixels. It multiplies first
        // so integer division loses less: on a 1080 px screen, 1080*20 = 21600, and 21600/750 = 28
        // px.
        ImageLoadUtils.loadRoundImageNoCenterCrop(mContext,holder.ivCover,data.image_url,GlobalData.widthPixels * 20/ 750);
    }

    class AnswerDetailImageViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivCover;

        public AnswerDetailImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_cover);
            // The position is read when tapped, so one listener per holder serves every row the
            // holder is later bound to.
            itemView.setOnClickListener(v -> RouteUtils.openImagePreviewActivity(mContext,getPicPreviewModel(getLayoutPosition())));
        }
    }

    /**
     * The URL list leaves out materials whose image_url is empty, so the start index is the
     * adapter position less those left out before it.
     */
    private PicPreviewModel getPicPreviewModel(int adapterPosition) {
        PicPreviewModel picPreviewModel = new PicPreviewModel();
        picPreviewModel.position = adapterPosition;
        List<String> list = new ArrayList<>();
        // Example: items [a, "", b, c] with a tap at 3. The start is 3, index 1 is empty and
        // before the tap, so it drops to 2. The list is [a, b, c] and index 2 is c. If the tapped
        // item itself is empty, the index points at the next image: for [a, "", b] with a tap at
        // 1, the start stays 1, which is b.
        for (int i = 0; i < mDataList.size(); i++) {
            QuestionMaterialBean itemDataBean = mDataList.get(i);
            if (!TextUtils.isEmpty(itemDataBean.image_url)) {
                list.add(itemDataBean.image_url);
            } else if (i < adapterPosition) {
                picPreviewModel.position--;
            }
        }
        picPreviewModel.imgUrls = list;
        return picPreviewModel;
    }

}
