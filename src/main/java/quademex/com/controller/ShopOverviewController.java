/*
 * Reads and writes the local SQLite table named after ShopOverview, whose rows are keyed by shop
 * code, category, over_type, created date, note and promotion. Every method opens its own database
 * from the shared DatabaseHelper and builds SQL text or a delete clause. Queries let
 * DatabaseHelper.Select map the rows to ShopOverview objects, and every method closes the database
 * in finally, so no connection outlives a call. The uploaded flag splits rows into pending ones,
 * which the upload queries return, and uploaded ones, which most delete methods clear. A
 * shop_overview_id that is NULL or below 1 marks a group with no server id yet. On an exception,
 * list queries print the trace and return null.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.ShopOverview;
import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopOverviewController {
	private final YSession Session;
	/**
	 * Creates the DatabaseHelper once per controller; each method below still opens and closes its
	 * own database through it.
	 */
	public ShopOverviewController(Context context){
		this.context = context;
		dbHelper = new DatabaseHelper(context);
		Session = new YSession(context);
	}
	private final DatabaseHelper dbHelper;
	private final Context context;

	/**
	 * shops is pasted unescaped inside IN(...), so it must already be a quoted, comma-separated
	 * list such as 'S01','S02'. A null or empty value skips the shop filter and uses the plain
	 * Select overload. Stored codes are trimmed before comparison, so ' S01 ' matches 'S01'.
	 */
	public ArrayList<ShopOverview> getShopOverview(String shops) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			if(shops!=null && shops.length()>0){
				String Sql = "SELECT * FROM "
						+ ShopOverview.class.getSimpleName()
						+ " WHERE ltrim(rtrim(over_shopcode)) IN("+shops+")"
						+ " ORDER BY over_transaction DESC, _id DESC";
				data = dbHelper.Select(ShopOverview.class, db,Sql);
			}
			else{
				data = dbHelper.Select(ShopOverview.class, db);
			}
			 
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	

	/**
	 * Lists the distinct groups of one over_type that have no server id yet (shop_overview_id NULL
	 * or below 1), highest over_transaction first.
	 */
	public ArrayList<ShopOverview> getListUploadGroups(int over_type) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT over_shopcode, cate_Id, over_type ,created_date,note,promotion_id FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE over_type="
					+ over_type
					+ " AND (shop_overview_id is null OR shop_overview_id < 1)"
					+ " ORDER BY over_transaction DESC, _id DESC";
			
			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	
	/**
	 * Counts pending rows (no server id, and uploaded NULL or not 1) per group of one over_type.
	 * The counts are keyed by a dash-joined group string, and the map is empty when nothing
	 * matches or the query fails.
	 */
	public Map<String,Integer> GetListCheckUploaded(int over_type) {
		Map<String,Integer>  data = new HashMap<String,Integer> ();
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT over_shopcode, cate_Id, over_type ,created_date,note,promotion_id, count(*) as 'COUNT' FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE over_type="
					+ over_type
					+ " AND (shop_overview_id is null OR shop_overview_id < 1) AND ( uploaded is null OR uploaded <> 1)" 
					+ " GROUP BY over_shopcode, cate_Id, over_type ,created_date,note,promotion_id "
					+ " ORDER BY over_transaction DESC, _id DESC";
			
			cur =  db.rawQuery(Sql, null);
			if (cur.moveToFirst()){
				String desc = "";
				do{
					desc = "";
					// Non-null columns are joined with '-' and NULL ones are skipped. Shop S01,
					// category 3, type 2, a NULL date, note x and promotion 0 give the key
					// S01-3-2-x; a NULL shop code makes the key start with '-'.
					if(!cur.isNull(0)) desc +=cur.getString(0);
					if(!cur.isNull(1)) desc +="-"+ cur.getString(1);
					if(!cur.isNull(2)) desc +="-"+ cur.getString(2);
					if(!cur.isNull(3)) desc +="-"+ cur.getString(3);
					if(!cur.isNull(4)) desc +="-"+ cur.getString(4);
					
					// Only a promotion above 0 is appended, so 0 and NULL yield the same key.
					if(!cur.isNull(5) && cur.getInt(5) > 0) desc +="-"+ cur.getString(5);
					// Column 6 is the COUNT alias; if two groups build the same key, the later
					// row's count replaces the earlier one.
					data.put(desc,cur.getInt(6) );
					Log.w("dddd2", desc+"{}"+cur.getInt(6));
				}while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return data;
	}
	/**
	 * A null shopCode drops the shop condition entirely, so WHERE starts at over_type. Otherwise
	 * the code is escaped with sqlEscapeString and matched against the trimmed column.
	 */
	public ArrayList<ShopOverview> getGroup(String shopCode, int Cate_ID,
			int over_type) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT shop_overview_id,over_shopcode, cate_Id, over_type ,created_date,note FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE "
					+ (shopCode == null ? "" : " ltrim(rtrim(over_shopcode)) ="
							+ DatabaseUtils.sqlEscapeString(shopCode) + " AND")
					+ " over_type="
					+ over_type
					+ " AND cate_Id ="
					+ Cate_ID
					+ " ORDER BY over_transaction DESC, _id DESC";

			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}

	/**
	 * Uses the same filter as the three-argument getGroup plus uploaded=1 or uploaded=0. Rows
	 * whose uploaded is NULL match neither value and are never returned.
	 */
	public ArrayList<ShopOverview> getGroup(String shopCode, int Cate_ID,
			int over_type, boolean uploaded) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT shop_overview_id,over_shopcode, cate_Id, over_type ,created_date,note,promotion_id FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE "
					+ (shopCode == null ? "" : " ltrim(rtrim(over_shopcode)) ="
							+ DatabaseUtils.sqlEscapeString(shopCode) + " AND")
					+ " over_type="
					+ over_type
					+ " AND cate_Id ="
					+ Cate_ID
					+ (" AND uploaded=" + (uploaded ? "1" : "0"))
					+ " ORDER BY over_transaction DESC, _id DESC";

			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	
	/**
	 * A promotion_id below 1 becomes the always-true 1=1, so only a positive id narrows the
	 * result; the selected columns add shop_Id.
	 */
	public ArrayList<ShopOverview> getGroup(String shopCode, int Cate_ID,
			int over_type,int promotion_id, boolean uploaded) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT shop_overview_id,over_shopcode,shop_Id, cate_Id, over_type ,created_date,note,promotion_id FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE "
					+ (shopCode == null ? "" : " ltrim(rtrim(over_shopcode)) ="
							+ DatabaseUtils.sqlEscapeString(shopCode) + " AND")
					+ " over_type="+ over_type
					+ " AND cate_Id ="+ Cate_ID
					+ " AND "+ (promotion_id<1? "1=1" : "promotion_id=" +promotion_id) 
					+ " ORDER BY over_transaction DESC, _id DESC";

			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	
	/**
	 * Rewrites the note on every row of one shop, category, over_type and created_date. Null
	 * arguments reach SQL as the text 'null' through String.valueOf.
	 */
	public void updateNote(String shopCode, int Cate_ID,
			int over_type,  String created_date, String oldNote, String note) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();

			String Sql = "UPDATE "
					+ ShopOverview.class.getSimpleName()
					+ " SET note=" + DatabaseUtils.sqlEscapeString(String.valueOf(note))
					+" WHERE created_date="+DatabaseUtils.sqlEscapeString(String.valueOf(created_date))+" AND"
					+ " ltrim(rtrim(over_shopcode)) ="
							+ DatabaseUtils.sqlEscapeString(String.valueOf(shopCode)) + " AND"
					+ " over_type="
					+ over_type
					+ " AND cate_Id="+ Cate_ID;
			// For over_type 2 the update is further limited to rows whose note equals oldNote, so
			// only that note's rows change. A null or empty oldNote matches both NULL and empty
			// notes.
			if(over_type == 2){
				if(oldNote == null || oldNote.length() == 0)
					Sql += " AND  (note is null OR note = '')";
				else
					Sql += " AND (note = "+DatabaseUtils.sqlEscapeString(oldNote)+")";
			}
			db.execSQL(Sql);
		} catch (Exception e) {
			e.printStackTrace();
		
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Returns every row of one exact shop, category, over_type and created_date. Unlike getGroup,
	 * a null shopCode becomes the text 'null' and is compared as that text.
	 */
	public ArrayList<ShopOverview> getListByShop(String shopCode, int Cate_ID,
			int over_type, String created_date) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT  * FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE created_date="+DatabaseUtils.sqlEscapeString(String.valueOf(created_date))
					+ " AND ltrim(rtrim(over_shopcode)) =" + DatabaseUtils.sqlEscapeString(String.valueOf(shopCode))
					+ " AND over_type=" + over_type
					+ " AND cate_Id="+ Cate_ID
					+ " ORDER BY over_transaction DESC, _id DESC";
			
			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}

	/**
	 * Works like getListByShop but also filters by note; a null or empty note selects rows whose
	 * note is NULL or ''.
	 */
	public ArrayList<ShopOverview> getShopOverview(String shopCode, int Cate_ID,
			int over_type, String created_date,String note) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			
			String Sql = "SELECT DISTINCT * FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE created_date="+DatabaseUtils.sqlEscapeString(String.valueOf(created_date))
					+ " AND ltrim(rtrim(over_shopcode)) =" + DatabaseUtils.sqlEscapeString(String.valueOf(shopCode))
					+ " AND over_type=" + over_type
					+ " AND cate_Id="+ Cate_ID
					+ (" AND "+(note != null && note.length() != 0? "note="+DatabaseUtils.sqlEscapeString(note) 
					:"(note is null OR note ='')")) 
					+ " ORDER BY over_transaction DESC, _id DESC";
			
			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}

	/**
	 * Matches one shop, category and over_type across all dates and notes; a null shopCode is
	 * compared as the text 'null'.
	 */
	public ArrayList<ShopOverview> getShopOverview(String shopCode, int Cate_ID,
			int over_type) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT * FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE ltrim(rtrim(over_shopcode)) =" + DatabaseUtils.sqlEscapeString(String.valueOf(shopCode))
					+ " AND over_type=" + over_type
					+ " AND cate_Id="+ Cate_ID
					+ " ORDER BY over_transaction DESC, _id DESC";
			
			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	
	/**
	 * Runs the same unfiltered read as getShopOverview when it is given no shops.
	 */
	public ArrayList<ShopOverview> getIssues() {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			data = dbHelper.Select(ShopOverview.class, db);
			 
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}

	public void insert(ShopOverview entity) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			dbHelper.insert(db, entity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Overwrites the local row identified by _id with entity through dbHelper.update; it only
	 * changes the local table.
	 */
	public void upload(long _id, ShopOverview entity) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			dbHelper.update(db, _id, entity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Inserts the entities one by one on a single open database, with no transaction and no catch.
	 * An exception stops the loop and leaves the earlier rows stored. It reaches the caller after
	 * the database is closed.
	 */
	public void insert(ArrayList<ShopOverview> listentity) {
		if (listentity == null || listentity.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (ShopOverview overview : listentity)
				dbHelper.insert(db, overview);
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * The row id, or -1 on failure, that SQLiteDatabase.insert returns is discarded, so a rejected
	 * row goes unnoticed.
	 */
	public void insert(ContentValues value) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.insert(ShopOverview.class.getSimpleName(), null, value);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}

	}

	/**
	 * A null list throws inside the try and is only printed. A failed row makes db.insert return
	 * -1, and the loop goes on.
	 */
	public void insert(List<ContentValues> values) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (ContentValues value : values)
				db.insert(ShopOverview.class.getSimpleName(), null, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Clears the uploaded rows of one category across all over_types, while pending rows stay. Any
	 * failure is dropped without a trace.
	 */
	public void deleteByCate(int Cate_Id) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(ShopOverview.class.getSimpleName(),
					"uploaded = 1 AND cate_Id=" + Cate_Id, null);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Deletes the uploaded rows of one category and over_type, so pending rows survive.
	 */
	public void deleteByCate(int Cate_Id, int over_type) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The values go in as bound arguments; as in the other deletes, failures are swallowed
			// silently.
			db.delete(ShopOverview.class.getSimpleName(), "uploaded = 1 AND cate_Id=? AND over_type=?",
					new String[] { String.valueOf(Cate_Id), String.valueOf(over_type) });
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Deletes the uploaded rows of one server overview, whatever division an earlier load stored
	 * it under.
	 */
	public void deleteByOverviewId(int shop_overview_id) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(ShopOverview.class.getSimpleName(), "uploaded = 1 AND shop_overview_id=?",
					new String[] { String.valueOf(shop_overview_id) });
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Deletes one row by its local _id whatever its uploaded state; it is the only delete here
	 * without the uploaded = 1 guard.
	 */
	public void deleteById(long Id) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(ShopOverview.class.getSimpleName(),
					"_id=" + Id, null);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	/**
	 * Despite the name, only uploaded rows are deleted and pending rows are kept.
	 */
	public void deleteAll() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(ShopOverview.class.getSimpleName(), "uploaded = 1", null);
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Returns the pending rows of one over_type, lowest over_transaction first, with ties ordered
	 * by highest _id. A NULL uploaded compares as unknown under <>, so such rows are not returned.
	 */
	public ArrayList<ShopOverview> getUploadShopOverview(int over_type) {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT * FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE over_type=" + over_type
					+" AND uploaded<>1"
					+ " ORDER BY over_transaction, _id DESC";
			
			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	
	/**
	 * Runs the same pending-row query for every over_type.
	 */
	public ArrayList<ShopOverview> getUploadShopOverview() {
		ArrayList<ShopOverview> data = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String Sql = "SELECT DISTINCT * FROM "
					+ ShopOverview.class.getSimpleName()
					+ " WHERE uploaded<>1"
					+ " ORDER BY over_transaction, _id DESC";
			
			data = dbHelper.Select(ShopOverview.class, db, Sql);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}

	public interface ForEach {
		void Run(Cursor cur);
	}

}
