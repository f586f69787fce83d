package com.fenriro.sdk.core.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.util.UUID

/** The confirmation dialog of the shared UI, and the track picker's result contract. */
@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    @Test
    fun draftDialogRunsTheChosenActionAndPickerReturnsTheTrack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var deleted = false
        var kept = false
        EditorConfirmationDialogProvider().show(
            WeakReference(activity), activity.supportFragmentManager, DraftAlertType.REMOVE,
            doOnPositive = { deleted = true }, doOnNegative = { kept = true }
        )
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!
        val view = dialog.requireView()
        assertEquals("Delete this draft?", view.findViewById<TextView>(R.id.alertTitleText)!!.text)
        assertEquals("Cancel", view.findViewById<TextView>(R.id.alertNegativeButton)!!.text)
        view.findViewById<TextView>(R.id.alertPositiveButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(deleted)
        assertFalse(kept)
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))

        val track = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///music/song.wav"))
        val result = Intent().putExtra(ProvideTrackContract.EXTRA_RESULT_TRACK_DATA, track)
        assertEquals(track, ProvideTrackContract().parseResult(Activity.RESULT_OK, result))
        assertNull(ProvideTrackContract().parseResult(Activity.RESULT_CANCELED, result))
    }
}
