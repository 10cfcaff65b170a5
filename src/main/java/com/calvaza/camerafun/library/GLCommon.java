package com.calvaza.camerafun.library;

/**
 * Quad and texture coordinates for GLLayer11's triangle strip, whose vertices run bottom-left,
 * bottom-right, top-left, top-right.
 */
public class GLCommon {

	/**
	 * Texture corner shown at each vertex, so that the camera frame appears turned clockwise by
	 * orientation degrees (0, 90, 180 or 270) and, when mirrored is 1, flipped left to right. The
	 * texture's t axis runs down the frame, so orientation 0 gives {0,1, 1,1, 0,0, 1,0}.
	 */
	public static float[] getTexCoords(int orientation, int mirrored)
	{
		float[] screen = { 0,1, 1,1, 0,0, 1,0 };
		float[] tex = new float[8];
		int turns = ((orientation % 360 + 360) % 360) / 90;
		for (int i = 0; i < 8; i += 2)
		{
			float u = (mirrored == 1) ? 1 - screen[i] : screen[i];
			float v = screen[i + 1];
			// One clockwise quarter turn shows frame point (v, 1-u) at screen point (u, v).
			for (int t = 0; t < turns; t++)
			{
				float tmp = u;
				u = v;
				v = 1 - tmp;
			}
			tex[i] = u;
			tex[i + 1] = v;
		}
		return tex;
	}

	/**
	 * The quad spans -x..x across and -y..y up. GLLayer11 passes its aspy first, because the frame
	 * height lies across the screen once the frame is turned.
	 */
	public static float[] getPlaneCoords(float x, float y)
	{
		return new float[] { -x,-y, x,-y, -x,y, x,y };
	}
}
