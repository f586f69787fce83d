// Stand-in for the Bitmovin player's PlayerEvent types (com.bitmovin.player:player, not served by
// the registry).
package com.bitmovin.player.api.event;

public abstract class PlayerEvent {
    public static final class TimeChanged extends PlayerEvent {
        /**
         * This is always 0 here; the Bitmovin event carries the playback time it reports.
         */
        public double getTime() {
            return 0;
        }
    }

    public static final class Error extends PlayerEvent {
        public String getMessage() {
            return null;
        }
    }

    public static final class PlaybackFinished extends PlayerEvent {}

    public static final class Paused extends PlayerEvent {}

    public static final class Play extends PlayerEvent {}

    public static final class Ready extends PlayerEvent {}

    public static final class Seeked extends PlayerEvent {}

    public static final class StallStarted extends PlayerEvent {}

    public static final class StallEnded extends PlayerEvent {}

    public static final class Metadata extends PlayerEvent {}

    public static final class VideoSizeChanged extends PlayerEvent {}

    public static final class Active extends PlayerEvent {}
}
