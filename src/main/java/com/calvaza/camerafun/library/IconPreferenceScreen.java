/*
 * Preference that adds an icon on API levels below 11. There it uses its own layout, reads the
 * icon from its styleable, and puts it into the R.id.icon view when bound. From 11 on, icon
 * handling goes to the platform Preference, and mIcon stays null.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceScreen extends Preference {

private Drawable mIcon;

public IconPreferenceScreen(Context context, AttributeSet attrs) {

	super(context, attrs);
	if (Build.VERSION.SDK_INT < 11)
	{
		setLayoutResource(R.layout.preference_icon);

		TypedArray a =
		context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, 0, 0);
		// Reads index 0 of the IconPreferenceScreen styleable. recycle returns the TypedArray for
		// reuse, so it must not be read afterwards.
		mIcon = a.getDrawable(0);
		a.recycle();
	}
	
}

@Override
public void onBindView(View view) {

	super.onBindView(view);

	if (Build.VERSION.SDK_INT < 11)
	{
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		if(imageView != null && mIcon != null) {
			imageView.setImageDrawable(mIcon);
		}
	}
}

@Override
public void setIcon(Drawable icon) {
	if (Build.VERSION.SDK_INT >= 11)
	{
		super.setIcon(icon);
	}
	else
	{
		// notifyChanged runs only when the icon really changes. Setting null over null, or an
		// equal drawable, does nothing.
		if ((icon == null && mIcon != null) || (icon != null && !icon.equals(mIcon))) {

		    mIcon = icon;
		    notifyChanged();
			}
	}
	
}

/**
 * Returns the icon this class keeps, which is null on API 11 and above.
 */
public Drawable getIconOld() {
	return mIcon;
}
}
