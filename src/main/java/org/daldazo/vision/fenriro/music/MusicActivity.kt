/*
 * Hosts the music picker screen and returns the chosen track to whoever started it. The current
 * choice lives in MusicViewModel.musicFile as a pair of a MusicBean and a file. Selecting music
 * through MusicSelectionBus finishes the activity, and finish turns that pair into a TrackData
 * result. Outside search mode the choice is also saved to VisionFenriroPlugin.musicFilePair and
 * restored from it, so it carries over between launches.
 */
package org.daldazo.vision.fenriro.music

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.fenriro.android.sdk.ve.timeline.music.MusicEditorFragment
import com.fenriro.sdk.core.data.TrackData
import org.daldazo.vision.fenriro.music.MusicSelectionListener
import java.util.UUID
import org.daldazo.vision.fenriro.R
import org.daldazo.vision.fenriro.VisionFenriroPlugin
import org.daldazo.vision.fenriro.util.ToastView

class MusicActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_RESULT_TRACK_DATA = "EXTRA_RESULT_TRACK_DATA"
    }

    private val viewModel by viewModels<MusicViewModel>()

    private lateinit var toast: ToastView

    /**
     * Any selection simply closes the screen; the result is taken from the view model's musicFile,
     * not from the passed music.
     */
    private val selectionListener = object : MusicSelectionListener {
        override fun onMusicSelected(music: MusicBean) {
            finish()
        }
    }

    @Suppress("UNUSED")
    fun showToast(msgResId: Int) {
        showToast(getString(msgResId))
    }

    fun showToast(msg: String) {
        toast.show(msg)
    }

    override fun finish() {
        // Hand the chosen track back to the caller
        viewModel.musicFile.value?.let { track ->
            val data = TrackData(
                UUID.randomUUID(),
                track.first.title,
                Uri.fromFile(track.second)
            )
            // When no track is chosen no result is set, so the caller receives RESULT_CANCELED.
            val intent = Intent().apply { putExtra(EXTRA_RESULT_TRACK_DATA, data) }
            setResult(Activity.RESULT_OK, intent)
        }

        // Outside search mode the current choice, possibly null, is saved on the plugin for the
        // next launch to restore.
        if (!viewModel.isSearchMode) {
            VisionFenriroPlugin.musicFilePair = viewModel.musicFile.value
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // themeMode 0 selects light and any other value dark; it is applied before super.onCreate
        // and setContentView so the layout inflates in that mode.
        val newMode = if (VisionFenriroPlugin.themeMode == 0)
            AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES
        delegate.setLocalNightMode(newMode)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.fenriro_activity_music)
        // Must run before showToast or onDestroy, which both use the lateinit toast.
        toast = ToastView(findViewById(R.id.toast_parent))

        // Search mode when the editor's music screen is showing in the plugin's video activity
        viewModel.isSearchMode =
            VisionFenriroPlugin.instance?.videoActivity
                ?.supportFragmentManager
                ?.findFragmentById(R.id.videoCreationFragmentContainer) is MusicEditorFragment

        // Copies the saved choice only on a fresh start, not after a restore where the view model
        // already holds state, only outside search mode and only when it differs.
        if (savedInstanceState == null && viewModel.musicFile.value != VisionFenriroPlugin.musicFilePair
            && !viewModel.isSearchMode
        ) {
            viewModel.musicFile.value = VisionFenriroPlugin.musicFilePair
        }

        // Paired with unregister in onDestroy so a destroyed activity receives no further
        // selections.
        MusicSelectionBus.register(selectionListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        MusicSelectionBus.unregister(selectionListener)
        toast.hide()
    }
}
