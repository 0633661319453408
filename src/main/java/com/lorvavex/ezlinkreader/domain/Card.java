/*
 * Getter-only view of a stored-value card: identifiers, CEPAS version, balance, auto-load amount,
 * dates and transactions, the full transaction list also obtainable through a Context.
 */
package com.lorvavex.ezlinkreader.domain;

import android.content.Context;

import com.lorvavex.ezlinkreader.transactions.Transaction;

import java.util.Date;
import java.util.List;

public interface Card {
    List<Transaction> getAllTransactions(Context context);

    int getAutoLoadAmount();

    int getBalance();

    String getCAN();

    String getCSN();

    int getCepasVersion();

    Date getCreationDate();

    Date getExpiryDate();

    String getSerialNumber();

    List<Transaction> getTransactions();
}
