package com.smaato.sdk.core.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

/**
 * Resolves an ad's click URL (a web link or a deep link) to the app that opens it.
 */
public final class LinkResolver {

    @NonNull
    private final Context context;

    public LinkResolver(@NonNull Context context) {
        this.context = Objects.requireNonNull(context);
    }

    /**
     * Tells the listener, on the caller's thread, how to open the URL, or of an error when the URL
     * has no scheme or no installed app can open it.
     */
    public void resolve(@NonNull String url, @NonNull UrlResolveListener listener) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (TextUtils.isEmpty(uri.getScheme()) || intent.resolveActivity(context.getPackageManager()) == null) {
            listener.onError();
        } else {
            listener.onSuccess(launchContext -> launchContext.startActivity(intent));
        }
    }
}
