package com.lorvavex.ezlinkreader.domain;

import android.content.Context;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Analytics;

/**
 * Maps the first four CAN characters to an issuer label and card image. Both methods must keep the
 * same prefix table.
 */
public class CardHelper {
    public static String getIssuer(Context context, Card card) {
        String string;
        // A null card, a null CAN, or a CAN that is not 16 characters falls back to the generic
        // CEPAS issuer.
        if (card == null || card.getCAN() == null || card.getCAN().length() != 16) {
            return context.getString(R.string.issuer_cepas);
        }
        // The issuer is identified by the first four digits of the CAN
        String substring = card.getCAN().substring(0, 4);
        // Any prefix not listed keeps -1 and yields the CEPAS label. Prefixes 8000 and 8009 both
        // give the concession label.
        int c = -1;
        switch (substring) {
            case "1000":
                c = 0;
                break;
            case "1002":
                c = 1;
                break;
            case "1009":
                c = 2;
                break;
            case "1111":
                c = 3;
                break;
            case "8000":
                c = 4;
                break;
            case "8008":
                c = 5;
                break;
            case "8009":
                c = 6;
                break;
        }
        if (c == 0) {
            return context.getString(R.string.issuer_ez_link);
        }
        if (c == 1) {
            return context.getString(R.string.issuer_ez_charms);
        }
        if (c == 2) {
            string = context.getString(R.string.issuer_ez_link_co_brand);
        } else if (c == 3) {
            string = context.getString(R.string.issuer_nets_flashpay);
        } else if (c != 4) {
            if (c != 5) {
                return c != 6 ? context.getString(R.string.issuer_cepas) : context.getString(R.string.issuer_concession);
            }
            return context.getString(R.string.issuer_concession_senior);
        } else {
            string = context.getString(R.string.issuer_concession);
        }
        return string;
    }

    /**
     * Same prefix table and fallback rules as getIssuer, returning a mipmap resource id instead.
     */
    public static int getIssuerCardImageResourceId(Context context, Card card) {
        int i;
        if (card == null || card.getCAN() == null || card.getCAN().length() != 16) {
            return R.mipmap.card_cepas;
        }
        String substring = card.getCAN().substring(0, 4);
        int c = -1;
        switch (substring) {
            case "1000":
                c = 0;
                break;
            case "1002":
                c = 1;
                break;
            case "1009":
                c = 2;
                break;
            case "1111":
                c = 3;
                break;
            case "8000":
                c = 4;
                break;
            case "8008":
                c = 5;
                break;
            case "8009":
                c = 6;
                break;
        }
        if (c == 0) {
            i = R.mipmap.card_ez_link;
        } else if (c == 1) {
            return R.mipmap.card_ez_charms;
        } else {
            if (c == 2) {
                return R.mipmap.card_ez_link_co_brand;
            }
            if (c == 3) {
                return R.mipmap.card_nets_flashpay;
            }
            if (c == 4) {
                return R.mipmap.card_concession;
            }
            if (c == 5) {
                return R.mipmap.card_concession_senior;
            }
            if (c != 6) {
                // Only a 16-character CAN with an unknown prefix is reported, and only its first
                // eight characters.
                Analytics.trackUnknownCardIssuer(card.getCAN().substring(0, 8));
                i = R.mipmap.card_cepas;
            } else {
                i = R.mipmap.card_concession;
            }
        }
        return i;
    }

    /**
     * Splits a 16-character string into four groups, e.g. "1234567812345678" becomes "1234 5678
     * 1234 5678". Null or any other length is returned unchanged.
     */
    public static String formatCANCSN(String str) {
        if (str == null || str.length() != 16) {
            return str;
        }
        return String.format("%s %s %s %s", str.substring(0, 4), str.substring(4, 8), str.substring(8, 12), str.substring(12));
    }
}
