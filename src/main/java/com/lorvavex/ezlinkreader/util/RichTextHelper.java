/*
 * Turns an HTML string into styled text for a TextView. One builder replaces chosen links with
 * in-app click handlers; the other recolours and resizes bold and italic runs. Both read the spans
 * that Html.fromHtml creates and add or swap spans over the same range with the same flags.
 */
package com.lorvavex.ezlinkreader.util;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.Map;

public class RichTextHelper {

    public static SpannableStringBuilder buildRichTextWithLinks(String baseText, Map<String, Runnable> runnableMapper) {
        CharSequence sequence = Html.fromHtml(baseText);
        SpannableStringBuilder builder = new SpannableStringBuilder(sequence);

        int length = sequence.length();
        URLSpan[] urlSpanList = builder.getSpans(0, length, URLSpan.class);

        for (URLSpan urlSpan : urlSpanList) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);

            // Links are matched by their exact href, and a link with no map entry stays an
            // ordinary URLSpan. For example, href "about" with a map key "about" turns that link
            // into a span whose click runs the mapped Runnable instead of opening a URL.
            if (runnableMapper.containsKey(urlSpan.getURL())) {
                Runnable handler = runnableMapper.get(urlSpan.getURL());
                ClickableSpan clickable =  new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Exceptions from the handler, including those from a null Runnable
                            // stored under the key, are caught so a tap never passes them on; only
                            // the message is logged.
                            handler.run();
                        }
                        catch (Exception e) {
                            Logger.error("#: error in link handler: %s", e.getMessage());
                        }
                    }
                };

                builder.setSpan(clickable, start, end, flags);
                // The URLSpan is removed so only the new ClickableSpan reacts to a tap on that
                // range.
                builder.removeSpan(urlSpan);
            }
        }

        return builder;
    }

    public static SpannableStringBuilder buildRichTextWithEnlargedText(String baseText, float boldSizeMultiplier, int boldColor, int italicColor) {
        CharSequence sequence = Html.fromHtml(baseText);
        SpannableStringBuilder builder = new SpannableStringBuilder(sequence);

        int length = sequence.length();
        StyleSpan[] styleSpanList = builder.getSpans(0, length, StyleSpan.class);

        for (StyleSpan styleSpan : styleSpanList) {
            int start = builder.getSpanStart(styleSpan);
            int end = builder.getSpanEnd(styleSpan);
            int flags = builder.getSpanFlags(styleSpan);
            int style = styleSpan.getStyle();

            // Bold spans are enlarged by the multiplier and tinted, so 1.5f shows bold text at one
            // and a half times its size in boldColor; italic spans are only tinted. A BOLD_ITALIC
            // style matches neither case, and the original StyleSpans stay, so the text keeps its
            // bold or italic style.
            switch (style) {
                case Typeface.BOLD:
                    builder.setSpan(new RelativeSizeSpan(boldSizeMultiplier), start, end, flags);
                    builder.setSpan(new ForegroundColorSpan(boldColor), start, end, flags);
                    break;

                case Typeface.ITALIC:
                    builder.setSpan(new ForegroundColorSpan(italicColor), start, end, flags);
                    break;
            }
        }

        return builder;
    }
}
