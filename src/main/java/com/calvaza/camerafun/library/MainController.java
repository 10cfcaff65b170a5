package com.calvaza.camerafun.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Entry activity that routes between the camera, image view, gallery and preferences screens.
 * Request codes: CODE_CAMERA, CODE_IMAGEVIEW, CODE_DEVICE (gallery), CODE_INFO (preferences).
 * Each child's result comes back to onActivityResult keyed by these codes.
 */
public class MainController extends Activity {
	private utilss utils;

	GLCheck glcheck;
	
	private static final int STATE_NORMAL = 0;
	private static final int STATE_EDIT = 1;

	private int mState;
	private Uri mUri;
	
	private boolean enableResult;
	/**
	 * When false, the next onResume skips its automatic StartCamera. onActivityResult clears it
	 * because it runs before onResume and launches the next screen itself; onResume sets it back
	 * to true afterwards.
	 */
	private boolean defaultOnResume = true;
	
	public MobclixIABRectangleMAdView adview;
	public Button adButton;
	boolean bigAdReady = false;
	boolean backFromAd = false;
	/**
	 * Records which result path the big ad interrupted. CODE_CAMERA means a camera shot in quick
	 * preview mode, so closing the ad opens the image view with effects off; any other value, such
	 * as CODE_DEVICE from the gallery, opens it with effects on.
	 */
	int afterAd = 0;
	public RelativeLayout bigAdView;
	
	
	/**
	 * Continues the flow that the big ad overlay paused, as recorded in afterAd.
	 */
	private void closeAd(){
		if (afterAd == utilss.CODE_CAMERA){
			StartImageview(false);
		} else {
			StartImageview(true);
		}
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Create",  "MainActivity");

        enableResult = false;
        backFromAd = false;
        
		setContentView(R.layout.main);

		
		// The GL capability flags start at 0 on every create; GLCheck's renderer sets openglNpot
		// once a surface exists.
		utilss.opengl20 = 0;
		utilss.openglNpot = 0;
		
		
		// initialize all static variables
		utilss.utils = new utilss();
		utils = utilss.utils;
		utilss.checkMemory( this );
		
		
		// Determine if this is the free or paid version
		if (getString(R.string.free_version).equals("false"))
			utils.CAMERAFUN_FREE = false;
		else 
			utils.CAMERAFUN_FREE = true;
		// Force to freeware if package is not valid
		if (!this.getPackageName().equals("com.calvaza.camerafun"))
			utils.CAMERAFUN_FREE = true;
		

		// Ads exist only in the free build. Otherwise adButton, bigAdView and adview stay null, so
		// every ad access below also checks CAMERAFUN_FREE.
		if (utils.CAMERAFUN_FREE){
			Mobclix.onCreate(this);
			adButton = (Button) findViewById(R.id.close_ads);
			adButton.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					closeAd();
				}
			});
			bigAdReady = false;
			bigAdView = (RelativeLayout) findViewById(R.id.bigAdView); 
			adview = (MobclixIABRectangleMAdView)findViewById(R.id.advertising_rectangle_view); 
			adview.addMobclixAdViewListener(new MobclixAdViewListener() { 
				public String query() {return getString(R.string.mobclix_query);}
				public void onSuccessfulLoad(MobclixAdView adView) { 
					// The overlay is shown as soon as an ad loads; bigAdReady then lets later
					// results go through the ad instead of straight to the image view.
					bigAdReady = true;
					bigAdView.setVisibility(View.VISIBLE);
				} 
				public boolean onOpenAllocationLoad(MobclixAdView adView,int openAllocationCode) {return false;} 
				public void onFailedLoad(MobclixAdView adView, int errorCode) { 
					bigAdReady = false;
					bigAdView.setVisibility(View.GONE);
				} 
				public void onCustomAdTouchThrough(MobclixAdView adView, String string) {} 
				public void onAdClick(MobclixAdView adView) {
					// A click leaves the app for the ad. The next onResume sees this flag and
					// continues through closeAd instead of the normal flow.
					backFromAd = true;
				} 
				public String keywords() { return getString(R.string.mobclix_keywords); }
				});
		}
		
		// Save the application context
		utilss.mainContext = this;
		utils.mainActivity = this;


		utils.GetScreenParams( this );       
		defaultOnResume = true;

		Fx.Init(); // Initialize Fx structures in the system
		Frames.Init( this.getApplicationContext() );

		utils.LoadPreference(); // Load Preferences


		Fx.CurrentFx();

	    mState = STATE_NORMAL;
	    Intent thisIntent = getIntent();
	    String action = thisIntent.getAction();
	    // An ACTION_EDIT launch works on the passed URI instead of the camera; in normal launches
	    // mUri stays null.
	    if (Intent.ACTION_EDIT.equals(action)) { // check intention  
	        mState = STATE_EDIT;
	        mUri = thisIntent.getData();         // retrieves of uri of the edit request
	    }
    	
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Resume",  "MainActivity");
        // Start preview window
        if (backFromAd){
        	closeAd();
        }
        else
        {
	        enableResult = true;
	        // The camera probe, sound setup and delayed camera start happen only on the first
	        // resume.
	        if (utils.firstRun) {
	        	utils.firstRun = false;

	        	utils.initSounds();

	        	if (mState == STATE_NORMAL) {
		    		// Check if Camera available
	        		try {
	        		    // Camera.open throws, or gives null, when no camera can be opened. hasCamera
	        		    // is then left unchanged, and StartCamera falls back to the gallery.
	        		    Camera c = Camera.open(); // attempt to get a Camera instance
	        		    c.release();              // If camera is available, release it
	        	    	utils.hasCamera = true; 
	        		}
	        		catch (Exception e){
	                    // Camera isn't available
	        	    	// Do nothing
	        		}
	        		// Wait a second before starting the camera, the camera release runs on another thread
	        		Handler handle=new Handler();
	                handle.postDelayed(new Runnable(){
	                    public void run() {
	                    	StartCamera();
	                    }
	                }, 1000
	                );
	        	}

	        }
	        else
	        {
	        	// Switch to Camera
	    		if (mState == STATE_NORMAL) {
		    		// On later resumes the camera restarts unless onActivityResult has already
		    		// chosen the next screen.
		    		if ( defaultOnResume )
		    			StartCamera();
		    		defaultOnResume = true;
	    		}
	        }
	        
	        // In edit mode the file is reloaded and shown on every resume that is not coming back
	        // from an ad.
	        if (mState == STATE_EDIT) {
	        	// Load file specified as parameter; one that cannot be loaded ends the edit
	        	if (GetBitmapFromFile(mUri.toString()))
	        		// Display the image
	        		StartImageview(true);
	        	else {
	        		Toast.makeText( getApplicationContext(), getString(R.string.error_image_file), Toast.LENGTH_LONG).show();
	        		finish();
	        	}
	        }
	        
        }
        

    }

    @Override
    protected void onDestroy() {
    	utils.ClearTempFiles();
		super.onDestroy();
    }

    
    // ==============================================================
    // 
	// Get Bitmap from uri intent (from gallery)
    // 
    // ==============================================================
    
	private boolean GetBitmapFromIntent(Intent data) {
		// Returns true only when a new bitmap was loaded. The previous fxSrcImage is recycled
		// first, so after a failure it may be null or recycled.
		boolean res = false;
		Cursor c = managedQuery(data.getData(), null, null, null, null);
		// With no cursor for this URI, the URI path is used as a plain file path; a null or empty
		// path gives false.
		if (c == null){
			String file = data.getData().getPath();
			if (file != null){
				if (!file.equals("")){
					if (utils.fxSrcImage != null)
						utils.fxSrcImage.recycle();
					utils.fxSrcImage = utils.LoadImage( file );
					if (utils.fxSrcImage != null){  
						res = true;
					}
				}
			}
		} else {
			// Camera Image
			if (c.moveToFirst())
			{
				String media_path;
				try {
					// The file path is the row's DATA column; a row without one fails to load.
					media_path = c.getString( c.getColumnIndexOrThrow( MediaStore.Images.Media.DATA ) );
					if (utils.fxSrcImage != null)
						utils.fxSrcImage.recycle();
					utils.fxSrcImage = utils.LoadImage( media_path );
					if (utils.fxSrcImage != null){  
						res = true;
					}
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
				}										
			}
		}

		return res;

	}


    // ==============================================================
    // 
	// Get Bitmap from file (used for edit mode)
    // 
    // ==============================================================

	private boolean GetBitmapFromFile(String name)
	{
		try {
			// Returns true only when a new bitmap was loaded; load failures are logged.
			if (utils.fxSrcImage != null)
				utils.fxSrcImage.recycle();
			utils.fxSrcImage = utils.LoadImage( name );
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			return false;
		}									
		return utils.fxSrcImage != null;
	}
    
    // ==============================================================
    // 
	// Intent main loop.
    // 
    // ==============================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result means the ad click is over; clearing the flag lets the next onResume run the
		// normal path.
		backFromAd = false;
		Log.i("ActivityResult",  "MainActivity");
		// If the shared utilss instance is gone, the process is ended instead of routing.
		// Otherwise results are routed by request and result code, and FORCE_FINISH from any child
		// launches nothing.
		if (utilss.utils == null){
			utilss.destroyed = true; // Mark as destroyed.
			Log.i("Exiting",  "MainActivity  result");
			System.exit(0); // Exit
			finish();
		} else
		{
			// Default status
			defaultOnResume = false;

			// Check for exit message..
			if (resultCode != utilss.FORCE_FINISH){

				// Back from Camera
				if (requestCode == utilss.CODE_CAMERA  && resultCode == RESULT_CANCELED) {
					// Cancelling the camera ends this activity; firstRun is set so the next resume
					// repeats the first-run start-up.
					utils.firstRun = true;
					finish();
				} else 
					// Back from Camera
					if (requestCode == utilss.CODE_CAMERA  && resultCode == utilss.RES_CAPTURED) {
	
						// In quick preview mode the shot goes to the image view, through the big
						// ad first if one is loaded; afterAd remembers this path.
						if ( utils.quickPreviewMode ){
							if (utils.CAMERAFUN_FREE && bigAdReady){
								afterAd = utilss.CODE_CAMERA;
								bigAdView.setVisibility(View.VISIBLE);
							}else{
								// Jump to quick preview mode
								StartImageview(false);
							}
						}
						else{
							// Return to camera
							StartCamera();
						}
					} else
						// Back from Camera
						if (requestCode == utilss.CODE_CAMERA  && resultCode == utilss.CODE_INFO) {
							// Jump to Info screen
							StartInfo();
						} else		
						// Back from Image View
						if (requestCode == utilss.CODE_IMAGEVIEW  && (resultCode == RESULT_CANCELED || resultCode == utilss.CODE_SAVED)) {
							
							// In edit mode, leaving the image view ends the activity.
							if ( mState == STATE_NORMAL){
								if (utils.lastGalleryScreen){
									// Return to Gallery
									ChooseFromDevice();
								} else
								// Return to Camera
								StartCamera();
							} else {
								finish();
							}
						} else
							// Back from Gallery
							if (resultCode == utilss.CODE_DEVICE) {
								// Return to Gallery
								ChooseFromDevice();
							} else
								// Get request from gallery...
								if (requestCode == utilss.CODE_DEVICE && enableResult) { // generated from gallery
									// A null result means the picker returned nothing; without a
									// camera, nothing is launched.
									if (data == null)
									{
										// return to Camera, if camera available
										if (utils.hasCamera) 
											// Camera Available
											StartCamera();
									} else
									{
										// Load image (from gallery)
										if (GetBitmapFromIntent(data)){
											// Jump to Imageview
											if (utils.CAMERAFUN_FREE && bigAdReady){
												afterAd = utilss.CODE_DEVICE;
												bigAdView.setVisibility(View.VISIBLE);
											}else{
												StartImageview( true );
											}
										} else {
											Toast.makeText( getApplicationContext(), getString(R.string.error_image_file), Toast.LENGTH_LONG).show();
											StartCamera();
										}
									}
								} else
									if (utils.hasCamera) 
										// Camera Available
										StartCamera();
			}
		}
	}


	// ==============================================================
	// 
	// Start Imageview ( image is ready and copied to utilss.fxSrcImage )
	// 
	// ==============================================================

	public void StartImageview( boolean fxEnabled )
	{
		// Every image view starts unrotated.
		ImageActivity.currentAngle = 0.0F;
		Intent intent = new Intent(this, ImageActivity.class);
		intent.putExtra( "fxEnabled", fxEnabled);
		startActivityForResult(intent, utilss.CODE_IMAGEVIEW);
	}

	// ==============================================================
    //
	// Start Preferences
    // 
    // ==============================================================

	public void StartInfo()
	{
		Intent intent = new Intent(this, Preferences.class);
		startActivityForResult(intent, utilss.CODE_INFO);
	}

    // ==============================================================
    //
	// Start Camera
    // 
    // ==============================================================

	public void StartCamera()
	{
		// Without a camera this screen never opens, and the gallery is used instead.
		if (utils.hasCamera) {
			utils.lastGalleryScreen = false; // dont remember that we have browsed the gallery
			Intent intent = new Intent(this, CameraActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, utilss.CODE_CAMERA);
		}
		else
			// If No Camera, choose from device
			ChooseFromDevice();
	}
	
	
    // ==============================================================
    //
	// Picture from Device: Active Gallery program...
    // 
    // ==============================================================

	public void ChooseFromDevice()
	{
		try {
			Intent i = new Intent();
			i.setType("image/*");
			i.setAction(Intent.ACTION_GET_CONTENT );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); // Cleared when the task is reset
			
			utils.lastGalleryScreen = true; // mark that we are browsing the gallery
			// ===================================
			//  Log the matching activities and use the first one
			//		
	        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(i, 0);
		    // Every match is logged, and the intent is pinned to the first one so no chooser
		    // appears. With an empty list the intent stays implicit.
		    for(int c = 0; c < activityList.size(); c++)
		    {
		    	String name = activityList.get(c).activityInfo.name;
				Log.i("Galery Intent " + String.valueOf(c), name);
				if (c == 0){
			    	String pn = activityList.get(c).activityInfo.applicationInfo.packageName;
					String cn = activityList.get(c).activityInfo.name;
					i.setClassName(pn,cn);
				}
		    }
		    // ===================================

		    utilss.needAds = true;
		    // Gallery images start with the normal effect and no frame.
		    Fx.SetFxByName( getString( R.string.normal ) );
		    Frames.activeFrame = 0;
		    startActivityForResult(i, utilss.CODE_DEVICE);

		} catch (Exception e) {
			Toast.makeText(this, "Error opening the gallery: " + e.getMessage() , Toast.LENGTH_LONG).show();
		}
	}

    // ==============================================================
    // 
    // Activity Key press Events: back closes the big ad when shown
    // 
    // ==============================================================
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        switch(event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK: 
        	// Back closes the big ad only while it is visible; otherwise the event is reported as
        	// not consumed.
        	if (utils.CAMERAFUN_FREE && bigAdReady && (bigAdView.getVisibility() == View.VISIBLE)){
            	closeAd();
            	consumed = true;
            } 
        	break;
        default:
        	consumed = super.onKeyUp(keyCode, event);
        	break;
        }
        return consumed;
    }



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        boolean consumed = false;
        switch(event.getKeyCode())
        {

        // The down event is consumed under the same condition as onKeyUp.
        case KeyEvent.KEYCODE_BACK: consumed = utils.CAMERAFUN_FREE && bigAdReady && (bigAdView.getVisibility() == View.VISIBLE); break;
        default: consumed = super.onKeyDown(keyCode, event); break;
        }
        return consumed;

	}
	

	// ==============================================================
	// 
	// GLCheck: use to check OpenGl extensions.
	// 
	// ==============================================================

	class GLCheck extends GLSurfaceView implements SurfaceHolder.Callback {
	    public GLCheck(Context context) {
	    	super(context);
	        GLRenderer mRenderer = new GLRenderer();
			setRenderer(mRenderer);

	    }	

	    
	    private class GLRenderer implements GLSurfaceView.Renderer {
	        public GLRenderer() {
	        }

	        /**
	         * Runs on each surface creation and sets openglNpot to 1 only if the extension string
	         * lists GL_IMG_texture_npot.
	         */
	        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	        	String exts = gl.glGetString(GL10.GL_EXTENSIONS);
	        	gl.glGetString(GL10.GL_RENDERER);

				if (exts.contains("GL_IMG_texture_npot"))
					utilss.openglNpot = 1;
				else
					utilss.openglNpot = 0;
	        }

	        public void onDrawFrame(GL10 gl) {
	        }

	        public void onSurfaceChanged(GL10 gl, int width, int height) {
	        }

	    }


	}
	
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
    	// This session is paired with onEndSession in onStop.
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

	@Override
	protected void onStop()
	{
		super.onStop();
    	FlurryAgent.onEndSession(this);

	}


}
