package org.daldazo.vision.fenriro.dialog

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Base of the music picker's sheets: shown as bottom sheets, or embedded when put in a layout. */
open class BottomSheetFragment : BottomSheetDialogFragment()
