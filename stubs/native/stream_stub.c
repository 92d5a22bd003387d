/*
 * Stand-in for the native video engine (libstream_S2.so: RTSP client and decoders), which can't be
 * had. It implements every native method of nbstreamJNI so that the Java wrappers run unchanged:
 * - records for stVideoInfo, stAudioInfo and stEventInfo with their getters and setters;
 * - a CNBStream of N channels. open refuses a null or empty address, a playback start time that
 *   isn't yyyyMMddTHHmmss in ASCII digits, or a channel out of range (-100012), and an open channel
 *   (-100014); play, pause and close on a channel that isn't open give -100013. Nothing connects
 *   anywhere: the address is not parsed.
 * - while a channel plays, its worker thread (attached to the JVM as a daemon) delivers about five
 *   frames a second through the SWIG director video callback: one solid colour per channel, at the
 *   channel's display size (320x240 until setDisplaySize gives one), in the colour format set
 *   (RGB565 unless setColorFormat says otherwise, as the views wrap frames in RGB_565 bitmaps).
 *   Timestamps are seconds from the start time given at open; they rise from the position given to
 *   play at the given speed. A playback channel stops after the frame stamped with its end time.
 * - a channel opened with its audio track also delivers, after each frame, 0.2 s of silence (8 kHz,
 *   16-bit mono) through the director audio callback. The only event is the pause one; MediaStream
 *   reports open, play and close results.
 * - CNBUtil: the temporary random string is the machine id (or the host name), so it is the same
 *   on every launch; the colour conversions work on raw buffers.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_samsung_techwin_ipolis_stream_nbstreamJNI_##name
#define SA JNIEnv *env, jclass cls
#define PTR(T, p) ((T *)(intptr_t)(p))

enum { E_ARG = -100012, E_NOTOPEN = -100013, E_OPEN = -100014, E_THREAD = -1 };
enum { FMT_UNKNOWN, FMT_RGB24, FMT_RGB565, FMT_RGBA, FMT_YUV420P };
enum { CLOSED, OPEN, CLOSING };

typedef struct { int ch, handle, ow, oh, w, h; double ts; int size; unsigned char data[]; } Video;
typedef struct { int ch, handle, rate, channels, fmt; double ts; int size; unsigned char data[]; } Audio;
typedef struct { int ch, handle, media, type, info; } Event;
typedef struct { jobject self; int weak; } Callback;

struct Stream;
typedef struct {
	struct Stream *s;
	pthread_t th;
	int idx, state, quit, playing, ended, handle, w, h, speed, has_start, audio;
	double base, t0, end;
	time_t start;
} Chan;

typedef struct Stream {
	pthread_mutex_t mu;
	pthread_cond_t cv;
	jobject cb[3];
	int fmt, n;
	Chan ch[];
} Stream;

static JavaVM *vm;
static jclass jni_cls;
static jmethodID mid_video, mid_audio, mid_event;
static const unsigned colours[] = { 0x3060c0, 0x30a050, 0xc04040, 0xc0a030, 0x8040b0, 0x30a0a0, 0xc07030, 0x909090 };

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

static double pos(Chan *c)
{
	return c->playing ? c->base + c->speed * (now() - c->t0) : c->base;
}

static int parse_time(JNIEnv *env, jstring js, time_t *out)
{
	struct tm tm = { 0 };
	const char *p;
	int ok;
	if (!js || !(p = (*env)->GetStringUTFChars(env, js, NULL)))
		return 0;
	ok = sscanf(p, "%4d%2d%2dT%2d%2d%2d", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min, &tm.tm_sec) == 6;
	(*env)->ReleaseStringUTFChars(env, js, p);
	tm.tm_year -= 1900;
	tm.tm_mon -= 1;
	if (ok)
		*out = timegm(&tm);
	return ok;
}

static int yv(int r, int g, int b) { return ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16; }
static int uv(int r, int g, int b) { return ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128; }
static int vv(int r, int g, int b) { return ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128; }
static unsigned char clip(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

static int frame_size(int fmt, int w, int h)
{
	switch (fmt) {
	case FMT_RGB24: return w * h * 3;
	case FMT_RGBA: return w * h * 4;
	case FMT_YUV420P: return w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
	default: return w * h * 2;
	}
}

static void fill(unsigned char *d, int fmt, int w, int h, unsigned rgb)
{
	int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255, n = w * h, bpp = 4, i;
	unsigned char px[4] = { r, g, b, 255 };
	if (fmt == FMT_YUV420P) {
		int c = ((w + 1) / 2) * ((h + 1) / 2);
		memset(d, yv(r, g, b), n);
		memset(d + n, uv(r, g, b), c);
		memset(d + n + c, vv(r, g, b), c);
		return;
	}
	if (fmt == FMT_RGB24)
		bpp = 3;
	else if (fmt != FMT_RGBA) {
		unsigned v = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
		px[0] = v & 255;
		px[1] = v >> 8;
		bpp = 2;
	}
	for (i = 0; i < n; i++)
		memcpy(d + i * bpp, px, bpp);
}

/* One per open channel: while it plays, a frame now and then every 200 ms (sooner after a new play). */
static void *worker(void *arg)
{
	Chan *c = arg;
	Stream *s = c->s;
	JNIEnv *env;
	char name[32];
	JavaVMAttachArgs aa = { JNI_VERSION_1_6, name, NULL };
	snprintf(name, sizeof name, "stream-ch%d", c->idx);
	if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, &aa) != JNI_OK)
		return NULL;
	pthread_mutex_lock(&s->mu);
	while (!c->quit) {
		struct timespec t;
		Video *v, rec;
		Audio *a;
		jobject cb, acb;
		double t0 = c->t0;
		int fmt = s->fmt;
		if (!c->playing || c->ended) {
			pthread_cond_wait(&s->cv, &s->mu);
			continue;
		}
		rec = (Video){ c->idx, c->handle, c->w, c->h, c->w, c->h, pos(c), frame_size(fmt, c->w, c->h) };
		if (c->end >= 0 && rec.ts >= c->end) {
			rec.ts = c->end;
			c->ended = 1;
		}
		cb = s->cb[0] ? (*env)->NewLocalRef(env, s->cb[0]) : NULL;
		acb = c->audio && s->cb[1] ? (*env)->NewLocalRef(env, s->cb[1]) : NULL;
		pthread_mutex_unlock(&s->mu);
		if (cb && (v = malloc(sizeof *v + rec.size))) {
			*v = rec;
			fill(v->data, fmt, v->w, v->h, colours[c->idx % 8]);
			(*env)->CallStaticVoidMethod(env, jni_cls, mid_video, cb, (jlong)(intptr_t)v);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			free(v);
		}
		if (cb)
			(*env)->DeleteLocalRef(env, cb);
		if (acb && (a = calloc(1, sizeof *a + 3200))) {
			*a = (Audio){ c->idx, rec.handle, 8000, 1, 1, rec.ts, 3200 };
			(*env)->CallStaticVoidMethod(env, jni_cls, mid_audio, acb, (jlong)(intptr_t)a);
			if ((*env)->ExceptionCheck(env))
				(*env)->ExceptionClear(env);
			free(a);
		}
		if (acb)
			(*env)->DeleteLocalRef(env, acb);
		clock_gettime(CLOCK_REALTIME, &t);
		if ((t.tv_nsec += 200000000) >= 1000000000) {
			t.tv_sec++;
			t.tv_nsec -= 1000000000;
		}
		pthread_mutex_lock(&s->mu);
		while (!c->quit && c->playing && c->t0 == t0 && pthread_cond_timedwait(&s->cv, &s->mu, &t) == 0)
			;
	}
	pthread_mutex_unlock(&s->mu);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static Chan *chan(jlong p, int ch)
{
	Stream *s = PTR(Stream, p);
	return s && ch >= 0 && ch < s->n ? &s->ch[ch] : NULL;
}

