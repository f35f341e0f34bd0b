/*
 * Stand-in for the native live-stream player libYXLiveMediaClientPlayer (not available here), the
 * renderer behind tv.garvoza.live.media.LivePlayer. It keeps one handle per player (the URL, the
 * surface, buffer times, paused and muted flags) and renders nothing. It reports through the
 * player's onEvent(int, String), from the calling thread (LivePlayer hands each event on through
 * its Handler):
 *   start / new URL while playing: 1000 CONNECTING, then 1001 CONNECT_SUCCESS, or 1002
 *   CONNECT_FAILED (the player stops) for a URL without a scheme ("://");
 *   nothing once stopped.
 * LivePlayer has no native release, so a handle lives as long as the process.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define STATUS_CONNECTING 1000
#define STATUS_CONNECT_SUCCESS 1001
#define STATUS_CONNECT_FAILED 1002

struct player {
    jweak self;        /* the LivePlayer, weakly held so that it can be collected */
    jobject surface;
    char *url;
    int buffer_time, max_buffer_time;
    int playing, paused, muted;
};

static struct player *P(jlong handle)
{
    return (struct player *) (intptr_t) handle;
}

static void report(JNIEnv *env, struct player *p, int event, const char *msg)
{
    /* An exception thrown by onEvent stays pending for the Java caller, and nothing more is reported. */
    if ((*env)->ExceptionCheck(env) || !p->playing || (*env)->IsSameObject(env, p->self, NULL)) return;
    jobject self = (*env)->NewLocalRef(env, p->self);
    jmethodID on_event = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onEvent", "(ILjava/lang/String;)V");
    jstring jmsg = msg ? (*env)->NewStringUTF(env, msg) : NULL;
    (*env)->CallVoidMethod(env, self, on_event, event, jmsg);
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->DeleteLocalRef(env, self);
}

/* Opens p->url: reports the connection and whether it is made; returns 0 when it is. */
static int open_url(JNIEnv *env, struct player *p, jstring url)
{
    const char *s = (*env)->GetStringUTFChars(env, url, NULL);
    free(p->url);
    p->url = strdup(s);
    (*env)->ReleaseStringUTFChars(env, url, s);
    report(env, p, STATUS_CONNECTING, p->url);
    const char *scheme_end = strstr(p->url, "://");
    if (scheme_end == NULL || scheme_end == p->url) {
        report(env, p, STATUS_CONNECT_FAILED, p->url);
        p->playing = 0;
        return -1;
    }
    report(env, p, STATUS_CONNECT_SUCCESS, p->url);
    return 0;
}

JNIEXPORT jlong JNICALL Java_tv_garvoza_live_media_LivePlayer_jniInit(JNIEnv *env, jobject thiz, jobject context)
{
    struct player *p = calloc(1, sizeof *p);
    p->self = (*env)->NewWeakGlobalRef(env, thiz);
    return (jlong) (intptr_t) p;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniSetUIVIew(JNIEnv *env, jobject thiz, jobject view, jlong h)
{
    struct player *p = P(h);
    if (p->surface) (*env)->DeleteGlobalRef(env, p->surface);
    p->surface = view ? (*env)->NewGlobalRef(env, view) : NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniStartPlay(JNIEnv *env, jobject thiz, jstring url, jlong h)
{
    struct player *p = P(h);
    p->playing = 1;
    p->paused = 0;
    return open_url(env, p, url);
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniStopPlay(JNIEnv *env, jobject thiz, jlong h)
{
    struct player *p = P(h);
    int was_playing = p->playing;
    p->playing = 0;
    p->paused = 0;
    return was_playing ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniUpdatePlayUrl(JNIEnv *env, jobject thiz, jstring url, jlong h)
{
    struct player *p = P(h);
    if (!p->playing) return -1;
    return open_url(env, p, url);
}

JNIEXPORT void JNICALL Java_tv_garvoza_live_media_LivePlayer_jniPause(JNIEnv *env, jobject thiz, jlong h)
{
    P(h)->paused = 1;
}

JNIEXPORT void JNICALL Java_tv_garvoza_live_media_LivePlayer_jniResume(JNIEnv *env, jobject thiz, jlong h)
{
    P(h)->paused = 0;
}

JNIEXPORT void JNICALL Java_tv_garvoza_live_media_LivePlayer_jniAudioMute(JNIEnv *env, jobject thiz, jlong h)
{
    P(h)->muted = 1;
}

JNIEXPORT void JNICALL Java_tv_garvoza_live_media_LivePlayer_jniAudioUnMute(JNIEnv *env, jobject thiz, jlong h)
{
    P(h)->muted = 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniSetBufferTime(JNIEnv *env, jobject thiz, jint time, jlong h)
{
    P(h)->buffer_time = time;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniSetMaxBufferTime(JNIEnv *env, jobject thiz, jint time, jlong h)
{
    P(h)->max_buffer_time = time;
    return 0;
}
