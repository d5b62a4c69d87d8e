/*
 * Stand-in for libfmaudioeditor, the app's native audio engine and renderer, which is not
 * available here. It decodes, edits and draws nothing. Each native that Java calls records its
 * arguments in the system property fmaudioeditor.<name>, joined by '|' (a String[] or int[] as its
 * first count entries joined by ',', a byte[] as its length, a Bitmap as WIDTHxHEIGHT, null as
 * "null"), and prints "fmaudioeditor: <name> <that text>" through java.lang.System.out.
 * The user's choices in the engine's own screens come from the system property
 * fmaudioeditor.actions, and Back's answer from fmaudioeditor.back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* 1 when a call since the last renderScreen changed what the engine shows. */
static volatile int graphicChanged;

typedef struct { char *text; size_t length, size; } Buffer;

static void append(Buffer *b, const char *s) {
    size_t n = strlen(s);
    if (b->length + n + 1 > b->size) {
        b->size = (b->length + n + 1) * 2;
        b->text = realloc(b->text, b->size);
    }
    memcpy(b->text + b->length, s, n + 1);
    b->length += n;
}

static void appendInt(Buffer *b, long value) {
    char number[24];
    snprintf(number, sizeof number, "%ld", value);
    append(b, number);
}

static void appendString(JNIEnv *env, Buffer *b, jstring s) {
    if (s == NULL) { append(b, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(b, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static jstring getProperty(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

static void setProperty(JNIEnv *env, const char *name, const char *value) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, system, "setProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, system, set, (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, value));
}

static void println(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID print = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, print, (*env)->NewStringUTF(env, line));
}

/*
 * Records a call. Each letter of format takes arguments: i an int; s a jstring; S a String[] and I
 * an int[], each followed by the int count of entries to join; b a byte[]; B a Bitmap.
 * changes is 1 when the call changes what the engine shows.
 */
static void record(JNIEnv *env, const char *name, int changes, const char *format, ...) {
    Buffer b = {0};
    va_list args;
    append(&b, "");
    va_start(args, format);
    for (const char *f = format; *f; f++) {
        if (f != format) append(&b, "|");
        if (*f == 'i') { appendInt(&b, va_arg(args, jint)); continue; }
        if (*f == 's') { appendString(env, &b, va_arg(args, jstring)); continue; }
        jobject o = va_arg(args, jobject);
        int count = (*f == 'S' || *f == 'I') ? va_arg(args, jint) : 0;
        if (o == NULL) { append(&b, "null"); continue; }
        if (*f == 'b') {
            appendInt(&b, (*env)->GetArrayLength(env, (jarray) o));
        } else if (*f == 'B') {
            jclass bitmap = (*env)->GetObjectClass(env, o);
            appendInt(&b, (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, bitmap, "getWidth", "()I")));
            append(&b, "x");
            appendInt(&b, (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, bitmap, "getHeight", "()I")));
        } else {
            for (int k = 0; k < count; k++) {
                if (k > 0) append(&b, ",");
                if (*f == 'S') {
                    jstring s = (jstring) (*env)->GetObjectArrayElement(env, (jobjectArray) o, k);
                    appendString(env, &b, s);
                    (*env)->DeleteLocalRef(env, s);
                } else {
                    jint value;
                    (*env)->GetIntArrayRegion(env, (jintArray) o, k, 1, &value);
                    appendInt(&b, value);
                }
            }
        }
    }
    va_end(args);
    char key[96], *line = malloc(strlen(name) + b.length + 32);
    snprintf(key, sizeof key, "fmaudioeditor.%s", name);
    setProperty(env, key, b.text);
    sprintf(line, "fmaudioeditor: %s %s", name, b.text);
    println(env, line);
    free(line);
    free(b.text);
    if (changes) graphicChanged = 1;
}

/* The int in the system property name, 0 when it is unset or holds no number. */
static int intProperty(JNIEnv *env, const char *name, char **rest) {
    jstring value = getProperty(env, name);
    if (value == NULL) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *end;
    int number = (int) strtol(chars, &end, 10);
    if (rest != NULL) *rest = strdup(*end == ',' ? end + 1 : end);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return number;
}

#define AUDIOEDITOR(name) JNICALL Java_com_jalnolor_audioeditor_audioeditor_##name
#define NATIVEJNI(name) JNICALL Java_com_jalnolor_audioeditor_NativeJNI_##name

JNIEXPORT void AUDIOEDITOR(createEngine)(JNIEnv *env, jclass c) {
    record(env, "createEngine", 0, "");
}

JNIEXPORT void AUDIOEDITOR(SetCallBackToMain)(JNIEnv *env, jobject thiz, jint state) {
    record(env, "SetCallBackToMain", 0, "i", state);
}

JNIEXPORT void AUDIOEDITOR(initilizeNativeProgram)(JNIEnv *env, jclass c, jint width, jint height) {
    record(env, "initilizeNativeProgram", 1, "ii", width, height);
}

JNIEXPORT void AUDIOEDITOR(setInternalCacheFolderAndVersion)(JNIEnv *env, jclass c, jstring cacheFolder,
        jstring settingsFolder, jstring version, jint versionChanged, jint androidVersion) {
    record(env, "setInternalCacheFolderAndVersion", 0, "sssii", cacheFolder, settingsFolder, version,
            versionChanged, androidVersion);
}

JNIEXPORT void AUDIOEDITOR(loadRawDataToMemory)(JNIEnv *env, jclass c, jbyteArray data, jint length,
        jint index, jstring fileName) {
    record(env, "loadRawDataToMemory", 1, "biis", data, length, index, fileName);
}

JNIEXPORT void AUDIOEDITOR(loadScreenImageToMemory)(JNIEnv *env, jclass c, jobject bitmap, jint number) {
    record(env, "loadScreenImageToMemory", 1, "Bi", bitmap, number);
}

JNIEXPORT void AUDIOEDITOR(openAudioFileMp3)(JNIEnv *env, jclass c, jstring path, jint loadFileFor) {
    record(env, "openAudioFileMp3", 1, "si", path, loadFileFor);
}

JNIEXPORT void AUDIOEDITOR(sendAudioFileList)(JNIEnv *env, jclass c, jint count, jobjectArray paths,
        jobjectArray titles, jobjectArray artists, jobjectArray composers, jobjectArray albums,
        jobjectArray years, jintArray durations, jintArray datesAdded, jint loadFileFor) {
    record(env, "sendAudioFileList", 1, "iSSSSSSIIi", count, paths, count, titles, count, artists, count,
            composers, count, albums, count, years, count, durations, count, datesAdded, count, loadFileFor);
}

JNIEXPORT void AUDIOEDITOR(EnterTextBoxTextChanged)(JNIEnv *env, jclass c, jstring text, jint length, jint state) {
    record(env, "EnterTextBoxTextChanged", 1, "sii", text, length, state);
}

JNIEXPORT jint AUDIOEDITOR(notificationTouch)(JNIEnv *env, jclass c, jint buttonId) {
    record(env, "notificationTouch", 1, "i", buttonId);
    return 0;
}

JNIEXPORT jint AUDIOEDITOR(sendBackButtonPressEvent)(JNIEnv *env, jclass c) {
    record(env, "sendBackButtonPressEvent", 0, "");
    return intProperty(env, "fmaudioeditor.back", NULL);
}

JNIEXPORT jint AUDIOEDITOR(getAudioActionNeededState)(JNIEnv *env, jclass c) {
    char *rest = NULL;
    int action = intProperty(env, "fmaudioeditor.actions", &rest);
    if (rest != NULL) {
        setProperty(env, "fmaudioeditor.actions", rest);
        free(rest);
    }
    record(env, "getAudioActionNeededState", 0, "");
    return action;
}

JNIEXPORT void NATIVEJNI(initilizeOpenGLFirst)(JNIEnv *env, jclass c, jint width, jint height, jint density) {
    record(env, "initilizeOpenGLFirst", 0, "iii", width, height, density);
}

JNIEXPORT void NATIVEJNI(initRender)(JNIEnv *env, jclass c) {
    record(env, "initRender", 1, "");
}

JNIEXPORT void NATIVEJNI(renderScreen)(JNIEnv *env, jclass c) {
    record(env, "renderScreen", 0, "");
    graphicChanged = 0;
}

JNIEXPORT jint NATIVEJNI(screenTouchPoints)(JNIEnv *env, jclass c, jint actionMasked, jint pointerId,
        jint pointerCount, jintArray ids, jintArray xs, jintArray ys) {
    record(env, "screenTouchPoints", 1, "iiiIII", actionMasked, pointerId, pointerCount, ids, pointerCount,
            xs, pointerCount, ys, pointerCount);
    return 0;
}

JNIEXPORT jint NATIVEJNI(screenTouchPointsInfo)(JNIEnv *env, jclass c, jint mode) {
    record(env, "screenTouchPointsInfo", 1, "i", mode);
    return 0;
}

JNIEXPORT jint NATIVEJNI(getGraphicChangedState)(JNIEnv *env, jclass c) {
    record(env, "getGraphicChangedState", 0, "");
    return graphicChanged;
}

JNIEXPORT void NATIVEJNI(destoryRender)(JNIEnv *env, jclass c) {
    record(env, "destoryRender", 0, "");
}
