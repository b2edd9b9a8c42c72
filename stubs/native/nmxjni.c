/*
 * Stand-in for the maker's native libraries nmxqjni and nmxlvjni, which can't
 * be had. It gives only the natives that the project's Java code calls.
 * The build compiles this one file into libnmxqjni.so and libnmxlvjni.so;
 * Java finds them with -Djava.library.path=target/native.
 *
 * Watchdog: the watchdog is a device. This stand-in is a plain one: it never
 * opens (the handle stays 0), takes hits and closes without doing anything,
 * and never sees a kill event.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_ca_syberia_acq_Watchdog_open(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_ca_syberia_acq_Watchdog_close(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_ca_syberia_acq_Watchdog_hitWatchdog(JNIEnv *env, jobject self)
{
}

JNIEXPORT jboolean JNICALL Java_ca_syberia_acq_Watchdog_monitorKillEvent(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}
