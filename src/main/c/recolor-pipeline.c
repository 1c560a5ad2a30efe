/*
 * recolor-pipeline: the nail recolouring behind RecolorPipeline.
 *
 * A context holds one photo (ARGB), its working copy (blurred by addImageBlur), the nail mask
 * scaled to the photo (0..1) and the nail each pixel belongs to (-1 for none). Nails are the
 * connected regions of the mask above one half.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MASK_W 576
#define MASK_H 1024

typedef struct {
    int width, height;
    jint *photo;
    jint *work;
    float *mask;
    int *nail;
    int nails;
    int (*boxes)[4]; /* left, top, right, bottom of each nail, inclusive */
} Context;

static void release(Context *c)
{
    free(c->photo);
    free(c->work);
    free(c->mask);
    free(c->nail);
    free(c->boxes);
    memset(c, 0, sizeof *c);
}

static float channel(jint argb, int shift)
{
    return ((argb >> shift) & 0xFF) / 255.f;
}

static float luminance(float r, float g, float b)
{
    return 0.299f * r + 0.587f * g + 0.114f * b;
}

static int byte(float v)
{
    return v <= 0 ? 0 : v >= 1 ? 255 : (int) (v * 255 + .5f);
}

/* Moves the pixel's colour towards r, g, b by weight w, keeping its alpha. */
static jint toward(jint argb, float r, float g, float b, float w)
{
    float pr = channel(argb, 16), pg = channel(argb, 8), pb = channel(argb, 0);
    return (argb & 0xFF000000) | (byte(pr + (r - pr) * w) << 16) | (byte(pg + (g - pg) * w) << 8) | byte(pb + (b - pb) * w);
}

/*
 * Moves the colour of a pixel from `from` towards `to` by weight w: the target is `to` scaled by
 * the pixel's luminance against from's, so the nail's shading stays.
 */
static jint move_color(jint argb, const float *from, const float *to, float w)
{
    float base = luminance(from[0], from[1], from[2]);
    float shade = base > 0 ? luminance(channel(argb, 16), channel(argb, 8), channel(argb, 0)) / base : 1;
    if (shade > 2) {
        shade = 2;
    }
    return toward(argb, to[0] * shade, to[1] * shade, to[2] * shade, w);
}

JNIEXPORT jlong JNICALL
Java_by_elmera_apps_wnails_image_RecolorPipeline_initNativeRecolorContext(JNIEnv *env, jclass clazz)
{
    return (jlong) (intptr_t) calloc(1, sizeof(Context));
}

/* Labels the connected regions (4-neighbours) of the mask above one half; small specks are left out. */
static void find_nails(Context *c)
{
    int w = c->width, h = c->height, size = w * h;
    int minArea = size / 2000 > 4 ? size / 2000 : 4;
    int *stack = malloc(sizeof(int) * size);
    int *region = malloc(sizeof(int) * size);
    for (int i = 0; i < size; i++) {
        c->nail[i] = -1;
    }
    char *seen = calloc(size, 1);
    for (int start = 0; start < size; start++) {
        if (seen[start] || c->mask[start] <= .5f) {
            continue;
        }
        int top = 0, count = 0;
        int box[4] = {w, h, -1, -1};
        stack[top++] = start;
        seen[start] = 1;
        while (top > 0) {
            int p = stack[--top], x = p % w, y = p / w;
            region[count++] = p;
            if (x < box[0]) box[0] = x;
            if (y < box[1]) box[1] = y;
            if (x > box[2]) box[2] = x;
            if (y > box[3]) box[3] = y;
            int next[4] = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
            for (int k = 0; k < 4; k++) {
                if (next[k] >= 0 && !seen[next[k]] && c->mask[next[k]] > .5f) {
                    seen[next[k]] = 1;
                    stack[top++] = next[k];
                }
            }
        }
        if (count < minArea) {
            continue;
        }
        c->boxes = realloc(c->boxes, sizeof(*c->boxes) * (c->nails + 1));
        memcpy(c->boxes[c->nails], box, sizeof box);
        for (int i = 0; i < count; i++) {
            c->nail[region[i]] = c->nails;
        }
        c->nails++;
    }
    free(seen);
    free(region);
    free(stack);
}

