/*
 * Click callback that passes the view, its position and a type string.
 */
package com.dravalix.common.callback;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position, String type);
}
