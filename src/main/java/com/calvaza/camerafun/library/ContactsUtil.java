/*
 * Lets the user pick a contact and saves an image as that contact's photo. PickContact starts the
 * picker for a result with request code PICK_CONTACT, using the newer contacts URI above level 4
 * and the legacy People URI otherwise. AddPhotoToContact takes the picked contact Uri. Above level
 * 4 it updates the contact's existing photo data row or inserts one under its first raw contact;
 * on older levels it calls the legacy People photo setter.
 */
package com.calvaza.camerafun.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ContactsUtil {
	
	     /**
	      * Set from the platform level by each public method before it branches.
	      */
	     public static int sdkVersion = 0;
	     
		 /**
		  * Request code returned with the pick result to the activity's onActivityResult.
		  */
		 public final static int PICK_CONTACT=3;
		 
		 public final static String CONTENT_CONTACTS_URI_NEW = "content://com.android.contacts/contacts"; 
		 public final static String CONTENT_ID_NEW = "_id";
		 public final static String CONTENT_CONTACT_ID_NEW = "contact_id";
		 public final static String CONTENT_PHOTO_URI_NEW = "content://contacts/photos";
		 public final static String CONTENT_EMAIL_URI_NEW = "content://com.android.contacts/data/emails";
		 public final static String CONTENT_DATA_NEW ="data1";
		 
		 public static void PickContact(Activity context){
			 
			 sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			Intent contactsIntent;
			if (sdkVersion > 4){
			contactsIntent = new Intent( Intent.ACTION_PICK,Uri.parse(ContactsUtil.CONTENT_CONTACTS_URI_NEW)); 
			} else {
			contactsIntent = new Intent( Intent.ACTION_PICK,Contacts.People.CONTENT_URI); 	   
			}
			
			// The picker is cleared from the task when the task is reset, so relaunching the app
			// from home does not land in it.
			contactsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivityForResult(contactsIntent, PICK_CONTACT);   
		 }
		 
		 /**
		  * Rotates the bitmap, crops a centered square, stores it as JPEG quality 80 and writes it
		  * as the contact photo. The API branch follows the SDK level, read again here because
		  * PickContact's value is lost when the process is recreated during the pick.
		  */
		 public static void AddPhotoToContact(Activity context, Bitmap bm, float rotation, Uri contactData){
			 sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			 
			 Matrix m = new Matrix();
			 m.setRotate(rotation);
			 Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
			 
			
			 // crop the rotated image to a centered square
			 int width = rotatedBitmap.getWidth();
			 int height = rotatedBitmap.getHeight();
			 // Square side is the shorter edge: a 480x640 image gives side 480 and crop
			 // Rect(0,80,480,560), cutting 80 rows from top and bottom.
			 Rect newRect = new Rect(0,0,Math.min(width, height),Math.min(width, height));
			 Bitmap croppedBitmap = Bitmap.createBitmap(newRect.width(), newRect.height(), Bitmap.Config.RGB_565);
			 Rect crop = null;
			 if (width > height){
				  crop = new Rect((width-height) /2,0,((width-height) /2)+height,height);
			 } else {
				  crop = new Rect(0,(height-width) /2,width,((height-width) /2)+width);
			 }
			 
			 Canvas c = new Canvas(croppedBitmap);
			 // The crop is drawn into the canvas clip, which is the whole square bitmap.
			 c.drawBitmap(rotatedBitmap, crop, c.getClipBounds() , null);
			 
			 // Moving the canvas to a 1x1 bitmap detaches it from croppedBitmap before the rotated
			 // source is recycled.
			 Bitmap xbm = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
			 c.setBitmap(xbm);
			 rotatedBitmap.recycle();
			 rotatedBitmap = null;
			 ByteArrayOutputStream stream = new ByteArrayOutputStream();
		     croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			 byte[] b = stream.toByteArray();
			 
			 // A managed cursor follows the activity's lifecycle, so it is not closed here.
			 Cursor cur = context.managedQuery(contactData, null, null, null, null);
		     
		     boolean moved = cur.moveToFirst();
		     if (moved){
		        try{
		           String contactId=null;
		     if (sdkVersion>4){
		           
		           cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
		           contactId = cur.getString(cur.getColumnIndex(ContactsUtil.CONTENT_ID_NEW));
		          ContentResolver cResolver = context.getContentResolver();		 
		          ContentValues v = new ContentValues();

		          
		          // Selects this contact's rows whose MIME type is the photo type.
		          String selectFotos = ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND " + ContactsContract.Data.MIMETYPE + "=='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
		          Cursor c2 = cResolver.query(ContactsContract.Data.CONTENT_URI,null,selectFotos,null,null);
		          int colId = c2.getColumnIndexOrThrow("_ID");
		          
		          boolean moved2 = c2.moveToFirst();
		          int insertId = -1;
		          // insertId stays -1 when the contact has no photo row yet.
		          if (moved2){
		        	           String value = c2.getString(6);
		        	           value = value+".";
		        	           insertId =c2.getInt(colId);
				           
		        	  }
		          c2.close();
		          // IS_SUPER_PRIMARY 1 makes this the default photo across the aggregate contact.
		          v.put(ContactsContract.Data.IS_SUPER_PRIMARY,1);
		          v.put(ContactsContract.CommonDataKinds.Photo.PHOTO, b);
		          v.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		          if (insertId >=0) cResolver.update(Uri.parse("content://com.android.contacts/data"), v, "_ID = " + insertId, null);
		          else {
		        	  // A data row belongs to a raw contact: the first one of this (aggregate) contact.
		        	  Cursor raw = cResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID }, ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { contactId }, null);
		        	  raw.moveToFirst();
		        	  // Column 0 is the only projected column, the raw contact _ID.
		        	  v.put(ContactsContract.Data.RAW_CONTACT_ID,raw.getLong(0));
		        	  raw.close();
		              cResolver.insert(Uri.parse("content://com.android.contacts/data"), v);
		              
		          }
		             
		     } else {
		            contactId = cur.getString(cur.getColumnIndex(Contacts.People._ID));
		            ContentResolver cResolver = context.getContentResolver();
		            // The legacy path builds the person Uri from the picked row's _ID parsed as an
		            // int.
		            Uri personUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Integer.valueOf(contactId).intValue());
		            Contacts.People.setPhotoData(cResolver, personUri, b);
		    }
		         }
		         catch (Exception e){
		         }   
		     // Runs after either path, including when the write threw and was swallowed above.
		     try{ 
		         stream.close();    
		     } catch (IOException e) {
		         e.printStackTrace();
		     }
		     croppedBitmap.recycle();
		    }
		  }

}
