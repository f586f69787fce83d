/*
 * Loads the native library once and forwards each easing request to a matching native function.
 * The request carries the animator parameters as their packed ByteBuffer, plus time, start and
 * finish. The float returned is whatever the native side computes for that curve, and
 * CathodeRenderer feeds it straight into a shader uniform.
 */
package com.fenriro.sdk.effects.ve.visual

import com.fenriro.sdk.core.effects.BNBValuesAnimatorParameters
import java.nio.ByteBuffer

//This exists for the purpose of computing animation values to update the GPU rendering
internal object NativeInterpolator {
    /**
     * Runs on first access to the object, before any external function can be called. If the
     * library cannot be found, loadLibrary throws UnsatisfiedLinkError and the object fails to
     * initialize.
     */
    init {
        System.loadLibrary("native-ve-effects-sdk")
    }

    /**
     * All six public wrappers share one shape: they unwrap params.packed and delegate to the
     * private external function of the same name, so only the easing curve differs between them.
     */
    fun animatedFloatLinearEaseInOut(
        params: BNBValuesAnimatorParameters, time: Float, start: Float, finish: Float,
    ): Float {
        return animatedFloatLinearEaseInOut(params.packed, time, start, finish)
    }

    fun animatedFloatSineEaseIn(
        params: BNBValuesAnimatorParameters, time: Float, start: Float, finish: Float,
    ): Float {
        return animatedFloatSineEaseIn(params.packed, time, start, finish)
    }

    fun animatedFloatSineEaseOut(
        params: BNBValuesAnimatorParameters, time: Float, start: Float, finish: Float,
    ): Float {
        return animatedFloatSineEaseOut(params.packed, time, start, finish)
    }

    fun animatedFloatQuadEaseInOut(
        params: BNBValuesAnimatorParameters, time: Float, start: Float, finish: Float,
    ): Float {
        return animatedFloatQuadEaseInOut(params.packed, time, start, finish)
    }

    fun animatedFloatExpoEaseIn(
        params: BNBValuesAnimatorParameters, time: Float, start: Float, finish: Float,
    ): Float {
        return animatedFloatExpoEaseIn(params.packed, time, start, finish)
    }

    fun animatedFloatExpoEaseInOut(
        params: BNBValuesAnimatorParameters, time: Float, start: Float, finish: Float,
    ): Float {
        return animatedFloatExpoEaseInOut(params.packed, time, start, finish)
    }

    /**
     * These JNI bindings are resolved by name and signature against the loaded library. A function
     * the library does not export fails only when it is called, with UnsatisfiedLinkError.
     */
    private external fun animatedFloatLinearEaseInOut(
        packedParams: ByteBuffer,
        time: Float, start: Float, finish: Float,
    ): Float

    private external fun animatedFloatSineEaseIn(
        packedParams: ByteBuffer,
        time: Float, start: Float, finish: Float,
    ): Float

    private external fun animatedFloatSineEaseOut(
        packedParams: ByteBuffer,
        time: Float, start: Float, finish: Float,
    ): Float

    private external fun animatedFloatQuadEaseInOut(
        packedParams: ByteBuffer,
        time: Float, start: Float, finish: Float,
    ): Float

    private external fun animatedFloatExpoEaseIn(
        packedParams: ByteBuffer,
        time: Float, start: Float, finish: Float,
    ): Float

    private external fun animatedFloatExpoEaseInOut(
        packedParams: ByteBuffer,
        time: Float, start: Float, finish: Float,
    ): Float
}
