/*
 * Lists the playable audio tracks of the current ExoPlayer mapping as string-keyed maps, and
 * switches between them through selection overrides on the DefaultTrackSelector.
 * getAvailableAudioTracks walks the audio renderers and their track groups, reports only the first
 * track of each group, and marks it selected by comparing it with the player's current selections.
 * selectAudioTrack and clearAudioTrackSelection rebuild the selector's parameters, so each call
 * replaces or removes the override for one renderer. Every entry point returns empty, false or
 * nothing until the selector has mapped tracks.
 */
package io.flutter.plugins.g_videoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioTrackSelector {

    private final DefaultTrackSelector trackSelector;
    private final ExoPlayer player;

    public AudioTrackSelector(DefaultTrackSelector trackSelector, ExoPlayer player) {
        this.trackSelector = trackSelector;
        this.player = player;
    }

    public List<Map<String, Object>> getAvailableAudioTracks() {
        List<Map<String, Object>> tracks = new ArrayList<>();
        MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // The selector has no mapping until it has selected tracks once, so the list stays empty
        // until then.
        if (currentMappedTrackInfo == null) {
            return tracks;
        }

        for (int rendererIndex = 0; rendererIndex < currentMappedTrackInfo.getRendererCount(); rendererIndex++) {
            // only audio renderers
            final int trackType = currentMappedTrackInfo.getRendererType(rendererIndex);
            if (trackType != C.TRACK_TYPE_AUDIO) {
                continue;
            }

            TrackGroupArray trackGroupArray = currentMappedTrackInfo.getTrackGroups(rendererIndex);
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                // Only the first track of each group is read and reported, which is why trackIndex
                // is always 0 below.
                Format format = trackGroupArray.get(groupIndex).getFormat(0);
                // the low three bits hold the format support level of the first track
                final int selectionSupport = currentMappedTrackInfo.getCapabilities(rendererIndex, groupIndex, 0) & RendererCapabilities.FORMAT_SUPPORT_MASK;
                // Groups below FORMAT_EXCEEDS_CAPABILITIES can't play and are left out; that level still plays.
                if (selectionSupport < C.FORMAT_EXCEEDS_CAPABILITIES) {
                    continue;
                }

                Map<String, Object> trackInfo = new HashMap<>();
                trackInfo.put("rendererIndex", rendererIndex);
                trackInfo.put("groupIndex", groupIndex);
                trackInfo.put("trackIndex", 0);
                // The label falls back to the language and then to the fixed text Track 0; a
                // missing language is reported as unknown.
                trackInfo.put("language", format.language != null ? format.language : "unknown");
                trackInfo.put("label", format.label != null ? format.label : (format.language != null ? format.language : "Track 0"));
                // These Format fields hold Format.NO_VALUE when the stream doesn't declare them.
                trackInfo.put("bitrate", format.bitrate);
                trackInfo.put("channelCount", format.channelCount);
                trackInfo.put("sampleRate", format.sampleRate);
                trackInfo.put("selected", isCurrentSelectedTrack(rendererIndex, groupIndex, 0));
                tracks.add(trackInfo);
            }
        }

        return tracks;
    }

    /**
     * Returns true only when the player's selection for this renderer uses the very same
     * TrackGroup object and includes trackIndex. A missing player, renderer slot, selection or
     * mapping gives false.
     */
    private boolean isCurrentSelectedTrack(int rendererIndex, int groupIndex, int trackIndex) {
        if (player == null) {
            return false;
        }

        TrackSelectionArray selectionsArray = player.getCurrentTrackSelections();

        if (rendererIndex >= selectionsArray.length) {
            return false;
        }

        TrackSelection selection = selectionsArray.get(rendererIndex);
        if (selection == null) {
            return false;
        }

        MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (currentMappedTrackInfo == null) {
            return false;
        }

        // The group test uses reference equality against the current mapping's group, rather than
        // comparing formats.
        for (int i = 0; i < selection.length(); i++) {
            if (selection.getIndexInTrackGroup(i) == trackIndex
                    && selection.getTrackGroup() == currentMappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex)) {
                return true;
            }
        }

        return false;
    }

    public void selectAudioTrack(int rendererIndex, int groupIndex, int trackIndex) {
        MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (currentMappedTrackInfo == null) {
            return;
        }

        try {
            TrackGroupArray trackGroupArray = currentMappedTrackInfo.getTrackGroups(rendererIndex);
            // Only a group index past the end is checked here; any exception thrown by the calls
            // below is printed and swallowed.
            if (groupIndex >= trackGroupArray.length) {
                return;
            }

            DefaultTrackSelector.Parameters currentParams = trackSelector.getParameters();

            // buildUpon starts from the current parameters, so other settings and the overrides of
            // other renderers are kept.
            DefaultTrackSelector.Parameters.Builder params = currentParams.buildUpon();
            // The override is keyed by this renderer and this exact group array, and it names a
            // single track of the chosen group.
            params.setSelectionOverride(rendererIndex, trackGroupArray, new SelectionOverride(groupIndex, new int[]{trackIndex}, 0));
            trackSelector.setParameters(params.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAudioTrackSelection(int rendererIndex) {
        MappedTrackInfo currentMappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (currentMappedTrackInfo == null) {
            return;
        }

        try {
            DefaultTrackSelector.Parameters currentParams = trackSelector.getParameters();

            DefaultTrackSelector.Parameters.Builder params = currentParams.buildUpon();
            // Removes every override for this renderer, so its tracks go back to the selector's
            // own choice.
            params.clearSelectionOverrides(rendererIndex);

            trackSelector.setParameters(params.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
