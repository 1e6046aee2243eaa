/*
 * Shares one Weibo message as soon as the activity is created. onCreate registers a
 * WbShareHandler, fills a WeiboMultiMessage with an image, a text and a web page card built by the
 * three private getters, and sends it. The result comes back through onNewIntent, where the
 * handler passes it to the success, cancel or fail callback, and each of these shows a toast.
 */
package com.dravalix.seaweed.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dravalix.common.utils.ToastUtils;
import com.dravalix.seaweed.R;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WBShareActivity extends Activity implements WbShareCallback {


    private String shareUrl = "https://share.example/article/details";
    private WbShareHandler wbShareHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is kept in a field because onNewIntent needs the same instance to read the
        // share result, and registerApp runs before any message is sent.
        wbShareHandler = new WbShareHandler(this);
        wbShareHandler.registerApp();
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

        weiboMultiMessage.imageObject = getImageObj();
        weiboMultiMessage.textObject = getTextObj();
        weiboMultiMessage.mediaObject = getWebpageObj();

        wbShareHandler.shareMessage(weiboMultiMessage, false);
    }

    private BaseMediaObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "标题";
        mediaObject.description = "萌趣用着真的是好啊！";

        // The logo is decoded here and again in getImageObj, so the card thumbnail and the
        // attached image each get their own bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_golden);
        mediaObject.setThumbImage(bitmap);
        // 设置缩略图
        mediaObject.actionUrl = shareUrl;

        return mediaObject;
    }


    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "我在萌趣里发现了的一个不错的商品，赶快来看看把。";
        return textObject;
    }


    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo_golden);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing this sends the outcome to the three WbShareCallback methods below.
        wbShareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtils.showToast(this, "分享成功");
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.showToast(this, "分享取消");
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.showToast(this, "分享失败");
    }
}
