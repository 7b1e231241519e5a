// native-lib: the JNI side of com.belsalix.module.util.deviceinfo.
// Ids are derived from the inputs only (FNV-1a, 128 bits as 32 hex digits): the same inputs give
// the same id, the source type (0 utdid, 1 telephony id) and the kind (v2, v3, sign) are part of
// what is hashed, so each gives its own value. No key, no network.
#include <jni.h>
#include <cstdint>
#include <cstdio>
#include <string>

static uint64_t fnv1a(const std::string &s, uint64_t h) {
    for (unsigned char c : s) {
        h ^= c;
        h *= 0x100000001b3ULL;
    }
    return h;
}

static jstring digest(JNIEnv *env, const std::string &s) {
    char out[33];
    snprintf(out, sizeof(out), "%016llx%016llx",
             (unsigned long long) fnv1a(s, 0xcbf29ce484222325ULL),
             (unsigned long long) fnv1a(s + "#", 0x84222325cbf29ce4ULL));
    return env->NewStringUTF(out);
}

static std::string text(JNIEnv *env, jstring js) {
    if (js == nullptr) {
        return "";
    }
    const char *chars = env->GetStringUTFChars(js, nullptr);
    std::string s(chars);
    env->ReleaseStringUTFChars(js, chars);
    return s;
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getDeviceSignFromJNI(JNIEnv *env, jobject, jint type, jstring deviceid) {
    return digest(env, "sign|" + std::to_string(type) + "|" + text(env, deviceid));
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getV3DeviceIDFromJNI(JNIEnv *env, jobject, jint type, jstring deviceid) {
    return digest(env, "v3|" + std::to_string(type) + "|" + text(env, deviceid));
}

extern "C" JNIEXPORT jstring JNICALL
Java_com_belsalix_module_util_deviceinfo_getV2DeviceIDFromJNI(JNIEnv *env, jobject, jstring uuid, jstring utdid) {
    return digest(env, "v2|" + text(env, uuid) + "|" + text(env, utdid));
}
