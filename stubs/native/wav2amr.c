/* Stands in for the native library wav2amr (libwav2amr.so) loaded by
 * com.caltarex.converter.nxtranscoder.audio.Wav2Amr: implements its native
 * byte[] convert(byte[] data, int length), encoding a RIFF WAV of 16-bit PCM,
 * 8 kHz, mono into an AMR-NB file ("#!AMR\n" + frames) through libopencore-amrnb. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <opencore-amrnb/interf_enc.h>

static unsigned le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (unsigned) p[3] << 24; }

JNIEXPORT jbyteArray JNICALL Java_com_caltarex_converter_nxtranscoder_audio_Wav2Amr_convert___3BI
		(JNIEnv *env, jobject self, jbyteArray data, jint length) {
	jbyteArray result = NULL;
	if (length > (*env)->GetArrayLength(env, data)) length = (*env)->GetArrayLength(env, data);
	if (length < 12) return NULL;
	unsigned char *in = malloc(length);
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) in);
	if (memcmp(in, "RIFF", 4) || memcmp(in + 8, "WAVE", 4)) goto done;
	/* walk the chunks up to "data" */
	size_t pos = 12, size = 0;
	int found = 0;
	while (!found && pos + 8 <= (size_t) length) {
		size = le32(in + pos + 4);
		found = !memcmp(in + pos, "data", 4);
		pos += 8 + (found ? 0 : size + (size & 1));
	}
	if (!found) goto done;
	if (size > length - pos) size = length - pos;
	size_t samples = size / 2, frames = (samples + 159) / 160;
	unsigned char *out = malloc(6 + frames * 32);
	memcpy(out, "#!AMR\n", 6);
	size_t n = 6;
	void *enc = Encoder_Interface_init(0);
	for (size_t f = 0; f < frames; f++) {
		short speech[160] = {0};
		for (size_t i = 0; i < 160 && f * 160 + i < samples; i++) {
			const unsigned char *s = in + pos + 2 * (f * 160 + i);
			speech[i] = (short) (s[0] | s[1] << 8);
		}
		n += Encoder_Interface_Encode(enc, MR122, speech, out + n, 0);
	}
	Encoder_Interface_exit(enc);
	result = (*env)->NewByteArray(env, n);
	if (result) (*env)->SetByteArrayRegion(env, result, 0, n, (jbyte *) out);
	free(out);
done:
	free(in);
	return result;
}
