/*
 * Stand-in for the native Titan engine, libtitan.so, which can't be had here. It implements only
 * the three natives that titan.sdk.android.TitanSDK declares and runs no engine, proxy or network:
 * each call appends one line to <rootDir>/titan.log (rootDir as the last nativeStart gave it) and
 * prints the same line. The int calls return 0.
 */
#include <jni.h>
#include <stdio.h>

static char root_dir[4096];

static void record(const char *line) {
    char path[4200];
    snprintf(path, sizeof(path), "%s/titan.log", root_dir);
    FILE *f = root_dir[0] ? fopen(path, "a") : NULL;
    if (f) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
    fprintf(stderr, "titan: %s\n", line);
}

JNIEXPORT jint JNICALL Java_titan_sdk_android_TitanSDK_nativeStart(JNIEnv *env, jclass cls,
                                                                   jstring rootDir, jstring configs) {
    const char *dir = (*env)->GetStringUTFChars(env, rootDir, NULL);
    const char *cfg = (*env)->GetStringUTFChars(env, configs, NULL);
    char line[8192];
    snprintf(root_dir, sizeof(root_dir), "%s", dir);
    snprintf(line, sizeof(line), "start %s", cfg);
    record(line);
    (*env)->ReleaseStringUTFChars(env, rootDir, dir);
    (*env)->ReleaseStringUTFChars(env, configs, cfg);
    return 0;
}

JNIEXPORT void JNICALL Java_titan_sdk_android_TitanSDK_nativeStop(JNIEnv *env, jclass cls) {
    record("stop");
}

JNIEXPORT jint JNICALL Java_titan_sdk_android_TitanSDK_setNetwork(JNIEnv *env, jclass cls, jint status) {
    char line[32];
    snprintf(line, sizeof(line), "network %d", (int) status);
    record(line);
    return 0;
}
