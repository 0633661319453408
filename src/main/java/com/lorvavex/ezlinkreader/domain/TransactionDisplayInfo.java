/*
 * A single row model for a transaction list: each constructor fixes the display type and fills
 * only the fields that type uses, leaving the rest null or zero. The date and the amount come from
 * the wrapped transaction when there is one, otherwise from the stored date or zero. Summary rows
 * carry a description and a nested list of child rows, so the rows form a tree. The display type
 * is final, while the other fields are set only in the constructors and never changed afterwards.
 */
package com.lorvavex.ezlinkreader.domain;

import com.lorvavex.ezlinkreader.transactions.BusRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.BusTransaction;
import com.lorvavex.ezlinkreader.transactions.BusTripTransaction;
import com.lorvavex.ezlinkreader.transactions.Transaction;

import java.util.Date;
import java.util.List;

/**
 * Data object which contains all information to display.
 */
public class TransactionDisplayInfo {
  public static final int DISPLAY_TYPE_DATE = 0;
  public static final int DISPLAY_TYPE_BALANCE = 1;
  public static final int DISPLAY_TYPE_SUMMARY = 2;
  public static final int DISPLAY_TYPE_MRT_TRIP = 3;
  public static final int DISPLAY_TYPE_BUS_TRIP = 4;
  public static final int DISPLAY_TYPE_SIMPLE = 5;

  /**
   * Counts the types numbered 0 to 5. DISPLAY_TYPE_TRANSACTION is 100, so it falls outside this
   * count.
   */
  public static final int TOTAL_DISPLAY_TYPES = 6;

  public static final int DISPLAY_TYPE_TRANSACTION = 100;

  private final int displayType;
  private Date date;
  private String description;
  private Transaction transaction;

  private int credit;
  private int debit;

  private List<TransactionDisplayInfo> displayInfos;

  public TransactionDisplayInfo(Date date) {
    displayType = DISPLAY_TYPE_DATE;
    this.date = date;
  }

  public TransactionDisplayInfo(int credit, int debit) {
    displayType = DISPLAY_TYPE_BALANCE;
    this.credit = credit;
    this.debit = debit;
  }

  public TransactionDisplayInfo(Transaction transaction) {
    displayType = DISPLAY_TYPE_TRANSACTION;
    this.transaction = transaction;
  }

  /**
   * Merges the bus tap-in and its refund into one BusTripTransaction, so this row holds the pair
   * as a single transaction.
   */
  public TransactionDisplayInfo(BusTransaction tapIn, BusRefundTransaction refund) {
    displayType = DISPLAY_TYPE_TRANSACTION;
    this.transaction = new BusTripTransaction(tapIn, refund);
  }

  public TransactionDisplayInfo(String description, List<TransactionDisplayInfo> infos) {
    displayType = DISPLAY_TYPE_SUMMARY;
    this.description = description;
    this.displayInfos = infos;
  }

  public int getDisplayType() {
    return displayType;
  }

  public Date getDate() {
    // A wrapped transaction takes precedence. Date-only rows return the stored date, and balance
    // and summary rows return null.
    return transaction != null ? transaction.getDate() : date;
  }

  public String getDescription() {
    return description;
  }

  public int getAmount() {
    // Returns 0 when there is no transaction, or when the transaction reports that its amount is
    // not applicable.
    return transaction != null && transaction.isAmountApplicable() ? transaction.getAmount() : 0;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  public int getCredit() {
    return credit;
  }

  public int getDebit() {
    return debit;
  }

  public List<TransactionDisplayInfo> getDisplayInfos() {
    return displayInfos;
  }
}
