package ly.img.android.pesdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.BRIVATIX;
import ly.img.android.BRIVATIXProduct;
import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Base activity for the editor UI. It owns the StateHandler, keeps it across configuration
 * changes, and hands out inflaters and theme contexts styled with this activity's theme.
 */
public class BrivaTixActivity extends AppCompatActivity implements BrivaTixContext {

  private static String SETTINGS_LIST_BUNDLE_KEY = "settingsList";

  /**
   * Next request code for startActivityForResult. It is only read and incremented on the main
   * thread, so keys stay unique for this instance.
   */
  private int CURRENT_ACTIVITY_RESULT_ID = 0;
  /**
   * Callbacks keyed by request code. An entry is removed when its result arrives, and all entries
   * are dropped when the activity finishes.
   */
  private final HashMap<Integer, OnActivityResult> activityResultHashMap = new HashMap<>();
  private BrivaTixIntent brivaTixIntent = null;
  private EditorPreview $previewView;
  private StateHandler stateHandler = null;
  private BrivaTixContextThemeWrapper defaultStyleContext;
  private LayoutInflater defaultStyleInflater;
  private AsyncLayoutInflater defaultStyleAsyncInflater;
  protected String resultBroadcastAction = null;
  protected String resultBroadcastPermission = null;
  /**
   * Fair lock so that concurrent callers of readStateHandler create or restore the handler only
   * once.
   */
  private Lock stateHandlerLock = new ReentrantLock(true);

  /**
   * Size in Megabyte of the http cache which backend internal installs.
   */
  public static int cacheSizeInMB = 12;

  /**
   * This creates a inflater with the given {@param themeResourceId}.<br>
   * Works analog to {@link LayoutInflater#from(Context)} but with apply {@param themeResourceId}.
   *
   * @param context         a theme wrapper or {@link BrivaTixActivity} as given in lifecycle
   *                        methods.
   * @param themeResourceId the theme which the activity use to apply. 0 means the default theme
   * @return at the theme styled inflater
   */
  public static LayoutInflater createStyledInflater(Context context, @StyleRes int themeResourceId) {
    // An BrivaTixContext resolves theme 0 to its shared default inflater. Any other context gets a
    // plain ContextThemeWrapper.
    if (context instanceof BrivaTixContext) {
      return ((BrivaTixContext) context).createStyledInflater(themeResourceId);
    } else {
      return LayoutInflater.from(new ContextThemeWrapper(context, themeResourceId));
    }
  }

  public static AsyncLayoutInflater getAsyncInflater(Context context) {
    if (context instanceof BrivaTixContext) {
      return ((BrivaTixContext) context).getAsyncInflater();
    } else {
      // A plain context gets a new AsyncLayoutInflater on every call.
      return new AsyncLayoutInflater(context);
    }
  }

  public static LayoutInflater getInflater(Context context) {
    if (context instanceof BrivaTixContext) {
      return ((BrivaTixContext) context).getInflater();
    } else {
      return LayoutInflater.from(context);
    }
  }

  public static LayoutInflater getStyledInflater(Context context, @StyleRes int themeResourceId) {
    // Unlike createStyledInflater, this accepts only an BrivaTixContext and throws for anything else.
    if (context instanceof BrivaTixContext) {
      return ((BrivaTixContext) context).createStyledInflater(themeResourceId);
    } else {
      throw new IllegalArgumentException("Context needs to be an BrivaTixContext");
    }
  }

  /**
   * This simply creates an configured theme context corresponding to this activity from a given
   * theme resource id, which can be set in the AndroidManifest of PhotoEditor SDK or with the
   * {@link android.app.Activity#setTheme(int)} method.
   *
   * @param context         a theme wrapper or {@link BrivaTixActivity} as given in the lifecycle
   *                        methods.
   * @param themeResourceId the theme which the activity use to apply. 0 means the default theme
   * @return a theme wrapper as context
   */
  public static BrivaTixContextThemeWrapper createStyledContext(Context context, @StyleRes int themeResourceId) {
    if (context instanceof BrivaTixContext) {
      return ((BrivaTixContext) context).createStyledContext(themeResourceId);
    } else {
      throw new IllegalArgumentException("Context needs to be an BrivaTixContext");
    }
  }

