/*
 * Link movement for TextViews that catches any exception thrown while a touch is handled,
 * including one from a span's click handler, logs it, and reports the event as consumed.
 */
package com.lorvavex.ezlinkreader.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SafeLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            Logger.error(e);
            return true;
        }
    }
}
