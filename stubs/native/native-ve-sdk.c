/*
 * Stand-in for the native-ve-sdk library: the buffer pool (BufferQueue) and the audio filter
 * graph of SingleAudioFormatter, done for real on PCM (16-bit or float, interleaved):
 *   afade=t=in|out[:st=T][:d=T]  linear fade by the sample's own time (T in s or ms)
 *   atempo=X                     plays X times faster (linear resampling; the pitch follows)
 * Other filters of the graph pass the sound unchanged. Output goes into pool buffers that stay
 * taken until released; a pool that runs dry grows.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---------- BufferQueue ---------- */

typedef struct {
    int size;
    int count;
    uint8_t **data;
    jobject *views;   /* global refs to direct ByteBuffers over data */
    int *taken;
    pthread_mutex_t lock;
} Queue;

static void queue_grow(JNIEnv *env, Queue *q) {
    int n = q->count + 1;
    q->data = realloc(q->data, n * sizeof(uint8_t *));
    q->views = realloc(q->views, n * sizeof(jobject));
    q->taken = realloc(q->taken, n * sizeof(int));
    q->data[q->count] = calloc(1, q->size);
    jobject view = (*env)->NewDirectByteBuffer(env, q->data[q->count], q->size);
    q->views[q->count] = (*env)->NewGlobalRef(env, view);
    (*env)->DeleteLocalRef(env, view);
    q->taken[q->count] = 0;
    q->count = n;
}

/* Index of a free buffer, now taken. */
static int queue_take(JNIEnv *env, Queue *q) {
    pthread_mutex_lock(&q->lock);
    int i;
    for (i = 0; i < q->count && q->taken[i]; i++) {}
    if (i == q->count) queue_grow(env, q);
    q->taken[i] = 1;
    pthread_mutex_unlock(&q->lock);
    return i;
}

#define BQ(name) Java_com_fenriro_sdk_ve_media_BufferQueue_##name

JNIEXPORT jlong JNICALL BQ(nativeCreate)(JNIEnv *env, jobject thiz, jint count, jint size) {
    Queue *q = calloc(1, sizeof(Queue));
    q->size = size > 0 ? size : 65536;
    pthread_mutex_init(&q->lock, NULL);
    for (int i = 0; i < count; i++) queue_grow(env, q);
    return (jlong) (intptr_t) q;
}

JNIEXPORT jint JNICALL BQ(nativeAvailableBuffers)(JNIEnv *env, jobject thiz, jlong handle) {
    Queue *q = (Queue *) (intptr_t) handle;
    pthread_mutex_lock(&q->lock);
    /* the pool grows when every buffer is taken, so one more is always to be had */
    int free = 1;
    for (int i = 0; i < q->count; i++) free += !q->taken[i];
    pthread_mutex_unlock(&q->lock);
    return free;
}

JNIEXPORT void JNICALL BQ(nativeRelease)(JNIEnv *env, jobject thiz, jlong handle) {
    Queue *q = (Queue *) (intptr_t) handle;
    if (!q) return;
    for (int i = 0; i < q->count; i++) {
        (*env)->DeleteGlobalRef(env, q->views[i]);
        free(q->data[i]);
    }
    free(q->data);
    free(q->views);
    free(q->taken);
    pthread_mutex_destroy(&q->lock);
    free(q);
}

/* ---------- SingleAudioFormatter ---------- */

enum { CODE_FINISH = 0, CODE_SUCCESS = 1, CODE_FAILED = 2, CODE_RETRY_LATER = 3 };
enum { FILTER_FADE_IN, FILTER_FADE_OUT, FILTER_TEMPO };

typedef struct {
    int type;
    double start;     /* seconds */
    double duration;  /* seconds */
    double tempo;
} Filter;

typedef struct {
    int encoding;     /* android.media.AudioFormat: 2 = 16 bit, 4 = float */
    int channels;
    int sampleRate;
    Filter filters[8];
    int filterCount;
    Queue *queue;
    jobject listener;
    jmethodID onConverted;
    int started;      /* a first timestamp is known */
    double startPts;  /* timestamp of the first samples since the last clear */
    int64_t outFrames;
} Formatter;

/* "500ms", "1.5s", "2" (seconds) */
static double parse_time(const char *s) {
    char *end;
    double v = strtod(s, &end);
    if (strncmp(end, "ms", 2) == 0) return v / 1000.0;
    if (strncmp(end, "us", 2) == 0) return v / 1000000.0;
    return v;
}