/* Runs body on an open channel under the lock: E_ARG for a bad channel, E_NOTOPEN if it isn't open. */
#define LOCKED_OPEN(p, nch, body) do { \
	Chan *c = chan(p, nch); \
	int ret = 0; \
	if (!c) return E_ARG; \
	pthread_mutex_lock(&c->s->mu); \
	if (c->state != OPEN) ret = E_NOTOPEN; else { body; } \
	pthread_cond_broadcast(&c->s->cv); \
	pthread_mutex_unlock(&c->s->mu); \
	return ret; \
} while (0)

static jint play_at(jlong p, jint ch, int seek, double ts, int speed)
{
	LOCKED_OPEN(p, ch, {
		c->base = seek ? ts : pos(c);
		if (seek)
			c->speed = speed;
		c->t0 = now();
		c->playing = 1;
		c->ended = 0;
	});
}

static jint play_from(JNIEnv *env, jlong p, jint ch, jstring start, int speed)
{
	Chan *c = chan(p, ch);
	time_t t;
	double ts = c && c->has_start && parse_time(env, start, &t) ? difftime(t, c->start) : 0;
	return play_at(p, ch, 1, ts, speed);
}

static jint open_ch(JNIEnv *env, jlong p, jint ch, jstring addr, jint req, jint audio, jint autoPlay, jint playback, jstring start, jstring seek, jstring end, jint speed)
{
	Chan *c = chan(p, ch);
	time_t t;
	int ret = 0;
	if (!addr || (*env)->GetStringUTFLength(env, addr) == 0 || !c || (playback && !parse_time(env, start, &t)))
		return E_ARG;
	pthread_mutex_lock(&c->s->mu);
	if (c->state != CLOSED) {
		pthread_mutex_unlock(&c->s->mu);
		return E_OPEN;
	}
	c->handle = req;
	c->quit = c->ended = 0;
	c->base = 0;
	c->end = -1;
	c->speed = speed;
	c->audio = audio != 0;
	c->has_start = playback && parse_time(env, start, &c->start);
	if (c->has_start && parse_time(env, seek, &t))
		c->base = difftime(t, c->start);
	if (c->has_start && parse_time(env, end, &t))
		c->end = difftime(t, c->start);
	c->playing = autoPlay != 0;
	c->t0 = now();
	if (pthread_create(&c->th, NULL, worker, c))
		ret = E_THREAD;
	else
		c->state = OPEN;
	pthread_mutex_unlock(&c->s->mu);
	return ret;
}

