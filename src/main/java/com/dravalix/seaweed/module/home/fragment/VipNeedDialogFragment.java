/*
 * A centred dialog with a cancel and a submit text view. Cancel only dismisses it, while submit
 * first reports the tap to the onItemClickListener inherited from BaseDialogFragment and then
 * dismisses. initView must run before setListener, because the listeners attach to the views it
 * looks up. onStart restyles the dialog window each time the dialog starts: transparent
 * background, dim level, animation, cancel on outside tap, and a width scaled to the screen.
 */
package com.dravalix.seaweed.module.home.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravalix.common.base.BaseDialogFragment;
import com.dravalix.seaweed.R;

public class VipNeedDialogFragment extends BaseDialogFragment {

    private TextView tvCancel;
    private TextView tvSubmit;

    /**
     * Builds the fragment with an empty argument Bundle; this class reads nothing from it.
     */
    public static VipNeedDialogFragment newInstance() {
        Bundle args = new Bundle();
        VipNeedDialogFragment fragment = new VipNeedDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vip_need_dialog_fragment;
    }


    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        tvCancel = view.findViewById(R.id.tv_cancel);
        tvSubmit = view.findViewById(R.id.tv_submit);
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

    private void submit(View view) {
        if (onItemClickListener != null) {
            // A fixed position 0 and an empty type string are passed, so the listener learns only
            // that submit was tapped.
            onItemClickListener.onItemClick(view, 0, "");
        }

        dismiss();
    }



    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        // Without a window none of the styling below is applied, and the dialog keeps its default
        // look.
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 这里设置点击外部是否隐藏弹窗
        getDialog().setCanceledOnTouchOutside(true);

        WindowManager manager = dialogWindow.getWindowManager();
        Display display = manager.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams params = dialogWindow.getAttributes();  // 获取对话框当前的参数值
        params.gravity = Gravity.CENTER;
        // 设置背景半透明度越小越亮
        params.dimAmount = 0.55f;
        params.windowAnimations = R.style.CenterDialog_AnimationStyle;

        // Width keeps the 327:375 ratio of the screen width; on a 1080 px display that is 1080 *
        // 327 / 375 = 941.76, truncated by the int cast to 941 px. Height is left as it was.
        params.width = (int) (((float) display.getWidth()) * 327 / 375f);
        dialogWindow.setAttributes(params);
    }
}
