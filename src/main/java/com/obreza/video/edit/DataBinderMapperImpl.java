/*
 * Maps layout resource ids to data-binding classes for two layouts, activity_trimmer and
 * view_trimmer. A static SparseIntArray turns a layout id into a local constant. getDataBinder
 * then checks the view's tag against the expected "layout/..._0" string before it builds the
 * matching binding. Tag strings map back to layout ids through LayoutRegistry and BR ids map to
 * names through BrNames, while the base-adapters mapper is listed as a dependency.
 */
package com.obreza.video.edit;

import app.trimmer.LayoutRegistry;
import app.trimmer.LayoutResources;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obreza.video.edit.databinding.ActivityTrimmerBindingImpl;
import com.obreza.video.edit.databinding.ViewTrimmerBindingImpl;

import java.util.ArrayList;
import java.util.List;

import resources.BrNames;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYTRIMMER = 1;
    private static final int LAYOUT_VIEWTRIMMER = 2;
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.activity_trimmer, LAYOUT_ACTIVITYTRIMMER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutResources.view_trimmer, LAYOUT_VIEWTRIMMER);
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for unknown ids, and both local constants start at 1, so 0
        // means the layout is not one of these and the method returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // A tag that is present but doesn't match the expected string throws
            // IllegalArgumentException instead of returning null.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYTRIMMER: {
                    if ("layout/activity_trimmer_0".equals(tag)) {
                        return new ActivityTrimmerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_trimmer is invalid. Received: " + tag);
                }
                case  LAYOUT_VIEWTRIMMER: {
                    if ("layout/view_trimmer_0".equals(tag)) {
                        return new ViewTrimmerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for view_trimmer is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Even for a known layout whose first view has a tag, this overload returns null; it
        // throws only when views[0] has no tag.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag yields 0, the same as a null tag.
        Integer tmpVal = (Integer) LayoutRegistry.LAYOUTS.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = (String) BrNames.names.get(localId);
        return tmpVal;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
            result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
