/*
 * Stand-in for the closed native renderer library (libfenriro.so). The renderer's Java API is the
 * plain stand-in under stubs/java (com.fenriro.sdk.effect_player and the other renderer packages),
 * which needs nothing native: this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm; (void) reserved;
    return JNI_VERSION_1_6;
}
