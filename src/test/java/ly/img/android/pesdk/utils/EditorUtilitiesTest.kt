/*
 * Checks the editor's small helpers under Robolectric: seeded pseudo-random sources, the bitmap
 * pool, DelegateWrapperList, LayerList and the parcelling of UIDataMap. The wrapper part shows how
 * a mapped view over a DataSourceArrayList sizes itself, maps and caches items, finds them again,
 * and passes on the callbacks of the underlying list.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.os.Parcel
import ly.img.android.pesdk.backend.model.DelegateWrapperList
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.LayerList
import ly.img.android.pesdk.backend.random.PseudoBoolRandom
import ly.img.android.pesdk.backend.random.PseudoListRandom
import ly.img.android.pesdk.backend.random.PseudoRandom
import ly.img.android.pesdk.backend.random.PseudoRangeRandom
import ly.img.android.pesdk.linker.UIDataMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The utilities the editor's public classes use. */
@RunWith(RobolectricTestRunner::class)
class EditorUtilitiesTest {

    @Test
    fun seededRandomsRepeatAndStayInTheirRanges() {
        val first = PseudoRandom(42)
        val second = PseudoRandom(42)
        // Two sources with the same seed must give the same twenty values in the same order.
        val sequence = List(20) { first.next() }
        assertEquals(sequence, List(20) { second.next() })

        // The range comes from a lambda, and the seed is set through apply before the first get.
        val range = PseudoRangeRandom { 5..9 }.apply { seed = 7 }
        repeat(50) { assertTrue(range.get() in 5..9) }
        // With a false chance of 0 and a true chance of 3, every draw is true, which ten draws
        // check.
        val always = PseudoBoolRandom(falseChance = 0, trueChance = 3).apply { seed = 3 }
        repeat(10) { assertTrue(always.get()) }
        val picks = PseudoListRandom { listOf("a", "b") }.apply { seed = 11 }
        repeat(10) { assertTrue(picks.get() in listOf("a", "b")) }
    }

    @Test
    fun poolsListsAndMapsKeepTheirItems() {
        val pool = UnusedBitmapPool.get()
        // The pool keeps the requested size and config for a normal request.
        val bitmap = pool.createBitmap(4, 3, Bitmap.Config.RGB_565)
        assertEquals(4, bitmap.width)
        assertEquals(Bitmap.Config.RGB_565, bitmap.config)
        // A size without pixels gives a 1x1 alpha bitmap instead of failing.
        assertEquals(1, pool.createBitmap(0, 10, Bitmap.Config.ARGB_8888).width)

        val raw = DataSourceArrayList<Int>().apply { addAll(listOf(1, 2, 3)) }
        // The arguments are the raw list, a factory for extra items by index, a count of one
        // extra, and a mapper. So the size is 3 + 1 = 4, index 1 maps raw value 2 to "item2", and
        // index 3 is extra number 0.
        val wrapped = DelegateWrapperList(raw, { index -> "extra$index" }, 1, { value: Int -> "item$value" })
        assertEquals(4, wrapped.size)
        assertEquals("item2", wrapped[1])
        // assertSame shows that a mapped item is kept and not rebuilt on each read.
        assertSame(wrapped[1], wrapped[1])
        assertEquals("extra0", wrapped[3])
        // Here indexOf matches by equality, so "item3", mapped from raw index 2, is found at 2.
        assertEquals(2, wrapped.indexOf("item3"))
        // The final false makes indexOf match by identity. Every mapped item is an equal but new
        // "x" string, so only the kept instance at index 1 is found there and not at index 0.
        val byIdentity = DelegateWrapperList(listOf(1, 2), null, 0, { _: Int -> String(charArrayOf('x')) }, false)
        assertEquals(1, byIdentity.indexOf(byIdentity[1]))
        var added = -1
        // The callback is registered on the wrapper but fires for changes to the raw list.
        wrapped.addCallback(object : DataSourceArrayList.Callback {
            override fun listInvalid(list: MutableList<Any?>?) {}
            override fun listItemAdded(list: MutableList<Any?>?, index: Int) { added = index }
            override fun beforeListItemRemoved(list: MutableList<Any?>?, index: Int) {}
            override fun listItemRemoved(list: MutableList<Any?>?, index: Int) {}
            override fun listItemChanged(list: MutableList<Any?>?, index: Int) {}
            override fun listItemsAdded(list: MutableList<Any?>?, startIndex: Int, endIndex: Int) {}
            override fun beforeListItemsRemoved(list: MutableList<Any?>?, startIndex: Int, endIndex: Int) {}
            override fun listItemsRemoved(list: MutableList<Any?>?, startIndex: Int, endIndex: Int) {}
        })
        raw.add(4)
        // The item appended as raw.add(4) lands at index 3 of the three-item list, and that is the
        // index reported.
        assertEquals(3, added)

        // Two layers give an iteration count of 2, and the top layer index is the last index, 1.
        val layers = LayerList(LayerListSettings())
        layers.add(TransformSettings())
        layers.add(TransformSettings())
        var count = 0
        for (layer in layers) count++
        assertEquals(2, count)
        assertEquals(1, layers.topLayerIndex())

        val parcel = Parcel.obtain()
        UIDataMap<String>().writeToParcel(parcel, 0)
        // The position is rewound to 0 after writing, because reading starts at the current
        // position.
        parcel.setDataPosition(0)
        val restored = UIDataMap.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertTrue(restored is UIDataMap<*>)
    }
}
