package com.lorvavex.ezlinkreader.domain;

import com.lorvavex.ezlinkreader.transactions.BusRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.MrtRefundTransaction;
import com.lorvavex.ezlinkreader.transactions.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction filter utility.
 */
public class TransactionFilter {
  /**
   * Filter MRT refund transactions together with the transactions they offset.
   *
   * @param input Transaction list to filter.
   * @return The filtered transaction list.
   */
  public static List<Transaction> filterMRTRefund(List<Transaction> input) {
    List<Transaction> output = new ArrayList<>(input.size());
    Transaction prevTransaction = null;
    // Each item is compared only with the item kept just before it. The time check is previous
    // minus current, so it holds whenever the refund is dated at most 15 minutes after the next
    // item.
    for (Transaction transaction : input) {
      // If an MRT refund is followed within 15 minutes by a transaction with the opposite amount,
      // drop both of them.
      if (prevTransaction instanceof MrtRefundTransaction &&
          prevTransaction.getDate().getTime() - transaction.getDate().getTime() <= 15 * 60 * 1000 &&
          prevTransaction.getAmount() + transaction.getAmount() == 0) {
        // Removes the refund that was already added; the offsetting transaction itself is never
        // added.
        output.remove(output.size() - 1);
        // Cleared so the next item cannot pair with a refund that has already been consumed.
        prevTransaction = null;
        continue;
      }

      output.add(transaction);
      prevTransaction = transaction;
    }

    // Drop a trailing refund transaction.
    if (output.size() > 0) {
      Transaction lastTransaction = output.get(output.size() - 1);
      if (lastTransaction instanceof BusRefundTransaction || lastTransaction instanceof MrtRefundTransaction) {
        output.remove(output.size() - 1);
      }
    }

    return output;
  }
}
