/*
 * Tests two shared UI pieces and one contract. The draft-removal dialog is shown in a real
 * FragmentActivity and must run only the chosen action and then go away. The track picker contract
 * returns its track only on RESULT_OK. TrackCutView is laid out at 1000 px and drawn on a
 * recording canvas to see where its playback tint is cleared. Each dialog step idles the main
 * looper so that fragment transactions have run before the test looks.
 */
package com.fenriro.sdk.core.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ui.alert.EditorConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.TrackCutView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.util.UUID

/** The confirmation dialog and the track cut strip of the shared UI, and the track picker's result contract. */
@RunWith(RobolectricTestRunner::class)
class ConfirmationDialogTest {

    @Test
    fun draftDialogRunsTheChosenActionAndPickerReturnsTheTrack() {
        // setup() takes the activity to the resumed state, so its fragment manager can show the
        // dialog.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var deleted = false
        var kept = false
        EditorConfirmationDialogProvider().show(
            WeakReference(activity), activity.supportFragmentManager, DraftAlertType.REMOVE,
            doOnPositive = { deleted = true }, doOnNegative = { kept = true }
        )
        // The dialog fragment is not found by tag until the main looper runs its transaction.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment")!!
        val view = dialog.requireView()
        assertEquals("Delete this draft?", view.findViewById<TextView>(R.id.alertTitleText)!!.text)
        assertEquals("Cancel", view.findViewById<TextView>(R.id.alertNegativeButton)!!.text)
        // The positive button runs doOnPositive alone; idling again lets the dismissal finish
        // before the checks.
        view.findViewById<TextView>(R.id.alertPositiveButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(deleted)
        assertFalse(kept)
        // Not finding the tag any more shows that the dialog fragment was removed.
        assertNull(activity.supportFragmentManager.findFragmentByTag("EditorAlertDialogFragment"))

        val track = TrackData(UUID.randomUUID(), "Song", Uri.parse("file:///music/song.wav"))
        val result = Intent().putExtra(ProvideTrackContract.EXTRA_RESULT_TRACK_DATA, track)
        // The same intent returns the track only with RESULT_OK; RESULT_CANCELED gives null.
        assertEquals(track, ProvideTrackContract().parseResult(Activity.RESULT_OK, result))
        assertNull(ProvideTrackContract().parseResult(Activity.RESULT_CANCELED, result))
    }

    @Test
    fun trackCutTintsWhatPlayedFromTheStartItScrolledTo() {
        val cut = TrackCutView(RuntimeEnvironment.getApplication())
        // The track lasts 60 s and the selection 15 s.
        cut.setDurations(60_000, 15_000)
        // 1000 equal bars make the wave uniform, so only the tint varies across the view.
        cut.setSoundWave(List(1000) { 1f })
        cut.layout(0, 0, 1000, 100)
        // The selection is moved to start at 30 s, which changes scrollX.
        cut.scrollToStart(30_000)
        // 37.5 s is 7.5 s into the selection, half of its 15 s.
        cut.setPlaybackPosition(37_500)
        val cleared = mutableListOf<Float>()
        // The canvas records the left edge of each rect drawn with a xfermode, which is where the
        // tint is cleared.
        cut.draw(object : Canvas(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                if (paint.xfermode != null) cleared += left
                super.drawRect(left, top, right, bottom, paint)
            }
        })
        // Half of the 15 s selection has played, so the tint is cleared from its middle on.
        val margin = cut.resources.getDimension(R.dimen.track_cut_playback_margin)
        // The expected edge is scrollX plus the margin plus half the width inside both margins,
        // within 1 px.
        assertEquals(cut.scrollX + margin + (1000 - 2 * margin) / 2, cleared.last(), 1f)
    }
}
