/*
 * Shows category names in a RecyclerView and colours each row's text by its bean's isSelected
 * flag, with one colour for selected and another otherwise. Rows never change selection
 * themselves. A tap only reports the row's position to the inherited item click listener, so the
 * highlight changes only after the flags are changed and the row is bound again.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.base.BaseRecyclerViewAdapter;
import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.seaweed.R;

import java.util.List;

public class QuestionsClassifyAdapter extends BaseRecyclerViewAdapter<QuestionsClassifyListBean, QuestionsClassifyAdapter.QuestionsClassifyViewHolder> {


    public QuestionsClassifyAdapter(Context context, List<QuestionsClassifyListBean> dataList) {
        super(context, dataList);
    }

    @NonNull
    @Override
    public QuestionsClassifyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new QuestionsClassifyViewHolder(mInflater.inflate(R.layout.questions_classify_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsClassifyViewHolder holder, int position) {
        QuestionsClassifyListBean data = mDataList.get(position);
        holder.tvClassifyName.setText(data.name);
        // Both branches set a colour, so a recycled row that was selected loses its highlight.
        if (data.isSelected){
            holder.tvClassifyName.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff197abd));
        }else {
            holder.tvClassifyName.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff333333));
        }
    }

    class QuestionsClassifyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvClassifyName;

        public QuestionsClassifyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvClassifyName = itemView.findViewById(R.id.tv_classify_name);
            // getLayoutPosition is read when the row is tapped rather than captured at bind time,
            // so the reported position matches the row's current place. The empty string is the
            // tag passed along with it.
            itemView.setOnClickListener(v -> {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(itemView,getLayoutPosition(),"");
                }
            });
        }
    }

}
