/*
 * Builds an advanced-settings screen in code from static state on utilss and Preview. It offers an
 * OpenGL checkbox, a buffered-callback checkbox on newer platforms, and two resolution pickers for
 * the current camera. onCreate takes the shared utilss instance, or ends the process if there is
 * none, and then installs the hierarchy. The pause and resume callbacks hand off to that
 * instance's LoadPreference and SavePreference. Each control is persisted under the key set on it.
 */
package com.calvaza.camerafun.library;

import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

public class pref_Advanced extends PreferenceActivity {
	private utilss utils;
	
	@Override
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without the shared utilss instance there is nothing to read current values from, so the
        // destroyed flag is set and the process exits instead of building the screen.
        if (utilss.utils == null) {
            utilss.destroyed = true;
            System.exit(0);
            finish();
        }
        else {
	        utils = utilss.utils;
	        // A failure while building the hierarchy is only logged, and the activity is left
	        // without a preference screen.
	        try {
	        	setPreferenceScreen(createPreferenceHierarchy());
	        } catch (Exception e) {
	        	Log.e("create advanced settings", e.getMessage());
	        }
        }
    }
	
    /**
     * Lets callers put a different PreferenceScreen on this activity.
     */
    public void setScreen(PreferenceScreen preferenceScreen) {
    	
    	setPreferenceScreen(preferenceScreen);
    }
    
    @Override
    protected void onPause() {

        super.onPause();

        // Leaving the screen runs LoadPreference on the shared instance, after checkbox and list
        // edits have already been persisted by key.
        utils.LoadPreference();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // Each return to the screen runs SavePreference before the title is set.
        utils.SavePreference();
        
        setTitle(getString(R.string.advanced));
    }
    
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Inline preferences
        PreferenceCategory cat1 = new PreferenceCategory(this);
        root.addPreference(cat1);
        
        // opengl
        CheckBoxPreference prefOpengl = new CheckBoxPreference(this);
        prefOpengl.setTitle(R.string.opengl);
        prefOpengl.setSummary(R.string.opengl_summary);
        prefOpengl.setChecked(utilss.ENABLE_OPENGL);
        prefOpengl.setKey("enableOpengl");
        cat1.addPreference(prefOpengl);

        // froyo callback
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
	        CheckBoxPreference prefFroyoCallback = new CheckBoxPreference(this);
	        prefFroyoCallback.setTitle(R.string.buffered_callback);
	        prefFroyoCallback.setSummary(R.string.buffered_callback_summary);
	        prefFroyoCallback.setChecked(utilss.ENABLE_FROYO_CALLBACK);
	        prefFroyoCallback.setKey("froyoCallback");
	        
	        cat1.addPreference(prefFroyoCallback);
        }
        
		// resolutions
		if (Preview.resList != null) {
			CharSequence [] cs = new CharSequence[Preview.resList.size()];
			// build resolution list
			for (int i=0; i<Preview.resList.size(); i++) {
				cs[i] = String.format("%d x %d", Preview.resList.get(i).width, Preview.resList.get(i).height);
			}
			// prepare resolution selection preference (high)
			ListPreference listPref = new ListPreference(this);
	        listPref.setEntries(cs);
	        listPref.setEntryValues(cs);
	        listPref.setDialogTitle(R.string.select_high_resolution);
	        // The key includes the camera index, so with currentCamera 1 the choice is stored as
	        // "hiRes1" and each camera keeps its own selection.
	        listPref.setKey("hiRes" + String.valueOf(Preview.currentCamera));
	        listPref.setTitle(R.string.high_res);
	        listPref.setDefaultValue("640 x 480");
	        listPref.setSummary(getString(R.string.high_res_summary));
	        
	        cat1.addPreference(listPref);
	        
	        
	        
	        for (int i=0; i<Preview.resList.size(); i++) {
				cs[i] = String.format("%d x %d", Preview.resList.get(i).width, Preview.resList.get(i).height);
			}
			// prepare resolution selection preference (normal)
			ListPreference listPrefl = new ListPreference(this);
			// Shares the cs array with the high-resolution picker, so both lists offer the same
			// sizes.
			listPrefl.setEntries(cs);
			listPrefl.setEntryValues(cs);
			listPrefl.setDialogTitle(R.string.select_normal_resolution);
	        // Uses the same per-camera scheme as above, giving keys such as "loRes0".
	        listPrefl.setKey("loRes" + String.valueOf(Preview.currentCamera));
	        listPrefl.setTitle(R.string.normal_res);
	        listPrefl.setDefaultValue("320 x 240");
	        listPrefl.setSummary(getString(R.string.normal_res_summary));
	        
	        cat1.addPreference(listPrefl);
		}
		
		return root;
    
    }
}
