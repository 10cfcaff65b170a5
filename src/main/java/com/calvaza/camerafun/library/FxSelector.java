/*
 * Shows the enabled effects from Fx.FxList as a grid of thumbnails with their names, with a check
 * image on the effect at Fx.activeFx. Its ItemsAdapter copies the enabled entries into the static
 * fxList on construction, and getView reads that list by position. Fx.Init must have run first.
 */
package com.calvaza.camerafun.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FxSelector extends GridView {
	
	/**
	 * Shared by every adapter; creating a new one clears and refills it.
	 */
	public static ArrayList<utilss.FxItemData> fxList;

	public FxSelector(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);		
		setAdapter(new ItemsAdapter(context,0));
	}

	public FxSelector(Context context)
	{
		super(context);		
		setAdapter(new ItemsAdapter(context,0));
	}

	public static class ItemsAdapter extends BaseAdapter 
	{

		private LayoutInflater mInflater;
		public int selectedIndex = 0;

		public ItemsAdapter(Context context,int indx)
		{
			mInflater = LayoutInflater.from(context);		
			selectedIndex=indx;
			updateFxList();
		}

		private void updateFxList()
		{
			if (fxList==null)
				fxList=new ArrayList<utilss.FxItemData>();
			else
				fxList.clear();

			for (int i = 0; i < Fx.FxList.size(); i++)
			{
				Fx.FxInfo fi = Fx.FxList.get(i);
				if (fi.enabled)
					fxList.add(new utilss.FxItemData(fi.name,i,fi.thumbId));
				// When Fx.activeFx matches an index, this overrides indx; if that effect is
				// disabled, the mark falls on the enabled one before it, or -1 when there is none.
				if (i==Fx.activeFx)
					selectedIndex=fxList.size()-1;
			}
		}
		
		@Override
		public int getCount() {
			return fxList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the effect data.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void addItem(utilss.FxItemData it)
		{
			fxList.add(it);
		}
		public void clear()
		{
			fxList.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fx_item, null);
				holder.fxName = (TextView) convertView.findViewById(R.id.fxName);
				holder.checkMark = (ImageView) convertView.findViewById(R.id.checkMark);
				holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumbImage);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			utilss.FxItemData item = fxList.get(position);
			holder.fxName.setText(item.fxName);
			holder.checkMark.setImageResource(R.drawable.checkmark);
			// A zero thumbId, as stored by the four-argument AddFx, shows the dummy drawable.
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
		TextView fxName;
		ImageView checkMark;
		ImageView thumbImage;
		int fxIndex;
	}
}
