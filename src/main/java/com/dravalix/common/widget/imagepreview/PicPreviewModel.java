/*
 * Serializable payload that carries a start index and an image URL list to ImagePreviewActivity
 * through an Intent extra.
 */
package com.dravalix.common.widget.imagepreview;

import java.io.Serializable;
import java.util.List;

public class PicPreviewModel implements Serializable {
    public int position;///<当前显示第几张
    public List<String> imgUrls;///<全部图片
}
