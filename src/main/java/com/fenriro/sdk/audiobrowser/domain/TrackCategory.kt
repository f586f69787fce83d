/*
 * Models a node in a category tree that links upward to its parent. It is Parcelable: a node
 * writes its own fields and then, recursively, its whole parent chain up to the root.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class TrackCategory(
    val id: Int,
    val title: String,
    val type: Type,
    val imageUri: Uri,
    private val parent: TrackCategory?,
) : Parcelable {

    /**
     * The type decides navigation: CATEGORY and GROUPS nodes have sub-categories, and only TRACKS
     * nodes do not.
     */
    enum class Type {
        CATEGORY,
        GROUPS,
        TRACKS
    }

    val hasParent: Boolean
        get() = parent != null

    /**
     * Returns the nearest node of the given type, starting with this one and walking up the
     * parents, or null once the root is passed. Example: for a TRACKS node under a GROUPS node
     * under a CATEGORY node, asking for CATEGORY returns the grandparent.
     */
    fun getParentByType(type: Type): TrackCategory? {
        return if (this.type == type) this else parent?.getParentByType(type)
    }

    val hasSubCategories: Boolean
        get() = type != Type.TRACKS

    override fun describeContents(): Int = 0

    /**
     * The parent follows a 0/1 presence marker, so the chain is written from child to root. The
     * field order must match createFromParcel exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(id)
            writeString(title)
            writeString(type.name)
            writeParcelable(imageUri, flags)
            if (parent == null) {
                writeInt(0)
            } else {
                writeInt(1)
                parent.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrackCategory> {
            override fun createFromParcel(source: Parcel): TrackCategory {
                return with(source) {
                    // Kotlin evaluates these arguments in order, which mirrors the write order. A
                    // marker of 1 reads the parent recursively, and a null title or type string
                    // throws.
                    TrackCategory(
                        readInt(),
                        readString()!!,
                        Type.valueOf(readString()!!),
                        readParcelable(TrackCategory::class.java.classLoader)!!,
                        if (readInt() == 0) null else createFromParcel(source)
                    )
                }
            }

            override fun newArray(size: Int): Array<TrackCategory?> = arrayOfNulls(size)
        }
    }
}
