/*
 * Exercises the settings and state models of a state handler: the events passed between them,
 * layer selection, the pipette's position flag, undo and redo, preview time inside a trimmed clip,
 * a parcel round trip of the settings list and the trim range. Each test builds its own
 * StateHandler through editor with a fresh SettingsList for the product. Models are fetched from
 * that handler by class, so the models of one handler share its state. The trim test sets a
 * licence on the product enum value and clears it in a finally block.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.TimeUnit;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.decoder.VideoSource;
import ly.img.android.pesdk.backend.model.VideoPart;
import ly.img.android.pesdk.backend.model.constant.OutputType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings and states hold and change their values and reach the handlers of their events. */
@RunWith(RobolectricTestRunner.class)
public class EditorStateTest {

    /**
     * Returns a handler for the product with the given settings, on the Robolectric application
     * context.
     */
    static StateHandler editor(BRIVATIXProduct product, SettingsList settings) {
        return new StateHandler(RuntimeEnvironment.getApplication(), product, settings);
    }

    @Test
    public void eventsReachTheHandlersTheAccessorsName() {
        StateHandler handler = editor(BRIVATIXProduct.PESDK, new SettingsList(BRIVATIXProduct.PESDK));
        TransformSettings transform = handler.getSettingsModel(TransformSettings.class);
        LayerListSettings layers = handler.getSettingsModel(LayerListSettings.class);
        // A non-zero rotation and a selected transform layer give the source event below something
        // to reset and the cancel event something to clear.
        transform.setRotation(90f);
        layers.setSelected(transform);
        assertTrue(transform.isInEditMode());

        // LoadSettings.SOURCE reaches TransformSettings.onSourceChanged at once.
        handler.getSettingsModel(LoadSettings.class).setSource(Uri.parse("file:///nothing.png"));
        // The rotation of 90 set above is back at 0 after the new source.
        assertEquals(0f, transform.getRotation(), 0f);
        // EditorShowState.CANCELED_LAYER_EVENT reaches LayerListSettings.onLayerCanceled.
        handler.getStateModel(EditorShowState.class).notifyCanceledLayerEvent();
        assertNull(layers.getSelected());
        // A model made later still gets the events dispatched before (its init call).
        VideoCompositionSettings composition = handler.getSettingsModel(VideoCompositionSettings.class);
        // The source event is replayed to this model, fetched only now, and it still holds no
        // parts.
        assertTrue(composition.getCompositionParts().isEmpty());
        // Runs any work the events posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSingletonLayerThatIsNotAddedIsNotSelected() {
        LayerListSettings layers = editor(BRIVATIXProduct.PESDK, new SettingsList(BRIVATIXProduct.PESDK)).getSettingsModel(LayerListSettings.class);
        // The list already holds one transform layer. TransformSettings is a singleton layer, so
        // the second instance below is not added, and the selection must not point at an object
        // the list does not hold.
        layers.addLayer(new TransformSettings());
        TransformSettings second = new TransformSettings();
        layers.addAndSelectLayer(second);
        assertNotSame(second, layers.getSelected());
    }

    @Test
    public void aPipetteSampleOnTheImageEdgeCounts() {
        ColorPipetteState pipette = new ColorPipetteState();
        assertFalse(pipette.hasInitialPosition());
        // The point (0, 0) lies on the image's edge and is a real position, not a sign that none
        // was set.
        pipette.setPosition(0f, 0f);
        assertTrue(pipette.hasInitialPosition());
    }

    @Test
    public void historyUndoesAndRedoesSettings() {
        StateHandler handler = editor(BRIVATIXProduct.PESDK, new SettingsList(BRIVATIXProduct.PESDK));
        WatermarkSettings watermark = handler.getSettingsModel(WatermarkSettings.class);
        HistoryState history = handler.getStateModel(HistoryState.class);
        // The state saved at step 0 holds a size of 0.3.
        watermark.setSize(0.3f);
        history.save(0, WatermarkSettings.class);
        watermark.setSize(0.7f);
        // Sizes above 1 are clamped, so 5 is stored as 1.
        watermark.setSize(5f);
        assertEquals(1f, watermark.getSize(), 0f);
        // After this second save, undo at step 0 goes back to 0.3 and redo returns to 1.
        history.save(0, WatermarkSettings.class);
        assertTrue(history.hasUndoState(0));
        history.undo(0);
        assertEquals(0.3f, watermark.getSize(), 0f);
        // The handler records the UNDO event as an init call for models made later. REDO has not
        // been dispatched yet.
        assertTrue(handler.hasInitCall(HistoryState.Event.UNDO));
        assertFalse(handler.hasInitCall(HistoryState.Event.REDO));
        assertTrue(history.hasRedoState(0));
        history.redo(0);
        assertEquals(1f, watermark.getSize(), 0f);
        assertTrue(handler.hasInitCall(HistoryState.Event.REDO));
        // After the redo reaches the newest state, nothing is left to redo.
        assertFalse(history.hasRedoState(0));
    }

