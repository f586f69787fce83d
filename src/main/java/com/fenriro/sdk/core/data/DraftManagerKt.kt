/*
 * Treats the current draft as in edit whenever it has a parent draft.
 */
@file:JvmName("DraftManagerKt")

package com.fenriro.sdk.core.data

fun DraftManager.isCurrentDraftInEdit() = current.value.parent != null
