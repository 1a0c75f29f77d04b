package com.smaato.sdk.richmedia.mraid.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.util.Whatever;
import com.smaato.sdk.core.util.fi.BiConsumer;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewDataEntry;
import com.smaato.sdk.richmedia.mraid.mvp.MvpPresenter;
import com.smaato.sdk.richmedia.widget.RichMediaAdView;

public interface MraidPresenter extends MvpPresenter<RichMediaAdView> {
    void onLoadComplete();

    void expand();

    void close();

    void onError();

    void requestPosition(@Nullable Consumer<RectPair> consumer);

    void requestProperties(@Nullable BiConsumer<String, ViewDataEntry> biConsumer);

    void requestResult(@Nullable BiConsumer<String, String> biConsumer);

    void requestUnload(@Nullable Consumer<Whatever> consumer);

    void requestString(@Nullable Consumer<String> consumer);

    void requestVisibility(@Nullable Consumer<Whatever> consumer);

    /**
     * Takes a non-null key together with a boolean flag.
     */
    void setProperty(@NonNull String property, boolean value);

    void onResized();
}
