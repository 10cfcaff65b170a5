/*
 * Supplies a gallery with 18 sample images, building one ImageView per position from drawables
 * looked up by resource name in the constructor. A position serves as both the item and its id.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;

    private int[] mImageIds;
    
    public ImageAdapter(Context c) {
        mContext = c;
        // Ids are resolved by name in this package, three groups of six in display order;
        // getIdentifier returns 0 for a name with no matching drawable.
        mImageIds = new int[18];
        mImageIds[0] = mContext.getResources().getIdentifier("sample_canvas", "drawable" , c.getPackageName());
        mImageIds[1] = mContext.getResources().getIdentifier("sample_neon", "drawable" , c.getPackageName());
        mImageIds[2] = mContext.getResources().getIdentifier("sample_sepia", "drawable" , c.getPackageName());
        mImageIds[3] = mContext.getResources().getIdentifier("sample_sketch", "drawable" , c.getPackageName());
        mImageIds[4] = mContext.getResources().getIdentifier("sample_swirl", "drawable" , c.getPackageName());
        mImageIds[5] = mContext.getResources().getIdentifier("sample_xray", "drawable" , c.getPackageName());
        
        mImageIds[6] = mContext.getResources().getIdentifier("cp1_sample_avatar", "drawable" , c.getPackageName());
        mImageIds[7] = mContext.getResources().getIdentifier("cp1_sample_bw", "drawable" , c.getPackageName());
        mImageIds[8] = mContext.getResources().getIdentifier("cp1_sample_emboss", "drawable" , c.getPackageName());
        mImageIds[9] = mContext.getResources().getIdentifier("cp1_sample_pixel", "drawable" , c.getPackageName());
        mImageIds[10] = mContext.getResources().getIdentifier("cp1_sample_poster", "drawable" , c.getPackageName());
        mImageIds[11] = mContext.getResources().getIdentifier("cp1_sample_thermal", "drawable" , c.getPackageName());
        
        mImageIds[12] = mContext.getResources().getIdentifier("dp1_sample_ascii", "drawable" , c.getPackageName());
        mImageIds[13] = mContext.getResources().getIdentifier("dp1_sample_bulge", "drawable" , c.getPackageName());
        mImageIds[14] = mContext.getResources().getIdentifier("dp1_sample_glass", "drawable" , c.getPackageName());
        mImageIds[15] = mContext.getResources().getIdentifier("dp1_sample_stretch", "drawable" , c.getPackageName());
        mImageIds[16] = mContext.getResources().getIdentifier("dp1_sample_tunnel", "drawable" , c.getPackageName());
        mImageIds[17] = mContext.getResources().getIdentifier("dp1_sample_wave", "drawable" , c.getPackageName());
    }

    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new ImageView on every call without reusing convertView. Padding comes in 5 dp
     * steps from the main activity's screen density: at 240 dpi DP5 is (int)7.5 = 7, giving 28 px
     * left and right and 3 px top and bottom. This needs utilss.utils.mainActivity to be set.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mContext);

        DisplayMetrics dm = new DisplayMetrics();
        utilss.utils.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int DP5 = (int)(5.0f*(dm.densityDpi/160f));
        i.setImageResource(mImageIds[position]);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setPadding(DP5*4, DP5/2, DP5*4, DP5/2);
        i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.FILL_PARENT));
        i.setBackgroundResource(mGalleryItemBackground);

        return i;
    }
}
