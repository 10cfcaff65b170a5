/*
 * Builds the main settings screen in code. It has sound and preview checkboxes, quick-preview and
 * per-effect toggles when not in the free build, rotation overrides for each detected camera, and
 * an entry that opens pref_Advanced. Current values come from static fields on utilss, Fx and
 * Preview and from the shared utilss instance, which onCreate requires and the lifecycle callbacks
 * call into. The key strings tie each control to its stored value.
 */
package com.calvaza.camerafun.library;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

public class pref_Settings extends PreferenceActivity {
	
	private utilss utils;
	
	@Override
	protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // If the shared utilss instance is missing, the destroyed flag is set and the process
        // exits rather than building a screen from absent state.
        if (utilss.utils == null) {
            utilss.destroyed = true;
            System.exit(0);
            finish();
        }
        else {
	        utils = utilss.utils;
	        // Build errors are only logged, and the activity is left without a preference screen.
	        try {
	        	setPreferenceScreen(createPreferenceHierarchy());
	        } catch (Exception e) {
	        	Log.e("create settings", e.getMessage());
	        }
        }
    }
	
    public void setScreen(PreferenceScreen preferenceScreen) {
    	
    	setPreferenceScreen(preferenceScreen);
    }
    
    @Override
    protected void onPause() {

        super.onPause();

        // Pausing runs LoadPreference on the shared instance once edits have been persisted under
        // their keys.
        utils.LoadPreference();
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // SavePreference runs on every resume, before the title is set.
        utils.SavePreference();
        
        setTitle(getString(R.string.settings));
    }
    
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        // Sound FX
        CheckBoxPreference prefSoundFx = new CheckBoxPreference(this);
        prefSoundFx.setTitle(getString(R.string.sound_effects));
        prefSoundFx.setSummary(getString(R.string.sound_effects_summary));
        prefSoundFx.setChecked(utils.soundFx);
        prefSoundFx.setKey("soundFx");
        
        root.addPreference(prefSoundFx);
        
        // HQ Preview
        CheckBoxPreference prefhqPreview = new CheckBoxPreference(this);
        prefhqPreview.setTitle(getString(R.string.hq_preview));
        prefhqPreview.setSummary(getString(R.string.hq_preview_summary));
        // hqPreview is read as a static on utilss, whereas soundFx above comes from the instance.
        prefhqPreview.setChecked(utilss.hqPreview);
        prefhqPreview.setKey("hqPreview");
        
        root.addPreference(prefhqPreview);
        
        // Quick preview and the effects list are built only when CAMERAFUN_FREE is false.
        if (!utils.CAMERAFUN_FREE) {
        	// Quick Preview Mode
	        CheckBoxPreference prefQuickPreview = new CheckBoxPreference(this);
	        prefQuickPreview.setTitle(getString(R.string.quick_preview));
	        prefQuickPreview.setSummary(getString(R.string.quick_preview_summary));
	        prefQuickPreview.setChecked(utils.quickPreviewMode);
	        prefQuickPreview.setKey("quickPreviewMode");
	        
	        root.addPreference(prefQuickPreview);
	        
			// effects
	        PreferenceScreen prefEffects = getPreferenceManager().createPreferenceScreen(this);
	        // The count in the title is one less than the number of effect names, so five names
	        // give a title ending in " (4)".
	        prefEffects.setTitle(getString(R.string.effects) + " (" + String.valueOf(Fx.getFxNames().length-1) + ")");
	        prefEffects.setSummary(getString(R.string.effects_summary));
	        
	        root.addPreference(prefEffects);
	        
	        
			// One checkbox is added to the nested effects screen for each FxList entry. Each is
			// keyed by the effect's name, so two effects with the same name would share one stored
			// value.
			for (int i=0; i<Fx.FxList.size(); i++) {
				CheckBoxPreference prefFx = new CheckBoxPreference(this);
		        prefFx.setTitle(Fx.FxList.get(i).name);
		        prefFx.setKey(Fx.FxList.get(i).name);
		        prefFx.setChecked(Fx.FxList.get(i).enabled);
		        // The "Normal" effect is listed but greyed out, so the user cannot switch it.
		        if (Fx.FxList.get(i).name.equals("Normal"))
		        	prefFx.setEnabled(false);
		        
		        prefEffects.addPreference(prefFx);
			}
        }
        // rotations
        
        CharSequence [] csValues = new CharSequence[] {"0", "90", "-90", "180"};
        // Labels and stored values are matched by position: picking the second label stores "90"
        // and the third stores "-90".
        CharSequence [] csTexts = new CharSequence[] {getString(R.string.rotate_auto), 
        		getString(R.string.rotate_right), getString(R.string.rotate_left), getString(R.string.upside_down)};
        
        // The rear-camera override needs at least one camera and sits in its own category; the
        // suffix 0 in its key is the camera index.
        if (Preview.camerasCount > 0) {
	        // Inline preferences
	        PreferenceCategory cat1 = new PreferenceCategory(this);
	        root.addPreference(cat1);
	        
	        // back camera rotation
	        ListPreference backoverride = new ListPreference(this);
	        backoverride.setEntries(csTexts);
	        backoverride.setEntryValues(csValues);
	        backoverride.setDialogTitle(R.string.rear_camera_rotation);
	        backoverride.setKey("orientationOverride0");
	        backoverride.setTitle(R.string.rear_camera_rotation);
	        backoverride.setSummary(getString(R.string.rear_camera_summary));
	        
	        cat1.addPreference(backoverride);
        }
        
        // front camera rotation
        if (Preview.camerasCount > 1) {
	        ListPreference frontoverride = new ListPreference(this);
	        frontoverride.setEntries(csTexts);
	        frontoverride.setEntryValues(csValues);
	        frontoverride.setDialogTitle(R.string.front_camera_rotation);
	        frontoverride.setKey("orientationOverride1");
	        frontoverride.setTitle(R.string.front_camera_rotation);
	        frontoverride.setSummary(getString(R.string.front_camera_summary));
	        
	        root.addPreference(frontoverride);
        }
        
        // The advanced entry goes in a separate category at the end of the screen.
        PreferenceCategory cat2 = new PreferenceCategory(this);
        root.addPreference(cat2);
        // advanced options
        
        IconPreferenceScreen prefAdvanced = new IconPreferenceScreen(this, null);
        prefAdvanced.setTitle(getString(R.string.advanced));
        prefAdvanced.setSummary(R.string.advanced_summary);
        // Tapping the entry starts pref_Advanced through this intent, so its values are built and
        // saved by that activity.
        prefAdvanced.setIntent(new Intent(this, pref_Advanced.class));
        
        cat2.addPreference(prefAdvanced);
        
        return root;
    
    }
}
