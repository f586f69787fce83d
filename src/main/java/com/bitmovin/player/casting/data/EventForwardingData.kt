/*
 * Wraps an array of event names so that equality and hashing compare the array contents rather
 * than array identity.
 */
package com.bitmovin.player.casting.data

data class EventForwardingData(val eventForwarding:Array<String>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventForwardingData

        if (!eventForwarding.contentEquals(other.eventForwarding)) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals: arrays with the same elements give the same hash.
        return eventForwarding.contentHashCode()
    }
}