static void parse_graph(Formatter *f, const char *graph) {
    char *copy = strdup(graph);
    char *save1 = NULL;
    for (char *item = strtok_r(copy, ",;", &save1); item && f->filterCount < 8; item = strtok_r(NULL, ",;", &save1)) {
        char *eq = strchr(item, '=');
        char *args = eq ? eq + 1 : "";
        if (eq) *eq = 0;
        Filter flt = {0};
        if (strcmp(item, "afade") == 0) {
            flt.type = FILTER_FADE_IN;
            char *save2 = NULL;
            for (char *kv = strtok_r(args, ":", &save2); kv; kv = strtok_r(NULL, ":", &save2)) {
                if (strncmp(kv, "t=", 2) == 0) flt.type = strcmp(kv + 2, "out") == 0 ? FILTER_FADE_OUT : FILTER_FADE_IN;
                else if (strncmp(kv, "st=", 3) == 0) flt.start = parse_time(kv + 3);
                else if (strncmp(kv, "d=", 2) == 0) flt.duration = parse_time(kv + 2);
            }
            f->filters[f->filterCount++] = flt;
        } else if (strcmp(item, "atempo") == 0) {
            flt.type = FILTER_TEMPO;
            flt.tempo = strtod(args, NULL);
            if (flt.tempo > 0) f->filters[f->filterCount++] = flt;
        }
    }
    free(copy);
}

static float read_sample(const uint8_t *p, int encoding) {
    if (encoding == 4) { float v; memcpy(&v, p, 4); return v; }
    int16_t v; memcpy(&v, p, 2); return v / 32768.0f;
}

static void write_sample(uint8_t *p, int encoding, float v) {
    if (encoding == 4) { memcpy(p, &v, 4); return; }
    if (v > 1.0f) v = 1.0f;
    if (v < -1.0f) v = -1.0f;
    int16_t s = (int16_t) lrintf(v * 32767.0f);
    memcpy(p, &s, 2);
}

static double fade_gain(const Filter *flt, double t) {
    double x = flt->duration > 0 ? (t - flt->start) / flt->duration : (t >= flt->start ? 1.0 : 0.0);
    if (x < 0) x = 0;
    if (x > 1) x = 1;
    return flt->type == FILTER_FADE_IN ? x : 1.0 - x;
}

static jint emit(JNIEnv *env, Formatter *f, float *samples, int frames, double pts) {
    int sampleBytes = f->encoding == 4 ? 4 : 2;
    int frameBytes = sampleBytes * f->channels;
    int perBuffer = f->queue->size / frameBytes;
    int done = 0;
    while (done < frames) {
        int n = frames - done < perBuffer ? frames - done : perBuffer;
        int index = queue_take(env, f->queue);
        uint8_t *out = f->queue->data[index];
        for (int i = 0; i < n * f->channels; i++) {
            write_sample(out + i * sampleBytes, f->encoding, samples[(done * f->channels) + i]);
        }
        double t = pts + (double) done / f->sampleRate;
        jlong num = (jlong) llround(t * f->sampleRate);
        (*env)->CallVoidMethod(env, f->listener, f->onConverted, index, f->queue->views[index],
                               num, (jlong) f->sampleRate, n);
        if ((*env)->ExceptionCheck(env)) return CODE_FAILED;
        done += n;
    }
    return CODE_SUCCESS;
}

#define SAF(name) Java_com_fenriro_sdk_ve_media_SingleAudioFormatter_##name

JNIEXPORT jlong JNICALL SAF(nativeInit)(JNIEnv *env, jobject thiz, jobject format, jstring filterGraph,
                                        jboolean waitForNewBuffers, jobject listener, jlong queueHandle) {
    Formatter *f = calloc(1, sizeof(Formatter));
    jclass fc = (*env)->GetObjectClass(env, format);
    f->encoding = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, fc, "getFormat", "()I"));
    f->channels = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, fc, "getChannelCount", "()I"));
    f->sampleRate = (*env)->CallIntMethod(env, format, (*env)->GetMethodID(env, fc, "getSampleRate", "()I"));
    if (f->channels <= 0) f->channels = 2;
    if (f->sampleRate <= 0) f->sampleRate = 44100;
    const char *graph = (*env)->GetStringUTFChars(env, filterGraph, NULL);
    parse_graph(f, graph);
    (*env)->ReleaseStringUTFChars(env, filterGraph, graph);
    f->queue = (Queue *) (intptr_t) queueHandle;
    f->listener = (*env)->NewGlobalRef(env, listener);
    f->onConverted = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), "onAudioBufferConverted",
                                         "(ILjava/nio/ByteBuffer;JJI)V");
    return (jlong) (intptr_t) f;
}

