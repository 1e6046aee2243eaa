/*
 * Shows a bottom-anchored panel that registers a share link for one item with the server, then
 * sends that link to a WeChat chat or timeline or to a QQ friend or Qzone, and lets the owner
 * delete the item. initData builds a share code and reads the ShareModel extra, and initView posts
 * them through createUrl. Only after that post succeeds do the four WeChat and QQ buttons build
 * the link and share it. WeChat sharing loads a thumbnail on an IO thread and sends on the main
 * thread, and its result arrives as an EventBus event, while QQ results reach the IUiListener
 * methods through onActivityResult.
 */
package com.dravalix.seaweed;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.dravalix.common.base.BaseActivity;
import com.dravalix.common.base.MessageEvent;
import com.dravalix.common.bean.ShareModel;
import com.dravalix.common.config.Constant;
import com.dravalix.common.config.GlobalData;
import com.dravalix.common.config.HttpUrlList;
import com.dravalix.common.network.Api;
import com.dravalix.common.network.HttpResult;
import com.dravalix.common.network.OnServerCallBack;
import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.module.home.HomeActivity;
import com.dravalix.seaweed.utils.RouteUtils;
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

/**
 * @FileName ShareActivity
 * @Description 分享页面
 */
public class ShareActivity extends BaseActivity implements IUiListener {

    /**
     * 分享日志
     */
    public static final int KEY_SHARE_TYPE_LOG = 1;
    /**
     * 分享问答
     */
    public static final int KEY_SHARE_TYPE_QUESTIONS = 2;
    /**
     * 分享url是否可用
     */
    private Boolean isUrlavailable = false;
    /**
     * 分享url
     */
    private String shareUrl = "";
    /**
     * 分享的参数
     */
    private ShareModel shareModel;
    /**
     * 微信
     */
    private IWXAPI wxapi;
    /**
     * 加载分享图片的订阅
     */
    private Disposable disposable;
    /**
     * Tencent实例
     */
    private Tencent tencent;
    /**
     * 分享code
     */
    private String share_code;
    /**
     * 分享类型
     */
    private int share_type = 0;
    /**
     * 请求参数
     */
    private ArrayMap<Object, Object> map = new ArrayMap<>(4);

    /**
     * tv_share_wx_friend 微信好友
     */
    private TextView tvShareWxFriend;
    /**
     * tv_share_wx_circle 微信朋友圈
     */
    private TextView tvShareWxCircle;
    /**
     * tv_share_weibo 微博
     */
    private TextView tvShareWeibo;
    /**
     * tv_share_qq_friend qq好友
     */
    private TextView tvShareQqFriend;
    /**
     * tv_share_qq_space qq空间
     */
    private TextView tvShareQqSpace;
    /**
     * tv_share_copy_link 复制链接
     */
    private TextView tvShareCopyLink;
    /**
     * tv_share_complaint 投诉
     */
    private TextView tvShareComplaint;
    /**
     * tv_share_back_home 返回首页
     */
    private TextView tvShareBackHome;
    /**
     * tv_cancel 取消按钮
     */
    private TextView tvCancel;

    @Override
    protected int getLayoutId() {
        return R.layout.share_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // Joins a fixed prefix, the user's mobile number and the current milliseconds, so each
        // opening of the page gets a new code; GlobalData.userInfoBean must already be set when
        // this runs.
        share_code = "haicao" + GlobalData.userInfoBean.getMobile() + System.currentTimeMillis();
        // The caller must pass a ShareModel under the "ShareModel" key, because setViewData,
        // createUrl and the share methods read it without a null check.
        shareModel = (ShareModel) getIntent().getSerializableExtra("ShareModel");
    }

