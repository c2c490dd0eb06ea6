/*
 * Stand-in for the closed native licence library (libbnb_license_utils.so).
 * It ALWAYS refuses: LicenseManager.create throws, instance() has none, so no licence is ever made.
 * Informer.sendEvent is a plain no-op.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_x_1license_1utils_LicenseManager_00024CppProxy_create(JNIEnv *env, jclass cls, jstring dir) {
    (void) cls; (void) dir;
    jclass ex = (*env)->FindClass(env, "java/lang/RuntimeException");
    (*env)->ThrowNew(env, ex, "licence refused");
    return NULL;
}

JNIEXPORT jobject JNICALL
Java_com_fenriro_sdk_x_1license_1utils_LicenseManager_00024CppProxy_instance(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_fenriro_sdk_x_1license_1utils_Informer_sendEvent(JNIEnv *env, jclass cls, jobject manager, jstring key, jstring value) {
    (void) env; (void) cls; (void) manager; (void) key; (void) value;
}
