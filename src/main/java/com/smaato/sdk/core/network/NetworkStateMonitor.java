package com.smaato.sdk.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.StandardChangeNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the device is online, as Android's {@link ConnectivityManager} says, and who
 * wants to know of each change of the default network.
 */
public final class NetworkStateMonitor {

    /**
     * Told of each change of the default network, with whether the device is now online.
     */
    public interface Callback {
        void onNetworkStateChanged(boolean online);
    }

    @NonNull
    private final ConnectivityManager connectivityManager;
    @NonNull
    private final ChangeNotifier<Boolean> notifier;
    @NonNull
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    public NetworkStateMonitor(@NonNull Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        notifier = new StandardChangeNotifier<>(isOnline());
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                onChange(true);
            }

            @Override
            public void onLost(@NonNull Network network) {
                onChange(false);
            }
        });
    }

    /**
     * Whether the active network is connected.
     */
    public boolean isOnline() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Holds whether the device is online; its listeners are told of each change.
     */
    @NonNull
    public ChangeNotifier<Boolean> getNetworkStateChangeNotifier() {
        return notifier;
    }

    public void addCallback(@NonNull Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(@NonNull Callback callback) {
        callbacks.remove(callback);
    }

    private void onChange(final boolean online) {
        notifier.newValue(online);
        for (Callback callback : callbacks) {
            callback.onNetworkStateChanged(online);
        }
    }
}
