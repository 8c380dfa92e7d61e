/*
 * Reads and writes the Shop_Images table, whose rows hold an image path with its shop, category,
 * image type, created date and upload status. Unlike the shop queries, none of these filter by
 * user. Most read methods given a ForEach callback walk every matching row, then close the cursor,
 * database and helper. Without a callback, they return the open cursor for the caller to close.
 * Rows can be selected by upload_status, which Update_UploadStatus sets for a given image path.
 */
package quademex.com.controller;

import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ShopImageController {
	
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	
	public ShopImageController(Context context){
		this.context = context;
		this.dbHelper = new  DatabaseHelper(context);
	}
	
	public Cursor getImages(){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		return db.query("Shop_Images", null,null,null, null, null, null);
	}
	
	public interface ForEach{
		public void Run(Cursor cur);
	}

	/**
	 * Returns true when a callback was given and a cursor obtained, otherwise false.
	 */
	public Boolean getImages(ForEach forEach){
		SQLiteDatabase db = null; Cursor result = null;
		try {
			db = this.dbHelper.getReadableDatabase();
			result = db.query("Shop_Images", null,null,null, null, null, null);
			if(forEach != null){
				if(result != null){
					if(result.moveToFirst()){
						do {
							forEach.Run(result);
						} while (result.moveToNext());
					}
					result.close();
					db.close();
					dbHelper.close();
					return true;
				}
			}
		} finally {
			result.close();
			db.close();
			dbHelper.close();
		}
		return false;
	}
	
	public Cursor getImages(String[] selects, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query("Shop_Images", selects,null,null, null, null, null);
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					forEach.Run(result);
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * Where is used without bound arguments, so it cannot contain ? placeholders.
	 */
	public Cursor getImages(String[] selects, String Where, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query("Shop_Images", selects,Where,null, null, null, null);
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					forEach.Run(result);
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * The three ints are written into the clause as numbers. An exception thrown by the callback
	 * is logged, and the loop continues with the next row.
	 */
	public Cursor getImages(int Shop_ID, int Cate_id, int over_type, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query("Shop_Images", null,
				"cate_id=" + Cate_id 
				+ " AND shop_id=" + Shop_ID
				+ " AND image_type=" + over_type
				,null, null, null, null);
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					try {
						forEach.Run(result);
					} catch(Exception ex) {
						Log.e("GetImage", ex.toString(), ex);
					}
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;	
	}
	
	/**
	 * Selects rows whose upload_status equals the given number; callback exceptions are logged and
	 * skipped.
	 */
	public Cursor getImages(int UPLOAD_STATUS, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query("Shop_Images", null,
				"upload_status=" + UPLOAD_STATUS,null, null, null, null);
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					try {
						forEach.Run(result);
					} catch(Exception ex) {
						Log.e("GetImage", ex.toString(), ex);
					}
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;	
	}
	
	/**
	 * Matches every status other than 1. A NULL status is not matched, because comparing NULL with
	 * <> is never true in SQL.
	 */
	public Cursor getNotUpdatedImages(ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query("Shop_Images", null,
				"upload_status <> 1" ,null, null, null, null);
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					try {
						forEach.Run(result);
					} catch(Exception ex) {
						Log.e("GetImage", ex.toString(), ex);
					}
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;	
	}
	
	/**
	 * Returns the number of images for a shop code and category, but only when a callback is
	 * given; otherwise it returns 0.
	 */
	public int getImages(String Shop_Code, int Cate_id, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query("Shop_Images", null,
				"cate_id=" + Cate_id + " AND shop_code=?" , new String[] { String.valueOf(Shop_Code) }, null, null, null
		);
		int count = 0;
		if(forEach != null){
			if(result.moveToFirst()){
				count = result.getCount();
				do {
						forEach.Run(result);
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
		}
		return count;	
	}
	
	public Cursor getImages(String[] selects, String Where, String[] Condition){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		return db.query("Shop_Images", selects,Where,Condition, null, null, null);
	}
	
	/**
	 * The update is skipped when the current thread already holds the database lock, so the call
	 * may change nothing.
	 */
	public void Update_UploadStatus(String Img_path, int UPLOAD_STATUS){
		String QueryUpdateImage = "UPDATE Shop_Images SET upload_status=" + UPLOAD_STATUS + " WHERE image_path = ?";
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		if(!db.isDbLockedByCurrentThread()){
			db.execSQL(QueryUpdateImage, new Object[] { String.valueOf(Img_path) });
		}
		db.close();
		dbHelper.close();
	}
	
	/**
	 * The integers and createdDate are inline literals, while the shop code and path are bound.
	 * upload_status is not set, so the table's default applies.
	 */
	public void Insert(int shop_Id, String Shop_Code, int cate_id, String Img_path, long createdDate, int Image_type){
		String QueryInsertImage = "Insert into Shop_Images(shop_id,shop_code,cate_id,image_path,created_date,image_type) values("
				
				+ shop_Id			+ ",?,"
				+ cate_id			+ ",?,"
				+ createdDate		+ ","
				+ Image_type		+ ")"
			
		;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase(); 		
		db.execSQL(QueryInsertImage, new Object[] { String.valueOf(Shop_Code), String.valueOf(Img_path) });
		db.close();
		dbHelper.close();
	}
}
