/*
 * Runs a camera preview view and the still-capture pipeline behind it. InitCamera opens and
 * configures a camera, and a frame callback from CameraDriver posts each raw preview frame to a
 * main-thread Handler. The Handler converts each frame to RGB with Fx and then either passes it to
 * the OpenGL view or has a worker thread copy it into one of two bitmaps that onDraw paints.
 * CaptureImage runs autofocus and then takePicture. The resulting JPEG is decoded, scaled or
 * mirrored, filtered, rotated and stored in utils.fxImage before the listener runs. Init must run
 * first, because SendMessage needs the Handler it creates.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback
{
	Context mainContext;
	public static Camera mCamera;
	public static SurfaceHolder mHolder;
	public static Preview self;
	public static utilss.zoomParams zoomParams;
	public CameraDriver mCameraDriver;
	private boolean busy = false;
	/**
	 * Passed unchanged to every setPreviewCallback call.
	 */
	public boolean oneshoot = true;
	/**
	 * RGB_565 result of the frame conversion, one short per pixel, sized cWidth*cHeight in
	 * InitCamera when direct buffers are off.
	 */
	public  short[] rgbBuffer;
	/**
	 * Holds 640*480*2 bytes, which is room for a 640x480 RGB_565 frame whatever the preview size
	 * is.
	 */
	ByteBuffer rgbDirectBuffer;
	/**
	 * Every message uses this as its what field, and arg1 selects which of the MSG_ kinds below it
	 * is.
	 */
	public static int MSG_ID = 10001;	
	public static int MSG_PREVIEWREADY = 0x100;
	public static int MSG_IMAGEREADY = 0x101;
	public static int MSG_BUFFERREADY = 0x102;
	public static int MSG_SHOOTTAKEN = 0x103;
	public static int MSG_IMAGEFAILED = 0x104;
	public static int cDesiredWidth = 352;
	public static int cDesiredHeight = 288; 
	/**
	 * Overwritten in InitCamera with the preview size the camera reports, which onDraw uses for
	 * scaling.
	 */
	public static int cWidth = cDesiredWidth;
	public static int cHeight = cDesiredHeight;
	public static int previewWidth = 0;
	public static int previewHeight = 0;
	public static int fCount =0;
	public utilss utils;
	/**
	 * Set while a still picture is pending, and cleared when the image arrives, fails or comes
	 * back null.
	 */
	public static boolean stillCapturing = false;
	public static int afcount = 0;
	/**
	 * Obtained once per InitCamera from CameraDriver.getCallback(this), and installed by
	 * ContinueCapturing or as a one-shot callback in CaptureImage.
	 */
	private Camera.PreviewCallback cb;
	public Thread t;
	/**
	 * Kept from InitCamera and reused by setFlash, so setFlash needs InitCamera to have run.
	 */
	private Camera.Parameters p;
	public static Camera.AutoFocusCallback afCallback = null;
	public static boolean autoFocused = false;
    
    public static List<Camera.Size> resList = null;
    public static int camerasCount = 1;
    public static int currentCamera = 0;
    public static int cameraOrientation = 90;
    /**
     * Passed to Fx.YUV2RGB for the frame conversion.
     */
    public static int cameraMirrored = 0;
	
    /**
     * Double buffer: the worker fills frameBitmap[bufferingBitmap] while onDraw paints
     * frameBitmap[drawingBitmap]. The indices start at 1 and 0 and are both flipped with 1 - x, so
     * they never point at the same bitmap.
     */
    public Bitmap[] frameBitmap = new Bitmap[2];
    /**
     * Frames per second with one decimal, measured in the frame handler and used to size the wait
     * in CaptureImage.
     */
    float lastfps = 0.0f;
    long lasttime = 0;
    String[] benchResults;
    int fpscount;
    private boolean capturing = false;
    /**
     * Volatile because a worker thread polls it while the main thread sets it; it lets only one
     * frame at a time be copied into a bitmap.
     */
    private volatile boolean bufferFinished = true;
    private int drawingBitmap = 1;
    private int bufferingBitmap = 0;
    
    public boolean closingCamera = false;
    
	private int captureOrientation = 0;	
	private int threadPriority = 5;
	
	Handler mMainHandler;
	ImageView newImage;
	
	OnCapturedListener  onCapturedListener = null;
	
	public interface OnCapturedListener
	{
		void Run(boolean success);
	}
	public void setOnCapturedListener(OnCapturedListener oc)
	{
		this.onCapturedListener = oc;
	}
	/**
	 * Needs mCamera to be open, since CameraDriver picks the resolution from it; the desired and
	 * current sizes are both set to the result.
	 */
	public static void SetHQ(boolean val)
	{
		Point p = CameraDriver.getInstance().getPreviewRes(mCamera, val);
		cDesiredWidth = p.x;
		cDesiredHeight = p.y;
		cWidth = cDesiredWidth;
		cHeight = cDesiredHeight;
	}
	public Preview(Context c)
	{
		super(c);
		mainContext = c;
	}
	/**
	 * Layout constructor; it registers this instance as the static self and takes the shared
	 * utilss instance.
	 */
	public Preview(Context context,  AttributeSet attrs)
	{
		super(context, attrs);
		this.utils = utilss.utils;
		mainContext = context;
		self = this;		
	}
	
	public void Init()
	{
		closingCamera = false;
		this.setWillNotDraw(false);
		// Created without a Looper, so it binds to the calling thread's looper; camera callbacks
		// and the frame worker post their results here.
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_ID)
				{
		
					if (msg.arg1 == MSG_SHOOTTAKEN)
					{
						utils.playSound(utilss.SOUND_SHOOT);						
					} 		
					else
					if (msg.arg1 == MSG_PREVIEWREADY)
					{
						// The first frame only starts the clock.
						if (lasttime == 0) {
							lasttime = System.currentTimeMillis();
							fpscount = 0;
							lastfps = 0;							
						}
						else {
							long delta = (System.currentTimeMillis() - lasttime);
							if (delta > 1000) {
								int multiplier = 10000;
								lasttime = System.currentTimeMillis();
								// Example: 30 frames over 1200 ms gives 300000 / 1200 = 250 in
								// long division, then 25.0 after the division by 10.
								lastfps = fpscount * multiplier / delta;
								lastfps /= 10;															
								fpscount = 0;											
							}																			
						}
						fpscount++;
						
						// Counted before this check; once closing starts, queued frames return
						// before touching the released camera.
						if (closingCamera) return;  
						
						
						byte[] YUVData = (byte[]) msg.obj;
						int w = mCamera.getParameters().getPreviewSize().width;
						int h = mCamera.getParameters().getPreviewSize().height;
						
						// The branch must match the buffer that InitCamera allocated.
						if (utilss.ENABLE_DIRECT_BUFFERS)
						  Fx.YUV2RGB(YUVData, rgbDirectBuffer, w, h, Fx.getCurrentColorMode(), CameraActivity.currentOrientation, cameraMirrored + 65536);
						else 
						  Fx.YUV2RGB(YUVData, rgbBuffer, w, h, Fx.getCurrentColorMode(), CameraActivity.currentOrientation, cameraMirrored);						  
												
						YUVData = null;
						
						if (utilss.ENABLE_OPENGL)
						{							
							// In the OpenGL path no bitmap copy happens, so the gate reopens at
							// once.
							if (CameraActivity.glView!=null)
							{
							 if (utilss.ENABLE_DIRECT_BUFFERS)
                      CameraActivity.glView.previewFrame(rgbDirectBuffer, mCamera);
                      else CameraActivity.glView.previewFrame(rgbBuffer, mCamera);
							}
							bufferFinished = true;
							
							// Installs the preview callback again for the next frame, but only
							// while capturing is set; StopCapturing before a still shot keeps it
							// off.
							if (!CameraDriver.isUsingFroyoCallback() && capturing)
							  ContinueCapturing(); //process next frame
						} else
							{
						
								// A new thread is started for each frame.
								t = new Thread(new Runnable()
								{

									@Override
									public void run() 
									{
										// Waits until MSG_BUFFERREADY for the previous frame has
										// been handled on the main thread.
										while (bufferFinished == false)
										{
											try
											{
												Thread.sleep(10);
											} catch (InterruptedException e)
											{
												e.printStackTrace();
											}
										}
										bufferFinished = false;								
										
										if (!CameraDriver.isUsingFroyoCallback() && capturing)										
											ContinueCapturing();
										
										try
										{																			
											// Allocated once, at the frame size and in RGB_565, so
											// that one short of rgbBuffer maps to one pixel.
											if (frameBitmap[bufferingBitmap] == null) 
														frameBitmap[bufferingBitmap] = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
															Buffer rgbBufferByte = ShortBuffer.wrap(rgbBuffer);
																			
															
															frameBitmap[bufferingBitmap].copyPixelsFromBuffer(rgbBufferByte);
															
															// Example: with drawing 1 and buffering 0, bitmap 0
															// is filled and then becomes the drawn one, while 1
															// is filled next.
															drawingBitmap = 1 - drawingBitmap;
															bufferingBitmap = 1 - bufferingBitmap;
															 CameraDriver.bufferProccessed = -1;
															 // The main thread answers by invalidating the view
															 // and reopening the gate.
															 SendMessage(MSG_ID, MSG_BUFFERREADY,0, null);																													
										} catch (Exception e)
										{
											// No buffer-ready message follows a failed copy, so the next frame is let through here.
											bufferFinished = true;
										}
									}

								});
								t.setPriority(threadPriority);
								t.start();																								
																			
						}

						
						
						
					} else
					if (msg.arg1==MSG_BUFFERREADY)
					{												
						// onDraw then paints the newly swapped bitmap.
						invalidate();
						bufferFinished = true;						
					} else
									
					if (msg.arg1 == MSG_IMAGEFAILED)
					{
						// The frame callback is restarted before the listener hears of the
						// failure.
						stillCapturing = false; //reset flag, allow for picture to be taken again						
						ContinueCapturing();
						onCapturedListener.Run(false);
					} else
                    if (msg.arg1 == MSG_IMAGEREADY)
					{						
						// Undoes the packing w + h*65536 from onPictureTaken: 2048x1536 gives 2048
						// in the low 16 bits and 1536 above them.
						int w=msg.arg2 & 0xffff;
						int h=msg.arg2 >> 16;
						byte[] imageData = (byte[])msg.obj;										 				   
						
						BitmapFactory.Options options = new BitmapFactory.Options();						
						options.inJustDecodeBounds = true;
						
						// bounds only, no bitmap is returned here
						BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options); 
						// Example with limit L and a longest side of 3L: the size halves to 1.5L
						// (sample 2) and then to 0.75L (sample 4). The step back then leaves
						// sample 2, so the decode stays above L and the scaling below shrinks it
						// exactly.
						int size = Math.max(options.outWidth, options.outHeight);
						options.inSampleSize = 1;
						while (size > utilss.MAX_IMAGE_SIZE) 
						{
							size/=2;
							options.inSampleSize *= 2;								
						}
						if (options.inSampleSize > 1)
						  options.inSampleSize /= 2;
						options.inJustDecodeBounds = false;
						// The previous result is recycled before the new decode.
						if (utils.fxImage != null) 
						     utils.fxImage.recycle();
						// RGB_565 keeps one short per pixel for the buffer copy below.
						options.inPreferredConfig = Bitmap.Config.RGB_565;	
						
						
						Bitmap tmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);	
						
						
						//fix scaling
						int newsize = Math.max(tmp.getWidth(), tmp.getHeight());
						// Example: a longest side of 1.5L gives a scale of 2/3, bringing it to L.
						float sizeScale = (float) utilss.MAX_IMAGE_SIZE / newsize;
						Bitmap tmpMutable;
						
						
						if (currentCamera != 1) //BACK FACING CAMERA
						{
							Matrix matrixm = new Matrix();
							matrixm.setScale(sizeScale,sizeScale);
							tmpMutable = Bitmap.createBitmap((int)(tmp.getWidth()*sizeScale), (int)(tmp.getHeight()*sizeScale), Bitmap.Config.RGB_565);
							Canvas c = new Canvas(tmpMutable);
							Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							
							c.drawBitmap(tmp, matrixm, paint);
							// Pointing the canvas at a throwaway 1x1 bitmap detaches it from
							// tmpMutable.
							c.setBitmap(Bitmap.createBitmap(1,1,Bitmap.Config.RGB_565)); //force destroy								
						} 
						else  //FRONT FACING CAMERA SCALING & FLIPPING
						{
							Matrix matrixm = new Matrix();
							// Mirrors horizontally about the centre; this branch does not apply
							// sizeScale.
							matrixm.setScale(-1,1, tmp.getWidth()/2, tmp.getHeight()/2);
							tmpMutable = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(),matrixm,true);	
							
						}
						
						tmp.recycle();
						short[] imageBuffer = new short[tmpMutable.getWidth()*tmpMutable.getHeight()];										
						
						Buffer rgbBufferByte = ShortBuffer.wrap(imageBuffer);

						try { 			

							tmpMutable.copyPixelsToBuffer(rgbBufferByte);
							// copyPixelsToBuffer advances the position, so it is rewound before
							// the pixels are written back.
							rgbBufferByte.position(0);
							
							// Filters in place, with the same array as source and target.
							Fx.RGBFX(imageBuffer, imageBuffer, tmpMutable.getWidth(), tmpMutable.getHeight(), Fx.getCurrentColorMode(),CameraActivity.currentOrientation, 0);
							
							
							tmpMutable.copyPixelsFromBuffer(rgbBufferByte);										
						} catch (Exception e)
						{
						}							
									
						
						imageBuffer = null;
						
						// 90 needs no turn; otherwise the image is rotated by 90 - orientation, so
						// 0 turns it by 90 and 180 by -90.
						if (captureOrientation == 90)
						  utils.fxImage = tmpMutable;
						  else
						  {								    
							    Matrix matrix = new Matrix();
							    matrix.setRotate(90 - captureOrientation);
							    utils.fxImage = Bitmap.createBitmap(tmpMutable, 0, 0, tmpMutable.getWidth(), tmpMutable.getHeight(), matrix, true);								    
							    tmpMutable.recycle();								    								    
						  }									
						
						stillCapturing = false; //reset flag, allow for picture to be taken again						
						onCapturedListener.Run(true);
					}
				}


			}
		};	
		
		

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers are the surface type that older Android versions require for a camera
		// preview.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		
		// Runs after the Handler exists, so the first frames have somewhere to go.
		InitCamera();		
	}
	/**
	 * Maps an FM_ constant to a flash mode string and returns whether it was applied. Without a
	 * flash the camera is not touched; a rejected setting marks the device as having no flash.
	 */
	public boolean setFlash(int flashmode)
	{
	   boolean res = true;
	   if (utilss.hasFlash == false) res = false; else
	   {
	     String s = null;
	     if  (flashmode == utilss.FM_AUTO) s = Camera.Parameters.FLASH_MODE_AUTO;
	     if  (flashmode == utilss.FM_OFF) s = Camera.Parameters.FLASH_MODE_OFF;
	     if  (flashmode == utilss.FM_ON) s = Camera.Parameters.FLASH_MODE_ON;

	     p.set("flash-mode",s); 
           try {
             mCamera.setParameters(p);  
             utilss.hasFlash = true;           
           } catch (Exception e)
           {
             utilss.hasFlash = false;                      
             res = false;
           }
        }
	   return res;
	}	
	
	boolean isPreviewRunning = false;
	
	/**
	 * Opens and configures the camera in a fixed order: it is opened, then the preview size is
	 * set, then format, flash and white balance, then the size is read back, buffers are
	 * allocated, and the preview and callback are started. Any exception ends the sequence
	 * silently, leaving the state as far as it got.
	 */
	public void InitCamera()
	{
		try {		
			mCameraDriver = CameraDriver.getInstance();

			// On re-initialisation the running preview and its callback are stopped, and the
			// camera released, before the camera is opened again.
			if (isPreviewRunning)
			{
				mCameraDriver.setPreviewCallback(mCamera, null,oneshoot,0,0);
				mCamera.stopPreview();
				mCamera.release();
				isPreviewRunning = false;
			}

            //initialize all camera
            if (Build.VERSION.SDK_INT>=9)
            {
              CameraInfoNew cin = new CameraInfoNew();
              camerasCount = cin.getCameraCount(); 
              // With a single camera, the index is forced to 0.
              if (camerasCount == 1) currentCamera = 0;
              mCamera = cin.openCamera(currentCamera);        
              cameraOrientation = cin.cameraRotation(currentCamera);     
              cameraMirrored = cin.cameraMirroring(currentCamera);                       
              Log.i("mirroring",String.valueOf(cameraMirrored));
            }              
            else 
            {
               // Before API 9 only the default camera is opened, and its orientation comes from a
               // fixed 90 plus an override.
               mCamera = Camera.open();
               cameraOrientation = 90 + utilss.orientationOverride[0];              
            }                  
            
            
            resList = mCameraDriver.getCameraResolutions(mCamera);
            zoomParams = mCameraDriver.getZoomParams(mCamera);
            mCameraDriver.setPictureSize(mCamera,utilss.MAX_IMAGE_SIZE, utilss.MAX_IMAGE_SIZE);            
            
            
            
			// Comes after the camera is opened, because SetHQ queries it.
			SetHQ(utilss.hqPreview);
			stillCapturing = false;
			cb = mCameraDriver.getCallback(this);
			fCount = 0;			

			p = mCamera.getParameters();			
			p.setPreviewSize(cDesiredWidth, cDesiredHeight);         
			mCamera.setParameters(p);
			// NV21 is tried first and NV16 is the fallback; if both are rejected, the camera's own
			// format stays.
			p.setPreviewFormat(ImageFormat.NV21);
			
			try {
                mCamera.setParameters(p);
            } catch (Exception e)
            {
            	p.setPreviewFormat(ImageFormat.NV16);
                try 
                {
                  mCamera.setParameters(p);
                } catch (Exception e2) { }            
            }            			
			
			//check if flash present			
			if (mCameraDriver.checkFlash(mCamera, p) > 0 ) 
                   utilss.hasFlash = true;
                   else utilss.hasFlash = false;
            
            setFlash(utilss.currentFM);
            
            
            p.set("whitebalance", Camera.Parameters.WHITE_BALANCE_AUTO);	
            try
            {
              mCamera.setParameters(p);  
            } catch (Exception ex)
            {
            	
            }    
			
			// Read back, so that buffers and drawing use the preview size the camera reports
			// rather than the one requested.
			p = mCamera.getParameters();
			cWidth = p.getPreviewSize().width;
			cHeight = p.getPreviewSize().height;
			
		     if (utilss.ENABLE_DIRECT_BUFFERS)
			    rgbDirectBuffer = ByteBuffer.allocateDirect(640*480*2);
                else rgbBuffer = new short[cWidth*cHeight]; 				

			
			// The callback is installed only after the preview starts.
			mCamera.startPreview();
			  ContinueCapturing();            
                  
			isPreviewRunning = true;

		} catch (Exception e)
		{
		}
		
	}

	public void CloseCamera()
	{				
		// Set before anything else, so frames already queued are dropped in the Handler.
		closingCamera = true;
		StopCapturing();		
		
		try
		{
		   if (mCamera != null)
		   { 
			   mCameraDriver.setPreviewCallback(mCamera, null,oneshoot,0,0);
			   mCamera.stopPreview();	
			   isPreviewRunning = false;
			   mCamera.release();
		   }
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		rgbBuffer = null;
		
		if (frameBitmap[0] != null) frameBitmap[0].recycle();
		if (frameBitmap[1] != null) frameBitmap[1].recycle();
		// Dropped too, so a later draw or frame does not use a recycled bitmap but makes a new one.
		frameBitmap[0] = frameBitmap[1] = null;
		
	}
	/**
	 * Applies to the most recently started worker and to all later ones.
	 */
	public void SetThreadPriority(int value)
	{
		threadPriority = value;
		if (t != null)
		  t.setPriority(threadPriority);	
	}
	/**
	 * Uses the static mHolder, which holds whichever view last registered itself.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The Surface has been created, tell the camera where to draw.

		try
		{
			mCamera.setPreviewDisplay(mHolder);
		} catch (Exception e)
		{			
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{		
	}

	/**
	 * Any surface change installs the frame callback again.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		ContinueCapturing();
	}
	
 
	/**
	 * Painting happens only without OpenGL. Example: a 480x800 view and a 352x288 frame give a
	 * scale of 800/352 ≈ 2.27 and an 800x654.5 image. Rotating it 90° about its centre (400,
	 * 327.3) and shifting it by (-160, 72.7) centres it at (240, 400); the height fills the view
	 * and the sides are cropped.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!utilss.ENABLE_OPENGL)
		{		
      if (ImageActivity.fxFinished==false) Log.i("applyfx","fx not finished");  						
		canvas.drawColor(0xFF000000);		
		if (mHolder!=null){
		previewWidth = getWidth();		
		previewHeight = getHeight();
		Paint paint = new Paint();		  
		paint.setAntiAlias(true);		
		paint.setColor(0xFF00FF00);
		
		
		Matrix matrix = new Matrix();
		matrix.reset();
		float matscale = (float) previewHeight / (float) cWidth;
		float deltax = ((float) (previewWidth - cWidth * matscale) / 2);
		float deltay = ((float) (previewHeight - cHeight * matscale) / 2);
		matrix.postScale(matscale, matscale, 0, 0);

		matrix.postRotate(cameraOrientation, (float) (cWidth * matscale) / 2, (float) (cHeight * matscale) / 2);
		
		matrix.postTranslate(deltax, deltay);
		
		if (currentCamera == 1)
		{
		   // preScale acts in bitmap space before the rotation, so with the usual 90° this becomes
		   // a left-right mirror on screen.
		   matrix.preScale(1.0f, -1.0f, cWidth / 2, cHeight / 2); //FLIP IMAGE!!!
		}

		if (frameBitmap[drawingBitmap] != null) 
		{
		  paint.setFilterBitmap(true);
		  canvas.drawBitmap(frameBitmap[drawingBitmap], matrix, paint);		  
			busy = false;
		}

		} //holder check
		} 
	}

	
	/**
	 * Froyo-style drivers get a one-shot frame callback during the focus wait; others have the
	 * frame callback removed before the shot.
	 */
	public void CaptureImage(int orientation)
	{				
		captureOrientation = orientation;
		
		if (!CameraDriver.isUsingFroyoCallback())
			StopCapturing();
		
		
		if (CameraDriver.isUsingFroyoCallback())
		   mCamera.setOneShotPreviewCallback(cb);
		
		afCallback = new Camera.AutoFocusCallback()
		{
			@Override
			public void onAutoFocus(boolean success, Camera camera)
			{
				// Holds the callback's own monitor, which wait() requires.
				synchronized (this)
				{
					// This gets called after auto-focus method completes
					if (CameraDriver.isUsingFroyoCallback())
					{
					  try
						{	//wait for next frame capture with callback method
							stillCapturing = true;
							// Example: 25 fps gives 80, clamped up to 200 ms; 1.5 fps gives 1333,
							// clamped to 1000. With a lastfps of 0, the infinite value converts to
							// Integer.MAX_VALUE and becomes 1000.
							int delay = (int) (2000.0f / lastfps);
							
							if (delay > 1000) delay = 1000;
							if (delay < 200) delay = 200; 
							wait(delay); //wait for one frame at least single frame
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}


					afcount++;
					// The shutter callback posts MSG_SHOOTTAKEN, which plays the shutter sound.
					mCamera.takePicture(new Camera.ShutterCallback()
					{
						@Override
						public void onShutter()
						{
							SendMessage(MSG_ID, MSG_SHOOTTAKEN, 0, null);
						}
					}, null, new Camera.PictureCallback()
					{

						@Override
						public void onPictureTaken(byte[] data, Camera camera)
						{
							if (CameraDriver.isUsingFroyoCallback())
								 mCamera.setOneShotPreviewCallback(null);
							autoFocused = true;
							Camera.Parameters p = camera.getParameters();
							int w = p.getPictureSize().width;
							int h = p.getPictureSize().height;
							int mix = w + h * 65536;
							if (data != null)
							   SendMessage(MSG_ID, MSG_IMAGEREADY, mix, data);
							  else stillCapturing = false;
							
						}
					});
					
				}
			}
		};
		autoFocused = false;
		mCamera.autoFocus(afCallback);

	}
	
	public void StopCapturing()
	{
		capturing = false;
		mCameraDriver.setPreviewCallback(mCamera, null,oneshoot,0,0);		
	}
	/**
	 * Together with StopCapturing, this flips the capturing flag that the frame handler checks
	 * before installing the callback again.
	 */
	public void ContinueCapturing()
	{
		capturing = true;
		mCameraDriver.setPreviewCallback(mCamera,cb,oneshoot,cDesiredWidth,cDesiredHeight);
	}
	
	/**
	 * Safe to call from any thread, since the message is handled on the Handler's thread.
	 */
	public void SendMessage(int msgid, int paramid,int numeric,Object data)
	{
		Message msg = new Message();
		msg.what = msgid;
        msg.arg1 = paramid;
        msg.arg2 = numeric;              
        msg.obj = data;          
        mMainHandler.sendMessage(msg);
	}
	

	/**
	 * Reads a luma plane of width*height bytes followed by interleaved chroma pairs, one pair per
	 * 2x2 block and picked up on even columns. Unsigned chroma bytes become -128..127, so 0x80
	 * gives 0, and a luma of 100 with neutral chroma yields grey 100,100,100. The shift sums
	 * approximate factors of about 1.406 for red and 1.766 for blue, and the packed int holds red
	 * in the low byte.
	 */
	public static void decodeYUV(int[] out, byte[] fg, int width, int height)
	  throws NullPointerException, IllegalArgumentException
	{
	  int sz = width * height;
	  if(out == null)
	    throw new NullPointerException("buffer 'out' is null");
	  if(out.length < sz)
	    throw new IllegalArgumentException("buffer 'out' size " + out.length + " < minimum " + sz);
	  if(fg == null)
	    throw new NullPointerException("buffer 'fg' is null");
	  if(fg.length < sz)
	    throw new IllegalArgumentException("buffer 'fg' size " + fg.length + " < minimum " + sz * 3/ 2);
	  int i, j;
	  int Y, Cr = 0, Cb = 0;
	  for(j = 0; j < height; j++) {
	    int pixPtr = j * width;
	    final int jDiv2 = j >> 1;
	    for(i = 0; i < width; i++) {
	      Y = fg[pixPtr]; if(Y < 0) Y += 256;
	      if((i & 0x1) != 1) {
	        final int cOff = sz + jDiv2 * width + (i >> 1) * 2;
	        Cb = fg[cOff];
	        if(Cb < 0) Cb += 128; else Cb -= 128;
	        Cr = fg[cOff + 1];
	        if(Cr < 0) Cr += 128; else Cr -= 128;
	      }
	      int R = Y + Cr + (Cr >> 2) + (Cr >> 3) + (Cr >> 5);
	      if(R < 0) R = 0; else if(R > 255) R = 255;
	      int G = Y - (Cb >> 2) + (Cb >> 4) + (Cb >> 5) - (Cr >> 1) + (Cr >> 3) + (Cr >> 4) + (Cr >> 5);
	      if(G < 0) G = 0; else if(G > 255) G = 255;
	      int B = Y + Cb + (Cb >> 1) + (Cb >> 2) + (Cb >> 6);
	      if(B < 0) B = 0; else if(B > 255) B = 255;
	      out[pixPtr++] = 0xff000000 + (B << 16) + (G << 8) + R;
	    }
	  }
	  
	}
	
	/**
	 * Converts one random frame at the desired size once for each of the first seven effects and
	 * appends the measured rate to each effect's name.
	 */
	public static String[] benchmark()
	{
		   String[] res = Fx.getFxNames();
	
			 byte[] yuvtest = new byte[(cDesiredWidth*cDesiredHeight*2)];
             short[] rgb = new short[cDesiredWidth*cDesiredHeight]; 
             for (int i=0;i<yuvtest.length;i++)
                 yuvtest[i]=(byte)(Math.random()*256);       
             
             //benchmark
             int n = 1;
             for (int i=0;i<7;i++)
             {
            	 	long msstart = System.currentTimeMillis();
            	 	for (int j=0;j<n;j++)
            	 	{
	             	    Fx.YUV2RGB(yuvtest, rgb, cDesiredWidth, cDesiredHeight,Fx.FxList.get(i).colorMode,270,cameraMirrored);
            	 	} 
            	 	long msend = System.currentTimeMillis();
            	 	
            	 	// One conversion in 40 ms gives round(10000/40)/10 = 25.0 FPS; one within the same
            	 	// millisecond counts as 1 ms.
            	 	res[i] += ": "+String.valueOf(Math.round(n*10000.0f/Math.max(1, msend-msstart))/10.0f) + " FPS";
             } 
             
             return res;
	}
}
