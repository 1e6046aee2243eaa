/*
 * Builds a title bar inside a FrameLayout with three parts: a fixed left "cancel" text that
 * finishes the hosting Activity, a centred single-line title, and an optional right-aligned text
 * that calls the registered OnSaveListener. The three-argument constructor reads the title and
 * rightText attributes and then builds every child view once. As a result, all sizes are fixed at
 * construction as fractions of the screen width. Later, setTitle only swaps the title text.
 */
package com.dravalix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravalix.common.R;

public class TitleLayout2 extends FrameLayout {

    private Context context;
    /**
     * Sizes are expressed on a 750-unit grid scaled to this width. For example, on a 1080 px
     * screen the left padding is 29 * 1080 / 750 = 41 px after integer division.
     */
    private int screenWidth;//屏幕宽度
    private String title;
    private String rightText;
    private TextView titleTextView;

    public TitleLayout2(Context context) {
        this(context, null);
    }

    public TitleLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout2, defStyleAttr, 0);
        title = typedArray.getString(R.styleable.TitleLayout2_title);
        rightText = typedArray.getString(R.styleable.TitleLayout2_rightText);
        typedArray.recycle();
        // This must run after title and rightText are read, because it copies them into the new
        // views. It runs once per instance.
        buildWidget();
    }


    private void buildWidget() {
        TextView leftText = new TextView(context);
        leftText.setTextSize(15f);
        leftText.setText("取消");
        leftText.setTextColor(Color.parseColor("#ff333333"));
        leftText.setPadding(screenWidth * 29 / 750, screenWidth * 29 / 750, screenWidth * 29 / 750, screenWidth * 29 / 750);
        LayoutParams leftTextLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        leftText.setLayoutParams(leftTextLayoutParams);
        // The click handler casts context to Activity, so the view must be created with an
        // Activity context or the cast throws ClassCastException.
        leftText.setOnClickListener(v -> {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.right_out);
        });
        addView(leftText);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(18f);
        titleTextView.setText(title);
        titleTextView.setMaxLines(1);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextColor(Color.parseColor("#ff333333"));
        // The title takes 593/750 of the screen width and is centred, leaving about 78 units on
        // each side for the left and right texts. Longer titles are cut with an ellipsis on one
        // line.
        LayoutParams titleParams = new LayoutParams(593 * screenWidth / 750, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleTextView.setLayoutParams(titleParams);
        addView(titleTextView);
        // The right text is created only when the attribute is non-empty. Without it, nothing ever
        // calls the OnSaveListener.
        if (!TextUtils.isEmpty(rightText)) {
            addRightTextView();
        }
    }

    private void addRightTextView() {
        TextView rightTextView = new TextView(context);
        rightTextView.setTextSize(15f);
        rightTextView.setText(rightText);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(34 * screenWidth / 750, 0, 34 * screenWidth / 750, 0);
        rightTextView.setTextColor(Color.parseColor("#ff197abd"));
        // MATCH_PARENT height makes the whole bar height tappable on the right side.
        LayoutParams rightTextViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
        rightTextView.setLayoutParams(rightTextViewParams);
        addView(rightTextView);
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveListener != null) {
                    // The listener always receives an empty string.
                    onSaveListener.onClick("");
                }
            }
        });
    }


    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * The field is read at click time, so the listener can be set at any point after construction.
     */
    private OnSaveListener onSaveListener;

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    public interface OnSaveListener {
        void onClick(String info);

    }
}
