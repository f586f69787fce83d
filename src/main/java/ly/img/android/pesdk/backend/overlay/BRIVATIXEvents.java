/*
 * Overlay event dispatcher: f() resolves a class through the fully qualified c.a.a lookup for the
 * event's class or its nearest superclass, and a(StateManager) creates an a from the state manager
 * without keeping it.
 */
package ly.img.android.pesdk.backend.overlay;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.BrivatixEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public class BRIVATIXEvents extends BrivatixEventDispatcher {
  @Keep
  public BRIVATIXEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> f(Object eventObject) {
    Class<?> senderClass = eventObject.getClass();
    Class<?> accessor = ly.img.android.pesdk.backend.overlay.c.a.a.get(senderClass);
    // Each miss retries with the superclass; the loop ends at a hit, after Object, or when no
    // superclass is left, returning null in those last cases.
    while (accessor == null) {
      senderClass = senderClass.getSuperclass();
      accessor = ly.img.android.pesdk.backend.overlay.c.a.a.get(senderClass);
      if (senderClass == null || senderClass == Object.class) {
        break;
      }
    }
    return accessor;
  }

  @Override
  public void a(StateManager event) {
    new a(event);
  }
}
