/*
 * Holds the catalogue of camera effects as a static, name-sorted list of FxInfo entries plus a
 * cursor, activeFx, that NextFx, PrevFx, SetFxByName and SetFxById move and the current-effect
 * getters read. Init fills the list, adding a longer set unless utilss.utils.CAMERAFUN_FREE is
 * set, and resets the cursor to 0. getFxColorMatrix turns FXC_ codes into ColorMatrix objects. The
 * native RGBFX and YUV2RGB methods come from the fx library loaded at class initialization.
 */
package com.calvaza.camerafun.library;

import android.graphics.ColorMatrix;

import java.util.ArrayList;

public class Fx 
{
	public static final int MODE_NORMAL    = 0;
	public static final int MODE_BW        = 1;
	public static final int MODE_SEPIA     = 2;
	public static final int MODE_NEGATIVE  = 3;
	public static final int MODE_THERMAL   = 4;
	public static final int MODE_AVATAR    = 5;
	public static final int MODE_TRESHOLD  = 6;
	public static final int MODE_NIGHTVISION = 7;

	/**
	 * Codes that getFxColorMatrix maps to a matrix; any other value, including 0, yields null
	 * there.
	 */
	public static final int FXC_NEGATIVE  = 256;
	public static final int FXC_BW        = 257;
	public static final int FXC_SEPIA     = 258;
	public static final int FXC_THERMAL   = 259;


	public static final int MODE_WAVE      = 100;
	public static final int MODE_GLASS     = 101;
	public static final int MODE_TUNNEL    = 102;
	public static final int MODE_LTUNNEL   = 103;
	public static final int MODE_SWIRL     = 104;
	public static final int MODE_BULGE     = 105;
	public static final int MODE_STRETCH   = 106;
	public static final int MODE_SQUEEZE   = 107;
	public static final int MODE_PINCH     = 108;
	
	public static final int MODE_NEON       = 203;
	public static final int MODE_CANVAS     = 204;
	public static final int MODE_PIXEL      = 205;
	public static final int MODE_POSTER     = 206;
	public static final int MODE_ASCII      = 207;
	public static final int MODE_EMBOSS     = 200;
	public static final int MODE_LINES      = 201;
	public static final int MODE_SKETCH     = 202;

	public static final int MODE_SKETCH_SEPIA = 300;
	public static final int MODE_SKETCH_COLOR = 301;
	public static final int MODE_VINTAGE      = 302;
	public static final int MODE_MIRROR       = 303;
	
	public static final int MODE_BLUEPRINT    = 400;
	public static final int MODE_CHALK        = 401;
	public static final int MODE_CHESS        = 402;
	public static final int MODE_NEGATIVEBW   = 403;
	public static final int MODE_OIL          = 404;
	
	
	/**
	 * Entries whose enabled is false are skipped by NextFx, PrevFx, CurrentFx and FxSelector.
	 */
	public static class FxInfo 
	{
		public int coloringFx;
		public int deformationFx;
		public int colorMode;
		public boolean enabled;
		public String name;
		public int thumbId;
		
		public FxInfo(String _name, int _coloringFx, int _deformationFx, int _colorMode, int _thumbId)
		{
			name=_name;
			enabled=true;
			coloringFx=_coloringFx;
			deformationFx=_deformationFx;
			colorMode=_colorMode;
			thumbId=_thumbId;
		}
	}

	public static ArrayList<FxInfo> FxList;
	
	public static void ResetFxList()
	{
		FxList=new ArrayList<FxInfo>();
	}
	/**
	 * Inserts before the first entry whose name sorts after _name, keeping FxList in ascending
	 * String.compareTo order; e.g. adding "c" to ["b","d"] puts it at index 1, and an equal name
	 * goes after the existing one. List order thus depends on the names, not on call order.
	 */
	public static void AddFx(String _name, int _coloringFx, int _deformationFx, int _colorMode)
	{
		for (int i = 0; i < FxList.size(); i++)
		{
			if (_name.compareTo(FxList.get(i).name)<0)
			{
				FxList.add(i, new FxInfo( _name, _coloringFx, _deformationFx, _colorMode, 0));
				return;
			}
		}
		FxList.add(new FxInfo( _name, _coloringFx, _deformationFx, _colorMode, 0));
	}
	/**
	 * Same sorted insertion as the overload above, but stores _thumbId instead of 0.
	 */
	public static void AddFx(String _name, int _coloringFx, int _deformationFx, int _colorMode, int _thumbId)
	{
		for (int i = 0; i < FxList.size(); i++)
		{
			if (_name.compareTo(FxList.get(i).name)<0)
			{
				FxList.add(i, new FxInfo( _name, _coloringFx, _deformationFx, _colorMode, _thumbId));
				return;
			}
		}
		FxList.add(new FxInfo( _name, _coloringFx, _deformationFx, _colorMode, _thumbId));
	}	
	
