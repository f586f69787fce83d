package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.AudioOverlay
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/** The music under a video: the track, where in the track it starts, and its volume. */
open class AudioOverlaySettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    private var audioTrackAssetValue: AudioTrackAsset? by ValueImp<AudioTrackAsset?>(null, AudioTrackAsset::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(Event.AUDIO_OVERLAY_SELECTED), Feature.AUDIO, null, null, null, null)

    private var timeOffsetInNano: Long by ValueImp(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(Event.START_TIME), Feature.AUDIO, null, null, null, null)

    private var volumeValue: Float by ValueImp(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), Feature.AUDIO, null, null, null, null)

    private var audioLevelValue: Float by ValueImp(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), Feature.AUDIO, null, null, null, null)

    fun getAudioTrackAsset(): AudioTrackAsset? = audioTrackAssetValue

    /** The audio laid over the video, or null. */
    var audioOverlay: AudioOverlay?
        get() = audioTrackAssetValue?.let { AudioOverlay(it) }
        set(value) {
            audioTrackAssetValue = value?.audioTrackAsset
        }

    /** Where the overlay starts against the video; negative to start later. */
    var startInNanoseconds: Long
        get() = timeOffsetInNano
        set(value) {
            timeOffsetInNano = value
        }

    /** The balance between the video's sound (-1) and the overlay (1); 0 for both alike. */
    var audioLevel: Float
        get() = audioLevelValue
        set(value) {
            audioLevelValue = value
        }

    /** The overlay's length, 0 without one. */
    val durationInNanoseconds: Long
        get() = audioOverlay?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0L

    /** Where in the track the video's start plays (nanoseconds). */
    fun getTimeOffset(): Long = timeOffsetInNano

    fun getVolume(): Float = volumeValue

    final override fun isAllowedWithLicensed(): Boolean = hasFeature(Feature.AUDIO)

    @BrivatixEvents
    object Event {
        private const val CLASS = "AudioOverlaySettings"
        const val AUDIO_OVERLAY_SELECTED = "$CLASS.AUDIO_OVERLAY_SELECTED"
        const val START_TIME = "$CLASS.START_TIME"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioOverlaySettings>(size)
        }
    }
}
