/*
 * Stand-in for the gomobile-built libgojni.so of the Go package masterclient (the Go library is not
 * to be had): the JNI functions of masterclient.Masterclient and masterclient.ApiClient that the app
 * calls. getResponse(endpoint) GETs <masterclient.url>/<endpoint>?app_id=<id> (masterclient.url is a
 * system property) by calling back into java.net.URL; a failure throws java.lang.Exception.
 * Classes are looked up on each call, since each Robolectric sandbox has its own class loader.
 */
#include <ctype.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char **app_ids; /* the application id of each client, query-escaped, indexed by refnum 1..n_clients */
static jint n_clients;

static jint new_client(void) {
    pthread_mutex_lock(&mu);
    app_ids = realloc(app_ids, (n_clients + 2) * sizeof *app_ids);
    jint refnum = ++n_clients;
    app_ids[refnum] = NULL;
    pthread_mutex_unlock(&mu);
    return refnum;
}

static jint refnum_of(JNIEnv *env, jobject client) {
    return (*env)->GetIntField(env, client, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, client), "refnum", "I"));
}

/* The Go package has nothing to set up here. */
JNIEXPORT void JNICALL Java_masterclient_Masterclient__1init(JNIEnv *env, jclass cls) {}

JNIEXPORT jint JNICALL Java_masterclient_ApiClient__1_1NewApiClient(JNIEnv *env, jclass cls) {
    return new_client();
}

JNIEXPORT jobject JNICALL Java_masterclient_Masterclient_newApiClient(JNIEnv *env, jclass cls) {
    jclass ac = (*env)->FindClass(env, "masterclient/ApiClient");
    return (*env)->NewObject(env, ac, (*env)->GetMethodID(env, ac, "<init>", "(I)V"), new_client());
}

/* s percent-encoded for a query value (letters, digits and -._~ kept), malloc'd. */
static char *query_escape(const char *s) {
    char *out = malloc(strlen(s) * 3 + 1), *o = out;
    for (const unsigned char *p = (const unsigned char *)s; *p; p++)
        o += (*p < 128 && (isalnum(*p) || strchr("-._~", *p))) ? sprintf(o, "%c", *p) : sprintf(o, "%%%02X", *p);
    *o = 0;
    return out;
}

JNIEXPORT jboolean JNICALL Java_masterclient_ApiClient_setApplicationId(JNIEnv *env, jobject self, jstring id) {
    const char *s = (*env)->GetStringUTFChars(env, id, NULL);
    char *copy = query_escape(s);
    (*env)->ReleaseStringUTFChars(env, id, s);
    jint refnum = refnum_of(env, self);
    pthread_mutex_lock(&mu);
    free(app_ids[refnum]);
    app_ids[refnum] = copy;
    pthread_mutex_unlock(&mu);
    return JNI_TRUE;
}

/* Throws java.lang.Exception(message, the pending Java exception if any). */
static void throw_exception(JNIEnv *env, const char *message) {
    jthrowable cause = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    jclass ec = (*env)->FindClass(env, "java/lang/Exception");
    jmethodID init = (*env)->GetMethodID(env, ec, "<init>", "(Ljava/lang/String;Ljava/lang/Throwable;)V");
    (*env)->Throw(env, (*env)->NewObject(env, ec, init, (*env)->NewStringUTF(env, message), cause));
}

/* new String(new URL(url).openStream().readAllBytes(), "UTF-8"), or NULL with an exception pending. */
static jstring http_get(JNIEnv *env, const char *url) {
    jclass uc = (*env)->FindClass(env, "java/net/URL");
    jobject u = (*env)->NewObject(env, uc, (*env)->GetMethodID(env, uc, "<init>", "(Ljava/lang/String;)V"),
                                  (*env)->NewStringUTF(env, url));
    if (!u) return NULL;
    jobject in = (*env)->CallObjectMethod(env, u, (*env)->GetMethodID(env, uc, "openStream", "()Ljava/io/InputStream;"));
    if (!in) return NULL;
    jclass ic = (*env)->GetObjectClass(env, in);
    jobject bytes = (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, ic, "readAllBytes", "()[B"));
    jthrowable failure = (*env)->ExceptionOccurred(env);
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, ic, "close", "()V"));
    if (failure) {
        (*env)->ExceptionClear(env);
        (*env)->Throw(env, failure);
        return NULL;
    }
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    return (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V"),
                             bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_masterclient_ApiClient_getResponse(JNIEnv *env, jobject self, jstring endpoint) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jstring base = (*env)->CallStaticObjectMethod(env, sys,
            (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "masterclient.url"));
    if (!base) {
        throw_exception(env, "masterclient: the system property masterclient.url is not set");
        return NULL;
    }
    const char *b = (*env)->GetStringUTFChars(env, base, NULL);
    const char *e = (*env)->GetStringUTFChars(env, endpoint, NULL);
    jint refnum = refnum_of(env, self);
    pthread_mutex_lock(&mu);
    const char *id = app_ids[refnum] ? app_ids[refnum] : "";
    size_t n = strlen(b) + strlen(e) + strlen(id) + 10;
    char *url = malloc(n);
    snprintf(url, n, "%s/%s?app_id=%s", b, e, id);
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, base, b);
    (*env)->ReleaseStringUTFChars(env, endpoint, e);

    jstring body = http_get(env, url);
    if (!body) {
        char message[1024];
        snprintf(message, sizeof message, "masterclient: GET %s failed", url);
        throw_exception(env, message);
    }
    free(url);
    return body;
}
