// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): a predicate.
package com.google.android.exoplayer2.util;

public interface Predicate<T> {
    boolean evaluate(T input);
}
