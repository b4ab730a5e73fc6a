// The native side of OpenCVWrapperLib. A mask holds one OpenCV grabCut label per image pixel;
// foreground is GC_FGD or GC_PR_FGD. Images are ARGB ints in row-major order.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <algorithm>
#include <vector>

namespace {

inline bool isForeground(int label) { return label == cv::GC_FGD || label == cv::GC_PR_FGD; }

// A Rect's bounds, clipped to the image.
cv::Rect readRect(JNIEnv* env, jobject rect, int width, int height) {
    jclass cls = env->GetObjectClass(rect);
    int left = std::max(0, (int) env->GetIntField(rect, env->GetFieldID(cls, "left", "I")));
    int top = std::max(0, (int) env->GetIntField(rect, env->GetFieldID(cls, "top", "I")));
    int right = std::min(width, (int) env->GetIntField(rect, env->GetFieldID(cls, "right", "I")));
    int bottom = std::min(height, (int) env->GetIntField(rect, env->GetFieldID(cls, "bottom", "I")));
    return cv::Rect(left, top, std::max(0, right - left), std::max(0, bottom - top));
}

void writeRect(JNIEnv* env, jobject rect, const cv::Rect& r) {
    jclass cls = env->GetObjectClass(rect);
    env->SetIntField(rect, env->GetFieldID(cls, "left", "I"), r.x);
    env->SetIntField(rect, env->GetFieldID(cls, "top", "I"), r.y);
    env->SetIntField(rect, env->GetFieldID(cls, "right", "I"), r.x + r.width);
    env->SetIntField(rect, env->GetFieldID(cls, "bottom", "I"), r.y + r.height);
}

}  // namespace

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_checkMask(
        JNIEnv* env, jclass, jbyteArray maskArr, jint length) {
    jbyte* mask = env->GetByteArrayElements(maskArr, nullptr);
    bool found = false;
    for (int i = 0; i < length && !found; i++) found = isForeground(mask[i]);
    env->ReleaseByteArrayElements(maskArr, mask, JNI_ABORT);
    return found;
}

