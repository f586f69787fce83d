/*
 * Keeps the stage's layers under a fair read-write lock. addLayer, removeLayer and bringToFront
 * change the list under the write lock and dispatch their events only after releasing it, while
 * outside readers pair acquireReadLock with releaseReadLock. The selected setter dispatches on
 * every write.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings
import ly.img.android.pesdk.backend.model.state.manager.LayerList

/** The layers of the editor's stage, bottom to top, and the selected one. */
open class LayerListSettings : BrivatixSettings {

    constructor() : super()

    constructor(parcel: Parcel?) : super(parcel)

    val layerSettingsList = LayerList(this)
    /**
     * Fair mode hands the lock to the longest-waiting thread, so a stream of readers cannot starve
     * a writer.
     */
    private val lock = ReentrantReadWriteLock(true)

    /**
     * Must be matched by releaseReadLock on the same thread; readers run together but wait while a
     * layer is added, removed or moved.
     */
    fun acquireReadLock() = lock.readLock().lock()

    fun releaseReadLock() = lock.readLock().unlock()

    /** The selected layer; setting the same one again dispatches RESELECTED_LAYER. */
    var selected: AbsLayerSettings? = null
        set(value) {
            // Compared by identity, so an equal but distinct layer counts as a new selection.
            val same = field === value
            field = value
            dispatchEvent(if (same) Event.RESELECTED_LAYER else Event.SELECTED_LAYER)
        }

    /** Adds the layer on top; a singleton layer that is already there stays where it is. */
    fun addLayer(layer: AbsLayerSettings) {
        lock.writeLock().lock()
        try {
            // A layer of the exact same class counts as present; returning here still unlocks in
            // finally but skips LAYER_LIST, as nothing changed.
            if (layer.isSingleton && layerSettingsList.any { it.javaClass == layer.javaClass }) return
            layerSettingsList.add(layer)
        } finally {
            lock.writeLock().unlock()
        }
        dispatchEvent(Event.LAYER_LIST)
    }

    /** Adds the layer and selects it. */
    fun addAndSelectLayer(layer: AbsLayerSettings) {
        addLayer(layer)
        // Checks presence by identity because addLayer may have refused a second singleton; in
        // that case the selection is left unchanged.
        lock.readLock().lock()
        val present = try {
            layerSettingsList.any { it === layer }
        } finally {
            lock.readLock().unlock()
        }
        if (present) selected = layer
    }

    fun removeLayer(layer: AbsLayerSettings) {
        lock.writeLock().lock()
        val removed = try {
            layerSettingsList.remove(layer)
        } finally {
            lock.writeLock().unlock()
        }
        if (removed) {
            // Clearing dispatches SELECTED_LAYER, since null differs from the removed layer.
            if (selected === layer) selected = null
            dispatchEvent(Event.LAYER_LIST)
        }
    }

    fun bringToFront(layer: AbsLayerSettings) {
        lock.writeLock().lock()
        try {
            // A layer not in the list ends here with no event; re-adding it puts it at the end of
            // the list, which is the top.
            if (!layerSettingsList.remove(layer)) return
            layerSettingsList.add(layer)
        } finally {
            lock.writeLock().unlock()
        }
        dispatchEvent(Event.LAYER_LIST)
    }

    /** A double tap that cancels the layer display deselects the layer. */
    @OnEvent("EditorShowState.CANCELED_LAYER_EVENT")
    fun onLayerCanceled() {
        // The guard keeps a cancel with nothing selected from dispatching RESELECTED_LAYER.
        if (selected != null) selected = null
    }

    @BrivatixEvents
    object Event {
        private const val CLASS = "LayerListSettings"
        const val LAYER_LIST = "$CLASS.LAYER_LIST"
        const val SELECTED_LAYER = "$CLASS.SELECTED_LAYER"
        const val RESELECTED_LAYER = "$CLASS.RESELECTED_LAYER"
        const val PREVIEW_DIRTY = "$CLASS.PREVIEW_DIRTY"
        const val STATE_REVERTED = "$CLASS.STATE_REVERTED"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel) = LayerListSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerListSettings>(size)
        }
    }
}
