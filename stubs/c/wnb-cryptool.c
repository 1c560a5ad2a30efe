/*
 * Stand-in for the app's model-protection tool (libwnb-cryptool): the real one turns a protected
 * model file into a loadable graph. This one decodes nothing: the model assets here are plain
 * frozen graphs, and nativeReadGraph copies the file at name unchanged to fname.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_by_elmera_apps_wnails_tf_TFInferenceInterface_nativeReadGraph(JNIEnv *env, jclass clazz, jstring name, jstring fname)
{
    const char *src = (*env)->GetStringUTFChars(env, name, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, fname, NULL);
    FILE *in = fopen(src, "rb");
    FILE *out = in ? fopen(dst, "wb") : NULL;
    if (out) {
        char buf[65536];
        size_t n;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
            fwrite(buf, 1, n, out);
        }
        fclose(out);
    }
    if (in) {
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, name, src);
    (*env)->ReleaseStringUTFChars(env, fname, dst);
}
