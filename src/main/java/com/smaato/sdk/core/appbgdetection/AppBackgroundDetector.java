package com.smaato.sdk.core.appbgdetection;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app is in the background, i.e. none of its activities is started, and tells
 * its listeners of each change (on the main thread). It counts from its creation and takes the app
 * to be in the foreground until then.
 */
public class AppBackgroundDetector {

    /**
     * Told when the app goes to the background and comes back.
     */
    public interface Listener {
        void onAppEnteredInBackground();

        void onAppEnteredInForeground();
    }

    @NonNull
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private volatile boolean inBackground;

    public AppBackgroundDetector(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                startedActivities++;
                setInBackground(false);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
                setInBackground(startedActivities == 0);
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    public boolean isAppInBackground() {
        return inBackground;
    }

    /**
     * Adds the listener; with notifyNow it also hears the current state at once.
     */
    public void addListener(@NonNull Listener listener, boolean notifyNow) {
        listeners.add(Objects.requireNonNull(listener));
        if (notifyNow) {
            tell(listener);
        }
    }

    public void deleteListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    private void setInBackground(boolean inBackground) {
        if (this.inBackground != inBackground) {
            this.inBackground = inBackground;
            for (Listener listener : listeners) {
                tell(listener);
            }
        }
    }

    private void tell(@NonNull Listener listener) {
        if (inBackground) {
            listener.onAppEnteredInBackground();
        } else {
            listener.onAppEnteredInForeground();
        }
    }
}
