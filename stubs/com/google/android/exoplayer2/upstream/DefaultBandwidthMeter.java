// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): counts the bytes that its sources transfer.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener<Object> {

    private long totalBytes;

    @Override public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        totalBytes += bytesTransferred;
    }

    @Override public void onTransferEnd(Object source) {
    }

    public synchronized long getTotalBytes() {
        return totalBytes;
    }
}
