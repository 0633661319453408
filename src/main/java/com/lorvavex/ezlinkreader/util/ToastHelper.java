/*
 * Shows long toasts with a custom background and white text, keeping at most one on screen. Each
 * new toast cancels the previous one, which a static field shared by all callers remembers.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavex.ezlinkreader.R;

public class ToastHelper {

    private static Toast lastToast;

    public static void toast(Context context, int resId) {
        if (context != null) {
            toast(context, context.getString(resId));
        }
    }

    public static void toast(Context context, String message) {
        try {
            cancelAllToast();

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

            // Styling is best effort: getView returns null for text toasts on newer Android
            // releases, and the resulting exception is swallowed so the toast still shows with its
            // default look.
            try {
                View view = toast.getView();
                Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.toast);
                TextView textView = view.findViewById(android.R.id.message);

                view.setBackground(backgroundDrawable);
                textView.setTextColor(Color.WHITE);
            }
            catch (Exception ignored) {
            }

            toast.show();
            // Stored only after show succeeds, so cancelAllToast acts on the toast last shown.
            lastToast = toast;
        }
        catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void cancelAllToast() {
        try {
            if (lastToast != null) {
                Logger.debug("#: cancelling previous toast..");
                lastToast.cancel();
                lastToast = null;
            }
        }
        catch (Exception ignored) {
            Logger.error("#: fail to cancel previous toast");
        }
    }
}
