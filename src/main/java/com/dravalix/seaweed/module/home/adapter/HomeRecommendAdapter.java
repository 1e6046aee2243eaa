/*
 * Assigns a view type to each HomeRecommendListBean from its list_type string and inflates either
 * a header layout or the question-list layout for it. Binding writes no data, so each row shows
 * only what its layout contains. Both header types share MeJournalViewHolder and every other type
 * gets QAViewHolder; neither holder keeps any view fields.
 */
package com.dravalix.seaweed.module.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravalix.common.bean.home.HomeRecommendListBean;
import com.dravalix.seaweed.R;

import java.util.List;

public class HomeRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HomeRecommendListBean> mDataList;
    private LayoutInflater inflater;

    public HomeRecommendAdapter(Context context, List<HomeRecommendListBean> mDataList) {
        this.context = context;
        this.mDataList = mDataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: "me_journal_header" gives 98, "me_creation_answer_header" gives 99 and "qa"
        // gives 100. Any other value, including a null list_type, falls back to the superclass,
        // which returns 0.
        if (TextUtils.equals(mDataList.get(position).list_type, "me_journal_header")) {
            return 98;
        } else if (TextUtils.equals(mDataList.get(position).list_type, "me_creation_answer_header")) {
            return 99;
        } else if (TextUtils.equals(mDataList.get(position).list_type, "qa")) {
            return 100;
        } else {
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 100 and the fallback 0 both reach the else branch and use the question layout.
        if (viewType == 98) {
            return new MeJournalViewHolder(inflater.inflate(R.layout.me_journal_header_item, viewGroup, false));
        } else if (viewType == 99) {
            return new MeJournalViewHolder(inflater.inflate(R.layout.me_creation_answer_header_header_item, viewGroup, false));
        } else {
            return new QAViewHolder(inflater.inflate(R.layout.home_questions_list_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items rather than throwing.
        return mDataList == null ? 0 : mDataList.size();
    }

    class MeJournalViewHolder extends RecyclerView.ViewHolder {

        public MeJournalViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class QAViewHolder extends RecyclerView.ViewHolder {

        public QAViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
