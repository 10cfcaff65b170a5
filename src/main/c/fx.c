/*
 * libfx: the effects of Fx.java (free edition), loaded by System.loadLibrary("fx").
 * Pictures are RGB565, one short per pixel, row by row. The mode numbers are Fx.MODE_*.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MODE_NORMAL    0
#define MODE_SEPIA     2
#define MODE_NEGATIVE  3
#define MODE_PINCH     108
#define MODE_SKETCH    202
#define MODE_CANVAS    204
#define MODE_MIRROR    303

/* YUV2RGB's mirror argument carries this flag when the output is a direct ByteBuffer. */
#define DIRECT_BUFFER  65536

static int red8(uint16_t p)   { int r = (p >> 11) & 31; return (r << 3) | (r >> 2); }
static int green8(uint16_t p) { int g = (p >> 5) & 63; return (g << 2) | (g >> 4); }
static int blue8(uint16_t p)  { int b = p & 31; return (b << 3) | (b >> 2); }
static int clamp(int v, int hi) { return v < 0 ? 0 : (v > hi ? hi : v); }
static int clamp8(int v)      { return clamp(v, 255); }

static uint16_t pack(int r, int g, int b)
{
	return (uint16_t) (((clamp8(r) >> 3) << 11) | ((clamp8(g) >> 2) << 5) | (clamp8(b) >> 3));
}

static int luma(uint16_t p)
{
	return (299 * red8(p) + 587 * green8(p) + 114 * blue8(p)) / 1000;
}

/* The weights of Fx.matrixSepia. */
static uint16_t sepia(uint16_t p)
{
	float r = red8(p), g = green8(p), b = blue8(p);
	return pack((int) (0.393f * r + 0.769f * g + 0.189f * b),
	            (int) (0.394f * r + 0.686f * g + 0.168f * b),
	            (int) (0.272f * r + 0.534f * g + 0.131f * b));
}

/* Pencil lines where the brightness changes (Sobel), on white paper. */
static void sketch(const uint16_t *src, uint16_t *dst, int w, int h)
{
	int *lum = malloc(w * h * sizeof(int));
	for (int i = 0; i < w * h; i++)
		lum[i] = luma(src[i]);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int l[3][3];
			for (int j = -1; j <= 1; j++)
				for (int i = -1; i <= 1; i++) {
					l[j + 1][i + 1] = lum[clamp(y + j, h - 1) * w + clamp(x + i, w - 1)];
				}
			int gx = l[0][2] + 2 * l[1][2] + l[2][2] - l[0][0] - 2 * l[1][0] - l[2][0];
			int gy = l[2][0] + 2 * l[2][1] + l[2][2] - l[0][0] - 2 * l[0][1] - l[0][2];
			int v = 255 - (abs(gx) + abs(gy)) / 2;
			dst[y * w + x] = pack(v, v, v);
		}
	free(lum);
}

/* A woven cloth: every fourth row and column is a thread that darkens the picture under it. */
static uint16_t canvas(uint16_t p, int x, int y)
{
	int k = 256;
	if ((x & 3) == 0)
		k -= 38;
	if ((y & 3) == 0)
		k -= 38;
	return pack(red8(p) * k >> 8, green8(p) * k >> 8, blue8(p) * k >> 8);
}

/* Within the circle of half the shorter side, each pixel shows what lies farther out, so the
 * picture is drawn in towards the centre; the centre and the edge of the circle stay. */
static void pinch(const uint16_t *src, uint16_t *dst, int w, int h)
{
	float cx = (w - 1) / 2.0f, cy = (h - 1) / 2.0f;
	float radius = (w < h ? w : h) / 2.0f;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			float dx = x - cx, dy = y - cy;
			float r = sqrtf(dx * dx + dy * dy);
			int sx = x, sy = y;
			if (r > 0 && r < radius) {
				float scale = sqrtf(radius / r);
				sx = clamp((int) lroundf(cx + dx * scale), w - 1);
				sy = clamp((int) lroundf(cy + dy * scale), h - 1);
			}
			dst[y * w + x] = src[sy * w + sx];
		}
}

/* The user's left half is reflected onto the right half. The orientation (as Preview and
 * ImageActivity pass it) tells where the user's left lies in the picture: at 270 the picture is
 * upright, at 0 it is turned a quarter clockwise on screen, so the left is its bottom. */
