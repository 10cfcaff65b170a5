/*
 * Static helper state and routines for the camera app: a static instance (utils) and many static
 * fields hold screen metrics, feature flags, preferences, sounds and message handlers that other
 * classes read and write. LoadPreference creates sp and editor and derives the HQ default from the
 * screen size, so it should run after GetScreenParams and before any save or first-run dialog.
 * LoadImage decodes and shrinks files into RGB_565 bitmaps, AddFrame and AddStamp draw overlays
 * onto a mutable bitmap, and SaveImage rotates fxImage and writes it as JPEG. The selector and
 * first-run dialogs report back by sending Messages with what = MSG_ID and a subtype in arg1.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.AbsListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

@SuppressWarnings("deprecation")
public class utilss {

	/**
	 * Leading part of every generated file name in SaveImage when ActiveFilename is not yet set.
	 */
	public final String namePrefix = "CameraFun - ";
	public static final int DEBUG_MODE = 0; 

	public static boolean AMAZON = false; 
	/**
	 * These two flags are overwritten by LoadPreference, where both default to true, and are
	 * written back by SavePreference under "froyoCallback" and "enableOpengl".
	 */
	public static boolean ENABLE_FROYO_CALLBACK = false; 
	public static boolean ENABLE_OPENGL = true; 
	public static boolean ENABLE_DIRECT_BUFFERS = false; 
	public static final int RES_CAPTURED = 256;
	public static final int RES_TOGGLE = 512;
	public static final int RES_RESTART_CAMERA = 513;
	public static final int CODE_CAMERA = 256;
	public static final int CODE_IMAGEVIEW = 257;
	public static final int CODE_DEVICE = 258;
	public static final int CODE_INFO = 259;
	public static final int CODE_SAVED = 260;
	public static final int CODE_ADS = 261;
	public static final int FORCE_FINISH = 257;
	public static final int FORCE_EMAIL_CLIENT = 0;
	public static final int SOUND_NEXT = 1;
	public static final int SOUND_SHOOT = 2;
	public static final int ADS_TIMEOUT = 5000;
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 270;
	public static final float WATERMARK_SIZE = 0.25f;

	public static int openglNpot = -1; 
	/**
	 * Stays -1 until checkGL20Support stores 1 (ES 2.0 config found) or 0.
	 */
	public static int opengl20 = -1; 
	public static int opengl11 = -1;

	/**
	 * Every message sent from the dialogs here uses this value as Message.what; the specific event
	 * goes in arg1, using the MSG_* codes below.
	 */
	public static int MSG_ID 		= 0x10000;	
	public static int MSG_FXSELECTOR_CLOSE = 0x100;
	public static int MSG_FXSELECTOR_CANCEL = 0x101;
	public static int MSG_FRAMESELECTOR_CLOSE = 0x110; 
	public static int MSG_FRAMESELECTOR_CANCEL = 0x111; 
	public static int MSG_INIT_CAMERA = 0x200;
	public static int MSG_TAKEPICTURE = 0x201;
	public static int MSG_TAKEPICTURE_FAILED = 0x202;		    
	public static int MSG_SHOW_LAYOUT = 0x300;
	public static int MSG_SHOW_FIRSTTIME = 0x301;
	public static int MSG_SHOW_FIRSTUPGRADE = 0x302;

	/**
	 * Both limits are reset and raised by checkMemory according to the heap size; LoadImage and
	 * AddFrame read them at call time.
	 */
	public static int MAX_IMAGE_SIZE = 640; 	
	public static int MAX_FRAME_SIZE = 640;	

    public static String lastError = null;
    
    public static boolean destroyed = false;
    public static boolean needAds = true;
    public static boolean hasFlash = false;

    public boolean CAMERAFUN_FREE = true;
    public boolean lastGalleryScreen = false;
    public boolean firstRun = true;
    public boolean hasCamera = false;
    public boolean hasAutoFocus = false;
    
	public boolean quickPreviewMode = false;
    public boolean soundFx = true;
	/**
	 * Two entries each, filled with defaults and then parsed from the "hiRes0/1" and "loRes0/1"
	 * preferences in LoadPreference.
	 */
	public static Size [] targetHiRes ;
	public static Size [] targetLoRes ;
    
    /**
     * Created by initSounds; playSound dereferences mAudioManager and mSoundPool, so initSounds
     * must run first.
     */
    public SoundPool mSoundPool;
    public HashMap<Integer, Integer> mSoundPoolMap;
    public boolean soundsInitialized = false;
    public AudioManager mAudioManager;
    public int lastOrientation = 0;

    public static boolean hqPreview = false;
    
    
	public boolean firstTime = true;
	public int firstTimeInt = -1;
    public boolean firstUpgrade = true;
	public int firstUpgradeInt = -1;

    /**
     * Flash mode codes; currentFM holds one of them and is persisted as "flashMode".
     */
    public static int FM_AUTO = 0;
    public static int FM_ON = 1;
    public static int FM_OFF = 2;
	public static int currentFM = FM_AUTO;
	
	//for inter-class communication
	public static Handler fxHandler;
	/**
	 * Both handlers must be assigned before the selector dialogs are shown, because their
	 * listeners call sendMessage on them directly.
	 */
	public static Handler frameHandler;

	/**
	 * fxImage is the bitmap SaveImage rotates and writes out.
	 */
	public Bitmap fxSrcImage;
	public Bitmap fxImage;

	public static int orientationShift = 0;
	/**
	 * Two entries, stored as strings under "orientationOverride0" and "orientationOverride1" and
	 * parsed back with Integer.valueOf.
	 */
	public static int [] orientationOverride = new int [2];

	public static float screenAR;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Replaced in GetScreenParams by the screen size class from the activity configuration.
	 */
	public static int screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	
    public String ActiveFilename;
    public int selectedFx;
	
	/**
	 * Static handle used by static code such as buildDeviceInfo and the error paths of SaveImage,
	 * which call utils.Str and read utils.CAMERAFUN_FREE.
	 */
	public static utilss  utils;
	/**
	 * Must be set before Str, initSounds, LoadImage, SaveImage or LoadPreference run, since each
	 * resolves resources or services through it.
	 */
	public static Context mainContext;

	public Context activeContext;
	public Activity mainActivity;
	/**
	 * Both are only assigned in LoadPreference; the save methods and first-run dialogs write
	 * through editor afterwards.
	 */
	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	public static String lastLiveFx = null;
	public SurfaceHolder previewHolder;
	public SurfaceHolder.Callback previewCallback;


	public utilss()
	{
	}
	
    /**
     * Stores the display size as portrait (width is the shorter side) so callers get the same
     * values in either orientation.
     */
    public void GetScreenParams(Activity activity)
    {
    	screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    	screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    	// Swap to portrait order, e.g. 800 x 480 becomes 480 x 800, giving screenAR = 480 / 800 =
    	// 0.6.
    	if (screenWidth > screenHeight)
    	{
    		int tmp = screenWidth;
    		screenWidth = screenHeight;
    		screenHeight = tmp;
    	}
    	screenAR = (float) screenWidth / (float) screenHeight;
    	
        try
        {
        	// The remainder by 8 keeps the low three bits of screenLayout, where the size class
        	// values sit; a failure leaves the previous screenSize.
        	screenSize  = activity.getResources().getConfiguration().screenLayout % 8;
        } catch (Exception e)
        {
        }
    }

    /**
     * Runs once; later calls return at once because soundsInitialized stays true.
     */
    public void initSounds() {
    	if (!soundsInitialized)
    	{
    		/* limit to 4 simultaneous streams */
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap<Integer, Integer>();
			mAudioManager = (AudioManager) mainContext.getSystemService(Context.AUDIO_SERVICE);
			addSound(SOUND_NEXT, R.raw.click1);
			addSound(SOUND_SHOOT, R.raw.shutter);
			soundsInitialized = true;
    	}
	}

	public void addSound(int index, int SoundID) {
		// Maps the app's sound code to the id that SoundPool.load returns, loaded at priority 1.
		mSoundPoolMap.put(index, mSoundPool.load(mainContext, SoundID, 1));
	}

	public void playSound(int index) {
		if (soundFx)
		{
			// Plays at the current music volume as a fraction, e.g. level 7 of a maximum 15 gives
			// about 0.47 on both channels.
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mSoundPool.play(index, streamVolume, streamVolume, 1, 0, 1f);
		}
	}
	
	public Bitmap LoadImage(String filename)
	{
		Bitmap tempImage = null;
		if (filename.startsWith("file://")) filename = filename.substring(7);
		
		BitmapFactory.Options bo = new BitmapFactory.Options();
		
		// First pass reads only the dimensions into bo.outWidth/outHeight without allocating
		// pixels.
		bo.inJustDecodeBounds = true; 
		tempImage = BitmapFactory.decodeFile(filename, bo);
		// Integer division, e.g. 2592 x 1944 with a 640 limit gives 2592 / 640 = 4; results of 0
		// or 1 decode at full size.
		bo.inSampleSize = Math.max(bo.outHeight, bo.outWidth) / MAX_IMAGE_SIZE;	
		bo.inJustDecodeBounds = false;

		tempImage = BitmapFactory.decodeFile(filename, bo);
		
		if (tempImage != null)
		{
			int w = tempImage.getWidth();
			int h = tempImage.getHeight();

			int maxDimension = Math.max(w, h);
			// Small enough already: a mutable RGB_565 copy replaces the decoded bitmap, which is
			// recycled.
			if (maxDimension <= MAX_IMAGE_SIZE)
			{
				Bitmap copy = tempImage.copy(Bitmap.Config.RGB_565, true);
				tempImage.recycle();
				tempImage = copy;
			} else
			{		
				// Example: a decoded 648 x 486 image scales by 640 / 648, giving about 640 x 480;
				// the compound assignment truncates the float products to int.
				float scale = (float) MAX_IMAGE_SIZE / (float) maxDimension;
				w *= scale;
				h *= scale;		
				
				Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565); 

				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(); 
				paint.setFilterBitmap(true);
				canvas.drawBitmap(tempImage, new Rect(0,0,tempImage.getWidth(),tempImage.getHeight()),new Rect(0,0,w,h),paint);
				tempImage.recycle();
				tempImage = bitmap;

				//cleanup canvas and try to free memory				
				Bitmap dummyBitmap = BitmapFactory.decodeResource(mainContext.getResources(),R.drawable.dummy);
				// The canvas is pointed at a throwaway bitmap so it no longer references the
				// result, then both throwaway bitmaps are recycled.
				Bitmap mutableDummy = dummyBitmap.copy(Bitmap.Config.ARGB_8888, true);					
				canvas.setBitmap(mutableDummy);	
				
				dummyBitmap.recycle();
				mutableDummy.recycle();
			}
			
		}
		return tempImage;	
	}
	
	/**
	 * Returns the saved file's path on success, or a localized error text otherwise; callers get a
	 * String either way. With tempFile true it writes a "~CameraFun" temp file that ClearTempFiles
	 * later deletes.
	 */
	public String SaveImage(float rotateAngle, boolean tempFile)
    {
		String fullname = "none";
        String pathToSD = null;
        String state = Environment.getExternalStorageState();
        
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
            File dcim =  Environment.getExternalStorageDirectory();
            // Images go to a CameraFun folder at the external storage root; if mkdirs cannot
            // create it the method returns the cant_create_path text.
            File appMediaDir = new File(dcim.getAbsoluteFile() + "/CameraFun");
             if (!appMediaDir.exists())
            {
            	appMediaDir.mkdirs();
            	if (!appMediaDir.exists())
            	{
            		return Str(R.string.cant_create_path);
            	}
            }
             
    		String myfile;
    		if (tempFile)
    		{
    			try {
					// Temp files use the "~CameraFun" prefix in the default temp directory, which
					// is exactly what ClearTempFiles scans for.
					myfile =  File.createTempFile("~CameraFun", ".jpg").getAbsolutePath();
				} catch (IOException e) {
					return utils.Str(R.string.error) + ": " + e.getMessage();
				}
    		} else
    		{
	    		//Use JPG
	    		pathToSD = appMediaDir.getAbsolutePath();
	     		String filename;
	      		if (ActiveFilename!=null)
	    			filename = ActiveFilename;
	    		else {
		  			// Time parts are separated by dots, giving names like "CameraFun - yyyy-MM-dd
		  			// HH.mm.ss.jpg".
		  			SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		  			filename = namePrefix + sfd.format(new Date())+".jpg"; 
	    		}
	    		// ActiveFilename is kept after saving, so later saves reuse the same name and
	    		// overwrite that file until the field is cleared.
	    		ActiveFilename = filename;
		    	myfile = pathToSD + "/" + ActiveFilename;
    		}
    		File imageFile = new File(myfile);
    		Matrix mat = new Matrix();
    		mat.setRotate(rotateAngle);
    		// Builds a rotated copy of fxImage; a 90 or 270 degree angle swaps width and height in
    		// the output.
    		Bitmap tempBitmap = Bitmap.createBitmap(fxImage,0,0,fxImage.getWidth(),fxImage.getHeight(), mat,false);
    		try (FileOutputStream output = new FileOutputStream(imageFile)) {
				// JPEG at quality 80; the try-with-resources closes the stream on both success and
				// failure.
				tempBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
				output.flush();
				// Only permanent files are announced to the media scanner so they appear in
				// galleries; temp files are not.
				if (!tempFile)
					mainContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ myfile)));
    		} catch (Exception e) {
    			// The stream is closed by the try; the rotated copy is released here.
    			tempBitmap.recycle();
        		return utils.Str(R.string.error) + ": " + e.getMessage();
    		}
        	tempBitmap.recycle();
        	// fullname stays "none" only if this branch is skipped, and that branch already
        	// returns an error string.
        	fullname = imageFile.toString();
		}
        else
        	return utils.Str(R.string.error) + ": " + utils.Str(R.string.no_external_storage);
 
        return fullname;
    }
	
	
    /**
     * Looks up a string resource by name in the app package; getIdentifier yields 0 when nothing
     * matches, so the name itself is returned.
     */
    public static String Str(String StrName) {
        String PkgName = mainContext.getApplicationInfo().packageName;
        int resID = mainContext.getResources().getIdentifier(StrName, "string", PkgName);
        String Out = "";
        if (resID > 0) {
            Out = mainContext.getString(resID);
        } else {
            Out = StrName;    //name not found, use it as is
        }
        return Out;
    }

    /**
     * Direct lookup by resource id through mainContext.
     */
    public static String Str(int StrName) {
        return mainContext.getString(StrName);
    }
    

	/**
	 * Shows a simple OK dialog; any exception while building or showing it is swallowed, so a
	 * failed display is silent.
	 */
	public static void ShowMessage(Context context, String title, String message)
	{
		try {
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton("OK", null);
			dlgAlert.setCancelable(true);
			dlgAlert.setIcon(R.drawable.icon);
			dlgAlert.create().show();
		} catch (Exception e)
		{
		}
		
	}
	
	
	/**
	 * Only stages the values in editor; they reach storage when a later commit runs, such as the
	 * one at the end of SavePreference.
	 */
	public void SaveCameraPreference()
	{
		editor.putInt("flashMode", currentFM);
		editor.putInt("currentCamera", Preview.currentCamera);
	}

	public void SavePreference()
	{
		editor.putBoolean("quickPreviewMode", quickPreviewMode);
		editor.putBoolean("hqPreview", hqPreview);
    	editor.putBoolean("soundFx", soundFx);
     	editor.putBoolean("froyoCallback", utilss.ENABLE_FROYO_CALLBACK);
    	editor.putBoolean("enableOpengl", utilss.ENABLE_OPENGL);    	

    	// Stored as strings because LoadPreference reads them with getString and parses them with
    	// Integer.valueOf.
    	for (int i=0;i<2;i++)
      	editor.putString("orientationOverride" + String.valueOf(i), String.valueOf(orientationOverride[i]));		

      	//update
      	Preview.SetHQ(hqPreview);
      	// Saves the active effect's name plus one enabled flag per effect, keyed by the effect
      	// name.
      	editor.putString("lastFx", Fx.FxList.get(Fx.activeFx).name );
      	for (int i=0; i<Fx.FxList.size(); i++)
      		editor.putBoolean(Fx.FxList.get(i).name, Fx.FxList.get(i).enabled );

      	// This commit also persists anything staged earlier, including SaveCameraPreference's
      	// values.
      	editor.commit();
	}


	
	/**
	 * Fills fields from the default SharedPreferences, falling back to defaults per key; any parse
	 * or lookup exception aborts the rest of the loading and is only logged.
	 */
	public void LoadPreference()
	{
		// Defaults are set before the try, so a failure while parsing leaves the remaining sizes
		// at 640 x 480 and 320 x 240.
		targetHiRes = new Size [2];
		targetLoRes = new Size [2];
		targetHiRes[0] = new Size(640, 480);
		targetLoRes[0] = new Size(320, 240);
		targetHiRes[1] = new Size(640, 480);
		targetLoRes[1] = new Size(320, 240);
		
		// With a 480 x 800 screen the larger side 800 is at least 640, so hqPreview defaults to
		// true; if GetScreenParams has not run, both sides are 0 and it defaults to false.
		boolean defaultHQ = (Math.max(screenHeight, screenWidth) >= 640);
		sp = PreferenceManager.getDefaultSharedPreferences(mainContext);
    	editor = sp.edit();
    	try {
    		 // In the free edition quick preview is always on and the stored value is ignored.
    		 if (CAMERAFUN_FREE) 
    		 {
    			 quickPreviewMode = true;
   		 } else
    		 {
    			 quickPreviewMode = sp.getBoolean("quickPreviewMode", true);
    		 }

    		firstTime = sp.getBoolean("firstTime", true);  
    		firstTimeInt = sp.getInt("firstTimeInt", 1);
    		// Key "firstUpgrade4" is shared with FirstUpgradeDialog, which writes -1 to it after
    		// showing.
    		firstUpgradeInt = sp.getInt("firstUpgrade4", 1);
    		soundFx = sp.getBoolean("soundFx", soundFx);  
    		hqPreview = sp.getBoolean("hqPreview", defaultHQ);  
    		ENABLE_FROYO_CALLBACK = sp.getBoolean("froyoCallback", true);  
    		ENABLE_OPENGL = sp.getBoolean("enableOpengl", true);  
    		for (int i=0;i<2;i++)
    		orientationOverride[i] = Integer.valueOf(sp.getString("orientationOverride" + String.valueOf(i), "0"));  
    		
    		String hiRes0Str =  sp.getString("hiRes0", "640 x 480");
    		String loRes0Str =  sp.getString("loRes0", "320 x 240");
    		String hiRes1Str =  sp.getString("hiRes1", "640 x 480");
    		String loRes1Str =  sp.getString("loRes1", "320 x 240");
    		// Splitting on " x " turns "640 x 480" into {"640", "480"}, which are parsed as width
    		// then height.
    		String [] tmpStrings0 = hiRes0Str.split(" x "); 
    		String [] tmpStrings1 = hiRes1Str.split(" x "); 
    		String [] tmpStringsL1 = loRes1Str.split(" x "); 
    		String [] tmpStringsL0 = loRes0Str.split(" x "); 
    		targetHiRes[0].width = Integer.valueOf(tmpStrings0[0]);
    		targetHiRes[0].height = Integer.valueOf(tmpStrings0[1]);
    		targetLoRes[0].width = Integer.valueOf(tmpStringsL0[0]);
    		targetLoRes[0].height = Integer.valueOf(tmpStringsL0[1]);
    		targetHiRes[1].width = Integer.valueOf(tmpStrings1[0]);
    		targetHiRes[1].height = Integer.valueOf(tmpStrings1[1]);
    		targetLoRes[1].width = Integer.valueOf(tmpStringsL1[0]);
    		targetLoRes[1].height = Integer.valueOf(tmpStringsL1[1]);
    		
    		currentFM = sp.getInt("flashMode",  FM_AUTO);
    		Preview.currentCamera = sp.getInt("currentCamera", 0);

			// A failure in SetHQ is ignored here so the effect flags below are still loaded.
			try {
				Preview.SetHQ(hqPreview);
			} catch (Exception e)
			{
			}
    		
    	    for (int i=0; i<Fx.FxList.size(); i++)
    	    	Fx.FxList.get(i).enabled = sp.getBoolean(Fx.FxList.get(i).name, true);
    	    
          	// Restores the last effect by name, with "Canvas" when none was saved.
          	Fx.SetFxByName(sp.getString("lastFx", "Canvas"));    		
    	} catch (Exception e)
    	{
    		Log.e("load preference", e.getMessage());
    	}
	}

	
