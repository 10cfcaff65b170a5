/*
 * Shows the working bitmap held by utilss.utils in an ImageView, scaled and rotated by a matrix,
 * and lets the user change effect or frame, save, email it or give it to a contact. With the
 * fxEnabled extra, each effect change goes through ApplyFx, which copies fxSrcImage into the
 * static short buffer and posts message 0 to the handler 200 ms later. The handler runs Fx.RGBFX
 * in place, copies the pixels into fxImage, adds frame and stamp, and clears the busy flag.
 * Selector dialogs answer through the same handler, which onResume registers in utilss and onPause
 * removes.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.nio.Buffer;
import java.nio.ShortBuffer;

public class ImageActivity extends Activity
{
	/**
	 * Rotation in degrees used for display and passed to SaveImage and AddPhotoToContact; the
	 * rotate button keeps it at 0, 90, 180 or 270, and being static it outlives this instance.
	 */
	public static float currentAngle = 0.0f;
	private ImageView image;
	private RelativeLayout Layout;
	private Matrix matrix;
	private boolean fxEnabled=false;
	/**
	 * Set from utilss.utils in onResume, not onCreate; the button listeners read this field, so
	 * they depend on onResume having run before any click.
	 */
	private static utilss utils;
	private TextView  textFx;
	private String[]  fxNames;

	private RelativeLayout fxBar;
	private RelativeLayout fxBarDummy;
	private ImageButton butNextFxDummy, butPrevFxDummy;
	private ImageButton butPrevFx, butNextFx, butSave, butCancel, butEmail;
	private ImageButton butRotate, butFrame, butContact;
	private RelativeLayout toolBar;
	private LinearLayout saveBarBottom;
	private RelativeLayout saveBarUp;
	private FxCounter fxCounter;
	private AlertDialog frameDialog;
	/**
	 * Pixel data shared by ApplyFx and the handler: rgb holds one short per pixel of the RGB_565
	 * source, rgbBuf wraps it, and the s_ fields are the arguments handed to Fx.RGBFX. onResume
	 * allocates the arrays in effect mode and onPause drops them.
	 */
	public static Buffer rgbBuf;
	public static short[] rgb;
	public static int s_width;
	public static int s_height;
	public static int s_fxmode;
	public static int s_landscape;
	/**
	 * False from ApplyFx until the handler finishes message 0 or onPause cancels it; ApplyFx and
	 * the effect buttons do nothing while it is false, so at most one effect job is pending.
	 */
	static boolean fxFinished = true;
	private ProgressDialog Dialog;
	private File tmpFile;
	private Preview mPreview;
	
	public Handler handler;
	
	private final static int CHECK_PROGRESS_NEEDED = 1;   
	
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
        
		// Without the shared utilss.utils instance nothing here can work, so the whole process is
		// ended rather than only this activity.
		if (utilss.utils == null )
		{
			utilss.destroyed = true;
			Log.i("Exiting", "ImageActivity  Create" );
			System.exit(0);
			finish();
		}
		else
		{
			// The flag is static, so it is reset before this instance starts any effect.
			fxFinished = true;
			try
			{
		        setContentView(R.layout.imageview);
		    }
		    catch( Exception e )
		    {
		    }
			image = (ImageView) findViewById(R.id.Image);
			
			butNextFx = (ImageButton) findViewById(R.id.butNextFx);
			
			butPrevFx = (ImageButton) findViewById(R.id.butPrevFx);
			
			textFx = (TextView) findViewById(R.id.textFx);
			
			fxBar = (RelativeLayout) findViewById(R.id.FxBar);
		    fxCounter = (FxCounter) findViewById(R.id.fxCounter);
			
			fxNames = Fx.getFxNames();
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    fxCounter.SetDPI(dm.densityDpi);
		    // One counter position per effect name, starting at the active effect.
		    fxCounter.SetCount(fxNames.length);
		    fxCounter.SetIndex(Fx.activeFx);
			
		    textFx.setText(Fx.getCurrentFxName());
		    textFx.setOnClickListener(new View.OnClickListener()    
		    {
		    	@Override
	    		public void onClick(View  view)  
		    	{
		    		utilss.utils.fxSelectorDialog(ImageActivity.this, Fx.getCurrentFxName());
		    		
				}});
			
			butSave = (ImageButton) findViewById(R.id.butSave);
			butCancel = (ImageButton) findViewById(R.id.butCancel);
			saveBarBottom = (LinearLayout) findViewById(R.id.ToolBarSave);
			saveBarUp = (RelativeLayout) findViewById(R.id.ToolBarSaveUp);
			butRotate = (ImageButton) findViewById(R.id.butRotate);
			butFrame = (ImageButton) findViewById(R.id.butFrame);
			butEmail = (ImageButton) findViewById(R.id.butEmail);
			butContact = (ImageButton) findViewById(R.id.butContact);
			
			butRotate.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// Adding 90 and wrapping 360 to 0 only changes the display matrix; the bitmap
	            	// stays unrotated and the angle is passed on when saving or assigning to a
	            	// contact.
	            	currentAngle += 90.f;
	                currentAngle %= 360;
	                adjustMatrix();
	            }});
			
			butFrame.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	frameDialog = utilss.utils.frameSelectorDialog(ImageActivity.this, Frames.activeFrame);
	            }});
			
			butContact.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	ContactsUtil.PickContact(ImageActivity.this);
	            }});
			
			butEmail.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// SaveImage returns either a file path or text containing "Error:"; only a
	            	// path is attached and sent.
	            	String ret = utils.SaveImage(currentAngle,true);
	        		
	        		if (ret.contains("Error:"))
	        			utilss.ShowMessage(getBaseContext(), getString(R.string.app_name), ret);
	        		else
	        		{
	                	tmpFile = new File(ret);
	                	
						Intent  emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						emailIntent.setType("image/jpeg");
						emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
						emailIntent.putExtra("android.intent.extra.CAPTION", getString(R.string.email_text));
						emailIntent.putExtra("description", getString(R.string.email_text));
						emailIntent.putExtra("_display_name", getString(R.string.email_text));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
						
						Uri uri = Uri.parse("file://" + ret);
						emailIntent.putExtra(Intent.EXTRA_STREAM, uri );
						startActivity(emailIntent);
	        		}
	            }});
			
			matrix = new Matrix();
			
			butNextFx.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// Ignored while an effect job is pending. If NextFx leaves a lower index than
	            	// before, UpgradeDialog is shown too; the new effect is applied either way.
	            	if (fxFinished)
	            	{
	            		int curfx=Fx.activeFx;
						textFx.setText(Fx.NextFx()); 
						utils.playSound(utilss.SOUND_NEXT);
		            	fxCounter.SetIndex(Fx.activeFx);
		            	fxCounter.invalidate();
		            	
		            	if (curfx > Fx.activeFx)
	            			utils.UpgradeDialog(ImageActivity.this);
						ApplyFx();
	            	}
	            	
	            }});
			
			butPrevFx.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	if (fxFinished)
	            	{
	            		int curfx=Fx.activeFx;
	            		textFx.setText(Fx.PrevFx()); 
	            		utils.playSound(utilss.SOUND_NEXT);
		            	fxCounter.SetIndex(Fx.activeFx);
		            	fxCounter.invalidate();
		            	
	            		// Mirror of the next button: the upgrade dialog appears when PrevFx leaves
	            		// a higher index than before.
	            		if (curfx < Fx.activeFx)
	            			utils.UpgradeDialog(ImageActivity.this);
						ApplyFx();
	            	}
	            	
	            }});
			
			butCancel.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	utils.ActiveFilename = null;
	            	
	            	finish();
	            }});
			
			butSave.setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// ActiveFilename is cleared whatever SaveImage returned, but only a successful
	            	// save closes the screen.
	            	String ret =utils.SaveImage(currentAngle,false);
	            	utils.ActiveFilename = null;
	            	if (ret.contains("Error:"))
	            		utilss.ShowMessage(getBaseContext(), getString(R.string.app_name), ret);
	            	else 
	            	{
						Toast.makeText(getApplicationContext(), getString(R.string.image_saved), Toast.LENGTH_LONG).show();
	            		finish();
	            	}
	            }});
			
			// Handles three messages on the main thread: what 0 finishes the job posted by
			// ApplyFx, and MSG_ID with MSG_FXSELECTOR_CLOSE or MSG_FRAMESELECTOR_CLOSE carries the
			// chosen effect or frame id in arg2.
			handler = new Handler() 
		    {
		        public void handleMessage(Message msg) 
		        {
		        	
		        	// message 0: run the pending effect and show the result
		        	if(msg.what==0)
		        	{
		        	    try 
		        	    {
				            // With effects on, the result is copied into fxImage in place;
				            // otherwise fxImage becomes a fresh mutable copy of fxSrcImage, so a
				            // newly chosen frame is not drawn over the previous one.
				            if(fxEnabled==true)
					        {
		                		// RGBFX reads and writes the same rgb array, so rgbBuf, which
		                		// wraps it, now holds the result.
		                		Fx.RGBFX(rgb,rgb,s_width,s_height,s_fxmode,s_landscape, 1);
		                		utils.fxImage.copyPixelsFromBuffer(rgbBuf);	
					        }
				            else
				            	utils.fxImage = utils.fxSrcImage.copy(Bitmap.Config.RGB_565, true);
				            
				            if (Frames.activeFrame!=0)
				            	utilss.AddFrame(ImageActivity.this, utils.fxImage);
				            
				            // The stamp test differs by mode: with effects on it uses the color
				            // mode stored by ApplyFx, otherwise the color mode of the active
				            // Fx.FxList entry.
				            if (fxEnabled)
				            {
				            	if (utils.CAMERAFUN_FREE && s_fxmode !=0)
				            		utilss.AddStamp(ImageActivity.this, utils.fxImage);
				            }
				            else
				            {
				            	if (utils.CAMERAFUN_FREE && Fx.FxList.get(Fx.activeFx).colorMode !=0)
				            		utilss.AddStamp(ImageActivity.this, utils.fxImage);
				            }
				            
				            if (Dialog!=null)
				            {
				            	Dialog.dismiss();
				            	Dialog = null;
				            }
		        	    } 
		        	    catch (Exception e) 
		        	    {
		        	        // Failures are only logged; fxFinished is still set below so the
		        	        // buttons work again.
		        	        Log.e("error copying bitmap", e.getMessage());
		        	    }
				            
				            fxFinished = true;
				            // With effects on, fxImage is the bitmap already set on the view in
				            // onResume and was changed in place, so a redraw is enough.
				            if(fxEnabled==false)
				            	image.setImageBitmap(utils.fxImage);
				            image.postInvalidate();
					}
		        	if (msg.what==utilss.MSG_ID && msg.arg1==utilss.MSG_FXSELECTOR_CLOSE)
		        	{
		        		int curfx=Fx.activeFx;
		        		Fx.SetFxById(msg.arg2);
		        		
		        		textFx.setText(Fx.CurrentFx()); 
		        		utils.playSound(utilss.SOUND_NEXT);
		                ApplyFx();		                 
		                
		                // The chosen effect is applied first; the upgrade dialog follows when the
		                // chosen index is above the previous one.
		                if (curfx < Fx.activeFx)
		                	utils.UpgradeDialog(ImageActivity.this);
		        		
		        	}
		        	if (msg.what==utilss.MSG_ID && msg.arg1==utilss.MSG_FRAMESELECTOR_CLOSE)
		        	{
		        		// ApplyFx rebuilds the image from its source, so the handler draws the new
		        		// frame on a clean image.
		        		Frames.activeFrame=msg.arg2;
		        		frameDialog.dismiss();
		                ApplyFx();		                
		        	}
		        	
		        }
		    };
	    }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (utilss.utils == null )
		{
			utilss.destroyed = true;
			Log.i("Exiting", "ImageActivity  Resume" );
			System.exit(0);
			finish();
		}
		else
		{
			// Registering the handler lets the selector dialogs post their choice here; onPause
			// clears both again.
			utils = utilss.utils;
			utilss.fxHandler = handler;
			utilss.frameHandler = handler;
			// fxEnabled comes only from the launching intent's extras and stays false when there
			// are none.
			this.fxEnabled=false;
			Bundle e = this.getIntent().getExtras();
			if(e!=null)
			{
				fxEnabled = e.getBoolean("fxEnabled");
			}
			
			if(fxEnabled==true)
			{
				
				textFx.setText(Fx.getCurrentFxName());
				fxBar.setVisibility(View.VISIBLE);
				if (utils.fxImage!=null)
					utils.fxImage.recycle(); 
				utils.fxImage = utils.fxSrcImage.copy(Bitmap.Config.RGB_565, true);
				// RGB_565 uses two bytes per pixel, so one short per pixel: a 640x480 source gives
				// 307200 shorts, matching what copyPixelsToBuffer writes.
				rgb= new short[utils.fxSrcImage.getWidth()*utils.fxSrcImage.getHeight()];
            	rgbBuf=ShortBuffer.wrap(rgb);
            	s_width=utils.fxSrcImage.getWidth();
                s_height=utils.fxSrcImage.getHeight();
                s_landscape=270;
				ApplyFx();
			}
			else
			{
				fxBar.setVisibility(View.INVISIBLE);
				if (utils.fxSrcImage!=null)
				{
					utils.fxSrcImage.recycle();
					utils.fxSrcImage=null;
				}
				// Without effects, fxSrcImage keeps an unframed, unstamped copy of fxImage; the
				// handler and onPause rebuild fxImage from it.
				utils.fxSrcImage = utils.fxImage.copy(Bitmap.Config.RGB_565, true);
				
			}

			// Frame and stamp are drawn straight onto fxImage here; in effect mode the pending
			// message 0 overwrites every pixel and draws them again.
			if (utils.fxImage!=null)
            {
            	adjustMatrix();
				
				if (Frames.activeFrame!=0)
	            	utilss.AddFrame(this, utils.fxImage);
				image.setImageBitmap(utils.fxImage);
				
				if (utils.CAMERAFUN_FREE && Fx.FxList.get(Fx.activeFx).colorMode !=0)
            		utilss.AddStamp(this, utils.fxImage);
            }
		}
	}

	/**
	 * Fits the bitmap to the screen for the current angle and turns it about the screen centre.
	 * (currentAngle - 90) % 180 is 0 only at 90 and 270, where the target box is swapped before
	 * fitting and swapped back before the last move. Example: on a 480x800 screen at 90 degrees
	 * the image is fitted into 800x480, its centre (400,240) is moved to the origin, rotated, then
	 * moved to (240,400).
	 */
	private void adjustMatrix() 
	{
		matrix.reset();
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		float w   = dm.widthPixels;
		float h = dm.heightPixels;
		RectF src = new RectF(0, 0, utils.fxImage.getWidth(), utils.fxImage.getHeight());
		if ((currentAngle - 90) % 180 == 0) 
			{float temp = w; w = h; h = temp;}
		RectF dst = new RectF(0, 0, w, h);
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		matrix.postTranslate(-w/2, -h/2);
		matrix.postRotate(currentAngle);
		if ((currentAngle - 90) % 180 == 0) 
			{float temp = w; w = h; h = temp;	}
		matrix.postTranslate(w/2, h/2);
		
		image.setImageMatrix(matrix);
		image.postInvalidate();
		
	}
	
	/**
	 * Starts an effect job unless one is pending: marks it busy, shows a progress dialog and, in
	 * effect mode, loads fxSrcImage into rgbBuf and records the color mode; the work runs when
	 * message 0 arrives 200 ms later.
	 */
	private void ApplyFx()
	{
		if (fxFinished==false)
			Log.i("applyfx", "fx not finished");
		else
		{
			fxFinished=false;
			
			// Show the user that we are busy...
    	    if (fxFinished==false)
    	    {
    	    	try
    	    	{
    	    		//Show the dialog
    	    		Dialog = new ProgressDialog(this);
			    	Dialog.setMessage(getString(R.string.processing));
			    	Dialog.show();
    	    	}
    	    	catch (Exception e)
			    {
    	    		//error showing the dialog
			    }
    	    	
    	    	//Do image process
    	    	if(fxEnabled==true)
				{
    	    		// The copy advances the buffer position, so it is rewound before and after,
    	    		// letting the handler's copyPixelsFromBuffer read from the start.
    	    		rgbBuf.position(0);
	    			utils.fxSrcImage.copyPixelsToBuffer(rgbBuf);
	    			rgbBuf.position(0);
	    			s_fxmode=Fx.getCurrentColorMode();
	    			
				}
    	    	handler.sendEmptyMessageDelayed(0, 200);
			}

		}	

	}
	

	@Override
	protected void onPause() 
	{
	    super.onPause();
	    try
        {
            // A failed preference save is printed and does not stop the rest of the pause work.
            utils.SavePreference();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	    // An effect still waiting for its message would run on the buffers dropped below, so it is
	    // cancelled with its progress dialog; onResume applies the effect and frame anew.
	    if (handler.hasMessages(0))
	    {
	    	handler.removeMessages(0);
	    	Dialog.dismiss();
	    	Dialog = null;
	    	fxFinished = true;
	    }
	    // onResume allocates these again in effect mode.
	    rgbBuf=null;
	    rgb=null;
	    // Without effects, fxImage is reset from the unframed copy, so the frame and stamp added
	    // in onResume are not drawn twice when it runs again.
	    if(fxEnabled==false)
    	{
    		if (utils.fxImage!=null)
    		{
    			utils.fxImage.recycle();
    			utils.fxImage=null;
    		}
    		utils.fxImage =utils.fxSrcImage.copy(Bitmap.Config.RGB_565, true);
		}
        // Selector messages no longer reach this activity while it is paused.
        utilss.fxHandler = null;
        utilss.frameHandler = null;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	 }

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		// Only PICK_CONTACT is handled. Any result other than RESULT_OK leaves the contact
		// unchanged.
		switch (requestCode)
		{
			case ContactsUtil.PICK_CONTACT :     
			{
				if (resultCode == Activity.RESULT_OK) 
				{  
					Uri contactData = data.getData();
					// The current fxImage and rotation go to the chosen contact.
					ContactsUtil.AddPhotoToContact(ImageActivity.this, utils.fxImage, currentAngle, contactData);
					utilss.ShowMessage(ImageActivity.this, getString(R.string.assigned_to_contact_title), getString(R.string.assigned_to_contact));
				}
				break;  
			}
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session spans onStart to onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
	
}
