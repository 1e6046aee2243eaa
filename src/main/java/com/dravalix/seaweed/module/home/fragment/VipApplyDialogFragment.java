/*
 * Collects a name and an ID card number in a centered dialog and posts them to the VIP
 * authorization endpoint. submit checks both fields, puts them in the shared map and calls
 * Api.post. On success it sets the cached user's grade to 1, passes the user back to
 * GlobalData.setUserBean and dismisses the dialog; on failure it shows the server message when
 * there is one. onStart sizes and centers the dialog window.
 */
package com.dravalix.seaweed.module.home.fragment;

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

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseDialogFragment;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;

public class VipApplyDialogFragment extends BaseDialogFragment {
    private EditText etName;
    private EditText etIdCard;
    private TextView tvSubmit;

    /**
     * Reused across submits; each submit overwrites both keys, so no earlier values stay under
     * them.
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>();

    public static VipApplyDialogFragment newInstance() {
        Bundle args = new Bundle();
        VipApplyDialogFragment fragment = new VipApplyDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vip_apply_dialog_fragment;
    }

    @Override
    protected void initView(@NonNull View view) {
        super.initView(view);
        etName = view.findViewById(R.id.et_name);
        etIdCard = view.findViewById(R.id.et_id_card);
        tvSubmit = view.findViewById(R.id.tv_submit);
    }

    @Override
    protected void setListener(@NonNull View view) {
        super.setListener(view);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        String id_card_no = etIdCard.getText().toString().trim();
        // Both inputs are trimmed first, so whitespace-only entries count as empty; the name is
        // checked before the ID number, and either one missing stops the request with a toast.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(context, "请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(id_card_no)) {
            ToastUtils.showToast(context, "请输入身份证号");
            return;
        }
        map.put("name", name);
        map.put("id_card_no", id_card_no);
        Api.post(HttpUrlList.USERS_AUTH_VIP, TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(context, "开通成功");
                // Changes the in-memory user held by GlobalData and hands it to setUserBean, so
                // code reading GlobalData.userBean afterwards sees grade 1.
                GlobalData.userBean.grade = 1;
                GlobalData.setUserBean(GlobalData.userBean);
                dismiss();
            }

            @Override
            public void onFailure(int code, String message) {
                // A null or empty message shows no toast, and the dialog stays open for another
                // try.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(context, message);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touching outside the window cancels the dialog.
            getDialog().setCanceledOnTouchOutside(true);
            WindowManager manager = window.getWindowManager();
            Display display = manager.getDefaultDisplay();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.CENTER;
            wlp.dimAmount = 0.55f;
            wlp.windowAnimations = R.style.CenterDialog_AnimationStyle;
            // Width is 327/375 of the display width: a 1080-pixel display gives 1080*327/375 =
            // 941.76, which the cast truncates to 941.
            wlp.width = (int) (display.getWidth() * 327 / 375.0f);
            window.setAttributes(wlp);
        }
    }
}
