// Stand-in for the Bitmovin player's EventListener (com.bitmovin.player:player, not served by the
// registry).
package com.bitmovin.player.api.event;

public interface EventListener<E> {
    void onEvent(E event);
}
