/*
 * Sticker event dispatcher: f() returns what a.a.get gives for the event's class or, on a miss,
 * for the closest superclass that has an entry; a(StateManager) is empty.
 */
package ly.img.android.pesdk.backend.sticker;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.BrivatixEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.StateManager;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.sticker.a.a;

public class BRIVATIXEvents extends BrivatixEventDispatcher {
  @Keep
  public BRIVATIXEvents(StateHandler stateHandler) {
    super(stateHandler);
  }

  @Override
  protected Class<?> f(Object eventObject) {
    Class<?> senderClass = eventObject.getClass();
    Class<?> accessor = a.a.get(senderClass);
    // The lookup moves up one superclass per miss and ends after Object or when no superclass
    // remains, so an unmatched chain yields null.
    while (accessor == null) {
      senderClass = senderClass.getSuperclass();
      accessor = a.a.get(senderClass);
      if (senderClass == null || senderClass == Object.class) {
        break;
      }
    }
    return accessor;
  }

  @Override
  public void a(StateManager event) {
  }
}
