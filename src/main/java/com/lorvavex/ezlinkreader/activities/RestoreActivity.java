/*
 * Lets the user pick cards from a backup file and restore them. onCreate sets up the card list and
 * buttons, then starts PrepareRestoreAsyncTask, which reads the file named by the "uri" extra off
 * the main thread and fills the adapter. RestoreAsyncTask then writes the selected cards through
 * BackupManager. The two tasks hand results back through the activity fields backupInfo and
 * exception. The restore button stays disabled until reading succeeds, and again while a restore
 * runs.
 */
package com.lorvavex.ezlinkreader.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.adapters.RestoreCardsAdapter;
import com.lorvavex.ezlinkreader.domain.BackupManager;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.ToastHelper;

import java.io.InputStream;

/**
 * Initiates a restore of card data.
 *
 * Expected data in intent:
 *  - uri (String). Uri to the backup file to restore from.
 */
public class RestoreActivity extends BannerActivity {

    private RestoreCardsAdapter adapter;
    /**
     * Set by PrepareRestoreAsyncTask on its background thread and read in its onPostExecute; it
     * stays null when reading fails, which selects the error path there.
     */
    private BackupManager.BackupInfo backupInfo;
    /**
     * Holds the failure from reading the backup so onPostExecute can choose an error message; it
     * is cleared in onPreExecute before each read.
     */
    private Exception exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ListView list = findViewById(R.id.card_list);

        adapter = new RestoreCardsAdapter(this);
        list.setAdapter(adapter);
        // Every card starts selected, matching the select-all box that is checked just below.
        adapter.setAllSelection(true);

        CheckBox selectAll = findViewById(R.id.select_all);
        selectAll.setChecked(true);
        // Toggling select-all selects or clears every card in the adapter; the selection listener
        // registered later then enables or disables the restore button.
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.setAllSelection(isChecked);
            }
        });

        final Button restoreButton = findViewById(R.id.restore_button);
        final Button cancelButton = findViewById(R.id.cancel_button);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the task starts so a second tap cannot run a
                // second restore at the same time; the task re-enables it only on failure.
                restoreButton.setEnabled(false);
                new RestoreAsyncTask(RestoreActivity.this).execute();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                setResult(RESULT_CANCELED, null);
            }
        });

        // The restore button is usable only while at least one card is selected.
        adapter.setOnSelectionChangeListener(new RestoreCardsAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChange(boolean someSelected) {
                restoreButton.setEnabled(someSelected);
            }
        });

        // Starts disabled because there are no cards until the backup has been read;
        // PrepareRestoreAsyncTask enables it once it knows the card count.
        restoreButton.setEnabled(false);

        addBanner();

        Analytics.trackScreenView(this, Analytics.RESTORE_SCREEN);

        // read the backup file
        Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        new PrepareRestoreAsyncTask(this, uri).execute();
    }

    private class RestoreAsyncTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog;
        private boolean status;

        public RestoreAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.msg_restoring_cards));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; the boolean result is kept in status so onPostExecute, on
            // the main thread, can report it.
            status = BackupManager.restore(getApplicationContext(), adapter.getSelectedCards());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            if (status) {
                Analytics.trackRestore(true);
                // The plural string is chosen only when more than one card was selected: 3 cards
                // gives msg_n_cards_restored with 3, and 1 card gives msg_n_card_restored with 1.
                ToastHelper.toast(getApplicationContext(), String.format(
                        getString(adapter.getSelectedCards().size() > 1 ?
                                R.string.msg_n_cards_restored : R.string.msg_n_card_restored),
                        adapter.getSelectedCards().size()));
                // On success the activity closes with RESULT_OK so its caller can react; on
                // failure it stays open so the user can retry.
                setResult(Activity.RESULT_OK, null);
                finish();
            } else {
                Analytics.trackRestore(false);
                // re-enable the restore button
                findViewById(R.id.restore_button).setEnabled(true);
                ToastHelper.toast(getApplicationContext(),
                        getString(R.string.msg_err_restoring_backup));
            }
        }
    }

    private class PrepareRestoreAsyncTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog;
        private final Uri uri;

        public PrepareRestoreAsyncTask(Activity activity, Uri uri) {
            dialog = new ProgressDialog(activity);
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.msg_reading_backup));
            dialog.show();
            exception = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // try-with-resources closes the stream after prepareRestore returns or throws; any
            // exception, including one from opening the uri, is stored rather than rethrown.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                backupInfo = BackupManager.prepareRestore(getApplicationContext(), inputStream);
            } catch (Exception ex) {
                exception = ex;
                Analytics.trackException(ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) dialog.dismiss();
            // A non-null backupInfo means parsing succeeded, and the button is enabled only if the
            // backup holds at least one card, so an empty backup leaves it disabled.
            if (backupInfo != null) {
                adapter.setCards(backupInfo.getCards());
                findViewById(R.id.restore_button).setEnabled(backupInfo.getCards().size() > 0);
            } else {
                // Picks the message by exception type; an unknown exception, or none at all when
                // prepareRestore returned null, falls through to the generic processing error.
                if (exception instanceof BackupManager.NotCompatibleException) {
                    ToastHelper.toast(getApplicationContext(), R.string.msg_err_not_compatible_backup);
                } else if (exception instanceof BackupManager.InvalidBackupException) {
                    ToastHelper.toast(getApplicationContext(), R.string.msg_err_invalid_backup);
                } else {
                    ToastHelper.toast(getApplicationContext(), R.string.msg_err_processing_backup);
                }
            }
        }
    }
}
