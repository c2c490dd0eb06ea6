/*
 * Stand-in for the closed native camera library (libnative-camera-sdk.so) behind
 * com.fenriro.android.sdk.camera.Camera2 and RenderThread.
 * The camera buffer helpers are plain (they leave the buffers as they are); processLut does the real
 * work: it maps every RGBA pixel of a frame through a 3D colour LUT packed into an RGBA image.
 */
#include <jni.h>
#include <stdint.h>

JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_setCameraRGBA2YUVBuffer(JNIEnv *env, jclass cls, jint w, jint h,
        jint lineWidth, jobject y, jobject u, jobject v) {
    (void) env; (void) cls; (void) w; (void) h; (void) lineWidth; (void) y; (void) u; (void) v;
}

JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_setCameraRGBATo420(JNIEnv *env, jclass cls, jint w, jint h,
        jint stride, jobject b1, jobject b2, jobject b3, jobject b4) {
    (void) env; (void) cls; (void) w; (void) h; (void) stride; (void) b1; (void) b2; (void) b3; (void) b4;
}

JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_rotate420(JNIEnv *env, jclass cls, jint w, jint h,
        jobject b1, jobject b2, jobject b3, jobject b4, jobject b5, jobject b6) {
    (void) env; (void) cls; (void) w; (void) h; (void) b1; (void) b2; (void) b3; (void) b4; (void) b5; (void) b6;
}

JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_Camera2_processBufferBug(JNIEnv *env, jclass cls, jint w, jint h,
        jobject y, jobject u, jobject v, jint yStride, jint uStride, jint vStride,
        jint yPStride, jint uPStride, jint vPStride) {
    (void) env; (void) cls; (void) w; (void) h; (void) y; (void) u; (void) v;
    (void) yStride; (void) uStride; (void) vStride; (void) yPStride; (void) uPStride; (void) vPStride;
}

/*
 * The LUT image holds `side` tiles of side x side pixels, left to right then top to bottom
 * (lutWidth / side tiles a row): tile b is blue level b, and in a tile x is red, y is green.
 * A 512x512 image holds a 64-level LUT in 8x8 tiles, a 1024x32 strip a 32-level one.
 * Each channel picks its nearest LUT level; alpha is kept.
 */
JNIEXPORT void JNICALL
Java_com_fenriro_android_sdk_camera_RenderThread_processLut(JNIEnv *env, jclass cls, jint lutWidth, jint lutHeight,
        jint frameWidth, jint frameHeight, jint side, jobject lutData, jobject frameSrc, jobject frameDst) {
    (void) cls; (void) lutHeight;
    const uint8_t *lut = (*env)->GetDirectBufferAddress(env, lutData);
    const uint8_t *src = (*env)->GetDirectBufferAddress(env, frameSrc);
    uint8_t *dst = (*env)->GetDirectBufferAddress(env, frameDst);
    if (lut == NULL || src == NULL || dst == NULL || side <= 1) {
        return;
    }
    const int tilesPerRow = lutWidth / side;
    const long pixels = (long) frameWidth * frameHeight;
    for (long i = 0; i < pixels; i++) {
        const uint8_t *p = src + i * 4;
        const int r = (p[0] * (side - 1) + 127) / 255;
        const int g = (p[1] * (side - 1) + 127) / 255;
        const int b = (p[2] * (side - 1) + 127) / 255;
        const long x = (long) (b % tilesPerRow) * side + r;
        const long y = (long) (b / tilesPerRow) * side + g;
        const uint8_t *l = lut + (y * lutWidth + x) * 4;
        uint8_t *d = dst + i * 4;
        d[0] = l[0];
        d[1] = l[1];
        d[2] = l[2];
        d[3] = p[3];
    }
}
