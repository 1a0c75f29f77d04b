/*
 * Records, once the SDK is initialised, the most recently resumed activity of the injected
 * application. getContext can then hand that activity to adapters and fall back to the application
 * when there is none. onInitialised injects the static application and registers lifecycle
 * callbacks on it, and those callbacks update the shared static weak reference.
 */
package com.smaato.sdk.core.csm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.AndroidsInjector;
import com.smaato.sdk.core.framework.SdkInitialisationObserver;
import com.smaato.sdk.core.util.diinjection.Inject;

import java.lang.ref.WeakReference;

/**
 * Keeps the app's last resumed activity, from the start of the SDK on (found through
 * java.util.ServiceLoader): the network-event adapters of full-screen ads load with an Activity.
 */
public final class CsmActivityTracker implements SdkInitialisationObserver {

    @Nullable
    @Inject
    private static volatile Application application;
    /**
     * The application whose callbacks are registered; a later onInitialised with the same
     * application returns early, so the callbacks are not added twice.
     */
    @Nullable
    private static Application trackedApplication;
    /**
     * Weak, so the tracker does not keep an activity alive; the reference is replaced rather than
     * changed, and volatile, so readers see each new reference.
     */
    @NonNull
    private static volatile WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    @Override
    public void onInitialised() {
        // Injection must come first, because it sets the static application field that is read
        // next.
        AndroidsInjector.injectStatic(CsmActivityTracker.class);
        final Application app = application;
        if (app == null || app == trackedApplication) {
            return;
        }
        trackedApplication = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // Clears the reference only when the destroyed activity is the tracked one, so
                // destroying an older activity leaves the current one in place.
                if (resumedActivity.get() == activity) {
                    resumedActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }
        });
    }

    /**
     * The last resumed activity that is not destroyed, else the application.
     */
    @NonNull
    static Context getContext(@NonNull Context application) {
        // Read once into a local, so the null check and the return use the same value even if the
        // referent is cleared in between.
        final Activity activity = resumedActivity.get();
        return activity == null ? application : activity;
    }
}
