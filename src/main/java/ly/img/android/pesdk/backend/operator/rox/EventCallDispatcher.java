/*
 * Turns an integer fixed at registration back into a static call on one of the event accessors.
 * Each accessor's static block builds EventCallDispatcher objects with set indices and files them
 * under event keys. When an event fires, call switches on the stored index and passes eventSet,
 * the untyped instance and revert to the matching public entry point. Every branch returns right
 * after its call, so exactly one handler runs per call.
 */
package ly.img.android.pesdk.backend.operator.rox;

import ly.img.android.pesdk.backend.model.EventSetInterface;

// Routes each registered event call index to the matching accessor handler.
public final class EventCallDispatcher implements ly.img.android.pesdk.backend.model.EventAccessorInterface.Call {
    /**
     * Set in the constructor and final. It is the only state, so two dispatchers with the same
     * index behave identically.
     */
    public final int index;

    public EventCallDispatcher(int index) {
        this.index = index;
    }

    /**
     * The index alone picks the target, never the type of instance. An index registered by the
     * wrong accessor hands the handler an object its cast rejects with ClassCastException.
     */
    @Override
    public final void call(EventSetInterface eventSet, final Object instance, final boolean revert) {
        // Cases 0 to 7 serve the filter and focus accessors, 8 to 13 layer combine, 14 and 15
        // load, 16 and 17 screen, 18 and 19 sharpness, and 20 to 28, 30 and 31 video composition.
        switch (this.index) {
            case 0:
                $RoxFilterOperation_EventAccessor.flagOnFilter(eventSet, instance, revert);
                return;
            case 1:
                $RoxFilterOperation_EventAccessor.flagOnIntensity(eventSet, instance, revert);
                return;
            case 2:
                $RoxFilterOperation_EventAccessor.flagIfFilterChanged(eventSet, instance, revert);
                return;
            case 3:
                $RoxFocusOperation_EventAccessor.flagOnFocusIntensity(eventSet, instance, revert);
                return;
            case 4:
                $RoxFocusOperation_EventAccessor.flagOnFocusGradient(eventSet, instance, revert);
                return;
            case 5:
                $RoxFocusOperation_EventAccessor.flagOnFocusMode(eventSet, instance, revert);
                return;
            case 6:
                $RoxFocusOperation_EventAccessor.flagOnFocusPosition(eventSet, instance, revert);
                return;
            case 7:
                $RoxFocusOperation_EventAccessor.flagIfFocusChanged(eventSet, instance, revert);
                return;
            // 8 to 13 must stay in step with the numbers in the static block of
            // $RoxLayerCombineOperation_EventAccessor, where 13 is the init call.
            case 8:
                $RoxLayerCombineOperation_EventAccessor.onCanvasModeChanged(eventSet, instance, revert);
                return;
            case 9:
                $RoxLayerCombineOperation_EventAccessor.onHistoryCreated(eventSet, instance, revert);
                return;
            case 10:
                $RoxLayerCombineOperation_EventAccessor.onLayerListChanged(eventSet, instance, revert);
                return;
            case 11:
                $RoxLayerCombineOperation_EventAccessor.onPreviewDirty(eventSet, instance, revert);
                return;
            case 12:
                $RoxLayerCombineOperation_EventAccessor.onTransformationChanged(eventSet, instance, revert);
                return;
            case 13:
                $RoxLayerCombineOperation_EventAccessor.onInitFlagDirty(eventSet, instance, revert);
                return;
            // 14 is the worker-thread IMAGE_RECT registration and 15 the load init call.
            case 14:
                $RoxLoadOperation_EventAccessor.uploadImageOnWorker(eventSet, instance, revert);
                return;
            case 15:
                $RoxLoadOperation_EventAccessor.onInit(eventSet, instance, revert);
                return;
            // 16 and 18 come from event registrations, while 17 and 19 are the screen and
            // sharpness init calls.
            case 16:
                $RoxScreenOperation_EventAccessor.onPreviewDirtyChanged(eventSet, instance, revert);
                return;
            case 17:
                $RoxScreenOperation_EventAccessor.onInitPreviewDirty(eventSet, instance, revert);
                return;
            case 18:
                $RoxSharpnessOperation_EventAccessor.onSharpnessChanged(eventSet, instance, revert);
                return;
            case 19:
                $RoxSharpnessOperation_EventAccessor.onInitSharpnessDirty(eventSet, instance, revert);
                return;
            case 20:
                $RoxVideoCompositionOperation_EventAccessor.onVideoStarted(eventSet, instance, revert);
                return;
            case 21:
                $RoxVideoCompositionOperation_EventAccessor.onVideoStopped(eventSet, instance, revert);
                return;
            // 22 is the worker-thread EXPORT_DONE entry. The synchronous entry for that key is 26.
            case 22:
                $RoxVideoCompositionOperation_EventAccessor.scheduleExportTimeout(eventSet, instance, revert);
                return;
            case 23:
                $RoxVideoCompositionOperation_EventAccessor.onEditorResume(eventSet, instance, revert);
                return;
            case 24:
                $RoxVideoCompositionOperation_EventAccessor.onVideoReorder(eventSet, instance, revert);
                return;
            case 25:
                $RoxVideoCompositionOperation_EventAccessor.onInitSourceLoaded(eventSet, instance, revert);
                return;
            case 26:
                $RoxVideoCompositionOperation_EventAccessor.onExportDoneAudioState(eventSet, instance, revert);
                return;
            case 27:
                $RoxVideoCompositionOperation_EventAccessor.onVideoExportStarted(eventSet, instance, revert);
                return;
            case 28:
                $RoxVideoCompositionOperation_EventAccessor.onSourceChanged(eventSet, instance, revert);
                return;
            case 30:
                $RoxVideoCompositionOperation_EventAccessor.onEditorPause(eventSet, instance, revert);
                return;
            case 31:
                $RoxVideoCompositionOperation_EventAccessor.onEditorShutdown(eventSet, instance, revert);
                return;
            // Catches every unlisted value, such as 32 or -1, and sends it to requestNextFrame. A
            // new index therefore needs its own case, or its instance gets cast to
            // RoxVideoCompositionOperation here.
            default:
                $RoxVideoCompositionOperation_EventAccessor.requestNextFrame(eventSet, instance, revert);
                return;
        }
    }
}
