/*
 * Stores one AR effect as a Room row. Every property is a var with a default, so a no-argument
 * constructor exists and Room can fill the columns one by one.
 */
package com.fenriro.sdk.arcloud.data.source.model

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class ArEffect(
        @PrimaryKey
        var id: Int = 0,
        @ColumnInfo(name = "name")
        var name: String = "",
        @ColumnInfo(name = "uri")
        var uri: String = "",
        @ColumnInfo(name = "preview")
        var preview: String? = null,
        @ColumnInfo(name = "eTag")
        var eTag: String? = null,
        @ColumnInfo(name = "default")
        var default: Boolean = false,
        @ColumnInfo(name = "typeId")
        var typeId: Int = 1001,
        @ColumnInfo(name = "arType")
        var arType: String = "",
)