    @Override
    protected void initView() {
        super.initView();
        // createUrl runs before the views are looked up because it needs only shareModel and
        // share_code, so initData must already have run.
        createUrl();
        tvShareWxFriend = (TextView) findViewById(R.id.tv_share_wx_friend);
        tvShareWxCircle = (TextView) findViewById(R.id.tv_share_wx_circle);
        tvShareWeibo = (TextView) findViewById(R.id.tv_share_weibo);
        tvShareQqFriend = (TextView) findViewById(R.id.tv_share_qq_friend);
        tvShareQqSpace = (TextView) findViewById(R.id.tv_share_qq_space);
        tvShareCopyLink = (TextView) findViewById(R.id.tv_share_copy_link);
        tvShareComplaint = (TextView) findViewById(R.id.tv_share_complaint);
        tvShareBackHome = (TextView) findViewById(R.id.tv_share_back_home);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);


    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Equality is tested from GlobalData.UUID, so a null uuid on the model hides the view;
        // clicking the view shown here leads to deleteConfirm.
        if (GlobalData.UUID.equals(shareModel.uuid)) {//如果是自己分享的内容会显示删除
            tvShareComplaint.setVisibility(View.VISIBLE);
        } else {
            tvShareComplaint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();

        // Cancel closes the panel without any server call.
        tvCancel.setOnClickListener(v -> finish());
        tvShareComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirm();
            }
        });
        tvShareBackHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome();
            }
        });
        tvShareCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });
        tvShareQqFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isUrlavailable turns true only after createUrl's post succeeds, so a tap before
                // the reply or after a failure shows the wait toast instead of sharing a link that
                // was not registered.
                if (isUrlavailable) {
                    // The link is rebuilt from share_code with format=html on each tap, so every
                    // channel shares the code that createUrl registered.
                    shareUrl = HttpUrlList.getBaseUrl(HttpUrlList.SHARE_URL + share_code + "?format=html");
                    shareQQ(true);
                } else {
                    ToastUtils.showToast(mContext, "正在创建链接  请稍后");
                }
            }
        });
        tvShareQqSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUrlavailable) {
                    shareUrl = HttpUrlList.getBaseUrl(HttpUrlList.SHARE_URL + share_code + "?format=html");
                    // false selects the Qzone branch of shareQQ.
                    shareQQ(false);
                } else {
                    ToastUtils.showToast(mContext, "正在创建链接  请稍后");
                }

            }
        });
        tvShareWxFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isUrlavailable) {
                    shareUrl = HttpUrlList.getBaseUrl(HttpUrlList.SHARE_URL + share_code + "?format=html");
                    shareWX(true);
                } else {
                    ToastUtils.showToast(mContext, "正在创建链接  请稍后");
                }

            }
        });
        tvShareWxCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUrlavailable) {
                    shareUrl = HttpUrlList.getBaseUrl(HttpUrlList.SHARE_URL + share_code + "?format=html");
                    // false makes shareWX post to the timeline rather than a chat.
                    shareWX(false);
                } else {
                    ToastUtils.showToast(mContext, "正在创建链接  请稍后");
                }
            }
        });
        tvShareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the link is built here; no share is sent, and the toast reports the
                // function as not open.
                shareUrl = HttpUrlList.getBaseUrl(HttpUrlList.SHARE_URL + share_code + "?" + "format=html");
                ToastUtils.showToast(mContext, "该功能暂未开放");
            }
        });

    }

    private void copyLink() {
        // No link is copied; the button only shows a toast.
        ToastUtils.showToast(mContext, "该功能暂未开放");
    }

    /**
     * 删除确认提示框
     */
    private void deleteConfirm() {

        // Without a model there is no item to identify, so the dialog is not shown.
        if (shareModel == null) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setMessage("确定要删除?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除操作
                        delete();
                    }
                }).show();
    }

    /**
     * 删除
     */
    private void delete() {
        String url = "";
        // Only the two item types defined above map to a delete path; for any other item_type, url
        // stays empty and no request is sent.
        if (shareModel.item_type == KEY_SHARE_TYPE_LOG) {
            url = "log/dels/";
            // clear drops the item_id, item_type, share_code and share_type keys that createUrl
            // left in the shared map, so only the id key is posted.
            map.clear();
            map.put("log_id", shareModel.item_id);
        } else if (shareModel.item_type == KEY_SHARE_TYPE_QUESTIONS) {
            url = "question/dels/";
            map.clear();
            map.put("question_id", shareModel.item_id);
        }
        if (!TextUtils.isEmpty(url)) {
            Api.post(url, TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
                @Override
                public void onSuccess(Object data) {
                    ToastUtils.showToast(mContext, "删除成功");
                    // On success the page heads home: RouteUtils opens the home activity, and
                    // gotoHome also starts HomeActivity.
                    RouteUtils.openHomeActivity(mContext);
                    gotoHome();
                }

                @Override
                public void onFailure(int code, String message) {
                    // The server message is shown when present, otherwise a generic failure text.
                    ToastUtils.showToast(mContext, TextUtils.isEmpty(message) ? "删除失败" : message);
                }
            });
        }
    }

    /**
     * 返回首页
     */
    private void gotoHome() {
        // Starts HomeActivity with a plain intent and does not finish this panel.
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
    }


    /**
     * 分享微信
     *
     * @param isFriend true：分享到微信好友，false：分享到微信朋友圈
     */
    private void shareWX(boolean isFriend) {
        // The WeChat API object is created on first use and reused for later taps.
        if (wxapi == null) {
            //app注册微信
            wxapi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        }
        // Without the client installed, nothing is loaded or sent.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.showToast(mContext, "你还未安装微信客户端");
            return;
        }
        // getShareBitmap makes a blocking network call, so it runs on an IO thread, and the send
        // happens on the main thread. The subscription is kept so onDestroy can dispose it if the
        // panel closes first. Errors end the chain with no message.
        disposable = Observable.<byte[]>create(emitter -> {
            ShareActivity.this.getShareBitmap(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((bytes) -> {
            shareWX(isFriend, bytes);
        }, (throwable) -> {
        });
    }

    /**
     * 获取分享的bitmap
     */
    private void getShareBitmap(ObservableEmitter<byte[]> emitter) {

        // An empty image URL, an empty body, bytes that decode to no image and an IOException each
        // fall back to the bundled icon, so the emitter gets one byte array in those cases too.
        if (!TextUtils.isEmpty(shareModel.share_image)) {
            Response response = null;
            try {
                // execute runs the request synchronously on the calling thread, which here is the
                // IO scheduler thread.
                response = OkGo.get(shareModel.share_image).execute();
                byte[] bytes = response.body().bytes();
                if (bytes.length > 0) {
                    //按2的倍数缩小图片，作为缩略图
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only the size is read into outWidth and
                    // outHeight, and no pixels are allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    int width_tmp = options.outWidth, height_tmp = options.outHeight;
                    int scale = 1;
                    // The sample size doubles while both halved sides stay at least 100. For
                    // 800x600 it goes to 400x300 (scale 2), then 200x150 (scale 4), and stops
                    // because 150/2 is 75, so the image decodes at about 200x150. Bytes that are
                    // not an image leave the sizes at -1, so scale stays 1, the decode returns
                    // null and the icon is used.
                    while (true) {
                        if (width_tmp / 2 < 100 || height_tmp / 2 < 100) {
                            break;
                        }
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    }

                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                    sampleOptions.inSampleSize = scale;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, sampleOptions);
                    // A failed decode also falls back to the icon, so this path emits exactly one
                    // array.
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

    private byte[] getDefaultBitmapBytes() {
        // The bundled icon is decoded and passed with recycle set, because this bitmap serves only
        // this encoding.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_desktop_log);
        return bmpToByteArray(bitmap, true);
    }

    private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 50 keeps the thumbnail small; recycling comes after compress because
        // compress still reads the pixels.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // The array is taken before close, and closing a ByteArrayOutputStream does not affect
        // data already written.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享微信
     *
     * @param isFriend true：分享到微信好友，false：分享到微信朋友圈
     */
    private void shareWX(boolean isFriend, byte[] bytes) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        // shareUrl was set by the click handler just before the thumbnail load began.
        wxWebpageObject.webpageUrl = shareUrl;


        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = shareModel.share_title;
        msg.description = shareModel.share_content;
        // thumbData carries the JPEG bytes from getShareBitmap, either the scaled image or the
        // fallback icon.
        msg.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "sea" followed by the current milliseconds, which keeps requests sent
        // from this page apart.
        req.transaction = buildTransaction("sea");
        req.message = msg;
        // true sends to a chat session, false to the timeline.
        req.scene = (isFriend) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // sendReq hands off to the WeChat client; the outcome comes back later through the
        // "wx_share" EventBus event handled in onBackInfo.
        wxapi.sendReq(req);
    }

    /**
     * 根据时间戳建立一个唯一的标识
     *
     * @param type 标识前缀
     * @return 标识
     */
    private String buildTransaction(final String type) {
        // With type "sea" at 12345 ms the result is "sea12345"; an empty or null type yields the
        // milliseconds alone.
        return (TextUtils.isEmpty(type)) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 分享QQ
     *
     * @param isFriend true：分享到qq好友，false：分享到qq空间
     */
    private void shareQQ(boolean isFriend) {
        if (tencent == null) {
            // The Tencent instance is built on first use with the application context and then
            // reused.
            tencent = Tencent.createInstance(Constant.QQ_APP_ID, getApplicationContext());
        }
        Bundle bundle = new Bundle();
        if (isFriend) {
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareModel.share_title);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareModel.share_content);
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareModel.share_image);
            // This activity is passed as the listener, so the outcome calls onComplete, onError or
            // onCancel below.
            tencent.shareToQQ(this, bundle, this);
        } else {
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareModel.share_title);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareModel.share_content);
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            ArrayList<String> images = new ArrayList<>();
            images.add(shareModel.share_image);
            // Qzone takes the image under the same key but as a list of URLs, here holding the
            // single share_image.
            bundle.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, images);
            tencent.shareToQzone(this, bundle, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK returns its result through this activity result; forwarding it with this as
        // listener is what triggers the IUiListener methods.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    /**
     * 创建分享的url
     */
    private void createUrl() {
        // These four keys are posted to SHARE_URL. share_type stays at its default 0 because
        // nothing in this class assigns it.
        map.put("item_id", shareModel.item_id);
        map.put("item_type", shareModel.item_type);
        map.put("share_code", share_code);
        map.put("share_type", share_type);

        Api.post(HttpUrlList.SHARE_URL, TAG, map, new OnServerCallBack<HttpResult<Object>, Object>() {
            @Override
            public void onSuccess(Object data) {
                // Setting the flag enables the four WeChat and QQ buttons.
                isUrlavailable = true;
            }

            @Override
            public void onFailure(int code, String message) {
                // The buttons stay blocked, so later taps show the wait toast.
                isUrlavailable = false;
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(mContext, "分享失败");
                } else {
                    ToastUtils.showToast(mContext, message);
                }
            }
        });
    }

    /**
     * 分享成功
     */
    @Override
    public void onComplete(Object o) {

    }

    /**
     * 分享失败
     */
    @Override
    public void onError(UiError uiError) {
        // The SDK's error code is appended to the failure text.
        ToastUtils.showToast(mContext, "分享失败" + uiError.errorCode);
    }

    /**
     * 分享取消
     */
    @Override
    public void onCancel() {
        ToastUtils.showToast(mContext, "分享取消");
    }


    /**
     * Runs on the main thread because it shows toasts; the activity is registered in onStart and
     * unregistered in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackInfo(MessageEvent event) {
        if (event != null) {
            // Only the "wx_share" tag is handled, and its data must be an Integer error code.
            // ERR_OK shows nothing, user cancel shows the cancel toast, and any other code shows
            // the failure toast.
            if (event.tag.equals("wx_share")) {
                Integer data = (Integer) event.data;
                // The Integer is unboxed for the comparisons with the int codes.
                if (data != BaseResp.ErrCode.ERR_OK) {
                    if (data == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        ToastUtils.showToast(mContext, "分享取消");
                    } else {
                        ToastUtils.showToast(mContext, "分享失败");
                    }
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Width fills the screen, height wraps the content and gravity puts the window at the
        // bottom, giving the panel look; this runs in onStart, so it applies each time the
        // activity becomes visible.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // onStart can run several times, and EventBus throws on a second register of the same
        // subscriber, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops onBackInfo from being called on a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Disposing a pending thumbnail load keeps its subscriber from sending a WeChat request
        // after the panel is gone.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
                disposable = null;
            }
        }
    }
}
