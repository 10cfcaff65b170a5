/*
 * Shows camera preview frames as one texture on a screen-filling quad with OpenGL ES 1.1, and
 * renders only when a new frame asks for it. previewFrame copies each RGB565 frame into one of two
 * buffers, flips curFrame and calls requestRender. On the GL thread, onDrawFrame rebuilds the
 * plane and texture coordinates from Preview's size and orientation. bindCameraTexture then
 * creates or updates a power-of-two texture from the buffer filled last. Each frame delivery also
 * updates the static fps counters.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLLayer11 extends GLSurfaceView implements 
	SurfaceHolder.Callback, Camera.PreviewCallback, GLSurfaceView.Renderer {
	private final static String TAG = "CF GL";
    
    public static float lastfps = 0; 
	public static long lasttime=0; //used to calculate fps
	public static int fpscount=0; //used to calculate fps
	public static int fpscountGL=0; //used to calculate fps
	
	int onDrawFrameCounter = 1;

	public GLLayer11(Context context) {
        super(context);

        // Two frame buffers, each holding one short per RGB565 pixel. setRenderer has to come
        // before setRenderMode, because GLSurfaceView rejects a render mode set before any
        // renderer.
        glCameraFrame = new short[2][Preview.cWidth*Preview.cHeight];
        setRenderer(this);
        getHolder().setFormat(PixelFormat.RGB_565);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
    
    //------------------RENDERER-----------------------------------------------//

    @Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	}
	

	/**
	 * Index of the buffer the next frame is written into. The draw reads the other one, 1 -
	 * curFrame.
	 */
	int curFrame = 0;
	public void previewFrame(short[] buf,Camera camera)
	{
		updateFps();

        //re-do the buffers if camera sizes changed
		if(glCameraFrame[0].length != Preview.cWidth*Preview.cHeight) {
            glCameraFrame = new short[2][Preview.cWidth*Preview.cHeight];
        }

        // The copy length follows the current preview size, so buf must hold at least
        // cWidth*cHeight shorts. For example, with curFrame 0 this writes buffer 0, curFrame
        // becomes 1, and the draw reads buffer 1 - 1 = 0, the newest frame.
        System.arraycopy(buf,0,glCameraFrame[curFrame],0,Preview.cWidth*Preview.cHeight);

        //swap background/onview frame so we can send comfy request render
        curFrame = 1 - curFrame;

		requestRender();	
	}
    public void previewFrame(ByteBuffer buf,Camera camera)
    {
    	updateFps();
        requestRender();
    }

    /**
     * The first call only stamps the time and resets the counters. After more than a second it
     * turns frames per delay into fps with one decimal. For example, 31 frames in 1030 ms gives
     * 310000 / 1030 = 300 in long division, then 30.0.
     */
    private void updateFps()
	{
		fpscount++;
		if(lasttime==0)
		{
			lasttime=System.currentTimeMillis();
			fpscount = 0;
			fpscountGL = 0;
			lastfps = 0;
			return;
		}
		
		long delay=System.currentTimeMillis()-lasttime;
		if(delay>1000)
		{
			lasttime=System.currentTimeMillis();
			lastfps = (fpscount*10000) / delay;
			lastfps /= 10;
			fpscount = 0;
			fpscountGL = 0;
		}
	}

    final static float[] camObjCoord = new float[] { 
		-1.0f, -1.0f, 
		1.0f, -1.0f,
		-1.0f,  1.0f, 
		1.0f,  1.0f, };
    	
 	FloatBuffer planeBuff;
 	FloatBuffer texBuff;
 	float[] camTexCoords;
 	short[][] glCameraFrame;
 	
	@Override
	public void onDrawFrame(GL10 gl10) {
		onDrawFrameCounter++;
		
		GL11 gl = (GL11) gl10;

		//Default texture is flipped and mirrored
		camTexCoords = GLCommon.getTexCoords(Preview.cameraOrientation,Preview.cameraMirrored);
		
		//Crop image to fill screen without distortion by adjusting the texture ration
		//but keep moving the image
		float aspx = (float)utilss.npot(Preview.cWidth)/(float)Preview.cWidth;
		float aspy = (float)utilss.npot(Preview.cHeight)/(float)Preview.cHeight;
		
		// Scales one axis so the image fills the screen without stretching. With a 640x480 preview
		// and screenAR 0.6, asp = 0.6 / 0.75 = 0.8, so aspy is divided by 0.8; any asp above 1
		// enlarges aspx instead. Note that getPlaneCoords takes y before x.
		float asp = utilss.screenAR / ((float)Preview.cHeight/Preview.cWidth);
		if(asp<=1) aspy/= asp;
		else aspx *= asp;
		planeBuff = makeFloatBuffer(GLCommon.getPlaneCoords(aspy,aspx));

		texBuff = makeFloatBuffer(camTexCoords);
        
		// Both buffers are direct and rebuilt on every frame, so GL reads the current coordinates.
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, planeBuff);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texBuff);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		gl.glEnable(GL11.GL_TEXTURE_2D);

		gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		
		// update the texture img
		bindCameraTexture(gl);

		gl.glLoadIdentity();
		gl.glNormal3f(0, 0, 1);
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
		
		// Reset after each completed draw.
		CameraDriver.bufferProccessed = -1;

		checkGlError("on draw",gl);
	}




	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		GL11 gl = (GL11) gl10;
		gl.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		// An orthographic -1..1 box maps quad coordinates straight onto the whole viewport.
		gl.glMatrixMode(GL11.GL_PROJECTION);        // set matrix to projection mode
		gl.glLoadIdentity(); 
		gl.glOrthof(-1, 1, -1, 1,  -100,100);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity(); 

	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		GL11 gl = (GL11) gl10;

		String extensions = gl.glGetString(GL11.GL_EXTENSIONS);
		String renderer = gl.glGetString(GL11.GL_RENDERER);

		gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);

		gl.glDisable(GL11.GL_DITHER);
		gl.glClearColor(0.5f, 0, 1, 0); 
		gl.glEnable(GL11.GL_CULL_FACE);
		gl.glShadeModel(GL11.GL_SMOOTH);
		gl.glEnable(GL11.GL_DEPTH_TEST);
		// A new context has none of the old textures, so the next draw makes the camera texture anew.
		cameraTexture = null;
		
		checkGlError("surface created",gl);
		
	}	
	
	int cameraTexture[];
	/** The power-of-two size the camera texture was made at. */
	int textureWidth, textureHeight;
	/**
	 * The first call, and the first after the preview size changed, only create an all-black
	 * texture; camera pixels are uploaded from the next call on.
	 */
	void bindCameraTexture(GL11 gl)
	{
		synchronized (this) {
			
			// The texture is rebuilt whenever the utilss.npot size of the preview differs from the
			// size it was made at. The old name is deleted first so it isn't leaked.
			if(cameraTexture==null || textureWidth != utilss.npot(Preview.cWidth) || textureHeight != utilss.npot(Preview.cHeight))
			{
				if(cameraTexture!=null) gl.glDeleteTextures(1, cameraTexture, 0);
				cameraTexture = new int[1];
				gl.glGenTextures(1, cameraTexture, 0);
				int textureID = cameraTexture[0];
				gl.glBindTexture(GL11.GL_TEXTURE_2D, textureID);
				
				int ptempSize = utilss.npot(Preview.cWidth)*utilss.npot(Preview.cHeight);
				// glTexImage2D needs data covering the full texture, one short per 565 pixel. This
				// allocates the storage once, so later frames update only a sub-rectangle.
				short tempPixels[] = new short[ptempSize]; 
				for(int i=0;i<ptempSize;i++) tempPixels[i] = 0x0000;
				ShortBuffer temp = ShortBuffer.wrap(tempPixels);

	            gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB,
                        utilss.npot(Preview.cWidth), utilss.npot(Preview.cHeight),0,
                        GL11.GL_RGB , GL11.GL_UNSIGNED_SHORT_5_6_5, temp);
	            textureWidth = utilss.npot(Preview.cWidth);
	            textureHeight = utilss.npot(Preview.cHeight);

	            
	             gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
	             gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);     
	             gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);	             
			     // Clamping stops samples at the image edge from wrapping to the opposite side.
			     gl.glTexParameteri ( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE );
			     gl.glTexParameteri ( GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
 			}
			else updateCameraTexture(gl);
		}
	}
	
	
	/**
	 * Writes into whatever texture is currently bound. That is the one bound when
	 * bindCameraTexture created it, since nothing here binds another.
	 */
	void updateCameraTexture(GL11 gl)
	{
        int wn2p = utilss.npot(Preview.cWidth);
        int hn2p = utilss.npot(Preview.cHeight);
        // Offsets that centre the frame in the texture. For example, a 640-wide frame in a
        // 1024-wide texture starts at x0 = 192.
        int x0 = (wn2p - Preview.cWidth) / 2;

        int y0 = (hn2p - Preview.cHeight) / 2;

        // centre the RGB565 frame inside the power-of-two texture
        gl.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0,  x0, y0,
                Preview.cWidth, Preview.cHeight ,
                GL11.GL_RGB , GL11.GL_UNSIGNED_SHORT_5_6_5 , ShortBuffer.wrap(glCameraFrame[1 - curFrame]));
	}
	

	
	FloatBuffer makeFloatBuffer(float[] arr)
	{
		// Four bytes per float, in native order as GL expects. The position is reset to 0 so GL
		// reads from the first element.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}
	
	
	
	private void checkGlError(String op,GL11 gl) {
	    int error;
	    // glGetError returns one flag per call, so the loop drains and logs each pending error.
	    while ((error = gl.glGetError()) != GL11.GL_NO_ERROR) {
	        Log.e(TAG, op + ": glError " + error);
	    }
	}
}
