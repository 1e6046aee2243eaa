/*
 * Supplies tag views for a FlowLayout, one per category bean. Each is drawn as a label whose text
 * colour and background depend on the bean's isSelected flag.
 */
package com.dravalix.seaweed.module.questions.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dravalix.common.bean.questions.QuestionsClassifyListBean;
import com.dravalix.seaweed.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * 话题广场
 */
public class TopicConversationAdapter extends TagAdapter<QuestionsClassifyListBean> {
    /**
     * Set by the two-argument constructor, else by getView from the layout it draws in. getView
     * needs it to inflate and to read resources.
     */
    private Context context;

    /**
     * Leaves context null, so getView takes it from the FlowLayout on first use.
     */
    public TopicConversationAdapter(List<QuestionsClassifyListBean> datas) {
        super(datas);
    }

    public TopicConversationAdapter(Context context, List<QuestionsClassifyListBean> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(FlowLayout parent, int position, QuestionsClassifyListBean data) {
        if (context == null) {
            context = parent.getContext();
        }
        // Each call inflates a fresh view with no reuse, so the style below is applied to a new
        // label every time.
        View view = View.inflate(context, R.layout.questions_history_tag, null);
        TextView tvTagName = view.findViewById(R.id.tv_tag_name);
        // Selected and unselected tags differ only in text colour and background drawable, and the
        // label text is set the same way for both.
        if (data.isSelected) {
            tvTagName.setTextColor(context.getResources().getColor(R.color.color_ffffffff));
            tvTagName.setBackground(context.getDrawable(R.drawable.shape_corners_5dp_solid_197abd));
        } else {
            tvTagName.setTextColor(context.getResources().getColor(R.color.color_ff999999));
            tvTagName.setBackground(context.getDrawable(R.drawable.shape_corners_5dp_solid_f0f0f0));
        }
        tvTagName.setText(data.name);
        return view;
    }
}
