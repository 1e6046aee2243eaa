/*
 * Binds news items to one of three row layouts, chosen per item by the view type the bean reports,
 * and opens a web detail page when a row is tapped. getItemViewType feeds onCreateViewHolder,
 * which inflates the image layout for 102, the video layout for 104 and the plain layout for
 * anything else. onBindViewHolder fills the title, author and time, and loads a rounded cover only
 * for those first two types. The holder's click handler reads the tapped item from mDataList at
 * its current layout position, so that list must stay in step with what is shown.
 */
package com.dravalix.seaweed.information.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.WebViewBean;
import com.dravalix.common.bean.infomation.InformationListBean;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.utils.ImageLoadUtils;
import com.dravalix.common.webview.WebViewActivity;
import com.dravalix.seaweed.information.R;

import java.util.List;

/**
 * 资讯列表适配器
 */
public class InformationListAdapter extends BaseRecyclerViewAdapter<InformationListBean, InformationListAdapter.InformationListViewHolder> {
    /**
     * Every method here reads items back through mDataList, indexed by adapter or layout position.
     */
    public InformationListAdapter(Context context, List<InformationListBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // The bean decides its own view type: 102 and 104 get their own layouts in
        // onCreateViewHolder, and any other value falls through to the plain layout.
        InformationListBean data = mDataList.get(position);
        return data.showImageType();
    }

    @NonNull
    @Override
    public InformationListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 102) {
            view = mInflater.inflate(R.layout.infomation_home_list_image_item, viewGroup, false);
            return new InformationListViewHolder(view);
        } else if (viewType == 104) {
            view = mInflater.inflate(R.layout.infomation_home_list_video_item, viewGroup, false);
            return new InformationListViewHolder(view);
        } else {
            view = mInflater.inflate(R.layout.infomation_home_list_item, viewGroup, false);
            return new InformationListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull InformationListViewHolder holder, int position) {
        InformationListBean data = mDataList.get(position);
        holder.tvInformationTitle.setText(data.news_title);
        holder.tvInformationAuthor.setText(data.nickname);
        holder.tvInformationTime.setText(data.create_time);
        int type = getItemViewType(position);
        // Only the two cover-bearing types load an image, so ivCover is not touched for rows with
        // the plain layout.
        if (type == 102 || type == 104) {
            ImageLoadUtils.loadRoundImage(mContext, holder.ivCover, data.getCoverImage(), GlobalData.corner10dp);
        }
    }

    /**
     * Not static, so the click listener can reach the adapter's mContext and mDataList.
     */
    class InformationListViewHolder extends RecyclerView.ViewHolder {
        private TextView tvInformationTitle;
        private TextView tvInformationAuthor;
        private TextView tvInformationTime;
        private ImageView ivCover;

        public InformationListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvInformationTitle = itemView.findViewById(R.id.tv_information_title);
            tvInformationAuthor = itemView.findViewById(R.id.tv_information_author);
            tvInformationTime = itemView.findViewById(R.id.tv_information_time);
            ivCover = itemView.findViewById(R.id.iv_cover);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    WebViewBean webViewBean = new WebViewBean();
                    // getLayoutPosition picks the item under the row at the moment of the tap. The
                    // detail URL is NEWS_DETAIL with the item id appended, so id 42 gives
                    // NEWS_DETAIL + "42".
                    webViewBean.url = HttpUrlList.NEWS_DETAIL + mDataList.get(getLayoutPosition()).id;
                    webViewBean.id = mDataList.get(getLayoutPosition()).id;
                    webViewBean.routingType = "router_information_detail";
                    webViewBean.title = "资讯详情";
                    intent.putExtra("WebViewBean", webViewBean);
                    // overridePendingTransition has to follow startActivity to replace the default
                    // transition, and the cast means mContext must be an Activity here.
                    mContext.startActivity(intent);
                    //增加动画
                    ((Activity) mContext).overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
    }
}
