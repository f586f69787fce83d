/*
 * Runs a camera screen that shows a live preview, applies a chosen filter and intensity, and
 * controls flash and front or back camera. A still image comes either from the shutter or from the
 * gallery picker. onCreate builds the views, the intensity slider and the filter list. onResume
 * waits until the camera view has a size and then calls startCamera. Captured or picked images go
 * through openEditorOrSave, which either starts the photo editor for RESULT_EDITOR_DONE or builds
 * an export result in onImageReady and finishes. CameraState and FilterSettings from stateHandler
 * hold the shared camera and filter state, and timeOut hides the slider after inactivity.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ly.img.android.Feature
import ly.img.android.BRIVATIXProduct
import ly.img.android.PESDK
import ly.img.android.acs.Camera
import ly.img.android.acs.CameraView
import ly.img.android.acs.GPSLocationProvider
import ly.img.android.acs.GlCameraPreview
import ly.img.android.acs.constants.CameraFacing
import ly.img.android.acs.constants.FlashMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter
import ly.img.android.pesdk.ui.camera.R
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.PermissionRequest
import ly.img.android.pesdk.ui.utils.SetVisibilityAfterAnimation
import ly.img.android.pesdk.ui.widgets.ConfirmPopupView
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeOut

/**
 * The activity is its own listener for filter list clicks, capture results, camera state changes
 * and slider changes; the open handlers can be overridden by subclasses.
 */