	public static String[] getFxNames()
	{
		if (FxList==null)
			Init();
		
		String[] res = new String[FxList.size()];
		for (int i=0; i<res.length; i++)
		{
			res[i] = FxList.get(i).name;
		}		
		return res;
	}

	public static void Init()
	{
		ResetFxList();

		// Because AddFx sorts by name, index 0 after Init is the alphabetically first name, which
		// need not be this entry.
		AddFx(utilss.Str("normal"),0         ,0,MODE_NORMAL,R.drawable.tn_normal);
		AddFx(utilss.Str("sepia"),0          ,0,MODE_SEPIA,R.drawable.tn_sepia);
		AddFx(utilss.Str("sketch"),0         ,0,MODE_SKETCH,R.drawable.tn_sketch);
		AddFx(utilss.Str("canvas"),0         ,0,MODE_CANVAS,R.drawable.tn_canvas);
		AddFx(utilss.Str("pinch"),0          ,0,MODE_PINCH,R.drawable.tn_pinch);
		AddFx(utilss.Str("negative"),0       ,0,MODE_NEGATIVE,R.drawable.tn_colorxray);
		AddFx(utilss.Str("mirror"),0         ,0,MODE_MIRROR,R.drawable.tn_mirror);

		if (!utilss.utils.CAMERAFUN_FREE)
		{
			AddFx(utilss.Str("glass"),0          ,0,MODE_GLASS,R.drawable.tn_glass);
			AddFx(utilss.Str("alphabet"),0       ,0,MODE_ASCII,R.drawable.tn_alphabet);
			AddFx(utilss.Str("poster"),0         ,0,MODE_POSTER,R.drawable.tn_poster);
			AddFx(utilss.Str("pixel"),0          ,0,MODE_PIXEL,R.drawable.tn_pixel);
			AddFx(utilss.Str("neon"),0           ,0,MODE_NEON,R.drawable.tn_neon);
			AddFx(utilss.Str("emboss"),0         ,0,MODE_EMBOSS,R.drawable.tn_emboss);
			AddFx(utilss.Str("stretch"),0        ,0,MODE_STRETCH,R.drawable.tn_stretch);
			AddFx(utilss.Str("bulge"),0          ,0,MODE_BULGE,R.drawable.tn_bulge);
			AddFx(utilss.Str("swirl"),0          ,0,MODE_SWIRL,R.drawable.tn_swirl);
			AddFx(utilss.Str("l_tunnel"),0       ,0,MODE_LTUNNEL,R.drawable.tn_tunnel);
			AddFx(utilss.Str("tunnel"),0         ,0,MODE_TUNNEL,R.drawable.tn_tunnel);
			AddFx(utilss.Str("wave"),0           ,0,MODE_WAVE,R.drawable.tn_wave);
			AddFx(utilss.Str("b_w"),0            ,0,MODE_BW,R.drawable.tn_bw);
			AddFx(utilss.Str("thermal"),0            ,0,MODE_THERMAL,R.drawable.tn_thermal);
			AddFx(utilss.Str("avatar"),0            ,0,MODE_AVATAR,R.drawable.tn_avatar);
			AddFx(utilss.Str("night_vision"),0            ,0,MODE_NIGHTVISION,R.drawable.tn_nightvision);
			AddFx(utilss.Str("sepia_sketch"),0   ,0,MODE_SKETCH_SEPIA,R.drawable.tn_vintagesketch);
			AddFx(utilss.Str("blueprint"),0      ,0,MODE_BLUEPRINT,R.drawable.tn_blueprint);
			AddFx(utilss.Str("chalk"),0          ,0,MODE_CHALK,R.drawable.tn_chalk);
			AddFx(utilss.Str("negative_bw"),0    ,0,MODE_NEGATIVEBW,R.drawable.tn_xray);
			AddFx(utilss.Str("chess"),0          ,0,MODE_CHESS,R.drawable.tn_chess);
			AddFx(utilss.Str("oilbrush"),0       ,0,MODE_OIL,R.drawable.tn_oilbrush);
			AddFx(utilss.Str("water_color"),0    ,0,MODE_SKETCH_COLOR,R.drawable.tn_watercolor);
		}
		activeFx=0;
	}
	
	
	
	
	
	
	/**
	 * Stays -1 until Init runs; the getters index FxList with it directly, so it must then lie in
	 * 0 to FxList.size()-1.
	 */
	public static int activeFx=-1;
	
