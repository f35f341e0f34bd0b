/*
 * Stand-in for the native library libJniUtil (not available here): JniUtil.getSeed() gives the
 * seed that CryptoUtil keys PrefsUtils' values with. This stand-in's seed is its own.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_tv_garvoza_professional_utils_JniUtil_getSeed(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "libJniUtil stand-in seed");
}
