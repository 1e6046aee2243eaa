/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.api), not served: a web page to share. */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