static jint close_ch(jlong p, jint ch)
{
	Chan *c = chan(p, ch);
	if (!c)
		return E_ARG;
	pthread_mutex_lock(&c->s->mu);
	if (c->state != OPEN) {
		pthread_mutex_unlock(&c->s->mu);
		return E_NOTOPEN;
	}
	c->state = CLOSING;
	c->quit = 1;
	pthread_cond_broadcast(&c->s->cv);
	pthread_mutex_unlock(&c->s->mu);
	pthread_join(c->th, NULL);
	pthread_mutex_lock(&c->s->mu);
	c->state = CLOSED;
	c->playing = 0;
	c->w = 320;
	c->h = 240;
	pthread_cond_broadcast(&c->s->cv);
	pthread_mutex_unlock(&c->s->mu);
	return 0;
}

static void destroy(JNIEnv *env, Stream *s)
{
	int i, busy;
	for (i = 0; i < s->n; i++)
		close_ch((jlong)(intptr_t)s, i);
	pthread_mutex_lock(&s->mu);
	do {
		for (busy = 0, i = 0; i < s->n; i++)
			busy |= s->ch[i].state == CLOSING;
		if (busy)
			pthread_cond_wait(&s->cv, &s->mu);
	} while (busy);
	for (i = 0; i < 3; i++) {
		if (s->cb[i])
			(*env)->DeleteGlobalRef(env, s->cb[i]);
		s->cb[i] = NULL;
	}
	pthread_mutex_unlock(&s->mu);
}

static jstring machine_id(JNIEnv *env)
{
	char buf[256] = "";
	FILE *f = fopen("/etc/machine-id", "r");
	if (f) {
		if (!fgets(buf, sizeof buf, f))
			buf[0] = 0;
		fclose(f);
	}
	buf[strcspn(buf, "\r\n")] = 0;
	if (!buf[0] && gethostname(buf, sizeof buf - 1))
		strcpy(buf, "localhost");
	return (*env)->NewStringUTF(env, buf);
}

static jstring addr_str(JNIEnv *env, const void *p)
{
	char buf[32];
	snprintf(buf, sizeof buf, "%p", p);
	return (*env)->NewStringUTF(env, buf);
}

