/*
 * Shows a chat-style list of message rows, choosing one of two row layouts per item from its type
 * string. Rows whose type is "ta" use one layout and every other row uses the second. The holder
 * keeps no view references, so binding leaves each inflated row exactly as its layout defines it.
 */
package com.dravalix.seaweed.module.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.message.MessageDetailListBean;
import com.dravalix.seaweed.R;

import java.util.List;

public class MessageDetailAdapter extends BaseRecyclerViewAdapter<MessageDetailListBean, MessageDetailAdapter.MessageListViewHolder> {

    public MessageDetailAdapter(Context context, List<MessageDetailListBean> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemViewType(int position) {
        // A row with type exactly "ta" is mapped to the custom view type 100; every other row
        // keeps the base adapter's view type.
        if (mDataList.get(position).type.equals("ta")) {
            return 100;
        } else {
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public MessageListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 100 comes only from getItemViewType above, so the two methods must agree on
        // this number.
        if (viewType == 100) {
            return new MessageListViewHolder(mInflater.inflate(R.layout.message_detail_ta_list_item, viewGroup, false));
        } else {
            return new MessageListViewHolder(mInflater.inflate(R.layout.message_detail_me_list_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MessageListViewHolder messageListViewHolder, int i) {

    }

    class MessageListViewHolder extends RecyclerView.ViewHolder {


        public MessageListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
