/* Stands in for the native library amr2wav (libamr2wav.so) loaded by
 * com.caltarex.converter.nxtranscoder.audio.Amr2Wav: implements its native
 * byte[] convert(byte[] data, int length), decoding an AMR-NB file ("#!AMR\n" + frames)
 * into a RIFF WAV of 8 kHz 16-bit mono PCM through libopencore-amrnb. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <opencore-amrnb/interf_dec.h>

/* frame payload bytes by frame type (after the one-byte header) */
static const int SIZES[16] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

static void put32(unsigned char *p, unsigned v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

JNIEXPORT jbyteArray JNICALL Java_com_caltarex_converter_nxtranscoder_audio_Amr2Wav_convert___3BI
		(JNIEnv *env, jobject self, jbyteArray data, jint length) {
	jbyteArray result = NULL;
	if (length > (*env)->GetArrayLength(env, data)) length = (*env)->GetArrayLength(env, data);
	if (length < 6) return NULL;
	unsigned char *in = malloc(length);
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) in);
	if (memcmp(in, "#!AMR\n", 6)) goto done;
	/* count the whole frames first; each decodes to 160 samples */
	size_t frames = 0;
	int end = 6;
	while (end < length && end + 1 + SIZES[(in[end] >> 3) & 0x0f] <= length) {
		end += 1 + SIZES[(in[end] >> 3) & 0x0f];
		frames++;
	}
	unsigned char *out = malloc(44 + frames * 320);
	size_t n = 44;
	void *dec = Decoder_Interface_init();
	for (int pos = 6; pos < end; ) {
		int size = 1 + SIZES[(in[pos] >> 3) & 0x0f];
		short pcm[160];
		Decoder_Interface_Decode(dec, in + pos, pcm, 0);
		for (int i = 0; i < 160; i++, n += 2) {
			out[n] = pcm[i];
			out[n + 1] = pcm[i] >> 8;
		}
		pos += size;
	}
	Decoder_Interface_exit(dec);
	memcpy(out, "RIFF\0\0\0\0WAVEfmt ", 16);
	put32(out + 4, n - 8);
	put32(out + 16, 16);
	put32(out + 20, 1 | 1 << 16);          /* PCM, 1 channel */
	put32(out + 24, 8000);
	put32(out + 28, 16000);
	put32(out + 32, 2 | 16 << 16);         /* block align 2, 16 bits */
	memcpy(out + 36, "data", 4);
	put32(out + 40, n - 44);
	result = (*env)->NewByteArray(env, n);
	if (result) (*env)->SetByteArrayRegion(env, result, 0, n, (jbyte *) out);
	free(out);
done:
	free(in);
	return result;
}
