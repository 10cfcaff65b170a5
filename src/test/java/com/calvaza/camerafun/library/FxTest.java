/*
 * Tests the native effects of Fx on small RGB565 and NV21 buffers, checking each mode against
 * values worked out by hand. It also tests the GLCommon coordinates that the GL preview uses.
 * Pictures are tiny and hand-built, so single pixels can be traced from source to result.
 */
package com.calvaza.camerafun.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The natives of libfx and the GL coordinates that the preview rests on. */
@RunWith(RobolectricTestRunner.class)
public class FxTest {

	private static final short WHITE = (short) 0xffff;
	private static final short BLACK = 0;

	/**
	 * Passes the same array as input and output, so the effect works in place and the result is
	 * the array handed in.
	 */
	private static short[] run(short[] picture, int w, int h, int mode, int orientation) {
		Fx.RGBFX(picture, picture, w, h, mode, orientation, 0);
		return picture;
	}

	/**
	 * Gives each pixel a distinct value, i*1000 wrapped to a short. Values repeat only for indices
	 * 8192 apart, so a pixel that moved can be traced to where it came from.
	 */
	private static short[] numbered(int n) {
		short[] picture = new short[n];
		for (int i = 0; i < n; i++)
			picture[i] = (short) (i * 1000);
		return picture;
	}

	@Test
	public void yuv2rgbTurnsNv21IntoRgb565InAnArrayOrADirectBuffer() {
		// A 2x2 NV21 frame holds four Y bytes followed by one V,U pair shared by all four pixels.
		byte[] red = { 76, 76, 76, 76, (byte) 255, 85 };
		byte[] grey = { (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128, (byte) 128 };
		short[] rgb = new short[4];
		Fx.YUV2RGB(red, rgb, 2, 2, Fx.MODE_NORMAL, 0, 0);
		assertArrayEquals(new short[] { (short) 0xf800, (short) 0xf800, (short) 0xf800, (short) 0xf800 }, rgb);
		ByteBuffer direct = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder());
		Fx.YUV2RGB(grey, direct, 2, 2, Fx.MODE_NORMAL, 0, 65536);
		// Grey 128 becomes RGB565 0x8410, which is 16 of 31 red, 32 of 63 green and 16 of 31 blue.
		// It is read from the last pixel, at byte 6 of the direct buffer.
		assertEquals((short) 0x8410, direct.getShort(6));
		Fx.YUV2RGB(red, rgb, 2, 2, Fx.MODE_NEGATIVE, 0, 0);
		assertEquals((short) 0x07ff, rgb[3]);
	}

	@Test
	public void negativeInvertsEachChannelAndNormalKeepsThePicture() {
		// Inverting each channel is the same as inverting all 16 bits: ~0xf800 is 0x07ff and
		// ~0xedcb is 0x1234.
		assertArrayEquals(new short[] { (short) 0x07ff, WHITE, (short) 0x1234 },
				run(new short[] { (short) 0xf800, BLACK, (short) 0xedcb }, 3, 1, Fx.MODE_NEGATIVE, 270));
		assertArrayEquals(new short[] { 1, 2 }, run(new short[] { 1, 2 }, 2, 1, Fx.MODE_NORMAL, 270));
	}

	@Test
	public void sepiaWeighsTheChannelsWithFxsSepiaMatrix() {
		int r = 100, g = 150, b = 50;
		short pixel = (short) ((r >> 3) << 11 | (g >> 2) << 5 | (b >> 3));
		short out = run(new short[] { pixel }, 1, 1, Fx.MODE_SEPIA, 270)[0];
		float[] m = Fx.matrixSepia;
		// r=100, g=150 and b=50 pack as 12, 37 and 6. Expanding them back by repeating the top
		// bits gives r8=99, g8=150 and b8=49. The matrix is read in rows of five, so entries 0-2,
		// 5-7 and 10-12 weigh these values for red, green and blue, with one step of tolerance for
		// rounding.
		int r8 = ((pixel >> 11) & 31) << 3 | ((pixel >> 11) & 31) >> 2;
		int g8 = ((pixel >> 5) & 63) << 2 | ((pixel >> 5) & 63) >> 4;
		int b8 = (pixel & 31) << 3 | (pixel & 31) >> 2;
		assertEquals(Math.min(255, (int) (m[0] * r8 + m[1] * g8 + m[2] * b8)) >> 3, (out >> 11) & 31, 1);
		assertEquals(Math.min(255, (int) (m[5] * r8 + m[6] * g8 + m[7] * b8)) >> 2, (out >> 5) & 63, 1);
		assertEquals(Math.min(255, (int) (m[10] * r8 + m[11] * g8 + m[12] * b8)) >> 3, out & 31, 1);
	}

