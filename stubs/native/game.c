/* Stand-in for the game's native library (libgame.so), which is not in this repository.
 * It implements every native method that the Java layer declares by reporting the call, with its
 * arguments: printed to stderr for a run, and handed to the recorder of the Cocos2dxActivity
 * stand-in (org.cocos2dx.lib.Cocos2dxActivity.onNativeCall) so that a test can read it. */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *call) {
    fprintf(stderr, "[native] %s\n", call);
    fflush(stderr);
    jclass recorder = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
    if (recorder == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID onNativeCall = (*env)->GetStaticMethodID(env, recorder, "onNativeCall", "(Ljava/lang/String;)V");
    if (onNativeCall == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethod(env, recorder, onNativeCall, (*env)->NewStringUTF(env, call));
}

/* Reports "name(text)", where text is String.valueOf(arg). */
static void report_object(JNIEnv *env, const char *name, jobject arg) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, arg);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char call[1024];
    snprintf(call, sizeof call, "%s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    report(env, call);
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_DSSystemVideoPlayer_onVideoPlayFinished(JNIEnv *env, jclass cls, jboolean tapStep) {
    report(env, tapStep ? "DSSystemVideoPlayer.onVideoPlayFinished(true)" : "DSSystemVideoPlayer.onVideoPlayFinished(false)");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_Selrovel_onAuthSuccess(JNIEnv *env, jclass cls) {
    report(env, "Selrovel.onAuthSuccess()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_Selrovel_onAuthFail(JNIEnv *env, jclass cls) {
    report(env, "Selrovel.onAuthFail()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_Selrovel_onCommShareSuccess(JNIEnv *env, jclass cls) {
    report(env, "Selrovel.onCommShareSuccess()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_Selrovel_onCommShareFail(JNIEnv *env, jclass cls) {
    report(env, "Selrovel.onCommShareFail()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_wxapi_WXEntryActivity_onCommShareSuccess(JNIEnv *env, jclass cls) {
    report(env, "WXEntryActivity.onCommShareSuccess()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_wxapi_WXEntryActivity_onCommShareFail(JNIEnv *env, jclass cls) {
    report(env, "WXEntryActivity.onCommShareFail()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_VideoManagerAndroid_init(JNIEnv *env, jclass cls, jobject activity) {
    report_object(env, "VideoManagerAndroid.init", activity);
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_VideoManagerAndroid_onReplayVideoDone(JNIEnv *env, jobject self) {
    report(env, "VideoManagerAndroid.onReplayVideoDone()");
}

JNIEXPORT void JNICALL Java_com_lanbero_wordguess_VideoManagerAndroid_onTutorialVideoPlayDone(JNIEnv *env, jobject self) {
    report(env, "VideoManagerAndroid.onTutorialVideoPlayDone()");
}

JNIEXPORT void JNICALL Java_org_dorvevia_BSNativeInterface_nativeCallC(JNIEnv *env, jclass cls, jstring func, jstring param) {
    const char *f = (*env)->GetStringUTFChars(env, func, NULL);
    const char *p = (*env)->GetStringUTFChars(env, param, NULL);
    char call[1024];
    snprintf(call, sizeof call, "BSNativeInterface.CallC(%s, %s)", f, p);
    (*env)->ReleaseStringUTFChars(env, func, f);
    (*env)->ReleaseStringUTFChars(env, param, p);
    report(env, call);
}
