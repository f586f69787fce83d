package com.fenriro.sdk.core.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ext.addSystemWindowMargins
import com.fenriro.sdk.core.ui.ext.doOnApplyWindowInsets

abstract class SdkBaseFragment : Fragment() {

    // layout resource id
    abstract val layoutId: Int

    /**
     * No-op by default. Subclasses override to clear their own state.
     */
    open fun resetState() = Unit

    /**
     * Sequence of view to apply system windows insets.
     * Can be used in onViewCreated for manual set insets.
     * Or may be used automatically with help of default implementation of onViewCreated from [SdkBaseFragment]
     * @see [SdkBaseFragment.onViewCreated]
     */
    open val viewsToApplyInsets: Sequence<View> = sequenceOf()
    /**
     * Called on each insets pass, before margins are added to viewsToApplyInsets.
     */
    open val onApplyInsets: ((WindowInsets) -> Unit) = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the view itself.
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Subclasses must call super, or the insets listener is never registered.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.doOnApplyWindowInsets { insets ->
            onApplyInsets(insets)
            // The sequence is iterated again on every insets pass, so it must be re-iterable.
            viewsToApplyInsets.addSystemWindowMargins(insets)
        }
    }
}
