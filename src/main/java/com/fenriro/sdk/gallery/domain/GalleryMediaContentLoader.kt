/*
 * Queries the MediaStore through the context's content resolver and maps cursor rows into image
 * and video gallery resources, newest first. The image-only and video-only loads query their own
 * URIs on every call. The mixed load goes through one combined URI, picks the mapper for each row
 * by its media type, and keeps its result in a cache until onMediaContentChanged clears it.
 * loadAlbums reads the same combined URI with fewer columns, groups item URIs by bucket name and
 * puts a parent album covering every item first.
 */
package com.fenriro.sdk.gallery.domain

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.core.database.getStringOrNull
import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

internal class GalleryMediaContentLoader(
    private val context: Context,
    private val minVideoSourceDuration: Long,
    mediaValidationWrapper: MediaDataGalleryValidationWrapper,
) :
    EditorMediaContentLoader(context, minVideoSourceDuration, mediaValidationWrapper),
    GalleryMediaLoader {

    /**
     * Holds the last mixed load, and null means not loaded yet or cleared. The cache ignores
     * mediaTypes, so after a first load later calls get the same list whatever types they pass,
     * until onMediaContentChanged resets it.
     */
    private var cachedMediaDataList: List<GalleryResource>? = null

    private fun extractMediaDataFromGallery(mediaTypes: Collection<MediaType>): List<GalleryResource> {
        val selection = buildSelection(mediaTypes)
        // The selection built from mediaTypes limits the rows, and date_added DESC puts the newest
        // items first; query can return null, which is why the cursor is closed with ?. below.
        val cursor = context.contentResolver
            .query(MEDIA_DATA_URI, MEDIA_DATA_PROJECTION, selection, null, "date_added DESC")
        val data = extractDataList(cursor) {
            it.toGalleryResource()
        }

        cursor?.close()
        return data
    }

    private fun extractPicturesFromGallery(): List<ImageGalleryResource> {
        // No selection, so every row under PICTURES_URI is returned.
        val selection = null
        val cursor = context.contentResolver
            .query(PICTURES_URI, IMAGE_PROJECTION, selection, null, "date_added DESC")
        val data = extractDataList(cursor) {
            it.toImageGalleyResource()
        }

        cursor?.close()
        return data
    }

    private fun extractVideosFromGallery(): List<VideoGalleryResource> {
        val selection = buildVideoSelection()
        val cursor = context.contentResolver
            .query(VIDEO_URI, VIDEO_PROJECTION, selection, null, "date_added DESC")
        val data = extractDataList(cursor) {
            it.toVideoGalleyResource()
        }

        cursor?.close()
        return data
    }

    /**
     * Rows whose MEDIA_TYPE is the image constant become images; every other type falls to the
     * video mapper, so the selection decides what reaches this branch.
     */
    private fun Cursor.toGalleryResource(): GalleryResource =
        if (getInt(getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            toImageGalleyResource()
        else
            toVideoGalleyResource()

    private fun Cursor.toImageGalleyResource(): ImageGalleryResource {
        // Column indexes are looked up by name for each row; getColumnIndex gives -1 for a column
        // that is not in the query's projection.
        val id = getLong(getColumnIndex(MediaStore.MediaColumns._ID))
        val category = getStringNonNull(getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
        val mimeType = getStringNonNull(getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
        val width = getInt(getColumnIndex(MediaStore.MediaColumns.WIDTH))
        val height = getInt(getColumnIndex(MediaStore.MediaColumns.HEIGHT))
        // The item URI is the collection URI with the row id appended, so id 42 gives
        // PICTURES_URI/42.
        val imageUri = ContentUris.withAppendedId(PICTURES_URI, id)

        return ImageGalleryResource(
            sourceUri = imageUri,
            album = category,
            height = height,
            width = width,
            mimeType = mimeType,
            validationResult = null
        )
    }

    private fun Cursor.toVideoGalleyResource(): VideoGalleryResource {
        val id = getLong(getColumnIndex(MediaStore.MediaColumns._ID))
        // DURATION is read as text and parsed; a value that does not parse becomes null and is
        // stored as 0 ms below.
        val duration =
            getStringNonNull(getColumnIndex(MediaStore.Video.Media.DURATION)).toLongOrNull()
        val mimeType = getStringNonNull(getColumnIndex(MediaStore.MediaColumns.MIME_TYPE))
        var width = getInt(getColumnIndex(MediaStore.MediaColumns.WIDTH))
        var height = getInt(getColumnIndex(MediaStore.MediaColumns.HEIGHT))
        // A null bucket name becomes an empty album name.
        val category = getStringOrNull(getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)).orEmpty()
        val videoUri = ContentUris.withAppendedId(VIDEO_URI, id)

        // The gallery may lack the video size, so read it from the file metadata
        if (width == 0 || height == 0) {
            // If no retriever is returned, the zero sizes stay; use closes the retriever after the
            // sizes are read.
            FileMetadataRetriever.getForUri(context, videoUri)?.use { retriever ->
                width = retriever.width
                height = retriever.height
            }
        }

        // Speed, audio and picture-in-picture values are fixed defaults here, not read from the
        // row.
        return VideoGalleryResource(
            sourceUri = videoUri,
            album = category,
            width = width,
            height = height,
            mimeType = mimeType,
            durationMs = duration ?: 0,
            speed = Speed.X1.value,
            validationResult = null,
            pipApplied = false,
            containsAudio = true,
        )
    }

    override fun loadAlbums(
        parentAlbumTitle: String,
        mediaTypes: Collection<MediaType>,
    ): List<Album> {
        val selection = buildSelection(mediaTypes)
        val cursor = context.contentResolver.query(
            MEDIA_DATA_URI,
            MEDIA_DATA_ALBUM_PROJECTION,
            selection,
            null,
            "date_added DESC"
        )
        // Maps album name to item URIs; mutableMapOf keeps insertion order, so albums come in
        // order of their newest item and each list stays newest first.
        val albumsMap = mutableMapOf<String, MutableList<Uri>>()
        cursor?.let {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val category =
                    cursor.getStringOrNull(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME))
                        .orEmpty()
                val isImage =
                    cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)) ==
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                // Picks the base collection URI: images go under PICTURES_URI and any other type
                // under VIDEO_URI.
                val mediaType = if (isImage) PICTURES_URI else VIDEO_URI
                val mediaUri = ContentUris.withAppendedId(mediaType, id)

                val albumUris = albumsMap[category]
                if (albumUris != null) {
                    albumUris.add(mediaUri)
                } else {
                    albumsMap[category] = mutableListOf(mediaUri)
                }
            }
        }
        cursor?.close()

        val albums = mutableListOf<Album>()
        // Each list was created holding one URI, so first() always finds its newest item for the
        // cover. Example: rows A (Camera), B (Screenshots), C (Camera) give Camera with cover A
        // and count 2, then Screenshots with count 1.
        albumsMap.forEach { (name, uris) ->
            albums.add(Album(uris.first(), name, uris.size, false, null))
        }

        val lastResourceUri = getLastResourceUri()
        // The sum is taken before the parent is inserted at index 0, so its count leaves itself
        // out; in the example above it counts 3, and its cover falls back to Uri.EMPTY when
        // getLastResourceUri returns null.
        albums.add(
            index = 0,
            element = Album(
                sourceUri = lastResourceUri ?: Uri.EMPTY,
                title = parentAlbumTitle,
                itemsCount = albums.sumOf { it.itemsCount },
                isParent = true,
                validationResult = null,
            )
        )

        return albums
    }

    override fun loadGalleryImages(): List<ImageGalleryResource> =
        extractPicturesFromGallery().filter { it.sourceUri.isNotNullOrEmpty() }

    override fun loadGalleryMediaData(mediaTypes: Collection<MediaType>): List<GalleryResource> {
        cachedMediaDataList?.let {
            return it
        }
        val mediaData = extractMediaDataFromGallery(mediaTypes).filter { it.sourceUri.isNotNullOrEmpty() }
        cachedMediaDataList = mediaData
        return cachedMediaDataList.orEmpty()
    }

    override fun loadGalleryVideos(): List<VideoGalleryResource> =
        extractVideosFromGallery().filter { it.sourceUri.isNotNullOrEmpty() }

    /**
     * Resets this class's cache and the inherited cachedSimpleDataList, so the next
     * loadGalleryMediaData call queries the MediaStore again.
     */
    override fun onMediaContentChanged() {
        cachedMediaDataList = null
        cachedSimpleDataList = null
    }

    companion object {
        private const val TITLE = MediaStore.MediaColumns.TITLE
        private const val HEIGHT = MediaStore.MediaColumns.HEIGHT
        private const val WIDTH = MediaStore.MediaColumns.WIDTH

        private val IMAGE_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            HEIGHT,
            WIDTH,

            // Sort field
            MediaStore.MediaColumns.DATE_ADDED,
        )

        private val VIDEO_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.MediaColumns.MIME_TYPE,
            HEIGHT,
            WIDTH,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        )

        /**
         * Must hold every column that either mapper reads, since toGalleryResource may call the
         * image or the video mapper for any row.
         */
        private val MEDIA_DATA_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DURATION,
            TITLE,
            HEIGHT,
            WIDTH,
        )

        private val MEDIA_DATA_ALBUM_PROJECTION = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
        )
    }
}
