/*
 * Shows each keyword string as a tag view in a flow layout, inflating a fresh tag layout for each
 * position and putting the keyword in its text view.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravalix.seaweed.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 搜索历史标签
 */
public class QuestionHistoryAdapter extends TagAdapter<String> {
    private Context context;

    public QuestionHistoryAdapter(Context context, List<String> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, String keyword) {
        // A new view is inflated on every call; no view is reused.
        View view = View.inflate(context, R.layout.questions_history_tag, null);
        TextView tvTagName = view.findViewById(R.id.tv_tag_name);
        tvTagName.setText(keyword);
        return view;
    }
}
