/*
 * Concrete binding for activity_trimmer. mapBindings walks the inflated view tree and fills an
 * array indexed by the sViewsWithIds values, and the private constructor casts that array into the
 * three typed fields. With no variables or observed fields handled, the binding only tracks a
 * dirty flag: invalidateAll sets it and requests a rebind, and executeBindings clears it.
 */
package com.obreza.video.edit.databinding;

import app.trimmer.IdResources;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.obreza.video.edit.view.VideoTrimmer;

public class ActivityTrimmerBindingImpl extends ActivityTrimmerBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(IdResources.header, 1);
        sViewsWithIds.put(IdResources.back, 2);
        sViewsWithIds.put(IdResources.save, 3);
        sViewsWithIds.put(IdResources.videoTrimmer, 4);
    }

    public ActivityTrimmerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 5 slots: index 0 is the root, and 1 to 4 follow the ids in sViewsWithIds. The casts
        // below must match those indices.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityTrimmerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        this(bindingComponent, root, (FrameLayout) bindings[2], (TextView) bindings[3], (VideoTrimmer) bindings[4]);
        // All bits are marked dirty before invalidateAll replaces the value with 1. Both values
        // are nonzero, so hasPendingBindings reports true until executeBindings runs.
        this.mDirtyFlags = -1L;
        ((RelativeLayout) bindings[0]).setTag(null);
        // Stores this binding on the root view so later lookups from the view return it.
        setRootTag(root);
        invalidateAll();
    }

    public ActivityTrimmerBindingImpl(DataBindingComponent bindingComponent, View root, FrameLayout backLayout,
            TextView saveText, VideoTrimmer videoTrimmer) {
        super(bindingComponent, root, backLayout, saveText, videoTrimmer);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any variable id and value without storing them, and reports success.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so executing only clears the pending flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags;

}
