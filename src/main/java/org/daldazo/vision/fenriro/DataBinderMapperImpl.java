/*
 * Resolves an inflated view and its layout resource id to the matching binding class for nineteen
 * layouts. A resource id is first turned into a local number from 1 to 19 through layoutIds.
 * getDataBinder then checks the root view's tag against the exact string that layout expects and
 * builds the binding. getLayoutId goes the other way, from a tag string to a resource id, using
 * LayoutIdLookup, and convertBrIdToString reads names from BrIdLookup. Lookups for layouts or ids
 * outside these tables fall back to 0 or null, and collectDependencies returns one further mapper.
 */
package org.daldazo.vision.fenriro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.daldazo.vision.fenriro.R;

import org.daldazo.vision.fenriro.databinding.CeFragmentMusicBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicCategoryListBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicDiscoverListBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicFavoriteListBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicListBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeFragmentMusicPlaylistBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeFragmentSearchResultListBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeItemNetworkStateBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeLayoutCurrentMusicBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeLayoutFavoriteListEmptyBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeLayoutNormalEmptyBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeLayoutNormalErrorBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeLayoutNormalLoadingBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeMusicCategoryInnerItemBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeMusicCategoryItemBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeMusicListItemBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeMusicPlaylistInnerItemBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeMusicPlaylistItemBindingImpl;
import org.daldazo.vision.fenriro.databinding.CeSearchBottomsheetBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Returns a single other mapper, the one from the androidx base adapters library, as this
     * mapper's only dependency; the list is sized for exactly that one entry.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

  /**
   * Maps each R.layout id to its local constant from 1 to 19. Unknown ids read back as 0 from
   * SparseIntArray.get, which is why the constants start at 1 and callers test for a value above
   * 0. It is declared before the static block that fills it, so it already exists when that block
   * runs.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(19);

  public static class LayoutIdLookup {
    public static final HashMap<String, Integer> layoutIdsByTag = new HashMap<>(19);
    static {
          layoutIdsByTag.put("layout/ce_fragment_music_0", R.layout.ce_fragment_music);
          layoutIdsByTag.put("layout/ce_fragment_music_category_list_0", R.layout.ce_fragment_music_category_list);
          layoutIdsByTag.put("layout/ce_fragment_music_discover_list_0", R.layout.ce_fragment_music_discover_list);
          layoutIdsByTag.put("layout/ce_fragment_music_favorite_list_0", R.layout.ce_fragment_music_favorite_list);
          layoutIdsByTag.put("layout/ce_fragment_music_list_0", R.layout.ce_fragment_music_list);
          layoutIdsByTag.put("layout/ce_fragment_music_playlist_0", R.layout.ce_fragment_music_playlist);
          layoutIdsByTag.put("layout/ce_fragment_search_result_list_0", R.layout.ce_fragment_search_result_list);
          layoutIdsByTag.put("layout/ce_item_network_state_0", R.layout.ce_item_network_state);
          layoutIdsByTag.put("layout/ce_layout_current_music_0", R.layout.ce_layout_current_music);
          layoutIdsByTag.put("layout/ce_layout_favorite_list_empty_0", R.layout.ce_layout_favorite_list_empty);
          layoutIdsByTag.put("layout/ce_layout_normal_empty_0", R.layout.ce_layout_normal_empty);
          layoutIdsByTag.put("layout/ce_layout_normal_error_0", R.layout.ce_layout_normal_error);
          layoutIdsByTag.put("layout/ce_layout_normal_loading_0", R.layout.ce_layout_normal_loading);
          layoutIdsByTag.put("layout/ce_music_category_inner_item_0", R.layout.ce_music_category_inner_item);
          layoutIdsByTag.put("layout/ce_music_category_item_0", R.layout.ce_music_category_item);
          layoutIdsByTag.put("layout/ce_music_list_item_0", R.layout.ce_music_list_item);
          layoutIdsByTag.put("layout/ce_music_playlist_inner_item_0", R.layout.ce_music_playlist_inner_item);
          layoutIdsByTag.put("layout/ce_music_playlist_item_0", R.layout.ce_music_playlist_item);
          layoutIdsByTag.put("layout/ce_search_bottomsheet_0", R.layout.ce_search_bottomsheet);
      }
  }

  /**
   * Local numbers used by the switch in getDataBinder; they must stay distinct and above 0, since
   * 0 marks a layout this mapper does not know.
   */
  private static final int LAYOUT_CEFRAGMENTMUSIC = 1;

  private static final int LAYOUT_CEFRAGMENTMUSICCATEGORYLIST = 2;

  private static final int LAYOUT_CEFRAGMENTMUSICDISCOVERLIST = 3;

  private static final int LAYOUT_CEFRAGMENTMUSICFAVORITELIST = 4;

  private static final int LAYOUT_CEFRAGMENTMUSICLIST = 5;

  private static final int LAYOUT_CEFRAGMENTMUSICPLAYLIST = 6;

  private static final int LAYOUT_CEFRAGMENTSEARCHRESULTLIST = 7;

  private static final int LAYOUT_CEITEMNETWORKSTATE = 8;

  private static final int LAYOUT_CELAYOUTCURRENTMUSIC = 9;

  private static final int LAYOUT_CELAYOUTFAVORITELISTEMPTY = 10;

  private static final int LAYOUT_CELAYOUTNORMALEMPTY = 11;

  private static final int LAYOUT_CELAYOUTNORMALERROR = 12;

  private static final int LAYOUT_CELAYOUTNORMALLOADING = 13;

  private static final int LAYOUT_CEMUSICCATEGORYINNERITEM = 14;

  private static final int LAYOUT_CEMUSICCATEGORYITEM = 15;

  private static final int LAYOUT_CEMUSICLISTITEM = 16;

  private static final int LAYOUT_CEMUSICPLAYLISTINNERITEM = 17;

  private static final int LAYOUT_CEMUSICPLAYLISTITEM = 18;

  private static final int LAYOUT_CESEARCHBOTTOMSHEET = 19;

  static {
      // Registers all nineteen layouts. A layout added to the switch but left out here would never
      // reach its case, because getDataBinder returns null for ids that map to 0.
      layoutIds.put(R.layout.ce_fragment_music, LAYOUT_CEFRAGMENTMUSIC);
    layoutIds.put(R.layout.ce_fragment_music_category_list, LAYOUT_CEFRAGMENTMUSICCATEGORYLIST);
    layoutIds.put(R.layout.ce_fragment_music_discover_list, LAYOUT_CEFRAGMENTMUSICDISCOVERLIST);
    layoutIds.put(R.layout.ce_fragment_music_favorite_list, LAYOUT_CEFRAGMENTMUSICFAVORITELIST);
      layoutIds.put(R.layout.ce_fragment_music_list, LAYOUT_CEFRAGMENTMUSICLIST);
      layoutIds.put(R.layout.ce_fragment_music_playlist, LAYOUT_CEFRAGMENTMUSICPLAYLIST);
    layoutIds.put(R.layout.ce_fragment_search_result_list, LAYOUT_CEFRAGMENTSEARCHRESULTLIST);
      layoutIds.put(R.layout.ce_item_network_state, LAYOUT_CEITEMNETWORKSTATE);
      layoutIds.put(R.layout.ce_layout_current_music, LAYOUT_CELAYOUTCURRENTMUSIC);
    layoutIds.put(R.layout.ce_layout_favorite_list_empty, LAYOUT_CELAYOUTFAVORITELISTEMPTY);
      layoutIds.put(R.layout.ce_layout_normal_empty, LAYOUT_CELAYOUTNORMALEMPTY);
      layoutIds.put(R.layout.ce_layout_normal_error, LAYOUT_CELAYOUTNORMALERROR);
      layoutIds.put(R.layout.ce_layout_normal_loading, LAYOUT_CELAYOUTNORMALLOADING);
    layoutIds.put(R.layout.ce_music_category_inner_item, LAYOUT_CEMUSICCATEGORYINNERITEM);
      layoutIds.put(R.layout.ce_music_category_item, LAYOUT_CEMUSICCATEGORYITEM);
      layoutIds.put(R.layout.ce_music_list_item, LAYOUT_CEMUSICLISTITEM);
      layoutIds.put(R.layout.ce_music_playlist_inner_item, LAYOUT_CEMUSICPLAYLISTINNERITEM);
      layoutIds.put(R.layout.ce_music_playlist_item, LAYOUT_CEMUSICPLAYLISTITEM);
    layoutIds.put(R.layout.ce_search_bottomsheet, LAYOUT_CESEARCHBOTTOMSHEET);
    }

  /**
   * Builds the binding for a single root view. For example, R.layout.ce_music_list_item maps to
   * 16, the tag "layout/ce_music_list_item_0" matches, and a CeMusicListItemBindingImpl is
   * returned; a tag of "layout/ce_music_list_item_1" throws IllegalArgumentException instead. An
   * unregistered layoutId returns null without reading the tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts; a null tag fails with RuntimeException before any
      // case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag string, compared with equals. A tag of another type or
      // with a different suffix is rejected, and the received value is put in the message.
      switch(localizedLayoutId) {
        case  LAYOUT_CEFRAGMENTMUSIC: {
          if ("layout/ce_fragment_music_0".equals(tag)) {
            return new CeFragmentMusicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_music is invalid. Received: " + tag);
        }
        case  LAYOUT_CEFRAGMENTMUSICCATEGORYLIST: {
          if ("layout/ce_fragment_music_category_list_0".equals(tag)) {
            return new CeFragmentMusicCategoryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_music_category_list is invalid. Received: " + tag);
        }
        case  LAYOUT_CEFRAGMENTMUSICDISCOVERLIST: {
          if ("layout/ce_fragment_music_discover_list_0".equals(tag)) {
            return new CeFragmentMusicDiscoverListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_music_discover_list is invalid. Received: " + tag);
        }
        case  LAYOUT_CEFRAGMENTMUSICFAVORITELIST: {
          if ("layout/ce_fragment_music_favorite_list_0".equals(tag)) {
            return new CeFragmentMusicFavoriteListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_music_favorite_list is invalid. Received: " + tag);
        }
        case  LAYOUT_CEFRAGMENTMUSICLIST: {
          if ("layout/ce_fragment_music_list_0".equals(tag)) {
            return new CeFragmentMusicListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_music_list is invalid. Received: " + tag);
        }
        case  LAYOUT_CEFRAGMENTMUSICPLAYLIST: {
          if ("layout/ce_fragment_music_playlist_0".equals(tag)) {
            return new CeFragmentMusicPlaylistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_music_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_CEFRAGMENTSEARCHRESULTLIST: {
          if ("layout/ce_fragment_search_result_list_0".equals(tag)) {
            return new CeFragmentSearchResultListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_fragment_search_result_list is invalid. Received: " + tag);
        }
        case  LAYOUT_CEITEMNETWORKSTATE: {
          if ("layout/ce_item_network_state_0".equals(tag)) {
            return new CeItemNetworkStateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_item_network_state is invalid. Received: " + tag);
        }
        case  LAYOUT_CELAYOUTCURRENTMUSIC: {
          if ("layout/ce_layout_current_music_0".equals(tag)) {
            return new CeLayoutCurrentMusicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_layout_current_music is invalid. Received: " + tag);
        }
        case  LAYOUT_CELAYOUTFAVORITELISTEMPTY: {
          if ("layout/ce_layout_favorite_list_empty_0".equals(tag)) {
            return new CeLayoutFavoriteListEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_layout_favorite_list_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_CELAYOUTNORMALEMPTY: {
          if ("layout/ce_layout_normal_empty_0".equals(tag)) {
            return new CeLayoutNormalEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_layout_normal_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_CELAYOUTNORMALERROR: {
          if ("layout/ce_layout_normal_error_0".equals(tag)) {
            return new CeLayoutNormalErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_layout_normal_error is invalid. Received: " + tag);
        }
        case  LAYOUT_CELAYOUTNORMALLOADING: {
          if ("layout/ce_layout_normal_loading_0".equals(tag)) {
            return new CeLayoutNormalLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_layout_normal_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_CEMUSICCATEGORYINNERITEM: {
          if ("layout/ce_music_category_inner_item_0".equals(tag)) {
            return new CeMusicCategoryInnerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_music_category_inner_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CEMUSICCATEGORYITEM: {
          if ("layout/ce_music_category_item_0".equals(tag)) {
            return new CeMusicCategoryItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_music_category_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CEMUSICLISTITEM: {
          if ("layout/ce_music_list_item_0".equals(tag)) {
            return new CeMusicListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_music_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CEMUSICPLAYLISTINNERITEM: {
          if ("layout/ce_music_playlist_inner_item_0".equals(tag)) {
            return new CeMusicPlaylistInnerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_music_playlist_inner_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CEMUSICPLAYLISTITEM: {
          if ("layout/ce_music_playlist_item_0".equals(tag)) {
            return new CeMusicPlaylistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_music_playlist_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CESEARCHBOTTOMSHEET: {
          if ("layout/ce_search_bottomsheet_0".equals(tag)) {
            return new CeSearchBottomsheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_search_bottomsheet is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in layoutIds; a known layout either returns a binding or
    // throws.
    return null;
  }

  /**
   * Multi-root variant. For a known layout, the first view's tag must be non-null or
   * RuntimeException is thrown. After that check it returns null for every layout id, so none of
   * these layouts is bound through this path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The null and empty checks come first so that views[0] below cannot fail on a missing
    // element.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a tag string to its R.layout id and returns 0 for a null tag or any string not in
   * LayoutIdLookup. For example, "layout/ce_search_bottomsheet_0" gives
   * R.layout.ce_search_bottomsheet, while "layout/ce_search_bottomsheet_1" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.layoutIdsByTag.get(tag);
    // Unboxing a missing entry would throw NullPointerException, hence the explicit null test
    // before returning.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns null for any id that BrIdLookup lacks, since SparseArray.get yields null for missing
   * keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = BrIdLookup.brIdNames.get(localId);
    return tmpVal;
  }


  /**
   * Like LayoutIdLookup, this table is filled on first use; its single entry maps id 0 to "_all".
   */
  public static class BrIdLookup {
    public static final SparseArray<String> brIdNames = new SparseArray<String>(1);
    static {
      brIdNames.put(0, "_all");
    }
  }
}
