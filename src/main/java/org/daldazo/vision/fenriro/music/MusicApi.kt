/*
 * A client for the catalogue server, built on one shared OkHttp client and one Gson instance. page
 * fetches a numbered JSON page and parses it into Page using the item class given at run time.
 * post sends a form that carries a musicId, and download streams a response body into a file. The
 * blocking network work in each runs on Dispatchers.IO, and a non-success HTTP code throws
 * IOException.
 */
package org.daldazo.vision.fenriro.music

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The music catalogue and download server. Pages are JSON objects {items, playlists, hasMore}.
 */
object MusicApi {
    /** The setting that points at the catalogue server (this machine by default). */
    @JvmField
    var baseUrl = "http://localhost:8480/"

    /**
     * One client is shared by every call, so its connection pool and threads are reused.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * items and playlists are nullable because Gson leaves a missing JSON key as null. A missing
     * hasMore reads as false.
     */
    class Page<T>(val items: List<T>?, val playlists: List<MusicCategory>?, val hasMore: Boolean)

    suspend fun <T> page(path: String, itemType: Class<T>, page: Int, vararg query: Pair<String, String>): Page<T> {
        // baseUrl must end with a slash, because the path is appended without one. For example,
        // page("music/search", ..., 2, "keyword" to "rock") requests
        // music/search?page=2&keyword=rock under the base URL. A malformed base URL makes
        // toHttpUrl throw IllegalArgumentException.
        val url = (baseUrl + path).toHttpUrl().newBuilder().addQueryParameter("page", page.toString())
        for ((name, value) in query) url.addQueryParameter(name, value)
        val body = call(Request.Builder().url(url.build()).build())
        // Building the type as Page<itemType> makes Gson build items as instances of that class
        // and not as maps.
        val type = TypeToken.getParameterized(Page::class.java, itemType).type
        return gson.fromJson(body, type)
    }

    suspend fun post(path: String, musicId: String) {
        // The response body is read and then dropped. Only a failure status matters here, and it
        // throws IOException.
        call(Request.Builder().url(baseUrl + path).post(FormBody.Builder().add("musicId", musicId).build()).build())
    }

    /**
     * The request goes to the full URL given and not to baseUrl.
     */
    suspend fun download(url: String, to: File) = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("download failed: HTTP ${response.code}")
            // This creates the parent directory before the write; the safe call skips a file that
            // has no parent.
            to.parentFile?.mkdirs()
            // The body is copied as a stream, so a track is never held whole in memory. An error
            // during the copy leaves the bytes already written in the file.
            to.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
    }

    /**
     * Runs blocking on the IO dispatcher. The error message names the request path and the status
     * code.
     */
    private suspend fun call(request: Request): String = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("${request.url.encodedPath}: HTTP ${response.code}")
            response.body!!.string()
        }
    }
}
