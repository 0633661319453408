/*
 * Tracks whether any network is connected and tells a single listener, on the main thread, when
 * that yes-or-no value flips. register records the current availability and the listener, then
 * hooks up a connectivity broadcast receiver below Android 5 or a NetworkCallback from Android 5
 * on. Both routes call notifyConfigChanged, which re-reads availability through NetworkHelper and
 * posts to the listener only when it has changed. All state is static, so a later register
 * replaces the earlier listener; unregister detaches the hook and clears it so the next register
 * builds a new one.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class NetworkStateMonitor {
    /**
     * Holds the last availability that was reported or read at registration. notifyConfigChanged
     * compares against it to drop events that leave the overall state unchanged.
     */
    private static boolean networkAvailable;
    private static NetworkStateListener listener;

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean available);
    }

    private static BroadcastReceiver receiver;
    private static ConnectivityManager.NetworkCallback callback;

    public static void register(final Context context, NetworkStateListener listener) {
        // Reading availability first gives later events a baseline, so an event that reports the
        // state already held posts nothing.
        try {
            // reset initial availability
            networkAvailable = NetworkHelper.isNetworkAvailable(context);

            // set the listener
            NetworkStateMonitor.listener = listener;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // below Android 5: listen for connectivity broadcasts
                if (receiver == null) {
                    // initialize the receiver
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, Intent intent) {
                            Logger.debug("#: network state changed");

                            String action = intent.getAction();
                            // Respond to broadcasts
                            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                                // Get the networkInfo
                                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                                if (networkInfo != null) {

                                    // Only CONNECTED and DISCONNECTED trigger a check.
                                    // Intermediate states such as CONNECTING are ignored.
                                    switch (networkInfo.getDetailedState()) {
                                        case CONNECTED:
                                            notifyConfigChanged(context);
                                            break;
                                        case DISCONNECTED:
                                            notifyConfigChanged(context);
                                            break;
                                    }
                                }
                            }
                        }
                    };
                }

                // register receiver for connectivity changes
                IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(receiver, connectivityFilter);
            } else {
                // Android 5 or above: use a network callback
                if (callback == null) {
                    // initialize the callback
                    callback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            Logger.debug("#: network connected");
                            // The callback keeps the context of the register call that created it.
                            // onAvailable and onLost fire once per network, and
                            // notifyConfigChanged filters them down to changes in overall
                            // availability.
                            notifyConfigChanged(context);
                        }

                        @Override
                        public void onLost(Network network) {
                            Logger.debug("#: network disconnected");
                            notifyConfigChanged(context);
                        }
                    };
                }

                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Detaches whichever hook the running Android version uses and nulls it, so a later register
     * creates a fresh one. When nothing is registered the call does nothing, and the listener
     * field is left unchanged.
     */
    public static void unregister(Context context) {
        try {
            // remove network connectivity receiver
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            } else {
                if (callback != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) connectivityManager.unregisterNetworkCallback(callback);
                    callback = null;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void notifyConfigChanged(final Context context) {
        // Re-reads availability instead of trusting the event: losing Wi-Fi while mobile data
        // stays up leaves it true, and no one is notified.
        final boolean isAvailable = NetworkHelper.isNetworkAvailable(context);

        // available state changed?
        if (isAvailable != networkAvailable) {
            // The value is stored before posting. run reads the static listener and
            // networkAvailable when it executes on the main looper, so a register or another
            // change in between decides what the listener receives.
            networkAvailable = isAvailable;
            Logger.debug("#: network state changed: available: %s, refresh: true", isAvailable);

            // notify state listeners on UI thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onNetworkStateChanged(networkAvailable);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        }
    }
}
