/*
 * Draws a row of mCount dots centered in the view, filling the dot at mIndex with the active color
 * and the rest with the faint one, with sizes scaled by DPI/160.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FxCounter extends View {
	
	private int mCount;
	private int mIndex;
	private int mActiveColor;
	private int mPasiveColor;
	private float defaultR;
	private float defaultD;
	private float DPI;

	public FxCounter(Context context, AttributeSet attrs) {
		super(context, attrs);

		mCount=18;
		mIndex=0;
		mActiveColor=0xe0ffffff; 
		mPasiveColor=0x50ffffff;
		defaultR=4;
		defaultD=24;
		DPI=160;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float n=DPI/160;
		if (n==0)
			n=1;

		// Shrinks the dot spacing permanently when the row would not fit; e.g. width 300, 18 dots,
		// scale 1: 24*18+8=440 exceeds 300, so spacing becomes (300-8)/18, about 16.2.
		if (getWidth()<(defaultD*mCount*n+defaultR*2))
			defaultD=(getWidth()-(defaultR*2))/mCount/n;
		
		float w=defaultD*mCount*n;
		
		float i=(getWidth()-w)/2;
		float h=getHeight();
		float d=defaultD*n;
		float r=defaultR*n;

	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
		
	    for (int e=0;e<mCount;e++)
	    {
	    	if (e==mIndex)
		    	paint.setColor(mActiveColor);
	    	else 
		    	paint.setColor(mPasiveColor);
	    	canvas.drawCircle(i+e*d+(d/2), h/2, r, paint);	    	
	    }
	}


	/**
	 * Takes effect at the next onDraw; 160 gives scale 1.
	 */
	public void SetDPI(int _DPI)
	{
		DPI=_DPI;
	}

	public void SetCount(int c)
	{
		mCount=c;
	}
	
	public void SetIndex(int c)
	{
		mIndex=c;
	}

}
