/*
 * Collects a comment in a dialog anchored to the bottom of the screen and posts it to one of three
 * endpoints, chosen by the "type" argument and keyed by the "id" argument, so instances must come
 * from newInstance. A tap on send runs send(), which trims the text, refuses it if empty and
 * builds the request map. On success it toasts, hands the trimmed text to the optional callback
 * and dismisses. On failure it only shows the server's message and stays open. onStart restyles
 * the dialog window every time the fragment starts.
 */
package com.dravalix.seaweed.module.questions.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseDialogFragment;
import com.dravalix.common.callback.OnDataCallBack;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;

/**
 * Bottom input that writes a comment: on a journal ("comment_type_journal", the log id), a reply to
 * a journal comment ("comment_type_journal_answer", the comment id) or on an answer
 * ("comment_type_answer", the answer id). The callback runs once it is saved.
 */
public class CommentDialogFragment extends BaseDialogFragment {
    private EditText etComment;
    private TextView tvSend;
    private OnDataCallBack onDataCallBack;

    /**
     * Both values go into the fragment arguments rather than fields, so they are still there when
     * the system re-creates the fragment.
     */
    public static CommentDialogFragment newInstance(int id, String type) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        CommentDialogFragment fragment = new CommentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained between newInstance and show. A null callback is allowed;
     * it is then skipped on success.
     */
    public CommentDialogFragment setOnDataCallBack(OnDataCallBack onDataCallBack) {
        this.onDataCallBack = onDataCallBack;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comment_dialog_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        etComment = view.findViewById(R.id.et_comment);
        tvSend = view.findViewById(R.id.tv_send);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvSend.setOnClickListener(v -> send());
    }

    private void send() {
        // Whitespace-only input trims to an empty string and is refused before any request. The
        // trimmed text, not the raw one, is both posted and given to the callback.
        String text = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(context, "请输入评论内容");
            return;
        }
        // Relies on the arguments set by newInstance. A missing "id" reads as 0.
        int id = getArguments().getInt("id");
        String url;
        ArrayMap<Object, Object> map = new ArrayMap<>();
        // A missing or unknown type falls to default and posts an answer comment. Each endpoint
        // names its id and text fields differently; for example, type
        // "comment_type_journal_answer" with id 42 posts log_comment_id=42 and lbt_text=text to
        // log_comment_two/.
        switch (getArguments().getString("type", "")) {
            case "comment_type_journal":
                url = "log_comment/";
                map.put("log_id", id);
                map.put("lbc_text", text);
                break;
            case "comment_type_journal_answer":
                url = "log_comment_two/";
                map.put("log_comment_id", id);
                map.put("lbt_text", text);
                break;
            default:
                url = "answer_comment/";
                map.put("answer_id", id);
                map.put("content", text);
                break;
        }
        Api.post(url, TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(context, "评论成功");
                if (onDataCallBack != null) {
                    onDataCallBack.callBack(text);
                }
                // The dialog is dismissed only on success, so a failed post leaves the typed text
                // in place for another tap.
                dismiss();
            }

            @Override
            public void onFailure(int error_code, String msg) {
                // A failure with an empty message shows no toast at all.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(context, msg);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent background lets the layout draw its own shape. Gravity BOTTOM with
        // MATCH_PARENT width pins the dialog full width to the screen's bottom edge, and the slide
        // animation style comes from the common module's resources.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.windowAnimations = com.dravalix.common.R.style.BottomDialog_AnimationStyle;
            window.setAttributes(params);
        }
    }
}
