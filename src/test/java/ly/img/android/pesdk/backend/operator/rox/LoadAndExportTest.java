/*
 * Checks that an editor loads its source's type and size once it is marked ready, and that sources
 * which are unreadable or of the wrong kind are flagged. It also checks that a source set later is
 * loaded afresh and that the save operation writes a PNG of the source's size. editorWithSource
 * builds a handler, sets the source, calls ready and waits on the worker thread. The later test
 * repeats that wait after each new source. image writes a blank PNG into the app's cache directory
 * and returns it as a file uri.
 */
package ly.img.android.pesdk.backend.operator.rox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.ExportFormat;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.models.Request;
import ly.img.android.pesdk.utils.ThreadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The source's info is loaded once the editor is ready, and the export writes the result. */
@RunWith(RobolectricTestRunner.class)
public class LoadAndExportTest {

    static StateHandler editorWithSource(BRIVATIXProduct product, Uri source) throws InterruptedException {
        StateHandler handler = new StateHandler(RuntimeEnvironment.getApplication(), product, new SettingsList(product));
        // LoadState is created before the source is set and the editor is readied, so it exists
        // when those events go out.
        handler.getStateModel(LoadState.class);
        handler.getSettingsModel(LoadSettings.class).setSource(source);
        handler.getStateModel(EditorShowState.class).callReady();
        // This task is queued behind the load. Once it has run, within 10 seconds, the load
        // results are in LoadState.
        CountDownLatch worker = new CountDownLatch(1);
        ThreadUtils.getWorker().addTask(worker::countDown);
        assertTrue(worker.await(10, TimeUnit.SECONDS));
        return handler;
    }

    static Uri image(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // AWT's ImageIO writes a black RGB PNG of the given size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void sourceInfoIsReadyBrokenOrUnsupported() throws Exception {
        Uri photo = image("photo.png", 120, 80);
        LoadState loaded = editorWithSource(BRIVATIXProduct.PESDK, photo).getStateModel(LoadState.class);
        assertEquals(LoadState.SourceType.IMAGE, loaded.getSourceType());
        assertEquals(120, loaded.getSourceSize().width);
        assertEquals(80, loaded.getSourceSize().height);
        assertFalse(loaded.isSourceTypeUnsupported());

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no image".getBytes());
        // A text file can't be decoded, so the source is both broken and of an unsupported type.
        LoadState broken = editorWithSource(BRIVATIXProduct.PESDK, Uri.fromFile(text)).getStateModel(LoadState.class);
        assertTrue(broken.isSourceBroken());
        assertTrue(broken.isSourceTypeUnsupported());

        // The same valid PNG counts as unsupported for the video product.
        LoadState forVideo = editorWithSource(BRIVATIXProduct.VESDK, photo).getStateModel(LoadState.class);
        assertTrue(forVideo.isSourceTypeUnsupported());
    }

    /** A source set after the editor was ready without one is loaded, and a later non-image is not taken for the image before. */
    @Test
    public void laterSourcesAreLoadedAfresh() throws Exception {
        // With no source the load marks the source broken. The same handler and LoadState are used
        // again below.
        StateHandler handler = editorWithSource(BRIVATIXProduct.PESDK, null);
        LoadState state = handler.getStateModel(LoadState.class);
        assertTrue(state.isSourceBroken());
        // A source set after ready starts a new load, which is awaited on the worker as before.
        handler.getSettingsModel(LoadSettings.class).setSource(image("later.png", 30, 20));
        CountDownLatch worker = new CountDownLatch(1);
        ThreadUtils.getWorker().addTask(worker::countDown);
        assertTrue(worker.await(10, TimeUnit.SECONDS));
        assertEquals(LoadState.SourceType.IMAGE, state.getSourceType());
        assertEquals(30, state.getSourceSize().width);

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.txt");
        Files.write(text.toPath(), "no image".getBytes());
        handler.getSettingsModel(LoadSettings.class).setSource(Uri.fromFile(text));
        CountDownLatch again = new CountDownLatch(1);
        ThreadUtils.getWorker().addTask(again::countDown);
        assertTrue(again.await(10, TimeUnit.SECONDS));
        // A later text file marks the state broken rather than keeping the earlier image's info.
        assertTrue(state.isSourceBroken());
    }

    @Test
    public void exportWritesThePngThroughTheOperations() throws Exception {
        StateHandler handler = editorWithSource(BRIVATIXProduct.PESDK, image("export.png", 64, 48));
        handler.getSettingsModel(PhotoEditorSaveSettings.class).setExportFormat(ExportFormat.IMAGE_PNG);
        RoxOperator operator = new RoxOperator(handler);
        RoxSaveOperation save = null;
        // If several operations are save operations, the last one in the list is kept.
        for (RoxOperation operation : operator.getOperations()) {
            if (operation instanceof RoxSaveOperation) save = (RoxSaveOperation) operation;
        }
        assertNotNull(save);

        EditorSaveState saveState = handler.getStateModel(EditorSaveState.class);
        // Export mode is switched on before rendering and is expected to end once the result is
        // written.
        saveState.startExport();
        // One request covers the whole 64 by 48 region of the source.
        Request request = Request.obtain().setRegion(MultiRect.obtain(0, 0, 64, 48));
        // Rendering repeats only while the export is running, at most 10 times. An export that
        // never ends leaves the loop and fails the check below.
        for (int chunk = 0; chunk < 10 && saveState.isInExportMode(); chunk++) {
            save.render(request);
        }
        assertFalse(saveState.isInExportMode());
        // The output uri holds a file path, and that file is decoded to check the written size.
        Bitmap result = BitmapFactory.decodeFile(new File(saveState.getOutputUri().getPath()).getAbsolutePath());
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
    }
}
