/*
 * Declares what UI code can ask of the editor's context beyond StateHandler access: a
 * theme-wrapped context or inflater for a style resource, the plain and asynchronous inflaters,
 * the activity, the asset configuration and the starting intent.
 */
package ly.img.android.pesdk.ui.activity;

import android.view.LayoutInflater;

import androidx.annotation.StyleRes;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerContext;

/** A context of the editor's UI: its activity, its StateHandler and the activity's styled inflaters. */
public interface BrivaTixContext extends StateHandlerContext {
    BrivaTixActivity.BrivaTixContextThemeWrapper createStyledContext(@StyleRes int themeResourceId);

    LayoutInflater createStyledInflater(@StyleRes int themeResourceId);

    AsyncLayoutInflater getAsyncInflater();

    LayoutInflater getInflater();

    BrivaTixActivity getActivity();

    AssetConfig getConfig();

    BrivaTixIntent getBrivaTixIntent();
}
