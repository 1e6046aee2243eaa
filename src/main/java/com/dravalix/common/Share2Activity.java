/*
 * Bottom-anchored share sheet that sends the link in a ShareModel to WeChat chats or Moments, QQ
 * chats or Qzone, the clipboard, or back to the home screen. initData reads the model from the
 * starting intent, initView binds the buttons, and setListener wires each one to its action.
 * WeChat sharing first fetches and shrinks a thumbnail on an IO thread, then sends the request on
 * the main thread; its outcome comes back as an EventBus event handled in onBackInfo. QQ outcomes
 * come through onActivityResult into this activity's IUiListener callbacks. The bus is registered
 * in onStart and released in onDestroy, where the pending thumbnail work is also cancelled.
 */
package com.dravalix.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.ShareModel;
import com.dravalix.common.config.Constant;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.yrouterapi.YRouter;
import com.lzy.okgo.OkGo;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Share2Activity extends BaseActivity implements IUiListener {


    private TextView tvShareWxFriend;
    private TextView tvShareWxCircle;
    private TextView tvShareWeibo;
    private TextView tvShareQqFriend;
    private TextView tvShareQqSpace;
    private TextView tvShareCopyLink;
    private TextView tvShareBackHome;
    private TextView tvCancel;

    /**
     * Set once in initData and read by every share path for the title, summary and image.
     */
    private ShareModel shareModel;
    /**
     * 分享的链接地址
     */
    private String shareUrl = "";

    /**
     * Holds the most recent thumbnail subscription so onDestroy can cancel it.
     */
    private Disposable disposable;
    /**
     * Created on the first WeChat share and reused after that.
     */
    private IWXAPI wxapi;
    /**
     * Created on the first QQ share from the application context, so it does not hold this
     * activity.
     */
    private Tencent tencent;

    @Override
    protected int getLayoutId() {
        return R.layout.share2_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // The starting intent must carry a ShareModel under this key; if it does not, the next
        // line dereferences null and the screen crashes at startup.
        shareModel = (ShareModel) getIntent().getSerializableExtra("ShareModel");
        // shareWX and shareQQ read this copied field, while copyLink reads shareModel.shareUrl
        // directly; both hold the same value unless one is reassigned.
        shareUrl = shareModel.shareUrl;
    }

    @Override
    protected void initView() {
        super.initView();

        tvShareWxFriend = findViewById(R.id.tv_share_wx_friend);
        tvShareWxCircle = findViewById(R.id.tv_share_wx_circle);
        tvShareWeibo = findViewById(R.id.tv_share_weibo);
        tvShareQqFriend = findViewById(R.id.tv_share_qq_friend);
        tvShareQqSpace = findViewById(R.id.tv_share_qq_space);
        tvShareCopyLink = findViewById(R.id.tv_share_copy_link);
        tvShareBackHome = findViewById(R.id.tv_share_back_home);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Cancel only closes the sheet and shares nothing.
        tvCancel.setOnClickListener(v->this.finish());
        //返回主页
        tvShareBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome();
            }
        });

        //复制链接
        tvShareCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });

        //分享给QQ好友
        tvShareQqFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQ(true);
            }
        });

        //分享到QQ空间
        tvShareQqSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQQ(false);
            }
        });

        //分享给微信好友
        tvShareWxFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWX(true);
            }
        });

        //分享到朋友圈
        tvShareWxCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWX(false);
            }
        });

        //分享到微博
        tvShareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(mContext, "该功能暂未开放");
            }
        });

    }


    /**
     * 复制链接
     */
    private void copyLink() {
        ClipboardManager clipboardManager = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        // The label is null because only the URL text matters to whoever pastes it.
        ClipData clipData = ClipData.newPlainText(null,shareModel.shareUrl);
        // getSystemService can return null, so the failure toast covers that case instead of
        // crashing.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(clipData);
            ToastUtils.showCenterToast(mContext, "复制成功");
        } else {
            ToastUtils.showCenterToast(mContext, "复制失败");
        }
    }

    /**
     * Navigates by action name through YRouter; the sheet itself stays open.
     */
    private void gotoHome() {
        YRouter.getInstance()
                .action("router_app_home")
                .with(mContext)
                .navigation();
    }

    private void shareWX(boolean isFriend) {
        // Lazy creation means no WeChat API object exists until the user actually picks WeChat.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        }

        //判断是否安装微信客户端
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showToast(mContext, "你还未安装微信客户端");
            return;
        }

        // Kept so onDestroy can cancel it. An error reaching the subscriber shares nothing and is
        // toasted.
        disposable = Observable.<byte[]>create(emitter -> getShareBitmap(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bytes -> shareWX(isFriend, bytes), throwable -> {
                    ToastUtils.showToast(mContext, "分享失败");
                });
    }

    /**
     * Emits exactly one thumbnail. An empty image URL, an empty body, bytes that decode to no
     * image or an IOException fall back to the app icon.
     */
    private void getShareBitmap(ObservableEmitter<byte[]> emitter) {
        if (!TextUtils.isEmpty(shareModel.share_image)) {
            try {
                // OkGo's execute() is a blocking call, which is why this method runs under
                // subscribeOn(Schedulers.io()).
                Response response = OkGo.get(shareModel.share_image).execute();
                byte[] bytes = response.body().bytes();
                if (bytes.length > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the width and height without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    int width_tmp = options.outWidth;
                    int height_tmp = options.outHeight;
                    int scale = 1;
                    //容错处理，保证最小像素是100
                    while (true) {
                        if (width_tmp / 2 < 100 || height_tmp / 2 < 100)
                            break;
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    }
                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                    // The scale is always a power of two, which matches what inSampleSize expects.
                    sampleOptions.inSampleSize = scale;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, sampleOptions);
                    // A null bitmap means the full decode failed, so the app icon is sent instead.
                    emitter.onNext(bitmap != null ? bmpToByteArray(bitmap, true) : getDefaultBitmapBytes());
                } else {
                    emitter.onNext(getDefaultBitmapBytes());
                }
            } catch (IOException e) {
                emitter.onNext(getDefaultBitmapBytes());
            }
        } else {
            emitter.onNext(getDefaultBitmapBytes());
        }
    }

    /**
     * Decodes the launcher-style icon resource and compresses it the same way as a downloaded
     * image, so WeChat always gets JPEG bytes.
     */
    private byte[] getDefaultBitmapBytes() {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_desktop_log);
        return bmpToByteArray(bitmap, true);
    }

    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 50 keeps the thumbnail bytes small. When needRecycle is true, the bitmap
        // is recycled right after compression, so callers must not use it afterwards.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享到微信
     *
     * @param isFriend 是否分享给好友
     * @param bytes    图片字节
     */
    private void shareWX(boolean isFriend, byte[] bytes) {
        // Runs on the main thread through observeOn, after the thumbnail bytes are ready.
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = shareModel.share_title;
        msg.description = shareModel.share_content;
        msg.thumbData = bytes;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "sea" followed by the current millisecond count, which gives each
        // request its own identifier.
        req.transaction = buildTransaction("sea");
        req.message = msg;
        // The flag picks the scene: true sends to a chat session and false posts to the Moments
        // timeline.
        req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Only hands the request off. Success, failure or cancel is reported later through the
        // "wx_share" event in onBackInfo.
        wxapi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // An empty or null type yields just the millisecond count; otherwise the type is prefixed
        // to it.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享
     *
     * @param isFriend 是否分享给好友
     */
    private void shareQQ(boolean isFriend) {
        if (tencent == null) {
            tencent = Tencent.createInstance(Constant.QQ_APP_ID, getApplicationContext());
        }

        Bundle bundle = new Bundle();
        // Request type and the keys below are the parameter names the Tencent QQ share API reads.
        bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);//分享的类型。图文分享(普通分享)填 1
        bundle.putString("title", shareModel.share_title);// 分享的标题
        bundle.putString("summary", shareModel.share_content);// 分享的消息摘要
        bundle.putString("targetUrl", shareUrl);// 这条分享消息被好友点击后的跳转 URL
        // QQ chat takes a single image URL string, while Qzone takes a list under the same
        // "imageUrl" key.
        if (isFriend) {
            bundle.putString("imageUrl", shareModel.share_image);// 分享的图片URL
            // This activity is passed both as the launching activity and as the listener for the
            // result.
            tencent.shareToQQ(this, bundle, this);
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(shareModel.share_image);
            bundle.putStringArrayList("imageUrl", imageUrls);
            tencent.shareToQzone(this, bundle, this);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned result to the Tencent SDK, which calls back onComplete, onError or
        // onCancel on this listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError uiError) {
        // The SDK error code is appended so different failures can be told apart.
        ToastUtils.showToast(mContext, "分享失败" + uiError.errorCode);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(mContext, "分享取消");
    }


    /*接受微信分享回调*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        // Events with other tags are ignored, and a null tag on a non-null event would throw here.
        if (event != null && event.tag.equals("wx_share")) {
            // The payload must be an Integer holding a WeChat BaseResp error code; any other type
            // fails this cast.
            int data = (int) event.data;
            // 0 成功，-2 用户取消
            if (data != BaseResp.ErrCode.ERR_OK) {
                // Success (ERR_OK) falls through silently; cancel and every other code each get
                // their own toast.
                if (data == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtils.showToast(mContext, "分享取消");
                } else {
                    ToastUtils.showToast(mContext, "分享失败");
                }
            }
        }
    }



    /**
     * Full width, content height, pinned to the bottom. The isRegistered check guards
     * registration because onStart runs on every return to the screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from holding this finished activity. Disposing drops a
        // thumbnail result that would otherwise reach a destroyed screen.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
