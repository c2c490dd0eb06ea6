/*
 * Stand-in for the native-playback-sdk library (Oboe audio output of the AV player): a plain
 * audio device. Written frames go into a ring of a quarter second; while playing, the device
 * consumes them at the sample rate by the monotonic clock. No sound is made.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <pthread.h>

typedef struct {
    int sampleRate;
    int frameBytes;
    int capacity;          /* frames the buffer holds */
    int64_t queued;        /* frames written and not yet consumed */
    int64_t framesRead;    /* frames consumed since creation or the last flush */
    int playing;
    int64_t lastNs;
    pthread_mutex_t lock;
} Device;

static int64_t now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000000LL + ts.tv_nsec;
}

/* Consumes the frames due since the last update. */
static void advance(Device *d) {
    int64_t now = now_ns();
    if (d->playing) {
        int64_t due = (now - d->lastNs) * d->sampleRate / 1000000000LL;
        if (due > 0) {
            if (due > d->queued) due = d->queued;
            d->queued -= due;
            d->framesRead += due;
            d->lastNs = now;
        }
    } else {
        d->lastNs = now;
    }
}

#define FN(name) Java_com_fenriro_sdk_playback_internal_avplayer_audio_OboeAudioOutput_##name

JNIEXPORT jlong JNICALL FN(nativeCreate)(JNIEnv *env, jobject thiz, jint format, jint sampleRate, jint channelCount) {
    Device *d = calloc(1, sizeof(Device));
    int sampleBytes = format == 4 ? 4 : (format == 3 ? 1 : 2);
    d->sampleRate = sampleRate > 0 ? sampleRate : 44100;
    d->frameBytes = sampleBytes * (channelCount > 0 ? channelCount : 2);
    d->capacity = d->sampleRate / 4;
    d->lastNs = now_ns();
    pthread_mutex_init(&d->lock, NULL);
    return (jlong) (intptr_t) d;
}

JNIEXPORT void JNICALL FN(nativeRelease)(JNIEnv *env, jobject thiz, jlong handle) {
    Device *d = (Device *) (intptr_t) handle;
    if (!d) return;
    pthread_mutex_destroy(&d->lock);
    free(d);
}

JNIEXPORT void JNICALL FN(nativePause)(JNIEnv *env, jobject thiz, jlong handle) {
    Device *d = (Device *) (intptr_t) handle;
    pthread_mutex_lock(&d->lock);
    advance(d);
    d->playing = 0;
    pthread_mutex_unlock(&d->lock);
}

JNIEXPORT void JNICALL FN(nativePlay)(JNIEnv *env, jobject thiz, jlong handle) {
    Device *d = (Device *) (intptr_t) handle;
    pthread_mutex_lock(&d->lock);
    advance(d);
    d->playing = 1;
    pthread_mutex_unlock(&d->lock);
}

JNIEXPORT void JNICALL FN(nativeFlush)(JNIEnv *env, jobject thiz, jlong handle) {
    Device *d = (Device *) (intptr_t) handle;
    pthread_mutex_lock(&d->lock);
    advance(d);
    d->queued = 0;
    d->framesRead = 0;
    pthread_mutex_unlock(&d->lock);
}

/* Takes as many of numSamples frames as fit; returns the frames taken. */
JNIEXPORT jint JNICALL FN(nativeWrite)(JNIEnv *env, jobject thiz, jlong handle, jobject source, jint sampleOffset, jint numSamples) {
    Device *d = (Device *) (intptr_t) handle;
    if (!source || numSamples <= 0) return 0;
    pthread_mutex_lock(&d->lock);
    advance(d);
    int64_t room = d->capacity - d->queued;
    int taken = (int) (room < numSamples ? room : numSamples);
    if (taken < 0) taken = 0;
    d->queued += taken;
    pthread_mutex_unlock(&d->lock);
    return taken;
}

JNIEXPORT void JNICALL FN(nativeGetPlaybackPosition)(JNIEnv *env, jobject thiz, jlong handle, jobject info) {
    Device *d = (Device *) (intptr_t) handle;
    pthread_mutex_lock(&d->lock);
    advance(d);
    jlong framesRead = d->framesRead;
    jint available = (jint) d->queued;
    jint capacity = d->capacity;
    pthread_mutex_unlock(&d->lock);
    jclass cls = (*env)->GetObjectClass(env, info);
    jmethodID set = (*env)->GetMethodID(env, cls, "set", "(JIIJ)V");
    if (set) (*env)->CallVoidMethod(env, info, set, framesRead, available, capacity, (jlong) 0);
}
