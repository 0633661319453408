/*
 * Stand-in for a physical CEPAS card (not available here): answers the reader's APDUs (SELECT
 * CEPAS DF, READ PURSE, READ HISTORY) from purse fields and history records that its caller gives.
 * It reaches the app through ShadowCepasIsoDep, found by the id of the Tag that toTag() makes.
 */
package com.lorvavex.ezlinkreader.stubs;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.lorvavex.ezlinkreader.cepas.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulated CEPAS card. Records are answered newest first, whatever the order they were added in.
 */
public class SimulatedCepasCard {

    // 1 Jan 1995 00:00 Singapore time (UTC+8), the card's epoch, in epoch milliseconds
    private static final long CEPAS_EPOCH_MILLIS = 788889600000L;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final byte[] SELECT_CEPAS_DF = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x40, 0x00};
    private static final byte[] READ_PURSE = {(byte) 0x90, 0x32, 0x03, 0x00, 0x00};
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] WRONG_LENGTH = {0x67, 0x00};
    private static final byte[] FILE_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] RECORD_NOT_FOUND = {0x6A, (byte) 0x83};
    private static final byte[] UNKNOWN_INS = {0x6D, 0x00};

    // tag id (hex) -> card, read by ShadowCepasIsoDep
    private static final Map<String, SimulatedCepasCard> cards = new HashMap<String, SimulatedCepasCard>();

    private final boolean cepas;
    private byte[] can;
    private byte[] csn = new byte[8];
    private int balance;
    private int autoLoadAmount;
    private Date creationDate;
    private Date expiryDate;
    private final List<byte[]> records = new ArrayList<byte[]>();
    private boolean connected;

    /**
     * @param can          16 hex digits, e.g. "1009000012345678" (the tag id is the CAN too)
     * @param balance      cents, may be negative
     * @param creationDate creation date (only the day, in Singapore time, is kept)
     * @param expiryDate   expiry date (only the day, in Singapore time, is kept)
     */
    public SimulatedCepasCard(String can, int balance, Date creationDate, Date expiryDate) {
        this.cepas = true;
        this.can = fromHex(can);
        this.balance = balance;
        this.creationDate = creationDate;
        this.expiryDate = expiryDate;
    }

    private SimulatedCepasCard() {
        this.cepas = false;
    }

    /**
     * An IsoDep tag of a card without the CEPAS application: it answers 6A 82 to every command.
     */
    public static Tag notCepasTag(String id) {
        return new SimulatedCepasCard().register(fromHex(id));
    }

    /**
     * A tag with NfcA only, so IsoDep.get(tag) returns null.
     */
    public static Tag nfcATag(String id) {
        return Tag.createMockTag(fromHex(id), new int[] {TagTechnology.NFC_A}, new Bundle[] {new Bundle()}, 0);
    }

    /**
     * The card bound to this tag's id, or null.
     */
    public static synchronized SimulatedCepasCard forTag(Tag tag) {
        return cards.get(Utils.getHexString(tag.getId(), ""));
    }

    /**
     * An IsoDep tag for this card; the card replaces any card registered before with the same CAN.
     */
    public Tag toTag() {
        return register(can);
    }

    private Tag register(byte[] id) {
        synchronized (SimulatedCepasCard.class) {
            cards.put(Utils.getHexString(id, ""), this);
        }
        return Tag.createMockTag(id, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0);
    }

    /** @param csn 16 hex digits (default all zero) */
    public SimulatedCepasCard setCsn(String csn) {
        this.csn = fromHex(csn);
        return this;
    }

    /** @param autoLoadAmount cents (default 0) */
    public SimulatedCepasCard setAutoLoadAmount(int autoLoadAmount) {
        this.autoLoadAmount = autoLoadAmount;
        return this;
    }

    /**
     * Adds a history record.
     * @param type        the card's type byte, e.g. 0x30 (MRT) or 0x31 (bus); -126 and 0x82 are the same
     * @param amount      cents, signed 24 bits (fares are negative, top-ups positive)
     * @param date        transaction time (whole seconds are kept)
     * @param description up to 8 ASCII characters, e.g. "BGS-JUR" or "SVC 174"; longer is cut
     */
    public synchronized SimulatedCepasCard addRecord(int type, int amount, Date date, String description) {
        byte[] record = new byte[16];
        record[0] = (byte) type;
        putInt(record, 1, amount, 3);
        putInt(record, 4, (int) ((date.getTime() - CEPAS_EPOCH_MILLIS) / 1000), 4);
        byte[] text = description.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, record, 8, Math.min(8, text.length));
        records.add(record);
        return this;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    synchronized void connect() {
        connected = true;
    }

    synchronized void close() {
        connected = false;
    }

    /**
     * Answers one APDU: response data followed by the status word.
     */
    synchronized byte[] transceive(byte[] apdu) {
        if (!cepas) {
            return FILE_NOT_FOUND;
        }
        if (Arrays.equals(apdu, SELECT_CEPAS_DF)) {
            return OK;
        }
        if (Arrays.equals(apdu, READ_PURSE)) {
            return concat(purse(), OK);
        }
        // READ HISTORY: 90 32 03 <first record> 01 00 <Le = records * 16, at most 15 records>
        if (apdu.length == 7 && apdu[0] == (byte) 0x90 && apdu[1] == 0x32 && apdu[2] == 0x03
                && apdu[4] == 0x01 && apdu[5] == 0x00) {
            int first = apdu[3] & 0xff;
            int length = apdu[6] & 0xff;
            if (length == 0 || length % 16 != 0 || length > 15 * 16) {
                return WRONG_LENGTH;
            }
            List<byte[]> newestFirst = newestFirst();
            if (first >= newestFirst.size()) {
                return RECORD_NOT_FOUND;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = first; i < Math.min(newestFirst.size(), first + length / 16); i++) {
                out.write(newestFirst.get(i), 0, 16);
            }
            return concat(out.toByteArray(), OK);
        }
        return UNKNOWN_INS;
    }

    private List<byte[]> newestFirst() {
        List<byte[]> sorted = new ArrayList<byte[]>(records);
        // stable: records of the same second keep the order they were added in
        Collections.sort(sorted, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] lhs, byte[] rhs) {
                return Long.compare(getInt(rhs, 4) & 0xffffffffL, getInt(lhs, 4) & 0xffffffffL);
            }
        });
        return sorted;
    }

    /**
     * The purse record, SS 518 layout, with no issuer data.
     */
    private byte[] purse() {
        byte[] purse = new byte[63];
        purse[0] = 2; // CEPAS version
        purse[1] = 1; // purse status: enabled
        putInt(purse, 2, balance, 3);
        putInt(purse, 5, autoLoadAmount, 3);
        System.arraycopy(can, 0, purse, 8, 8);
        System.arraycopy(csn, 0, purse, 16, 8);
        putInt(purse, 24, days(expiryDate), 2);
        putInt(purse, 26, days(creationDate), 2);
        purse[40] = (byte) records.size();
        return purse;
    }

    private static int days(Date date) {
        return (int) Math.floor((date.getTime() - CEPAS_EPOCH_MILLIS) / (double) DAY_MILLIS);
    }

    private static void putInt(byte[] data, int offset, int value, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }

    private static int getInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static byte[] concat(byte[] data, byte[] status) {
        byte[] result = new byte[data.length + status.length];
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(status, 0, result, data.length, status.length);
        return result;
    }

    private static byte[] fromHex(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
