package com.dravalix.common.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

public class SpannableStringUtils {

    /**
     * Colours the characters from start (inclusive) to end (exclusive).
     */
    public static CharSequence getSpannableString(String s, int start, int end, int color) {
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The drawable replaces the last character of the text; a null drawable leaves the text as it is.
     */
    public static CharSequence getImageStr(String s, Drawable drawable) {
        SpannableString spannableString = new SpannableString(s);
        if (drawable != null && s.length() > 0) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            spannableString.setSpan(new ImageSpan(drawable), s.length() - 1, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
