/*
 * Checks that StyledTextBuilder, read through the Spanned API, places each colour or bold span
 * exactly over the text it appends. Empty or null text must be skipped without leaving a span.
 * Bold appends must keep separate spans.
 */
package com.dalvetia.text;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyledTextBuilderTest {

    @Test public void spansCoverOnlyTheirTextAndEmptyTextIsSkipped() {
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.appendColored("Hello", 0xFFFF0000);
        builder.append(" ");
        builder.appendBold("Bob");
        // Empty and null text must add neither characters nor spans, so exactly one span of each
        // kind remains.
        builder.appendBold("");
        builder.appendColored(null, 0xFF00FF00);
        builder.append("!");

        assertEquals("Hello Bob!", builder.toString());
        ForegroundColorSpan[] colors = builder.getSpans(0, builder.length(), ForegroundColorSpan.class);
        assertEquals(1, colors.length);
        assertEquals(0xFFFF0000, colors[0].getForegroundColor());
        // "Hello" covers 0 to 5 and the space is at 5, so "Bob" runs from 6 to 9.
        assertEquals(0, builder.getSpanStart(colors[0]));
        assertEquals(5, builder.getSpanEnd(colors[0]));
        StyleSpan[] bold = builder.getSpans(0, builder.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(6, builder.getSpanStart(bold[0]));
        assertEquals(9, builder.getSpanEnd(bold[0]));
        // Exclusive ends mean text later inserted at either edge of "Bob" is not made bold.
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder.getSpanFlags(bold[0]));
    }

    /**
     * Two bold appends with the same style must not merge into one span.
     */
    @Test public void eachBoldAppendKeepsItsOwnSpan() {
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.appendBold("Hi");
        builder.append(" and ");
        builder.appendBold("Bye");

        StyleSpan[] bold = builder.getSpans(0, builder.length(), StyleSpan.class);
        assertEquals(2, bold.length);
        assertEquals(0, builder.getSpanStart(bold[0]));
        assertEquals(2, builder.getSpanEnd(bold[0]));
        // "Hi" covers 0 to 2 and " and " adds five characters, so "Bye" starts at 7.
        assertEquals(7, builder.getSpanStart(bold[1]));
    }
}
