/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.api), not served: the text, image and link of one share. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
