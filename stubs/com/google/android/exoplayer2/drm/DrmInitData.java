// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): the DRM data of a format.
package com.google.android.exoplayer2.drm;

public final class DrmInitData {
}
