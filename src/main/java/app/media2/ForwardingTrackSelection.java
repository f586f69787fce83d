/*
 * Wraps a TrackSelection and forwards every call to it unchanged, except getTrackGroup, which
 * returns the group given to the constructor. An existing selection can therefore appear to belong
 * to a different TrackGroup object, while its formats, blacklisting, selected index and adaptive
 * state all stay in the wrapped instance. Calls such as enable, disable and the playback callbacks
 * change the wrapped object directly, so anything else holding that object sees the same state.
 */
package app.media2;

import app.chunk.MediaChunk;
import app.chunk.MediaChunkIterator;
import app.player.Format2;
import app.trackselection.TrackSelection;

import java.util.List;

public final class ForwardingTrackSelection implements TrackSelection {
    /**
     * Returned by getTrackGroup in place of the wrapped selection's own group; nothing else reads
     * it.
     */
    public final TrackGroup trackGroup;
    public final TrackSelection trackSelection;

    public ForwardingTrackSelection(TrackSelection trackSelection, TrackGroup trackGroup) {
        this.trackSelection = trackSelection;
        this.trackGroup = trackGroup;
    }

    @Override
    public final boolean shouldCancelChunkLoad(long playbackPositionUs, MediaChunk loadingChunk, List queue) {
        return this.trackSelection.shouldCancelChunkLoad(playbackPositionUs, loadingChunk, queue);
    }

    @Override
    public final boolean isBlacklisted(int index, long nowMs) {
        return this.trackSelection.isBlacklisted(index, nowMs);
    }

    @Override
    public final int indexOfFormat(Format2 format) {
        return this.trackSelection.indexOfFormat(format);
    }

    @Override
    public final boolean blacklist(int index, long durationMs) {
        return this.trackSelection.blacklist(index, durationMs);
    }

    @Override
    public final void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List queue, MediaChunkIterator[] mediaChunkIterators) {
        this.trackSelection.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
    }

    @Override
    public final void disable() {
        this.trackSelection.disable();
    }

    @Override
    public final void enable() {
        this.trackSelection.enable();
    }

    @Override
    public final int evaluateQueueSize(long playbackPositionUs, List queue) {
        return this.trackSelection.evaluateQueueSize(playbackPositionUs, queue);
    }

    @Override
    public final Format2 getFormat(int index) {
        return this.trackSelection.getFormat(index);
    }

    /**
     * Indices pass through unchanged, so they are positions in the wrapped selection's own group.
     * They match the substitute group only if it lists the same tracks in the same order.
     */
    @Override
    public final int getIndexInTrackGroup(int index) {
        return this.trackSelection.getIndexInTrackGroup(index);
    }

    @Override
    public final Format2 getSelectedFormat() {
        return this.trackSelection.getSelectedFormat();
    }

    @Override
    public final int getSelectedIndex() {
        return this.trackSelection.getSelectedIndex();
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return this.trackSelection.getSelectedIndexInTrackGroup();
    }

    @Override
    public final Object getSelectionData() {
        return this.trackSelection.getSelectionData();
    }

    @Override
    public final int getSelectionReason() {
        return this.trackSelection.getSelectionReason();
    }

    /**
     * The only method that does not consult the wrapped selection.
     */
    @Override
    public final TrackGroup getTrackGroup() {
        return this.trackGroup;
    }

    @Override
    public final int indexOf(int indexInTrackGroup) {
        return this.trackSelection.indexOf(indexInTrackGroup);
    }

    @Override
    public final int length() {
        return this.trackSelection.length();
    }

    @Override
    public final void onDiscontinuity() {
        this.trackSelection.onDiscontinuity();
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady) {
        this.trackSelection.onPlayWhenReadyChanged(playWhenReady);
    }

    @Override
    public final void onPlaybackSpeed(float playbackSpeed) {
        this.trackSelection.onPlaybackSpeed(playbackSpeed);
    }

    @Override
    public final void onRebuffer() {
        this.trackSelection.onRebuffer();
    }
}
