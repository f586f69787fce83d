package ly.img.android.pesdk.ui.panels;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.EventSetInterface;

/**
 * Dispatches an event call to one of the event accessor handlers, chosen by the selector.
 */
public final class c implements EventAccessorInterface.Call {
    /**
     * Set once in the constructor and never reassigned, so an instance always routes to the same
     * handler.
     */
    public final int a;

    public c(int methodSelector) {
        this.a = methodSelector;
    }

    /**
     * All three arguments are passed through unchanged. The chosen handler alone decides what to
     * do with the receiver and the forDeletion flag.
     */
    @Override
    public final void call(final EventSetInterface eventSet, final Object receiver, final boolean forDeletion) {
        // Selectors 0 to 8 go to TextDesignOptionToolPanel handlers, 9 to 18 to
        // TextOptionToolPanel, 19 to 21 to TransformToolPanel, and 22 and above to
        // VideoCompositionToolPanel. Renumbering or reordering cases changes which handler every
        // existing selector value reaches.
        switch (a) {
            case 0:
                $TextDesignOptionToolPanel_EventAccessor.k(eventSet, receiver, forDeletion);
                break;
            case 1:
                $TextDesignOptionToolPanel_EventAccessor.g(eventSet, receiver, forDeletion);
                break;
            case 2:
                $TextDesignOptionToolPanel_EventAccessor.m(eventSet, receiver, forDeletion);
                break;
            case 3:
                $TextDesignOptionToolPanel_EventAccessor.i(eventSet, receiver, forDeletion);
                break;
            case 4:
                $TextDesignOptionToolPanel_EventAccessor.c(eventSet, receiver, forDeletion);
                break;
            case 5:
                $TextDesignOptionToolPanel_EventAccessor.l(eventSet, receiver, forDeletion);
                break;
            case 6:
                $TextDesignOptionToolPanel_EventAccessor.j(eventSet, receiver, forDeletion);
                break;
            case 7:
                $TextDesignOptionToolPanel_EventAccessor.e(eventSet, receiver, forDeletion);
                break;
            case 8:
                $TextDesignOptionToolPanel_EventAccessor.b(eventSet, receiver, forDeletion);
                break;
            case 9:
                $TextOptionToolPanel_EventAccessor.k(eventSet, receiver, forDeletion);
                break;
            case 10:
                $TextOptionToolPanel_EventAccessor.h(eventSet, receiver, forDeletion);
                break;
            case 11:
                $TextOptionToolPanel_EventAccessor.i(eventSet, receiver, forDeletion);
                break;
            case 12:
                $TextOptionToolPanel_EventAccessor.c(eventSet, receiver, forDeletion);
                break;
            case 13:
                $TextOptionToolPanel_EventAccessor.f(eventSet, receiver, forDeletion);
                break;
            case 14:
                $TextOptionToolPanel_EventAccessor.g(eventSet, receiver, forDeletion);
                break;
            case 15:
                $TextOptionToolPanel_EventAccessor.d(eventSet, receiver, forDeletion);
                break;
            case 16:
                $TextOptionToolPanel_EventAccessor.l(eventSet, receiver, forDeletion);
                break;
            case 17:
                $TextOptionToolPanel_EventAccessor.a(eventSet, receiver, forDeletion);
                break;
            case 18:
                $TextOptionToolPanel_EventAccessor.j(eventSet, receiver, forDeletion);
                break;
            case 19:
                $TransformToolPanel_EventAccessor.b(eventSet, receiver, forDeletion);
                break;
            case 20:
                $TransformToolPanel_EventAccessor.a(eventSet, receiver, forDeletion);
                break;
            case 21:
                $TransformToolPanel_EventAccessor.c(eventSet, receiver, forDeletion);
                break;
            case 22:
                $VideoCompositionToolPanel_EventAccessor.l(eventSet, receiver, forDeletion);
                break;
            case 23:
                $VideoCompositionToolPanel_EventAccessor.p(eventSet, receiver, forDeletion);
                break;
            case 24:
                $VideoCompositionToolPanel_EventAccessor.h(eventSet, receiver, forDeletion);
                break;
            case 25:
                $VideoCompositionToolPanel_EventAccessor.g(eventSet, receiver, forDeletion);
                break;
            case 26:
                $VideoCompositionToolPanel_EventAccessor.f(eventSet, receiver, forDeletion);
                break;
            case 27:
                $VideoCompositionToolPanel_EventAccessor.k(eventSet, receiver, forDeletion);
                break;
            case 28:
                $VideoCompositionToolPanel_EventAccessor.b(eventSet, receiver, forDeletion);
                break;
            // This catches every unlisted value, including negatives and anything above 28. A
            // wrong selector therefore calls this handler silently instead of failing. The
            // VideoCompositionToolPanel handlers continue in d_2 from selector 0.
            default:
                $VideoCompositionToolPanel_EventAccessor.d(eventSet, receiver, forDeletion);
                break;
        }
    }
}
