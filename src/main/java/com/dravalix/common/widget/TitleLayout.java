/*
 * A title bar assembled in code inside a FrameLayout. It has a back button at the start that
 * closes the hosting Activity, a centered one-line title, and at the end at most one action
 * button: a text button or an icon button, picked from XML attributes read once in the
 * constructor. The action button reports through OnSaveListener with a string that tells the two
 * kinds apart. Sizes and paddings are fractions of the screen width over 750, and after
 * construction only the title can be changed.
 */
package com.dravalix.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravalix.common.R;

public class TitleLayout extends FrameLayout {

    private Context context;
    // 标题
    private String title;
    // 屏幕宽度
    private int screenWidth;
    // 右边文字标题
    private String rightText;
    // 右边图标标题
    private Drawable rightDrawable;

    private TextView titleTextView;

    public TitleLayout(@NonNull Context context) {
        this(context, null);
    }

    public TitleLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Read once; every size below derives from it, so later width changes are not reflected.
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // 获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout, defStyleAttr, 0);
        title = typedArray.getString(R.styleable.TitleLayout_title);
        rightText = typedArray.getString(R.styleable.TitleLayout_rightText);
        rightDrawable = typedArray.getDrawable(R.styleable.TitleLayout_rightDrawable);
        // 回收
        typedArray.recycle();

        // Runs after the attributes are read, because the children copy title, rightText and
        // rightDrawable when they are created.
        buildWidget();
    }


    private void buildWidget() {
        // 返回键
        ImageButton imageButton = new ImageButton(context);
        // Removing the background drops the default button frame so only the icon is drawn.
        imageButton.setBackground(null);
        // Equal padding on all sides enlarges the touch area around the icon: 1080 * 29 / 750 = 41
        // pixels per side on a 1080-pixel-wide screen.
        imageButton.setPadding(
                screenWidth * 29 / 750,
                screenWidth * 29 / 750,
                screenWidth * 29 / 750,
                screenWidth * 29 / 750
        );
        imageButton.setImageResource(R.mipmap.return_black);
        LayoutParams imageButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageButton.setLayoutParams(imageButtonLayoutParams);
        // The cast requires that the view was inflated with an Activity context; any other context
        // throws ClassCastException on click. overridePendingTransition is called right after
        // finish, so the exit plays left_in and right_out instead of the default animation.
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        this.addView(imageButton);

        // 标题
        titleTextView = new TextView(context);
        titleTextView.setTextSize(18);
        titleTextView.setText(title);
        titleTextView.setMaxLines(1);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTextColor(Color.parseColor("#ff333333"));
        // The title is a fixed 593/750 of the screen width, 853 pixels on a 1080-pixel screen,
        // centered with about 113 pixels free on each side. Longer titles are cut with an
        // ellipsis.
        LayoutParams titleParams = new LayoutParams(screenWidth * 593 / 750, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        titleTextView.setLayoutParams(titleParams);
        this.addView(titleTextView);

        // 保存
        if (!TextUtils.isEmpty(rightText)) {
            TextView rightTextView = new TextView(context);
            rightTextView.setTextSize(15);
            rightTextView.setText(rightText);
            rightTextView.setGravity(Gravity.CENTER);
            // Horizontal padding only, 1080 * 34 / 750 = 48 pixels per side. The MATCH_PARENT
            // height makes the full bar height tappable.
            rightTextView.setPadding(screenWidth * 34 / 750, 0, screenWidth * 34 / 750, 0);
            rightTextView.setTextColor(Color.parseColor("#ff197abd"));
            LayoutParams rightTextViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
            rightTextView.setLayoutParams(rightTextViewLayoutParams);
            this.addView(rightTextView);

            rightTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setOnSaveListener may be called any
                    // time after construction. The text button sends "".
                    if (onSaveListener != null) {
                        onSaveListener.onClick("");
                    }
                }
            });
        } else {
            if (rightDrawable != null){
                addRightImageBtn();
            }
        }
    }

    private void addRightImageBtn() {
        // 右侧图标按钮
        ImageButton imageButton = new ImageButton(context);
        imageButton.setBackground(null);
        imageButton.setImageDrawable(rightDrawable);
        imageButton.setPadding(
                screenWidth * 29 / 750,
                screenWidth * 29 / 750,
                screenWidth * 29 / 750,
                screenWidth * 29 / 750
        );
        // END gravity puts the icon in the same slot the text button would take.
        LayoutParams imageButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        imageButton.setLayoutParams(imageButtonLayoutParams);
        this.addView(imageButton);

        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSaveListener != null) {
                    // "share" lets a single listener tell the icon from the text button.
                    onSaveListener.onClick("share");
                }
            }
        });
    }

    /**
     * titleTextView exists from the constructor on, so this can replace the XML title at any time.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    private OnSaveListener onSaveListener;

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }

    /**
     * The argument is "" from the text button and "share" from the icon button.
     */
    public interface OnSaveListener {
        void onClick(String share);
    }
}
