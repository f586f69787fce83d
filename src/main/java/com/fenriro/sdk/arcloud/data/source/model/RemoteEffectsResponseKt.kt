/*
 * Turns a downloaded effect into a Room row, deriving both the name and the id from the URL's file
 * name.
 */
@file:JvmName("RemoteEffectsResponseKt")

package com.fenriro.sdk.arcloud.data.source.model

import com.fenriro.sdk.arcloud.ext.nameWithoutExtension

fun RemoteEffect.mapToArEffect(): ArEffect {
    val nameOfEffect = this.url.nameWithoutExtension
    return ArEffect(
            id = nameOfEffect.hashCode(),
            uri = this.url,
            name = nameOfEffect,
            preview = this.preview,
            eTag = this.eTag,
            arType = this.arType?.takeIf { it != "null" }.orEmpty()
    )
}
