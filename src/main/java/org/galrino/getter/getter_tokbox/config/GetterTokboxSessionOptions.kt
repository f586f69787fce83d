/*
 * Passes a constructor flag, true by default, to OpenTok as this session's useTextureViews answer.
 */
package org.galrino.getter.getter_tokbox.config

import com.opentok.android.Session

class GetterTokboxSessionOptions(val textureViews: Boolean = true) : Session.SessionOptions() {
    override fun useTextureViews(): Boolean {
        return textureViews
    }
}