static jint copy_out(JNIEnv *env, const unsigned char *data, int size, jbyteArray arr, jint n)
{
	if (!arr)
		return 0;
	if (n > size)
		n = size;
	if (n > (*env)->GetArrayLength(env, arr))
		n = (*env)->GetArrayLength(env, arr);
	if (n > 0)
		(*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)data);
	return n > 0 ? n : 0;
}

/* module, enum */
FN(void, swig_1module_1init)(SA)
{
	(*env)->GetJavaVM(env, &vm);
	jni_cls = (*env)->NewGlobalRef(env, cls);
	mid_video = (*env)->GetStaticMethodID(env, cls, "SwigDirector_CNBCallback_callbackVideo", "(Lcom/samsung/techwin/ipolis/stream/CNBCallback;J)V");
	mid_audio = (*env)->GetStaticMethodID(env, cls, "SwigDirector_CNBCallback_callbackAudio", "(Lcom/samsung/techwin/ipolis/stream/CNBCallback;J)V");
	mid_event = (*env)->GetStaticMethodID(env, cls, "SwigDirector_CNBCallback_callbackEvent", "(Lcom/samsung/techwin/ipolis/stream/CNBCallback;J)V");
}

FN(jint, COLOR_1FORMAT_1UNKNOWN_1get)(SA) { return FMT_UNKNOWN; }

/* CNBCallback: the director keeps a reference to its Java object; the base callbacks do nothing */
FN(jlong, new_1CNBCallback)(SA) { return (jlong)(intptr_t)calloc(1, sizeof(Callback)); }

FN(void, delete_1CNBCallback)(SA, jlong p)
{
	Callback *cb = PTR(Callback, p);
	if (cb && cb->self) {
		if (cb->weak)
			(*env)->DeleteWeakGlobalRef(env, cb->self);
		else
			(*env)->DeleteGlobalRef(env, cb->self);
	}
	free(cb);
}

static void set_self(JNIEnv *env, Callback *cb, jobject self, int weak)
{
	if (!cb)
		return;
	if (cb->self) {
		if (cb->weak)
			(*env)->DeleteWeakGlobalRef(env, cb->self);
		else
			(*env)->DeleteGlobalRef(env, cb->self);
	}
	cb->weak = weak;
	cb->self = weak ? (*env)->NewWeakGlobalRef(env, self) : (*env)->NewGlobalRef(env, self);
}

FN(void, CNBCallback_1director_1connect)(SA, jobject self, jlong p, jboolean memOwn, jboolean weakGlobal)
{
	set_self(env, PTR(Callback, p), self, weakGlobal || !memOwn);
}

/* Java taking ownership holds the object weakly; releasing it to native code holds it strongly. */
FN(void, CNBCallback_1change_1ownership)(SA, jobject self, jlong p, jboolean take)
{
	set_self(env, PTR(Callback, p), self, take);
}

FN(void, CNBCallback_1callbackVideo)(SA, jlong p, jobject o, jlong v, jobject vo) {}
FN(void, CNBCallback_1callbackVideoSwigExplicitCNBCallback)(SA, jlong p, jobject o, jlong v, jobject vo) {}
FN(void, CNBCallback_1callbackAudio)(SA, jlong p, jobject o, jlong a, jobject ao) {}
FN(void, CNBCallback_1callbackAudioSwigExplicitCNBCallback)(SA, jlong p, jobject o, jlong a, jobject ao) {}
FN(void, CNBCallback_1callbackEvent)(SA, jlong p, jobject o, jlong e, jobject eo) {}
FN(void, CNBCallback_1callbackEventSwigExplicitCNBCallback)(SA, jlong p, jobject o, jlong e, jobject eo) {}

/* CNBStream */
FN(jlong, new_1CNBStream)(SA, jint n)
{
	Stream *s;
	int i;
	if (n < 0)
		n = 0;
	if (!(s = calloc(1, sizeof *s + n * sizeof(Chan))))
		return 0;
	pthread_mutex_init(&s->mu, NULL);
	pthread_cond_init(&s->cv, NULL);
	s->n = n;
	s->fmt = FMT_RGB565;
	for (i = 0; i < n; i++)
		s->ch[i] = (Chan){ .s = s, .idx = i, .w = 320, .h = 240 };
	return (jlong)(intptr_t)s;
}