  /**
   * This simply returns the configured theme context corresponding to this activity from the default
   * theme ({@link android.app.Activity#setTheme(int)}).
   *
   * @param context a theme wrapper or {@link BrivaTixActivity} as given in the lifecycle
   *                methods.
   * @return a theme wrapper as context
   */
  public static BrivaTixContextThemeWrapper getStyledContext(Context context) {
    if (context instanceof BrivaTixContext) {
      // Theme id 0 selects the activity's default style context.
      return ((BrivaTixContext) context).createStyledContext(0);
    } else {
      throw new IllegalArgumentException("Context needs to be an BrivaTixContext");
    }
  }

  /**
   * Depth-first search in child order. It returns the first EditorPreview found, or null if the
   * tree holds none.
   */
  public EditorPreview findEditorPreview(ViewGroup parent) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      if (child instanceof EditorPreview) {
        return (EditorPreview) child;
      } else if (child instanceof ViewGroup) {
        final EditorPreview result = findEditorPreview((ViewGroup) child);
        if (result != null) {
          return result;
        }
      }
    }
    return null;
  }

  /**
   * Same as findViewById at the current context
   */
  public <ViewClass extends View> ViewClass findView(@IdRes int id) {
    return findViewById(id);
  }

  /**
   * <p>
   * Same as startActivityForResult(Intent, int), but execute the given callback in an unspecified background thread.
   * </p>
   */
  @AnyThread
  public void getActivityResult(final Intent intent, final OnActivityResult onActivityResult) {
    // Posted to the main thread so the counter and the map are only touched there. The callback
    // itself later runs on a worker thread (see onActivityResult).
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        // Post-increment, so the first request uses key 0 and the next uses key 1.
        final int resultKey = CURRENT_ACTIVITY_RESULT_ID++;
        activityResultHashMap.put(resultKey, onActivityResult);
        startActivityForResult(intent, resultKey);
      }
    });
  }

  /**
   * Returns the AssetConfig
   */
  @Override
  public AssetConfig getConfig() {
    return getStateHandler().getStateModel(AssetConfig.class);
  }

  /**
   * If the activity contains an EditorPreview Element, this will return this preview element.
   *
   * @return if not exist null else the EditorPreview Element of the activity or other element that
   * child of it
   */
  public EditorPreview getEditorPreview() {
    // Cached after the first successful lookup. A null result is searched again on the next call.
    if ($previewView == null) {
      $previewView = findEditorPreview((ViewGroup) getWindow().getDecorView().getRootView());
    }
    return $previewView;
  }

  /**
   * Shortcut for BrivaTixIntent.create(this.getIntent());
   * <p>
   * This create an Intent and stores it.
   *
   * @return an intent created from the current current activity
   * @see BrivaTixIntent
   */
  @Override
  public BrivaTixIntent getBrivaTixIntent() {
    if (brivaTixIntent != null) {
      return brivaTixIntent;
    }

    // we have to create it the first time.
    return brivaTixIntent = BrivaTixIntent.create(super.getIntent());
  }

  /**
   * The intent must not Set, use getBrivaTixIntent() to get the BrivaTix Intent Object.
   *
   * @return ActivityIntent
   */
  @Deprecated
  @Override
  public Intent getIntent() {
    return super.getIntent();
  }

  /**
   * Return an state handler
   *
   * @return current or new state handler
   */
  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      // Without a bundle this restores from a retained instance or from the intent, never from
      // saved instance state.
      readStateHandler(null);
    }
    return stateHandler;
  }

  /**
   * This install an http request cache, in which all http request from the backend and resources
   * which download via the PESDK will cached.<br>
   * <p>
   * The cache is installed on creation of the activity.
   * <p>
   * It will be flushed when the activity is finishing.<br>
   *
   * @see #removeCache()
   */
  public void installCache() {
    try {
      File httpCacheDir;
      File externalCache = PESDK.getAppContext().getExternalCacheDir();

      // The external cache dir is preferred when it exists. Otherwise the app's internal cache dir
      // is used.
      if (externalCache != null && externalCache.exists()) {
        // Use if available
        httpCacheDir = externalCache;
      } else {
        // but fallback on internal storage
        httpCacheDir = PESDK.getAppContext().getCacheDir();
      }

      httpCacheDir = new File(httpCacheDir, "http");
      // With the default of 12 this is 12 * 1024 * 1024 = 12582912 bytes.
      long httpCacheSize = cacheSizeInMB * 1024 * 1024;

      HttpResponseCache.install(httpCacheDir, httpCacheSize);
    } catch (IOException e) {
      // Failing to install the cache is only logged, and the activity continues without a cache.
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Removing the entry makes each callback fire at most once. Request codes not registered
    // through getActivityResult only log an error.
    final OnActivityResult callback = activityResultHashMap.remove(requestCode);

    if (callback != null) {
      // The callback runs on a sequenced worker thread, not the main thread, matching the contract
      // of getActivityResult.
      ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable("onActivityResult") {
        @Override
        public void run() {
          callback.onActivityResult(resultCode, data);
        }
      });
    } else {
      Log.e("BRIVATIX", "OnActivityResult callback is null");
    }
  }

  /**
   * This function add a necessary http cache
   * You have to overwrite this and add you init code after super.onCreate(savedInstanceState);
   *
   * @param savedInstanceState last state on activity restore
   */
  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The SDK takes its application context from the first of its screens that starts.
    BRIVATIX.init(this);

    // This runs on every creation, including recreation after a configuration change.
    installCache();

    // The defaults use the activity's current theme. setTheme replaces all three.
    defaultStyleInflater = LayoutInflater.from(this);
    defaultStyleAsyncInflater = new AsyncLayoutInflater(this);
    defaultStyleContext = new BrivaTixContextThemeWrapper(this, 0);

    // This is the first use of getBrivaTixIntent, so the launch intent is parsed and cached here.
    resultBroadcastAction = getBrivaTixIntent().getBroadcastName();
    resultBroadcastPermission = getBrivaTixIntent().getBroadcastPermissionName();

    // The GL render is acquired only on a fresh start. After a configuration change the retained
    // handler means it is already held, so this stays paired with saveReleaseGlRender when
    // finishing.
    if (getLastCustomNonConfigurationInstance() == null) {
      ThreadUtils.acquireGlRender();
    }
  }

  @Override
  public void onDestroy() {
    // The theme is handed to ImageSource on every destroy, including destroys caused by
    // configuration changes.
    int red = stateHandler.getStateModel(UiConfigTheme.class).getTheme();
    ImageSource.setContextThemeWrapper(new ContextThemeWrapper(PESDK.getAppContext(), red));
    // Full teardown happens only when the activity is really finishing. On a configuration change
    // the handler and the GL render survive for the next instance.
    if (isFinishing()) {
      EditorPreview previewView = getEditorPreview();
      if (previewView != null) {
        previewView.onShutdown();
      }

      removeCache();

      ThreadUtils.saveReleaseGlRender();
      activityResultHashMap.clear();
      brivaTixIntent = null;

      stateHandler = null;
      defaultStyleContext = null;
      defaultStyleAsyncInflater = null;
      defaultStyleInflater = null;
    }
    // super.onDestroy runs last, after the preview has been shut down.
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    EditorPreview previewView = getEditorPreview();
    if (previewView != null) {
      previewView.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    EditorPreview previewView = getEditorPreview();
    if (previewView != null) {
      previewView.onResume();
    }
  }

  /**
   * @return the state handler, retained across configuration changes.
   */
  @Nullable
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The handler is detached from this activity before being retained. readStateHandler
    // reattaches it to the new instance via setContext.
    stateHandler.clearContext();
    return stateHandler;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // On a configuration change the handler is retained in memory, so the settings dump is written
    // only for restores after the process is killed.
    if (!isChangingConfigurations()) {
      outState.putParcelable(SETTINGS_LIST_BUNDLE_KEY, getStateHandler().createSettingsListDump());
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * @hide
   */
  public boolean readStateHandler(@Nullable final Bundle onSavedBundle) {
    // Returns true only if this call created or restored the handler.
    boolean readIt = false;
    stateHandlerLock.lock();
    // This check is repeated under the lock because another thread may have set the handler in the
    // meantime.
    if (stateHandler == null) {  // The handler maybe got set in a other thread
      readIt = true;
      // Restore order is the retained instance first, then the saved bundle, then the intent's
      // settings list.
      StateHandler old = (StateHandler) getLastCustomNonConfigurationInstance();
      if (old == null) {
        SettingsList settingsList = null;

        if (onSavedBundle != null) {
          settingsList = onSavedBundle.getParcelable(SETTINGS_LIST_BUNDLE_KEY);
        }

        // restore configuration from the saved bundle, else from the Intent
        if (settingsList != null) {
          old = new StateHandler(BrivaTixActivity.this, settingsList);
        }

        if (old == null) {
          settingsList = getBrivaTixIntent().internal_getSettingsList();

          final BRIVATIXProduct product = getProduct();

          // getProduct returns null here, and subclasses override it to supply a product.
          if (product == null) {
            old = new StateHandler(BrivaTixActivity.this, settingsList);
          } else {
            old = new StateHandler(BrivaTixActivity.this, product, settingsList);
          }
        }

        // We do not need the list
        settingsList.release();
      }

      // Points the handler at this activity, whether it was just built or retained from the
      // previous instance.
      old.setContext(BrivaTixActivity.this);
      stateHandler = old;
    }
    stateHandlerLock.unlock();

    return readIt;
  }

  /**
   * Flushes the http cache if installed.
   *
   * @see #installCache()
   */
  public void removeCache() {
    // This only flushes. The cache stays installed.
    HttpResponseCache cache = HttpResponseCache.getInstalled();
    if (cache != null) {
      cache.flush();
    }
  }

  @Override
  public void setTheme(@StyleRes int resid) {
    super.setTheme(resid);
    // Every call rebuilds the default inflaters, the default context and ImageSource's wrapper
    // from resid, so a theme id of 0 afterwards resolves to the latest theme.
    defaultStyleInflater = LayoutInflater.from(new BrivaTixContextThemeWrapper(this, resid));
    defaultStyleAsyncInflater = new AsyncLayoutInflater(new BrivaTixContextThemeWrapper(this, resid));

    // Set application theme
    defaultStyleContext = new BrivaTixContextThemeWrapper(this, resid);
    ImageSource.setContextThemeWrapper(new BrivaTixContextThemeWrapper(this, resid));
  }

  /**
   * A null product makes readStateHandler build the handler from the settings list alone.
   */
  public BRIVATIXProduct getProduct() {
    return null;
  }

  @Override
  public BrivaTixContextThemeWrapper createStyledContext(@StyleRes int themeResourceId) {
    // Theme id 0 returns the shared default context. Any other id builds a new wrapper on each
    // call.
    if (themeResourceId == 0) {
      return defaultStyleContext;
    } else {
      return new BrivaTixContextThemeWrapper(this, themeResourceId);
    }
  }

  @Override
  public LayoutInflater createStyledInflater(@StyleRes int themeResourceId) {
    if (themeResourceId == 0) {
      return defaultStyleInflater;
    } else {
      return LayoutInflater.from(new BrivaTixContextThemeWrapper(this, themeResourceId));
    }
  }

  @Override
  public AsyncLayoutInflater getAsyncInflater() {
    return defaultStyleAsyncInflater;
  }

  @Override
  public LayoutInflater getInflater() {
    return defaultStyleInflater;
  }

  @Override
  public BrivaTixActivity getActivity() {
    return this;
  }

  public interface OnActivityResult {
    void onActivityResult(int resultCode, Intent data);
  }

  /**
   * Theme wrapper that forwards every BrivaTixContext call to the activity through a weak reference,
   * so the wrapper does not keep the activity alive. Forwarding only works while the activity is
   * still referenced elsewhere.
   */
  public static class BrivaTixContextThemeWrapper extends ContextThemeWrapper implements BrivaTixContext {

    private final WeakReference<BrivaTixActivity> context;

    public BrivaTixContextThemeWrapper(BrivaTixActivity activity, int resid) {
      super(activity, resid);
      context = new WeakReference<>(activity);
    }

    @Override
    public BrivaTixContextThemeWrapper createStyledContext(@StyleRes int themeResourceId) {
      return context.get().createStyledContext(themeResourceId);
    }

    @Override
    public LayoutInflater createStyledInflater(@StyleRes int themeResourceId) {
      return context.get().createStyledInflater(themeResourceId);
    }

    @Override
    public BrivaTixActivity getActivity() {
      return context.get();
    }

    @Override
    public AsyncLayoutInflater getAsyncInflater() {
      // Reads the activity's field on each call, so it returns the current default even after
      // setTheme.
      return context.get().defaultStyleAsyncInflater;
    }

    @Override
    public AssetConfig getConfig() {
      return context.get().getConfig();
    }

    @Override
    public BrivaTixIntent getBrivaTixIntent() {
      return context.get().getBrivaTixIntent();
    }

    @Override
    public LayoutInflater getInflater() {
      return context.get().defaultStyleInflater;
    }

    @Override
    public StateHandler getStateHandler() {
      return context.get().getStateHandler();
    }
  }
}
