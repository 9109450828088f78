// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): the crypto object of a framework MediaDrm.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