FN(void, delete_1CNBStream)(SA, jlong p)
{
	Stream *s = PTR(Stream, p);
	if (!s)
		return;
	destroy(env, s);
	pthread_cond_destroy(&s->cv);
	pthread_mutex_destroy(&s->mu);
	free(s);
}

FN(jint, CNBStream_1init)(SA, jlong p, jobject o) { return p ? 0 : E_ARG; }

FN(void, CNBStream_1destroy)(SA, jlong p, jobject o)
{
	if (p)
		destroy(env, PTR(Stream, p));
}

FN(jint, CNBStream_1open_1_1SWIG_10)(SA, jlong p, jobject o, jint ch, jstring addr, jint req, jint audio, jint autoPlay, jint playback,
		jstring start, jstring end, jint overlap, jint speed)
{
	return open_ch(env, p, ch, addr, req, audio, autoPlay, playback, start, NULL, end, speed);
}

FN(jint, CNBStream_1open_1_1SWIG_11)(SA, jlong p, jobject o, jint ch, jstring addr, jint req, jint audio, jint autoPlay, jint playback,
		jint transport, jstring start, jstring end, jint overlap, jint speed)
{
	return open_ch(env, p, ch, addr, req, audio, autoPlay, playback, start, NULL, end, speed);
}

FN(jint, CNBStream_1open_1_1SWIG_12)(SA, jlong p, jobject o, jint ch, jstring addr, jint req, jint audio, jint autoPlay, jint playback,
		jstring start, jstring seek, jstring end, jint overlap, jint speed)
{
	return open_ch(env, p, ch, addr, req, audio, autoPlay, playback, start, seek, end, speed);
}

FN(jint, CNBStream_1open_1_1SWIG_13)(SA, jlong p, jobject o, jint ch, jstring addr, jint req, jint audio, jint autoPlay, jint playback,
		jint transport, jstring start, jstring seek, jstring end, jint overlap, jint speed)
{
	return open_ch(env, p, ch, addr, req, audio, autoPlay, playback, start, seek, end, speed);
}

FN(jint, CNBStream_1close)(SA, jlong p, jobject o, jint ch) { return close_ch(p, ch); }
FN(jint, CNBStream_1play_1_1SWIG_10)(SA, jlong p, jobject o, jint ch) { return play_at(p, ch, 0, 0, 0); }
FN(jint, CNBStream_1play_1_1SWIG_11)(SA, jlong p, jobject o, jint ch, jdouble ts) { return play_at(p, ch, 1, ts, 1); }
FN(jint, CNBStream_1play_1_1SWIG_12)(SA, jlong p, jobject o, jint ch, jdouble ts, jint speed) { return play_at(p, ch, 1, ts, speed); }
FN(jint, CNBStream_1play_1_1SWIG_13)(SA, jlong p, jobject o, jstring addr, jint ch, jdouble ts, jint speed) { return play_at(p, ch, 1, ts, speed); }
FN(jint, CNBStream_1play_1_1SWIG_14)(SA, jlong p, jobject o, jint ch, jstring start) { return play_from(env, p, ch, start, 1); }
FN(jint, CNBStream_1play_1_1SWIG_15)(SA, jlong p, jobject o, jint ch, jstring start, jint speed) { return play_from(env, p, ch, start, speed); }

static jint pause_ch(jlong p, jint ch)
{
	LOCKED_OPEN(p, ch, {
		c->base = pos(c);
		c->playing = 0;
	});
}

/* A pause is reported by the engine itself (event type 1, info 0): MediaStream reports only its failures. */
FN(jint, CNBStream_1pause)(SA, jlong p, jobject o, jint ch)
{
	Stream *s = PTR(Stream, p);
	Event e = { ch, 0, 0, 1, 0 };
	jobject cb = NULL;
	jint ret = pause_ch(p, ch);
	if (ret)
		return ret;
	pthread_mutex_lock(&s->mu);
	e.handle = s->ch[ch].handle;
	if (s->cb[2])
		cb = (*env)->NewLocalRef(env, s->cb[2]);
	pthread_mutex_unlock(&s->mu);
	if (cb) {
		(*env)->CallStaticVoidMethod(env, jni_cls, mid_event, cb, (jlong)(intptr_t)&e);
		if ((*env)->ExceptionCheck(env))
			(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, cb);
	}
	return 0;
}

