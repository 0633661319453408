package com.lorvavex.ezlinkreader.cepas;

/**
 * Byte helpers for CEPAS data.
 */
public class Utils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two uppercase hex digits per byte, the separator between bytes. {0x10, 0x0A} with "" gives
     * "100A".
     */
    public static String getHexString(byte[] b, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(HEX_DIGITS[(b[i] >> 4) & 0x0f]);
            result.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return result.toString();
    }
}