static void mirror(const uint16_t *src, uint16_t *dst, int w, int h, int orientation)
{
	int o = (orientation % 360 + 360) % 360;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int sx = x, sy = y;
			if (o == 0)
				sy = y > h - 1 - y ? y : h - 1 - y;
			else if (o == 180)
				sy = y < h - 1 - y ? y : h - 1 - y;
			else if (o == 90)
				sx = x > w - 1 - x ? x : w - 1 - x;
			else
				sx = x < w - 1 - x ? x : w - 1 - x;
			dst[y * w + x] = src[sy * w + sx];
		}
}

/* src and dst must not overlap. */
static void apply(const uint16_t *src, uint16_t *dst, int w, int h, int mode, int orientation)
{
	int n = w * h;
	switch (mode) {
	case MODE_SEPIA:
		for (int i = 0; i < n; i++) dst[i] = sepia(src[i]);
		break;
	case MODE_NEGATIVE:
		for (int i = 0; i < n; i++) dst[i] = src[i] ^ 0xffff;
		break;
	case MODE_SKETCH:
		sketch(src, dst, w, h);
		break;
	case MODE_CANVAS:
		for (int i = 0; i < n; i++) dst[i] = canvas(src[i], i % w, i / w);
		break;
	case MODE_PINCH:
		pinch(src, dst, w, h);
		break;
	case MODE_MIRROR:
		mirror(src, dst, w, h, orientation);
		break;
	default:
		memcpy(dst, src, n * sizeof(uint16_t));
	}
}

/* NV21 (full-range Y plane, then V,U pairs for each 2x2 block) to RGB565. */
static void nv21ToRgb565(const uint8_t *yuv, uint16_t *rgb, int w, int h)
{
	const uint8_t *vu = yuv + w * h;
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int l = yuv[y * w + x];
			int c = (y >> 1) * w + (x & ~1);
			int v = vu[c] - 128, u = vu[c + 1] - 128;
			rgb[y * w + x] = pack(l + ((359 * v) >> 8), l - ((88 * u + 183 * v) >> 8), l + ((454 * u) >> 8));
		}
}

JNIEXPORT jint JNICALL Java_com_calvaza_camerafun_library_Fx_RGBFX(JNIEnv *env, jclass cls,
		jshortArray input, jshortArray output, jint width, jint height, jint mode, jint orientation, jint mirrored)
{
	int n = width * height;
	if (n <= 0 || (*env)->GetArrayLength(env, input) < n || (*env)->GetArrayLength(env, output) < n)
		return -1;
	uint16_t *src = malloc(n * sizeof(uint16_t));
	uint16_t *dst = malloc(n * sizeof(uint16_t));
	(*env)->GetShortArrayRegion(env, input, 0, n, (jshort *) src);
	apply(src, dst, width, height, mode, orientation);
	(*env)->SetShortArrayRegion(env, output, 0, n, (jshort *) dst);
	free(src);
	free(dst);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_calvaza_camerafun_library_Fx_YUV2RGB(JNIEnv *env, jclass cls,
		jbyteArray input, jobject output, jint width, jint height, jint mode, jint orientation, jint mirrored)
{
	int n = width * height;
	if (n <= 0 || (*env)->GetArrayLength(env, input) < n * 3 / 2)
		return -1;
	uint16_t *direct = NULL;
	if (mirrored & DIRECT_BUFFER) {
		direct = (*env)->GetDirectBufferAddress(env, output);
		if (direct == NULL || (*env)->GetDirectBufferCapacity(env, output) < n * 2)
			return -1;
	} else if ((*env)->GetArrayLength(env, (jshortArray) output) < n)
		return -1;
	uint8_t *yuv = malloc(n * 3 / 2);
	uint16_t *rgb = malloc(n * sizeof(uint16_t));
	uint16_t *dst = direct ? direct : malloc(n * sizeof(uint16_t));
	(*env)->GetByteArrayRegion(env, input, 0, n * 3 / 2, (jbyte *) yuv);
	nv21ToRgb565(yuv, rgb, width, height);
	apply(rgb, dst, width, height, mode, orientation);
	if (!direct) {
		(*env)->SetShortArrayRegion(env, (jshortArray) output, 0, n, (jshort *) dst);
		free(dst);
	}
	free(yuv);
	free(rgb);
	return 0;
}
