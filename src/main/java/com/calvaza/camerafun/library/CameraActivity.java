/*
 * Runs the live camera screen: it shows the preview, switches effects, takes a picture and hands
 * control back to the caller through result codes. onCreate only picks up the shared utilss
 * instance, while every onResume rebuilds the whole view tree, listeners and handler through
 * Create, sizes the bars through dpRatio, opens the preview and starts the orientation listener.
 * onPause undoes this by stopping the sensor, closing the camera, saving preferences and dropping
 * the GL view. Orientation changes feed uiRotate, which turns the effect bar and buttons to 0, 90,
 * -90 or 180 degrees. Background timers and other code reach the UI through the Handler published
 * in utilss.fxHandler.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends Activity {
	
	/**
	 * Reference to the shared utilss.utils instance, copied in onCreate; every later lifecycle
	 * method assumes it is non-null.
	 */
	private utilss utils;
	/**
	 * Replaced by a new Preview on every Create call, so listeners attached to an earlier instance
	 * are lost after each resume.
	 */
	public Preview mPreview;
	private int currentFx = 0;
	private boolean saveMode = false;
	private String[] fxNames; 
	private ProgressDialog Dialog;
	private RelativeLayout fxBar, fxBarDummy90,fxBarDummy270,fxBarDummy180, toolBar;
	private TextView textFx, textFxDummy180, textFxDummy90, textFxDummy270;
	private ImageButton butAlbum, butPrevFx, butNextFx, butShot, butInfo, butFlash, butToggle;
	private ImageButton butPrevFxDummy90, butNextFxDummy90, butPrevFxDummy270, butNextFxDummy270, butPrevFxDummy180, butNextFxDummy180;	
	private MobclixMMABannerXLAdView adsBanner;

	/**
	 * End state of the last uiRotate call; ShowFxBar reuses these three values to fade the bar
	 * without moving or turning it.
	 */
	private float lastAngle = 0;
	private float lastY = 0;
	private float lastX = 0;
	/**
	 * Static so other classes can reach it; set only when utilss.ENABLE_OPENGL is on and reset to
	 * null in onPause.
	 */
	public static GLLayer11 glView ;
	public static RelativeLayout Layout;
	public static TextView debugText;
	
	/**
	 * UI rotation in degrees, one of 0, 90, -90 or 180 as set by the orientation listener; the
	 * handler turns -1 into 0 before use.
	 */
	public static int currentOrientation = 0;
	
	public static int lastOrientation = 0;
	/**
	 * True while a uiRotate animation runs; the orientation listener ignores sensor changes until
	 * it is cleared.
	 */
	private static boolean isAnimating = false;
	
	/**
	 * Set to true when the effect selector dialog opens, together with mPreview.StopCapturing.
	 */
	public static boolean proccessingPaused = false;
	
	/**
	 * Last sensor angle after the surface-rotation shift, or -1 before any reading and whenever
	 * the sensor reports an unknown angle.
	 */
	public static int lastSensorAngle = -1;
	/**
	 * Pixels per layout unit, taken from the effect bar's bottom margin in onResume; uiRotate
	 * divides and multiplies by it.
	 */
	private float dpRatio;
	
	/**
	 * Created in Create on the UI thread and published as utilss.fxHandler, so timer threads and
	 * other code post UI work to the main thread through it.
	 */
	public Handler handler;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a shared utilss instance the screen can't work, so it marks the app destroyed
        // and ends the process; the views are not built here but in Create, called from onResume.
        if (utilss.utils == null){
        	utilss.destroyed = true;
        	System.exit(0);
        	finish();
        }else
        	utils = utilss.utils;
    }
	/**
	 * Builds the whole screen and must run before anything reads fxBar, toolBar or mPreview;
	 * onResume calls it each time, so each resume gets fresh views, listeners, preview and
	 * handler.
	 */
	public void Create()
	{
        setContentView(R.layout.cameraview);   
        utils.activeContext = this;
        Layout = (RelativeLayout)findViewById(R.id.Layout);        
        debugText = (TextView)findViewById(R.id.debugText);
        
        butNextFx = (ImageButton)findViewById(R.id.butNextFx);
        butPrevFx = (ImageButton)findViewById(R.id.butPrevFx);
        textFx = (TextView)findViewById(R.id.textFx);
        fxBar = (RelativeLayout)findViewById(R.id.FxBar);
        toolBar = (RelativeLayout)findViewById(R.id.ToolBar);        
        
        butNextFxDummy90 = (ImageButton)findViewById(R.id.butNextFxDummy);
        butPrevFxDummy90 = (ImageButton)findViewById(R.id.butPrevFxDummy);
        textFxDummy90 = (TextView)findViewById(R.id.textFxDummy);
        fxBarDummy90 = (RelativeLayout)findViewById(R.id.FxBarDummy);
        
        butNextFxDummy270 = (ImageButton)findViewById(R.id.butNextFxDummy270);
        butPrevFxDummy270 = (ImageButton)findViewById(R.id.butPrevFxDummy270);
        textFxDummy270 = (TextView)findViewById(R.id.textFxDummy270);
        fxBarDummy270 = (RelativeLayout)findViewById(R.id.FxBarDummy270);
        
        butNextFxDummy180 = (ImageButton)findViewById(R.id.butNextFxDummy180);
        butPrevFxDummy180 = (ImageButton)findViewById(R.id.butPrevFxDummy180);
        textFxDummy180 = (TextView)findViewById(R.id.textFxDummy180);
        fxBarDummy180 = (RelativeLayout)findViewById(R.id.FxBarDummy180);
        
        butAlbum = (ImageButton)findViewById(R.id.butAlbum);
        
        butShot = (ImageButton)findViewById(R.id.butShot);
        butInfo = (ImageButton)findViewById(R.id.butInfo);
        butFlash = (ImageButton)findViewById(R.id.butFlash);
        butFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the flash mode through 0, 1 and 2, e.g. 2 becomes 0, then updates the
				// icon, applies it to the camera and saves the choice.
				utilss.currentFM++;
				utilss.currentFM = utilss.currentFM % 3;
				updateFlashButton();
				mPreview.setFlash(utilss.currentFM);
				utils.SaveCameraPreference();
			}
		});
		
        butToggle = (ImageButton)findViewById(R.id.butToggle);
        butToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCamera();
			}
		});
        // Opening the selector pauses capture; the handler resumes it when the dialog sends
        // MSG_FXSELECTOR_CLOSE or MSG_FXSELECTOR_CANCEL.
        textFx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				proccessingPaused = true;
				mPreview.StopCapturing();
	        	utilss.utils.fxSelectorDialog(CameraActivity.this, Fx.getCurrentFxName());	        	
			}
		});
        
        
        View.OnClickListener textClickListener = new View.OnClickListener(){
			@Override
            public void onClick(View v) {
				proccessingPaused = true;
				mPreview.StopCapturing();
	        	utilss.utils.fxSelectorDialog(CameraActivity.this, Fx.getCurrentFxName());            	
            }
        };
        
        textFxDummy90.setOnClickListener(textClickListener);
        textFxDummy270.setOnClickListener(textClickListener);
        textFxDummy180.setOnClickListener(textClickListener);

        // The ad banner exists only in the free build; adsBanner stays null otherwise, which the
        // bringToFront step below checks.
        if (utilss.utils.CAMERAFUN_FREE){
            adsBanner = (MobclixMMABannerXLAdView)findViewById(R.id.advertising_banner_view);
            adsBanner.addMobclixAdViewListener(new MobclixAdViewListener() {
    			@Override
    			public void onSuccessfulLoad(MobclixAdView arg0) {
    			}
    			@Override
    			public boolean onOpenAllocationLoad(MobclixAdView arg0, int arg1) {
    				return false;
    			}
    			@Override
    			public void onFailedLoad(MobclixAdView arg0, int arg1) {			
    			}
    			@Override
    			public void onCustomAdTouchThrough(MobclixAdView arg0, String arg1) {			
    			}
    			@Override
    			public void onAdClick(MobclixAdView arg0) {
    			}
    			@Override
    			public String keywords() {
    				return getString(R.string.mobclix_keywords);
    			}
    			@Override
    			public String query() {
    				return getString(R.string.mobclix_query);
    			}
            } );
        }
        
        fxNames = Fx.getFxNames();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        
        textFx.setText(Fx.getCurrentFxName());
        
    	// Shared by the main and the three rotated next buttons so each orientation's bar behaves
    	// the same; uiRotate with 1 ms redraws in place without turning.
    	View.OnClickListener onNextClick = new View.OnClickListener(){
    		public void onClick(View v) {
    			int curfx = Fx.activeFx;
    			textFx.setText(Fx.NextFx());
    			uiRotate(currentOrientation,1);//no rotation, just flickering
    			utils.playSound(utilss.SOUND_NEXT);
    			// If Fx.activeFx is lower after the step than before, e.g. 5 before and 0 after,
    			// the upgrade dialog is shown.
    			if (curfx > Fx.activeFx)
    				utils.UpgradeDialog(CameraActivity.this);    			
    		}
    	};

        butNextFx.setOnClickListener(onNextClick);
        butNextFxDummy90.setOnClickListener(onNextClick);
        butNextFxDummy270.setOnClickListener(onNextClick);
        butNextFxDummy180.setOnClickListener(onNextClick);
    	
    	butShot.requestFocus();
        View.OnClickListener onPrevClick = new View.OnClickListener(){
    		public void onClick(View v) {
    			int curfx = Fx.activeFx;
    			textFx.setText(Fx.PrevFx());
    			uiRotate(currentOrientation,1);
    			utils.playSound(utilss.SOUND_NEXT);
    			// Mirror of the next case: a rise after stepping back, e.g. 0 before and 5 after,
    			// shows the upgrade dialog.
    			if (curfx < Fx.activeFx)
    				utils.UpgradeDialog(CameraActivity.this);    			
    		}
    	};
        butPrevFx.setOnClickListener(onPrevClick);
        butPrevFxDummy90.setOnClickListener(onPrevClick);
        butPrevFxDummy270.setOnClickListener(onPrevClick);
        butPrevFxDummy180.setOnClickListener(onPrevClick);

        // Starts the capture and shows a progress dialog; the OnCapturedListener set below is what
        // dismisses it.
        butShot.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {	
            	utils.ActiveFilename = null;
            	mPreview.CaptureImage(currentOrientation);
            	
            	Dialog = new ProgressDialog(CameraActivity.this);
            	Dialog.setMessage(getString(R.string.capturing_image));
		        // Zero dim with blur-behind keeps the preview visible under the dialog.
		        WindowManager.LayoutParams lp = Dialog.getWindow().getAttributes();
		        lp.dimAmount=0.0f;
		        Dialog.getWindow().setAttributes(lp);
		        Dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            	Dialog.show();
            }
        }); 

        // Album and info buttons only set a result code and finish; the caller decides what to
        // open.
        butAlbum.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {	
                setResult(utilss.CODE_DEVICE);
                finish();
            }
        });
        
        butInfo.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {	
                setResult(utilss.CODE_INFO);
                finish();
            }
        });
				
        mPreview = new Preview(this);
		// With OpenGL the preview surface shrinks to 1x1 and the GL layer fills the screen;
		// without it the preview itself fills the layout.
		if (utilss.ENABLE_OPENGL){
			Layout.addView(mPreview,new ViewGroup.LayoutParams(1,1));
			glView = new GLLayer11(this);
			Layout.addView(glView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}else{
			Layout.addView(mPreview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		
		mPreview.utils = utilss.utils;
		mPreview.mainContext = this;
		// Published statically so other code can reach the current preview; it is overwritten on
		// each Create.
		Preview.self = mPreview;

		boolean useOpenGl = utilss.ENABLE_OPENGL;
		mPreview.setOnCapturedListener(new Preview.OnCapturedListener() {	
			@Override
			public void Run(boolean result) {
				// On success, a save error shows a message, but the dialog is still dismissed and
				// the activity finishes with RES_CAPTURED. On failure, only the dialog closes and
				// capture stays open.
				if (result){
					try{
						utils.SaveImage(0,utils.quickPreviewMode); 					
						
					}catch(Exception e){
						utilss.ShowMessage(CameraActivity.this, "Camera Fun","Error saving image");
					}
					Dialog.dismiss();
					setResult(utilss.RES_CAPTURED);
					utilss.needAds = true;
					Frames.activeFrame = 0;
					finish();
				}
				else
					Dialog.dismiss();
			}
		});
        
        // A touch down toggles the tool and effect bars with a 200 ms fade, choosing the direction
        // from the tool bar's current visibility.
        touchListener = new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN){
                	if (toolBar.getVisibility() == View.VISIBLE)
                		SetFxLayout(false,200);
                	else
                		SetFxLayout(true,200);
                }
                // Returning false leaves the event unconsumed, so the view under it still receives
                // the touch.
                return false;
            }};
        
        mPreview.setOnTouchListener(touchListener);
        
        Timer t = new Timer();
        t.schedule(new TimerTask(){
			@Override
			public void run() {
			}
        }, 1000);
        
        // Only messages with what equal to utilss.MSG_ID are handled; arg1 selects the action and
        // arg2 carries the effect id or the fade duration.
        handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == utilss.MSG_ID){
					// Applies the chosen effect id, updates the label, then resumes capture paused
					// when the dialog opened.
					if (msg.arg1 == utilss.MSG_FXSELECTOR_CLOSE){
						int curfx = Fx.activeFx;
						Fx.SetFxById(msg.arg2);
						textFx.setText(Fx.CurrentFx());
		    			uiRotate(currentOrientation,1);
		    			utils.playSound(utilss.SOUND_NEXT);
		    			mPreview.ContinueCapturing();
		    			if (curfx < Fx.activeFx)
		    				utils.UpgradeDialog(CameraActivity.this);
					}else if (msg.arg1 == utilss.MSG_FXSELECTOR_CANCEL)
						mPreview.ContinueCapturing();
					else if (msg.arg1 == utilss.MSG_INIT_CAMERA){
						mPreview.Init();
						updateFlashButton();
					}else if (msg.arg1 == utilss.MSG_SHOW_LAYOUT){
						// The layout code expects one of the four known angles, so -1 falls back
						// to portrait before the bars are shown.
						if (currentOrientation == -1)
							currentOrientation = 0;
						
						SetFxLayout(true,msg.arg2);
					} else if (msg.arg1 == utilss.MSG_TAKEPICTURE){
						mPreview.CaptureImage(currentOrientation);
					}else if (msg.arg1 == utilss.MSG_SHOW_FIRSTTIME){
						if (utils.firstTimeInt == 1)
							utils.FirstTimeDialog(CameraActivity.this);
					}else if (msg.arg1 == utilss.MSG_SHOW_FIRSTUPGRADE){
						if (utils.firstUpgradeInt == 1)
							utils.FirstUpgradeDialog(CameraActivity.this);
					}
				}
			}
        };
        // Brings the controls above the preview and GL views that were added to the layout after
        // them, so they stay visible and touchable.
        butToggle.bringToFront();
        butFlash.bringToFront();
        fxBar.bringToFront();
        fxBarDummy90.bringToFront();
        fxBarDummy270.bringToFront();
        fxBarDummy180.bringToFront();
        toolBar.bringToFront();
        if (adsBanner != null)
        	adsBanner.bringToFront();
        debugText.bringToFront();
	}
	
	/**
	 * Shows the icon for the current flash mode, or hides the button entirely when the device has
	 * no flash.
	 */
	private void updateFlashButton(){
		if (utilss.hasFlash){
	        if (utilss.currentFM == utilss.FM_AUTO)
				butFlash.setImageResource(R.drawable.flash_auto);                
	        if (utilss.currentFM == utilss.FM_ON)
				butFlash.setImageResource(R.drawable.flash_on);
	        if (utilss.currentFM == utilss.FM_OFF)		
	        	butFlash.setImageResource(R.drawable.flash_off);            		
	        butFlash.setVisibility(View.VISIBLE);
		}else
			butFlash.setVisibility(View.GONE);
	}
	
	public void toggleCamera(){
		if (Preview.camerasCount >= 2){
			// Flips between cameras 0 and 1. The switch takes effect by finishing with RES_TOGGLE.
			// With fewer than two cameras, nothing happens.
			Preview.currentCamera = 1 - Preview.currentCamera;
			//Camera Change
			setResult(utilss.RES_TOGGLE);
			finish();
		}
	}

	
	/**
	 * Order matters: screen parameters before Create, Create before reading fxBar's margin, and
	 * dpRatio before SetFxLayout and uiRotate use it.
	 */
	protected void onResume(){	
		super.onResume();
		this.utils.GetScreenParams(this);
		Create();

		// With a bottom margin of 150 px on a screen size above 3, dpRatio is 150/100 = 1.5; on
		// smaller screens a 105 px margin gives 105/70 = 1.5.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fxBar.getLayoutParams();
		float shiftY = lp.bottomMargin;
		if (utilss.screenSize > 3){
			dpRatio = shiftY/100;
		}else{
			dpRatio = shiftY/70;
		}
		
		if (utilss.ENABLE_OPENGL)
			if (glView != null){
				glView.setOnTouchListener(touchListener);
			}
		SetFxLayout(false,0);
		
		// Reopens the camera that onPause closed.
		mPreview.Init();

        updateFlashButton();
		
        initSensor();
		saveMode = false;
		// Restores the effect that onPause saved in utilss.lastLiveFx, so the same effect is
		// active after a pause.
		if (utilss.lastLiveFx != null) Fx.SetFxByName(utilss.lastLiveFx);
		
		String oldName = textFx.getText().toString();
		textFx.setText(Fx.CurrentFx());
		if (!oldName.equals(textFx.getText()))
			utils.playSound(utilss.SOUND_NEXT);
		
		// Publishes this handler for other code; it is replaced on each resume because Create
		// builds a new one.
		utilss.fxHandler = handler;

			uiRotate(currentOrientation, 1);//set default state start
			// After 400 ms a message asks the handler to show the bars on the UI thread, since
			// this timer runs on its own thread.
			Timer t = new Timer();
			t.schedule(new TimerTask(){
				@Override
				public void run() {
					Message message = new Message();
					message.what = utilss.MSG_ID;
					message.arg1 = utilss.MSG_SHOW_LAYOUT;
					message.arg2 = 0;
					handler.sendMessage(message);
				}
				
			}, 400);
		
		if (utils.firstTimeInt == 1){
			utils.FirstTimeDialog(this);
		}else if (utils.firstUpgradeInt == 1){
			utils.FirstUpgradeDialog(this);
		}
		
	}
	
	
	/**
	 * Tears down in the reverse order of onResume; the GL view is removed here, and Create adds a
	 * new one on the next resume.
	 */
	protected void onPause(){
		super.onPause();
		closeSensor();
		mPreview.CloseCamera();
		utils.SavePreference();
		utils.SaveCameraPreference();
		// Saved so onResume can restore the same effect by name.
		utilss.lastLiveFx = Fx.CurrentFx();
		ShowFxBar(false,0);
		Layout.removeView(glView);
		glView = null;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Animates the effect bar and the buttons from lastOrientation to destAngle over time ms, and
	 * records the result in lastOrientation, lastAngle, lastX and lastY.
	 */
	private void uiRotate(int destAngle, int time){

		lastAngle = lastOrientation;
		// Takes the shorter way round: from 180 to -90 the gap is 270, so the start becomes 180 -
		// 360 = -180 and the turn is only 90 degrees.
		if (Math.abs(lastOrientation - destAngle) > 180){
			if (lastOrientation < destAngle)
				lastAngle = lastOrientation + 360;
			else
				lastAngle = lastOrientation - 360;
		}
		isAnimating = true;
		float startAngle = lastAngle;
		float stopAngle = destAngle;
		AnimationSet animSet = new AnimationSet(true);
		// Any positive time keeps the end state after the animation; time 0 lets it snap back.
		if (time > 0)
			animSet.setFillAfter(true);
		else
			animSet.setFillAfter(false);
		RotateAnimation ra = new RotateAnimation(startAngle, stopAngle, fxBar.getWidth()/2, fxBar.getHeight()/2);     	
		int startY, startX, stopX, stopY;
     	startX = 0; startY = 0; stopX = 0; stopY = 0;
     	int tbHeight = 0;
     	float marginBot = 70; 
     	if (utilss.screenSize > 3)
     		marginBot = 100;
		float shiftY = marginBot;
			// fxBar.getHeight()/2 is integer division: with a large screen, bar height 60 and
			// dpRatio 1.5, shiftY = 100 + 30/1.5 = 120 and shiftX = 60/1.5 = 40.
			shiftY += fxBar.getHeight() / 2/dpRatio;		
		float shiftX = fxBar.getHeight()/dpRatio;
		float bannerHeight = 0;
		// In the free build, the 180 degree position is moved by 50 units, e.g. 75 px at dpRatio
		// 1.5.
		if (utilss.utils.CAMERAFUN_FREE)
			bannerHeight = 50*dpRatio;
		if (destAngle == 0){
			stopX = stopY = 0;
		}
		else if (destAngle == 90){
			// For a 480x800 screen with the numbers above: stopX = -240 + 40*1.5 = -180 and stopY
			// = -400 + 120*1.5 = -220; at 180 degrees stopY = -800 + 360 + 75 = -365.
			stopX=(int) (-utils.screenWidth/2 + shiftX*dpRatio);
			stopY=(int) (-utils.screenHeight/2 + shiftY*dpRatio + tbHeight); 
		}
		else if (destAngle == 180){
			stopX=0;
			stopY=(int) (-utils.screenHeight+shiftY*2*dpRatio + bannerHeight);
		}
		else if (destAngle == -90){
			stopX=(int) (utils.screenWidth/2 - shiftX*dpRatio);
			stopY=(int) (-utils.screenHeight/2 + shiftY*dpRatio + tbHeight);
		}
		
		// start from the position of the previous orientation
		if (lastOrientation == 0){
			startX = startY = 0;
		}
		else if (lastOrientation == 90){
			startX=(int) (-utils.screenWidth/2 + shiftX*dpRatio);
			startY=(int) (-utils.screenHeight/2 + shiftY*dpRatio + tbHeight); 
		}
		else if (lastOrientation == 180){
			startX=0;
			startY=(int) (-utils.screenHeight+shiftY*2*dpRatio + tbHeight + bannerHeight);
		}
		else if (lastOrientation == -90){				
			startX=(int) (utils.screenWidth/2 - shiftX*dpRatio);
			startY=(int) (-utils.screenHeight/2 + shiftY*dpRatio + tbHeight);
		}
     	
		// Stored so ShowFxBar can later fade the bar while holding it at this translation.
		lastX = stopX;
     	lastY = stopY;
     	TranslateAnimation ta = new TranslateAnimation(startX,stopX,startY,stopY);
     	ta.setDuration(time);
		ta.setInterpolator(new DecelerateInterpolator());
		
     	ra.setDuration(time);
		ra.setInterpolator(new DecelerateInterpolator());
     	
     	animSet.addAnimation(ra);
     	animSet.addAnimation(ta);
     	AlphaAnimation aa;
     	// Alpha stays constant at the tool bar's current visibility, so a rotation neither shows a
     	// hidden bar nor hides a shown one.
     	if (toolBar.getVisibility() == View.VISIBLE){
         	if (time == 0)
         		aa = new AlphaAnimation(1.0f, 1.0f );
         	else
	         	aa = new AlphaAnimation(1.0f, 1.0f );
     	}else{
	     	if (time == 0)
         		aa = new AlphaAnimation(0.0f, 0.0f );
         	else
     			aa = new AlphaAnimation(0.0f, 0.0f );
     	}
     	animSet.addAnimation(aa);
     	
     	float cx = butShot.getWidth()/2;
     	float cy = butShot.getHeight()/2;
     	// Before layout the button width is 0, so a 48-unit button is assumed, e.g. a pivot of 36
     	// px at dpRatio 1.5.
     	if (cx == 0){
     		cx = 48*dpRatio/2;
     		cy = cx;
     	}
     	RotateAnimation butRa = new RotateAnimation(startAngle, stopAngle, cx, cy);

     	butRa.setDuration(time);
     	butRa.setInterpolator(new DecelerateInterpolator());
     	butRa.setFillAfter(true);
     	
    	// Flash and toggle buttons share one pivot taken from the larger of the two, with the same
    	// 48-unit fallback.
    	cx = Math.max(butFlash.getWidth(), butToggle.getWidth())/2;
    	cy = Math.max(butFlash.getHeight(), butToggle.getHeight())/2;
     	if (cx == 0){
     		cx = 48*dpRatio/2;
     		cy = cx;
     	}
     	RotateAnimation butRaF = new RotateAnimation(startAngle, stopAngle, cx, cy);
     	
     	butRaF.setDuration(time);
     	butRaF.setInterpolator(new DecelerateInterpolator());
     	butRaF.setFillAfter(true);
		
     	// Album, shot and info buttons share one animation object, so they turn together about the
     	// same local centre.
     	butAlbum.setAnimation(butRa);
     	butShot.setAnimation(butRa);
     	butInfo.setAnimation(butRa);
     	
     	butFlash.setAnimation(butRaF);
     	butToggle.setAnimation(butRaF);
     			
     	// Also clears the flag after time ms, so isAnimating drops even if onAnimationEnd is never
     	// called for this set. Its one task done, the timer ends its thread.
     	Timer timer = new Timer();
     	timer.schedule(new TimerTask(){
			@Override
			public void run() {
				isAnimating = false;
				timer.cancel();
			}
     	}, time);

     	// Lowers the preview thread's priority during the animation and restores it at the end,
     	// then redraws the preview and the bar.
     	animSet.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            	mPreview.SetThreadPriority(Thread.MIN_PRIORITY);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            	
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            	mPreview.SetThreadPriority(Thread.NORM_PRIORITY);
            	mPreview.postInvalidate(0,0,utilss.screenWidth, utilss.screenHeight);
            	fxBar.postInvalidate(0,0,utilss.screenWidth, utilss.screenHeight);
   	            isAnimating = false;
            } 
        });
		// The bar animation and dummy bars apply only outside save mode; the dummy bar matching
		// destAngle is made visible and the others hidden.
		if (!saveMode){
			fxBar.setAnimation(animSet);
			fxBarDummy90.setVisibility(View.GONE);
         	fxBarDummy270.setVisibility(View.GONE);
        	fxBarDummy180.setVisibility(View.GONE);
         	if (destAngle == 90)
         		fxBarDummy90.setVisibility(View.VISIBLE);
         	else if (destAngle == -90)
             	fxBarDummy270.setVisibility(View.VISIBLE);
         	else if (destAngle == 180)
             	fxBarDummy180.setVisibility(View.VISIBLE);
		}
     	
     	// Recorded last so the next call starts from this angle.
     	lastOrientation = destAngle;
     	lastAngle = destAngle;
     	
	}
	
	/**
	 * Puts the bars in place first with a 1 ms uiRotate, then fades the effect bar and sets the
	 * visibility of the tool bar, flash and toggle buttons.
	 */
	private void SetFxLayout(boolean visible, int duration){
		uiRotate(currentOrientation,1);

		if (!visible){			
			ShowFxBar(false, duration);
			toolBar.setVisibility(View.INVISIBLE);

			butFlash.setVisibility(View.GONE);
			butFlash.setAlpha(0);
			         
            butToggle.setVisibility(View.GONE);
            butToggle.setAlpha(0);
		}else{
			ShowFxBar(true, duration);
			toolBar.setVisibility(View.VISIBLE);

			// Flash appears only on devices with flash and toggle only with more than one camera,
			// even when the bars are shown.
			butFlash.setVisibility(utilss.hasFlash ? View.VISIBLE : View.GONE);
			butFlash.setAlpha(utilss.hasFlash ? 255 : 0);
			
			butToggle.setVisibility(Preview.camerasCount > 1 ? View.VISIBLE : View.GONE);
			butToggle.setAlpha(Preview.camerasCount > 1 ? 255 : 0);
		}
	}
	
	/**
	 * Fades the effect bar in or out while rotation and translation stay fixed at lastAngle, lastX
	 * and lastY, so it does not jump from where uiRotate left it.
	 */
	private void ShowFxBar(boolean show, int duration){
		RotateAnimation ra;
		
		ra = new RotateAnimation(lastAngle, lastAngle, fxBar.getWidth()/2, fxBar.getHeight()/2);     		
     	TranslateAnimation ta = new TranslateAnimation(lastX,lastX, lastY,lastY);
        
		AlphaAnimation aa;
		// A zero duration sets the final alpha at once; otherwise the bar fades between 0 and 1.
		if (duration == 0 ){
			if (show){
				aa = new AlphaAnimation(1.0f, 1.0f);
		     	aa.setFillAfter(true);
			}else{
				aa = new AlphaAnimation(0.0f, 0.0f);
				aa.setFillAfter(true);
			}
		}else{
			if (show){
				aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setFillAfter(true);
			}else{
				aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setFillAfter(true);
			}
		}
		aa.setDuration(duration);
		ra.setDuration(duration);
     	ta.setDuration(duration);
     		
     	AnimationSet animSet = new AnimationSet(true);
     	animSet.addAnimation(aa);
     	animSet.addAnimation(ra);
     	animSet.addAnimation(ta);

     	animSet.setFillAfter(true);

     	// startAnimation runs at once, unlike the setAnimation used in uiRotate.
     	fxBar.startAnimation(animSet);
     	fxBarDummy90.setVisibility(View.GONE);
     	fxBarDummy270.setVisibility(View.GONE);
     	
     	if (currentOrientation == 90)
     		fxBarDummy90.setVisibility(View.VISIBLE);
     	else if (currentOrientation == -90)
         	fxBarDummy270.setVisibility(View.VISIBLE);
     	else if (currentOrientation == 180)
         	fxBarDummy180.setVisibility(View.VISIBLE);
	}

	private void updateFxBar(){

	}
	
	private void updateOrientation(){
		uiRotate(currentOrientation, 1000);
	}
	
	private OrientationEventListener orientationListener;
	private View.OnTouchListener touchListener;
	/**
	 * Creates the listener only once and enables it on each resume; closeSensor clears it again in
	 * onPause.
	 */
	private void initSensor(){
		if (orientationListener == null)
			orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
		    @Override
		    public void onOrientationChanged(int orientation) {
		        // Updates the shift from the camera surface's rotation on each event, when a
		        // camera driver exists.
		        if (mPreview != null && mPreview.mCameraDriver != null)
		        	utilss.orientationShift = mPreview.mCameraDriver.getSurfaceRotation(CameraActivity.this);	        
		    	
		        // Adds the shift and wraps into 0 to 359: a reading of 350 with a shift of 90
		        // gives (350 + 450) % 360 = 80.
		        if (orientation != -1)
		        	orientation = (orientation + (utilss.orientationShift + 360)) % 360;
		    	lastSensorAngle = orientation;	{  	

		    		// Acts only when the angle is known, the bar has been laid out (non-zero top)
		    		// and no rotation is running; each change then animates over 500 ms.
		    		if (orientation != -1 && fxBar.getTop() != 0 && !isAnimating){
		    			int offset = 500;
			   	    	
		    			// sensor angle ranges mapped to the UI rotation
		    			if (orientation < 300 && orientation > 240 && (currentOrientation != 90 || currentOrientation == -1)){
		    				// Angles in the gaps between ranges, such as 30 to 60, leave the
		    				// orientation unchanged, so small tilts near a boundary don't flip the
		    				// UI back and forth; 80 falls in 60 to 120 and gives -90.
		    				currentOrientation = 90;
		    				uiRotate(currentOrientation, offset);
		    			}
		    			else if ((Math.abs(orientation) < 30 || orientation > 330) && currentOrientation != 0){
		    				currentOrientation = 0;
		    				uiRotate(currentOrientation, offset);
		    			}
		    			else if (orientation < 120 && orientation > 60 && (currentOrientation != -90 || currentOrientation == -1)){
		    				currentOrientation = -90;
		    				uiRotate(currentOrientation, offset);
		    			} else if (orientation < 210 && orientation > 150 && (currentOrientation != 180 || currentOrientation == -1)){
		    				currentOrientation = 180;
		    				uiRotate(currentOrientation, offset);
		    			}
		    		}
		    	}
		    }
		};
		orientationListener.enable();
	}
	
	/**
	 * Relies on initSensor having run in onResume, since it uses orientationListener without a
	 * null check.
	 */
	private void closeSensor(){
    	orientationListener.disable();
    	orientationListener = null;
    }
 // Handle the menu key
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch( event.getKeyCode() ) {
        // The menu key leaves with CODE_INFO, the same as the info button. The D-pad keys are
        // consumed so they do nothing here.
        case KeyEvent.KEYCODE_MENU:
        	setResult(utilss.CODE_INFO);
        	finish();        	
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:

        	return true;
        case KeyEvent.KEYCODE_DPAD_UP:

        	return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:

        	return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:

        	return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:

        	return true;
        default:
        	return super.onKeyUp( keyCode, event );
        }
    }

	/**
	 * Down and up trackball events are left unhandled; every other trackball action, such as
	 * movement, is consumed.
	 */
	public boolean onTrackballEvent (MotionEvent ev){
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP){
			return false;
         }else
        	 return true;
     }
	/**
	 * Menu and D-pad direction presses are consumed here so only onKeyUp acts on them.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
        switch( event.getKeyCode() ) {        
        case KeyEvent.KEYCODE_MENU:
        	return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	return true;
        case KeyEvent.KEYCODE_DPAD_UP:
        	return true;
        // The D-pad centre falls through to the camera key, so both start a capture with the same
        // progress dialog as the shot button.
        case KeyEvent.KEYCODE_DPAD_CENTER:        	
        case KeyEvent.KEYCODE_CAMERA:
        	utils.ActiveFilename = null;
        	mPreview.CaptureImage(currentOrientation);
        	
        	Dialog = new ProgressDialog(CameraActivity.this);
        	Dialog.setMessage(getString(R.string.capturing_image));
	        WindowManager.LayoutParams lp = Dialog.getWindow().getAttributes();
	        lp.dimAmount=0.0f;
	        Dialog.getWindow().setAttributes(lp);
	        Dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        	Dialog.show();
        	return true;
        default:
        	return super.onKeyDown( keyCode, event ); 
        }            
	}
	
	/**
	 * Starts an analytics session for this screen with the key from the string resources; onStop
	 * ends it.
	 */
	@Override
    protected void onStart() {
            super.onStart();
            FlurryAgent.onStartSession(this, this.getString( R.string.flurry_key ));
    }

    @Override
    protected void onStop() {
            super.onStop();
            FlurryAgent.onEndSession(this);
    }

}
