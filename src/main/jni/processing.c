/*
 * The app's native library. processing3 places a sticker: the rectangle of the drawable's
 * current size (half width and half height given), centred in the w by h view, as
 * left, top, right, bottom.
 */
#include <jni.h>

JNIEXPORT jfloatArray JNICALL
Java_coloring_book_engine_activities_AllInOneActivity_processing3(JNIEnv *env, jclass clazz, jobject context,
        jint w, jint h, jfloat halfWidth, jfloat halfHeight, jint bitmapWidth, jint intrinsicWidth) {
    jfloat rect[4];
    rect[0] = w / 2.0f - halfWidth;
    rect[1] = h / 2.0f - halfHeight;
    rect[2] = w / 2.0f + halfWidth;
    rect[3] = h / 2.0f + halfHeight;
    jfloatArray result = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, result, 0, 4, rect);
    return result;
}
