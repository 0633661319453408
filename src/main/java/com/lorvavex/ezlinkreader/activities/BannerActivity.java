package com.lorvavex.ezlinkreader.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavex.ezlinkreader.R;
import com.lorvavex.ezlinkreader.util.Ad;
import com.lorvavex.ezlinkreader.util.NetworkStateMonitor;

/**
 * A screen with a banner in R.id.banner_container, reloaded when the network comes back while the
 * screen is in front; up navigation closes it.
 */
public abstract class BannerActivity extends AppCompatActivity {

    /**
     * Created in onCreate; the network listener reloads it whenever the connection comes back.
     */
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
        // Registered in onResume and unregistered in onPause, so the ad is reloaded on reconnect
        // only while this screen is in front.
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
