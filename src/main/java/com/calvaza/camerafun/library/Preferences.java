/*
 * Builds in code the info menu that MainController.StartInfo opens: three untitled groups of icon
 * entries, each entry carrying an Intent that runs when it is tapped. The first group holds an
 * upgrade entry (free build only) and settings; the second holds sharing and store review; the
 * third holds feedback, help and about. onCreate first reads the shared utilss instance and ends
 * the whole process if it is gone, before any menu is built.
 */
package com.calvaza.camerafun.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.flurry.android.FlurryAgent;

public class Preferences extends PreferenceActivity {

	private utilss utils;

	

	// ==============================================================
	// 
	// onCreate: Activity create
	// 
	// ==============================================================
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       	// Check if the library need to exit
        if (utilss.utils == null ){
			utilss.destroyed = true;
			System.exit(0);
			finish();
			return;
		}

       	// Get the utility library
		utils = utilss.utils;
		
        setPreferenceScreen(createPreferenceHierarchy());
    }
	
	// ==============================================================
	// 
	// Create preference hierarchy programmatically
	// 
	// ==============================================================

	private PreferenceScreen createPreferenceHierarchy() {

			
	        // Root
	        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
	        // Any exception while building is swallowed, and root is returned with whatever
	        // entries were added before it, possibly none.
	        try {
		        
	            // Each category joins root before it gains entries, so it already belongs to the
	            // hierarchy when its children are added.
	            PreferenceCategory cat1 = new PreferenceCategory(this);
	            root.addPreference(cat1);

	            PreferenceCategory cat3 = new PreferenceCategory(this);
	            root.addPreference(cat3);
	            
	            PreferenceCategory cat4 = new PreferenceCategory(this);
	            root.addPreference(cat4);

	
		    	// utils.CAMERAFUN_FREE is set in MainController.onCreate: it is true for the free
		    	// string resource or for any other package name, so only those builds show the
		    	// upgrade entry.
		    	if (utils.CAMERAFUN_FREE){
					IconPreferenceScreen prefUpgrade = new IconPreferenceScreen(this, null);
					prefUpgrade.setTitle(getString(R.string.upgrade));
					prefUpgrade.setSummary(getString(R.string.upgrade_summary));
					prefUpgrade.setIcon(getResources().getDrawable(R.drawable.upgrade));
			        Intent prefUpgradeIntent = new Intent(this, Upgrade.class);
			        prefUpgrade.setIntent(prefUpgradeIntent);
			        cat1.addPreference(prefUpgrade);
				}
	    	
	    	
	    		IconPreferenceScreen prefSettings = new IconPreferenceScreen(this, null);
		        prefSettings.setTitle(getString(R.string.settings)); 
				prefSettings.setIcon(getResources().getDrawable(R.drawable.settings));
		        Intent prefSettingsIntent = new Intent(this, pref_Settings.class);
		        prefSettings.setIntent(prefSettingsIntent);
		        cat1.addPreference(prefSettings);	    	

		        IconPreferenceScreen prefTellFriend = new IconPreferenceScreen(this, null);
		        prefTellFriend.setTitle(getString(R.string.tell_others));
		        prefTellFriend.setSummary(getString(R.string.tell_others_summary));
				prefTellFriend.setIcon(getResources().getDrawable(R.drawable.tellafriend));

				// The share entry passes a plain-text message and subject to an app that handles
				// ACTION_SEND.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.default_message_text));
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.default_message_subject));

				prefTellFriend.setIntent(intent);
		        cat3.addPreference(prefTellFriend);

				
		        IconPreferenceScreen prefReview = new IconPreferenceScreen(this, null);
		        // utilss.AMAZON picks the icon, title and review address together, so the two
		        // store variants never mix.
		        if ( utilss.AMAZON ){
					prefReview.setIcon(getResources().getDrawable(R.drawable.postreview_amazon));
		        	prefReview.setTitle(getString(R.string.post_review_amazon));
			        prefReview.setIntent(new Intent(Intent.ACTION_VIEW, 
			        		Uri.parse(utilss.Str(R.string.URL_POST_REVIEW_AMAZON))));

		        }else{
					prefReview.setIcon(getResources().getDrawable(R.drawable.postreview_google));
		        	prefReview.setTitle(getString(R.string.post_review));
			        prefReview.setIntent(new Intent(Intent.ACTION_VIEW, 
			        		Uri.parse(utilss.Str(R.string.URL_POST_REVIEW))));
		        }
		        cat3.addPreference(prefReview);
		        
				IconPreferenceScreen prefFeedback = new IconPreferenceScreen(this, null);
				prefFeedback.setIcon(getResources().getDrawable(R.drawable.feedback));				        
				prefFeedback.setTitle(getString(R.string.feedback));
		        // The feedback address is the store's base string with
		        // utilss.buildDeviceInfo(this) appended directly; no separator is added here.
		        if (utilss.AMAZON)
		        	prefFeedback.setIntent(new Intent(Intent.ACTION_VIEW, 
		        		Uri.parse(utilss.Str(R.string.URL_FEEDBACK_AMAZON) + utilss.buildDeviceInfo(this))));
		        else
		        	prefFeedback.setIntent(new Intent(Intent.ACTION_VIEW, 
		        		Uri.parse(utilss.Str(R.string.URL_FEEDBACK) + utilss.buildDeviceInfo(this))));
			        
		        cat4.addPreference(prefFeedback);

		        
		        IconPreferenceScreen prefHelp = new IconPreferenceScreen(this, null);
				prefHelp.setTitle(getString(R.string.help));
				prefHelp.setIcon(getResources().getDrawable(R.drawable.help));
		        Intent prefHelpIntent = new Intent(this, Help.class);
		        prefHelp.setIntent(prefHelpIntent);

		        cat4.addPreference(prefHelp);
		        
				IconPreferenceScreen prefAbout = new IconPreferenceScreen(this, null);
				prefAbout.setTitle(getString(R.string.about));

		        Intent prefAboutIntent = new Intent(this, About.class);
		        prefAbout.setIntent(prefAboutIntent);
				prefAbout.setIcon(getResources().getDrawable(R.drawable.about));
		        cat4.addPreference(prefAbout);
	        }
	        catch (Exception e){
	        }
	        return root;
	}

	
	/**
	 * Flurry sessions open in onStart and end in onStop, matching the same pair of calls in
	 * MainController.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

	@Override
	protected void onStop()
	{
		super.onStop();
       	FlurryAgent.onEndSession(this);
	}

}
