package com.lorvavex.ezlinkreader.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Ad;
import com.lorvavex.ezlinkreader.util.Analytics;
import com.lorvavex.ezlinkreader.util.NetworkStateMonitor;

/**
 * Shows the settings that Preferences reads.
 */
public class SettingsActivity extends AppCompatActivity {

    private Ad ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }

        ad = Ad.addBanner(this, findViewById(R.id.banner_container));

        Analytics.trackScreenView(this, Analytics.PREF_SCREEN);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkStateMonitor.register(this, new NetworkStateMonitor.NetworkStateListener() {
            @Override
            public void onNetworkStateChanged(boolean networkConnected) {
                if (networkConnected)
                    ad.reloadIfNecessary();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        NetworkStateMonitor.unregister(this);
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
