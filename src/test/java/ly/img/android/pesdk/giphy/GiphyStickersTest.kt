/*
 * Runs the Giphy sticker category and the search paging against a MockWebServer on this machine.
 * The companion's server routes by path and query: the first trending page returns two stickers
 * and a search for "broken" returns 500. Other sticker paths get an empty page and anything else
 * gets 404. Each test points ApiService.GIPHY_URL at this server before it uses the client. The
 * first test opens the sticker tool in a started editor, checks the trending request's parameters,
 * waits for the grid to fill and clicks a sticker. The second test calls the search paging source
 * directly.
 */
package ly.img.android.pesdk.giphy

import android.net.Uri
import android.os.Looper
import androidx.paging.PagingSource
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.feed.GiphyStickerSearchPagingSource
import ly.img.android.pesdk.giphy.network.ApiService
import ly.img.android.pesdk.giphy.network.GiphyAPI
import ly.img.android.pesdk.giphy.panels.items.GiphyStickerCategoryItem
import ly.img.android.pesdk.ui.EditorTestSupport
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.sdk.config.StickerCategoryProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Giphy category shows the stickers a server on this machine pages out; a pick places the sticker. */
@RunWith(RobolectricTestRunner::class)
class GiphyStickersTest {

    /**
     * Polls the condition for up to 20 seconds. Each round advances the main looper by 20 ms and
     * sleeps 20 ms, so network threads can progress. The final assert fails the test if the
     * condition never held.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    companion object {
        /** One server for the class: the Giphy client binds to the first url it is set to. */
        private val server: MockWebServer = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val url = request.requestUrl!!
                    return when {
                        // Only offset 0 of trending has stickers, so any later trending page falls
                        // through to the empty page below.
                        url.encodedPath == "/v1/stickers/trending" && url.queryParameter("offset") == "0" -> page("a1", "a2")
                        url.queryParameter("q") == "broken" -> MockResponse().setResponseCode(500)
                        url.encodedPath.startsWith("/v1/stickers/") -> page()
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            }
            start()
        }

        /**
         * Builds a data array with one object per id, each holding a preview gif url and an
         * original gif url on this server. With no ids the array is empty.
         */
        private fun page(vararg ids: String): MockResponse = MockResponse().setBody(
            ids.joinToString(",", "{\"data\":[", "]}") {
                "{\"id\":\"$it\",\"title\":\"$it\",\"images\":{\"preview_gif\":{\"url\":\"${server.url("/media/$it-small.gif")}\"}," +
                    "\"original\":{\"url\":\"${server.url("/media/$it.gif")}\"}}}"
            }
        )
    }

    @Test
    fun theCategoryPagesTrendingStickersFromTheServerAndAPickPlacesOne() {
        ApiService.GIPHY_URL = server.url("/").toString()
        val settings = SettingsList(BRIVATIXProduct.PESDK)
        settings.getSettingsModel(LoadSettings::class.java).source = EditorTestSupport.image("giphy.png", 40, 30)
        val giphy = GiphyStickerCategoryItem("giphy")
        settings.getSettingsModel(UiConfigSticker::class.java).setStickerLists(giphy)
        // The provider applies the key, rating and language to the giphy category, and these show
        // up below as query parameters of the request.
        StickerCategoryProvider().apply { apiKey = "test-key"; rating = "pg"; language = "de" }.applyOn(settings, giphy)
        val handler = EditorTestSupport.startEditor(settings).stateHandler

        // The sticker tool needs the sticker feature of the licence, granted here by test code only.
        EditorTestSupport.license(BRIVATIXProduct.PESDK, "sticker")
        try {
            assertTrue(handler[UiStateMenu::class].openSubTool(StickerToolPanel.TOOL_ID))
            EditorTestSupport.settle()
            // Takes recorded requests until the trending one arrives. takeRequest returns null
            // after 10 seconds, and the !! then fails the test.
            val trending = generateSequence { server.takeRequest(10, TimeUnit.SECONDS)!!.requestUrl!! }
                .first { it.encodedPath == "/v1/stickers/trending" }
            assertEquals("/v1/stickers/trending", trending.encodedPath)
            assertEquals("test-key", trending.queryParameter("api_key"))
            assertEquals("pg", trending.queryParameter("rating"))
            // The language is sent as the lang parameter.
            assertEquals("de", trending.queryParameter("lang"))

            val grid = handler[UiStateMenu::class].currentTool!!.toolView
                .findViewById<android.view.View>(R.id.custom_stickers_container)!!.findViewById<RecyclerView>(R.id.grid)!!
            // The two items are a1 and a2 from the first trending page, and a child must be laid
            // out before it can be clicked.
            awaitUntil { grid.adapter!!.itemCount == 2 && grid.childCount > 0 }
            grid.getChildAt(0).performClick()
            awaitUntil { handler[LayerListSettings::class].selected is ImageStickerLayerSettings }
            val sticker = handler[LayerListSettings::class].selected as ImageStickerLayerSettings
            // The placed sticker's source is the original gif url, not the preview url.
            assertEquals(ImageSource.create(Uri.parse(server.url("/media/a1.gif").toString())), sticker.stickerConfig!!.stickerSource)
        } finally {
            EditorTestSupport.license(BRIVATIXProduct.PESDK)
        }
    }

    @Test
    fun theSearchPagesOnAndEndsOnAnEmptyPageOrAnError() = runBlocking {
        ApiService.GIPHY_URL = server.url("/").toString()
        val search = GiphyStickerSearchPagingSource(GiphyAPI.retrofitApiService, "cat", "test-key", "g", "en")
        // An append with key 2 and a load size of 20 asks for offset 40. The server's empty page
        // for it gives no next key.
        val page = search.load(PagingSource.LoadParams.Append(2, 20, false))
        assertNull((page as PagingSource.LoadResult.Page).nextKey)
        val request = generateSequence { server.takeRequest(10, TimeUnit.SECONDS)!!.requestUrl!! }
            .first { it.encodedPath == "/v1/stickers/search" }
        assertEquals("cat", request.queryParameter("q"))
        assertEquals("40", request.queryParameter("offset"))

        val broken = GiphyStickerSearchPagingSource(GiphyAPI.retrofitApiService, "broken", "test-key", "g", "en")
        // The 500 response turns into an error result rather than a thrown exception.
        assertTrue(broken.load(PagingSource.LoadParams.Refresh(null, 20, false)) is PagingSource.LoadResult.Error)
    }
}
