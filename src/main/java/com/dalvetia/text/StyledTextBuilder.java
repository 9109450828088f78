/*
 * Adds appends that style only the newly added text and return the builder for chaining.
 */
package com.dalvetia.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class StyledTextBuilder extends SpannableStringBuilder {

    public StyledTextBuilder appendBold(CharSequence text) {
        return appendSpan(text, new StyleSpan(Typeface.BOLD));
    }

    public StyledTextBuilder appendColored(CharSequence text, int color) {
        return appendSpan(text, new ForegroundColorSpan(color));
    }

    private StyledTextBuilder appendSpan(CharSequence text, Object span) {
        // Null or empty text is skipped, so no zero-length span is added.
        if (TextUtils.isEmpty(text)) {
            return this;
        }

        final int start = length();

        super.append(text);

        // The span covers only the new range: 3 characters added after a length of 6 span 6 to 9.
        // Exclusive ends keep later appends unstyled.
        setSpan(span, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return this;
    }
}
