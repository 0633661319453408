package com.lorvavex.ezlinkreader.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Ad;
import com.lorvavex.ezlinkreader.util.NetworkStateMonitor;

/**
 * A screen with a banner in R.id.banner_container, reloaded when the network comes back while the
 * screen is in front, as SelectPeriodActivity does; up navigation closes it.
 */
public abstract class BannerActivity extends AppCompatActivity {

    private Ad ad;

    /**
     * Called from onCreate once the layout holding banner_container is set.
     */
    protected void addBanner() {
        ad = Ad.addBanner(this, findViewById(R.id.banner_container));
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
}
