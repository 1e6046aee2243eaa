/*
 * Shows a centred input dialog that collects either a ship name or an MMSI, chosen by an int
 * passed through newInstance's arguments. initData reads that type back and changes the hint for
 * the MMSI case, setListener wires cancel to dismiss and submit to submit, and onStart styles the
 * window each time the dialog starts. On submit, a blank entry only shows a toast. Otherwise the
 * trimmed text goes to the inherited item-click listener and the dialog closes.
 */
package com.dravalix.seaweed.clock;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.dravalix.common.base.BaseDialogFragment;
import com.dravalix.common.utils.ToastUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InputShipNameDialogFragment extends BaseDialogFragment {

    public static final int DIALOG_TYPE_SHIP_NAME = 0;
    public static final int DIALOG_TYPE_MMSI = 1;
    /**
     * Stays DIALOG_TYPE_SHIP_NAME unless the arguments carry the MMSI type; any value other than
     * DIALOG_TYPE_MMSI behaves as ship name.
     */
    private int dialogType = DIALOG_TYPE_SHIP_NAME;

    private EditText etContent;
    private TextView tvCancel;
    private TextView tvSubmit;

    /**
     * Use this factory rather than the constructor so the type is kept in the arguments bundle,
     * where initData reads it back under the same "dialogType" key.
     */
    public static InputShipNameDialogFragment newInstance(@DialogType int dialogType) {
        Bundle args = new Bundle();
        args.putInt("dialogType", dialogType);
        InputShipNameDialogFragment fragment = new InputShipNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_input_ship_name;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);

        etContent = view.findViewById(R.id.et_content);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSubmit = view.findViewById(R.id.tv_submit);
    }

    @Override
    protected void initData() {
        super.initData();
        if(getArguments() != null) {
            dialogType = getArguments().getInt("dialogType", DIALOG_TYPE_SHIP_NAME);
        }
        // etContent must already be bound by initView at this point; the ship-name case keeps the
        // layout's own hint.
        if(dialogType == DIALOG_TYPE_MMSI) {
            etContent.setHint("请输入您的mmsi");
        }
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    private void submit(View v) {
        // Trimming means input made only of spaces counts as empty and is rejected with a toast.
        String kw = etContent.getText().toString().trim();
        if(TextUtils.isEmpty(kw)){
            ToastUtils.showToast(context, dialogType == DIALOG_TYPE_MMSI ? "请输入您的mmsi" : "请输入您目前所在的船名");
            return;
        }

        // Position is always 0 here and the entered text travels in the third argument. The dialog
        // closes whether or not a listener is set.
        if(onItemClickListener != null) {
            onItemClickListener.onItemClick(v, 0, kw);
        }
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);// true为点击四周可以取消dialog
            WindowManager wm = window.getWindowManager();
            Display display = wm.getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.55f; //Dialog以外区域模糊效果的透明度（范围在0~1之间，越小越不暗）。
            params.windowAnimations = com.dravalix.common.R.style.CenterDialog_AnimationStyle;//设置进入和推出时的动画
            // The int product is divided by a float, so for example a 1080 px wide display gives
            // 1080 * 327 / 375 = 941.76, which the cast truncates to 941 px.
            params.width = (int) (display.getWidth() * 327 / 375.0f);// Dialog宽度，占屏幕宽度的327/375
            window.setAttributes(params);
        }
    }

    @IntDef({DIALOG_TYPE_SHIP_NAME, DIALOG_TYPE_MMSI})
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogType {
    }
}
