/*
 * Builds MediaStore SQL selections for supported videos and images, queries the external files
 * table newest first, and turns each row into a Picture, Video or Empty resource. Every built
 * item's content URI is checked through mediaValidationWrapper. loadSimpleGalleryResources keeps
 * the mapped list in cachedSimpleDataList, and onMediaContentChanged clears it so the next load
 * queries again. getLastResourceUri runs separate date-sorted queries, videos first and then
 * images. convertToSimpleGalleryResource reads a single content URI through the same row
 * conversion.
 */
package com.fenriro.sdk.core.data

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import androidx.annotation.VisibleForTesting

import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.media.gallery.Video

/**
 * Loads images and videos of the device gallery from [MediaStore] and caches them
 * until the media content changes.
 */
internal open class EditorMediaContentLoader(
    private val context: Context,
    private val minSourceVideoDuration: Long,
    internal val mediaValidationWrapper: MediaDataGalleryValidationWrapper
) : MediaContentChangeListener,
    LastMediaResourceProvider,
    SimpleMediaDataProvider {

    /**
     * Null means nothing is cached. An empty list still counts as a cached result and is returned
     * without querying until onMediaContentChanged resets it.
     */
    var cachedSimpleDataList: List<SimpleGalleryResource>? = null

    private fun extractSimpleMediaDataFromGallery(): List<SimpleGalleryResource> {
        val selection = buildSelection(listOf(MediaType.Image, MediaType.Video))
        val cursor = context.contentResolver.query(
            MEDIA_DATA_URI, SIMPLE_MEDIA_DATA_PROJECTION, selection,
            null, SORT_ORDER_DATE_DESC
        )
        // toList inside extractDataList reads every row before close runs, so close must stay
        // after extraction.
        val resultList = extractDataList(cursor) { dataCursor: Cursor -> dataCursor.toSimpleGalleryResource() }
        cursor?.close()
        return resultList
    }

    /**
     * Returns an open cursor, which parseMediaCursor closes.
     */
    private fun getLastSortedMediaResources(mediaTypes: List<MediaType>): Cursor? =
        context.contentResolver.query(
            MEDIA_DATA_URI, LAST_RESOURCE_PROJECTION, buildSelection(mediaTypes),
            null, SORT_ORDER_DATE_DESC
        )

    /**
     * Takes ownership of the cursor and closes it on every path. validate returns null for
     * Uri.EMPTY, which counts as not valid, so the loop moves on. A URI comes back whenever the
     * cursor has any row, so null means only a null or empty cursor.
     */
    private fun parseMediaCursor(cursor: Cursor?): Uri? {
        if (cursor != null && cursor.moveToFirst()) {
            var contentUri: Uri
            // Stops at the first valid media; otherwise the last checked one is returned
            do {
                contentUri = ContentUris.withAppendedId(
                    MEDIA_DATA_URI, cursor.getLong(cursor.getColumnIndex(INDEX_MEDIA_ID))
                )
            } while (mediaValidationWrapper.validate(contentUri) != MediaValidationResultType.VALID_FILE &&
                cursor.moveToNext()
            )
            cursor.close()

            return contentUri
        }
        cursor?.close()

        return null
    }

    private fun Cursor.toPicture(): Picture {
        val pictureId = getLong(getColumnIndex(INDEX_MEDIA_ID))
        val uri = ContentUris.withAppendedId(PICTURES_URI, pictureId)
        val albumIndex = getColumnIndex(ALBUM_NAME)
        // A missing album becomes an empty string rather than null.
        val album = (if (isNull(albumIndex)) null else getString(albumIndex)) ?: ""
        val displayNameIndex = getColumnIndex(DISPLAY_NAME)
        // When DISPLAY_NAME is null, the last path segment of the built URI is used, which is the
        // id itself. For example, id 42 gives the key "42-42".
        val displayName = (if (isNull(displayNameIndex)) null else getString(displayNameIndex))
            ?: uri.lastPathSegment

        return Picture(
            uri, "$pictureId-$displayName", album, mediaValidationWrapper.validate(uri)
        )
    }

    private fun Cursor.toSimpleGalleryResource(): SimpleGalleryResource {
        // A null MIME type yields Empty. The MIME_TYPE column must be in the projection;
        // convertToSimpleGalleryResource checks its index before calling this.
        val mimeType = getString(getColumnIndex(MIME_TYPE)) ?: return Empty()
        return when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
            SupportedMediaResourceType.PICTURE -> toPicture()
            SupportedMediaResourceType.VIDEO -> toVideo()
            else -> Empty()
        }
    }

    private fun Cursor.toVideo(): Video {
        val videoId = getLong(this.getColumnIndex(INDEX_MEDIA_ID))
        val uri = ContentUris.withAppendedId(VIDEO_URI, videoId)
        val albumIndex = this.getColumnIndex(ALBUM_NAME)
        val album = (if (isNull(albumIndex)) null else getString(albumIndex)) ?: ""
        val displayNameIndex = this.getColumnIndex(DISPLAY_NAME)
        val displayName = (if (isNull(displayNameIndex)) null else getString(displayNameIndex))
            ?: uri.lastPathSegment
        val durationIndex = this.getColumnIndex(DURATION)
        // Duration is read as text and parsed, so null or unparsable values become 0.
        val duration =
            (if (isNull(durationIndex)) null else getString(durationIndex))?.toLongOrNull() ?: 0L

        return Video(
            uri, "$videoId-$displayName",
            album, duration, mediaValidationWrapper.validate(uri)
        )
    }

    /**
     * With both types and minSourceVideoDuration 3000 the result is "((mime_type='video/mp4' OR
     * mime_type='video/avc' OR mime_type='video/quicktime') AND duration >= 3000) OR media_type =
     * 1". An empty collection yields an empty string.
     */
    @VisibleForTesting
    fun buildSelection(mediaTypes: Collection<MediaType>) = buildString {
        // Build videos filter (mime type of video file + duration)
        val isVideoSelected = mediaTypes.contains(MediaType.Video)
        if (isVideoSelected) {
            append(buildVideoSelection())
        }
        if (mediaTypes.contains(MediaType.Image)) {
            // If images will be added to the filter string and video type is already added then add a OR;
            // otherwise only a selection for images is needed
            if (isVideoSelected) {
                append(" OR ")
            }
            append("$MEDIA_TYPE = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
        }
    }

    @VisibleForTesting
    fun buildVideoSelection() = buildString {
        val mimeTypeSelectionParts = SUPPORTED_VIDEO_MIME_TYPE.map { "$MIME_TYPE='$it'" }

        // Select file of videos with supported mime types
        append("((")
        mimeTypeSelectionParts.forEachIndexed { index, mimeTypeCondition ->
            append(mimeTypeCondition)
            // The separator goes after every part except the last, so three MIME types give two "
            // OR ".
            if (index < mimeTypeSelectionParts.size - 1) {
                append(" OR ")
            }
        }
        // Exclude short videos
        append(") AND $DURATION >= $minSourceVideoDuration)")
    }

    override fun convertToSimpleGalleryResource(uri: Uri): SimpleGalleryResource {
        // Only content-scheme URIs are accepted; any other scheme throws IllegalArgumentException
        // before any query runs.
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) {
            throw IllegalArgumentException("Wrong uri scheme passed to convert into SimpleGalleryResource")
        }

        // Videos need the DURATION column and images do not. An unsupported type gets an empty
        // projection, which ends in Empty through the MIME_TYPE index check below.
        val projection: Array<String> = when(SupportedMediaResourceType.findTypeByMimeType(
            context.contentResolver.getType(uri) ?: ""
        )) {
            SupportedMediaResourceType.VIDEO -> SIMPLE_MEDIA_DATA_PROJECTION
            SupportedMediaResourceType.PICTURE -> SIMPLE_IMAGE_DATA_PROJECTION
            else -> emptyArray()
        }
        // use closes the cursor even on the early returns. A null cursor falls through to Empty.
        context.contentResolver.query(uri, projection, null, null, null)?.use { it ->
            if (!it.moveToFirst() || it.getColumnIndex(MIME_TYPE) < 0) return Empty()
            return it.toSimpleGalleryResource()
        }
        return Empty()
    }

    /**
     * Advances with moveToNext from the cursor's current position, so a fresh cursor yields every
     * row from the first, and a cursor already moved skips rows. The cursor is not closed here.
     */
    fun <T> extractDataList(cursor: Cursor?, mapFunction: (Cursor) -> T): List<T> {
        return cursor?.let {
            generateSequence { if (it.moveToNext()) it else null }
                .map { row -> mapFunction(row) }
                .toList()
        } ?: emptyList()
    }

    override fun getLastResourceUri(): Uri? {
        // Videos take priority. Images are queried only when the video query gives a null or empty
        // cursor, because parseMediaCursor returns a URI for any non-empty cursor.
        val lastVideo = parseMediaCursor(getLastSortedMediaResources(listOf(MediaType.Video)))

        return lastVideo
            ?: parseMediaCursor(getLastSortedMediaResources(listOf(MediaType.Image)))
    }

    fun Cursor.getStringNonNull(index: Int): String = getString(index) ?: ""

    /**
     * Results whose sourceUri fails isNotNullOrEmpty are dropped before caching, so the cache
     * holds only the filtered list.
     */
    override fun loadSimpleGalleryResources(): List<SimpleGalleryResource> {
        return cachedSimpleDataList
            ?: extractSimpleMediaDataFromGallery()
                .filter { it.sourceUri.isNotNullOrEmpty() }
                .also { cachedSimpleDataList = it }
    }

    override fun onMediaContentChanged() {
        cachedSimpleDataList = null
    }

    internal companion object {
        const val INDEX_MEDIA_ID = MediaStore.MediaColumns._ID
        const val DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME
        const val MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE
        const val MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE
        const val ALBUM_NAME = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        const val DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED
        /**
         * Sorts newest first by date added, which lets parseMediaCursor treat the first valid row
         * as the latest media.
         */
        const val SORT_ORDER_DATE_DESC = "$DATE_ADDED DESC"
        const val DURATION = MediaStore.MediaColumns.DURATION

        private val SUPPORTED_VIDEO_MIME_TYPE = setOf("video/mp4", "video/avc", "video/quicktime")

        val MEDIA_DATA_URI: Uri = MediaStore.Files.getContentUri("external")
        val VIDEO_URI: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val PICTURES_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val LAST_RESOURCE_PROJECTION = arrayOf(
            INDEX_MEDIA_ID,
            DATE_ADDED
        )

        val SIMPLE_MEDIA_DATA_PROJECTION = arrayOf(
            INDEX_MEDIA_ID,
            DISPLAY_NAME,
            MIME_TYPE,
            ALBUM_NAME,
            DURATION
        )

        val SIMPLE_IMAGE_DATA_PROJECTION = arrayOf(
            INDEX_MEDIA_ID,
            DISPLAY_NAME,
            MIME_TYPE,
            ALBUM_NAME
        )
    }
}
