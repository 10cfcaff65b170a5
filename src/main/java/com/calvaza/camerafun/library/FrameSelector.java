/*
 * Shows the enabled frames from Frames.FrameList as a three-column grid of square thumbnails, with
 * a check image on the selected one. The nested ItemsAdapter copies the enabled entries into the
 * static frameList when it is built, and getView reads that list by grid position. A tap posts a
 * message through utilss.frameHandler that carries the tapped position. Frames.Init must have
 * filled Frames.FrameList before an adapter is created.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FrameSelector extends GridView 
{
	/**
	 * Shared by every adapter instance: building a new ItemsAdapter clears and refills it, so an
	 * older adapter then shows the new contents.
	 */
	public static ArrayList<utilss.FrameItemData> frameList;
	public static Context mainContext;
	
	public FrameSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdapter(new ItemsAdapter(context,0));
		setNumColumns(3);
	}

	/**
	 * Only this constructor stores the context in mainContext and installs the tap listener.
	 */
	public FrameSelector(Context context, int activeFrameIndex)
	{
		super(context);
		mainContext=context;
		setAdapter(new ItemsAdapter(context,activeFrameIndex));
		setNumColumns(3);
		OnItemClickListener listener=new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) 
			{
				Message msg = new Message();
				msg.what=utilss.MSG_ID;
				msg.arg1=utilss.MSG_FRAMESELECTOR_CLOSE;
				// arg2 is the position in the filtered frameList, not the Frames.FrameList index;
				// e.g. with frame 1 disabled, tapping position 1 means frame 2.
				msg.arg2=position;
				utilss.frameHandler.sendMessage(msg);				
			}			
		};
		this.setOnItemClickListener(listener);
	}
	
	public void setIndex(int index)
	{
		((ItemsAdapter)this.getAdapter()).selectedIndex=index;
	}

	public static class ItemsAdapter extends BaseAdapter 
	{

		private LayoutInflater mInflater;
		public int selectedIndex = 0;

		public ItemsAdapter(Context context,int indx)
		{
			mInflater = LayoutInflater.from(context);		
			selectedIndex=indx;
			updateFrameList();
		}

		private void updateFrameList()
		{
			if (frameList==null)
				frameList=new ArrayList<utilss.FrameItemData>();
			else
				frameList.clear();

			for (int i = 0; i < Frames.FrameList.size(); i++)
			{
				Frames.FrameInfo fi = Frames.FrameList.get(i);
				if (fi.enabled)
					frameList.add(new utilss.FrameItemData(i,fi.nameId,fi.maskId,fi.thumbId));
				// The passed indx survives only when no index equals Frames.activeFrame; if the
				// active frame is disabled, the mark lands on the enabled frame before it, or -1
				// when none precedes it.
				if (i==Frames.activeFrame)
					selectedIndex=frameList.size()-1;
			}
		}
		
		@Override
		public int getCount() {
			return frameList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the frame data.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(utilss.FrameItemData it)
		{
			frameList.add(it);
		}
		public void clear()
		{
			frameList.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.frame_item, null);
				holder.checkMark = (ImageView) convertView.findViewById(R.id.checkMark);
				holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
				float rate=0.3f;
				//this is for high resolution devices in case to show more frames in screen.
				if (utilss.screenSize>3)
					rate=0.22f;						
				// Cells are square; e.g. on a 720x1280 screen with rate 0.3 each side is 216 px.
				// Size is set only when a view is inflated, so recycled views keep theirs.
				int h=(int) (Math.min(utilss.screenHeight, utilss.screenWidth)*rate);
				convertView.setLayoutParams(new AbsListView.LayoutParams(h, h));
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			utilss.FrameItemData item = frameList.get(position);
			holder.checkMark.setImageResource(R.drawable.selectedframe);
			if (item.thumbId!=0)
				holder.thumbImage.setImageResource(item.thumbId);
			else
				holder.thumbImage.setImageResource(R.drawable.dummy);
			if (selectedIndex == position) 
			{
				holder.checkMark.setVisibility(View.VISIBLE);
			} 
			else
			{
				holder.checkMark.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}	
	static class ViewHolder 
	{
		ImageView checkMark;
		ImageView thumbImage;
		TextView frameName;
		int frameIndex;
	}
}
