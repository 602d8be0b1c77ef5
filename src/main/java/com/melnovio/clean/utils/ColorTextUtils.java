package com.melnovio.clean.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Coloured parts of a text.
 */
public class ColorTextUtils {

    /** text with every occurrence of each part drawn in color. */
    public static SpannableString colorize(int color, String text, String... parts) {
        SpannableString result = new SpannableString(text);
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            int start = text.indexOf(part);
            while (start >= 0) {
                result.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, start + part.length());
            }
        }
        return result;
    }
}
