/*
 * native-lib: reads a palette set from the app's assets.
 *
 * The asset is text, one record a line, fields separated by tabs; '#' starts a comment line.
 *   P  palette name
 *   C  from r g b  to r g b  signature r g b  brand  polish name  price  bottle image  buy link
 * Each C line is a colour of the palette named by the P line above it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FIELDS 9

static char *read_asset(JNIEnv *env, jobject assets, jstring path, jsize *size)
{
    jclass am = (*env)->GetObjectClass(env, assets);
    jmethodID open = (*env)->GetMethodID(env, am, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, assets, open, path);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass is = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, is, "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, is, "close", "()V");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    char *data = NULL;
    jsize length = 0;
    jint n;
    while ((n = (*env)->CallIntMethod(env, in, read, chunk)) > 0) {
        data = realloc(data, length + n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) data + length);
        length += n;
    }
    (*env)->CallVoidMethod(env, in, close);
    if ((*env)->ExceptionCheck(env)) {
        free(data);
        return NULL;
    }
    if (data == NULL) {
        data = malloc(1);
    }
    data[length] = 0;
    *size = length;
    return data;
}

static jfloatArray rgb(JNIEnv *env, const char *text)
{
    float c[3] = {0, 0, 0};
    char *end = (char *) text;
    for (int i = 0; i < 3; i++) {
        c[i] = strtof(end, &end);
    }
    jfloatArray array = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, array, 0, 3, c);
    return array;
}

/* Splits line at tabs into at most max fields; returns how many. */
static int split(char *line, char **fields, int max)
{
    int n = 0;
    fields[n++] = line;
    for (char *p = line; *p && n < max; p++) {
        if (*p == '\t') {
            *p = 0;
            fields[n++] = p + 1;
        }
    }
    return n;
}

JNIEXPORT jobjectArray JNICALL
Java_by_elmera_apps_wnails_image_PalettesStorage_readPalettes(JNIEnv *env, jclass clazz, jobject assets, jstring path)
{
    jsize size;
    char *data = read_asset(env, assets, path, &size);
    if (data == NULL) {
        return NULL;
    }

    int lineCount = 1;
    for (jsize i = 0; i < size; i++) {
        lineCount += data[i] == '\n';
    }
    char **lines = malloc(sizeof(char *) * lineCount);
    int n = 0;
    for (char *line = strtok(data, "\r\n"); line; line = strtok(NULL, "\r\n")) {
        if (line[0] == 'P' || line[0] == 'C') {
            lines[n++] = line;
        }
    }

    jclass paletteClass = (*env)->FindClass(env, "by/elmera/apps/wnails/image/model/Palette");
    jclass colorClass = (*env)->FindClass(env, "by/elmera/apps/wnails/image/model/ColorData");
    jclass polishClass = (*env)->FindClass(env, "by/elmera/apps/wnails/image/model/Polish");
    jmethodID newPalette = (*env)->GetMethodID(env, paletteClass, "<init>", "(Ljava/lang/String;[Lby/elmera/apps/wnails/image/model/ColorData;)V");
    jmethodID newColor = (*env)->GetMethodID(env, colorClass, "<init>", "(Ljava/lang/String;I[F[F[FLby/elmera/apps/wnails/image/model/Polish;)V");
    jmethodID newPolish = (*env)->GetMethodID(env, polishClass, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

    int paletteCount = 0;
    for (int i = 0; i < n; i++) {
        paletteCount += lines[i][0] == 'P';
    }
    jobjectArray palettes = (*env)->NewObjectArray(env, paletteCount, paletteClass, NULL);

    int p = 0;
    for (int i = 0; i < n; i++) {
        if (lines[i][0] != 'P') {
            continue;
        }
        char *header[2];
        if (split(lines[i], header, 2) < 2) {
            header[1] = "";
        }
        jstring paletteName = (*env)->NewStringUTF(env, header[1]);
        int colorCount = 0;
        while (i + 1 + colorCount < n && lines[i + 1 + colorCount][0] == 'C') {
            colorCount++;
        }
        jobjectArray colors = (*env)->NewObjectArray(env, colorCount, colorClass, NULL);
        for (int c = 0; c < colorCount; c++) {
            char *f[FIELDS + 1];
            int k = split(lines[i + 1 + c], f, FIELDS + 1);
            for (; k <= FIELDS; k++) {
                f[k] = "";
            }
            jobject polish = (*env)->NewObject(env, polishClass, newPolish,
                    (*env)->NewStringUTF(env, f[4]), (*env)->NewStringUTF(env, f[5]), (*env)->NewStringUTF(env, f[6]),
                    (*env)->NewStringUTF(env, f[7]), (*env)->NewStringUTF(env, f[8]));
            jobject color = (*env)->NewObject(env, colorClass, newColor, paletteName, c,
                    rgb(env, f[1]), rgb(env, f[2]), rgb(env, f[3]), polish);
            (*env)->SetObjectArrayElement(env, colors, c, color);
        }
        (*env)->SetObjectArrayElement(env, palettes, p++, (*env)->NewObject(env, paletteClass, newPalette, paletteName, colors));
        i += colorCount;
    }

    free(lines);
    free(data);
    return palettes;
}