FN(jint, CNBStream_1setDisplaySize)(SA, jlong p, jobject o, jint ch, jint w, jint h)
{
	Chan *c = chan(p, ch);
	if (!c || w <= 0 || h <= 0)
		return E_ARG;
	pthread_mutex_lock(&c->s->mu);
	c->w = w;
	c->h = h;
	pthread_mutex_unlock(&c->s->mu);
	return 0;
}

FN(jint, CNBStream_1setCallback)(SA, jlong p, jobject o, jint type, jlong cbp, jobject cbo)
{
	Stream *s = PTR(Stream, p);
	jobject self = cbo ? cbo : cbp ? PTR(Callback, cbp)->self : NULL;
	if (!s || type < 0 || type > 2)
		return E_ARG;
	pthread_mutex_lock(&s->mu);
	if (s->cb[type])
		(*env)->DeleteGlobalRef(env, s->cb[type]);
	s->cb[type] = self ? (*env)->NewGlobalRef(env, self) : NULL;
	pthread_mutex_unlock(&s->mu);
	return 0;
}

FN(jint, CNBStream_1setColorFormat)(SA, jlong p, jobject o, jint fmt)
{
	Stream *s = PTR(Stream, p);
	if (!s || fmt <= FMT_UNKNOWN || fmt > FMT_YUV420P)
		return E_ARG;
	pthread_mutex_lock(&s->mu);
	s->fmt = fmt;
	pthread_mutex_unlock(&s->mu);
	return 0;
}

FN(jint, CNBStream_1getChannelStatus)(SA, jlong p, jobject o, jint ch)
{
	Chan *c = chan(p, ch);
	if (!c)
		return E_ARG;
	return c->state == OPEN && c->playing ? 4 : c->state == CLOSING ? 3 : c->state;
}

FN(jstring, CNBStream_1getStatusMessage)(SA, jlong p, jobject o, jint ch)
{
	Chan *c = chan(p, ch);
	const char *m = !c ? "Invalid channel" : c->state == CLOSED ? "Closed" : c->state == CLOSING ? "Closing"
		: c->ended ? "End of range" : c->playing ? "Playing" : "Paused";
	return (*env)->NewStringUTF(env, m);
}

FN(jstring, CNBStream_1getErrorStr)(SA, jlong p, jobject o, jint code)
{
	const char *m;
	switch (code) {
	case 0: m = "Success"; break;
	case E_ARG: m = "Invalid address or channel"; break;
	case E_NOTOPEN: m = "Channel is not open"; break;
	case E_OPEN: m = "Channel is already open"; break;
	case E_THREAD: m = "Cannot start the stream"; break;
	default: m = "Unknown error"; break;
	}
	return (*env)->NewStringUTF(env, m);
}

FN(jstring, CNBStream_1getAdditionalInfo)(SA, jlong p, jobject o, jint ch) { return (*env)->NewStringUTF(env, ""); }

/* Settings that change nothing in the stand-in: accepted for a valid channel. */
#define CH_OK(p, ch) (chan(p, ch) ? 0 : E_ARG)
FN(jint, CNBStream_1setSeekPlay)(SA, jlong p, jobject o, jint ch, jint seek) { return CH_OK(p, ch); }
FN(jint, CNBStream_1setMaxBufferSize)(SA, jlong p, jobject o, jint ch, jint type, jint size) { return CH_OK(p, ch); }
FN(jint, CNBStream_1setFrameMode)(SA, jlong p, jobject o, jint ch, jint mode) { return CH_OK(p, ch); }
FN(jint, CNBStream_1setSunapi)(SA, jlong p, jobject o, jint ch, jboolean on) { return CH_OK(p, ch); }
FN(jint, CNBStream_1setModelType)(SA, jlong p, jobject o, jint ch, jint model) { return CH_OK(p, ch); }
FN(jint, CNBStream_1setLogLevel)(SA, jlong p, jobject o, jint level) { return 0; }
FN(jint, CNBStream_1setMobileViewerType)(SA, jlong p, jobject o, jint viewer) { return 0; }
FN(jint, CNBStream_1getVideoWidth)(SA, jlong p, jobject o, jint ch) { return chan(p, ch) ? chan(p, ch)->w : E_ARG; }
FN(jint, CNBStream_1getVideoHeight)(SA, jlong p, jobject o, jint ch) { return chan(p, ch) ? chan(p, ch)->h : E_ARG; }
FN(jint, CNBStream_1getVideoFrameRate)(SA, jlong p, jobject o, jint ch) { return chan(p, ch) ? 5 : E_ARG; }
FN(jint, CNBStream_1getAudioRate)(SA, jlong p, jobject o, jint ch) { return CH_OK(p, ch); }
FN(jint, CNBStream_1getAudioChannels)(SA, jlong p, jobject o, jint ch) { return CH_OK(p, ch); }

