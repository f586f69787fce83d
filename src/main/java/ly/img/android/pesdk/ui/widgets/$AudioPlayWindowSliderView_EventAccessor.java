/*
 * Routes editor state events to an AudioPlayWindowSliderView by casting the untyped target object
 * and calling its updateView or updateSource. Three event names sit in the synchrony map, each
 * keyed to its own IndexedCall, while the main-thread and worker-thread maps stay empty, so
 * nothing here switches threads. The public dispatch methods only forward to private run methods.
 * runViewAndSourceUpdate asks the event set which names it reports and picks the handlers from
 * that.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.ui.viewholder.IndexedCall;

public class $AudioPlayWindowSliderView_EventAccessor implements EventAccessorInterface {

  /**
   * The maps are static, so every instance of this accessor hands out the same TreeMap objects,
   * and their keys are kept in sorted name order, not in insertion order.
   */
  private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
  private static final TreeMap<String, Call> mainThreadCalls = new TreeMap<>();
  private static final TreeMap<String, Call> workerThreadCalls = new TreeMap<>();
  /**
   * The init call carries its own index, separate from the three event indices put into the
   * synchrony map below.
   */
  private static Call initCall = new IndexedCall(4);

  static {
    synchronyCalls.put("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED", new IndexedCall(1));
    synchronyCalls.put("AudioOverlaySettings.START_TIME", new IndexedCall(2));
    synchronyCalls.put("VideoState.PRESENTATION_TIME", new IndexedCall(3));
  }

  public static void dispatchUpdateView(EventSetInterface events,
      Object object, boolean revert) {
    runUpdateView(events, object, revert);
  }

  public static void dispatchViewAndSourceUpdate(EventSetInterface events,
      Object object, boolean revert) {
    runViewAndSourceUpdate(events, object, revert);
  }

  public static void dispatchUpdateViewOnTime(EventSetInterface events,
      Object object, boolean revert) {
    runUpdateViewOnTime(events, object, revert);
  }

  public static void dispatchUpdateSource(EventSetInterface events,
      Object object, boolean revert) {
    runUpdateSource(events, object, revert);
  }

  private static void runUpdateSource(EventSetInterface eventSet,
      Object object, boolean revert) {
    AudioPlayWindowSliderView tmp = (AudioPlayWindowSliderView)object;
    tmp.updateSource();
  }

  private static void runUpdateView(EventSetInterface eventSet,
      Object object, boolean revert) {
    AudioPlayWindowSliderView tmp = (AudioPlayWindowSliderView)object;
    tmp.updateView();
  }

  private static void runUpdateViewOnTime(EventSetInterface eventSet,
      Object object, boolean revert) {
    AudioPlayWindowSliderView tmp = (AudioPlayWindowSliderView)object;
    // Presentation-time updates reuse updateView, so the slider gets no separate time handler from
    // this class.
    tmp.updateView();
  }

  private static void runViewAndSourceUpdate(EventSetInterface eventSet,
      Object object, boolean revert) {
    AudioPlayWindowSliderView view = (AudioPlayWindowSliderView)object;
    // Either a presentation-time or a start-time name is enough. If both are reported, the view
    // still gets a single updateView call.
    if(eventSet.hasInitCall("VideoState.PRESENTATION_TIME") || eventSet.hasInitCall("AudioOverlaySettings.START_TIME")) {
      view.updateView();
    }
    // This check is independent of the first. When a selection name comes with a start-time name,
    // updateView runs and then updateSource, in that order, on the calling thread.
    if(eventSet.hasInitCall("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED")) {
      view.updateSource();
    }
  }

  @Override
  @NonNull
  public Call getInitCall() {
    // Returns the same static instance on every call.
    return initCall;
  }

  @Override
  @NonNull
  public Map<String, Call> getMainThreadCalls() {
    return mainThreadCalls;
  }

  @Override
  @NonNull
  public Map<String, Call> getSynchronyCalls() {
    return synchronyCalls;
  }

  @Override
  @NonNull
  public Map<String, Call> getWorkerThreadCalls() {
    return workerThreadCalls;
  }
}
