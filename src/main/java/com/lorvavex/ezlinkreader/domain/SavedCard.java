/*
 * Holds a card's details and recent transactions as read from the local SQLite card database, and
 * writes scan results back to it. Static methods act on the card and card_transaction tables,
 * keyed by can. getSavedCards and getCard build SavedCard objects from rows, nameCard and
 * deleteCard change rows, and saveCardTransactions merges a freshly scanned CEPASCard into both
 * tables. The database keeps dates as epoch milliseconds, while the object keeps expiry and
 * creation as whole seconds in an int.
 */
package com.lorvavex.ezlinkreader.domain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvavex.ezlinkreader.cepas.CEPASCard;
import com.lorvavex.ezlinkreader.cepas.CEPASPurse;
import com.lorvavex.ezlinkreader.cepas.Utils;
import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.DBHelper;
import com.lorvavex.ezlinkreader.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SavedCard implements Card {
	
	private String name;
	private String can;
	private String csn;
	private int cepasVersion;
	private int autoLoadAmount;
	private int balance;
	/**
	 * Seconds since the epoch. setExpiryDate drops the milliseconds, and getExpiryDate widens the
	 * value to long before multiplying back.
	 */
	private int expiryDate;
	private int creationDate;
	private Date scanDate;
	private int status;
	/**
	 * Count of this card's stored card_transaction rows as last written by saveCardTransactions.
	 * It is not the size of transactions, which getCard caps by preference.
	 */
	private int transactionCount;
	/**
	 * Filled only by getCard; getSavedCards leaves it empty.
	 */
	private final List<Transaction> transactions = new ArrayList<Transaction>();
	
	@Override
	public String getCAN() {
		return can;
	}

	public void setCAN(String can) {
		this.can = can;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCSN() {
		return csn;
	}

	public void setCSN(String csn) {
		this.csn = csn;
	}
	
	@Override
	public int getCepasVersion() {
		return cepasVersion;
	}

	public void setCepasVersion(int cepasVersion) {
		this.cepasVersion = cepasVersion;
	}

	@Override
	public int getAutoLoadAmount() {
		return autoLoadAmount;
	}

	public void setAutoLoadAmount(int autoLoadAmount) {
		this.autoLoadAmount = autoLoadAmount;
	}

	@Override
	public String getSerialNumber() {
		// The serial number is the CAN itself.
		return can;
	}

	@Override
	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	@Override
	public Date getExpiryDate() {
		// Cast to long before multiplying so the product does not overflow int; e.g. 1700000000
		// becomes 1700000000000 ms.
		return new Date((long)expiryDate * 1000);
	}

	@Override
	public List<Transaction> getTransactions() {
		return transactions;
	}
	
	@Override
	public List<Transaction> getAllTransactions(Context context) {
		// The context is not used; this returns the same list as getTransactions, holding only
		// what getCard loaded.
		return transactions;
	}
	
	public void setExpiryDate(Date expiryDate) {
		// Integer division truncates, so 1700000000999 ms is held as 1700000000 s.
		this.expiryDate = (int)(expiryDate.getTime() / 1000);
	}

	@Override
	public Date getCreationDate() {
		return new Date((long)creationDate * 1000);
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = (int)(creationDate.getTime() / 1000);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(int transactionCount) {
		this.transactionCount = transactionCount;
	}

	public Date getScanDate() {
		return scanDate;
	}

	public void setScanDate(Date scanDate) {
		this.scanDate = scanDate;
	}

	public static List<SavedCard> getSavedCards(Context context) {
		List<SavedCard> savedCards = new ArrayList<SavedCard>();
		// Reads every card row without transactions; the column order here must match the indexes
		// read below.
		Cursor cursor = DBHelper.getCardDatabase(context).rawQuery("select name,can,csn,cepas_version,auto_reload_amount,balance,expiry_date,creation_date,status,trans_count,scan_date from card", null);
		while (cursor.moveToNext()) {
			SavedCard newSavedCard = new SavedCard();
			newSavedCard.setName(cursor.getString(0));
			newSavedCard.setCAN(cursor.getString(1));
			newSavedCard.setCSN(cursor.getString(2));
			newSavedCard.setCepasVersion(cursor.getInt(3));
			newSavedCard.setAutoLoadAmount(cursor.getInt(4));
			newSavedCard.setBalance(cursor.getInt(5));
			// The column holds epoch milliseconds, which setExpiryDate turns into seconds.
			newSavedCard.setExpiryDate(new Date(cursor.getLong(6)));
			newSavedCard.setCreationDate(new Date(cursor.getLong(7)));
			newSavedCard.setStatus(cursor.getInt(8));
			newSavedCard.setTransactionCount(cursor.getInt(9));
			newSavedCard.setScanDate(new Date(cursor.getLong(10)));
			savedCards.add(newSavedCard);
		}
		cursor.close();
		// Orders by display name, so unnamed cards sort as "Card ****" plus their last four CAN
		// characters; String.compareTo is case-sensitive.
		Collections.sort(savedCards, new Comparator<SavedCard>() {
			@Override
			public int compare(SavedCard lhs, SavedCard rhs) {
				return lhs.getDisplayName().compareTo(rhs.getDisplayName());
			}
		});
		return savedCards;
	}

	public static String getCardName(Context context, String can) {
		Cursor cursor = DBHelper.getCardDatabase(context).rawQuery("select name from card where can=?", new String[] { can });
		// Stays null when no row matches can.
		String result = null;
		if (cursor.moveToNext()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}
	
	public static SavedCard getCard(Context context, String can) {
		return getCard(context, can, true);
	}
	
	/*
	 * for forReading = true, loads maximumTransactionForReading
	 * for forReading = false, loads maximumTransactionForStorage
	 */
	public static SavedCard getCard(Context context, String can, boolean forReading) {
		// Stays null when no card row matches, and then no transaction query runs.
		SavedCard result = null;
		
		SQLiteDatabase db = DBHelper.getCardDatabase(context);
		// load card details 
		Cursor cursor = db.rawQuery("select name,can,csn,cepas_version,auto_reload_amount,balance,expiry_date,creation_date,status,trans_count,scan_date from card where can=?", new String[] { can });
		if (cursor.moveToNext()) {
			result = new SavedCard();
			result.setName(cursor.getString(0));
			result.setCAN(cursor.getString(1));
			result.setCSN(cursor.getString(2));
			result.setCepasVersion(cursor.getInt(3));
			result.setAutoLoadAmount(cursor.getInt(4));
			result.setBalance(cursor.getInt(5));
			result.setExpiryDate(new Date(cursor.getLong(6)));
			result.setCreationDate(new Date(cursor.getLong(7)));
			result.setStatus(cursor.getInt(8));
			result.setTransactionCount(cursor.getInt(9));
			result.setScanDate(new Date(cursor.getLong(10)));
		}
		cursor.close();
		// load transactions
		if (result != null) {
			// Newest first, capped at the reading or storage preference. The limit is formatted
			// into the SQL as a number, while can stays a bound argument.
			cursor = db.rawQuery(String.format("select trans_date,type,amount,data from card_transaction where can=? order by trans_date desc limit %d",
					forReading ? 
						Preferences.getMaximumTransactionsForReading(context) :
						Preferences.getMaximumTransactionsForStorage(context)), 
					new String[] { can });
			while (cursor.moveToNext()) {
				// Column order trans_date, type, amount, data matches the insert in
				// saveCardTransactions.
				Transaction newTransaction = TransactionHelper.newTransaction(
						cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3));
				result.transactions.add(newTransaction);
			}
			cursor.close();
		}
		return result;
	}

	public static void nameCard(Context context, String can, String name) {
		Logger.debug("#: naming card: %s: %s", can, name);
		// The name is trimmed before storing, so a null name throws here.
		DBHelper.getCardDatabase(context).execSQL("update card set name=? where can=?", new String[] { name.trim(), can });
	}

	public static void deleteCard(Context context, String can) {
		Logger.debug("#: deleting card: %s", can);
		SQLiteDatabase db = DBHelper.getCardDatabase(context);
		// Transaction rows go first, then the card row; both statements are keyed only by can.
		db.execSQL("delete from card_transaction where can=?", new String[] { can });
		db.execSQL("delete from card where can=?", new String[] { can });
	}

	public String getDisplayName() {
		// Example: name "  " and can "1234567890123456" gives "Card ****3456". A blank or null
		// name needs a can of at least four characters, else substring throws.
		return (name != null && !name.trim().isEmpty()) ? name.trim() : String.format("Card ****%s", can.substring(can.length() - 4));
	}

	/**
	 * Stores the scanned transactions and card details in the database.
	 * @return number of scanned transactions minus the stored ones they replaced, or 0 on error
	 */
	public static int saveCardTransactions(Context context, CEPASCard card) {
		// On success the result is scanned minus replaced. E.g. 10 scanned transactions spanning a
		// window that already held 7 stored rows returns 3; rows later trimmed by the storage
		// limit are not subtracted.
		int savedTransactionsCount = 0;
		int deletedTransactionsCount = 0;
		try {
			SQLiteDatabase db = DBHelper.getCardDatabase(context);
			// Sentinels, so the first scanned date becomes both bounds.
			long minDate = Long.MAX_VALUE;
			long maxDate = Long.MIN_VALUE;
			CEPASPurse cardPurse = card.getPurse();
			Logger.debug("#: saving transaction to database ..");
			// With no scanned transactions nothing is deleted or inserted, but the card row is
			// still updated or created.
			if (card.getTransactions().size() > 0) {
				// get min and max date of transactions in scanned
				for (Transaction newTrans : card.getTransactions()) {
					long transLongDate = newTrans.getDate().getTime();
					if (transLongDate < minDate) minDate = transLongDate;
					if (transLongDate > maxDate) maxDate = transLongDate;
				}
				// query stored transaction count between min and max date (for calculating how many rows were affected)
				Cursor cursor = db.rawQuery("select count(*) from card_transaction where can=? and trans_date>=? and trans_date<=?",
						new String[] { card.getSerialNumber(), String.valueOf(minDate), String.valueOf(maxDate) });
				if (cursor.moveToNext()) {
					// Counted before the delete so the return value can discount rows that the
					// rescan merely replaces.
					deletedTransactionsCount = cursor.getInt(0);
				}
				cursor.close();
				// clear existing transaction within min and max date
				Logger.debug("#: clearing records between %s and %s..", new Date(minDate).toString(), new Date(maxDate).toString());
				// Every stored row in the inclusive window is replaced by the scanned set, so
				// rescanning a card adds no duplicates; stored rows outside the window are kept.
				db.execSQL("delete from card_transaction where can=? and trans_date>=? and trans_date<=?",
						new String[] { card.getSerialNumber(), String.valueOf(minDate), String.valueOf(maxDate) });
				// insert (all) new transactions
				for (Transaction newTrans : card.getTransactions()) {
					// Dates go in as epoch milliseconds, the unit getCard reads back. After this
					// loop, LIMIT -1 OFFSET N in the trim selects every row after the newest N, so
					// at most N rows per card remain.
					db.execSQL("insert into card_transaction (can,trans_date,type,amount,data) values (?,?,?,?,?)",
							new String[] { card.getSerialNumber(),
										String.valueOf(newTrans.getDate().getTime()),
										String.valueOf(newTrans.getType()),
										String.valueOf(newTrans.getRawAmount()),
										newTrans.getData() });
				}
				// delete (all except) most recent rows exceeding limit
				db.execSQL(String.format("delete from card_transaction where rowid in (select rowid from card_transaction where can=? order by trans_date desc limit -1 offset %d)",
						Preferences.getMaximumTransactionsForStorage(context)),
						new String[] {card.getSerialNumber()});
			}
			// total trans count
			int totalTransactions = 0;
			{
				// query stored transactions
				Cursor cursor = db.rawQuery("select count(*) from card_transaction where can=?",
						new String[] { card.getSerialNumber() });
				// count(*) always yields one row, so the moveToNext result need not be checked.
				cursor.moveToNext();
				totalTransactions = cursor.getInt(0);
				cursor.close();
			}
			// check if card exists in database already
			boolean existingCardExist = false;
			{
				Cursor cursor = db.rawQuery("select 1 from card where can=?", new String[] { card.getSerialNumber() });
				// Only whether a row exists matters, hence select 1.
				existingCardExist = cursor.moveToNext();
				cursor.close();
			}
			// An update leaves name, csn, cepas_version and creation_date as first inserted. The
			// insert supplies no name, so getDisplayName falls back to the CAN digits.
			if (existingCardExist) {
				// update card
				db.execSQL("update card set balance=?, auto_reload_amount=?, expiry_date=?, status=?, trans_count=?, scan_date=? where can=?",
						new String[] { String.valueOf(cardPurse.getPurseBalance()),
									String.valueOf(cardPurse.getAutoLoadAmount()),
									String.valueOf(cardPurse.getPurseExpiryDate().getTime()),
									String.valueOf(cardPurse.getPurseStatus()),
									String.valueOf(totalTransactions),
									String.valueOf(new Date().getTime()),
									Utils.getHexString(cardPurse.getCAN(), "") });
			} else {
				// insert card
				db.execSQL("insert into card (can,csn,cepas_version,auto_reload_amount,balance,expiry_date,creation_date,status,trans_count,scan_date) values (?,?,?,?,?,?,?,?,?,?)",
						new String[] { Utils.getHexString(cardPurse.getCAN(), ""),
									Utils.getHexString(cardPurse.getCSN(), ""),
									String.valueOf(cardPurse.getCepasVersion()),
									String.valueOf(cardPurse.getAutoLoadAmount()),
									String.valueOf(cardPurse.getPurseBalance()),
									String.valueOf(cardPurse.getPurseExpiryDate().getTime()),
									String.valueOf(cardPurse.getPurseCreationDate().getTime()),
									String.valueOf(cardPurse.getPurseStatus()),
									String.valueOf(totalTransactions),
									String.valueOf(new Date().getTime()) });
			}
			// Reached only when every statement above ran without throwing.
			savedTransactionsCount = card.getTransactions().size();
		} catch (Exception e) {
			// Any exception, including a null purse, is logged and reported as 0, which callers
			// cannot tell apart from a scan that added nothing new.
			Logger.error(e);
			return 0;
		}
		// Can be negative when the window held more stored rows than were scanned.
		return savedTransactionsCount - deletedTransactionsCount;
	}

}