/* CNBUtil */
FN(jlong, new_1CNBUtil)(SA) { return (jlong)(intptr_t)malloc(1); }
FN(void, delete_1CNBUtil)(SA, jlong p) { free(PTR(void, p)); }
FN(jstring, CNBUtil_1getTemporaryRandomString)(SA, jlong p, jobject o) { return machine_id(env); }
FN(jstring, CNBUtil_1getTemporaryRandomString2)(SA, jlong p, jobject o) { return machine_id(env); }

/* Planar YUV 4:2:0 (Y, then U and V at half size each way) and RGBA, BT.601 studio range. */
FN(jint, CNBUtil_1rgbaToYuv420)(SA, jlong yuvp, jlong rgbap, jint w, jint h)
{
	unsigned char *yuv = PTR(unsigned char, yuvp), *rgba = PTR(unsigned char, rgbap);
	int cw = (w + 1) / 2, c = cw * ((h + 1) / 2), x, y;
	if (!yuv || !rgba || w <= 0 || h <= 0)
		return -1;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *px = rgba + 4 * (y * w + x);
			yuv[y * w + x] = yv(px[0], px[1], px[2]);
			if (!(x & 1) && !(y & 1)) {
				yuv[w * h + y / 2 * cw + x / 2] = uv(px[0], px[1], px[2]);
				yuv[w * h + c + y / 2 * cw + x / 2] = vv(px[0], px[1], px[2]);
			}
		}
	return 0;
}

FN(jint, CNBUtil_1Yuv420ToRgba)(SA, jlong rgbap, jlong yuvp, jint w, jint h)
{
	unsigned char *yuv = PTR(unsigned char, yuvp), *rgba = PTR(unsigned char, rgbap);
	int cw = (w + 1) / 2, c = cw * ((h + 1) / 2), x, y;
	if (!yuv || !rgba || w <= 0 || h <= 0)
		return -1;
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int C = yuv[y * w + x] - 16, D = yuv[w * h + y / 2 * cw + x / 2] - 128, E = yuv[w * h + c + y / 2 * cw + x / 2] - 128;
			unsigned char *px = rgba + 4 * (y * w + x);
			px[0] = clip((298 * C + 409 * E + 128) >> 8);
			px[1] = clip((298 * C - 100 * D - 208 * E + 128) >> 8);
			px[2] = clip((298 * C + 516 * D + 128) >> 8);
			px[3] = 255;
		}
	return 0;
}

/* stVideoInfo */
FN(jlong, new_1stVideoInfo)(SA, jint ch, jint req, jint ow, jint oh, jint w, jint h, jdouble ts, jint size)
{
	Video *v = calloc(1, sizeof *v + (size > 0 ? size : 0));
	if (v)
		*v = (Video){ ch, req, ow, oh, w, h, ts, size > 0 ? size : 0 };
	return (jlong)(intptr_t)v;
}

FN(void, delete_1stVideoInfo)(SA, jlong p) { free(PTR(Video, p)); }
FN(jint, stVideoInfo_1getHandle)(SA, jlong p, jobject o) { return PTR(Video, p)->handle; }
FN(jint, stVideoInfo_1getChannelID)(SA, jlong p, jobject o) { return PTR(Video, p)->ch; }
FN(jint, stVideoInfo_1getWidth)(SA, jlong p, jobject o) { return PTR(Video, p)->w; }
FN(jint, stVideoInfo_1getHeight)(SA, jlong p, jobject o) { return PTR(Video, p)->h; }
FN(jint, stVideoInfo_1getOriginalWidth)(SA, jlong p, jobject o) { return PTR(Video, p)->ow; }
FN(jint, stVideoInfo_1getOriginalHeight)(SA, jlong p, jobject o) { return PTR(Video, p)->oh; }
FN(jdouble, stVideoInfo_1getTimeStamp)(SA, jlong p, jobject o) { return PTR(Video, p)->ts; }
FN(jint, stVideoInfo_1getSize)(SA, jlong p, jobject o) { return PTR(Video, p)->size; }
FN(jstring, stVideoInfo_1getDataPtr)(SA, jlong p, jobject o) { return addr_str(env, PTR(Video, p)->data); }

