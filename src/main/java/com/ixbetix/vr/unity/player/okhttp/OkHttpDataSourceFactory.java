/*
 * Makes OkHttpDataSource instances for the player. All of them share one OkHttp Call.Factory, user
 * agent, transfer listener and optional cache policy. The inherited BaseFactory supplies its
 * default request properties to createDataSourceInternal, and they become each new source's base
 * headers.
 */
package com.ixbetix.vr.unity.player.okhttp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    @NonNull
    private final Call.Factory callFactory;
    @Nullable
    private final String userAgent;
    @Nullable
    private final TransferListener<? super DataSource> transferListener;
    @Nullable
    private final CacheControl cacheControl;

    /**
     * With this constructor there is no cache control, so requests follow OkHttp's normal caching.
     */
    public OkHttpDataSourceFactory(@NonNull Call.Factory callFactory, @Nullable String userAgent, @Nullable TransferListener<? super DataSource> transferListener) {
        this(callFactory, userAgent, transferListener, null);
    }

    public OkHttpDataSourceFactory(@NonNull Call.Factory callFactory, @Nullable String userAgent, @Nullable TransferListener<? super DataSource> transferListener, @Nullable CacheControl cacheControl) {
        // No null check is made here. A null callFactory is rejected only when a source is
        // created, by the checkNotNull in OkHttpDataSource.
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = transferListener;
        this.cacheControl = cacheControl;
    }

    @Override
    protected OkHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // The content-type predicate is null, so a source from this factory accepts any content
        // type.
        return new OkHttpDataSource(callFactory, userAgent, null, transferListener, cacheControl, defaultRequestProperties);
    }
}
