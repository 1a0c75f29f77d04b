/*
 * Base presenter that holds its view only through a WeakReference, so it never keeps the view
 * reachable. attachView replaces the reference, detachView clears it, and withView runs a consumer
 * only while the view is still reachable; each calls Threads.ensureMainThread first.
 */
package com.smaato.sdk.richmedia.mraid.mvp;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.fi.Consumer;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends MvpView> implements MvpPresenter<T> {
    /**
     * Starts as an empty reference, so withView is a no-op before the first attach.
     */
    @NonNull
    private WeakReference<T> view = new WeakReference<>(null);

    @Override
    @CallSuper
    public void attachView(@NonNull T mvpView) {
        Threads.ensureMainThread();
        this.view = new WeakReference<>(mvpView);
    }

    @Override
    @CallSuper
    public void detachView() {
        Threads.ensureMainThread();
        this.view.clear();
    }

    public final void withView(@NonNull Consumer<T> consumer) {
        Objects.requireNonNull(consumer);
        Threads.ensureMainThread();
        T mvpView = this.view.get();
        if (mvpView != null) {
            consumer.accept(mvpView);
        }
    }
}
