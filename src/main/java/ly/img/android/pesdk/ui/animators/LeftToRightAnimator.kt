package ly.img.android.pesdk.ui.animators

import androidx.recyclerview.widget.DefaultItemAnimator

/** The item animator of the editor's lists: items come in and go out along the list. */
class LeftToRightAnimator : DefaultItemAnimator()
