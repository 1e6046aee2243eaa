/*
 * Renders a compact preview of a comment's replies inside a rounded, tinted box: the first reply
 * as "name：text" on one row, plus a clickable-looking count line when there are more. The
 * constructor fixes orientation, colours, background and padding once, and setData rebuilds the
 * children on every call, so one instance can be reused for different comments. All sizes are
 * scaled from the screen width against a 750-unit design width.
 */
package com.dravalix.seaweed.module.journal.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.dravalix.common.bean.journal.CommentSecondBean;
import com.dravalix.common.utils.ListUtil;
import com.dravalix.seaweed.R;

import java.util.List;

public class CommentReplayWidget extends LinearLayout {

    private Context context;
    /**
     * Read once in the constructor; every pixel size here is value * screenWidth / 750, so on a
     * 1080px-wide screen the 26-unit side padding becomes 26*1080/750 = 37px after integer
     * division.
     */
    private int screenWidth;
    private int usernameColor;
    private int contentColor;

    public CommentReplayWidget(Context context) {
        this(context, null);
    }

    public CommentReplayWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentReplayWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Colours are resolved once here so the TextViews built in setData reuse them instead of
        // looking them up per row.
        usernameColor = getResources().getColor(R.color.color_ff197abd);
        contentColor = getResources().getColor(R.color.color_ff999999);

        addBg();
        setPadding(26 * screenWidth / 750, 20 * screenWidth / 750, 26 * screenWidth / 750, 20 * screenWidth / 750);
    }

    private void addBg() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Multiplying before dividing keeps the integer result closer; 10 units on a 1080px screen
        // gives 14px.
        gradientDrawable.setCornerRadius(10 * screenWidth / 750);
        gradientDrawable.setColor(Color.parseColor("#26999999"));
        setBackground(gradientDrawable);

    }

    public void setData(List<CommentSecondBean> list) {
        // Clearing first stops a reused widget from stacking old rows; with a null or empty list
        // it is left with no children, only its padded background.
        removeAllViews();
        if (ListUtil.isEmpty(list)) {
            return;
        }

        LinearLayout llText = new LinearLayout(context);
        llText.setOrientation(LinearLayout.HORIZONTAL);
        addView(llText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the first reply is shown in full; the rest are represented by the count line below.
        CommentSecondBean commentSecondBean = list.get(0);

        TextView tvName = getTextView(commentSecondBean.getFirstName() + "：", usernameColor);
        llText.addView(tvName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvContent = getTextView(commentSecondBean.lbt_text, contentColor);
        // MATCH_PARENT lets the content fill the rest of the row after the wrap-content name, so
        // long text wraps beside the name.
        llText.addView(tvContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (list.size() > 1) {
            // The number shown is the whole list size, including the reply already displayed, so
            // two replies read as "查看2评论".
            TextView tvCount = getTextView("查看" + list.size() + "评论", usernameColor);
            LayoutParams tvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvLayoutParams.topMargin = 10 * screenWidth / 750;
            addView(tvCount, tvLayoutParams);
        }

    }

    /**
     * Shared factory for every text line here, fixing a 12sp size so the name, content and count
     * lines match.
     */
    private TextView getTextView(String content, @ColorInt int color) {
        TextView textView = new TextView(context);
        textView.setText(content);
        textView.setTextSize(12);
        textView.setTextColor(color);
        return textView;
    }
}
