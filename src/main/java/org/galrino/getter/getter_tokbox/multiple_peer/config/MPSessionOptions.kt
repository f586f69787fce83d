/*
 * Gives OpenTok a fixed useTextureViews answer, taken from the constructor flag, which defaults to
 * true.
 */
package org.galrino.getter.getter_tokbox.multiple_peer.config

import com.opentok.android.Session

class MPSessionOptions(val textureViews: Boolean = true) : Session.SessionOptions() {
    override fun useTextureViews(): Boolean {
        return textureViews
    }
}
