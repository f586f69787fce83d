/*
 * Stand-in for the SDK's native libraries (libfenriro, libnative-core-sdk, libnative-ve-sdk,
 * libnative-ve-effects-sdk, libnative-playback-sdk, libnative-camera-sdk), which are not served. build.sh links this one
 * file under each of those names so that System.loadLibrary finds them. It holds the JNI calls the
 * Java side makes: plain C where the work is small (the CPU ABI, PCM mixing, audio formatting,
 * easing, YUV conversion), plain stand-ins for the decoders and devices; each part says which.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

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

/*
 * The bytes of a ByteBuffer from its start, whether direct or on the heap (the camera's photo
 * comes as a heap buffer); buffer_done hands heap bytes back, written or not.
 */
typedef struct {
    jbyteArray array;
    jbyte *elements;
} held_bytes;

static uint8_t *buffer_bytes(JNIEnv *env, jobject buffer, held_bytes *held) {
    held->array = NULL;
    held->elements = NULL;
    uint8_t *direct = (*env)->GetDirectBufferAddress(env, buffer);
    if (direct != NULL) {
        return direct;
    }
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    if (!(*env)->CallBooleanMethod(env, buffer, (*env)->GetMethodID(env, cls, "hasArray", "()Z"))) {
        return NULL;
    }
    held->array = (*env)->CallObjectMethod(env, buffer, (*env)->GetMethodID(env, cls, "array", "()[B"));
    jint offset = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "arrayOffset", "()I"));
    held->elements = (*env)->GetByteArrayElements(env, held->array, NULL);
    return held->elements == NULL ? NULL : (uint8_t *) held->elements + offset;
}

static void buffer_done(JNIEnv *env, held_bytes *held) {
    if (held->elements != NULL) {
        (*env)->ReleaseByteArrayElements(env, held->array, held->elements, 0);
    }
}

/*
 * NativeInterpolator (libnative-ve-effects-sdk): the eased value between start and finish at
 * time (seconds since the effect began) under the packed BNBValuesAnimatorParameters (duration,
 * repeat count, start delay, repeat delay as 64-bit values, then the offset and the reverse flag
 * as 32-bit ones, in native order). The clock is time plus the offset; after the start delay each
 * cycle runs forwards over the duration (and back again when reversed), then waits the repeat
 * delay; a repeat count of 0 repeats without end, else that many cycles run and the value stays
 * where the last one ended.
 */
typedef double (*easing)(double p);

static double ease_linear(double p) {
    return p;
}

static double ease_sine_in(double p) {
    return 1.0 - cos(p * M_PI / 2.0);
}

static double ease_sine_out(double p) {
    return sin(p * M_PI / 2.0);
}

static double ease_quad_in_out(double p) {
    return p < 0.5 ? 2.0 * p * p : 1.0 - (2.0 - 2.0 * p) * (2.0 - 2.0 * p) / 2.0;
}

static double ease_expo_in(double p) {
    return p <= 0.0 ? 0.0 : pow(2.0, 10.0 * p - 10.0);
}

static double ease_expo_in_out(double p) {
    if (p <= 0.0) return 0.0;
    if (p >= 1.0) return 1.0;
    return p < 0.5 ? pow(2.0, 20.0 * p - 10.0) / 2.0 : (2.0 - pow(2.0, -20.0 * p + 10.0)) / 2.0;
}

static jfloat animate(JNIEnv *env, jobject packed, jfloat time, jfloat start, jfloat finish, easing ease) {
    const uint8_t *bytes = (*env)->GetDirectBufferAddress(env, packed);
    if (bytes == NULL) {
        return start;
    }
    int64_t duration, repeats, startDelay, repeatDelay;
    int32_t offset, reverse;
    memcpy(&duration, bytes, 8);
    memcpy(&repeats, bytes + 8, 8);
    memcpy(&startDelay, bytes + 16, 8);
    memcpy(&repeatDelay, bytes + 24, 8);
    memcpy(&offset, bytes + 32, 4);
    memcpy(&reverse, bytes + 36, 4);
    double clock = time * 1000.0 + offset - startDelay;
    double p;
    if (duration <= 0) {
        p = clock < 0 ? 0.0 : (reverse ? 0.0 : 1.0);
    } else if (clock < 0) {
        p = 0.0;
    } else {
        double run = (double) duration * (reverse ? 2 : 1);
        double cycle = run + (double) (repeatDelay > 0 ? repeatDelay : 0);
        double n = floor(clock / cycle);
        double in = clock - n * cycle;
        if (repeats > 0 && n >= repeats) {
            in = run;
        }
        if (in >= run) {
            p = reverse ? 0.0 : 1.0;
        } else if (in < duration) {
            p = in / duration;
        } else {
            p = 1.0 - (in - duration) / duration;
        }
    }
    return (jfloat) (start + (finish - start) * ease(p));
}

