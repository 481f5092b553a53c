/*
 * Builds styled text in two passes. The append methods collect plain text in a StringBuilder and
 * record each group of spans with its position. build then makes a SpannableStringBuilder from the
 * text and applies the recorded spans in append order. Positions are offsets into the whole text,
 * not into the appended piece.
 */
package com.galmetia.smartclient.util;

import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class TextSpanBuilder {
    private StringBuilder text = new StringBuilder();

    private List<SpanEntry> spanEntries = new ArrayList<SpanEntry>();

    /**
     * start and end are kept as given and read against the whole built text. An end not above
     * start makes the span run from start for this piece's length, so appendSpan("ab", 5, 5, s)
     * covers 5 to 7. Without spans only the text is appended.
     */
    public TextSpanBuilder appendSpan(String text, int start, int end, ParcelableSpan... spans) {
        if (null != spans && spans.length > 0) {
            spanEntries.add(new SpanEntry(text, start, end, spans));
        }
        this.text.append(text);
        return this;
    }

    public TextSpanBuilder appendSpanFromEnd(String text, ParcelableSpan... spans) {
        if (null != spans && spans.length > 0) {
            // The current length becomes the start, and end stays 0, so applySpans covers exactly
            // the appended piece. After "Hi " (3 chars), appending "Bob" gives a span from 3 to 6.
            spanEntries.add(new SpanEntry(text, this.text.length(), spans));
        }
        this.text.append(text);
        return this;
    }

    public SpannableStringBuilder build() {
        // Each call makes a new SpannableStringBuilder from the current text. setSpan throws
        // IndexOutOfBoundsException if a recorded range runs past the text's end.
        SpannableStringBuilder builder = new SpannableStringBuilder(
                text.toString());
        for (SpanEntry entry : spanEntries) {
            entry.applySpans(builder);
        }
        return builder;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    private static class SpanEntry {
        private final String text;
        private final int start;
        /**
         * Not final, because the shorter constructor leaves it unassigned at its default 0.
         */
        private int end;
        private final ParcelableSpan[] spans;

        public SpanEntry(final String text, final int start, final int end,
                         final ParcelableSpan... spans) {
            super();
            this.spans = spans;
            this.text = text;
            this.start = start;
            this.end = end;
        }

        /**
         * This form of this constructor takes no end parameter, so the length
         * of the text is used as the end. This is for the case when appending
         * spans, when the end is the end of the appended text.
         */
        public SpanEntry(String text, int start, ParcelableSpan... spans) {

            this.spans = spans;
            this.text = text;
            this.start = start;
        }

        public void applySpans(SpannableStringBuilder builder) {
            if (null == builder) {
                return;
            }

            for (ParcelableSpan span : spans) {
                // With SPAN_INCLUSIVE_EXCLUSIVE, text later inserted at the span's start joins the
                // span, but text inserted at its end does not.
                if (end <= start) {
                    // no end is specified, use all text (see the second
                    // constructor)
                    builder.setSpan(span, start, start + text.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    builder.setSpan(span, start, end,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
