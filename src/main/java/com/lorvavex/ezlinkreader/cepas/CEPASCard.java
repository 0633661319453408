package com.lorvavex.ezlinkreader.cepas;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.lorvavex.ezlinkreader.domain.Card;
import com.lorvavex.ezlinkreader.domain.Preferences;
import com.lorvavex.ezlinkreader.domain.SavedCard;
import com.lorvavex.ezlinkreader.domain.TransactionHelper;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A CEPAS card read over IsoDep: its purse and its history log, newest first as the card gives
 * them.
 */
public class CEPASCard implements Card {

    private static final byte[] SELECT_CEPAS_DF = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x40, 0x00};
    private static final byte[] READ_PURSE = {(byte) 0x90, 0x32, 0x03, 0x00, 0x00};
    private static final int RECORD_LENGTH = 16;
    private static final int MAX_RECORDS_PER_READ = 15;

    private final CEPASPurse purse;
    private final List<Transaction> transactions;

    private CEPASCard(CEPASPurse purse, List<Transaction> transactions) {
        this.purse = purse;
        this.transactions = transactions;
    }

    /**
     * Selects the CEPAS file, reads the purse and then the history log. Any status word other
     * than 90 00 throws an IOException. The IsoDep is closed in every case.
     */
    public static CEPASCard read(IsoDep isoDep) throws IOException {
        try {
            isoDep.connect();
            transceive(isoDep, SELECT_CEPAS_DF);
            CEPASPurse purse = new CEPASPurse(transceive(isoDep, READ_PURSE));
            int recordCount = purse.getHistoryRecordCount();
            Logger.debug("#: purse read, %d history records", recordCount);
            List<Transaction> transactions = new ArrayList<Transaction>();
            for (int first = 0; first < recordCount; first += MAX_RECORDS_PER_READ) {
                int records = Math.min(MAX_RECORDS_PER_READ, recordCount - first);
                byte[] history = transceive(isoDep, new byte[] {(byte) 0x90, 0x32, 0x03, (byte) first,
                        0x01, 0x00, (byte) (records * RECORD_LENGTH)});
                for (int offset = 0; offset + RECORD_LENGTH <= history.length; offset += RECORD_LENGTH) {
                    transactions.add(TransactionHelper.newTransaction(
                            Arrays.copyOfRange(history, offset, offset + RECORD_LENGTH)));
                }
            }
            Logger.debug("#: %d transactions read", transactions.size());
            return new CEPASCard(purse, transactions);
        } finally {
            isoDep.close();
        }
    }

    /**
     * Sends one command and returns the response without its status word, which must be 90 00.
     */
    private static byte[] transceive(IsoDep isoDep, byte[] command) throws IOException {
        byte[] response = isoDep.transceive(command);
        int length = response.length;
        if (length < 2 || response[length - 2] != (byte) 0x90 || response[length - 1] != 0x00) {
            throw new IOException(String.format("card answered %s to %s",
                    Utils.getHexString(response, " "), Utils.getHexString(command, " ")));
        }
        return Arrays.copyOf(response, length - 2);
    }

    public CEPASPurse getPurse() {
        return purse;
    }

    @Override
    public List<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * The card's transactions followed by the saved ones older than the card's oldest, capped at
     * the reading limit.
     */
    @Override
    public List<Transaction> getAllTransactions(Context context) {
        List<Transaction> result = new ArrayList<Transaction>(transactions);
        long oldest = Long.MAX_VALUE;
        for (Transaction transaction : transactions) {
            oldest = Math.min(oldest, transaction.getTimestamp());
        }
        SavedCard savedCard = SavedCard.getCard(context, getSerialNumber());
        if (savedCard != null) {
            for (Transaction transaction : savedCard.getTransactions()) {
                if (transaction.getTimestamp() < oldest) {
                    result.add(transaction);
                }
            }
        }
        int maximum = Preferences.getMaximumTransactionsForReading(context);
        if (result.size() > maximum) {
            return new ArrayList<Transaction>(result.subList(0, maximum));
        }
        return result;
    }

    @Override
    public int getAutoLoadAmount() {
        return purse.getAutoLoadAmount();
    }

    @Override
    public int getBalance() {
        return purse.getPurseBalance();
    }

    @Override
    public String getCAN() {
        return Utils.getHexString(purse.getCAN(), "");
    }

    @Override
    public String getCSN() {
        return Utils.getHexString(purse.getCSN(), "");
    }

    @Override
    public int getCepasVersion() {
        return purse.getCepasVersion();
    }

    @Override
    public Date getCreationDate() {
        return purse.getPurseCreationDate();
    }

    @Override
    public Date getExpiryDate() {
        return purse.getPurseExpiryDate();
    }

    /**
     * The CAN in hex, the key under which SavedCard stores this card.
     */
    @Override
    public String getSerialNumber() {
        return getCAN();
    }
}