JNIEXPORT jfloat JNICALL
Java_com_fenriro_sdk_effects_ve_visual_NativeInterpolator_animatedFloatLinearEaseInOut(JNIEnv *env, jobject self,
        jobject packed, jfloat time, jfloat start, jfloat finish) {
    return animate(env, packed, time, start, finish, ease_linear);
}

JNIEXPORT jfloat JNICALL
Java_com_fenriro_sdk_effects_ve_visual_NativeInterpolator_animatedFloatSineEaseIn(JNIEnv *env, jobject self,
        jobject packed, jfloat time, jfloat start, jfloat finish) {
    return animate(env, packed, time, start, finish, ease_sine_in);
}

JNIEXPORT jfloat JNICALL
Java_com_fenriro_sdk_effects_ve_visual_NativeInterpolator_animatedFloatSineEaseOut(JNIEnv *env, jobject self,
        jobject packed, jfloat time, jfloat start, jfloat finish) {
    return animate(env, packed, time, start, finish, ease_sine_out);
}

JNIEXPORT jfloat JNICALL
Java_com_fenriro_sdk_effects_ve_visual_NativeInterpolator_animatedFloatQuadEaseInOut(JNIEnv *env, jobject self,
        jobject packed, jfloat time, jfloat start, jfloat finish) {
    return animate(env, packed, time, start, finish, ease_quad_in_out);
}

JNIEXPORT jfloat JNICALL
Java_com_fenriro_sdk_effects_ve_visual_NativeInterpolator_animatedFloatExpoEaseIn(JNIEnv *env, jobject self,
        jobject packed, jfloat time, jfloat start, jfloat finish) {
    return animate(env, packed, time, start, finish, ease_expo_in);
}

JNIEXPORT jfloat JNICALL
Java_com_fenriro_sdk_effects_ve_visual_NativeInterpolator_animatedFloatExpoEaseInOut(JNIEnv *env, jobject self,
        jobject packed, jfloat time, jfloat start, jfloat finish) {
    return animate(env, packed, time, start, finish, ease_expo_in_out);
}

/*
 * BufferQueue (libnative-ve-sdk): a pool of `size` direct buffers (native order) that the audio
 * formatters of one track write their output into. Each change of the free count is told to the
 * queue's onNativeBufferQueueStatusUpdated, in order (under the queue's lock), the first at once.
 */
#define QUEUE_BUFFER_BYTES 4096

typedef struct {
    pthread_mutex_t lock;
    pthread_cond_t freed;
    jobject owner;
    jmethodID onStatus;
    jint size;
    jint available;
    jboolean *taken;
    jobject *buffers;
} buffer_queue;

static void queue_report(JNIEnv *env, buffer_queue *queue) {
    (*env)->CallVoidMethod(env, queue->owner, queue->onStatus, queue->available);
}

/* A free buffer's index (made on its first use), or -1 when none is free and waiting isn't asked. */
static jint queue_take(JNIEnv *env, buffer_queue *queue, int wait) {
    pthread_mutex_lock(&queue->lock);
    jint index = -1;
    while (index < 0) {
        for (jint i = 0; i < queue->size; i++) {
            if (!queue->taken[i]) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            if (!wait) {
                pthread_mutex_unlock(&queue->lock);
                return -1;
            }
            pthread_cond_wait(&queue->freed, &queue->lock);
        }
    }
    if (queue->buffers[index] == NULL) {
        jobject buffer = (*env)->NewDirectByteBuffer(env, calloc(1, QUEUE_BUFFER_BYTES), QUEUE_BUFFER_BYTES);
        jclass orders = (*env)->FindClass(env, "java/nio/ByteOrder");
        jobject order = (*env)->CallStaticObjectMethod(env, orders,
                (*env)->GetStaticMethodID(env, orders, "nativeOrder", "()Ljava/nio/ByteOrder;"));
        jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
        (*env)->CallObjectMethod(env, buffer,
                (*env)->GetMethodID(env, cls, "order", "(Ljava/nio/ByteOrder;)Ljava/nio/ByteBuffer;"), order);
        queue->buffers[index] = (*env)->NewGlobalRef(env, buffer);
    }
    queue->taken[index] = JNI_TRUE;
    queue->available--;
    queue_report(env, queue);
    pthread_mutex_unlock(&queue->lock);
    return index;
}

static void queue_give_back(JNIEnv *env, buffer_queue *queue, jint index) {
    pthread_mutex_lock(&queue->lock);
    if (index >= 0 && index < queue->size && queue->taken[index]) {
        queue->taken[index] = JNI_FALSE;
        queue->available++;
        queue_report(env, queue);
        pthread_cond_broadcast(&queue->freed);
    }
    pthread_mutex_unlock(&queue->lock);
}

JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeInit(JNIEnv *env, jobject self, jint size) {
    buffer_queue *queue = calloc(1, sizeof(buffer_queue));
    pthread_mutex_init(&queue->lock, NULL);
    pthread_cond_init(&queue->freed, NULL);
    queue->owner = (*env)->NewGlobalRef(env, self);
    queue->onStatus = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self),
            "onNativeBufferQueueStatusUpdated", "(I)V");
    queue->size = size;
    queue->available = size;
    queue->taken = calloc((size_t) size, sizeof(jboolean));
    queue->buffers = calloc((size_t) size, sizeof(jobject));
    pthread_mutex_lock(&queue->lock);
    queue_report(env, queue);
    pthread_mutex_unlock(&queue->lock);
    return (jlong) (intptr_t) queue;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_BufferQueue_nativeRelease(JNIEnv *env, jobject self, jlong handle) {
    buffer_queue *queue = (buffer_queue *) (intptr_t) handle;
    for (jint i = 0; i < queue->size; i++) {
        if (queue->buffers[i] != NULL) {
            free((*env)->GetDirectBufferAddress(env, queue->buffers[i]));
            (*env)->DeleteGlobalRef(env, queue->buffers[i]);
        }
    }
    (*env)->DeleteGlobalRef(env, queue->owner);
    pthread_mutex_destroy(&queue->lock);
    pthread_cond_destroy(&queue->freed);
    free(queue->taken);
    free(queue->buffers);
    free(queue);
}

/*
 * SingleAudioFormatter (libnative-ve-sdk): runs 16-bit PCM through the ffmpeg filter graph it is
 * given, as far as the SDK writes them: "afade=t=in|out[:st=<time>][:d=<time>]" (a linear fade by
 * the samples' timestamps, times in s or with ms/us) and "atempo=<tempo>" (the tempo changed, the
 * pitch kept: Hann windows of 2048 frames taken about every 1024 * tempo input frames, each where
 * it joins the last in phase, laid every 1024 output frames, so n input frames give n / tempo),
 * in a chain split by commas. Output goes
 * to the callback in the queue's buffers, stamped from the first input's timestamp; an add without
 * samples ends the input. Codes as ConvertResult reads them: 0 finished (the end was added and
 * all is out), 1 success, 2 failed (a graph it doesn't know, or samples after the end), 3 retry
 * later (no free buffer, or output waiting to go out). After clear only the return of buffers
 * taken before it works.
 */
#define FORMAT_FINISH 0
#define FORMAT_SUCCESS 1
#define FORMAT_FAILED 2
#define FORMAT_RETRY_LATER 3
#define TEMPO_WINDOW 2048
#define TEMPO_SEEK 512
#define PENDING_BUFFERS_LIMIT 4

typedef struct {
    float *data;
    long frames;
    long capacity;
} frames_buffer;

static void frames_reserve(frames_buffer *buffer, int channels, long frames) {
    if (buffer->frames + frames > buffer->capacity) {
        long capacity = (buffer->frames + frames) * 2;
        buffer->data = realloc(buffer->data, (size_t) (capacity * channels) * sizeof(float));
        buffer->capacity = capacity;
    }
}

static void frames_append(frames_buffer *buffer, int channels, const float *source, long frames) {
    frames_reserve(buffer, channels, frames);
    if (source != NULL) {
        memcpy(buffer->data + buffer->frames * channels, source, (size_t) (frames * channels) * sizeof(float));
    } else {
        memset(buffer->data + buffer->frames * channels, 0, (size_t) (frames * channels) * sizeof(float));
    }
    buffer->frames += frames;
}

static void frames_drop(frames_buffer *buffer, int channels, long frames) {
    if (frames >= buffer->frames) {
        buffer->frames = 0;
        return;
    }
    memmove(buffer->data, buffer->data + frames * channels,
            (size_t) ((buffer->frames - frames) * channels) * sizeof(float));
    buffer->frames -= frames;
}

enum { STAGE_FADE, STAGE_TEMPO };

typedef struct {
    int kind;
    int fadeIn;
    double fadeStart;
    double fadeDuration;
    double tempo;
    frames_buffer input;    /* frames from virtual index `origin` on */
    long origin;
    long received;          /* virtual frames received: half a window of silence, input, padding */
    long inputFrames;
    long windows;
    long previous;          /* where the last window began */
    float *overlap;         /* TEMPO_WINDOW frames being summed */
    long skip;              /* output frames before the start, dropped */
    long produced;
    double nextTime;
} filter_stage;

typedef struct {
    buffer_queue *queue;
    jobject callback;
    jmethodID onConverted;
    int channels;
    int rate;
    int wait;
    int valid;
    int ended;
    int started;
    jlong startNum;
    jlong startDen;
    long delivered;
    filter_stage *stages;
    int stageCount;
    frames_buffer pending;
} audio_formatter;

static float hann[TEMPO_WINDOW];
static pthread_once_t hannOnce = PTHREAD_ONCE_INIT;

static void make_hann(void) {
    for (int n = 0; n < TEMPO_WINDOW; n++) {
        hann[n] = (float) (0.5 - 0.5 * cos(2.0 * M_PI * n / TEMPO_WINDOW));
    }
}

