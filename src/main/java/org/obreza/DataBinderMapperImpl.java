/*
 * Maps data binding ids for the app module. BR ids become names through BrNames, layout tags
 * become ids through LayoutIds, and layout ids are checked against viewTagCounts. Both
 * getDataBinder overloads return null on every path. For a layout with a positive count, they
 * first throw if the root view, or the first view, has no tag. collectDependencies returns the two
 * other mappers this one depends on.
 */
package org.obreza;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import resources.BrNames;
import resources.LayoutIds;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Positive for layout ids whose root view must carry a binding tag.
   */
  public static final SparseIntArray viewTagCounts = new SparseIntArray(0);

  public DataBinderMapperImpl() {
  }

  @Override
  public String convertBrIdToString(int brId) {
    return (String) BrNames.names.get(brId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View root,
          int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so any layout not in the table returns null
    // here.
    final int tagCount = viewTagCounts.get(layoutId);
    if (tagCount <= 0) {
      return null;
    }
    if (root.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    final List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.obreza.video.edit.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View[] views,
          int layoutId) {
    // A null or empty array returns null before the table is read.
    if(views == null || views.length == 0) {
      return null;
    }
    final int tagCount = viewTagCounts.get(layoutId);
    if (tagCount <= 0) {
      return null;
    }
    if (views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final Integer tmpVal = (Integer) LayoutIds.byTag.get(tag);
    // An unknown tag maps to 0, the same as a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }
}
