package ly.img.android.pesdk.giphy.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The service used to request content from the api server.
 */
object ApiService {
    /**
     * Retrofit requires the base URL to end with a slash, because endpoint paths resolve against
     * it. A setting: it may point at another server before the first request.
     */
    @JvmStatic
    var GIPHY_URL = "https://api.giphy.com/"

    const val TIME_OUT_SECONDS = 30L
    const val PAGINATION_LIMIT = 20

    /**
     * One 30-second limit covers connect, read and write. The builder is built once, into the
     * retrofit client below.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)

    /**
     * The retrofit client that's used to make the requests.
     */
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(GIPHY_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client.build())
            .build()
    }
}