/* A duration as ffmpeg writes it: seconds, or a number followed by s, ms or us. */
static int parse_time(const char *text, double *seconds) {
    char *end;
    double value = strtod(text, &end);
    if (end == text) return 0;
    if (*end == '\0' || strcmp(end, "s") == 0) *seconds = value;
    else if (strcmp(end, "ms") == 0) *seconds = value / 1000.0;
    else if (strcmp(end, "us") == 0) *seconds = value / 1000000.0;
    else return 0;
    return 1;
}

static int parse_stage(char *text, filter_stage *stage) {
    memset(stage, 0, sizeof(filter_stage));
    char *options = strchr(text, '=');
    if (options != NULL) *options++ = '\0';
    if (strcmp(text, "atempo") == 0) {
        char *end;
        stage->kind = STAGE_TEMPO;
        stage->tempo = options == NULL ? 1.0 : strtod(options, &end);
        if (options != NULL && (end == options || *end != '\0')) return 0;
        if (!(stage->tempo > 0.0 && stage->tempo <= 100.0)) return 0;
        stage->overlap = calloc(TEMPO_WINDOW * 8, sizeof(float));
        stage->skip = TEMPO_WINDOW / 2;
        return 1;
    }
    if (strcmp(text, "afade") != 0) return 0;
    stage->kind = STAGE_FADE;
    stage->fadeIn = 1;
    stage->fadeDuration = 1.0;
    char *save = NULL;
    for (char *option = options == NULL ? NULL : strtok_r(options, ":", &save); option != NULL;
         option = strtok_r(NULL, ":", &save)) {
        char *value = strchr(option, '=');
        if (value == NULL) return 0;
        *value++ = '\0';
        if (strcmp(option, "t") == 0 || strcmp(option, "type") == 0) {
            if (strcmp(value, "in") == 0) stage->fadeIn = 1;
            else if (strcmp(value, "out") == 0) stage->fadeIn = 0;
            else return 0;
        } else if (strcmp(option, "st") == 0 || strcmp(option, "start_time") == 0) {
            if (!parse_time(value, &stage->fadeStart)) return 0;
        } else if (strcmp(option, "d") == 0 || strcmp(option, "duration") == 0) {
            if (!parse_time(value, &stage->fadeDuration)) return 0;
        } else {
            return 0;
        }
    }
    return 1;
}

static void run_fade(filter_stage *stage, int channels, int rate, const frames_buffer *in, double time,
                     frames_buffer *out) {
    frames_reserve(out, channels, in->frames);
    for (long i = 0; i < in->frames; i++) {
        double elapsed = time + (double) i / rate - stage->fadeStart;
        double position = stage->fadeDuration > 0 ? elapsed / stage->fadeDuration : elapsed >= 0;
        double gain = position < 0 ? 0 : position > 1 ? 1 : position;
        if (!stage->fadeIn) gain = 1.0 - gain;
        for (int c = 0; c < channels; c++) {
            out->data[(out->frames + i) * channels + c] = (float) (in->data[i * channels + c] * gain);
        }
    }
    out->frames += in->frames;
}

static void tempo_receive(filter_stage *stage, int channels, const float *source, long frames) {
    long skipped = stage->origin - stage->received;
    if (skipped < 0) skipped = 0;
    if (skipped < frames) {
        frames_append(&stage->input, channels, source == NULL ? NULL : source + skipped * channels, frames - skipped);
    }
    stage->received += frames;
}

/* The frames' channels summed, for the search of the best fitting window. */
static double frame_sum(const float *frames, int channels, long index) {
    double sum = 0;
    for (int c = 0; c < channels; c++) sum += frames[index * channels + c];
    return sum;
}

/*
 * Each window starts within TEMPO_SEEK frames of its place (windows * 1024 * tempo) where its
 * first half best matches (normalised cross-correlation) what followed the last window's first
 * half in the input, so the overlaps join in phase.
 */
