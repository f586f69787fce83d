/*
 * Concrete binding for view_trimmer. mapBindings fills an 11-slot array from the inflated tree,
 * keyed by the indices in sViewsWithIds, and the private constructor casts eight of those slots
 * into the typed fields. The only binding state is mDirtyFlags: invalidateAll sets it and
 * executeBindings clears it, and no variables or observed fields are handled.
 */
package com.obreza.video.edit.databinding;

import app.trimmer.IdResources;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.DataBindingComponent;

import com.obreza.video.edit.view.RangeSeekBarView;
import com.obreza.video.edit.view.TimeLineView;

public class ViewTrimmerBindingImpl extends ViewTrimmerBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdResources.layout_surface_view, 1);
        sViewsWithIds.put(IdResources.video_loader, 2);
        sViewsWithIds.put(IdResources.icon_video_play, 3);
        sViewsWithIds.put(IdResources.layout, 4);
        sViewsWithIds.put(IdResources.timeFrame, 5);
        sViewsWithIds.put(IdResources.textTimeSelection, 6);
        sViewsWithIds.put(IdResources.timeLineFrame, 7);
        sViewsWithIds.put(IdResources.timeLineView, 8);
        sViewsWithIds.put(IdResources.handlerTop, 9);
        sViewsWithIds.put(IdResources.timeLineBar, 10);
    }

    public ViewTrimmerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 slots: the root at 0 plus the ten ids in sViewsWithIds at 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }

    private ViewTrimmerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 9 is the handlerTop id in sViewsWithIds; the layout argument gets the surface
        // layout at index 1.
        this(bindingComponent, root, (SeekBar) bindings[9], (ImageView) bindings[3], (RelativeLayout) bindings[1],
                (TextView) bindings[6], (RelativeLayout) bindings[5], (RangeSeekBarView) bindings[10],
                (TimeLineView) bindings[8], (VideoView) bindings[2]);
        // All bits are marked dirty first, and invalidateAll then narrows the value to 1. Either
        // way, hasPendingBindings stays true until the first executeBindings.
        this.mDirtyFlags = -1L;
        ((RelativeLayout) bindings[0]).setTag(null);
        // Tags the root with this binding so that it can be fetched from the view later.
        setRootTag(root);
        invalidateAll();
    }

    public ViewTrimmerBindingImpl(DataBindingComponent bindingComponent, View root, SeekBar seekBar,
            ImageView iconVideoPlay, RelativeLayout layout, TextView textTimeSelection, RelativeLayout timeFrame,
            RangeSeekBarView timeLineBar, TimeLineView timeLineView, VideoView videoLoader) {
        super(bindingComponent, root, seekBar, iconVideoPlay, layout, textTimeSelection, timeFrame, timeLineBar,
                timeLineView, videoLoader);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind defers the work to executeBindings instead of binding inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reading under the same lock as the writers keeps this check consistent with
            // invalidateAll and executeBindings when they run on other threads.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Any variable id is accepted and ignored, so callers get true even for ids this layout
        // does not have.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed field ever changes this binding, so no rebind is requested.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags;

}