	@Test
	public void sketchDrawsDarkLinesWhereThePictureChangesOnWhitePaper() {
		// Three black columns are followed by three red ones. In row 1 the outer pixels 6 and 11
		// turn white, while 8 and 9, which meet at the edge, turn dark and equal.
		short[] picture = new short[6 * 3];
		for (int i = 0; i < picture.length; i++)
			picture[i] = (i % 6) < 3 ? BLACK : (short) 0xf800;
		run(picture, 6, 3, Fx.MODE_SKETCH, 270);
		assertEquals(WHITE, picture[6]);
		assertEquals(WHITE, picture[11]);
		assertTrue((picture[8] & 0xffff) < 0x8000);
		assertEquals(picture[8], picture[9]);
	}

	@Test
	public void canvasDarkensEveryFourthRowAndColumnLikeWovenThreads() {
		// Row 1, column 1 stays white. Row 1, column 0 lies on a thread and row 0, column 0 on a
		// crossing, each darker than the last. Equal values at column 4 and at row 4 show the
		// pattern repeats every four pixels in both directions.
		short[] picture = new short[8 * 8];
		java.util.Arrays.fill(picture, WHITE);
		run(picture, 8, 8, Fx.MODE_CANVAS, 270);
		int between = picture[8 + 1] & 0xffff, thread = picture[8] & 0xffff, crossing = picture[0] & 0xffff;
		assertEquals(0xffff, between);
		assertTrue(thread < between && crossing < thread);
		assertEquals(picture[8], picture[8 + 4]);
		assertEquals(picture[8], picture[4 * 8 + 1]);
	}

	@Test
	public void pinchKeepsTheCentreAndShowsWhatLiesFartherOut() {
		// On a 9x9 picture the centre (4,4) keeps its pixel, its neighbour at (4,5) shows the
		// source two steps out at (4,6), and the corner stays unchanged.
		short[] source = numbered(81);
		short[] picture = run(source.clone(), 9, 9, Fx.MODE_PINCH, 270);
		assertEquals(source[4 * 9 + 4], picture[4 * 9 + 4]);
		assertEquals(source[4 * 9 + 6], picture[4 * 9 + 5]);
		assertEquals(source[0], picture[0]);
	}

	@Test
	public void mirrorReflectsTheUsersLeftHalfAcrossTheAxisOfTheOrientation() {
		// At orientation 270 the left two columns stay and the right two mirror them. At 0 the
		// bottom two rows stay and the top two mirror them.
		short[] source = numbered(16);
		short[] upright = run(source.clone(), 4, 4, Fx.MODE_MIRROR, 270);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 2; x++) {
				assertEquals(source[y * 4 + x], upright[y * 4 + x]);
				assertEquals(upright[y * 4 + x], upright[y * 4 + 3 - x]);
			}
		short[] portrait = run(source.clone(), 4, 4, Fx.MODE_MIRROR, 0);
		for (int y = 2; y < 4; y++)
			for (int x = 0; x < 4; x++) {
				assertEquals(source[y * 4 + x], portrait[y * 4 + x]);
				assertEquals(portrait[y * 4 + x], portrait[(3 - y) * 4 + x]);
			}
	}

	@Test
	public void glCoordsTurnTheFrameClockwiseMirrorItAndSpanTheQuad() {
		// At 90 the first vertex becomes frame corner (1,1), since one quarter turn maps (0,1) to
		// (1,1). Mirroring first flips u to 1, so the same turn gives (1,0).
		assertArrayEquals(new float[] { 0,1, 1,1, 0,0, 1,0 }, GLCommon.getTexCoords(0, 0), 0);
		assertArrayEquals(new float[] { 1,1, 1,0, 0,1, 0,0 }, GLCommon.getTexCoords(90, 0), 0);
		assertArrayEquals(new float[] { 1,0, 0,0, 1,1, 0,1 }, GLCommon.getTexCoords(180, 0), 0);
		assertArrayEquals(new float[] { 1,0, 1,1, 0,0, 0,1 }, GLCommon.getTexCoords(90, 1), 0);
		assertArrayEquals(new float[] { -2,-3, 2,-3, -2,3, 2,3 }, GLCommon.getPlaneCoords(2, 3), 0);
	}
}