	/**
	 * Steps forward with wrap-around, e.g. from index 6 of a 7-entry list back to 0, and recurses
	 * past disabled entries; at least one entry must be enabled for the recursion to stop.
	 */
	public static String NextFx()
	{
		activeFx++;  
		if (activeFx>=FxList.size()) 
			activeFx=0;
		if (!FxList.get(activeFx).enabled)
			NextFx();
		return FxList.get(activeFx).name;
	}

	public static String PrevFx()
	{
		activeFx--;   
		if (activeFx<0)
			activeFx=FxList.size()-1; 
		if (!FxList.get(activeFx).enabled)
			PrevFx();
		return FxList.get(activeFx).name;
	}
	
	/**
	 * Matches names exactly and case-sensitively; an unknown name leaves activeFx unchanged.
	 */
	public static void SetFxByName(String fxName)
	{
		for (int i = 0; i < FxList.size(); i++)
		{
			String item=FxList.get(i).name;
			if (fxName.equals(item))
			{
				activeFx=i;
				break;
			}
		}
	}	

	public static void SetFxById(int Id)
	{
		activeFx=Id;
	}
	
	/**
	 * Unlike getCurrentFxName, advances the cursor when the current entry is disabled.
	 */
	public static String CurrentFx()
	{
		if (!FxList.get(activeFx).enabled)
			NextFx();
		return FxList.get(activeFx).name;
	}

	public static String getCurrentFxName()
	{
		return FxList.get(activeFx).name;
	}
	
	/**
	 * Uses the ColorMatrix 4x5 row-major layout: each row gives one output channel (R, G, B, A) as
	 * weights of the inputs plus a constant offset. Here R' = 255 - R, e.g. 200 becomes 55, and
	 * alpha is unchanged.
	 */
	static float[] matrixNegative = {
		-1f,     0,     0, 0, 255f,
		0, -1f,     0, 0, 255f,
		0,     0, -1f, 0, 255f,
		0,     0,     0, 1f, 0 };

	/**
	 * All three color rows use the same weights, so every channel gets one weighted sum and the
	 * pixel turns gray; the weights add up to 1, so white stays 255.
	 */
	static float[] matrixBW = {
		0.299f, 0.587f, 0.114f, 0, 0,
		0.299f, 0.587f, 0.114f, 0, 0,
		0.299f, 0.587f, 0.114f, 0, 0,
		0,      0,      0,      1f, 0 };

	static float[] matrixSepia = {
		0.393f, 0.769f, 0.189f, 0, 0,
		0.394f, 0.686f, 0.168f, 0, 0,
		0.272f, 0.534f, 0.131f, 0, 0,
		0,      0,      0,      1f, 0  };

	static float[] matrixThermal = {
		0,    0,    0,    0,0, 
		0,    0,    0,    0,0,
		0,    0,  0.5f,  0.5f,0.6f,
		0,    0,    0,    1f,0 };

	/**
	 * Builds a new matrix on each call. FXC_THERMAL yields a copy of the RGB-to-YUV conversion set
	 * by setRGB2YUV.
	 */
	public static ColorMatrix getFxColorMatrix(int aFx)
	{
		ColorMatrix huetm = new ColorMatrix();
		huetm.setRGB2YUV();
		
		switch (aFx)
		{
		case FXC_BW:         return new ColorMatrix(matrixBW);
		case FXC_SEPIA:      return new ColorMatrix(matrixSepia);
		case FXC_NEGATIVE:   return new ColorMatrix(matrixNegative);
		case FXC_THERMAL:    return new ColorMatrix(huetm);
		}
		return null;
	}

	/**
	 * Every entry Init adds has coloringFx 0, so after Init this returns null.
	 */
	public static ColorMatrix getCurrentColorMatrix()
	{
		return getFxColorMatrix(FxList.get(activeFx).coloringFx);
	}

	public static int getCurrentColorMode()
	{
		return FxList.get(activeFx).colorMode;
	}

	static native int RGBFX(short[] inputf, short[] outputf, int width, int height, int FxId, int distortFxId, int colorMode);
	static native int YUV2RGB(byte[] input, Object output, int width, int height, int FxId, int distortFxId, int colorMode);


	/**
	 * Runs once when the class initializes; if libfx cannot load, the error leaves Fx unusable,
	 * including its Java-only methods.
	 */
	static 
	{
		System.loadLibrary("fx");
	}

}
