/*
 * Maps a card's CAN to a display issuer name and a card image by its first four digits, and
 * formats a 16-character CAN or CSN into groups of four. Both lookups fall back to the generic
 * CEPAS string or image for a null card, a null CAN, a CAN that is not exactly 16 characters long,
 * or an unknown prefix.
 */
package com.lorvavex.ezlinkreader.domain;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Analytics;

public class CardHelper {
    /**
     * Returns the issuer name string for the card's prefix. Prefixes 8000 and 8009 both yield the
     * concession name and 8008 the senior concession name; for example a CAN starting 1111 gives
     * the issuer_nets_flashpay string.
     */
    public static String getIssuer(Context context, Card card) {
        String issuer;
        if (card == null || card.getCAN() == null || card.getCAN().length() != 16) {
            return context.getString(R.string.issuer_cepas);
        }
        // The issuer is identified by the first four digits of the CAN
        String prefix = card.getCAN().substring(0, 4);
        // Stays -1 when no case matches, which falls through to the generic CEPAS name.
        int prefixIndex = -1;
        switch (prefix) {
            case "1000":
                prefixIndex = 0;
                break;
            case "1002":
                prefixIndex = 1;
                break;
            case "1009":
                prefixIndex = 2;
                break;
            case "1111":
                prefixIndex = 3;
                break;
            case "8000":
                prefixIndex = 4;
                break;
            case "8008":
                prefixIndex = 5;
                break;
            case "8009":
                prefixIndex = 6;
                break;
        }
        if (prefixIndex == 0) {
            return context.getString(R.string.issuer_ez_link);
        }
        if (prefixIndex == 1) {
            return context.getString(R.string.issuer_ez_charms);
        }
        if (prefixIndex == 2) {
            issuer = context.getString(R.string.issuer_ez_link_co_brand);
        } else if (prefixIndex == 3) {
            issuer = context.getString(R.string.issuer_nets_flashpay);
        } else if (prefixIndex != 4) {
            if (prefixIndex != 5) {
                return prefixIndex != 6 ? context.getString(R.string.issuer_cepas) : context.getString(R.string.issuer_concession);
            }
            return context.getString(R.string.issuer_concession_senior);
        } else {
            issuer = context.getString(R.string.issuer_concession);
        }
        return issuer;
    }

    /**
     * Uses the same prefix mapping as getIssuer but returns a mipmap resource id; 8000 and 8009
     * both give the concession image.
     */
    public static int getIssuerCardImageResourceId(Context context, Card card) {
        int imageResourceId;
        if (card == null || card.getCAN() == null || card.getCAN().length() != 16) {
            return R.mipmap.card_cepas;
        }
        String prefix = card.getCAN().substring(0, 4);
        int prefixIndex = -1;
        switch (prefix) {
            case "1000":
                prefixIndex = 0;
                break;
            case "1002":
                prefixIndex = 1;
                break;
            case "1009":
                prefixIndex = 2;
                break;
            case "1111":
                prefixIndex = 3;
                break;
            case "8000":
                prefixIndex = 4;
                break;
            case "8008":
                prefixIndex = 5;
                break;
            case "8009":
                prefixIndex = 6;
                break;
        }
        if (prefixIndex == 0) {
            imageResourceId = R.mipmap.card_ez_link;
        } else if (prefixIndex == 1) {
            return R.mipmap.card_ez_charms;
        } else {
            if (prefixIndex == 2) {
                return R.mipmap.card_ez_link_co_brand;
            }
            if (prefixIndex == 3) {
                return R.mipmap.card_nets_flashpay;
            }
            if (prefixIndex == 4) {
                return R.mipmap.card_concession;
            }
            if (prefixIndex == 5) {
                return R.mipmap.card_concession_senior;
            }
            if (prefixIndex != 6) {
                // Only a well-formed CAN with an unknown prefix is reported, with its first eight
                // digits; a missing or malformed CAN returns the default earlier without
                // reporting.
                Analytics.trackUnknownCardIssuer(card.getCAN().substring(0, 8));
                imageResourceId = R.mipmap.card_cepas;
            } else {
                imageResourceId = R.mipmap.card_concession;
            }
        }
        return imageResourceId;
    }

    /**
     * Splits a 16-character string into four space-separated groups of four, so 1000123456789012
     * becomes 1000 1234 5678 9012; null or any other length comes back unchanged.
     */
    public static String formatCANCSN(String str) {
        if (str == null || str.length() != 16) {
            return str;
        }
        return String.format("%s %s %s %s", str.substring(0, 4), str.substring(4, 8), str.substring(8, 12), str.substring(12));
    }
}
