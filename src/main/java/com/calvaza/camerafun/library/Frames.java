/*
 * Loads frame definitions from the XML resource R.xml.frames into the static FrameList and tracks
 * the active frame index. Init stores the context, resets the list and walks the parse events.
 * Each closing dict at depth 2 becomes a FrameInfo, whose constructor turns file names into
 * drawable ids through mainContext. AddFrame and getFrameNames rely on the static state that Init
 * sets up.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Frames {
	public static class FrameInfo 
	{
		boolean enabled;
		String name;
		String mask;
		String thumb;
		int nameId,maskId,thumbId;
		
		public FrameInfo(String _name, String _mask, String _thumb)
		{
			enabled=true;
			name=_name;
			mask=_mask;
			thumb=_thumb;
			// Drops the text from the last dot onward, e.g. "frame_a.png" becomes "frame_a", so it
			// can match a drawable name.
			if (name.contains("."))
				name=name.substring(0,name.lastIndexOf("."));
			if (mask.contains("."))
				mask=mask.substring(0,mask.lastIndexOf("."));
			if (thumb.contains("."))
				thumb=thumb.substring(0,thumb.lastIndexOf("."));
			// getIdentifier returns 0 when no drawable has that name; FrameSelector then shows its
			// dummy image for a zero thumbId.
			nameId=mainContext.getResources().getIdentifier(name, "drawable", mainContext.getPackageName());
			maskId=mainContext.getResources().getIdentifier(mask, "drawable", mainContext.getPackageName());
			thumbId=mainContext.getResources().getIdentifier(thumb, "drawable", mainContext.getPackageName());
		}
	}

	public static ArrayList<FrameInfo> FrameList;
	public static int activeFrame=-1;
	
	public static Context mainContext;
	
	public static void ResetFrameList()
	{
		FrameList=new ArrayList<FrameInfo>();
	}

	public static void AddFrame(String _name, String _mask, String _thumb)
	{
		FrameList.add(new FrameInfo(_name, _mask, _thumb));
	}
	
	public static String[] getFrameNames()
	{		
		String[] res = new String[FrameList.size()];
		for (int i=0; i<res.length; i++)
		{
			res[i] = FrameList.get(i).name;
		}		
		return res;
	}	

	public static void Init(Context context)
	{
		mainContext=context;
		ResetFrameList();
		try 
		{
			 XmlResourceParser parser = context.getResources().getXml(R.xml.frames);
			 int eventType = parser.getEventType();
			 boolean inResource=false;
			 // Counts open dict elements; entries are read only at depth 2, one level inside the
			 // outer dict.
			 int dictDepth=0;
			 String frameName="";
			 String frameMask="";
			 String frameThumb="";
			 String prevTag="";
			 while (eventType != XmlPullParser.END_DOCUMENT && !inResource) 
			 {
				 switch (eventType) 
				 {
				 case XmlPullParser.START_TAG:
				     String tag=parser.getName();
				     Log.i("start tag",tag);
				     if (tag.equalsIgnoreCase("dict"))
				    	 dictDepth++;
				     else if (tag.equalsIgnoreCase("key"))
				 	 	{
						 if (dictDepth==2)
				    	 {
				    		 // Remembers the key text so the next string element at this depth
				    		 // goes into the matching field.
				    		 prevTag=parser.nextText();
				    	 }
				 	 	}
				     else if (tag.equalsIgnoreCase("string"))
				     {
				    	 if (dictDepth==2)
				    	 {
				    		 if (prevTag.equalsIgnoreCase("Frame"))
				    		 {
				    			 frameName=parser.nextText();
				    		 }
				    		 else if (prevTag.equalsIgnoreCase("ThumbNail"))
				    		 {
				    			 frameThumb=parser.nextText();
				    		 }
				    		 else if (prevTag.equalsIgnoreCase("Mask"))
				    		 {
				    			 frameMask=parser.nextText();
				    		 }
				    		 Log.i("start tag", frameName);
				    	 }
				     }
				     break;

				 case XmlPullParser.END_TAG:
					 tag=parser.getName();
					 Log.i("stop tag",tag);
					 if (tag.equalsIgnoreCase("dict"))
					 	{
						 if (dictDepth==2)
						 	{
							 // Name, mask and thumb are not reset between dicts, so a dict missing
							 // a key reuses the value from the previous one.
							 AddFrame(frameName, frameMask, frameThumb);
						 	}
						 dictDepth--;
					 	}
					 break;
				 }
	
				eventType = parser.next();
			} 
			parser.close();
		 }
		 catch (Exception ex)
		 {
			 // The caller gets a RuntimeException wrapping the cause, and FrameList keeps whatever
			 // was added before the failure.
			 throw new RuntimeException(ex);
		 }
		 
		 activeFrame=0;
	}
	
	public static void SetFrameById(int id)
	{
		activeFrame=id;
	}


}
