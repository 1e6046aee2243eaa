/*
 * A horizontal settings-style row built entirely in code. It holds a start label with an optional
 * leading icon and a value text that fills the rest of the row, aligned to the end and followed by
 * an arrow icon. The texts, the icon and the value color come from the CommonItemLayout XML
 * attributes, read once in the constructor. After construction only the value text can change,
 * through setText and getText, and all spacing scales with the screen width.
 */
package com.dravalix.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravalix.common.R;

public class CommonItemLayout extends LinearLayout {

    private Context context;
    // 屏幕宽度
    private int screenWidth;
    // 左侧文字
    private String leftText;
    // 左侧图标
    private Drawable leftTextDrawable;
    // 右侧文字
    private String rightText;
    // 右侧文字颜色
    private int rightTextColor;
    
    private TextView rightTextView;
    
    public CommonItemLayout(Context context) {
        this(context,null);
    }

    public CommonItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommonItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Read once; every padding and margin in buildWidget is this width times a ratio over 750.
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // 横向
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // 获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemLayout, defStyleAttr, 0);
        leftText = typedArray.getString(R.styleable.CommonItemLayout_leftText);
        leftTextDrawable = typedArray.getDrawable(R.styleable.CommonItemLayout_leftTextDrawable);
        rightText = typedArray.getString(R.styleable.CommonItemLayout_rightText);
        // The value color falls back to the built-in grey when the attribute is absent.
        rightTextColor = typedArray.getColor(R.styleable.CommonItemLayout_rightTextColor, Color.parseColor("#ff999999"));
        // 回收
        typedArray.recycle();

        
        // Must run after the attributes are read, because it copies leftText, leftTextDrawable,
        // rightText and rightTextColor into the child views. Changing those fields later has no
        // effect on the views.
        buildWidget();
    }



    private void buildWidget() {
        // 左侧文字
        TextView leftTextView = new TextView(context);
        leftTextView.setTextSize(15);
        leftTextView.setText(leftText);
        if (leftTextDrawable != null){
            // Gap between the icon and the label: on a 1080-pixel-wide screen, 1080 * 46 / 750 =
            // 66 pixels.
            leftTextView.setCompoundDrawablePadding(screenWidth * 46 / 750);
            // The relative variant places the icon on the start side, which is the right side in
            // RTL layouts.
            leftTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(leftTextDrawable,null,null,null);
        }
        leftTextView.setTextColor(Color.parseColor("#ff333333"));
        LinearLayoutCompat.LayoutParams leftTextParams = new LinearLayoutCompat.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        leftTextView.setLayoutParams(leftTextParams);
        this.addView(leftTextView);

        // 右侧文字
        rightTextView = new TextView(context);
        rightTextView.setTextSize(15);
        rightTextView.setText(rightText);
        rightTextView.setTextColor(rightTextColor);
        // One line with an end ellipsis, so a long value is cut short instead of making the row
        // taller.
        rightTextView.setMaxLines(1);
        rightTextView.setGravity(Gravity.END);
        rightTextView.setEllipsize(TextUtils.TruncateAt.END);
        rightTextView.setCompoundDrawablePadding(screenWidth * 36 / 750);
        rightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.mine_info_arrow),null);
        // MATCH_PARENT after a WRAP_CONTENT sibling makes the value take whatever width the label
        // leaves. END gravity pushes its text and arrow to the far edge.
        LinearLayoutCompat.LayoutParams rightTextParams = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Space between label and value: 1080 * 20 / 750 = 28 pixels on a 1080-pixel screen.
        rightTextParams.leftMargin = screenWidth * 20 / 750;
        rightTextView.setLayoutParams(rightTextParams);
        this.addView(rightTextView);
    }

    /**
     * rightTextView is created in the constructor, so setText and getText work right after
     * construction.
     */
    public void setText(String text){
        rightTextView.setText(text);
    }
    /**
     * Trims the text, so surrounding whitespace passed to setText is not returned.
     */
    public String getText(){
        return rightTextView.getText().toString().trim();
    }

}