/**
 * Only the free edition shows this; the positive button opens the Upgrade activity and the
 * negative button just closes the dialog.
 */
public void UpgradeDialog(final Context context)
{
	if (CAMERAFUN_FREE)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.icon_full);
		dialog.setTitle(Str(R.string.upgrade));
		dialog.setMessage(Str(R.string.upgrade_text));
		dialog.setPositiveButton(Str(R.string.upgrade_word), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(context, Upgrade.class));
	            }
	        });
		dialog.setNegativeButton(R.string.dont_upgrade,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
		            }
		        });
	    dialog.show();
	}
}

	/**
	 * Shows the effect list as a single-choice dialog; picking an item sends MSG_FXSELECTOR_CLOSE,
	 * and cancelling in either way sends MSG_FXSELECTOR_CANCEL, always to fxHandler.
	 */
	public void fxSelectorDialog(final Context context, String currentFx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		FxSelector.ItemsAdapter items = new FxSelector.ItemsAdapter(context, Fx.activeFx);	
		
		builder.setSingleChoiceItems(items, items.selectedIndex, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
				Message answer = new Message();
				answer.what = MSG_ID;
				answer.arg1 = MSG_FXSELECTOR_CLOSE;
		    	// arg2 carries the chosen entry's fxIndex, not the list position the dialog
		    	// reports.
		    	answer.arg2 = FxSelector.fxList.get(item).fxIndex;
				fxHandler.sendMessage(answer);
				// Every exit path clears CameraActivity.proccessingPaused so preview processing
				// resumes.
				CameraActivity.proccessingPaused = false;
		        dialog.dismiss();
		    }
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						CameraActivity.proccessingPaused = false;
						Message answer = new Message();
						answer.what = MSG_ID;
						answer.arg1 = MSG_FXSELECTOR_CANCEL;
						fxHandler.sendMessage(answer);
					}
            	 	});

		builder.setCancelable(true);
		// The count shown is the list size minus one, e.g. a list of 11 entries shows "(10)".
		builder.setTitle(Str(R.string.fxselector_title) + " (" + String.valueOf(FxSelector.fxList.size()-1) + ")");
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CameraActivity.proccessingPaused = false;
						Message answer = new Message();
						answer.what = MSG_ID;
						answer.arg1 = MSG_FXSELECTOR_CANCEL;
						fxHandler.sendMessage(answer);
		            }
		        });

		AlertDialog ad = builder.create();
		// Fullscreen flag is set on the dialog window before show so the dialog does not bring
		// back the status bar.
		ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ad.show();
	}		

	
	/**
	 * Shows the frame grid in a dialog and returns it so the caller can dismiss it; this code
	 * itself only reports cancel, as MSG_FRAMESELECTOR_CANCEL to frameHandler.
	 */
	public AlertDialog frameSelectorDialog(final Context context, final int currentFx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		FrameSelector frameSelector = new FrameSelector(context, Frames.activeFrame);
		
		frameSelector.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		frameSelector.setBackgroundColor(0x80808080);
		builder.setView(frameSelector);


		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
				{
					CameraActivity.proccessingPaused = false;
					Message answer = new Message();
					answer.what = MSG_ID;
					answer.arg1 = MSG_FRAMESELECTOR_CANCEL;
					frameHandler.sendMessage(answer);
				}
     	 	});

		builder.setCancelable(true);
		builder.setTitle(Str(R.string.frameselector_title) + " (" + String.valueOf(FrameSelector.frameList.size()-1) + ")");
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CameraActivity.proccessingPaused = false;
						Message answer = new Message();
						answer.what = MSG_ID;
						answer.arg1 = MSG_FRAMESELECTOR_CANCEL;
						frameHandler.sendMessage(answer);
		            }
		        });

		AlertDialog ad = builder.create();
		ad.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ad.show();
		// Selection is set after show, scrolling the grid to the active frame.
		frameSelector.setSelection(Frames.activeFrame);
		return ad;
	}		


	/**
	 * Shows the first-run message and marks it shown at once.
	 */
	public void FirstTimeDialog(final Context context)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(R.drawable.about);
		dialog.setTitle(Str(R.string.firsttime_title));
		dialog.setMessage(Str(R.string.firsttime_text));
		dialog.setPositiveButton(Str(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On OK, MSG_SHOW_FIRSTUPGRADE goes to the activity handler after 500 ms; the
					// cast requires context to be a CameraActivity.
					Message msg = new Message();
					msg.what = MSG_ID;
					msg.arg1 = MSG_SHOW_FIRSTUPGRADE;
					((CameraActivity) context).handler.sendMessageDelayed(msg, 500);
	            }
	        });
		// Written and committed before the dialog appears, so it counts as shown even if the user
		// never taps OK; the field is reread from storage.
		editor.putInt("firstTimeInt" , -1);
		editor.commit();
		firstTimeInt = sp.getInt("firstTimeInt", 1);
	    dialog.show();
	}
	