/* offset is the byte position of the first sample in inSamples, sampleCount the frames. */
JNIEXPORT jint JNICALL SAF(nativeAdd)(JNIEnv *env, jobject thiz, jlong handle, jobject inSamples, jint offset,
                                      jint sampleCount, jlong ptsNum, jlong ptsDen) {
    Formatter *f = (Formatter *) (intptr_t) handle;
    if (!inSamples || sampleCount <= 0) return CODE_SUCCESS;
    int sampleBytes = f->encoding == 4 ? 4 : 2;
    const uint8_t *in = (*env)->GetDirectBufferAddress(env, inSamples);
    jbyteArray array = NULL;
    jbyte *elements = NULL;
    if (!in) {
        jclass bc = (*env)->GetObjectClass(env, inSamples);
        array = (jbyteArray) (*env)->CallObjectMethod(env, inSamples, (*env)->GetMethodID(env, bc, "array", "()[B"));
        jint arrayOffset = (*env)->CallIntMethod(env, inSamples, (*env)->GetMethodID(env, bc, "arrayOffset", "()I"));
        if ((*env)->ExceptionCheck(env) || !array) return CODE_FAILED;
        elements = (*env)->GetByteArrayElements(env, array, NULL);
        in = (const uint8_t *) elements + arrayOffset;
    }
    in += offset;
    double pts = ptsDen != 0 ? (double) ptsNum / (double) ptsDen : 0.0;
    if (!f->started) {
        f->started = 1;
        f->startPts = pts;
        f->outFrames = 0;
    }

    int channels = f->channels;
    float *samples = malloc(sizeof(float) * sampleCount * channels);
    for (int i = 0; i < sampleCount * channels; i++) samples[i] = read_sample(in + i * sampleBytes, f->encoding);
    if (elements) (*env)->ReleaseByteArrayElements(env, array, elements, JNI_ABORT);

    double tempo = 1.0;
    for (int k = 0; k < f->filterCount; k++) {
        const Filter *flt = &f->filters[k];
        if (flt->type == FILTER_TEMPO) {
            tempo *= flt->tempo;
            continue;
        }
        for (int i = 0; i < sampleCount; i++) {
            float g = (float) fade_gain(flt, pts + (double) i / f->sampleRate);
            for (int c = 0; c < channels; c++) samples[i * channels + c] *= g;
        }
    }

    float *out = samples;
    int outCount = sampleCount;
    double outPts = pts;
    if (tempo != 1.0) {
        outCount = (int) floor(sampleCount / tempo);
        out = malloc(sizeof(float) * (outCount > 0 ? outCount : 1) * channels);
        for (int i = 0; i < outCount; i++) {
            double x = i * tempo;
            int i0 = (int) x;
            int i1 = i0 + 1 < sampleCount ? i0 + 1 : i0;
            float w = (float) (x - i0);
            for (int c = 0; c < channels; c++) {
                out[i * channels + c] = samples[i0 * channels + c] * (1 - w) + samples[i1 * channels + c] * w;
            }
        }
        outPts = f->startPts + (double) f->outFrames / f->sampleRate;
    }
    jint result = outCount > 0 ? emit(env, f, out, outCount, outPts) : CODE_SUCCESS;
    f->outFrames += outCount;
    if (out != samples) free(out);
    free(samples);
    return result;
}

JNIEXPORT void JNICALL SAF(nativeReleaseBuffer)(JNIEnv *env, jobject thiz, jlong handle, jint index) {
    Formatter *f = (Formatter *) (intptr_t) handle;
    Queue *q = f->queue;
    pthread_mutex_lock(&q->lock);
    if (index >= 0 && index < q->count) q->taken[index] = 0;
    pthread_mutex_unlock(&q->lock);
}

/* Nothing is held back, so a flush has nothing left to give. */
JNIEXPORT jint JNICALL SAF(nativeFlush)(JNIEnv *env, jobject thiz, jlong handle) {
    return CODE_FINISH;
}

JNIEXPORT void JNICALL SAF(nativeClear)(JNIEnv *env, jobject thiz, jlong handle) {
    Formatter *f = (Formatter *) (intptr_t) handle;
    f->started = 0;
    f->outFrames = 0;
}
