/*
 * Resolves a theme attribute to its raw data, following references; if resolution fails, the
 * untouched TypedValue's data, 0, is returned.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {

    public static int getColor(Context context, int colorRes) {
        TypedValue typedColor = new TypedValue();
        boolean result = context.getTheme().resolveAttribute(colorRes, typedColor, true);
        Logger.debug("#: resolved color: %d: %s", typedColor.data, result);
        return typedColor.data;
    }
}
