/*
 * Receives the WeChat SDK's callback intent, lets IWXAPI.handleIntent dispatch it to onResp, and
 * finishes right after dispatch. Results reach the rest of the app only as EventBus MessageEvents,
 * so a listener must already be registered when the callback arrives.
 */
package com.dravalix.seaweed.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.config.Constant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls back here: a log-in result is posted as "wx_login" with its code, a share result
 * as "wx_share" with its error code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A failed or cancelled log-in posts nothing, so a waiting log-in screen gets no event.
        // Every response that is not a log-in, successful or not, posts "wx_share" with the raw
        // errCode; ERR_OK is 0.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new MessageEvent<>("wx_login", ((SendAuth.Resp) resp).code));
            }
        } else {
            EventBus.getDefault().post(new MessageEvent<>("wx_share", resp.errCode));
        }
    }
}