open class CameraPreviewActivity: BrivaTixActivity(),
    DataSourceListAdapter.OnItemClickListener<AbstractIdItem>,
    CameraView.CaptureCallback,
    Camera.OnStateChangeListener,
    SeekSlider.OnSeekBarChangeListener {

    /**
     * These view references are filled in by initViews and stay null when the layout lacks the
     * view, so every use goes through a safe call.
     */
    private var expandableView: ExpandableView? = null
    private var filterListView: HorizontalListView? = null
    private var cameraView: CameraView? = null
    private var flashButton: View? = null
    private var flashButtonIcon: ImageSourceView? = null
    private var flashButtonLabel: TextView? = null
    private var seekBar: SeekSlider? = null
    /**
     * The HDR button is looked up but hidden at once, and nothing else uses it.
     */
    private var hdrToggleButton: ToggleButton? = null

    /**
     * Looked up from stateHandler on first access and cached afterwards, so it must not be read
     * before stateHandler is usable.
     */
    val cameraState: CameraState by lazy { stateHandler[CameraState::class] }
    private val filterSettings: FilterSettings by lazy { stateHandler[FilterSettings::class] }

    /**
     * Assigned in onCreate; any handler that runs before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var camera: Camera;

    /**
     * A new preview is created on every onResume; startCamera does nothing while this is null.
     */
    private var previewTexture: GlCameraPreview? = null;
    /**
     * Equals Thread.NORM_PRIORITY; onPause writes it back to the current thread's priority.
     */
    private var normalPriority = 5;

    companion object {
        /**
         * Written to timeOut.timeOut each time the slider is shown or moved, which restarts the
         * hide countdown.
         */
        private const val SLIDER_VISIBLE_DURATION = 3000
        /**
         * Passed to setSteps for the 0 to 1 intensity range set in onCreate.
         */
        private const val INTENSITY_VALUE_STEPS = 255;
        /**
         * Used as the animator start delay in milliseconds when setSeekBarVisibility is called
         * with a delay.
         */
        private const val ANIMATION_DURATION = 300;
        /**
         * Request codes that onActivityResult uses to tell the gallery result from the editor
         * result.
         */
        protected const val RESULT_LOAD_IMAGE = 1;
        protected const val RESULT_EDITOR_DONE = 2;
        /**
         * Task id for the sequenced worker task in onImageReady.
         */
        private const val resultSavingTaskID = "OnResultSaving";
    }

    /**
     * Started in onStart and stopped in onStop; stays null when the lookup in onCreate throws.
     */
    private var gpsLocationProvider: GPSLocationProvider? = null;

    /**
     * Becomes true in startCamera and false in onPause; the timeout callback only hides the slider
     * while it is true.
     */
    private var isSliderVisible: Boolean = false;

    /**
     * Shutter, gallery, switch-camera and filter toggle buttons are asserted non-null, so a layout
     * without them crashes here; the other views are optional.
     */
    private fun initViews() {
        val shutterButton = findViewById<ShutterButton>(R.id.shutterButton)!!
        val galleryButton = findViewById<GalleryButton>(R.id.galleryButton)!!
        val switchCameraButton = findViewById<ImageSourceView>(R.id.switchCameraButton)!!
        cameraView = findViewById<CameraView>(R.id.cameraView)
        flashButton = findViewById<View>(R.id.flashButton)
        flashButtonIcon = findViewById<ImageSourceView>(R.id.flashButtonIcon)
        flashButtonLabel = findViewById<TextView>(R.id.flashButtonLabel)
        hdrToggleButton = (findViewById<View>(R.id.hdrButton) as? ToggleButton)?.apply {
            visibility = View.INVISIBLE
        }
        filterListView = findViewById<HorizontalListView>(R.id.filterList)
        expandableView = findViewById<ExpandableView>(R.id.expandableView)
        val filterToggleButton = findViewById<ExpandToggleButton>(R.id.show_filter_button)!!

        shutterButton.setOnClickListener { onTakePicture(it) }
        switchCameraButton.setOnClickListener { onSwitchCamera(it) }
        flashButton?.setOnClickListener { onToggleFlashLight(it) }
        galleryButton.setOnClickListener { onOpenGallery(it as GalleryButton) }
        // The slider appears only while the filter panel is open and the current filter has an
        // intensity config; closing the panel always hides it.
        filterToggleButton.setOnCheckedChangeListener { button, isChecked ->
            onClickFilterButton(button as ExpandToggleButton, isChecked)
            setSeekBarVisibility(filterSettings.filter.hasIntensityConfig() && isChecked, false)
        }

        switchCameraButton.setImageSource(ImageSource.create(R.drawable.brivatix_icon_camera_switch))
        flashButtonIcon?.setImageSource(ImageSource.create(R.drawable.brivatix_icon_camera_flash))
    }

    /**
     * The theme is applied before setContentView so the layout inflates with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(stateHandler.getSettingsModel(UiConfigTheme::class.java).theme)
        setContentView(R.layout.brivatix_activity_camera_preview)
        val rootView = findViewById<View>(R.id.rootView)!!;
        // Returning CONSUMED stops the insets from reaching child views, so only the root gets the
        // bottom padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
            // Keep the controls above the navigation bar
            val toolBarPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, 0, 0, toolBarPadding.bottom)
            WindowInsetsCompat.CONSUMED
        }

        camera = Camera.getInstance(this@CameraPreviewActivity)

        initViews()

        // Fires when the timeout runs out without a slider change resetting it.
        timeOut.addCallback {
            if(isSliderVisible){
                setSeekBarVisibility(false, false)
            }
        }

        // The slider starts at the current filter's default intensity, and that value is also its
        // snap point.
        seekBar = findViewById<SeekSlider>(R.id.seekBar)?.apply {
            setAbsoluteMinMaxValue(0f, 1f)
            setSteps(INTENSITY_VALUE_STEPS)

            val filterSettings = filterSettings
            val filterAsset = filterSettings.filter
            val defaultIntensityValue = filterAsset.defaultIntensityValue
            setValue(defaultIntensityValue)

            setSnapValue(defaultIntensityValue)
            setNeutralStartPoint(filterSettings.filter.neutralStartPoint)
            setOnSeekBarChangeListener(this@CameraPreviewActivity)
        }

        // When the product lacks the filter feature the list is hidden and no adapter is set, so
        // onItemClick is never reached.
        if (!BRIVATIXProduct.PESDK.hasFeature(Feature.FILTER)) {
            filterListView?.visibility = View.GONE
        } else {
            val adapter = DataSourceListAdapter()
            val filterList = (config.getSettingsModel(UiConfigFilter::class.java)).filterList
            adapter.setData(filterList, true)
            adapter.setOnItemClickListener(this@CameraPreviewActivity)

            // Preselects the list entry that matches the filter already in FilterSettings.
            val findById = filterList.findById(filterSettings.filter.id)
            adapter.setSelection(findById)
            filterListView?.setAdapter(adapter)
        }

        // A failure here is only printed, so location handling is skipped instead of stopping the
        // activity.
        try {
            gpsLocationProvider = stateHandler.getStateModel(CameraSettings::class.java).locationProvider
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fades alpha from the current value to 1 or 0, so calling it again mid-fade starts from where
     * the slider is. Showing also restarts the hide timeout, and a delayed call waits
     * ANIMATION_DURATION before starting.
     */
    private fun setSeekBarVisibility(isVisible: Boolean, withDelay: Boolean) {
        val seekBar = seekBar ?: return

        val animator = AnimatorSet()
        animator.playTogether(
            ObjectAnimator.ofFloat(
                seekBar, "alpha",
                seekBar.alpha,
                if (isVisible) 1f else 0f
            )
        )

        if (isVisible) {
            timeOut.timeOut = SLIDER_VISIBLE_DURATION
        }
        animator.addListener(SetVisibilityAfterAnimation(seekBar))
        if (withDelay) {
            animator.startDelay = ANIMATION_DURATION.toLong()
        }
        animator.start()
    }

    /**
     * ObjectAnimator drives the properties by name through setNeutralStartPoint and setValue, and
     * both animate from the slider's current values to the new ones together.
     */
    private fun updateSeekBarValues(value: Float, neutralPoint: Float) {
        val seekBar = seekBar ?: return

        val update = AnimatorSet()
        update.playTogether(
            ObjectAnimator.ofFloat(
                seekBar, "neutralStartPoint",
                seekBar.neutralStartPoint,
                neutralPoint
            ),
            ObjectAnimator.ofFloat(
                seekBar, "value",
                seekBar.getValue(),
                value
            )
        )
        update.start()
    }

    /**
     * Blocks the calling thread until prepareOutputUri invokes one of its callbacks. On error it
     * shows exportUriError on the main thread and returns null; on success it returns
     * cameraState.outputUri.
     */
    override fun getOutputUri(): Uri? {
        val sync = ThreadUtils.ThreadSync<Uri>()
        sync.startJob()
        cameraState.prepareOutputUri(
            this@CameraPreviewActivity,
            {
                ThreadUtils.runOnMainThread {
                    exportUriError()
                }
                sync.jobDone(null)
            }
            ,{
                sync.jobDone(cameraState.outputUri)
            }
        )

        return sync.waitForJob()

    }

    /**
     * If Android says a rationale should be shown for the storage permission, only a toast
     * appears; otherwise a popup offers to open this app's system settings page.
     */
    @MainThread
    open fun exportUriError(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            Toast.makeText(
                this@CameraPreviewActivity,
                getString(ly.img.android.pesdk.ui.R.string.pesdk_editor_write_permission_denied),
                Toast.LENGTH_LONG
            ).show()
        } else {
            val confirmPopupView = ConfirmPopupView(this).setListener { result ->
                if (result) {
                    startActivity(Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // A "package" URI with this app's package name makes the details-settings
                        // screen open for this app.
                        data = Uri.fromParts("package", packageName, null)
                    })
                }
            }
            val parent = findViewById<View>(R.id.rootView)!!
                confirmPopupView.show(
                    parent,
                    getString(ly.img.android.pesdk.ui.R.string.pesdk_editor_goto_settings_title),
                    getString(ly.img.android.pesdk.ui.R.string.pesdk_editor_goto_settings_message),
                    getString(ly.img.android.pesdk.ui.R.string.pesdk_editor_goto_settings_ok),
                    getString(ly.img.android.pesdk.ui.R.string.pesdk_editor_goto_settings_cancel)
                )
        }

    }

    /**
     * An editor result is passed on unchanged, with the same result code and intent, and the
     * camera screen then closes.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        when (requestCode) {
            // A gallery result that is not OK or has no intent sends the photo-roll cancel
            // notification.
            RESULT_LOAD_IMAGE -> {
                if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                    // An unsupported gallery image is reported by toast and treated like a
                    // cancelled pick.
                    val source = ImageSource.create(imageReturnedIntent.data)
                    if (source.isSupportedImage) {
                        openEditorOrSave(imageReturnedIntent.data)
                    } else {
                        Toast.makeText(
                            PESDK.getAppContext(),
                            ly.img.android.R.string.brivatix_unknown_source_from_gallery,
                            Toast.LENGTH_LONG
                        ).show()
                        cameraState.notifyPhotoRollCanceled()
                    }
                } else {
                    cameraState.notifyPhotoRollCanceled()
                }
            }
            RESULT_EDITOR_DONE -> {
                setResult(resultCode, imageReturnedIntent)
                finish()
            }
        }
    }

    /**
     * Reads the clicked item's FilterAsset from the asset map and ignores items that have none. If
     * the new filter's default intensity equals the current filter's default, the user's intensity
     * is kept and only the neutral point changes. Example: going from a default of 0.75 to 0.5
     * sets intensity to 0.5 and animates the slider there. The filter itself is stored last.
     */
    override fun onItemClick(data: AbstractIdItem?) {
        if (data == null) {
            return
        }

        val filter = data
                .getData<FilterAsset>(stateHandler.getSettingsModel(AssetConfig::class.java).getAssetMap(FilterAsset::class.java)) ?: return

        val currentFilterSettings = filterSettings
        val currentFilter = currentFilterSettings.filter
        val newIntensity = filter.defaultIntensityValue

        seekBar?.setSnapValue(newIntensity)

        if (newIntensity == currentFilter.defaultIntensityValue) {
            seekBar?.setNeutralStartPoint(filter.neutralStartPoint)
        } else {
            seekBar?.setSnapValue(newIntensity)
            currentFilterSettings.intensity = newIntensity
            updateSeekBarValues(newIntensity, filter.neutralStartPoint)
        }

        currentFilterSettings.filter = filter
        filterListView?.scrollItemToVisibleArea(data)

        // The slider is shown for filters with an intensity config and faded out otherwise.
        setSeekBarVisibility(filter.hasIntensityConfig(), false)
        timeOut.timeOut = SLIDER_VISIBLE_DURATION
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // RESULT_CANCELED is set after super.onBackPressed has already run.
        setResult(Activity.RESULT_CANCELED)
    }

    /**
     * Posting to the flash button runs the label update on the UI thread; the label reads this
     * activity's camera field instead of the parameter, and any unknown mode reads as off.
     */
    override fun onCamViewStateChange(camera: Camera) {
        flashButton?.post {
            flashButtonLabel?.let {
                it.text = when(this@CameraPreviewActivity.camera.flashMode){
                        FlashMode.AUTO -> resources.getString(R.string.pesdk_camera_button_flashAuto)
                        FlashMode.ON -> resources.getString(R.string.pesdk_camera_button_flashOn)
                        FlashMode.OFF -> resources.getString(R.string.pesdk_camera_button_flashOff)
                        else -> resources.getString(R.string.pesdk_camera_button_flashOff)
                    }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        cameraView?.invalidate()
    }

    override fun onImageCaptured(uri: Uri?) {
        // The capture event is reported before the image is handed on to the editor or to the
        // export result.
        cameraState.notifyPictureTaken()
        openEditorOrSave(uri)
    }

    /**
     * Builds the export result on a sequenced worker task that carries the settings dump and both
     * URIs. Progress notification, the RESULT_OK intent and finish then run on the UI thread. When
     * the editor is skipped, source and result are the same URI.
     */
    open fun onImageReady(uri: Uri?, resultUri: Uri?) {
        ThreadUtils.getWorker().addTask(object : ThreadUtils.SequencedThreadRunnable(resultSavingTaskID) {
            override fun run() {
                val editorSDKResult = EditorSDKResult.Builder(EditorSDKResult.Status.EXPORT_DONE)
                editorSDKResult.setProduct(BRIVATIXProduct.PESDK)
                editorSDKResult.setSettingsList(stateHandler.createSettingsListDump())
                editorSDKResult.setSourceUri(uri)
                editorSDKResult.setResultUri(resultUri)

                runOnUiThread {
                    stateHandler.getStateModel(ProgressState::class.java).notifyExportFinish()
                    setResult(Activity.RESULT_OK, editorSDKResult.intent)
                    finish()
                }
            }
        })
    }

    /**
     * The source URI goes into LoadSettings before the settings dump is taken, so the editor
     * receives the image through its settings list.
     */
    @AnyThread
    private fun openEditorOrSave(uri: Uri?) {
        val settingsList = stateHandler
        val loadState =  settingsList[LoadSettings::class]
        loadState.source = uri

        val cameraSettings = settingsList[CameraSettings::class]

        if (cameraSettings.doOpenEditorAfterCapture) {
            val settingsListDump = settingsList.createSettingsListDump()
            val photoEditorBuilder = PhotoEditorBuilder(this@CameraPreviewActivity)
            photoEditorBuilder.setSettingsList(settingsListDump)
            photoEditorBuilder.startActivityForResult(this@CameraPreviewActivity, RESULT_EDITOR_DONE)
        } else {
            onImageReady(uri, uri)
        }
    }

    /**
     * Capture failures are only printed; nothing reaches the user or CameraState.
     */
    override fun onImageCaptureError(e: Exception?) {
        e?.printStackTrace()
    }

    /**
     * Opening expands the panel before notifying CameraState; closing notifies first and then
     * collapses.
     */
    open fun onClickFilterButton(button: ExpandToggleButton?, checked: Boolean) {
        if (checked) {
            expandableView?.expand()
            cameraState.notifyFilterPanelOpen()
        } else {
            cameraState.notifyFilterPanelClose()
            expandableView?.collapse()
        }
    }

    /**
     * Cycles OFF to ON to AUTO to OFF, and any other mode goes to ON. The mode the camera reports
     * is stored in CameraState, or OFF when the camera returns null.
     */
    open fun onToggleFlashLight(button: View?) {
        val nextFlashMode = when(camera.flashMode){
            FlashMode.AUTO -> {
                setFlashMode(FlashMode.OFF)
            }
            FlashMode.ON -> {
                setFlashMode(FlashMode.AUTO)
            }
            FlashMode.OFF -> {
                setFlashMode(FlashMode.ON)
            }
            else -> {
                setFlashMode(FlashMode.ON)
            }
        } ?: FlashMode.OFF
        cameraState.flashMode = nextFlashMode;
    }

    private fun setFlashMode(flashMode: FlashMode): FlashMode? {
        return camera.setFlashMode(flashMode)
    }


    /**
     * Flips the stored facing, with an unknown value treated as front, and then restarts the
     * camera for the new side.
     */
    open fun onSwitchCamera(button: View?){
        cameraState.cameraFacing = when(cameraState.cameraFacing){
            CameraFacing.FRONT -> CameraFacing.BACK
            CameraFacing.BACK -> CameraFacing.FRONT
            else -> CameraFacing.FRONT
        }

        when(cameraState.cameraFacing){
            CameraFacing.FRONT -> startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
            CameraFacing.BACK -> startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
            else ->  startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results so PermissionRequest can resolve pending requests.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Camera start is posted and re-posted until the view has a width, because startCamera reads
     * the view size. Only BACK selects the back camera; any other facing starts the front one.
     */
    override fun onResume() {
        super.onResume()

        previewTexture = GlCameraPreview(this);

        val cameraView = cameraView ?: return
        cameraView.post(object : Runnable {
            override fun run() {
                if (cameraView.width <= 0) {
                    // The view has no size yet, so wait for the next event loop until it is laid out.
                    cameraView.post(this)
                } else {

                    when(cameraState.cameraFacing){
                        CameraFacing.BACK -> startCamera(CameraSelector.DEFAULT_BACK_CAMERA)
                        else ->  startCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
                    }
                }
            }
        })
    }

    /**
     * Returns early if the preview or camera view is missing. Otherwise it starts the preview for
     * the selector, attaches it to the view, reapplies the saved flash mode and registers this
     * activity for camera state changes.
     */
    fun startCamera(cameraSelector: CameraSelector) {
        val previewTexture = previewTexture ?: return
        val cameraView = cameraView ?: return;
        val sizeAndroid = Size(cameraView.width, cameraView.height)
        Log.i("CameraActivity", "onResume: $sizeAndroid")

        camera.inCameraContext {
            val activity = this@CameraPreviewActivity
            val previewConfig = Preview.Builder()
                .setTargetAspectRatio(1)
                .build()
            previewTexture.resume(previewConfig)
            camera.startPreview(activity, previewConfig, cameraSelector)
        }
        cameraView.setPreview(previewTexture)
        setFlashMode(cameraState.flashMode)
        isSliderVisible = true

        camera.setOnStateChangeListener(this@CameraPreviewActivity)
        cameraView.onResume()
    }

    /**
     * Clears the state listener so no flash label updates arrive while paused, and resets the
     * current thread to normal priority.
     */
    override fun onPause() {
        isSliderVisible = false
        cameraView?.let {
            it.onPause()
            camera.setOnStateChangeListener(null)
        }
        Thread.currentThread().priority = normalPriority
        super.onPause()
    }

    /**
     * The fullscreen layout flags are applied again every time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            cameraView?.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
    }

    /**
     * Take a photo
     * @param button Button to call this method
     */
    open fun onTakePicture(button: View?) {
        // Passes this activity as the capture callback, so results arrive in onImageCaptured or
        // onImageCaptureError.
        cameraState.notifyPictureTake()
        camera.takePicture(this, this)
    }

    /**
     * Open the photo gallery
     * @param button Button to call this method
     */
    open fun onOpenGallery(button: GalleryButton?) {
        // Opens a picker limited to images, from the external image store.
        val photoPickerIntent = Intent(Intent.ACTION_PICK)
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        photoPickerIntent.putExtra(
                Intent.EXTRA_MIME_TYPES,
                arrayOf<String>("image/*")
        )
        try {
            startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE)
            // The open event is reported only after the picker actually started; if no app handles
            // the intent, a toast is shown instead.
            cameraState.notifyPhotoRollOpen()
        } catch (anf: ActivityNotFoundException) {
            Toast.makeText(
                    PESDK.getAppContext(),
                    R.string.pesdk_issue_gallery_not_found,
                    Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onStart() {
        // The location provider starts before the base onStart and stops before the base onStop.
        gpsLocationProvider?.onStart()
        super.onStart()
    }

    override fun onStop() {
        gpsLocationProvider?.onStop()
        super.onStop()
    }

    /**
     * Releasing the thumb needs no action because every value change is already saved.
     */
    override fun onOnSeekBarThumbLeaved(bar: SeekSlider, currentValue: Float) {}

    /**
     * Each slider move is written straight to FilterSettings, so the filter intensity follows the
     * thumb.
     */
    override fun onOnSeekBarValueChange(bar: SeekSlider, value: Float) {
        filterSettings.intensity = value

        // reset the timeout for hiding the seekBar
        timeOut.timeOut = SLIDER_VISIBLE_DURATION
    }

    /**
     * Created without a callback; onCreate adds the hide callback, and assigning timeOut.timeOut
     * restarts the countdown.
     */
    var timeOut: TimeOut<Enum<*>> = TimeOut(null)
}
