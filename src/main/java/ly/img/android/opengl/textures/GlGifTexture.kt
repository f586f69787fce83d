/*
 * Exposes an animated GIF decoder object as a 2D GL texture, guarded by a fair read/write lock.
 * setInputStream swaps in a new decoder under the write lock and rebuilds frameList and
 * completeDuration from it. setTime wraps a time into that total and selects the matching index.
 * updateTexture uploads the decoder's current state into the bound texture, retrying when GL runs
 * out of memory.
 */
package ly.img.android.opengl.textures

import android.opengl.GLES20
import android.util.Log

import androidx.annotation.AnyThread

import java.io.InputStream
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantReadWriteLock

import kotlin.concurrent.read
import kotlin.concurrent.write

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.ThreadUtils

import pl.droidsonroids.gif.f
import pl.droidsonroids.gif.i
import pl.droidsonroids.gif.s_2

open class GlGifTexture : GlTexture(GLES20.GL_TEXTURE_2D), AsyncTextureInterface {
  var gifTexture: i? = null
  /**
   * Fair ordering keeps a writer replacing the decoder from waiting behind a steady stream of
   * readers.
   */
  private val readWriteLock = ReentrantReadWriteLock(true)

  override var textureWidth: Int = 1
  override var textureHeight: Int = 1
  var completeDuration = 0L
  /**
   * Keys are running sums of b(index) and values are indices, so floorKey finds the entry whose
   * range holds a time.
   */
  val frameList = TreeMap<Long, Int>()

  override val isExternalTexture: Boolean
    get() = false

  override fun bindTexture(textureUnit: Int): Int {
    return super.bindTexture(textureUnit)
  }

  override fun bindTexture(uniformHandle: Int, textureUnit: Int) {
    super.bindTexture(uniformHandle, textureUnit)
  }

  override fun onAttach(handle: Int) {

  }

  override fun onRelease() {
    super.onRelease()
    readWriteLock.read {
      gifTexture?.g()
    }
  }

  @AnyThread
  fun setInputStream(stream: InputStream) {
    readWriteLock.write {
      val oldTexture = gifTexture
      val gifInfo = run {
        val source = s_2(stream)
        val options = f()
        options.a = 1.toChar()
        options.a = 1.toChar()
        i(source, options)
      }
      gifInfo.i()
      frameList.clear()
      completeDuration = 0
      for (index in 0 until gifInfo.d()) {
        // If b returns 100, 50 and 200, the keys are 0, 100 and 150, and completeDuration ends at
        // 350.
        frameList[completeDuration] = index
        completeDuration += gifInfo.b(index)
      }
      textureWidth = gifInfo.e()
      textureHeight = gifInfo.c()
      gifTexture = gifInfo
      // The old decoder is released only after the new one is installed, while the write lock
      // still excludes readers.
      oldTexture?.g()
    }
    setTime(0)
  }

  @AnyThread
  fun setTime(time: Long, loop: Boolean = true) {
    readWriteLock.read {
      // Skips the modulo below when nothing is loaded or the total is zero.
      if (completeDuration <= 0L) return@read
      // With a total of 350, time 400 wraps to 50, whose floor key 0 gives index 0.
      frameList.floorKey(time % completeDuration)?.let {
        frameList[it]?.let { frame ->
          // Skip key frame on looping
          val selectedFrame = if (loop && frame == 0) {
            // butMax caps this at the last index, so a single-entry list stays at 0.
            1.butMax(frameList.size - 1)
          } else {
            frame
          }
          try {
            gifTexture?.apply {
              if (a() != selectedFrame) {
                h(selectedFrame)
              }
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      }
    }
  }

  override fun updateTexture(): Boolean {
    readWriteLock.read {
      val imageStream = gifTexture ?: return false

      attach()
      if (textureHandle == -1) {
        Log.e("Texture", "Error loading texture.")
        return false
      } else {
        // Five rounds of ten attempts with a 1 ms pause between rounds allow at most 50 uploads
        // before giving up.
        var tryLoadCounter = 5
        while (tryLoadCounter > 0) {
          var tryReloadCounter = 10
          while (tryReloadCounter > 0) {
            GLES20.glBindTexture(textureTarget, textureHandle)
            imageStream.f(textureTarget)

            if (!GlObject.glIsOutOfMemory()) {
              textureChanged()
              return true
            } else {
              // Asks the render thread to free memory before the next attempt.
              ThreadUtils.glRenderIfExists?.freeMemory()
            }
            tryReloadCounter--
          }
          Thread.sleep(1)
          tryLoadCounter--
        }
        return false
      }
    }
  }
}
