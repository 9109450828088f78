// Stand-in for ExoPlayer 2 (a media engine that is not rebuilt here): keeps the parameters, the mapped track
// info of the last prepare, and the disabled flags and selection overrides of each renderer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultTrackSelector {

    public static final class Parameters {
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters();
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private final AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory;
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, SelectionOverride> overrides = new HashMap<>();
    private Parameters parameters = new Parameters();
    private MappedTrackInfo mappedTrackInfo;

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /** Called by the player once its sources are loaded: one text group per sample format. */
    public void onPrepared(int[] rendererTypes, List<Format> textFormats) {
        TrackGroupArray[] groups = new TrackGroupArray[rendererTypes.length];
        for (int i = 0; i < rendererTypes.length; i++) {
            // Only text renderers get groups here, one single-track group per sample format; other
            // renderers get empty arrays, unlike ExoPlayer, which maps every exposed track.
            TrackGroup[] rendererGroups = new TrackGroup[rendererTypes[i] == C.TRACK_TYPE_TEXT ? textFormats.size() : 0];
            for (int j = 0; j < rendererGroups.length; j++) {
                rendererGroups[j] = new TrackGroup(textFormats.get(j));
            }
            groups[i] = new TrackGroupArray(rendererGroups);
        }
        mappedTrackInfo = new MappedTrackInfo(groups);
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return mappedTrackInfo;
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    public boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        // The groups argument is ignored here, so each renderer keeps one override and the next
        // call replaces it; ExoPlayer keys overrides by renderer and track group array.
        overrides.put(rendererIndex, override);
    }

    public void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
    }
}
