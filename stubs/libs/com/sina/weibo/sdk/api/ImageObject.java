/* Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk.api), not served: the image of a share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    public byte[] imageData;

    /**
     * Keeps the image as JPEG bytes; a null bitmap leaves no image.
     */
    public void setImageObject(Bitmap bitmap) {
        imageData = bitmap == null ? null : BaseMediaObject.jpeg(bitmap);
    }
}