JNIEXPORT void JNICALL
Java_by_elmera_apps_wnails_image_RecolorPipeline_initWithImage(JNIEnv *env, jclass clazz, jlong ctx, jfloatArray prepared,
        jintArray rawPixels, jint width, jint height, jobject callback)
{
    Context *c = (Context *) (intptr_t) ctx;
    release(c);
    int size = width * height;
    c->width = width;
    c->height = height;
    c->photo = malloc(sizeof(jint) * size);
    c->work = malloc(sizeof(jint) * size);
    c->mask = malloc(sizeof(float) * size);
    c->nail = malloc(sizeof(int) * size);
    (*env)->GetIntArrayRegion(env, rawPixels, 0, size, c->photo);
    memcpy(c->work, c->photo, sizeof(jint) * size);

    /* the model's mask, bilinearly scaled to the photo */
    float *m = (*env)->GetFloatArrayElements(env, prepared, NULL);
    for (int y = 0; y < height; y++) {
        float my = (y + .5f) * MASK_H / height - .5f;
        int y0 = my < 0 ? 0 : (int) my, y1 = y0 + 1 < MASK_H ? y0 + 1 : y0;
        float fy = my < 0 ? 0 : my - y0;
        for (int x = 0; x < width; x++) {
            float mx = (x + .5f) * MASK_W / width - .5f;
            int x0 = mx < 0 ? 0 : (int) mx, x1 = x0 + 1 < MASK_W ? x0 + 1 : x0;
            float fx = mx < 0 ? 0 : mx - x0;
            float top = m[y0 * MASK_W + x0] * (1 - fx) + m[y0 * MASK_W + x1] * fx;
            float bottom = m[y1 * MASK_W + x0] * (1 - fx) + m[y1 * MASK_W + x1] * fx;
            c->mask[y * width + x] = top * (1 - fy) + bottom * fy;
        }
    }
    (*env)->ReleaseFloatArrayElements(env, prepared, m, JNI_ABORT);

    find_nails(c);

    /* one BoundingRect per nail: its top left and bottom right corners, as fractions of the photo */
    jclass rectClass = (*env)->FindClass(env, "by/elmera/apps/wnails/image/model/BoundingRect");
    jclass pointClass = (*env)->FindClass(env, "android/graphics/PointF");
    jmethodID newRect = (*env)->GetMethodID(env, rectClass, "<init>", "(Landroid/graphics/PointF;Landroid/graphics/PointF;)V");
    jmethodID newPoint = (*env)->GetMethodID(env, pointClass, "<init>", "(FF)V");
    jobjectArray rects = (*env)->NewObjectArray(env, c->nails, rectClass, NULL);
    for (int i = 0; i < c->nails; i++) {
        int *b = c->boxes[i];
        jobject corner = (*env)->NewObject(env, pointClass, newPoint, (float) b[0] / width, (float) b[1] / height);
        jobject far = (*env)->NewObject(env, pointClass, newPoint, (float) (b[2] + 1) / width, (float) (b[3] + 1) / height);
        (*env)->SetObjectArrayElement(env, rects, i, (*env)->NewObject(env, rectClass, newRect, corner, far));
    }
    jmethodID apply = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "apply", "([Lby/elmera/apps/wnails/image/model/BoundingRect;)V");
    (*env)->CallVoidMethod(env, callback, apply, rects);
}

/* The photo around its nails (a quarter of their extent added on each side), scaled to width x height, as blue, green, red in 0..1. */
JNIEXPORT jfloatArray JNICALL
Java_by_elmera_apps_wnails_image_RecolorPipeline_prepareImageForNailClassification(JNIEnv *env, jclass clazz, jlong ctx,
        jintArray rawPixels, jint width, jint height)
{
    Context *c = (Context *) (intptr_t) ctx;
    int left = 0, top = 0, right = c->width - 1, bottom = c->height - 1;
    if (c->nails > 0) {
        left = c->width, top = c->height, right = 0, bottom = 0;
        for (int i = 0; i < c->nails; i++) {
            if (c->boxes[i][0] < left) left = c->boxes[i][0];
            if (c->boxes[i][1] < top) top = c->boxes[i][1];
            if (c->boxes[i][2] > right) right = c->boxes[i][2];
            if (c->boxes[i][3] > bottom) bottom = c->boxes[i][3];
        }
        int mx = (right - left + 1) / 4, my = (bottom - top + 1) / 4;
        left = left - mx < 0 ? 0 : left - mx;
        top = top - my < 0 ? 0 : top - my;
        right = right + mx >= c->width ? c->width - 1 : right + mx;
        bottom = bottom + my >= c->height ? c->height - 1 : bottom + my;
    }
    float *out = malloc(sizeof(float) * width * height * 3);
    for (int y = 0; y < height; y++) {
        int sy = top + (int) ((long) y * (bottom - top + 1) / height);
        for (int x = 0; x < width; x++) {
            int sx = left + (int) ((long) x * (right - left + 1) / width);
            jint p = c->photo[sy * c->width + sx];
            float *o = out + (y * width + x) * 3;
            o[0] = channel(p, 0);
            o[1] = channel(p, 8);
            o[2] = channel(p, 16);
        }
    }
    jfloatArray result = (*env)->NewFloatArray(env, width * height * 3);
    (*env)->SetFloatArrayRegion(env, result, 0, width * height * 3, out);
    free(out);
    return result;
}

