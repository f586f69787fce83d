package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Dispatches an event call to one of the event accessor handlers, chosen by the selector.
 */
public final class b_2 implements EventAccessorInterface.Call {
    /**
     * Set once in the constructor and never reassigned, so an instance always routes to the same
     * handler.
     */
    public final int a;

    public b_2(int methodSelector) {
        this.a = methodSelector;
    }

    /**
     * All three arguments are passed through unchanged. The chosen handler alone decides what to
     * do with the receiver and the forDeletion flag.
     */
    @Override
    public final void call(final EventSetInterface eventSet, final Object receiver, final boolean forDeletion) {
        // Selectors 0 to 10 go to MenuToolPanel handlers, 11 to 25 to StickerOptionToolPanel, 26
        // and 27 to TextDesignLayoutToolPanel, and 28 and above to TextDesignOptionToolPanel.
        // Renumbering or reordering cases changes which handler every existing selector value
        // reaches.
        switch (a) {
            case 0:
                $MenuToolPanel_EventAccessor.i(eventSet, receiver, forDeletion);
                break;
            case 1:
                $MenuToolPanel_EventAccessor.c(eventSet, receiver, forDeletion);
                break;
            case 2:
                $MenuToolPanel_EventAccessor.g(eventSet, receiver, forDeletion);
                break;
            case 3:
                $MenuToolPanel_EventAccessor.l(eventSet, receiver, forDeletion);
                break;
            case 4:
                $MenuToolPanel_EventAccessor.e(eventSet, receiver, forDeletion);
                break;
            case 5:
                $MenuToolPanel_EventAccessor.h(eventSet, receiver, forDeletion);
                break;
            case 6:
                $MenuToolPanel_EventAccessor.j(eventSet, receiver, forDeletion);
                break;
            case 7:
                $MenuToolPanel_EventAccessor.k(eventSet, receiver, forDeletion);
                break;
            case 8:
                $MenuToolPanel_EventAccessor.a(eventSet, receiver, forDeletion);
                break;
            case 9:
                $MenuToolPanel_EventAccessor.f(eventSet, receiver, forDeletion);
                break;
            case 10:
                $MenuToolPanel_EventAccessor.d(eventSet, receiver, forDeletion);
                break;
            case 11:
                $StickerOptionToolPanel_EventAccessor.l(eventSet, receiver, forDeletion);
                break;
            case 12:
                $StickerOptionToolPanel_EventAccessor.f(eventSet, receiver, forDeletion);
                break;
            case 13:
                $StickerOptionToolPanel_EventAccessor.d(eventSet, receiver, forDeletion);
                break;
            case 14:
                $StickerOptionToolPanel_EventAccessor.j(eventSet, receiver, forDeletion);
                break;
            case 15:
                $StickerOptionToolPanel_EventAccessor.k(eventSet, receiver, forDeletion);
                break;
            case 16:
                $StickerOptionToolPanel_EventAccessor.h(eventSet, receiver, forDeletion);
                break;
            case 17:
                $StickerOptionToolPanel_EventAccessor.o(eventSet, receiver, forDeletion);
                break;
            case 18:
                $StickerOptionToolPanel_EventAccessor.a(eventSet, receiver, forDeletion);
                break;
            case 19:
                $StickerOptionToolPanel_EventAccessor.n(eventSet, receiver, forDeletion);
                break;
            case 20:
                $StickerOptionToolPanel_EventAccessor.i(eventSet, receiver, forDeletion);
                break;
            case 21:
                $StickerOptionToolPanel_EventAccessor.e(eventSet, receiver, forDeletion);
                break;
            case 22:
                $StickerOptionToolPanel_EventAccessor.p(eventSet, receiver, forDeletion);
                break;
            case 23:
                $StickerOptionToolPanel_EventAccessor.b(eventSet, receiver, forDeletion);
                break;
            case 24:
                $StickerOptionToolPanel_EventAccessor.c(eventSet, receiver, forDeletion);
                break;
            case 25:
                $StickerOptionToolPanel_EventAccessor.g(eventSet, receiver, forDeletion);
                break;
            case 26:
                $TextDesignLayoutToolPanel_EventAccessor.a(eventSet, receiver, forDeletion);
                break;
            case 27:
                $TextDesignLayoutToolPanel_EventAccessor.b(eventSet, receiver, forDeletion);
                break;
            case 28:
                $TextDesignOptionToolPanel_EventAccessor.a(eventSet, receiver, forDeletion);
                break;
            // This catches every unlisted value, including negatives and anything above 28. A
            // wrong selector therefore calls this handler silently instead of failing. The
            // TextDesignOptionToolPanel handlers continue in c from selector 0.
            default:
                $TextDesignOptionToolPanel_EventAccessor.d(eventSet, receiver, forDeletion);
                break;
        }
    }
}
