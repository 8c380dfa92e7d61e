/*
 * Reads and updates SurveyResultInfo rows in the local SQLite database through DatabaseHelper,
 * grouping them by category, shop and the data_check value. Non-Display results go through a lock
 * (loged=1) and then an upload flag (uploaded=1), while Display rows skip the lock and are queried
 * and flagged by their own methods. LockData first asks checkShopLock for unlocked results still
 * holding value -1 and refuses to lock while any remain. Each method opens its own database handle
 * and closes it before returning, so calls share no open connection.
 */
package quademex.com.controller;

import quademex.com.entities.ShopInfo;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SurveyResultController {

	private Context context = null;
	private DatabaseHelper dbHelper = null;

	public SurveyResultController(Context context) {
		super();
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}
	
	/** Cập nhật SurveyResult có _id = survey_id với giá trị của biến value */
	public int updateValueSurvey(int survey_id, int value){
		SQLiteDatabase db = null;
    	try {
    		db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("value", value);
			return db.update("SurveyResultInfo", values,"_id = ?", new String[] {String.valueOf(survey_id)});
        } finally{
        	db.close();
        }
	}
	
	/**
	 * Loads the row with the given _id, sets its value and writes the whole entity back with
	 * dbHelper.update. When no row matches, nothing is written and no error is raised.
	 */
	public void updateIfExists(int survey_id,int value) {
		ArrayList<SurveyResultInfo> lstSurvey = new ArrayList<SurveyResultInfo>();
		SQLiteDatabase db = null;
    	String Sql = "SELECT * FROM SurveyResultInfo WHERE _id="+survey_id;
    	try {
    		db = dbHelper.getWritableDatabase();
    		lstSurvey = dbHelper.Select(SurveyResultInfo.class, db, Sql);
    		if(lstSurvey!=null&&lstSurvey.size()>0){
    			SurveyResultInfo _info = lstSurvey.get(0);
    			_info.value = value;
    			// Select closed db, so the update takes a new one
    			db = dbHelper.getWritableDatabase();
    			dbHelper.update(db, _info._id, _info);
    		}
        } finally{
        	db.close();
        }
		 
	}

	/** lay ra danh sach cac Shop da lam xong */
	public ArrayList<SurveyResultInfo> getSurveyShop() {
		SQLiteDatabase db = null;
    	String Sql = "SELECT DISTINCT cate_id,shop_id, data_check FROM SurveyResultInfo WHERE ([type]<>'Display' AND loged=1) AND (uploaded is null OR uploaded<>1) ORDER BY uploaded";
    	try {
    		db = dbHelper.getReadableDatabase();
    		return dbHelper.Select(SurveyResultInfo.class, db, Sql);
        } finally{
        	db.close();
        }
	}
	
	/** lay ra danh sach cac Shop co ghi chu Display chua upload */
	public ArrayList<SurveyResultInfo> getDisplayNoteShop() {
		SQLiteDatabase db = null;
    	String Sql = "SELECT DISTINCT cate_id,shop_id, data_check FROM SurveyResultInfo WHERE [type]='Display' AND (uploaded is null OR uploaded<>1) ORDER BY uploaded";
    	try {
    		db = dbHelper.getReadableDatabase();
			return dbHelper.Select(SurveyResultInfo.class, db, Sql);
        } finally{
        	db.close();
        }
	}
	
	/** lay ra tong so ban ghi danh gia chua upload cho tung shop */
	public Map<String, Integer> GetListCheckUploaded() {
		Map<String, Integer> list = new HashMap<String, Integer>();
		SQLiteDatabase db = null;
		Cursor cur = null;
		String Sql="SELECT cate_id,shop_Id, data_check, count(*) as 'COUNT' FROM SurveyResultInfo WHERE loged=1 AND (uploaded <> 1 OR uploaded is null) GROUP BY cate_id,shop_Id, data_check ORDER BY uploaded";
		try {
			db = dbHelper.getReadableDatabase();
			cur = db.rawQuery(Sql, null);
			if (cur.moveToFirst()) {
				do {
					// The key is built only from non-null columns joined with "-". For example,
					// cate_id 3, shop_Id 12 and data_check "X" give "3-12-X". A null cate_id drops
					// the first part, giving "-12-X".
					String key = "";
					if(!cur.isNull(0))
					{
						key +=cur.getString(0);
					}
					if(!cur.isNull(1))
					{
						key +="-"+cur.getString(1);
					}
					if(!cur.isNull(2))
					{
						key +="-"+cur.getString(2);
					}
					list.put(key, cur.getInt(3));
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
			db.close();
		}
		return list;
	}

	/** lay ra danh sach cac danh gia chua upload cua tung Shop (khong phai Display), nhan vien da lock Shop **/
	public ArrayList<SurveyResultInfo> getSurveyByShop(int cate_id,int shop_id,String CreateDate) {
		SQLiteDatabase db = null;
    	String Sql = "SELECT * FROM SurveyResultInfo WHERE (uploaded <> 1 OR uploaded is null) AND cate_id= "+cate_id+" AND shop_Id ="+shop_id+" AND data_check ="+DatabaseUtils.sqlEscapeString(String.valueOf(CreateDate))+" AND loged=1 AND [type]<>'Display'";
    	try {
    		db = dbHelper.getReadableDatabase();			
			return dbHelper.Select(SurveyResultInfo.class, db, Sql);
        } finally{
        	db.close();
        }
	}
	/**kiem tra xem shop da lock chua***/
	public ArrayList<SurveyResultInfo> checkShopLock(int cate_id,int shop_id,String CreateDate) {
		SQLiteDatabase db = null;
    	String Sql = "SELECT * FROM SurveyResultInfo WHERE (uploaded <> 1 OR uploaded is null) AND cate_id= "+cate_id+" AND shop_Id ="+shop_id+" AND data_check ="+DatabaseUtils.sqlEscapeString(String.valueOf(CreateDate))+" AND loged=0 AND [type]<>'Display' AND value=-1";
    	try {
    		db = dbHelper.getReadableDatabase();			
			return dbHelper.Select(SurveyResultInfo.class, db, Sql);
        } finally{
        	db.close();
        }
	}

	/** lay ra danh sach cac ghi chu Display chua upload cua tung Shop **/
	public ArrayList<SurveyResultInfo> getDisplayNoteByShop(int cate_id,int shop_id,String CreateDate) {
		SQLiteDatabase db = null;
    	String Sql = "SELECT * FROM SurveyResultInfo WHERE (uploaded <> 1 OR uploaded is null) AND cate_id= "+cate_id+" AND shop_Id ="+shop_id+" AND data_check ="+DatabaseUtils.sqlEscapeString(String.valueOf(CreateDate))+" AND [type]='Display'";
    	try {
    		db = dbHelper.getReadableDatabase();
			return dbHelper.Select(SurveyResultInfo.class, db, Sql);
        } finally{
        	db.close();
        }
	}
	
	/** set uploaded cua tung SurveyResult **/
	public boolean setUploaded(int cate_id,int shop_id,String CreateDate, boolean status) {
		 SQLiteDatabase db = null;
		 String Sql = "UPDATE SurveyResultInfo SET uploaded = "+ (status ? "1" : "0") +" WHERE cate_id= "+cate_id+" AND shop_Id ="+shop_id+" AND data_check = ? AND loged=1 AND [type]<>'Display'";
		 try {
			 db = dbHelper.getWritableDatabase();
		     db.execSQL(Sql, new Object[] { String.valueOf(CreateDate) });
		     return true;
		 } finally{
	    	 db.close();
	     }
	}
	
	/**
	 * Works the same way for Display rows of the group, with no loged condition.
	 */
	public boolean setUploadedDisplay(int cate_id,int shop_id,String CreateDate, boolean status) {
		 SQLiteDatabase db = null;
		   	String Sql = "UPDATE SurveyResultInfo SET uploaded = "+ (status ? "1" : "0") +" WHERE cate_id= "+cate_id+" AND shop_Id ="+shop_id+" AND data_check = ? AND [type]='Display'";
		 	try {
		 		db = dbHelper.getWritableDatabase();
		     db.execSQL(Sql, new Object[] { String.valueOf(CreateDate) });
		     return true;
		  } finally{
		     db.close();
		  }
	}
	
	/*lock shop*/
	public boolean LockData(int cate_id,int shop_id,String datacheck,String type) {
		SQLiteDatabase db = null;
		ArrayList<SurveyResultInfo> _arr=this.checkShopLock(cate_id, shop_id, datacheck);
		if(_arr!=null&&_arr.size()>0)
		{
			//Con danh gia chua nhap gia tri, khong lock duoc
			return false;
		}else
		{
		 String Sql = "UPDATE SurveyResultInfo SET loged = 1 WHERE cate_id= "+cate_id+" AND shop_Id ="+shop_id+" AND data_check = ? AND type = ?";
		 try {
			 db = dbHelper.getWritableDatabase();
		     db.execSQL(Sql, new Object[] { String.valueOf(datacheck), String.valueOf(type) });
		     return true;
		 } finally{
		     db.close();
		  }
		}
		
	 
	}
	/**
	 * Returns true when at least one row exists for this shop, category, date and type. A null or
	 * empty result gives false.
	 */
	public boolean checkSurveyByShop(int shopId,int cateId,String datecheck,String type){
		ArrayList<SurveyResultInfo> arrSurvey = new ArrayList<SurveyResultInfo>();
		SQLiteDatabase db = null;
		String Sql = "SELECT * FROM SurveyResultInfo WHERE cate_Id="+cateId+" and shop_Id="+shopId+" and data_check="+DatabaseUtils.sqlEscapeString(String.valueOf(datecheck))+" and type="+DatabaseUtils.sqlEscapeString(String.valueOf(type));
		try {
    		db = dbHelper.getReadableDatabase();
    		arrSurvey = dbHelper.Select(SurveyResultInfo.class, db, Sql);
    		if(arrSurvey==null)
    			return false;
    		if(arrSurvey!=null && arrSurvey.size()<=0)
    			return false;
        } finally{
        	db.close();
        }
		return true;
	}
	/**
	 * Lists the shops joined to Shops for the user, one entry per shop and date. max(sr.loged) is
	 * 1 as soon as any row in the group is locked. The filter uploaded=0 matches only rows
	 * explicitly set to 0, not rows where uploaded is null.
	 */
	public ArrayList<ShopInfo> getshopResult(int userId,int cate_Id,String type){
		ArrayList<ShopInfo> arrShops = new ArrayList<ShopInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		
		String Sql = "select sr.shop_code,shop_name,data_check,sr.shop_Id,max(sr.loged) from SurveyResultInfo sr join Shops s on sr.shop_Id=s.shop_Id where uploaded=0 " +
				" and emp_Id="+userId+" and sr.cate_Id="+cate_Id+" and sr.type=?";
		Sql+=" group by sr.shop_code,shop_name,sr.shop_Id,data_check order by sr.shop_code ";
		try {
    		db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(Sql, new String[] { String.valueOf(type) });
			if(cursor.moveToFirst()){
				do{
					ShopInfo info = new ShopInfo();
					info.setShop_code(cursor.getString(0));
					info.setShop_name(cursor.getString(1));
					info.setDatecheck(cursor.getString(2));
					// Shop id and the loged maximum are read as text and parsed, so a null in
					// either would make Integer.parseInt throw.
					info.setShop_Id(Integer.parseInt(cursor.getString(3)));
					if(Integer.parseInt(cursor.getString(4))==1)
					{
						info.setLoged(true);
					}else {
						info.setLoged(false);						
					}
					arrShops.add(info);
				}while(cursor.moveToNext());
			}
        } finally{
        	if (cursor != null)
        		cursor.close();
        	db.close();
        }
		return arrShops;
	}

	/**
	 * A null or empty list returns at once. Otherwise every entity is inserted through the same
	 * writable handle.
	 */
	public void insert(ArrayList<SurveyResultInfo> list) {
        if(list == null||list.size() == 0){return;}
    	SQLiteDatabase db = null;
        try {
	        db = dbHelper.getWritableDatabase();
        	for (SurveyResultInfo entity : list) {
        		
        		dbHelper.insert(db,entity);
			}
        } finally{
        	db.close();
        }
	}

	/**
	 * Passing a null where clause removes every row in SurveyResultInfo.
	 */
	public void deleteSurveyResult() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.delete("SurveyResultInfo", null, null);
    	db.close();
	}
}
