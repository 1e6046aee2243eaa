/* Stand-in for Android-PickerView (com.bigkoo.pickerview), not served: told the chosen date. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    // v is the view passed to show(View), or null.
    void onTimeSelect(Date date, View v);
}
