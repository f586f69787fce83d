package com.fenriro.sdk.ve.flow.provider

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.ve.flow.R
import com.fenriro.sdk.veui.ui.drafts.DraftsFragment
import java.lang.ref.WeakReference

/** The class implements a processing logic of a drafts list UI */
internal class DraftsContentProvider : ContentFeatureProvider<Draft, FragmentActivity> {

    override fun init(hostComponent: WeakReference<FragmentActivity>) {}

    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<Draft> {
        // request the drafts UI with the given extras
        val intent = Intent().apply {
            // The intent carries only the extras; no target is set here.
            putExtras(extras)
        }
        return ContentFeatureProvider.Result.RequestUi(intent)
    }

    /**
     * If the activity is gone, the weak reference is empty and no fragment is added.
     */
    override fun handleResult(hostComponent: WeakReference<FragmentActivity>, intent: Intent, block: (Draft) -> Unit) {
        // on the activity add a fragment with our UI flow
        hostComponent.get()?.supportFragmentManager?.let { fragmentManager ->
            // skip if the drafts fragment is already added
            fragmentManager.findFragmentByTag("DraftsFragment")?.let { return }

            val fragment = DraftsFragment.newInstance()
            fragmentManager.beginTransaction().apply {
                // A zero exit animation means the outgoing fragment leaves without animating.
                setCustomAnimations(R.anim.anim_slide_in_right, 0, R.anim.anim_slide_in_left, 0)
                // The same tag is used by the lookup above, so changing it here breaks the check
                // for an already shown drafts screen.
                replace(R.id.videoCreationFragmentContainer, fragment, "DraftsFragment")
                // Added to the back stack so a back press returns to the previous fragment.
                addToBackStack("DraftsFragment")
            }.commit()
        }
    }
}
