package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import kotlin.reflect.KProperty
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * Settings whose values are property delegates ([ValueImp]): each value is parcelled, kept in the
 * history by its [RevertStrategy], and dispatches its events when it is set.
 */
abstract class BrivatixSettings : Settings<Any?> {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    internal fun addSlot(slot: Slot): Any? = registerSlot(slot)

    internal fun dispatchValueEvent(event: String, revert: Boolean) = dispatchEvent(event, revert)

    interface Value<T> {
        operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): Value<T>

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T)

        /** True while the value differs from its default. */
        fun isDirty(): Boolean
    }

    /**
     * A settings value.
     * @param onlyOnChange dispatch the events only when the value changes (else on every set).
     * @param feature the licence feature without which the value keeps its current value; so it
     * does while the model's own licence check ([Settings.isAllowedWithLicensed]) fails.
     */
    open class ValueImp<T>(
        private val default: T,
        private val type: Class<*>,
        private val revertStrategy: RevertStrategy,
        private val onlyOnChange: Boolean,
        private val events: Array<String>,
        private val feature: Feature?,
        @Suppress("UNUSED_PARAMETER") setter: Any?,
        @Suppress("UNUSED_PARAMETER") getter: Any?,
        @Suppress("UNUSED_PARAMETER") parcelWriter: Any?,
        @Suppress("UNUSED_PARAMETER") parcelReader: Any?,
    ) : Value<T>, Slot {

        constructor(
            default: T,
            type: Class<*>,
            revertStrategy: RevertStrategy,
            onlyOnChange: Boolean = false,
            vararg events: String,
        ) : this(default, type, revertStrategy, onlyOnChange, arrayOf(*events), null, null, null, null, null)

        private var value: T = default
        private var name: String = ""
        private var owner: BrivatixSettings? = null

        override fun provideDelegate(thisRef: Any?, property: KProperty<*>): Value<T> {
            name = property.name
            val settings = thisRef as? BrivatixSettings
            if (settings != null && owner == null) {
                owner = settings
                val parcelled = settings.addSlot(this)
                if (parcelled !== NO_VALUE && (parcelled == null || type.isInstance(parcelled))) {
                    @Suppress("UNCHECKED_CAST")
                    value = parcelled as T
                }
            }
            return this
        }

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val settings = owner
            if (settings != null && (!settings.isAllowedWithLicensed() || feature != null && !settings.isAllowedWithLicensed(feature))) {
                return
            }
            val changed = this.value != value
            this.value = value
            if (changed || !onlyOnChange) {
                for (event in events) settings?.dispatchValueEvent(event, false)
            }
        }

        override fun isDirty(): Boolean = value != default

        override fun getName(): String = name

        override fun getRawValue(): Any? = value

        override fun putRawValue(value: Any?, revert: Boolean) {
            @Suppress("UNCHECKED_CAST")
            this.value = value as T
            for (event in events) owner?.dispatchValueEvent(event, revert)
        }

        override fun getRevertStrategy(): RevertStrategy = revertStrategy
    }
}
