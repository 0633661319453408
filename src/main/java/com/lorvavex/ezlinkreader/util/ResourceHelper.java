/*
 * Reads a raw resource into one string, line by line.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceHelper {

    public static String getAllText(Context context, int textRes) {
        try {
            InputStream inputStream = context.getResources().openRawResource(textRes);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
                // Every line gets a trailing '\n', so CRLF endings become LF and a non-empty
                // resource always ends with a newline; an IOException yields null instead of
                // partial text.
                builder.append('\n');
            }

            inputStream.close();
            return builder.toString();
        }
        catch (IOException ignored) {
            return null;
        }
    }
}
