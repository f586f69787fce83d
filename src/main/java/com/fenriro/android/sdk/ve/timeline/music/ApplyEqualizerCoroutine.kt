package com.fenriro.android.sdk.ve.timeline.music

import android.os.SystemClock
import android.util.Log
import androidx.core.net.toFile
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

internal suspend fun MusicEditorViewModel.applyEqualizerCoroutine(
    effect: EditorMusicEffect,
    equalizer: EqualizerEffect?
) {

    val originalFile = effect.sourceUri.toFile()

    /*
    * If there is no equalizer - set the original file as the result,
    * otherwise performing a complex logical check
    * * */
    val filtratedFile = equalizer?.let {
        // This folder is named after the source file and this run, and is wiped before use.
        // Earlier equalized outputs for this track are kept, as other effects may still play them.
        val outputDir = File(
            draftManager.getStorageProvider().sessionDir,
            "transformed_${originalFile.nameWithoutExtension}_${SystemClock.elapsedRealtimeNanos()}"
        ).apply {
            deleteDir()
            mkdirs()
        }

        // The elapsed-nanos suffix gives each run a new file name.
        File(
            outputDir,
            "transformed_${originalFile.nameWithoutExtension}_${SystemClock.elapsedRealtimeNanos()}.wav"
        ).run {
            if (exists()) {
                delete()
            }
            createNewFile()

            // Both an exception and a false result fall back to the unfiltered original file.
            val isSuccess = try {
                this@applyEqualizerCoroutine.equalizer.apply(
                    originalFile,
                    this,
                    equalizer.filterGraph
                )
            } catch (ex: FFmpegException) {
                Log.e(
                    "MusicEditorViewModel",
                    "Error compressed Native Libs. Look documentation",
                    ex
                )
                // The error event is posted on main without waiting, because this coroutine may
                // run on another dispatcher.
                CoroutineScope(CoroutineDispatcherProvider.main).launch {
                    notifyEqualizerEvent()
                }
                false
            }

            if (isSuccess) {
                this
            } else {
                originalFile
            }
        }
    } ?: originalFile

    // With a null equalizer, the effect gets the original file and its equalizer is cleared.
    withContext(CoroutineDispatcherProvider.main) {
        applyEqualizerCopyAction(
            effect = effect,
            filtratedFile = filtratedFile,
            equalizer = equalizer
        )
    }
}