/* Box blur of the given radius over the working image, kept on the nails only, weighted by the mask. */
JNIEXPORT void JNICALL
Java_by_elmera_apps_wnails_image_RecolorPipeline_addImageBlur(JNIEnv *env, jclass clazz, jlong ctx, jintArray rawData,
        jint width, jint height, jfloat blurRadius)
{
    Context *c = (Context *) (intptr_t) ctx;
    int r = (int) (blurRadius + .5f);
    if (r <= 0 || c->nails == 0) {
        return;
    }
    int w = c->width, h = c->height;
    float *sum = malloc(sizeof(float) * w * h * 3);
    float *tmp = malloc(sizeof(float) * w * h * 3);
    for (int i = 0; i < w * h; i++) {
        sum[i * 3] = channel(c->work[i], 16);
        sum[i * 3 + 1] = channel(c->work[i], 8);
        sum[i * 3 + 2] = channel(c->work[i], 0);
    }
    /* horizontal then vertical pass */
    for (int pass = 0; pass < 2; pass++) {
        float *src = pass == 0 ? sum : tmp, *dst = pass == 0 ? tmp : sum;
        int lines = pass == 0 ? h : w, length = pass == 0 ? w : h;
        for (int l = 0; l < lines; l++) {
            for (int k = 0; k < 3; k++) {
                for (int i = 0; i < length; i++) {
                    float total = 0;
                    int from = i - r < 0 ? 0 : i - r, to = i + r >= length ? length - 1 : i + r;
                    for (int j = from; j <= to; j++) {
                        total += src[(pass == 0 ? l * w + j : j * w + l) * 3 + k];
                    }
                    dst[(pass == 0 ? l * w + i : i * w + l) * 3 + k] = total / (to - from + 1);
                }
            }
        }
    }
    for (int i = 0; i < w * h; i++) {
        if (c->nail[i] < 0) {
            continue;
        }
        c->work[i] = toward(c->work[i], sum[i * 3], sum[i * 3 + 1], sum[i * 3 + 2], c->mask[i]);
    }
    free(tmp);
    free(sum);
}

/* Type 1: every nail takes colour 0; type 2: nail i takes colour i. */
JNIEXPORT void JNICALL
Java_by_elmera_apps_wnails_image_RecolorPipeline_recolorImage(JNIEnv *env, jclass clazz, jlong ctx, jint recolorType,
        jfloatArray from, jfloatArray to, jint length, jobject callback)
{
    Context *c = (Context *) (intptr_t) ctx;
    int size = c->width * c->height;
    float *f = (*env)->GetFloatArrayElements(env, from, NULL);
    float *t = (*env)->GetFloatArrayElements(env, to, NULL);
    jintArray result = (*env)->NewIntArray(env, size);
    jint *out = (*env)->GetIntArrayElements(env, result, NULL);
    for (int i = 0; i < size; i++) {
        int nail = c->nail[i];
        int color = recolorType == 1 ? 0 : nail;
        out[i] = nail >= 0 && color < length ? move_color(c->work[i], f + color * 3, t + color * 3, c->mask[i]) : c->work[i];
    }
    (*env)->ReleaseIntArrayElements(env, result, out, 0);
    (*env)->ReleaseFloatArrayElements(env, from, f, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, to, t, JNI_ABORT);
    jmethodID apply = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "apply", "([I)V");
    (*env)->CallVoidMethod(env, callback, apply, result);
}

/* The colour move over the non-transparent pixels of a swatch icon. */
JNIEXPORT jintArray JNICALL
Java_by_elmera_apps_wnails_image_RecolorPipeline_internalRecolorDrop(JNIEnv *env, jclass clazz, jintArray rawData,
        jint width, jint height, jfloatArray from, jfloatArray to)
{
    int size = width * height;
    float *f = (*env)->GetFloatArrayElements(env, from, NULL);
    float *t = (*env)->GetFloatArrayElements(env, to, NULL);
    jint *in = (*env)->GetIntArrayElements(env, rawData, NULL);
    jintArray result = (*env)->NewIntArray(env, size);
    jint *out = (*env)->GetIntArrayElements(env, result, NULL);
    for (int i = 0; i < size; i++) {
        out[i] = (in[i] >> 24) & 0xFF ? move_color(in[i], f, t, 1) : in[i];
    }
    (*env)->ReleaseIntArrayElements(env, result, out, 0);
    (*env)->ReleaseIntArrayElements(env, rawData, in, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, from, f, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, to, t, JNI_ABORT);
    return result;
}
