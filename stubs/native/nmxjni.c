/*
 * Stand-in for the maker's native libraries nmxqjni and nmxlvjni, which can't
 * be had. It gives only the natives that the project's Java code calls.
 * The build compiles this file into libnmxqjni.so; libnmxlvjni.so is an empty
 * library that needs libnmxqjni.so, so both share one set of handles.
 * Java finds them with -Djava.library.path=target/native.
 *
 * Watchdog: the watchdog is a device. This stand-in is a plain one: it never
 * opens (the handle stays 0), takes hits and closes without doing anything,
 * and never sees a kill event.
 *
 * Ring buffers: files in a layout of this stand-in's own, all numbers little-endian.
 *   NAQS data ring buffer (Naqs32DataRbfReader), made by stubs/make_naqs_rbf.py:
 *     "NAQSXRB1", int maxIndex, int headIndex, int tailIndex, int maxSamples,
 *     char network[16], then maxIndex+1 blocks of
 *     double startTime, double sampleRate, int numSamples, int samples[maxSamples].
 *   Packet ring buffer (RbfWrapper): "PKTRBF01", int fileTag, int capacity,
 *     int packetSize, int count, int next, int serialNo, int type, char network[16],
 *     then capacity slots of int length, byte packet[packetSize]. A packet's
 *     time is the int at its byte 1 (an NMX packet without its OSN).
 * A handle is an index into this stand-in's own tables, 0 meaning failure.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_HANDLES 64
#define NAQS_HEADER 40
#define PKT_HEADER 52
#define NETWORK_LEN 16

typedef struct { FILE *file; int tag; int cursor; } RingBuffer;
typedef struct { int used; double start, rate; int count; int *samples; } XBlock;
typedef struct { int used; char network[NETWORK_LEN + 1]; } YHeader;

static RingBuffer buffers[MAX_HANDLES];
static XBlock xblocks[MAX_HANDLES];
static YHeader yfiles[MAX_HANDLES];

/* ---------------------------------------------------------------- Watchdog */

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

/* ------------------------------------------------------------ file helpers */

static int readInt(FILE *f, long offset)
{
    unsigned char b[4] = {0};
    fseek(f, offset, SEEK_SET);
    if (fread(b, 1, 4, f) != 4)
        return 0;
    return (int)(b[0] | b[1] << 8 | b[2] << 16 | (unsigned)b[3] << 24);
}

static void writeInt(FILE *f, long offset, int value)
{
    unsigned char b[4] = {value, value >> 8, value >> 16, value >> 24};
    fseek(f, offset, SEEK_SET);
    fwrite(b, 1, 4, f);
}

static double readDouble(FILE *f, long offset)
{
    unsigned char b[8] = {0};
    unsigned long long bits = 0;
    double value;
    int i;
    fseek(f, offset, SEEK_SET);
    if (fread(b, 1, 8, f) != 8)
        return 0;
    for (i = 7; i >= 0; i--)
        bits = bits << 8 | b[i];
    memcpy(&value, &bits, 8);
    return value;
}

static int handleOf(JNIEnv *env, jobject self)
{
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "I");
    int h = (*env)->GetIntField(env, self, id);
    return (h > 0 && h < MAX_HANDLES && buffers[h].file) ? h : 0;
}

static void setHandle(JNIEnv *env, jobject self, int h)
{
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "I");
    (*env)->SetIntField(env, self, id, h);
}

/* Opens the file if its first 8 bytes are the magic; returns a handle or 0. */
static int openFile(JNIEnv *env, jstring name, const char *magic, const char *mode)
{
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(path, mode);
    char head[8];
    int h;
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!f)
        return 0;
    if (fread(head, 1, 8, f) != 8 || memcmp(head, magic, 8) != 0) {
        fclose(f);
        return 0;
    }
    for (h = 1; h < MAX_HANDLES && buffers[h].file; h++)
        ;
    if (h == MAX_HANDLES) {
        fclose(f);
        return 0;
    }
    buffers[h].file = f;
    buffers[h].cursor = 0;
    return h;
}

