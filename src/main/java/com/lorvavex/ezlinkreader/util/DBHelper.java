package com.lorvavex.ezlinkreader.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorvavex.ezlinkreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens app SQLite databases either by copying a prepared file from a raw resource or by running a
 * SQL script resource. The card database is cached in a static field.
 */
public class DBHelper {
    private static final int CREATE_MODE_COPY_DB_FILE = 1;
    private static final int CREATE_MODE_EXECUTE_SCRIPT = 2;

    private static SQLiteDatabase cardDatabase;

    private interface DataIntegrityHandler {
        boolean checkIntegrity(SQLiteDatabase db);
    }

    private interface VersionHandler {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
        void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Returns null only when copying the prepared file fails. In script mode, a version change
     * goes to versionHandler and no check is made. integrityHandler is used only in copy mode when
     * the stored version already matches.
     */
    private static SQLiteDatabase getDatabase(Context context, String dbName, int dbVersion, int mode, int resId,
                                              VersionHandler versionHandler, DataIntegrityHandler integrityHandler) {
        SQLiteDatabase db = null;
        String dbPath = context.getDatabasePath(dbName).getAbsolutePath();
        File dbFile = new File(dbPath);

        if (!dbFile.exists()) {
            // database does not exist, to be created
            if (mode == CREATE_MODE_COPY_DB_FILE) {
                // copy pre-populated database
                if (!copyDatabase(context, dbName, resId)) {
                    Logger.error("#: critical error! cannot copy database");
                    return null;
                }
                Logger.debug("#: opening copied database '%s' ..", dbName);
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            } else {
                // execute sql script to create database

                // make sure data folder exists
                String dataDir = dbPath.substring(0, dbPath.lastIndexOf('/'));
                Logger.debug("#: ensuring database directory: %s", dataDir);
                new File(dataDir).mkdirs();

                // create empty database first
                Logger.debug("#: creating new database '%s'..", dbName);
                db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                // The version is set before the script runs. If the script throws partway through,
                // the file is closed and deleted below, so the next open runs the script again.
                db.setVersion(dbVersion);

                // create database structure
                // read script file
                String script = ResourceHelper.getAllText(context, resId);
                Logger.debug("#: creating tables..");

                // split to individual queries by ';'
                try {
                    if (script != null) {
                        // Splitting on every ';' means the script must not contain ';' inside literals
                        // or trigger bodies. Blank pieces, such as the text after the final ';', are
                        // skipped.
                        String[] queries = script.split(";");
                        // execute all queries to create tables etc
                        for (String query : queries) {
                            if (!TextUtils.isEmpty(query.trim())) {
                                db.execSQL(query);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // A half-built database is not kept: the next open runs the script again.
                    db.close();
                    SQLiteDatabase.deleteDatabase(dbFile);
                    throw e;
                }

                Logger.debug("#: database '%s' created.", dbName);
            }
        } else {
            // database file exists
            // open database to check version
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

            // Any difference counts, higher or lower.
            if (db.getVersion() != dbVersion) {
                // version mismatch
                Logger.debug("#: database '%s' version mismatch.", dbName);

                // In copy mode, existing data is thrown away and replaced by the resource file. It
                // is never migrated.
                if (mode == CREATE_MODE_COPY_DB_FILE) {
                    // replace with pre-populated database
                    db.close();

                    // delete existing database first
                    context.getDatabasePath(dbName).delete();

                    if (!copyDatabase(context, dbName, resId)) {
                        Logger.error("#: critical error! cannot copy database");
                        return null;
                    }
                    // re-open copied db
                    db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);

                } else {
                    // version mismatch, to be upgraded via handler

                    if (db.getVersion() > dbVersion) {
                        // downgrade
                        Logger.debug("#: downgrading database ..");
                        if (versionHandler != null) versionHandler.onDowngrade(db, db.getVersion(), dbVersion);
                    } else {
                        // upgrade
                        Logger.debug("#: upgrading database ..");
                        if (versionHandler != null) versionHandler.onUpgrade(db, db.getVersion(), dbVersion);
                    }
                    // Without a handler nothing migrated, so the old version stays for a release
                    // that brings one.
                    if (versionHandler != null) db.setVersion(dbVersion);
                }
            } else {
                // version match, validate database

                if (mode == CREATE_MODE_COPY_DB_FILE && integrityHandler != null) {
                    if (!integrityHandler.checkIntegrity(db)) {
                        Logger.debug("#: database integrity check failed, replacing database with newer version");
                        db.close();

                        // delete existing database first
                        context.getDatabasePath(dbName).delete();

                        // copy database from raw resource
                        if (!copyDatabase(context, dbName, resId)) {
                            Logger.error("#: critical error! cannot copy database");
                            return null;
                        }

                        // re-open copied db
                        db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                    }
                }
            }
        }

        return db;
    }

    /**
     * Overwrites any existing file at the database path. Any exception is logged and gives false.
     */
    private static boolean copyDatabase(Context context, String dbName, int resId) {
        try {
            File dbFile = context.getDatabasePath(dbName);
            String dbPath = dbFile.getAbsolutePath();
            String dataDir = dbPath.substring(0, dbPath.lastIndexOf('/'));

            // make sure data dir exists
            new File(dataDir).mkdirs();

            if (dbFile.exists()) {
                Logger.debug("#: destination file '%s' already exists, deleting..", dbFile.getAbsolutePath());
                dbFile.delete();
            }

            Logger.debug("#: copying database '%s' from resource..", dbName);

            // Open your local db as the input stream
            InputStream input = context.getResources().openRawResource(resId);

            // Open the empty db as the output stream
            Logger.debug("#: copying to %s..", dbFile.getAbsolutePath());
            OutputStream output = new FileOutputStream(dbFile);

            // Transfer byte to output file
            byte[] buffer = new byte[1024];
            int length;
            // read() returns -1 at end of stream, which stops the loop.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // Close the streams
            output.close();
            input.close();

            Logger.debug("#: database '%s' copied.", dbName);
            return true;
        } catch (Exception e) {
            Logger.error("#: error copying database '%s': %s", dbName, e.getMessage());
        }
        return false;
    }

    /**
     * Synchronized so concurrent first calls open the database only once. A null result is not
     * cached, so the next call tries again. The version resource must parse as an integer, or
     * Integer.valueOf throws.
     */
    public synchronized static SQLiteDatabase getCardDatabase(Context context) {
        if (cardDatabase == null) {
            // open database
            cardDatabase = getDatabase(context,
                    context.getString(R.string.db_name_card),
                    Integer.valueOf(context.getString(R.string.db_version_card)),
                    CREATE_MODE_EXECUTE_SCRIPT,
                    R.raw.create_card_db,
                    null,
                    null);
        }
        return cardDatabase;
    }

}
