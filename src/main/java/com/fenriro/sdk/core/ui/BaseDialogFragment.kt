package com.fenriro.sdk.core.ui

import androidx.fragment.app.DialogFragment

/** The SDK's base dialog fragment. */
abstract class BaseDialogFragment : DialogFragment()
