package com.lorvavex.ezlinkreader.cepas;

import java.util.Arrays;
import java.util.Date;

/**
 * CEPAS purse record (SS 518) as returned by READ PURSE: version, status, balance, auto-load
 * amount, CAN, CSN, expiry and creation dates and the number of history records.
 */
public class CEPASPurse {

    // 1 Jan 1995 00:00 Singapore time (UTC+8), the day 0 of the purse dates, in epoch milliseconds
    private static final long CEPAS_EPOCH_MILLIS = 788889600000L;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final int cepasVersion;
    private final int purseStatus;
    private final int purseBalance;
    private final int autoLoadAmount;
    private final byte[] can;
    private final byte[] csn;
    private final Date purseExpiryDate;
    private final Date purseCreationDate;
    private final int historyRecordCount;

    CEPASPurse(byte[] purseData) {
        cepasVersion = purseData[0] & 0xff;
        purseStatus = purseData[1] & 0xff;
        // Shifting the 24-bit value up and back down sign-extends it, so FF FE 0C gives -500.
        purseBalance = (getInt24(purseData, 2) << 8) >> 8;
        autoLoadAmount = getInt24(purseData, 5);
        can = Arrays.copyOfRange(purseData, 8, 16);
        csn = Arrays.copyOfRange(purseData, 16, 24);
        purseExpiryDate = getDate(purseData, 24);
        purseCreationDate = getDate(purseData, 26);
        historyRecordCount = purseData[40] & 0xff;
    }

    private static int getInt24(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 16) | ((data[offset + 1] & 0xff) << 8) | (data[offset + 2] & 0xff);
    }

    private static Date getDate(byte[] data, int offset) {
        int days = ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
        return new Date(CEPAS_EPOCH_MILLIS + days * DAY_MILLIS);
    }

    public int getCepasVersion() {
        return cepasVersion;
    }

    public int getPurseStatus() {
        return purseStatus;
    }

    /**
     * Balance in cents, negative when the purse is overdrawn.
     */
    public int getPurseBalance() {
        return purseBalance;
    }

    public int getAutoLoadAmount() {
        return autoLoadAmount;
    }

    public byte[] getCAN() {
        return can;
    }

    public byte[] getCSN() {
        return csn;
    }

    public Date getPurseExpiryDate() {
        return purseExpiryDate;
    }

    public Date getPurseCreationDate() {
        return purseCreationDate;
    }

    public int getHistoryRecordCount() {
        return historyRecordCount;
    }
}