JNIEXPORT void JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_maskToImage(
        JNIEnv* env, jclass, jbyteArray maskArr, jbyteArray alphaArr, jint width, jint height,
        jobject roiRect, jintArray outArr) {
    cv::Rect roi = readRect(env, roiRect, width, height);
    jbyte* mask = env->GetByteArrayElements(maskArr, nullptr);
    jbyte* alpha = env->GetByteArrayElements(alphaArr, nullptr);
    jint* out = env->GetIntArrayElements(outArr, nullptr);
    for (int y = roi.y; y < roi.y + roi.height; y++) {
        for (int x = roi.x; x < roi.x + roi.width; x++) {
            int i = y * width + x;
            out[i] = isForeground(mask[i]) ? (int) ((uint32_t) (uint8_t) alpha[i] << 24) : 0;
        }
    }
    env->ReleaseIntArrayElements(outArr, out, 0);
    env->ReleaseByteArrayElements(alphaArr, alpha, JNI_ABORT);
    env->ReleaseByteArrayElements(maskArr, mask, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_maskToAlpha(
        JNIEnv* env, jclass, jbyteArray maskArr, jbyteArray alphaArr, jbyteArray bufferArr,
        jint width, jint height, jobject roiRect) {
    cv::Rect roi = readRect(env, roiRect, width, height);
    jbyte* mask = env->GetByteArrayElements(maskArr, nullptr);
    jbyte* alpha = env->GetByteArrayElements(alphaArr, nullptr);
    jbyte* buffer = env->GetByteArrayElements(bufferArr, nullptr);
    for (int y = roi.y; y < roi.y + roi.height; y++) {
        for (int x = roi.x; x < roi.x + roi.width; x++) {
            int i = y * width + x;
            alpha[i] = buffer[i] = (jbyte) (isForeground(mask[i]) ? 255 : 0);
        }
    }
    env->ReleaseByteArrayElements(bufferArr, buffer, 0);
    env->ReleaseByteArrayElements(alphaArr, alpha, 0);
    env->ReleaseByteArrayElements(maskArr, mask, JNI_ABORT);
}

// The undo history: four 4-bit slots per pixel, slot k the label k steps back from the newest.
JNIEXPORT void JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_pushMaskLog(
        JNIEnv* env, jclass, jbyteArray maskArr, jshortArray logArr, jint length, jint undo) {
    jbyte* mask = env->GetByteArrayElements(maskArr, nullptr);
    jshort* log = env->GetShortArrayElements(logArr, nullptr);
    for (int i = 0; i < length; i++) {
        uint16_t kept = (uint16_t) log[i] >> (4 * undo);
        log[i] = (jshort) (uint16_t) ((kept << 4) | (mask[i] & 0xF));
    }
    env->ReleaseShortArrayElements(logArr, log, 0);
    env->ReleaseByteArrayElements(maskArr, mask, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_popMaskLog(
        JNIEnv* env, jclass, jbyteArray maskArr, jshortArray logArr, jint length, jint undo) {
    jbyte* mask = env->GetByteArrayElements(maskArr, nullptr);
    jshort* log = env->GetShortArrayElements(logArr, nullptr);
    for (int i = 0; i < length; i++) {
        mask[i] = (jbyte) (((uint16_t) log[i] >> (4 * undo)) & 0xF);
    }
    env->ReleaseShortArrayElements(logArr, log, JNI_ABORT);
    env->ReleaseByteArrayElements(maskArr, mask, 0);
}

// strokeMask: 1 under select strokes, 0 under erase strokes, 0xFF untouched. selectMode 0 is
// select, 1 erase.
JNIEXPORT jboolean JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_imageSelect(
        JNIEnv* env, jclass, jintArray imageArr, jint width, jint height, jbyteArray maskArr,
        jbyteArray strokeArr, jint selectMode, jboolean edgeDetect, jobject roiRect,
        jobjectArray invalidRoiArr) {
    cv::Rect roi = readRect(env, roiRect, width, height);
    if (roi.empty()) return JNI_FALSE;
    jbyte* mask = env->GetByteArrayElements(maskArr, nullptr);
    jbyte* stroke = env->GetByteArrayElements(strokeArr, nullptr);
    cv::Mat before(roi.height, roi.width, CV_8UC1);
    cv::Mat labels(roi.height, roi.width, CV_8UC1);
    bool hasForeground = false, hasBackground = false;
    for (int y = 0; y < roi.height; y++) {
        for (int x = 0; x < roi.width; x++) {
            int i = (roi.y + y) * width + roi.x + x;
            uint8_t label = (uint8_t) mask[i];
            before.at<uint8_t>(y, x) = label;
            uint8_t mark = (uint8_t) stroke[i];
            if (mark == 1) label = cv::GC_FGD;
            else if (mark == 0) label = cv::GC_BGD;
            labels.at<uint8_t>(y, x) = label;
            if (isForeground(label)) hasForeground = true;
            else hasBackground = true;
        }
    }

    if (edgeDetect && hasForeground && hasBackground) {
        jint* image = env->GetIntArrayElements(imageArr, nullptr);
        cv::Mat colours(roi.height, roi.width, CV_8UC3);
        for (int y = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++) {
                uint32_t argb = (uint32_t) image[(roi.y + y) * width + roi.x + x];
                colours.at<cv::Vec3b>(y, x) = cv::Vec3b(argb & 0xFF, (argb >> 8) & 0xFF, (argb >> 16) & 0xFF);
            }
        }
        env->ReleaseIntArrayElements(imageArr, image, JNI_ABORT);
        cv::Mat result = labels.clone();
        cv::Mat bgdModel, fgdModel;
        cv::grabCut(colours, result, cv::Rect(), bgdModel, fgdModel, 1, cv::GC_INIT_WITH_MASK);
        for (int y = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++) {
                uint8_t mark = (uint8_t) stroke[(roi.y + y) * width + roi.x + x];
                if (mark == 0 || mark == 1) continue;
                bool wasForeground = isForeground(labels.at<uint8_t>(y, x));
                bool isForegroundNow = isForeground(result.at<uint8_t>(y, x));
                if (selectMode == 0 && !wasForeground && isForegroundNow) {
                    labels.at<uint8_t>(y, x) = cv::GC_PR_FGD;
                } else if (selectMode == 1 && wasForeground && !isForegroundNow) {
                    labels.at<uint8_t>(y, x) = cv::GC_PR_BGD;
                }
            }
        }
    }

    int minX = roi.width, minY = roi.height, maxX = -1, maxY = -1;
    for (int y = 0; y < roi.height; y++) {
        for (int x = 0; x < roi.width; x++) {
            uint8_t label = labels.at<uint8_t>(y, x);
            if (label == before.at<uint8_t>(y, x)) continue;
            mask[(roi.y + y) * width + roi.x + x] = (jbyte) label;
            minX = std::min(minX, x);
            minY = std::min(minY, y);
            maxX = std::max(maxX, x);
            maxY = std::max(maxY, y);
        }
    }
    env->ReleaseByteArrayElements(strokeArr, stroke, JNI_ABORT);
    env->ReleaseByteArrayElements(maskArr, mask, 0);
    if (maxX < 0) return JNI_FALSE;
    writeRect(env, env->GetObjectArrayElement(invalidRoiArr, 0),
              cv::Rect(roi.x + minX, roi.y + minY, maxX - minX + 1, maxY - minY + 1));
    return JNI_TRUE;
}

// ARGB pixels with alpha's values as their alpha; with autoCrop, only the bounding box of
// alpha > 0, its top-left written to point[0]. No such pixel gives size 0 and an empty array.
JNIEXPORT jintArray JNICALL Java_com_ralranix_imageeraser_OpenCVWrapperLib_imageWithAlpha(
        JNIEnv* env, jclass, jintArray imageArr, jint width, jint height, jbyteArray alphaArr,
        jboolean autoCrop, jobjectArray pointArr, jintArray widthOutArr, jintArray heightOutArr) {
    jbyte* alpha = env->GetByteArrayElements(alphaArr, nullptr);
    cv::Rect box(0, 0, width, height);
    if (autoCrop) {
        cv::Mat alphaMat(height, width, CV_8UC1, alpha);
        std::vector<cv::Point> points;
        cv::findNonZero(alphaMat, points);
        box = points.empty() ? cv::Rect() : cv::boundingRect(points);
    }
    jint* image = env->GetIntArrayElements(imageArr, nullptr);
    std::vector<jint> pixels((size_t) box.width * box.height);
    for (int y = 0; y < box.height; y++) {
        for (int x = 0; x < box.width; x++) {
            int i = (box.y + y) * width + box.x + x;
            pixels[(size_t) y * box.width + x] =
                    (jint) (((uint32_t) image[i] & 0xFFFFFF) | ((uint32_t) (uint8_t) alpha[i] << 24));
        }
    }
    env->ReleaseIntArrayElements(imageArr, image, JNI_ABORT);
    env->ReleaseByteArrayElements(alphaArr, alpha, JNI_ABORT);

    jobject point = env->GetObjectArrayElement(pointArr, 0);
    jclass pointClass = env->GetObjectClass(point);
    env->SetIntField(point, env->GetFieldID(pointClass, "x", "I"), box.x);
    env->SetIntField(point, env->GetFieldID(pointClass, "y", "I"), box.y);
    jint w = box.width, h = box.height;
    env->SetIntArrayRegion(widthOutArr, 0, 1, &w);
    env->SetIntArrayRegion(heightOutArr, 0, 1, &h);
    jintArray out = env->NewIntArray((jsize) pixels.size());
    env->SetIntArrayRegion(out, 0, (jsize) pixels.size(), pixels.data());
    return out;
}

}  // extern "C"
