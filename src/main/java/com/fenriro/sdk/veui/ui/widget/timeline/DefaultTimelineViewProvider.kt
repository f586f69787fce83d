/*
 * Builds and updates music timeline items as single-line white text views that show the effect's
 * source title, cut off with an ellipsis at the end. provideView stores the effect's type in the
 * view's tag, and provideBackgroundOutlineResource later reads that tag: VOICE gets the voice
 * outline and any other value gets the music outline. An effect that is not an EditorMusicEffect
 * gets a null tag and title, so it takes the music outline.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.TimedEffect

/** The music editor's timeline items: the track's title on the track or voice-over outline. */
class DefaultTimelineViewProvider : TimelineViewProvider {

    override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View =
        TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Color.WHITE)
            tag = (info as? EditorMusicEffect)?.type
            text = (info as? EditorMusicEffect)?.sourceTitle
        }

    override fun updateViewIfNeeded(targetView: View, old: TimedEffect, new: TimedEffect, timeMsPerPixel: Double) {
        val title = (new as? EditorMusicEffect)?.sourceTitle
        // Only the title is compared, so a changed type leaves the tag, and with it the outline,
        // as it was.
        if (title != (old as? EditorMusicEffect)?.sourceTitle) (targetView as? TextView)?.text = title
    }

    override fun provideBackgroundOutlineResource(view: View): Int =
        if (view.tag == MusicEffectType.VOICE) R.drawable.bg_timeline_voice else R.drawable.bg_timeline_music

    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int =
        mutateColor(Color.BLACK, alpha)
}
