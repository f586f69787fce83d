package ly.img.android.pesdk.giphy.network

/**
 * The class that's used to create a retrofit api service lazy on first call.
 */
object GiphyAPI {
    /**
     * Created on first access. The lazy delegate is synchronized, so concurrent callers get one
     * instance.
     */
    val retrofitApiService: GiphyEndpoints by lazy {
        ApiService.retrofit.create(GiphyEndpoints::class.java)
    }
}
