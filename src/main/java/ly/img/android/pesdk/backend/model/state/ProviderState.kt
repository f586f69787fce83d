package ly.img.android.pesdk.backend.model.state

import androidx.annotation.MainThread

import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Settings Class for Provider.
 */
open class ProviderState : BrivatixState() {

    /**
     * This will be added as soon as a provider is loaded.
     *
     * @see .updateProvider
     */
    interface OnProviderUpdate {
        /**
         * Call back for provider update.
         *
         * @param providerName The provider name from what the update was loaded.
         */
        fun onProviderUpdate(providerName: String)
    }

    /**
     * Add a provider update listener.
     *
     * @param listener the callback to execute.
     */
    fun addProviderUpdateListener(listener: OnProviderUpdate) {
        // Listeners live in updateListener, which every updateProvider call walks.
        updateListener.add(listener)
    }

    /**
     * Remove the registered callback.
     *
     * @param listener the callback to remove.
     */
    fun removeProviderUpdateListener(listener: OnProviderUpdate) {
        updateListener.remove(listener)
    }

    class UpdateMap : WeakCallSet<OnProviderUpdate>() {
        /**
         * Execute the update of all registered callbacks on the main thread.
         *
         * @param providerName the name of the loaded provider.
         */
        internal fun onProviderUpdate(providerName: String) {
            // Wrapped so the listeners run on the main thread, whichever thread called
            // updateProvider.
            object : ThreadUtils.MainThreadRunnable() {
                @MainThread
                override fun run() {
                    // Walks the set as it stands when the runnable runs, not when updateProvider
                    // was called.
                    for (call in this@UpdateMap) {
                        call.onProviderUpdate(providerName)
                    }
                }
            }.invoke()
        }
    }

    /**
     * @see .addProviderUpdateListener
     * @see .removeProviderUpdateListener
     */
    val updateListener = UpdateMap()

    /**
     * This will be called by a provider if it is loaded and new data available.
     * From there this will be published
     *
     * @param providerName the name of the load provider.
     */
    fun updateProvider(providerName: String) {
        // Exact, case-sensitive match; only the weather provider also fires an event, while every
        // name still reaches the listeners below.
        if (providerName == WEATHER_PROVIDER_NAME) {
            dispatchEvent(Event.WEATHER_PROVIDER_UPDATE)
        }
        // Listener notification comes after the weather event dispatch is issued.
        updateListener.onProviderUpdate(providerName)
    }

    /**
     * Event ids.
     */
    @BrivatixEvents
    internal object Event {
        private const val CLASS = "SmartStickerConfig"

        /**
         * This event is dispatched as soon as the WeatherProvider has some new Data loaded.
         */
        const val WEATHER_PROVIDER_UPDATE = "$CLASS.WEATHER_PROVIDER_UPDATE"

        /**
         * Event ids here get this prefix, e.g. "SmartStickerConfig.WEATHER_PROVIDER_UPDATE".
         */
    }

    companion object {
        /**
         * Provider name of the weather provider.
         */
        const val WEATHER_PROVIDER_NAME = "WeatherProvider"
    }
}
