/*
 * Renders an ordered list of bitmaps and image files into a 30 fps video file through an
 * encoder-backed muxer. makeVideo checks the license, builds one texture loader per source with a
 * matching duration list, and picks a scaler. makeVideoInternal then uploads each slide into a
 * single shared texture and draws frames with a timed effect until that slide's duration is used
 * up. A global frame counter keeps presentation times continuous across slides. The EGL context,
 * surfaces and muxer are created before the loop and released after the muxer finishes.
 */
package com.fenriro.sdk.ve.slideshow

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.ParcelFileDescriptor
import android.util.Log
import android.util.Pair
import android.util.Size

import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.encoding.AudioEncodeData
import com.fenriro.sdk.core.encoding.EncoderAudioSenderThreadFactory
import com.fenriro.sdk.core.encoding.MediaMuxerWrapper
import com.fenriro.sdk.core.encoding.sync.EncoderSync
import com.fenriro.sdk.core.encoding.sync.EncoderVideoSync
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.LicenseInvalidException
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.effects.ve.slideshow.shift.ShiftDrawable
import com.fenriro.sdk.effects.ve.slideshow.zoom.ZoomInOutDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.render.GLEffectsDrawer

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object SlideShowTask {
	const val TAG = "SlideShowTask"

	/**
	 * A slide taller than wide gets a zoom effect, and any other slide gets a shift. Each toggle
	 * alternates its own flag. Integer division drops the remainder, so 2500 ms becomes 2 s.
	 */
	private fun getEffect(slideSize: Size, durationMilliSec: Int, zoom: Toggle, shift: Toggle): VisualEffectDrawable {
		val durationSec = durationMilliSec / 1000
		return if (slideSize.height > slideSize.width) {
			ZoomInOutDrawable(zoom.getAndChange(), durationSec)
		} else {
			ShiftDrawable(shift.getAndChange(), durationSec)
		}
	}

	@JvmStatic
	@Throws(IOException::class)
	suspend fun makeVideo(params: Params) {
		// The check runs before any GL or encoder object is created.
		if (!FenriroLicenseManager.isLicenseValid()) {
			val message = "Your license has been revoked or expired. Please contact Fenriro https://www.fenriro.com/faq/kb-tickets/new"
			Log.w(TAG, message)
			throw LicenseInvalidException(message)
		}

		val loaders = mutableListOf<TextureLoader>()
		val durationListMs = mutableListOf<Long>()
		// Pictures are queued before file slides, so all bitmaps play first whatever their order
		// in the sources. durationListMs stays aligned with loaders by index.
		params.pictures?.let {
			for (picture in it) {
				loaders.add(BitmapTextureLoader(picture.first, params.size))
				durationListMs.add(picture.second)
			}
		}
		params.slides?.let {
			for (slide in it) {
				loaders.add(FileTextureLoader(slide.first, params.size))
				durationListMs.add(slide.second)
			}
		}

		val scaler = when (params.scaleMode) {
			SlideShowScaleMode.SCALE_INSIDE -> ScalerInside()
			SlideShowScaleMode.SCALE_BALANCED -> ScalerBalanced()
			else -> ScalerOutside()
		}

		makeVideoInternal(
			params,
			loaders,
			durationListMs,
			scaler
		)
	}

	@JvmStatic
	private suspend fun makeVideoInternal(
		params: Params,
		loaders: MutableList<TextureLoader>,
		durationListMs: MutableList<Long>,
		scaler: Scaler
	) {
		val videoWidth = params.size.width
		val videoHeight = params.size.height
		// 1e9 / 30 is about 33,333,333.3 ns per frame.
		val frameIntervalNanoSec: Double =
			TimeUnit.SECONDS.toNanos(1).toDouble() / 30.0 // 1sec / fps
		val framerate = 30.0

		val eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
		val offScreenSurface = OffscreenSurface(eglCore, videoWidth, videoHeight)
		// A context must be current before the texture is created. The offscreen surface provides
		// it until the muxer's input surface exists.
		offScreenSurface.makeCurrent()
		val textureID: Int = BnBGLUtils.makeTexture()

		val fileOutput = params.destFile

		val sync: EncoderSync = EncoderVideoSync()
		val muxer = MediaMuxerWrapper(
			null,
			EncoderAudioSenderThreadFactory(emptyList()),
			fileOutput.path,
			AudioEncodeData.empty,
			sync,
			0,
			1F,
			RecordingParams.prepareVideoFormatForRecording(
				params.useHevcIfPossible,
				params.size,
				1F
			),
			params.size,
			params.useHevcIfPossible
		)
		// Runs before inputSurface is read below.
		muxer.prepare()

		// Shares eglCore, so the texture made above stays usable while drawing to the encoder.
		val windowSurface = WindowSurface(eglCore, muxer.inputSurface, false)
		windowSurface.makeCurrent()

		// Grows by one timed effect per slide, covering that slide's start to end milliseconds.
		val effects = mutableListOf<VisualTimedEffect>()

		val effectsDrawer: GLEffectsDrawer = GLEffectsDrawer.getEffectsDrawerForSlideShow(
			effects,
			emptyList(),
			videoWidth,
			videoHeight
		)
		var imageSize: Size
		var tempDurationMs: Int
		var startTimeMs = 0
		var frameIndex = 0

		val viewport = GlViewport(0, 0, videoWidth, videoHeight)
		val mvpMatrix: FloatArray = BnBGLUtils.getIdentityMatrix()
		GLES20.glClearColor(0f, 0f, 0f, 1.0f)
		GLES20.glViewport(0, 0, videoWidth, videoHeight)
		BnBGLUtils.checkGlError("Viewport")

		muxer.startRecording()

		val useZoom = Toggle(true)
		val useShift = Toggle(false)

		loaders.forEachIndexed { i, loader ->

			imageSize = loader.load(textureID, scaler)
			tempDurationMs = durationListMs[i].toInt()

			val endTime = startTimeMs + tempDurationMs
			val seqA = TimeBundle(0, startTimeMs)
			val seqB = TimeBundle(0, endTime)

			effects.add(
				VisualTimedEffect(
					getEffect(imageSize, tempDurationMs, useZoom, useShift),
					seqA,
					startTimeMs,
					seqB,
					endTime
				)
			)

			// Without animation, the new effect is never handed to the drawer.
			if (params.animationEnabled) {
				effectsDrawer.setEffects(effects, emptyList())
			}

			val durationSec = durationListMs[i] / 1000.0
			// For example, 2500 ms gives 2.5 × 30 = 75 frames.
			val frames = Math.round(durationSec * framerate)
			var idx = 0L

			while (idx < frames) {
				// frameIndex is never reset, so the first frame of a second slide after 75 frames
				// is at 75 × 33,333,333.3 ≈ 2.5e9 ns.
				val lThisFrameNanoSec = (frameIndex * frameIntervalNanoSec).toLong()
				if(params.debugEnabled){
					Log.d(TAG, "Process frame = $frameIndex time = ${CoreTimeUtils.nano2sec(lThisFrameNanoSec)}")
				}

				// Marked before drawing so the wait below can block until the encoder has taken
				// this frame. This keeps rendering from outrunning encoding.
				sync.setEncodingStarted()
				effectsDrawer.drawTexture(
					CoreTimeUtils.nano2sec(lThisFrameNanoSec).toFloat(),
					textureID,
					TimeBundle(0, CoreTimeUtils.nano2milli(lThisFrameNanoSec).toInt()),
					viewport,
					mvpMatrix,
					mvpMatrix,
					0,
					false
				)
				muxer.frameAvailableSoon()

				// The timestamp must be set before swapBuffers submits the frame to the encoder
				// surface.
				windowSurface.setPresentationTime(lThisFrameNanoSec)
				windowSurface.swapBuffers()

				sync.waitForEncodingReady()
				++idx
				++frameIndex
			}
			// Start times are a running sum of slide durations.
			startTimeMs = endTime
		}

		muxer.stopRecording()
		// Waits for the muxer to finish before the EGL objects are torn down.
		muxer.waitForFinish()


		offScreenSurface.release()
		windowSurface.release()
		eglCore.makeNothingCurrent()
		eglCore.release()
	}

	class Params private constructor(
		val size: Size,
		val debugEnabled: Boolean,
		val animationEnabled: Boolean,
		val destFile: File,
		val scaleMode: SlideShowScaleMode,
		val slides: List<Pair<ParcelFileDescriptor, Long>>?,
		val pictures: List<Pair<Bitmap, Long>>?,
		val useHevcIfPossible: Boolean = true
	) {
		companion object {
			@Suppress("LongParameterList")
			@JvmStatic
			@JvmOverloads
			fun create(
				context: Context,
				size: Size,
				destFile: File,
				sources: List<SlideShowSource>,
				scaleMode: SlideShowScaleMode = SlideShowScaleMode.SCALE_BALANCED,
				animationEnabled: Boolean = false,
				debugEnabled: Boolean = false
			): Params {
				val slides = mutableListOf<Pair<ParcelFileDescriptor, Long>>()
				val pictures = mutableListOf<Pair<Bitmap, Long>>()
				// A File source whose descriptor cannot be obtained is skipped along with its
				// duration. Empty sources lead to zero frames.
				sources.forEach { source ->
					when (source) {
						is SlideShowSource.Picture -> {
							pictures.add(Pair(source.source, source.durationMs))
						}

						is SlideShowSource.File -> {
							context.obtainReadFileDescriptor(source.source)?.let { fd ->
								slides.add(Pair(fd, source.durationMs))
							}
						}
					}
				}
				return Params(size, debugEnabled, animationEnabled, destFile, scaleMode, slides, pictures)
			}
		}

	}

	/**
	 * Returns the current flag, then flips it, so Toggle(true) yields true, false, true, and so
	 * on.
	 */
	class Toggle(private var value: Boolean) {
		fun getAndChange(): Boolean {
			val temp = value
			value = !value
			return temp
		}
	}
}