    /** The clip selected again still narrows the preview's play range to its new trim. */
    @Test
    public void aClipSelectedAgainStillFollowsItsTrim() {
        VideoState video = editor(BRIVATIXProduct.VESDK, new SettingsList(BRIVATIXProduct.VESDK)).getStateModel(VideoState.class);
        VideoPart part = new VideoPart(VideoSource.create(Uri.parse("file:///sdcard/clip.mp4")), 0L, 2_000_000_000L);
        // The same part is selected twice, and the preview must still follow its trim afterwards.
        video.setSelectedPart(part);
        video.setSelectedPart(part);
        // The trim is changed after selection and narrows the part to the range 0 to 1 s.
        part.setTrim(0L, 1_000_000_000L);
        // The play time wraps around within the selected clip's range.
        video.updatePreviewTime(1_500_000_000L, false);
        // 1.5 s wraps within the 1 s range to 0.5 s.
        assertEquals(500_000_000L, video.getPreviewPlayTimeInNano());
    }

    @Test
    public void settingsTravelInASettingsListDump() {
        StateHandler handler = editor(BRIVATIXProduct.VESDK, new SettingsList(BRIVATIXProduct.VESDK));
        Uri target = Uri.parse("content://org.obreza/result.jpg");
        handler.getSettingsModel(CameraSettings.class).setOutputToUri(target);
        handler.getSettingsModel(VideoEditorSaveSettings.class).setBitRate(2_000_000);
        handler.getSettingsModel(WatermarkSettings.class).setAlignment(WatermarkSettings.Alignment.CENTER);

        // The dump goes through a real parcel. The read starts from position 0, where the write
        // began.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(handler.createSettingsListDump(), 0);
        parcel.setDataPosition(0);
        SettingsList restored = parcel.readParcelable(SettingsList.class.getClassLoader());
        parcel.recycle();

        // This constructor takes the product from the restored list.
        StateHandler second = new StateHandler(RuntimeEnvironment.getApplication(), restored);
        assertEquals(BRIVATIXProduct.VESDK, second.getProduct());
        CameraSettings camera = second.getSettingsModel(CameraSettings.class);
        // setOutputToUri also switched the output type to USER_URI.
        assertEquals(OutputType.USER_URI, camera.getOutputType());
        assertEquals(target, camera.getOutputUri());
        assertEquals(2_000_000, second.getSettingsModel(VideoEditorSaveSettings.class).getBitRate());
        assertEquals(WatermarkSettings.Alignment.CENTER, second.getSettingsModel(WatermarkSettings.class).getAlignment());
    }

    /** The trim range keeps the start asked for and, for a too long duration, ends at the video's end. */
    @Test
    public void trimKeepsTheRangeAskedFor() throws Exception {
        StateHandler handler = editor(BRIVATIXProduct.VESDK, new SettingsList(BRIVATIXProduct.VESDK));
        // A 10 s video bounds the trim range.
        handler.getStateModel(VideoState.class).setDurationInNano(10_000_000_000L);
        TrimSettings trim = handler.getSettingsModel(TrimSettings.class);
        // The trim calls below need the trim feature. The finally block calls license with no
        // features, which sets the licence back to null.
        EditorTestSupport.license(BRIVATIXProduct.VESDK, "trim");
        try {
            // A start of 0 and a 20 s duration reach past the 10 s video, so the end is cut to 10
            // s.
            trim.setStartAndDuration(0, 20, TimeUnit.SECONDS);
            assertEquals(0L, trim.getStartTimeInNanoseconds());
            assertEquals(10_000_000_000L, trim.getEndTimeInNanoseconds());

            trim.setTime(0, 2, TimeUnit.SECONDS);
            // The second range replaces the first entirely, giving 5 s to 8 s, and the earlier 0
            // to 2 s does not bound it.
            trim.setTime(5, 8, TimeUnit.SECONDS);
            assertEquals(5_000_000_000L, trim.getStartTimeInNanoseconds());
            assertEquals(8_000_000_000L, trim.getEndTimeInNanoseconds());
        } finally {
            EditorTestSupport.license(BRIVATIXProduct.VESDK);
        }
    }
}
