/*
 * Callback contract that receives a Draft when the current draft changes.
 */
package com.fenriro.sdk.core.data

interface OnDraftResultHandler {

    fun handleCurrentDraftChanged(draft: Draft)
}
