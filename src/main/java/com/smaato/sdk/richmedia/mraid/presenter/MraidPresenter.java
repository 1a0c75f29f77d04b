/*
 * Declares the presenter contract for a RichMediaAdView: plain event notifications plus request
 * methods that take nullable callbacks of the core functional types.
 */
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

    /**
     * The callback gets a RectPair, whose two Rects are never null because its constructor rejects
     * null.
     */
    void requestResize(@Nullable Consumer<RectPair> consumer);

    /**
     * The callback may be null, like every request callback here; it takes a String paired with a
     * ViewDataEntry.
     */
    void requestExpand(@Nullable BiConsumer<String, ViewDataEntry> biConsumer);

    void requestKeyValue(@Nullable BiConsumer<String, String> biConsumer);

    void requestUnload(@Nullable Consumer<Whatever> consumer);

    void requestOpenUrl(@Nullable Consumer<String> consumer);

    void requestClose(@Nullable Consumer<Whatever> consumer);

    /**
     * Takes a non-null key together with a boolean flag.
     */
    void setProperty(@NonNull String property, boolean value);

    void onResized();
}