static void run_tempo(filter_stage *stage, int channels, const frames_buffer *in, int ended, frames_buffer *out) {
    const long half = TEMPO_WINDOW / 2;
    if (stage->received == 0) {
        tempo_receive(stage, channels, NULL, half);
    }
    tempo_receive(stage, channels, in->data, in->frames);
    stage->inputFrames += in->frames;
    long target = ended ? lround(stage->inputFrames / stage->tempo) : -1;
    while (target < 0 || stage->produced < target) {
        long place = lround(stage->windows * half * stage->tempo);
        long low = stage->windows == 0 ? place : place - TEMPO_SEEK;
        long high = stage->windows == 0 ? place : place + TEMPO_SEEK;
        if (low < stage->origin) low = stage->origin;
        if (stage->received < high + TEMPO_WINDOW) {
            if (!ended) break;
            tempo_receive(stage, channels, NULL, high + TEMPO_WINDOW - stage->received);
        }
        const float *input = stage->input.data;
        long start = place < low ? low : place;
        if (stage->windows > 0) {
            long span = high - low + half;
            float *mono = malloc(sizeof(float) * (size_t) (span + half));
            float *follow = mono + span;
            for (long n = 0; n < span; n++) mono[n] = (float) frame_sum(input, channels, low - stage->origin + n);
            for (long n = 0; n < half; n++) {
                follow[n] = (float) frame_sum(input, channels, stage->previous + half - stage->origin + n);
            }
            double energy = 0;
            for (long n = 0; n < half; n++) energy += (double) mono[n] * mono[n];
            double best = -1e300;
            for (long at = 0; at <= high - low; at++) {
                if (at > 0) energy += (double) mono[at + half - 1] * mono[at + half - 1] - (double) mono[at - 1] * mono[at - 1];
                double correlation = 0;
                for (long n = 0; n < half; n++) correlation += (double) mono[at + n] * follow[n];
                double score = correlation / sqrt(energy > 1e-9 ? energy : 1e-9);
                long candidate = low + at;
                if (score > best || (score == best && labs(candidate - place) < labs(start - place))) {
                    best = score;
                    start = candidate;
                }
            }
            free(mono);
        }
        const float *window = input + (start - stage->origin) * channels;
        for (long n = 0; n < TEMPO_WINDOW; n++) {
            for (int c = 0; c < channels; c++) {
                stage->overlap[n * channels + c] += window[n * channels + c] * hann[n];
            }
        }
        long from = stage->skip < half ? stage->skip : half;
        stage->skip -= from;
        long count = half - from;
        if (target >= 0 && stage->produced + count > target) count = target - stage->produced;
        frames_append(out, channels, stage->overlap + from * channels, count);
        stage->produced += count;
        memmove(stage->overlap, stage->overlap + half * channels, (size_t) (half * channels) * sizeof(float));
        memset(stage->overlap + half * channels, 0, (size_t) (half * channels) * sizeof(float));
        stage->windows++;
        stage->previous = start;
        long keep = lround(stage->windows * half * stage->tempo) - TEMPO_SEEK;
        if (keep > start + half) keep = start + half;
        if (keep > stage->origin) {
            frames_drop(&stage->input, channels, keep - stage->origin);
            stage->origin = keep;
        }
    }
}

/* Runs the frames through the chain (all of them are taken) onto the pending output. */
static void formatter_run(audio_formatter *formatter, frames_buffer *frames, double time, int ended) {
    frames_buffer current = *frames;
    int owned = 0;
    for (int i = 0; i < formatter->stageCount; i++) {
        filter_stage *stage = &formatter->stages[i];
        frames_buffer out = {0};
        if (stage->kind == STAGE_FADE) {
            run_fade(stage, formatter->channels, formatter->rate, &current, time, &out);
        } else {
            if (stage->produced == 0 && stage->inputFrames == 0) stage->nextTime = time;
            time = stage->nextTime;
            run_tempo(stage, formatter->channels, &current, ended, &out);
            stage->nextTime += (double) out.frames / formatter->rate;
        }
        if (owned) free(current.data);
        current = out;
        owned = 1;
    }
    frames_append(&formatter->pending, formatter->channels, current.data, current.frames);
    if (owned) free(current.data);
}

static jint formatter_deliver(JNIEnv *env, audio_formatter *formatter) {
    long perBuffer = QUEUE_BUFFER_BYTES / (formatter->channels * 2);
    while (formatter->pending.frames >= perBuffer || (formatter->ended && formatter->pending.frames > 0)) {
        jint index = queue_take(env, formatter->queue, formatter->wait);
        if (index < 0) {
            return FORMAT_RETRY_LATER;
        }
        jobject buffer = formatter->queue->buffers[index];
        int16_t *samples = (*env)->GetDirectBufferAddress(env, buffer);
        long frames = formatter->pending.frames < perBuffer ? formatter->pending.frames : perBuffer;
        for (long i = 0; i < frames * formatter->channels; i++) {
            float value = formatter->pending.data[i] * 32768.0f;
            samples[i] = (int16_t) (value > 32767 ? 32767 : value < -32768 ? -32768 : lrintf(value));
        }
        frames_drop(&formatter->pending, formatter->channels, frames);
        jlong num = formatter->startNum * formatter->rate + (jlong) formatter->delivered * formatter->startDen;
        jlong den = formatter->startDen * formatter->rate;
        formatter->delivered += frames;
        (*env)->CallVoidMethod(env, formatter->callback, formatter->onConverted, index, buffer, num, den, (jint) frames);
        if ((*env)->ExceptionCheck(env)) {
            return FORMAT_FAILED;
        }
    }
    return formatter->ended ? FORMAT_FINISH : FORMAT_SUCCESS;
}

JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeInit(JNIEnv *env, jobject self, jobject format,
        jstring filters, jboolean waitForNewBuffers, jobject callback, jlong queueHandle) {
    pthread_once(&hannOnce, make_hann);
    audio_formatter *formatter = calloc(1, sizeof(audio_formatter));
    formatter->queue = (buffer_queue *) (intptr_t) queueHandle;
    formatter->wait = waitForNewBuffers;
    jclass formats = (*env)->GetObjectClass(env, format);
    jint encoding = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, formats, "getFormat", "()I"));
    formatter->channels = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, formats, "getChannelCount", "()I"));
    formatter->rate = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, formats, "getSampleRate", "()I"));
    formatter->callback = (*env)->NewGlobalRef(env, callback);
    formatter->onConverted = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onAudioBufferConverted",
            "(ILjava/nio/ByteBuffer;JJI)V");
    /* AudioFormat.ENCODING_PCM_16BIT, in up to 8 channels */
    formatter->valid = encoding == 2 && formatter->channels > 0 && formatter->channels <= 8 && formatter->rate > 0;
    const char *graph = (*env)->GetStringUTFChars(env, filters, NULL);
    char *text = strdup(graph);
    (*env)->ReleaseStringUTFChars(env, filters, graph);
    char *save = NULL;
    for (char *part = strtok_r(text, ",", &save); part != NULL; part = strtok_r(NULL, ",", &save)) {
        formatter->stages = realloc(formatter->stages, sizeof(filter_stage) * (size_t) (formatter->stageCount + 1));
        if (!parse_stage(part, &formatter->stages[formatter->stageCount++])) formatter->valid = 0;
    }
    free(text);
    return (jlong) (intptr_t) formatter;
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeAdd(JNIEnv *env, jobject self, jlong handle, jobject samples,
        jint offset, jint sampleCount, jlong ptsNum, jlong ptsDen) {
    audio_formatter *formatter = (audio_formatter *) (intptr_t) handle;
    if (!formatter->valid) {
        return FORMAT_FAILED;
    }
    frames_buffer frames = {0};
    if (samples == NULL) {
        if (!formatter->ended) {
            formatter->ended = 1;
            formatter_run(formatter, &frames, 0, 1);
        }
        return FORMAT_SUCCESS;
    }
    if (formatter->ended) {
        return FORMAT_FAILED;
    }
    if (sampleCount <= 0) {
        return FORMAT_SUCCESS;
    }
    if (formatter->pending.frames >= PENDING_BUFFERS_LIMIT * QUEUE_BUFFER_BYTES / (formatter->channels * 2)) {
        return FORMAT_RETRY_LATER;
    }
    held_bytes held;
    const uint8_t *bytes = buffer_bytes(env, samples, &held);
    if (bytes == NULL || ptsDen == 0) {
        buffer_done(env, &held);
        return FORMAT_FAILED;
    }
    if (!formatter->started) {
        formatter->started = 1;
        formatter->startNum = ptsNum;
        formatter->startDen = ptsDen;
    }
    frames_append(&frames, formatter->channels, NULL, sampleCount);
    for (long i = 0; i < (long) sampleCount * formatter->channels; i++) {
        int16_t value;
        memcpy(&value, bytes + offset + i * 2, 2);
        frames.data[i] = value / 32768.0f;
    }
    buffer_done(env, &held);
    formatter_run(formatter, &frames, (double) ptsNum / (double) ptsDen, 0);
    free(frames.data);
    return FORMAT_SUCCESS;
}

JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeFlush(JNIEnv *env, jobject self, jlong handle) {
    audio_formatter *formatter = (audio_formatter *) (intptr_t) handle;
    return formatter->valid ? formatter_deliver(env, formatter) : FORMAT_FAILED;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeClear(JNIEnv *env, jobject self, jlong handle) {
    audio_formatter *formatter = (audio_formatter *) (intptr_t) handle;
    if (formatter->callback == NULL) {
        return;
    }
    for (int i = 0; i < formatter->stageCount; i++) {
        free(formatter->stages[i].input.data);
        free(formatter->stages[i].overlap);
    }
    free(formatter->stages);
    free(formatter->pending.data);
    (*env)->DeleteGlobalRef(env, formatter->callback);
    formatter->callback = NULL;
    formatter->stages = NULL;
    formatter->stageCount = 0;
    formatter->pending = (frames_buffer) {0};
    formatter->valid = 0;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_nativeReleaseBuffer(JNIEnv *env, jobject self, jlong handle,
        jint index) {
    audio_formatter *formatter = (audio_formatter *) (intptr_t) handle;
    queue_give_back(env, formatter->queue, index);
}

/*
 * OboeAudioOutput (libnative-playback-sdk): an audio device that plays nothing aloud. It takes
 * frames into a buffer of a tenth of a second and, while playing, reports them played as the
 * clock runs (no latency); a write to a full buffer while playing waits for room, up to 50 ms.
 * A flush drops what is buffered and counts from zero again, as an AudioTrack's head does.
 */
typedef struct {
    pthread_mutex_t lock;
    jint rate;
    jint bufferFrames;
    int playing;
    jlong written;
    jlong read;
    jlong baseRead;
    int64_t baseNanos;
} audio_output;

static int64_t now_nanos(void) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (int64_t) now.tv_sec * 1000000000LL + now.tv_nsec;
}

/* Brings the frames played up to now; with the lock held. */
static void output_update(audio_output *output) {
    int64_t now = now_nanos();
    if (output->playing) {
        jlong played = output->baseRead + (jlong) ((now - output->baseNanos) * (double) output->rate / 1e9);
        if (played < output->written) {
            output->read = played;
            return;
        }
        output->read = output->written;
    }
    output->baseRead = output->read;
    output->baseNanos = now;
}

JNIEXPORT jlong JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeCreate(JNIEnv *env, jobject self,
        jint encoding, jint sampleRate, jint channelCount) {
    audio_output *output = calloc(1, sizeof(audio_output));
    pthread_mutex_init(&output->lock, NULL);
    output->rate = sampleRate;
    output->bufferFrames = sampleRate / 10;
    output->baseNanos = now_nanos();
    return (jlong) (intptr_t) output;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeRelease(JNIEnv *env, jobject self,
        jlong handle) {
    audio_output *output = (audio_output *) (intptr_t) handle;
    pthread_mutex_destroy(&output->lock);
    free(output);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeFlush(JNIEnv *env, jobject self,
        jlong handle) {
    audio_output *output = (audio_output *) (intptr_t) handle;
    pthread_mutex_lock(&output->lock);
    output->written = output->read = output->baseRead = 0;
    output->baseNanos = now_nanos();
    pthread_mutex_unlock(&output->lock);
}

static void output_set_playing(audio_output *output, int playing) {
    pthread_mutex_lock(&output->lock);
    output_update(output);
    output->playing = playing;
    output_update(output);
    pthread_mutex_unlock(&output->lock);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativePlay(JNIEnv *env, jobject self,
        jlong handle) {
    output_set_playing((audio_output *) (intptr_t) handle, 1);
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativePause(JNIEnv *env, jobject self,
        jlong handle) {
    output_set_playing((audio_output *) (intptr_t) handle, 0);
}

/* The frames taken from framesCount (the samples themselves go nowhere). */
JNIEXPORT jint JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeWrite(JNIEnv *env, jobject self,
        jlong handle, jobject buffer, jint framesOffset, jint framesCount) {
    audio_output *output = (audio_output *) (intptr_t) handle;
    int64_t deadline = now_nanos() + 50000000LL;
    pthread_mutex_lock(&output->lock);
    output_update(output);
    jlong room = output->bufferFrames - (output->written - output->read);
    while (room <= 0 && output->playing && now_nanos() < deadline) {
        pthread_mutex_unlock(&output->lock);
        struct timespec pause = {0, 5000000L};
        nanosleep(&pause, NULL);
        pthread_mutex_lock(&output->lock);
        output_update(output);
        room = output->bufferFrames - (output->written - output->read);
    }
    jint taken = room <= 0 ? 0 : (framesCount < room ? framesCount : (jint) room);
    output->written += taken;
    pthread_mutex_unlock(&output->lock);
    return taken;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_nativeGetPlaybackPosition(JNIEnv *env,
        jobject self, jlong handle, jobject info) {
    audio_output *output = (audio_output *) (intptr_t) handle;
    pthread_mutex_lock(&output->lock);
    output_update(output);
    jlong read = output->read;
    jint available = (jint) (output->written - output->read);
    pthread_mutex_unlock(&output->lock);
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "set", "(JIIJ)V");
    (*env)->CallVoidMethod(env, info, set, read, available, output->bufferFrames, (jlong) 0);
}

/*
 * Camera2.processBufferBug (libnative-camera-sdk): mends the planes of devices whose camera
 * writes them wrongly (DeviceQuirks.hasBufferBug); the camera here has no such fault, so the
 * planes stay as they are.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_processBufferBug(JNIEnv *env, jclass clazz, jint width, jint height,
        jobject y, jobject u, jobject v, jint yRowStride, jint uRowStride, jint vRowStride, jint yPixelStride,
        jint uPixelStride, jint vPixelStride) {
}

/*
 * Camera2.setCameraRGBATo420, as RenderThread calls it: (width, row stride in bytes, height, the
 * RGBA frame, then the I420 planes: Y width x height, U and V a quarter each). BT.601 video range;
 * each chroma sample is the mean of its 2x2 pixels.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_setCameraRGBATo420(JNIEnv *env, jclass clazz, jint width, jint stride,
        jint height, jobject rgbaIn, jobject yOut, jobject uOut, jobject vOut) {
    held_bytes heldIn, heldY, heldU, heldV;
    const uint8_t *rgba = buffer_bytes(env, rgbaIn, &heldIn);
    uint8_t *y = buffer_bytes(env, yOut, &heldY);
    uint8_t *u = buffer_bytes(env, uOut, &heldU);
    uint8_t *v = buffer_bytes(env, vOut, &heldV);
    if (rgba != NULL && y != NULL && u != NULL && v != NULL) {
        for (jint row = 0; row < height; row++) {
            for (jint col = 0; col < width; col++) {
                const uint8_t *p = rgba + (size_t) row * stride + (size_t) col * 4;
                y[(size_t) row * width + col] = (uint8_t) (((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
            }
        }
        for (jint row = 0; row < height / 2; row++) {
            for (jint col = 0; col < width / 2; col++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 4; k++) {
                    const uint8_t *p = rgba + (size_t) (row * 2 + k / 2) * stride + (size_t) (col * 2 + k % 2) * 4;
                    r += p[0];
                    g += p[1];
                    b += p[2];
                }
                r /= 4;
                g /= 4;
                b /= 4;
                u[(size_t) row * (width / 2) + col] = (uint8_t) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                v[(size_t) row * (width / 2) + col] = (uint8_t) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
    }
    buffer_done(env, &heldIn);
    buffer_done(env, &heldY);
    buffer_done(env, &heldU);
    buffer_done(env, &heldV);
}

static void rotate_plane(const uint8_t *in, uint8_t *out, jint w, jint h) {
    for (jint row = 0; row < w; row++) {
        for (jint col = 0; col < h; col++) {
            out[(size_t) row * h + col] = in[(size_t) (h - 1 - col) * w + row];
        }
    }
}

/*
 * Camera2.rotate420: turns a w x h I420 frame a quarter clockwise into one h wide and w high
 * (strides h and h / 2), as RenderThread hands it on.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_rotate420(JNIEnv *env, jclass clazz, jint w, jint h, jobject yIn,
        jobject uIn, jobject vIn, jobject yOut, jobject uOut, jobject vOut) {
    held_bytes held[6];
    jobject buffers[6] = {yIn, uIn, vIn, yOut, uOut, vOut};
    uint8_t *planes[6];
    int complete = 1;
    for (int i = 0; i < 6; i++) {
        planes[i] = buffer_bytes(env, buffers[i], &held[i]);
        complete = complete && planes[i] != NULL;
    }
    if (complete) {
        rotate_plane(planes[0], planes[3], w, h);
        rotate_plane(planes[1], planes[4], w / 2, h / 2);
        rotate_plane(planes[2], planes[5], w / 2, h / 2);
    }
    for (int i = 0; i < 6; i++) {
        buffer_done(env, &held[i]);
    }
}

/*
 * RenderThread.processLut (libnative-camera-sdk): the photo (imageWidth x imageHeight RGBA) through
 * the colour table picture (lutWidth x lutHeight RGBA, laid out as LutUtils reads it: tile b holds
 * blue level b, red along x and green along y in a tile), interpolated between the table's
 * levels; alpha is kept.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_RenderThread_processLut(JNIEnv *env, jclass clazz, jint lutWidth, jint lutHeight,
        jint imageWidth, jint imageHeight, jint lutSize, jobject lutData, jobject imageData, jobject outData) {
    held_bytes heldLut, heldIn, heldOut;
    const uint8_t *lut = buffer_bytes(env, lutData, &heldLut);
    const uint8_t *in = buffer_bytes(env, imageData, &heldIn);
    uint8_t *out = buffer_bytes(env, outData, &heldOut);
    if (lut != NULL && in != NULL && out != NULL && lutSize > 1 && lutWidth >= lutSize) {
        jint tiles = lutWidth / lutSize;
        for (size_t i = 0; i < (size_t) imageWidth * imageHeight; i++) {
            const uint8_t *p = in + i * 4;
            double level[3];
            int low[3], high[3];
            double part[3];
            for (int c = 0; c < 3; c++) {
                level[c] = p[c] * (lutSize - 1) / 255.0;
                low[c] = (int) level[c];
                high[c] = low[c] + 1 < lutSize ? low[c] + 1 : low[c];
                part[c] = level[c] - low[c];
            }
            double sum[3] = {0, 0, 0};
            for (int corner = 0; corner < 8; corner++) {
                int r = corner & 1 ? high[0] : low[0];
                int g = corner & 2 ? high[1] : low[1];
                int b = corner & 4 ? high[2] : low[2];
                double weight = (corner & 1 ? part[0] : 1 - part[0]) * (corner & 2 ? part[1] : 1 - part[1])
                        * (corner & 4 ? part[2] : 1 - part[2]);
                size_t x = (size_t) (b % tiles) * lutSize + r;
                size_t yy = (size_t) (b / tiles) * lutSize + g;
                const uint8_t *entry = lut + (yy * lutWidth + x) * 4;
                for (int c = 0; c < 3; c++) {
                    sum[c] += entry[c] * weight;
                }
            }
            for (int c = 0; c < 3; c++) {
                out[i * 4 + c] = (uint8_t) lround(sum[c]);
            }
            out[i * 4 + 3] = p[3];
        }
    }
    buffer_done(env, &heldLut);
    buffer_done(env, &heldIn);
    buffer_done(env, &heldOut);
}
