/*
 * Exports every saved card with its transactions into a zip holding data.json plus an MD5 of it in
 * digest.txt, then reads such a zip back and merges it into the card database. Restoring takes two
 * calls in order. First, prepareRestore parses and verifies the archive into a BackupInfo without
 * touching the database. Then restore writes the chosen cards inside one SQLite transaction. The
 * JSON field names written by backup are the ones prepareRestore reads, and both share toHex, so
 * the digest written and the digest checked use the same uppercase hex form.
 */
package com.lorvavex.ezlinkreader.domain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.lorvavex.ezlinkreader.transactions.Transaction;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.CacheHelper;
import com.lorvavex.ezlinkreader.util.DBHelper;
import com.lorvavex.ezlinkreader.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupManager {
    /**
     * Identifies the backup format; prepareRestore rejects any archive whose schema_name differs
     * from this exact string.
     */
    private static final String backupSchemaName = "com.lorvavex.ezlinkreader.schema.backup";

    /**
     * Returns the written zip, or null after any failure; on failure the exception goes to
     * Analytics and the partly written file is deleted.
     */
    public static File backup(Context context) {
        // The file name carries the local time to the second; CacheHelper decides where under the
        // export area the file is created.
        File newFile = CacheHelper.newFile(context, "export", String.format("SingCARD-%s.zip", new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date())));
        try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
            // Closing this zip stream at the end flushes the buffered compressed data before the
            // file stream is closed.
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            zipOutputStream.putNextEntry(new ZipEntry("data.json"));
            // The MD5 of data.json is stored in digest.txt for verification on restore
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The digest stream sits between the JSON writer and the zip entry, so the hash covers
            // exactly the uncompressed data.json bytes, which is what prepareRestore hashes when
            // it reads the entry back.
            JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(new DigestOutputStream(zipOutputStream, messageDigest)));
            jsonWriter.beginObject();
            jsonWriter.name("schema_name").value(backupSchemaName);
            // Version 1 is also listed as compatible below; prepareRestore accepts a backup only
            // when that list contains 1, whatever schema_version says.
            jsonWriter.name("schema_version").value(1L);
            jsonWriter.name("compatible_schema_versions");
            jsonWriter.beginArray();
            jsonWriter.value(1L);
            jsonWriter.endArray();
            jsonWriter.name("generator_name").value("com.lorvavex.ezlinkreader");
            jsonWriter.name("generator_version").value("1.9.7");
            // Every date in the file is stored as epoch milliseconds and read back with new
            // Date(long).
            jsonWriter.name("backup_date").value(new Date().getTime());
            jsonWriter.name("cards");
            jsonWriter.beginArray();
            // Cards appear in the order getSavedCards returns them; with no saved cards the cards
            // array is written empty and the backup still succeeds.
            for (SavedCard card : SavedCard.getSavedCards(context)) {
                // Each listed card is reloaded by its CAN, and every field and transaction written
                // below comes from the reloaded card rather than from the list entry.
                SavedCard fullCard = SavedCard.getCard(context, card.getCAN(), false);
                jsonWriter.beginObject();
                jsonWriter.name("can").value(fullCard.getCAN());
                jsonWriter.name("csn").value(fullCard.getCSN());
                jsonWriter.name("name").value(fullCard.getName());
                jsonWriter.name("cepas_version").value(fullCard.getCepasVersion());
                jsonWriter.name("auto_reload_amount").value(fullCard.getAutoLoadAmount());
                jsonWriter.name("balance").value(fullCard.getBalance());
                // If any of the three dates is null, getTime throws here and the catch below
                // discards the whole backup.
                jsonWriter.name("expiry_date").value(fullCard.getExpiryDate().getTime());
                jsonWriter.name("creation_date").value(fullCard.getCreationDate().getTime());
                jsonWriter.name("status").value(fullCard.getStatus());
                jsonWriter.name("trans_count").value(fullCard.getTransactionCount());
                jsonWriter.name("scan_date").value(fullCard.getScanDate().getTime());
                jsonWriter.name("transactions").beginArray();
                for (Transaction transaction : fullCard.getTransactions()) {
                    jsonWriter.beginObject();
                    jsonWriter.name("trans_date").value(transaction.getDate().getTime());
                    jsonWriter.name("type").value(transaction.getType());
                    // The raw amount is stored, and restore inserts this same raw value back into
                    // card_transaction.
                    jsonWriter.name("amount").value(transaction.getRawAmount());
                    jsonWriter.name("data").value(transaction.getData());
                    jsonWriter.endObject();
                }
                jsonWriter.endArray();
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
            // Flushing pushes characters still buffered in the writers through the digest stream
            // before the entry is closed and the digest is taken; without it both data.json and
            // the hash would miss the tail.
            jsonWriter.flush();
            zipOutputStream.closeEntry();
            zipOutputStream.putNextEntry(new ZipEntry("digest.txt"));
            // The 16-byte MD5 becomes 32 uppercase hex characters with no line break, the exact
            // text prepareRestore compares against.
            zipOutputStream.write(toHex(messageDigest.digest()).getBytes());
            zipOutputStream.closeEntry();
            zipOutputStream.close();
            fileOutputStream.close();
            return newFile;
        } catch (Exception e) {
            Analytics.trackException(e);
            newFile.delete();
            return null;
        }
    }

    /**
     * Converts bytes to uppercase hex, two characters per byte, high nibble first. Masking with
     * 255 turns a signed byte into 0 to 255 so negative bytes index the table correctly; for
     * example byte -1 becomes 255, giving F from 255 >> 4 = 15 and F from 255 & 15 = 15, while
     * byte 10 gives 0 then A.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            int i = b & 255;
            sb.append("0123456789ABCDEF".charAt(i >> 4));
            sb.append("0123456789ABCDEF".charAt(i & 15));
        }
        return sb.toString();
    }

    /**
     * Reads a backup zip into a BackupInfo and verifies it; nothing is written to the database.
     * Entries may come in any order and others are ignored. Checks run once the archive is read: a
     * wrong or missing schema name throws InvalidBackupException, a compatible list without 1
     * throws NotCompatibleException, and a missing, empty or unequal digest throws
     * InvalidBackupException. Any other failure, such as an I/O error or a JSON value of the wrong
     * type, is tracked and rethrown as PrepareRestoreException.
     */
    public static BackupInfo prepareRestore(Context context, InputStream inputStream) throws PrepareRestoreException, InvalidBackupException, NotCompatibleException {
        int keyIndex;
        boolean compatible;
        try {
            BackupInfo backupInfo = new BackupInfo();
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Stays empty when the archive has no digest.txt, which later fails the digest check.
            String digestText = "";
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                } else if (!nextEntry.isDirectory() && nextEntry.getName().equals("data.json")) {
                    // The digest is fed only by the bytes pulled while parsing data.json, and it
                    // is read only after the loop, once every entry has been consumed.
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(new DigestInputStream(zipInputStream, messageDigest)));
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        // Each top-level key is mapped to a small index and dispatched below; keys
                        // with no case, such as generator_name, get -1 and their values are
                        // skipped so the reader stays in step.
                        switch (jsonReader.nextName()) {
                            case "schema_name":
                                keyIndex = 1;
                                break;
                            case "compatible_schema_versions":
                                keyIndex = 3;
                                break;
                            case "cards":
                                keyIndex = 0;
                                break;
                            case "backup_date":
                                keyIndex = 4;
                                break;
                            case "schema_version":
                                keyIndex = 2;
                                break;
                            default:
                                keyIndex = -1;
                                break;
                        }
                        if (keyIndex != 0) {
                            if (keyIndex != 1) {
                                if (keyIndex != 2) {
                                    if (keyIndex != 3) {
                                        if (keyIndex != 4) {
                                            jsonReader.skipValue();
                                        } else {
                                            backupInfo.setBackupDate(new Date(jsonReader.nextLong()));
                                        }
                                    } else {
                                        jsonReader.beginArray();
                                        while (jsonReader.hasNext()) {
                                            // Values are kept in file order with duplicates; later
                                            // only the presence of 1 matters.
                                            backupInfo.getCompatibleSchemaVersions().add(jsonReader.nextInt());
                                        }
                                        jsonReader.endArray();
                                    }
                                } else {
                                    // Stored on the result but not used in the compatibility
                                    // decision below.
                                    backupInfo.setSchemaVersion(jsonReader.nextInt());
                                }
                            } else {
                                backupInfo.setSchemaName(jsonReader.nextString());
                            }
                        } else {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                jsonReader.beginObject();
                                // The card is added to the result before its fields are read, so
                                // any field missing from the object keeps the value a new
                                // SavedCard starts with.
                                SavedCard savedCard = new SavedCard();
                                // Parsed transactions are appended to the list this getter returns
                                // for the new card.
                                List<Transaction> transactions = savedCard.getTransactions();
                                backupInfo.getCards().add(savedCard);
                                while (jsonReader.hasNext()) {
                                    switch (jsonReader.nextName()) {
                                        case "csn":
                                            savedCard.setCSN(jsonReader.nextString());
                                            break;
                                        case "can":
                                            savedCard.setCAN(jsonReader.nextString());
                                            break;
                                        case "name":
                                            // A JSON null must be consumed with skipValue because
                                            // nextString throws on it; the card keeps a null name,
                                            // which restore treats as no name.
                                            if (jsonReader.peek() == JsonToken.NULL) {
                                                savedCard.setName(null);
                                                jsonReader.skipValue();
                                                break;
                                            } else {
                                                savedCard.setName(jsonReader.nextString());
                                                break;
                                            }
                                        case "cepas_version":
                                            savedCard.setCepasVersion(jsonReader.nextInt());
                                            break;
                                        case "auto_reload_amount":
                                            savedCard.setAutoLoadAmount(jsonReader.nextInt());
                                            break;
                                        case "balance":
                                            savedCard.setBalance(jsonReader.nextInt());
                                            break;
                                        case "expiry_date":
                                            savedCard.setExpiryDate(new Date(jsonReader.nextLong()));
                                            break;
                                        case "creation_date":
                                            savedCard.setCreationDate(new Date(jsonReader.nextLong()));
                                            break;
                                        case "status":
                                            savedCard.setStatus(jsonReader.nextInt());
                                            break;
                                        case "trans_count":
                                            savedCard.setTransactionCount(jsonReader.nextInt());
                                            break;
                                        case "scan_date":
                                            savedCard.setScanDate(new Date(jsonReader.nextLong()));
                                            break;
                                        case "transactions":
                                            jsonReader.beginArray();
                                            while (jsonReader.hasNext()) {
                                                jsonReader.beginObject();
                                                // Fields absent from a transaction object fall back
                                                // to an empty data string and zero for the date,
                                                // type and amount.
                                                String data = "";
                                                long transDate = 0;
                                                int type = 0;
                                                int amount = 0;
                                                while (jsonReader.hasNext()) {
                                                    switch (jsonReader.nextName()) {
                                                        case "trans_date":
                                                            transDate = jsonReader.nextLong();
                                                            break;
                                                        case "type":
                                                            type = jsonReader.nextInt();
                                                            break;
                                                        case "amount":
                                                            amount = jsonReader.nextInt();
                                                            break;
                                                        case "data":
                                                            data = jsonReader.nextString();
                                                            break;
                                                        default:
                                                            jsonReader.skipValue();
                                                            break;
                                                    }
                                                }
                                                // The transaction is built only after its whole
                                                // object is read, because its fields may appear in
                                                // any order.
                                                transactions.add(TransactionHelper.newTransaction(transDate, type, amount, data));
                                                jsonReader.endObject();
                                            }
                                            jsonReader.endArray();
                                            break;
                                        default:
                                            jsonReader.skipValue();
                                            break;
                                    }
                                }
                                jsonReader.endObject();
                            }
                            jsonReader.endArray();
                        }
                    }
                } else if (!nextEntry.isDirectory() && nextEntry.getName().equals("digest.txt")) {
                    // The digest entry is read line by line and joined without separators, so a
                    // trailing newline in digest.txt does not change the compared text.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream));
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        digestText = digestText + line;
                    }
                }
            }
            // Closing the zip stream also closes the caller's input stream.
            zipInputStream.close();
            // Also fails when data.json was absent, because the schema name is then still null.
            if (!backupSchemaName.equals(backupInfo.getSchemaName())) {
                throw new InvalidBackupException();
            }
            // The backup must declare schema version 1 as compatible
            Iterator<Integer> it = backupInfo.compatibleSchemaVersions.iterator();
            while (true) {
                if (!it.hasNext()) {
                    compatible = false;
                    break;
                } else if (it.next() == 1) {
                    compatible = true;
                    break;
                }
            }
            if (compatible) {
                // The comparison is case-sensitive against toHex's uppercase output, so a file
                // made by backup passes only while data.json is byte-for-byte unchanged.
                String hex = toHex(messageDigest.digest());
                Logger.debug("#: digest computed: %s", hex);
                Logger.debug("#: digest text: %s", digestText);
                if (digestText.isEmpty() || !digestText.equals(hex)) {
                    throw new InvalidBackupException();
                }
                return backupInfo;
            }
            throw new NotCompatibleException();
        } catch (NotCompatibleException e) {
            throw e;
        } catch (InvalidBackupException e) {
            throw e;
        } catch (Exception e) {
            Analytics.trackException(e);
            throw new PrepareRestoreException();
        }
    }

    /**
     * Merges the given cards, normally those from a BackupInfo, into the card database inside one
     * SQLite transaction. Returns true after marking it successful; on any exception it tracks it
     * and returns false, and endTransaction then rolls back every card already written in this
     * call.
     */
    public static boolean restore(Context context, List<SavedCard> list) {
        SQLiteDatabase cardDatabase = DBHelper.getCardDatabase(context);
        cardDatabase.beginTransaction();
        try {
            for (SavedCard savedCard : list) {
                // An existing card is matched by CAN, and only its stored scan date is needed to
                // decide what to overwrite.
                Cursor cursor = cardDatabase.rawQuery("select scan_date from card where can=?", new String[]{savedCard.getCAN()});
                boolean exists;
                boolean newer;
                if (cursor.moveToNext()) {
                    exists = true;
                    // Strictly newer only: a stored scan date of 1000 against a backup one of 2000
                    // overwrites, while equal dates keep the stored values.
                    newer = cursor.getLong(0) < savedCard.getScanDate().getTime();
                } else {
                    exists = false;
                    newer = false;
                }
                cursor.close();
                if (exists) {
                    // Only overwrite the stored state when the backup was scanned more recently
                    if (newer) {
                        // Only these four columns change; the CSN, CEPAS version, expiry and
                        // creation dates of an existing card stay as stored.
                        cardDatabase.execSQL("update card set auto_reload_amount=?,balance=?,status=?,scan_date=? where can=?", new String[]{String.valueOf(savedCard.getAutoLoadAmount()), String.valueOf(savedCard.getBalance()), String.valueOf(savedCard.getStatus()), String.valueOf(savedCard.getScanDate().getTime()), savedCard.getCAN()});
                    }
                    // A non-empty backup name replaces the stored name even when the backup is
                    // older; a null or empty name leaves it alone.
                    if (savedCard.getName() != null && !savedCard.getName().isEmpty()) {
                        cardDatabase.execSQL("update card set name=? where can=?", new String[]{savedCard.getName(), savedCard.getCAN()});
                    }
                } else {
                    // A card not yet stored is inserted with every backup field, including its
                    // trans_count, which is not recounted below for new cards.
                    cardDatabase.execSQL("insert into card (can,csn,name,cepas_version,auto_reload_amount,balance,expiry_date,creation_date,status,trans_count,scan_date) values (?,?,?,?,?,?,?,?,?,?,?)", new String[]{savedCard.getCAN(), savedCard.getCSN(), savedCard.getName(), String.valueOf(savedCard.getCepasVersion()), String.valueOf(savedCard.getAutoLoadAmount()), String.valueOf(savedCard.getBalance()), String.valueOf(savedCard.getExpiryDate().getTime()), String.valueOf(savedCard.getCreationDate().getTime()), String.valueOf(savedCard.getStatus()), String.valueOf(savedCard.getTransactionCount()), String.valueOf(savedCard.getScanDate().getTime())});
                }
                List<Transaction> transactions = savedCard.getTransactions();
                if (transactions.size() > 0) {
                    // Newest first
                    Collections.sort(transactions, new Comparator<Transaction>() {
                        @Override
                        public int compare(Transaction transaction, Transaction transaction2) {
                            // The arguments are swapped to give descending getTimestamp order; the
                            // card's own list is sorted in place.
                            return Long.valueOf(transaction2.getTimestamp()).compareTo(Long.valueOf(transaction.getTimestamp()));
                        }
                    });
                    // After sorting, the last element holds the oldest timestamp and the first the
                    // newest, bounding the span the backup covers.
                    long oldestTimestamp = transactions.get(savedCard.getTransactions().size() - 1).getTimestamp();
                    long newestTimestamp = transactions.get(0).getTimestamp();
                    // Stored transactions inside that inclusive span are deleted so the inserts
                    // below do not duplicate them, while stored ones outside it are kept; backup
                    // transactions spanning 100 to 500 remove stored rows at 100 through 500 but
                    // keep those at 50 or 600.
                    cardDatabase.execSQL("delete from card_transaction where can=? and trans_date>=? and trans_date<=?", new String[]{savedCard.getCAN(), String.valueOf(oldestTimestamp), String.valueOf(newestTimestamp)});
                    for (Transaction transaction : transactions) {
                        cardDatabase.execSQL("insert into card_transaction (can,trans_date,type,amount,data) values (?,?,?,?,?)", new String[]{savedCard.getCAN(), String.valueOf(transaction.getDate().getTime()), String.valueOf(transaction.getType()), String.valueOf(transaction.getRawAmount()), transaction.getData()});
                    }
                    // Keep only the newest transactions up to the storage limit
                    cardDatabase.execSQL(String.format("delete from card_transaction where rowid in (select rowid from card_transaction where can=? order by trans_date desc limit -1 offset %d)", Preferences.getMaximumTransactionsForStorage(context)), new String[]{savedCard.getCAN()});
                }
                if (exists) {
                    // For an existing card trans_count is recomputed from the rows now stored,
                    // since the merge and trim above may have changed the count.
                    Cursor countCursor = cardDatabase.rawQuery("select count(*) from card_transaction where can=?", new String[]{savedCard.getCAN()});
                    countCursor.moveToNext();
                    int transactionCount = countCursor.getInt(0);
                    countCursor.close();
                    cardDatabase.execSQL("update card set trans_count=? where can=?", new String[]{String.valueOf(transactionCount), savedCard.getCAN()});
                }
            }
            cardDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Analytics.trackException(e);
            return false;
        } finally {
            cardDatabase.endTransaction();
        }
    }

    /**
     * Thrown by prepareRestore for any failure other than the two below, after the cause is
     * tracked.
     */
    public static class PrepareRestoreException extends Exception {
    }

    /**
     * Thrown when the schema name does not match or the data.json digest is missing or different.
     */
    public static class InvalidBackupException extends Exception {
    }

    /**
     * Thrown when the backup does not list schema version 1 as compatible.
     */
    public static class NotCompatibleException extends Exception {
    }

    /**
     * Holds what prepareRestore parsed from a backup. The card and version lists are final and
     * filled through their getters; backupDate stays null and schemaVersion 0 when the archive
     * lacks those keys.
     */
    public static class BackupInfo {
        private Date backupDate;
        private String schemaName;
        private int schemaVersion;
        private final List<SavedCard> cards = new ArrayList<>();
        private final List<Integer> compatibleSchemaVersions = new ArrayList<>();

        public List<SavedCard> getCards() {
            return this.cards;
        }

        public String getSchemaName() {
            return this.schemaName;
        }

        public void setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }

        public int getSchemaVersion() {
            return this.schemaVersion;
        }

        public void setSchemaVersion(int schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        public List<Integer> getCompatibleSchemaVersions() {
            return this.compatibleSchemaVersions;
        }

        public Date getBackupDate() {
            return this.backupDate;
        }

        public void setBackupDate(Date backupDate) {
            this.backupDate = backupDate;
        }
    }
}
