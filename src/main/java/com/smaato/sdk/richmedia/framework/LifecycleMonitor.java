/*
 * Turns the app's configuration callbacks into notifications on a change notifier and always posts
 * them to the main thread. start registers the callbacks on the application context and posts one
 * notification. stop unregisters them and drops any pending notification. Listeners get only the
 * Whatever placeholder, so the fact of a change is all that reaches them.
 */
package com.smaato.sdk.richmedia.framework;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.notifier.ChangeNotifier;
import com.smaato.sdk.core.util.notifier.StandardChangeNotifier;

/**
 * While started, tells its notifier's listeners (on the main thread) once at the start and after
 * each configuration change of the app, e.g. a rotation.
 */
public final class LifecycleMonitor {

    @NonNull
    private final Context context;
    @NonNull
    private final Handler handler = Threads.newUiHandler();
    @NonNull
    private final ChangeNotifier<Whatever> changeNotifier = new StandardChangeNotifier<>(Whatever.INSTANCE);
    @NonNull
    private final Runnable notification = () -> changeNotifier.newValue(Whatever.INSTANCE);
    @NonNull
    private final ComponentCallbacks callbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(@NonNull Configuration configuration) {
            handler.post(notification);
        }

        @Override
        public void onLowMemory() {
        }
    };
    private boolean started;

    public LifecycleMonitor(@NonNull Context context) {
        // The callbacks are registered on the application context, which outlives any activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    public void start() {
        // The flag keeps a second start from registering the callbacks twice. stop clears it and
        // unregisters even when start was never called.
        if (!started) {
            started = true;
            context.registerComponentCallbacks(callbacks);
            handler.post(notification);
        }
    }

    public void stop() {
        started = false;
        context.unregisterComponentCallbacks(callbacks);
        handler.removeCallbacks(notification);
    }

    @NonNull
    public ChangeNotifier<Whatever> getChangeNotifier() {
        return changeNotifier;
    }
}
