/*
 * Removes the paste entry from an EditText's text action menus.
 */
package com.fenriro.sdk.core.ext

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

/**
 * disable option menu to paste items from clipboard
 */
fun EditText.disablePasteItem() {
    // One callback serves both the cursor-insertion and the selection menus; create returns true
    // so the menus still open, and item clicks go to default handling.
    val callback = object : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

        override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true

        override fun onDestroyActionMode(mode: ActionMode) = Unit

        // Runs each time a menu is prepared, so paste stays removed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.removeItem(android.R.id.paste)
            return true
        }
    }
    customInsertionActionModeCallback = callback
    customSelectionActionModeCallback = callback
}
