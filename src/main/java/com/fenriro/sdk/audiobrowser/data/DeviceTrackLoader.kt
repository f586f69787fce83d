/*
 * Loads local audio tracks from two sources and keeps them in a cache until a change marks it
 * stale. The first source is the files in the storage provider's audio directory; the second is
 * the music rows in the MediaStore audio index. When shouldReloadTrackList is true, loadTracks
 * rebuilds both lists, merges them with directory tracks first, and drops later entries that share
 * a URI. On every call it then filters the cached list by title. requestUpdates installs a content
 * observer and a file observer that set the flag back to true, and cancelUpdateListener removes
 * both.
 */
package com.fenriro.sdk.audiobrowser.data

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.os.FileObserver
import android.provider.MediaStore
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.FileObserverFactory
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.ext.search
import com.fenriro.sdk.core.media.DurationExtractor
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceTrackLoader(
    private val context: Context,
    private val draftManager: DraftManager,

    /**
     * DurationExtractor for audio files
     */
    private val audioDurationExtractor: DurationExtractor
) : TrackLoader {

    companion object {
        private val INDEX_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        private const val INDEX_TRACK_DISPLAY_NAME = MediaStore.Audio.Media.DISPLAY_NAME
        private const val INDEX_TRACK_ARTIST = MediaStore.Audio.Media.ARTIST
        private const val INDEX_TRACK_DATA = MediaStore.Audio.AudioColumns.DATA
        private const val INDEX_TRACK_DURATION = MediaStore.Audio.Media.DURATION
        private const val INDEX_TRACK_DATE = MediaStore.Audio.Media.DATE_ADDED

        /**
         * Rows whose IS_MUSIC value is zero are excluded.
         */
        private const val CONTENT_SELECTION = MediaStore.Audio.Media.IS_MUSIC + " != 0"

        private const val TAG = "DeviceTrackLoader"
    }

    private var contentObserver: ContentObserver? = null
    private var audioDirFileObserver: FileObserver? = null

    @SuppressLint("InlinedApi")
    private val projections = arrayOf(
        INDEX_TRACK_DISPLAY_NAME,
        INDEX_TRACK_DATA,
        INDEX_TRACK_DURATION,
        INDEX_TRACK_DATE,
        INDEX_TRACK_ARTIST
    )

    private var mediaProviderTrackList: List<DurationTrackData> = emptyList()
    private var audioDirTrackList: List<DurationTrackData> = emptyList()

    /**
     * Merged, URI-deduplicated cache that loadTracks filters on each call.
     */
    private var recentTrackList: List<DurationTrackData> = emptyList()

    /**
     * Starts true so the first loadTracks call loads. It is cleared after a successful reload and
     * set again by the observers.
     */
    @VisibleForTesting
    var shouldReloadTrackList = true

    override val hasCategories: Boolean = false

    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder,
        filter: String
    ): Result<List<TrackCategory>> {
        // Always throws because hasCategories is false, so callers must check hasCategories before
        // calling.
        throw UnsupportedOperationException("${DeviceTrackLoader::class.java.name} has no categories")
    }

    /**
     * Builds the ORDER BY clause from the date-added column followed by the SortOrder's string
     * form. NONE gives null, which leaves ordering to the provider.
     */
    private fun getSortedOrderFromFilter(sortOrder: SortOrder): String? {
        return if (sortOrder != SortOrder.NONE) {
            "$INDEX_TRACK_DATE $sortOrder"
        } else {
            null
        }
    }

    private suspend fun loadTracksFromAudioDir(): List<DurationTrackData> = withContext(Dispatchers.IO) {
        // walk() traverses the directory tree recursively, and files are kept by their name's
        // media type. A file whose duration extraction throws IllegalArgumentException or
        // IOException is logged and skipped. Any other exception reaches the catch in loadTracks.
        draftManager.getStorageProvider(null).audioDir.walk()
            .filter { file -> SupportedMediaResourceType.findType(file.name) == SupportedMediaResourceType.AUDIO }
            .mapNotNull {
                try {
                    DurationTrackData.createLocal(
                        it.nameWithoutExtension,
                        it.toUri(),
                        audioDurationExtractor.extractDurationMilliSec(it.path)
                    )
                } catch (e: IllegalArgumentException) {
                    Log.w(TAG, "DurationExtractor exception: ${e.message}")
                    null
                } catch (e: IOException) {
                    Log.w(TAG, "DurationExtractor exception: ${e.message}")
                    null
                }
            }
            .toList()
    }

    private suspend fun loadTracksFromDevice(sortOder: SortOrder): List<DurationTrackData> =
        withContext(Dispatchers.IO) {
            // The query can return null, which is treated as no tracks.
            val cursor: Cursor? = context.contentResolver.query(
                INDEX_CONTENT_URI,
                projections,
                CONTENT_SELECTION,
                null,
                getSortedOrderFromFilter(sortOder)
            )
            if (cursor == null) {
                emptyList()
            } else {
                // Walks the cursor row by row until it is exhausted
                try {
                    // Every element is the same cursor object, so map must read each row before
                    // the next moveToNext. toList runs eagerly inside the try, so close only
                    // happens after all rows are consumed.
                    generateSequence { if (cursor.moveToNext()) cursor else null }
                        .map { it.toDurationTrackData() }
                        .toList()
                } finally {
                    cursor.close()
                }
            }
        }

    @VisibleForTesting
    internal fun Cursor.toDurationTrackData(): DurationTrackData {
        val uri = "file://" + getString(getColumnIndex(INDEX_TRACK_DATA))
        return DurationTrackData.createLocal(
            getString(getColumnIndex(INDEX_TRACK_DISPLAY_NAME)),
            uri.toUri(),
            getLong(getColumnIndex(INDEX_TRACK_DURATION)),
            getColumnIndex(INDEX_TRACK_ARTIST).let {
                // A missing artist value yields a null artist instead of reading an empty string.
                if (!isNull(it)) {
                    getString(it)
                } else {
                    null
                }
            }
        )
    }

    override suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOder: SortOrder,
        filter: String,
        offset: Int,
        limit: Int
    ): Result<List<DurationTrackData>> {
        return try {
            // sortOder is only used during a reload. Later calls with a different order get the
            // cached list in its earlier order until the flag is set again.
            if (shouldReloadTrackList) {
                audioDirTrackList = loadTracksFromAudioDir()
                mediaProviderTrackList = loadTracksFromDevice(sortOder)
                // Directory tracks come first, so when URIs collide distinctBy keeps the directory
                // entry.
                recentTrackList = (audioDirTrackList +
                        mediaProviderTrackList).distinctBy { it.uri }
                shouldReloadTrackList = false
            }

            // The title filter runs on every call against the cache, without touching the sources.
            Result.Data(
                data = recentTrackList.filter { track ->
                    track.title.search(filter)
                }
            )
        } catch (ex: Throwable) {
            // The flag is not cleared on failure, so the next call retries the full reload.
            Log.w(TAG, ex)
            Result.Failure(TrackLoadingException.Unknown())
        }
    }

    @SuppressLint("InlinedApi")
    override fun requestUpdates(onNewDataAvailable: () -> Boolean) {
        // Without a Handler, onChange runs on whatever thread delivers the notification.
        val observer = object : ContentObserver(null) {
            override fun deliverSelfNotifications(): Boolean = true

            override fun onChange(selfChange: Boolean) {
                // The reload is only scheduled when the callback returns true.
                if (onNewDataAvailable()) {
                    shouldReloadTrackList = true
                }
            }
        }

        // notifyForDescendants is true, so changes to individual item URIs under the audio table
        // also trigger onChange.
        context.contentResolver.registerContentObserver(INDEX_CONTENT_URI, true, observer)
        // The mask reports files whose writes have finished and deletions in the audio directory.
        val fileObserver = FileObserverFactory.createInstance(
            draftManager.getStorageProvider(null).audioDir,
            FileObserver.CLOSE_WRITE or FileObserver.DELETE
        ) { _, _ ->
            if (onNewDataAvailable()) {
                shouldReloadTrackList = true
            }
        }.apply { startWatching() }

        // Kept so cancelUpdateListener can unregister both observers.
        contentObserver = observer
        audioDirFileObserver = fileObserver
    }

    override fun cancelUpdateListener() {
        // The null checks make this a no-op when requestUpdates was never called or the listener
        // was already cancelled.
        contentObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        contentObserver = null
        audioDirFileObserver?.stopWatching()
        audioDirFileObserver = null
    }
}
