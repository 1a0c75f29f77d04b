package com.smaato.sdk.richmedia.mraid.mvp;

/**
 * A view that an {@link MvpPresenter} presents to.
 */
public interface MvpView {
}
