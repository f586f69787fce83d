package ly.img.android.pesdk.ui.viewholder

import android.view.View

/** The row of an audio track: its image and its name, like the default row. */
open class AudioTrackViewHolder(view: View) : DefaultViewHolder(view)
