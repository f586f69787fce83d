package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import ly.img.android.BRIVATIXProduct;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ErrorPopupView;

/**
 * The editor screen: the preview, the tool container and the accept and cancel buttons. It opens
 * the main menu, follows the menu state's clicks, exports on save and returns an EditorSDKResult.
 */
public class EditorActivity extends BrivaTixActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readStateHandler(savedInstanceState);
        StateHandler stateHandler = getStateHandler();
        int theme = stateHandler.getSettingsModel(UiConfigTheme.class).getTheme();
        setTheme(theme != 0 ? theme : R.style.Theme_Brivatix);
        setContentView(R.layout.brivatix_activity_editor);
        stateHandler.registerSettingsEventListener(this);
        stateHandler.getStateModel(ProgressState.class).notifyLoadingStart();
        stateHandler.getStateModel(UiStateMenu.class).openMainMenu();
        setScreenOrientation();
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) {
            getStateHandler().unregisterSettingsEventListener(this);
        }
        super.onDestroy();
    }

    private UiStateMenu menuState() {
        return getStateHandler().getStateModel(UiStateMenu.class);
    }

    /** Opens the single tool the editor is set to show, if any, once the main menu is there. */
    @MainThread
    public void openForceTool() {
        UiStateMenu menu = menuState();
        String singleToolId = menu.getSingleToolId();
        if (singleToolId != null && menu.getGroundToolId().equals(idOfCurrentTool(menu))) {
            menu.openSubTool(singleToolId);
        }
    }

    @Nullable
    private static String idOfCurrentTool(UiStateMenu menu) {
        UiStateMenu.PanelData data = menu.getCurrentPanelData();
        return data != null ? data.getId() : null;
    }

    /** Closes the editor without an export. */
    @MainThread
    public void onCloseClicked() {
        EditorSDKResult.Builder result = new EditorSDKResult.Builder(EditorSDKResult.Status.CANCELED);
        BRIVATIXProduct product = getStateHandler().getProduct();
        if (product != null) {
            result.setProduct(product);
        }
        result.setSourceUri(getStateHandler().getSettingsModel(LoadSettings.class).getSource());
        setResult(Activity.RESULT_CANCELED, result.getIntent());
        finish();
    }

    /** Reverts and leaves the current tool; on the main menu (or the single tool) closes the editor. */
    @MainThread
    public void onCancelClicked() {
        UiStateMenu menu = menuState();
        String current = idOfCurrentTool(menu);
        if (current == null || current.equals(menu.getGroundToolId()) || current.equals(menu.getSingleToolId())) {
            onCloseClicked();
        } else {
            menu.goBackwards(true);
        }
    }

    /** Keeps the changes of the current tool and leaves it. */
    @MainThread
    public void onAcceptClicked() {
        UiStateMenu menu = menuState();
        if (idOfCurrentTool(menu) != null && idOfCurrentTool(menu).equals(menu.getSingleToolId())) {
            onSaveClicked();
        } else {
            menu.goBackwards(false);
        }
    }

    @MainThread
    public void setScreenOrientation() {
        UIConfigScreenOrientation.Mode mode = getStateHandler().getSettingsModel(UIConfigScreenOrientation.class).getMode();
        if (mode != UIConfigScreenOrientation.Mode.MANIFEST) {
            setRequestedOrientation(mode.getActivityInfoId());
        }
    }

    /** Starts the export of the edited source; the editor's preview renders it. */
    public void onSaveClicked() {
        final StateHandler stateHandler = getStateHandler();
        EditorSaveState saveState = stateHandler.getStateModel(EditorSaveState.class);
        if (saveState.isInExportMode()) {
            return;
        }
        onExportStart(stateHandler);
        saveState.startExport();
        onExportRenderingStarts();
        EditorPreview preview = getEditorPreview();
        if (preview != null) {
            preview.renderExport(() -> runOnUiThread(this::onExportDone));
        }
    }

    /** Shows an error when the source can't be read or this editor does not take its type. */
    @MainThread
    public void showLoadingErrorDialogIfNecessary() {
        LoadState loadState = getStateHandler().getStateModel(LoadState.class);
        boolean broken = loadState.isSourceBroken();
        if (broken || loadState.isSourceTypeUnsupported()) {
            getStateHandler().getStateModel(ProgressState.class).notifyLoadingFinish();
            View root = findViewById(R.id.editorRootView);
            new ErrorPopupView(this).setListener((ErrorPopupView.Listener) result -> onCloseClicked()).show(
                getString(broken ? R.string.pesdk_editor_title_brokenImageSource : R.string.pesdk_editor_title_unsupportedSource),
                getString(broken ? R.string.pesdk_editor_text_brokenImageSource : R.string.pesdk_editor_text_unsupportedSource),
                root
            );
        }
    }

    @MainThread
    public void onSourceInfoReady() {
        getStateHandler().getStateModel(ProgressState.class).notifyLoadingFinish();
        openForceTool();
    }

    /** Back on the main menu no layer stays selected. */
    @MainThread
    public void onEnterMainMenu(LayerListSettings layerListSettings) {
        layerListSettings.setSelected(null);
    }

    @MainThread
    public void onExportRenderingStarts() {
        getStateHandler().getStateModel(ProgressState.class).notifyExportStart();
    }

    /** Called when the media export starts. */
    @WorkerThread
    public void onExportStart(StateHandler stateHandler) {
    }

    /** The export is written: the result goes back to the caller (and out as broadcast) and the editor closes. */
    @MainThread
    protected void onExportDone() {
        StateHandler stateHandler = getStateHandler();
        stateHandler.getStateModel(ProgressState.class).notifyExportFinish();
        EditorSDKResult.Builder result = new EditorSDKResult.Builder(EditorSDKResult.Status.EXPORT_DONE);
        BRIVATIXProduct product = stateHandler.getProduct();
        if (product != null) {
            result.setProduct(product);
        }
        result.setSourceUri(stateHandler.getSettingsModel(LoadSettings.class).getSource());
        result.setResultUri(stateHandler.getStateModel(EditorSaveState.class).getOutputUri());
        result.setSettingsList(stateHandler.createSettingsListDump());
        Intent intent = result.getIntent();
        setResult(Activity.RESULT_OK, intent);
        if (resultBroadcastAction != null) {
            sendBroadcast(new Intent(intent).setAction(resultBroadcastAction), resultBroadcastPermission);
        }
        finish();
    }
}
