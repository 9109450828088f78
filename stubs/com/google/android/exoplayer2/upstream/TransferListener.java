// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): hears of a source's transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