static jint closeHandle(JNIEnv *env, jobject self)
{
    int h = handleOf(env, self);
    if (!h)
        return 1;
    fclose(buffers[h].file);
    buffers[h].file = NULL;
    setHandle(env, self, 0);
    return 0;
}

static jint newYHeader(FILE *f, long offset)
{
    int y;
    for (y = 1; y < MAX_HANDLES && yfiles[y].used; y++)
        ;
    if (y == MAX_HANDLES)
        return 0;
    memset(&yfiles[y], 0, sizeof(YHeader));
    fseek(f, offset, SEEK_SET);
    if (fread(yfiles[y].network, 1, NETWORK_LEN, f) != NETWORK_LEN)
        return 0;
    yfiles[y].used = 1;
    return y;
}

/* --------------------------------------------- Naqs32DataRbfReader (nmxlvjni) */

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_openRingBuffer(JNIEnv *env, jobject self, jstring name)
{
    int h = openFile(env, name, "NAQSXRB1", "rb");
    setHandle(env, self, h);
    return h ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_closeRingBuffer(JNIEnv *env, jobject self)
{
    return closeHandle(env, self);
}

static jlong naqsField(JNIEnv *env, jobject self, long offset)
{
    int h = handleOf(env, self);
    return h ? readInt(buffers[h].file, offset) : 0;
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getMaxIndex(JNIEnv *env, jobject self)
{
    return naqsField(env, self, 8);
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getHeadIndex(JNIEnv *env, jobject self)
{
    return naqsField(env, self, 12);
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getTailIndex(JNIEnv *env, jobject self)
{
    return naqsField(env, self, 16);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_readYFileHeader(JNIEnv *env, jobject self)
{
    int h = handleOf(env, self);
    return h ? newYHeader(buffers[h].file, 24) : 0;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_newXBlock(JNIEnv *env, jobject self)
{
    int x;
    for (x = 1; x < MAX_HANDLES && xblocks[x].used; x++)
        ;
    if (x == MAX_HANDLES)
        return 0;
    memset(&xblocks[x], 0, sizeof(XBlock));
    xblocks[x].used = 1;
    return x;
}

static XBlock *xblockOf(int x)
{
    return (x > 0 && x < MAX_HANDLES && xblocks[x].used) ? &xblocks[x] : NULL;
}

JNIEXPORT void JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_freeXBlock(JNIEnv *env, jobject self, jint x)
{
    XBlock *block = xblockOf(x);
    if (block) {
        free(block->samples);
        block->samples = NULL;
        block->used = 0;
    }
}

JNIEXPORT jboolean JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_extractXBlock(JNIEnv *env, jobject self, jint x, jlong index)
{
    int h = handleOf(env, self);
    XBlock *block = xblockOf(x);
    FILE *f;
    long slot;
    int maxSamples, i;
    if (!h || !block || index < 0 || index > readInt(buffers[h].file, 8))
        return JNI_FALSE;
    f = buffers[h].file;
    maxSamples = readInt(f, 20);
    slot = NAQS_HEADER + index * (20L + 4L * maxSamples);
    block->start = readDouble(f, slot);
    block->rate = readDouble(f, slot + 8);
    block->count = readInt(f, slot + 16);
    if (block->count < 0 || block->count > maxSamples)
        return JNI_FALSE;
    free(block->samples);
    block->samples = malloc(sizeof(int) * (block->count + 1));
    for (i = 0; i < block->count; i++)
        block->samples[i] = readInt(f, slot + 20 + 4L * i);
    return JNI_TRUE;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getStartTimeOfThisXBlock(JNIEnv *env, jobject self, jint x)
{
    XBlock *block = xblockOf(x);
    return block ? block->start : 0;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getEndTimeOfThisXBlock(JNIEnv *env, jobject self, jint x)
{
    XBlock *block = xblockOf(x);
    return (block && block->rate > 0) ? block->start + block->count / block->rate : 0;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getNumberOfSamplesOfThisXBlock(JNIEnv *env, jobject self, jint x)
{
    XBlock *block = xblockOf(x);
    return block ? block->count : 0;
}

JNIEXPORT jdouble JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getSampleRateOfThisXBlock(JNIEnv *env, jobject self, jint x)
{
    XBlock *block = xblockOf(x);
    return block ? block->rate : 0;
}

JNIEXPORT jintArray JNICALL Java_ca_syberia_acq_Naqs32DataRbfReader_getSamplesOfThisXBlock(JNIEnv *env, jobject self, jint x)
{
    XBlock *block = xblockOf(x);
    int count = block ? block->count : 0;
    jintArray samples = (*env)->NewIntArray(env, count);
    if (count > 0)
        (*env)->SetIntArrayRegion(env, samples, 0, count, (jint *)block->samples);
    return samples;
}

/* --------------------------------------------------- YFile header (nmxqjni) */

static YHeader *yfileOf(JNIEnv *env, jobject self)
{
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "I");
    int y = (*env)->GetIntField(env, self, id);
    return (y > 0 && y < MAX_HANDLES && yfiles[y].used) ? &yfiles[y] : NULL;
}

JNIEXPORT jstring JNICALL Java_ca_syberia_acq_YFile_getNetworkID(JNIEnv *env, jobject self)
{
    YHeader *header = yfileOf(env, self);
    return (*env)->NewStringUTF(env, header ? header->network : "");
}

JNIEXPORT void JNICALL Java_ca_syberia_acq_YFile_dispose(JNIEnv *env, jobject self)
{
    YHeader *header = yfileOf(env, self);
    if (header)
        header->used = 0;
    setHandle(env, self, 0);
}

/* -------------------------------------------------------- RbfWrapper (nmxqjni) */

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_openRingBuffer(JNIEnv *env, jobject self, jstring name, jint fileTag)
{
    int h = openFile(env, name, "PKTRBF01", "r+b");
    if (h && readInt(buffers[h].file, 8) != fileTag) {
        fclose(buffers[h].file);
        buffers[h].file = NULL;
        h = 0;
    }
    setHandle(env, self, h);
    return h ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_createRingBuffer(JNIEnv *env, jobject self, jstring name,
    jint size, jint serialNo, jint type, jint yflSize, jint fileTag)
{
    const char *path;
    FILE *f;
    char blank[NETWORK_LEN] = {0};
    if (size <= 0)
        return 1;
    path = (*env)->GetStringUTFChars(env, name, NULL);
    f = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (!f)
        return 1;
    fwrite("PKTRBF01", 1, 8, f);
    writeInt(f, 8, fileTag);
    writeInt(f, 12, size);
    writeInt(f, 16, 17 * 60); /* the largest NMX packet: a header and 59 bundles */
    writeInt(f, 20, 0);
    writeInt(f, 24, 0);
    writeInt(f, 28, serialNo);
    writeInt(f, 32, type);
    fseek(f, 36, SEEK_SET);
    fwrite(blank, 1, NETWORK_LEN, f);
    fclose(f);
    return Java_ca_syberia_acq_RbfWrapper_openRingBuffer(env, self, name, fileTag);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_closeRingBuffer(JNIEnv *env, jobject self)
{
    return closeHandle(env, self);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_getPacketSize(JNIEnv *env, jobject self)
{
    int h = handleOf(env, self);
    return h ? readInt(buffers[h].file, 16) : 0;
}

static long slotOf(FILE *f, int index)
{
    return PKT_HEADER + (long)index * (4 + readInt(f, 16));
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_addPacket(JNIEnv *env, jobject self, jbyteArray packet)
{
    int h = handleOf(env, self);
    FILE *f;
    int length, capacity, count, next;
    jbyte *bytes;
    if (!h)
        return -1;
    f = buffers[h].file;
    length = (*env)->GetArrayLength(env, packet);
    capacity = readInt(f, 12);
    if (length > readInt(f, 16))
        return -1;
    count = readInt(f, 20);
    next = readInt(f, 24);
    writeInt(f, slotOf(f, next), length);
    bytes = (*env)->GetByteArrayElements(env, packet, NULL);
    fwrite(bytes, 1, length, f);
    (*env)->ReleaseByteArrayElements(env, packet, bytes, JNI_ABORT);
    writeInt(f, 20, count < capacity ? count + 1 : capacity);
    writeInt(f, 24, (next + 1) % capacity);
    fflush(f);
    return 0;
}

static int oldestEntry(FILE *f)
{
    return readInt(f, 20) < readInt(f, 12) ? 0 : readInt(f, 24);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_getNewestEntry(JNIEnv *env, jobject self)
{
    int h = handleOf(env, self);
    FILE *f;
    if (!h || readInt(buffers[h].file, 20) == 0)
        return -1;
    f = buffers[h].file;
    return (readInt(f, 24) + readInt(f, 12) - 1) % readInt(f, 12);
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_RbfWrapper_getIndexTime(JNIEnv *env, jobject self, jint index)
{
    int h = handleOf(env, self);
    if (!h || index < 0 || index >= readInt(buffers[h].file, 20))
        return 0;
    return (unsigned int)readInt(buffers[h].file, slotOf(buffers[h].file, index) + 4 + 1);
}

JNIEXPORT jlong JNICALL Java_ca_syberia_acq_RbfWrapper_getStartTime(JNIEnv *env, jobject self)
{
    int h = handleOf(env, self);
    if (!h || readInt(buffers[h].file, 20) == 0)
        return 0;
    return Java_ca_syberia_acq_RbfWrapper_getIndexTime(env, self, oldestEntry(buffers[h].file));
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_readYFileHeader(JNIEnv *env, jobject self)
{
    int h = handleOf(env, self);
    return h ? newYHeader(buffers[h].file, 36) : 0;
}

/* Copies the next packet from the cursor on whose time is within the times; 0 if found. */
static jint findPacket(JNIEnv *env, jobject self, jbyteArray packet, jlong startTime, jlong endTime)
{
    int h = handleOf(env, self);
    FILE *f;
    int count, capacity, index, length;
    long slot;
    jlong time;
    jbyte *bytes;
    if (!h)
        return 1;
    f = buffers[h].file;
    count = readInt(f, 20);
    capacity = readInt(f, 12);
    while (buffers[h].cursor < count) {
        index = (oldestEntry(f) + buffers[h].cursor++) % capacity;
        slot = slotOf(f, index);
        time = (unsigned int)readInt(f, slot + 4 + 1);
        if (time < startTime || time > endTime)
            continue;
        length = readInt(f, slot);
        if (length > (*env)->GetArrayLength(env, packet))
            return 1;
        bytes = (*env)->GetByteArrayElements(env, packet, NULL);
        memset(bytes, 0, (*env)->GetArrayLength(env, packet));
        fseek(f, slot + 4, SEEK_SET);
        if (fread(bytes, 1, length, f) != (size_t)length) {
            (*env)->ReleaseByteArrayElements(env, packet, bytes, JNI_ABORT);
            return 1;
        }
        (*env)->ReleaseByteArrayElements(env, packet, bytes, 0);
        return 0;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_findFirstPacket(JNIEnv *env, jobject self, jbyteArray packet, jlong startTime, jlong endTime)
{
    int h = handleOf(env, self);
    if (h)
        buffers[h].cursor = 0;
    return findPacket(env, self, packet, startTime, endTime);
}

JNIEXPORT jint JNICALL Java_ca_syberia_acq_RbfWrapper_findNextPacket(JNIEnv *env, jobject self, jbyteArray packet, jlong startTime, jlong endTime)
{
    return findPacket(env, self, packet, startTime, endTime);
}
