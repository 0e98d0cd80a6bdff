/*
 * Native part of codecs/SpeexJni: a wideband (16 kHz, 320-sample frames) Speex encoder over
 * libspeex. CodecFactory keeps one codec at a time and closes the old one before opening the next,
 * so the encoder is one shared state, guarded by a mutex because encoding workers of successive
 * steps may overlap.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static void *encoder = NULL;
static SpeexBits bits;

static int frame_size(void)
{
    int size = 0;
    speex_mode_query(speex_lib_get_mode(SPEEX_MODEID_WB), SPEEX_MODE_FRAME_SIZE, &size);
    return size;
}

static void destroy_encoder(void)
{
    if (encoder != NULL) {
        speex_encoder_destroy(encoder);
        speex_bits_destroy(&bits);
        encoder = NULL;
    }
}

/* Opens the encoder at the given quality (0-10); returns 0, or -1 if it can't be created. */
JNIEXPORT jint JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_open(JNIEnv *env, jobject self, jint quality)
{
    int q = quality;
    pthread_mutex_lock(&lock);
    destroy_encoder();
    encoder = speex_encoder_init(speex_lib_get_mode(SPEEX_MODEID_WB));
    if (encoder != NULL) {
        speex_encoder_ctl(encoder, SPEEX_SET_QUALITY, &q);
        speex_bits_init(&bits);
    }
    pthread_mutex_unlock(&lock);
    return encoder != NULL ? 0 : -1;
}

/* Samples per frame. */
JNIEXPORT jint JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_getEncoderFrameSize(JNIEnv *env, jobject self)
{
    return frame_size();
}

/* Encodes one frame from in[inStart] into out[outStart]; returns the bytes written (0 when the
 * encoder is closed or the arrays are too short). */
JNIEXPORT jint JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_encode(JNIEnv *env, jobject self,
        jshortArray in, jint inStart, jbyteArray out, jint outStart)
{
    spx_int16_t pcm[640];
    char encoded[640];
    int size = frame_size();
    int written = 0;
    int room = (*env)->GetArrayLength(env, out) - outStart;

    if (inStart < 0 || outStart < 0 || room <= 0 || size > 640
            || (*env)->GetArrayLength(env, in) - inStart < size) {
        return 0;
    }
    (*env)->GetShortArrayRegion(env, in, inStart, size, pcm);
    pthread_mutex_lock(&lock);
    if (encoder != NULL) {
        speex_bits_reset(&bits);
        speex_encode_int(encoder, pcm, &bits);
        written = speex_bits_write(&bits, encoded, room < 640 ? room : 640);
    }
    pthread_mutex_unlock(&lock);
    if (written > 0) {
        (*env)->SetByteArrayRegion(env, out, outStart, written, (const jbyte *) encoded);
    }
    return written;
}

JNIEXPORT void JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_close(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    destroy_encoder();
    pthread_mutex_unlock(&lock);
}
