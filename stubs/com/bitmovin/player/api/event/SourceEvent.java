// Stand-in for the Bitmovin player's SourceEvent types (com.bitmovin.player:player, not served by
// the registry).
package com.bitmovin.player.api.event;

public abstract class SourceEvent {
    public static final class Error extends SourceEvent {
        public String getMessage() {
            return null;
        }
    }

    public static final class DurationChanged extends SourceEvent {}

    public static final class Loaded extends SourceEvent {}
}