/**
 * Same pattern as FirstTimeDialog under the "firstUpgrade4" key; OK only closes the dialog.
 */
public void FirstUpgradeDialog(final Context context)
{
	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	dialog.setIcon(R.drawable.about);
	dialog.setTitle(Str(R.string.firstupgrade_title));
	dialog.setMessage(Str(R.string.firstupgrade_text));
	dialog.setPositiveButton(Str(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        }
	    });

	editor.putInt("firstUpgrade4" , -1);
	editor.commit();
	firstUpgradeInt = sp.getInt("firstUpgrade4", 1);
	dialog.show();
}
	
	public void BuildInfoPreferences()
	{
	}

	
	/**
	 * Draws the watermark into the bottom-right square of imageBitmap, which must be mutable for
	 * the Canvas.
	 */
	public static void AddStamp(Context context, Bitmap imageBitmap)
	{

		Canvas aCanvas = new Canvas(imageBitmap);
        BitmapFactory.Options aOptions = new BitmapFactory.Options();          
        aOptions.inScaled = false;
		Bitmap stampBitmap =  BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark, aOptions);

		int w = imageBitmap.getWidth();
		int h = imageBitmap.getHeight();
		// Square side is a quarter of the shorter side, e.g. 640 x 480 gives 120 and the target
		// rectangle (520, 360)-(640, 480).
		int neww = (int) (Math.min(w, h) * utilss.WATERMARK_SIZE);


				Paint paint = new Paint(); 
				paint.setFilterBitmap(true);
				aCanvas.drawBitmap(stampBitmap, new Rect(0,0,stampBitmap.getWidth(),stampBitmap.getHeight()),new Rect(w - neww,h - neww,w,h),paint);
			
		stampBitmap.recycle();

		// Swapping the canvas onto a throwaway bitmap drops its reference to imageBitmap before
		// the throwaway bitmaps are recycled.
		Bitmap dummyBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.dummy);
		Bitmap mutableDummy = dummyBitmap.copy(Bitmap.Config.ARGB_8888, true);					
		aCanvas.setBitmap(mutableDummy);		
		dummyBitmap.recycle();
		mutableDummy.recycle();
}
	
	

	/**
	 * Overlays the active frame onto imageBitmap in place: the frame is copied to ARGB_8888, made
	 * transparent where its mask is opaque, and drawn stretched over the whole image, rotated when
	 * the orientations differ.
	 */
	public static void AddFrame(Context context, Bitmap imageBitmap)
	{
		Runtime.getRuntime().gc();

		//dummy bitmap to detach the canvases from the working bitmaps
		Bitmap dummyBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.dummy);
		// Throwaway ALPHA_8 bitmap that both canvases are pointed at near the end, so they stop
		// referencing working bitmaps.
		Bitmap mutableDummy = dummyBitmap.copy(Bitmap.Config.ALPHA_8, true);

        BitmapFactory.Options aOptions = new BitmapFactory.Options();          
        aOptions.inScaled = false;

		int width = imageBitmap.getWidth();
		int height = imageBitmap.getHeight();
		Paint paint = new Paint(); 
		paint.setFilterBitmap(true);
		
		Bitmap tmpBitmap =  BitmapFactory.decodeResource(context.getResources(), Frames.FrameList.get(Frames.activeFrame).nameId, aOptions);
		int tmpBitmapW = tmpBitmap.getWidth();
		int tmpBitmapH = tmpBitmap.getHeight();
	
		float imageAr = (float) width / (float) height;
		float tmpAr = (float) tmpBitmapW / (float) tmpBitmapH;
		
		// True when one is landscape and the other portrait, e.g. a 640 x 480 image with a 480 x
		// 640 frame; a square side (ratio 1) never flips.
		boolean flipAxis = ((imageAr > 1) && (tmpAr < 1)) || ((imageAr < 1) && (tmpAr > 1));
		
		// When either side exceeds the limit, both branches set a MAX_FRAME_SIZE square, so the
		// frame is stretched to that square.
		if ((tmpBitmapW > utilss.MAX_FRAME_SIZE) || (tmpBitmapH > utilss.MAX_FRAME_SIZE))
		{
			if (!flipAxis)
			{			
				tmpBitmapW = utilss.MAX_FRAME_SIZE;
				tmpBitmapH = utilss.MAX_FRAME_SIZE;
			} else
			{			
				tmpBitmapW = utilss.MAX_FRAME_SIZE;
				tmpBitmapH = utilss.MAX_FRAME_SIZE;
			}
		}
		
		Runtime.getRuntime().gc();
		Debug.MemoryInfo mi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mi);

		Bitmap tmpBitmap2 = Bitmap.createBitmap(tmpBitmapW,tmpBitmapH,
				Bitmap.Config.ARGB_8888);

		Debug.getMemoryInfo(mi);

		Canvas localCanvas = new Canvas(tmpBitmap2);

		Paint localPaint = new Paint(); 
		localPaint.setFilterBitmap(true);
		localCanvas.drawBitmap(tmpBitmap, new Rect(0,0,tmpBitmap.getWidth(),tmpBitmap.getHeight()),new Rect(0,0,tmpBitmapW,tmpBitmapH),localPaint);

		tmpBitmap.recycle();
		tmpBitmap = null;
		System.gc();
		
		//convert to mask:
		Bitmap imageMask =  BitmapFactory.decodeResource(context.getResources(), Frames.FrameList.get(Frames.activeFrame).maskId, aOptions);
		// Receives the converted mask at the frame's working size.
		Bitmap alpha = Bitmap.createBitmap(tmpBitmapW, tmpBitmapH, Bitmap.Config.ARGB_4444);

		// The color matrix sets R, G and B to 255 and alpha to 255 minus the mask alpha, so the
		// result is white with the mask's alpha inverted.
		float[] matrix = new float[20];
				// R
				matrix[0] = 0;
				matrix[1] = 0;
				matrix[2] = 0;
				matrix[3] = 0;
				matrix[4] = 255;
				// G
				matrix[5] = 0;
				matrix[6] = 0;
				matrix[7] = 0;
				matrix[8] = 0;
				matrix[9] = 255;
				// B
				matrix[10] = 0;
				matrix[11] = 0;
				matrix[12] = 0;
				matrix[13] = 0;
				matrix[14] = 255;
				// A
				matrix[15] = -1;
				matrix[16] = 0;
				matrix[17] = 0;
				matrix[18] = 0;
				matrix[19] = 255;
		
		ColorMatrixColorFilter maskFilter = new ColorMatrixColorFilter(new ColorMatrix(matrix));
		
		Paint mypaint = new Paint(); 
		mypaint.setFilterBitmap(true);
		mypaint.setColorFilter(maskFilter);		
		
		Canvas maskCanvas = new Canvas(alpha);
		// 0 is Bitmap.DENSITY_NONE, so the mask is drawn without density scaling.
		maskCanvas.setDensity(0);
		maskCanvas.drawBitmap(imageMask, new Rect(0,0,imageMask.getWidth(),imageMask.getHeight()),new Rect(0,0,tmpBitmapW,tmpBitmapH),mypaint);
		imageMask.recycle();
		
		// MULTIPLY with a white source multiplies the frame's alpha by the inverted mask alpha and
		// keeps its color, clearing the frame wherever the mask is opaque.
		localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		localCanvas.drawBitmap(alpha, 0, 0, localPaint);
		// Detach the mask canvas before recycling alpha.
		maskCanvas.setBitmap(mutableDummy);

		alpha.recycle();
		alpha = null;
		System.gc();
		
		Canvas aCanvas = new Canvas(imageBitmap);
		paint.setXfermode(null);

		Matrix mat = new Matrix();
		
		// For an image 640 x 480 and frame 480 x 640: center the frame at the origin, rotate -90
		// so it lies 640 x 480, scale by 640/640 and 480/480, then move it to the image center
		// (320, 240).
		if (flipAxis)
		{
			//rotate around the frame center, scale to the image and move to its center
			mat.preTranslate(-tmpBitmapW / 2, - tmpBitmapH / 2);			
			mat.postRotate(-90);
			mat.postScale((float) imageBitmap.getWidth() / (float) tmpBitmapH,  (float) imageBitmap.getHeight() / (float) tmpBitmapW);
			mat.postTranslate(imageBitmap.getWidth() / 2, imageBitmap.getHeight() / 2);
		} else
		{
			// Same orientation: plain stretch so the frame covers the image exactly, scaling each
			// axis separately.
			mat.setScale((float) imageBitmap.getWidth() / (float) tmpBitmapW,  (float) imageBitmap.getHeight() / (float) tmpBitmapH);
		}
		
		aCanvas.drawBitmap(tmpBitmap2, mat, paint);
		localCanvas.setBitmap(mutableDummy);

		tmpBitmap2.recycle();
		System.gc();
		dummyBitmap.recycle();
		mutableDummy.recycle();
}

	
	/**
	 * Deletes files whose names start with "~CameraFun" in java.io.tmpdir, the default directory
	 * of File.createTempFile used by SaveImage; any exception, including a null listing, is
	 * ignored.
	 */
	public void ClearTempFiles() 
	{
		try {
            String tempdir = System.getProperty("java.io.tmpdir"); 
            File [] files = new File(tempdir).listFiles(); 
 
            for(int i=0; i<files.length; i++) 
                if(files[i].getName().startsWith("~CameraFun"))
                	files[i].delete();
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Builds a query string from the URL_DEVICE_INFO resource by filling its [[name]] placeholders
	 * with display size, app version, model, manufacturer and SDK; deviceId is always "Unknown".
	 */
	public static String buildDeviceInfo(Activity context) {
	    String reqStr = context.getString(R.string.URL_DEVICE_INFO);
	    int height=0;
	    int width=0;
	    String appVersion="Unknown";
	    String osVersion="Unknown";
	    String deviceId="Unknown";
	    String deviceModel="Unknown";
	    String deviceManufacturer="Unknown";

	    try {
	    	PackageManager manager = context.getPackageManager();
	    	if (utils.CAMERAFUN_FREE)
	    	{
	    		// The version is read from the free or the paid package depending on
	    		// CAMERAFUN_FREE; if that lookup throws, all values keep their "Unknown" and 0
	    		// defaults.
	    		appVersion = "free" + manager.getPackageInfo("com.calvaza.camerafunfree",0).versionName;
	    	} else
	    	{
	    		appVersion = "pro" + manager.getPackageInfo("com.calvaza.camerafun",0).versionName;
	    	}
			DisplayMetrics metrics = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			height = metrics.heightPixels;
			width = metrics.widthPixels;
			osVersion = Build.VERSION.SDK;
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
			deviceModel = URLEncoder.encode(deviceModel, "utf-8");
			deviceManufacturer = URLEncoder.encode(deviceManufacturer, "utf-8");
			osVersion = URLEncoder.encode(osVersion, "utf-8");
			appVersion = URLEncoder.encode(appVersion, "utf-8");
		} catch (Exception e) {
			Log.i("getting info", e.getMessage());
		}

	    // replaceAll treats '$' and '\' in the replacement specially; the URL-encoded values
	    // contain neither.
	    reqStr =  reqStr.replaceAll("\\[\\[displayHeight\\]\\]", Integer.toString(height));
	    reqStr = reqStr.replaceAll("\\[\\[displayWidth\\]\\]", Integer.toString(width))
	               .replaceAll("\\[\\[appVersion\\]\\]", appVersion)
	               .replaceAll("\\[\\[deviceModel\\]\\]", deviceModel)
	               .replaceAll("\\[\\[deviceManufacturer\\]\\]", deviceManufacturer)
	               .replaceAll("\\[\\[osVersion\\]\\]", osVersion)
	               .replaceAll("\\[\\[deviceId\\]\\]", deviceId);
	    // A leading '?' is added so the result can be appended directly to a base URL.
	    reqStr = '?' + reqStr;
		Log.i("deviceInfo", reqStr);
	    return reqStr;
	}	

	
	/**
	 * Chooses image and frame size limits from the VM's maximum heap in megabytes.
	 */
	public static void checkMemory(Context context)
	{
	    final Runtime rt = Runtime.getRuntime();
	    
    	long maxMem =  rt.maxMemory() / 1024/1024;
    	
    	// Reset first, so repeated calls never keep higher limits from an earlier result.
    	MAX_FRAME_SIZE = 640;
    	MAX_IMAGE_SIZE = 640;

    	// Examples: 64 MB gives 1024/1024, 32 MB gives frame 800 and image 1024, 24 MB gives frame
    	// 640 and image 800, 16 MB keeps 640 for both.
    	if (maxMem >= 48)
    	{
	    	MAX_FRAME_SIZE = 1024;
	    	MAX_IMAGE_SIZE = 1024;
    	} else
    	if (maxMem >= 32)									
    	{
	    	MAX_FRAME_SIZE = 800;
	    	MAX_IMAGE_SIZE = 1024;
    	} else
    	if (maxMem >= 24)							
    	{
	    	MAX_IMAGE_SIZE = 800;
    	}
    	
    	Log.i("available memory", String.valueOf(maxMem));

	}
	
	/**
	 * Mutable pair; LoadPreference overwrites width and height in place after parsing.
	 */
	static class Size
	{
		int width, height;
		Size(int _width, int _height)
		{
			width = _width;
			height = _height;
		}
	}



	/**
	 * Plain value holder for a camera's zoom capabilities.
	 */
	static class zoomParams
	{
		boolean isZoomSupported;
		boolean isSmoothZoomSupported;
		int maxZoom;
		zoomParams(boolean _isZoomSupported, boolean _isSmoothZoomSupported, int _maxZoom)
		{
			isZoomSupported = _isZoomSupported;
			isSmoothZoomSupported = _isSmoothZoomSupported;
			maxZoom = _maxZoom;
		}
	}


	/**
	 * Probes for an OpenGL ES 2.0 capable EGL config with at least 4 bits per color channel,
	 * caches the answer in opengl20 and terminates the display afterwards.
	 */
	public static boolean checkGL20Support(Context context) {
		EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int [] version = new int[2];
        egl.eglInitialize(display, version);

        // EGL10 has no constant for the ES 2.0 renderable bit, so its value 4 is defined here.
        int EGL_OPENGL_ES2_BIT = 4;
        int [] configAttribs = {
               EGL10.EGL_RED_SIZE, 4,
               EGL10.EGL_GREEN_SIZE, 4,
               EGL10.EGL_BLUE_SIZE, 4,
               EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
               EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[10];
        int[] num_config = new int[1];
        // Asks for up to 10 matching configs; only the count in num_config[0] is used.
        egl.eglChooseConfig(display, configAttribs, configs, 10, num_config);
        egl.eglTerminate(display);
    	if (num_config[0] > 0)
    	{
    		utilss.opengl20 = 1;
    	} else
    	{
    		utilss.opengl20 = 0;
    	}
    	
        return num_config[0] > 0; 
		
	}
	/**
	 * Smallest power of two not below k, e.g. 600 gives 1024, 512 gives 512, and any k of 1 or
	 * less gives 1; meant for k up to 2^30.
	 */
	public static int npot(int k) {
		int r = 1;
		while (r < k)
		{
			r *= 2;
		}
		return r;
	}
	/**
	 * Holder for one frame entry: its position plus the resource ids of the frame image, its mask
	 * and its thumbnail.
	 */
	static class FrameItemData 
	{
	    public int frameIndex;    
	    public int frameId;
	    public int maskId;
	    public int thumbId;
	    
	    FrameItemData(int frameIndex, int frameId, int maskId, int thumbId) 
	    {
	        this.frameIndex = frameIndex; 
	        this.frameId = frameId;
	        this.maskId = maskId; 
	        this.thumbId = thumbId; 
	    }

	    
	    
	}

	/**
	 * Holder for one effect entry: name, effect index and thumbnail resource id.
	 */
	static class FxItemData 
	{
	    public int fxIndex;    
	    public String fxName;
	    public int thumbId;
	    
	    FxItemData(String fxName, int fxIndex, int thumbId) 
	    {
	        this.fxName = fxName; 
	        this.fxIndex = fxIndex; 
	        this.thumbId = thumbId; 
	    }

	    
	    
	}
	
}
