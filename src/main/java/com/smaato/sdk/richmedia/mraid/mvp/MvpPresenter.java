/*
 * Contract pairing attachView with detachView, plus a release call.
 */
package com.smaato.sdk.richmedia.mraid.mvp;

import android.support.annotation.NonNull;

public interface MvpPresenter<T> {
    void attachView(@NonNull T t);

    void detachView();

    void release();
}