FN(jint, stVideoInfo_1getVideo)(SA, jlong p, jobject o, jbyteArray arr, jint n)
{
	return copy_out(env, PTR(Video, p)->data, PTR(Video, p)->size, arr, n);
}

/* stAudioInfo */
FN(jlong, new_1stAudioInfo)(SA, jint ch, jint req, jint rate, jint channels, jint fmt, jdouble ts, jint size)
{
	Audio *a = calloc(1, sizeof *a + (size > 0 ? size : 0));
	if (a)
		*a = (Audio){ ch, req, rate, channels, fmt, ts, size > 0 ? size : 0 };
	return (jlong)(intptr_t)a;
}

FN(void, delete_1stAudioInfo)(SA, jlong p) { free(PTR(Audio, p)); }
FN(jint, stAudioInfo_1getHandle)(SA, jlong p, jobject o) { return PTR(Audio, p)->handle; }
FN(jint, stAudioInfo_1getChannelID)(SA, jlong p, jobject o) { return PTR(Audio, p)->ch; }
FN(jint, stAudioInfo_1getRate)(SA, jlong p, jobject o) { return PTR(Audio, p)->rate; }
FN(jint, stAudioInfo_1getChannels)(SA, jlong p, jobject o) { return PTR(Audio, p)->channels; }
FN(jint, stAudioInfo_1getFmt)(SA, jlong p, jobject o) { return PTR(Audio, p)->fmt; }
FN(jdouble, stAudioInfo_1getTimeStamp)(SA, jlong p, jobject o) { return PTR(Audio, p)->ts; }
FN(jint, stAudioInfo_1getSize)(SA, jlong p, jobject o) { return PTR(Audio, p)->size; }
FN(jstring, stAudioInfo_1getDataPtr)(SA, jlong p, jobject o) { return addr_str(env, PTR(Audio, p)->data); }

FN(jint, stAudioInfo_1getAudio)(SA, jlong p, jobject o, jbyteArray arr, jint n)
{
	return copy_out(env, PTR(Audio, p)->data, PTR(Audio, p)->size, arr, n);
}

/* stEventInfo */
FN(jlong, new_1stEventInfo)(SA, jint ch, jint handle, jint media, jint type, jint info)
{
	Event *e = malloc(sizeof *e);
	if (e)
		*e = (Event){ ch, handle, media, type, info };
	return (jlong)(intptr_t)e;
}

FN(void, delete_1stEventInfo)(SA, jlong p) { free(PTR(Event, p)); }
FN(jint, stEventInfo_1getHandle)(SA, jlong p, jobject o) { return PTR(Event, p)->handle; }
FN(jint, stEventInfo_1getChannelID)(SA, jlong p, jobject o) { return PTR(Event, p)->ch; }
FN(jint, stEventInfo_1getMediaType)(SA, jlong p, jobject o) { return PTR(Event, p)->media; }
FN(jint, stEventInfo_1getEventType)(SA, jlong p, jobject o) { return PTR(Event, p)->type; }
FN(jint, stEventInfo_1getEventInfo)(SA, jlong p, jobject o) { return PTR(Event, p)->info; }
FN(void, stEventInfo_1setHandle)(SA, jlong p, jobject o, jint v) { PTR(Event, p)->handle = v; }
FN(void, stEventInfo_1setChannelID)(SA, jlong p, jobject o, jint v) { PTR(Event, p)->ch = v; }
FN(void, stEventInfo_1setMediaType)(SA, jlong p, jobject o, jint v) { PTR(Event, p)->media = v; }
FN(void, stEventInfo_1setEventType)(SA, jlong p, jobject o, jint v) { PTR(Event, p)->type = v; }
FN(void, stEventInfo_1setEventInfo)(SA, jlong p, jobject o, jint v) { PTR(Event, p)->info = v; }
