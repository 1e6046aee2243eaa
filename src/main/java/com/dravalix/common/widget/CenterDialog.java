/*
 * A centered modal showing a message with up to two buttons. Its texts come in through the
 * constructor or newInstance and are applied in onCreate, when the dialog is first shown. A null
 * or empty button text hides that button. A click on either visible button reports to the optional
 * OnClickListener and then dismisses the dialog; closing by the back key or an outside tap skips
 * the listener.
 */
package com.dravalix.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravalix.common.R;

public class CenterDialog extends Dialog {

    private String message = "";
    private String cancelMessage = "";
    private String submitMessage = "";
    private TextView tvMessage;
    private TextView tvCancel;
    private TextView sytDialogSubmit;
    private OnClickListener onClickListener;

    public CenterDialog(@NonNull Context context, String message, String submitMessage, String cancelMessage) {
        super(context);
        this.message = message;
        this.submitMessage = submitMessage;
        this.cancelMessage = cancelMessage;
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public static CenterDialog newInstance(Context context, String message, String submitMessage, String cancelMessage) {
        return new CenterDialog(context,message,submitMessage,cancelMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.center_dialog);
        Window window = this.getWindow();
        if (window != null) {
            // Removes the default window background so only the inflated layout is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.CenterDialog_AnimationStyle);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Width is a fixed share of the screen: on a 1080-pixel-wide display, 1080 * 540 / 750
            // = 777 pixels after integer division. Multiplying first leaves the truncation to the
            // last step.
            attributes.width = getContext().getResources().getDisplayMetrics().widthPixels * 540 / 750;
            window.setAttributes(attributes);
        }

        tvMessage = ((TextView) findViewById(R.id.tv_message));
        tvCancel = ((TextView) findViewById(R.id.tv_cancel));
        sytDialogSubmit = ((TextView) findViewById(R.id.syt_dialog_submit));
        tvMessage.setText(message);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the button. With both
        // buttons hidden, only the back key or an outside tap closes the dialog.
        if (TextUtils.isEmpty(cancelMessage)) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(cancelMessage);
        }
        if (TextUtils.isEmpty(submitMessage)) {
            sytDialogSubmit.setVisibility(View.GONE);
        } else {
            sytDialogSubmit.setText(submitMessage);
        }
        // The listener field is read at click time, so setOnClickListener still takes effect after
        // show(). The listener runs before dismiss, while the dialog is still on screen.
        this.sytDialogSubmit.setOnClickListener(view -> {
            if (onClickListener!=null){
                onClickListener.onClick(view, "ok");
            }
            this.dismiss();
        });

        this.tvCancel.setOnClickListener(view -> {
            if (onClickListener != null) {
                onClickListener.onClick(view, "cancel");
            }
            this.dismiss();
        });

    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public CenterDialog setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener=onClickListener;
        return this;
    }

    /**
     * type is "ok" for the submit button and "cancel" for the cancel button.
     */
    public interface OnClickListener{
        void onClick(View view, String type);
    }
}
