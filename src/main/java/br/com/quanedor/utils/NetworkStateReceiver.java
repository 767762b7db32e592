/*
 * Checks connectivity once for each broadcast and passes the result to every registered listener,
 * calling networkAvailable or networkUnavailable.
 */
package br.com.quanedor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells its listeners, on each connectivity broadcast, whether the network can be used.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    /**
     * A HashSet, so adding the same listener twice still calls it only once. There is no removal,
     * and the order of calls is not fixed.
     */
    private final Set<NetworkStateReceiverListener> mListeners = new HashSet<>();

    public void addListener(NetworkStateReceiverListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Computed once before the loop, so every listener sees the same answer even if the
        // network changes meanwhile.
        boolean available = Utils.hasNetworkAvailable(context);
        for (NetworkStateReceiverListener listener : mListeners) {
            if (available) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
