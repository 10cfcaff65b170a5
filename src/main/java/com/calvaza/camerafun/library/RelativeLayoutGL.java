/*
 * Tracks the area covered by its child views, including any matrix static transformation, and
 * repaints both where children were and where they are now on each layout. onLayout rebuilds
 * mChildrenRegion and stores the union of the previous and current areas in mChildrenDeltaRegion,
 * which gatherTransparentRegion then shifts into window coordinates. Two flags turn these steps
 * on, and each toggle through fixInvalidate or fixOverlay requests a new layout.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class RelativeLayoutGL extends RelativeLayout {

	/**
	 * Scratch objects shared by all instances and overwritten on each use, so their values hold
	 * only within one call.
	 */
	static Rect _sChildRect = new Rect();
	static Transformation _sChildXform = new Transformation();
	static RectF _sChildRectF = new RectF();
	static Region _sChildrenGlobalRegion = new Region();	
	static final int[] _sLocation = new int[2];
	
	Region mChildrenRegion = new Region();
	Region mChildrenDeltaRegion = new Region();
		
	private boolean mFixInvalidate = true;
	private boolean mFixOverlay = true;
	
	protected void init(Context context) {
		// Lets the layout supply per-child static transformations, and turning off clipping lets
		// transformed children draw past their bounds.
		setStaticTransformationsEnabled(true);
		setClipChildren(false);		
	}
	
	public RelativeLayoutGL(Context context) {
		super(context);
		init(context);
	}

	public RelativeLayoutGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public RelativeLayoutGL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
				
		super.onLayout(changed, l,  t,  r,  b);
		
		
		// Keeps the previous layout's area before rebuilding, so the later union covers both old
		// and new child positions.
		mChildrenDeltaRegion.set(mChildrenRegion);
		mChildrenRegion.setEmpty();

		final int count = getChildCount();

		for(int i=0; i<count; i++)
		{
			final View child = getChildAt(i);
			child.invalidate();

			final int cl = child.getLeft();
			final int cr = child.getRight();
			final int ct = child.getTop();
			final int cb = child.getBottom();

			_sChildRect.set(cl, ct, cr, cb);

			getChildStaticTransformation(child, _sChildXform);
			if(_sChildXform.getTransformationType() == Transformation.TYPE_MATRIX)
			{
				// The matrix works in the child's own coordinates, so the rect is moved to the
				// origin, mapped, rounded outward to whole pixels, then moved back; e.g. a 100x50
				// child at (10,20) scaled by 2 ends up covering (10,20)-(210,120).
				_sChildRect.offset(-cl, -ct);

				Matrix childMatrix = _sChildXform.getMatrix();

				_sChildRectF.set(_sChildRect);
				childMatrix.mapRect(_sChildRectF);
				_sChildRectF.roundOut(_sChildRect);

				_sChildRect.offset(cl, ct);
			}

			mChildrenRegion.union(_sChildRect);
		}		
		
		mChildrenDeltaRegion.op(mChildrenRegion, Region.Op.UNION);
		
		if(mFixInvalidate)
		{
			// Only the bounding box of the old and new areas is invalidated, so the repaint can
			// cover more than the regions themselves.
			invalidate(mChildrenDeltaRegion.getBounds());
		}
	}
	
	@Override
	public boolean gatherTransparentRegion(Region region)
	{
		boolean ret = super.gatherTransparentRegion(region);
		
		if(mFixOverlay)
		{			
			// Child areas are in this view's coordinates, and the window offset moves them into
			// window coordinates.
			getLocationInWindow(_sLocation);
					
			mChildrenDeltaRegion.translate(_sLocation[0], _sLocation[1], _sChildrenGlobalRegion);
			region.op(_sChildrenGlobalRegion, Region.Op.DIFFERENCE);
			
			region.setEmpty();
		}
		
		return ret;
	}
	
	public void fixInvalidate(boolean isChecked)
	{
		mFixInvalidate = isChecked;
		requestLayout();
	}
	public void fixOverlay(boolean isChecked)
	{
		mFixOverlay = isChecked;
		requestLayout();
	}

}
