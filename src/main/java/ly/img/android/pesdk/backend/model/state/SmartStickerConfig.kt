/*
 * Keeps a weather provider class as a settings value and creates one instance of it on first use
 * of provider, handing it this settings object's state handler. Starting and stopping weather
 * updates forwards to that instance and does nothing while no class is set. Refreshing weather
 * layers walks the layer list under its read lock and posts a main-thread refresh for each image
 * sticker whose source reports a "WeatherProvider" provider. The Parcel constructor and CREATOR
 * rebuild the settings from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.smart.sticker.WeatherProvider
import ly.img.android.pesdk.utils.ResettableValue
import ly.img.android.pesdk.utils.ThreadUtils

open class SmartStickerConfig : BrivatixSettings {
    private val weatherProviderClassDelegate = BrivatixSettings.ValueImp(
        WeatherProvider::class.java,
        Class::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    private val weatherProviderClassValue: Class<out WeatherProvider>? by weatherProviderClassDelegate

    /**
     * Creates the provider through its no-argument constructor; with no class set, provider stays
     * null.
     */
    private val providerLazy = ResettableValue<WeatherProvider?> { weatherProviderClassValue?.newInstance()?.also {
        it.setStateHandler(getStateHandler())
    } }
    val provider: WeatherProvider? by providerLazy

    constructor() : this(null)

    constructor(parcel: Parcel?) : super(parcel)

    protected fun updateWeatherLayers() {
        val tempList = getStateModel(LayerListSettings::class.java) as LayerListSettings
        // The read lock keeps the layer list stable while it is iterated, and the finally block
        // releases it even if the loop throws.
        tempList.acquireReadLock()
        try {
            for (imageLayer in tempList.layerSettingsList) {
                if (imageLayer is ImageStickerLayerSettings) {
                    if (imageLayer.getStickerConfig().getStickerSource().hasProvider("WeatherProvider")) {
                        // Refresh is posted to the main thread, so it may run after the lock has
                        // been released.
                        ThreadUtils.runOnMainThread { imageLayer.refresh() }
                    }
                }
            }
        } finally {
            tempList.releaseReadLock()
        }
    }
    fun startWeatherUpdates() {
        provider?.startUpdates()
    }
    fun stopWeatherUpdates() {
        provider?.stopUpdates()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel): SmartStickerConfig {
                val manager = SmartStickerConfig(source)
                return manager
            }
            override fun newArray(size: Int): Array<SmartStickerConfig?> {
                return arrayOfNulls<SmartStickerConfig>(size)
            }
        }
    }

}
