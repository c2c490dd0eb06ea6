/*
 * Stand-in for the SDK's native core library (libnative-core-sdk.so): the audio sample mixing of
 * com.fenriro.sdk.core.data.AudioSamplesMixer, done for real on 16-bit PCM ByteBuffers.
 */
#include <jni.h>
#include <string.h>
#include <stdint.h>

/* The bytes of a ByteBuffer (direct or array backed) and its position/limit. */
typedef struct {
    jobject buffer;
    uint8_t *data;
    jbyteArray array;
    jint offset;
    jint position;
    jint limit;
} Region;

static jint call_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
    return (*env)->CallIntMethod(env, obj, m);
}

static void set_position(JNIEnv *env, jobject obj, jint position) {
    jclass cls = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID m = (*env)->GetMethodID(env, cls, "position", "(I)Ljava/nio/Buffer;");
    jobject ignored = (*env)->CallObjectMethod(env, obj, m, position);
    (*env)->DeleteLocalRef(env, ignored);
}

static int open_region(JNIEnv *env, jobject buffer, Region *r) {
    r->buffer = buffer;
    r->array = NULL;
    r->offset = 0;
    r->position = call_int(env, buffer, "position");
    r->limit = call_int(env, buffer, "limit");
    r->data = (uint8_t *) (*env)->GetDirectBufferAddress(env, buffer);
    if (r->data == NULL) {
        jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
        jmethodID arrayOf = (*env)->GetMethodID(env, cls, "array", "()[B");
        jmethodID offsetOf = (*env)->GetMethodID(env, cls, "arrayOffset", "()I");
        r->array = (jbyteArray) (*env)->CallObjectMethod(env, buffer, arrayOf);
        if (r->array == NULL || (*env)->ExceptionCheck(env)) return 0;
        r->offset = (*env)->CallIntMethod(env, buffer, offsetOf);
        r->data = (uint8_t *) (*env)->GetByteArrayElements(env, r->array, NULL);
    }
    return 1;
}

/* Address of the byte at index i of the buffer. */
static uint8_t *at(Region *r, jint i) {
    return r->data + r->offset + i;
}

static void close_region(JNIEnv *env, Region *r, int changed) {
    if (r->array != NULL) {
        (*env)->ReleaseByteArrayElements(env, r->array, (jbyte *) r->data, changed ? 0 : JNI_ABORT);
    }
}

/*
 * Adds the samples from the source's position on into the mix buffer from its position on, the
 * source scaled by volume / 256, clipped to 16 bits. Both positions move past the mixed bytes.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_core_data_AudioSamplesMixer_mixSamples(JNIEnv *env, jclass cls, jobject source, jobject mix, jint volume) {
    (void) cls;
    Region src, dst;
    if (!open_region(env, source, &src)) return;
    if (!open_region(env, mix, &dst)) {
        close_region(env, &src, 0);
        return;
    }
    jint count = src.limit - src.position;
    if (dst.limit - dst.position < count) count = dst.limit - dst.position;
    count &= ~1;
    for (jint i = 0; i < count; i += 2) {
        int16_t s, d;
        memcpy(&s, at(&src, src.position + i), 2);
        memcpy(&d, at(&dst, dst.position + i), 2);
        int32_t value = (int32_t) d + ((int32_t) s * volume) / 256;
        if (value > INT16_MAX) value = INT16_MAX;
        if (value < INT16_MIN) value = INT16_MIN;
        d = (int16_t) value;
        memcpy(at(&dst, dst.position + i), &d, 2);
    }
    close_region(env, &src, 0);
    close_region(env, &dst, 1);
    set_position(env, source, src.position + count);
    set_position(env, mix, dst.position + count);
}

/* Zeroes the bytes from the buffer's position to its limit; the position stays. */
JNIEXPORT void JNICALL
Java_com_fenriro_sdk_core_data_AudioSamplesMixer_erase(JNIEnv *env, jclass cls, jobject buffer) {
    (void) cls;
    Region r;
    if (!open_region(env, buffer, &r)) return;
    if (r.limit > r.position) memset(at(&r, r.position), 0, (size_t) (r.limit - r.position));
    close_region(env, &r, 1);
}
