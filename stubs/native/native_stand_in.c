/*
 * Stand-in for the SDK's native libraries (libfenriro, libnative-core-sdk, libnative-ve-sdk,
 * libnative-ve-effects-sdk, libnative-playback-sdk, libnative-camera-sdk), which are not served. build.sh links this one
 * file under each of those names so that System.loadLibrary finds them. It holds the JNI calls the
 * Java side makes that can run on any host: the CPU ABI and the PCM sample mixing.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

static jint call_int(JNIEnv *env, jobject buffer, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
    return (*env)->CallIntMethod(env, buffer, m);
}

static void set_position(JNIEnv *env, jobject buffer, jint position) {
    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID m = (*env)->GetMethodID(env, cls, "position", "(I)Ljava/nio/Buffer;");
    (*env)->CallObjectMethod(env, buffer, m, position);
}

/* com.fenriro.sdk.core.HardwareCapabilitiesDetector.getAbi(): the DeviceAbi of this build. */
JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_core_HardwareCapabilitiesDetector_getAbi(JNIEnv *env, jclass clazz) {
#if defined(__aarch64__)
    const char *abi = "ARM_V8";
#elif defined(__arm__)
    const char *abi = "ARM_V7";
#elif defined(__x86_64__)
    const char *abi = "X86_64";
#elif defined(__i386__)
    const char *abi = "X86";
#else
    const char *abi = "UNKNOWN";
#endif
    jclass cls = (*env)->FindClass(env, "com/fenriro/sdk/core/DeviceAbi");
    jfieldID f = (*env)->GetStaticFieldID(env, cls, abi, "Lcom/fenriro/sdk/core/DeviceAbi;");
    return (*env)->GetStaticObjectField(env, cls, f);
}

/*
 * AudioSamplesMixer.mixSamples(source, target, volume): adds the source's remaining 16-bit samples,
 * scaled by volume / 256, to the target's from its position, clipping; both positions advance by
 * the bytes mixed.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_core_data_AudioSamplesMixer_mixSamples(JNIEnv *env, jclass clazz, jobject source,
                                                             jobject target, jint volume) {
    jint sp = call_int(env, source, "position"), sl = call_int(env, source, "limit");
    jint tp = call_int(env, target, "position"), tl = call_int(env, target, "limit");
    jint bytes = (sl - sp) < (tl - tp) ? (sl - sp) : (tl - tp);
    bytes -= bytes % 2;
    uint8_t *s = (*env)->GetDirectBufferAddress(env, source);
    uint8_t *t = (*env)->GetDirectBufferAddress(env, target);
    if (s != NULL && t != NULL) {
        for (jint i = 0; i < bytes; i += 2) {
            int16_t a, b;
            memcpy(&a, s + sp + i, 2);
            memcpy(&b, t + tp + i, 2);
            int32_t sum = (int32_t) b + ((int32_t) a * volume) / 256;
            if (sum > INT16_MAX) sum = INT16_MAX;
            if (sum < INT16_MIN) sum = INT16_MIN;
            int16_t out = (int16_t) sum;
            memcpy(t + tp + i, &out, 2);
        }
    }
    set_position(env, source, sp + bytes);
    set_position(env, target, tp + bytes);
}

/* AudioSamplesMixer.erase(buffer): zeroes the buffer from its position to its limit. */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_core_data_AudioSamplesMixer_erase(JNIEnv *env, jclass clazz, jobject buffer) {
    jint p = call_int(env, buffer, "position"), l = call_int(env, buffer, "limit");
    uint8_t *b = (*env)->GetDirectBufferAddress(env, buffer);
    if (b != NULL && l > p) {
        memset(b + p, 0, (size_t) (l - p));
    }
}

/*
 * com.fenriro.sdk.ve.media.AudioData.copyData(buffer, dest, bytesSize): copies the 16-bit samples
 * of the direct buffer's first bytesSize bytes, from its start and in native byte order, into dest
 * (as many as dest holds).
 */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_AudioData_copyData(JNIEnv *env, jclass clazz, jobject buffer, jshortArray dest,
                                                 jint bytesSize) {
    const jshort *samples = (*env)->GetDirectBufferAddress(env, buffer);
    if (samples == NULL) {
        jclass error = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, error, "the samples must be in a direct buffer");
        return;
    }
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    jint count = (bytesSize < capacity ? bytesSize : (jint) capacity) / 2;
    jint length = (*env)->GetArrayLength(env, dest);
    if (count > length) count = length;
    if (count > 0) {
        (*env)->SetShortArrayRegion(env, dest, 0, count, samples);
    }
}

/* FFmpegThumbCollector (libnative-ve-sdk): the stand-in decodes no thumbnails; each collection
 * reports failure, so the timeline is left without pictures. */
JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_ve_thumbs_FFmpegThumbCollector_nativeInit(JNIEnv *env, jobject self, jobject callback) {
    return 1;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_thumbs_FFmpegThumbCollector_nativeDestroy(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT jboolean JNICALL
Java_com_fenriro_sdk_ve_thumbs_FFmpegThumbCollector_nativeCollectFirstFrames(JNIEnv *env, jobject self, jlong handle) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_fenriro_sdk_ve_thumbs_FFmpegThumbCollector_nativeDecodeThumbnails(JNIEnv *env, jobject self, jlong handle,
        jintArray indices) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_thumbs_FFmpegThumbCollector_nativeSetParams(JNIEnv *env, jobject self, jlong handle,
        jobjectArray meta, jint resultSize) {
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_thumbs_FFmpegThumbCollector_nativeInterruptDecoder(JNIEnv *env, jobject self, jlong handle) {
}

/* FFmpegVideoDecoder (libnative-ve-sdk): the stand-in decodes no frames; each decode reports
 * failure, so the decoder's play() answers FAILED. */
JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_ve_media_FFmpegVideoDecoder_nativeInit(JNIEnv *env, jobject self, jstring path, jint queueLimit,
        jobject callback) {
    return 1;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_FFmpegVideoDecoder_nativeReleaseBuffer(JNIEnv *env, jobject self, jlong handle, jint index) {
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_FFmpegVideoDecoder_nativeSeekTo(JNIEnv *env, jobject self, jlong handle, jlong timeUs) {
}

JNIEXPORT jboolean JNICALL
Java_com_fenriro_sdk_ve_media_FFmpegVideoDecoder_nativeDecode(JNIEnv *env, jobject self, jlong handle) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_FFmpegVideoDecoder_nativeInterrupt(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_FFmpegVideoDecoder_nativeClear(JNIEnv *env, jobject self, jlong handle) {
}
