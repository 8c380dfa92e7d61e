/*
 * Reads and writes attendance check rows in the AttendanceInfo table, mostly for the user id that
 * YSession returns when a method runs. Each method opens and closes its own database and catches
 * exceptions itself. On failure, callers get an empty list, an empty map, zero, or no change,
 * never an exception. Rows whose uploaded column is null or not 1 count as pending. GetUpload and
 * GetListCheckUploaded read those rows, and upload writes an entity back over a row found by _id.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.AttendanceInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendenceController {
	private final Context context;
	private final DatabaseHelper dbHelper;
	/**
	 * Read for the user id on each query, not once at construction.
	 */
	private final YSession Session;

	public AttendenceController(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
		Session = new YSession(this.context);
	}

	/**
	 * Returns the given user's rows grouped by shop code, newest _id first within each shop. On
	 * failure, it returns an empty list.
	 */
	public ArrayList<AttendanceInfo> ByUser(int user_id) {
		ArrayList<AttendanceInfo> rList = new ArrayList<AttendanceInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			rList = dbHelper.Select(AttendanceInfo.class, db,
					"SELECT * FROM " + AttendanceInfo.class.getSimpleName()
							+ " WHERE user_Id=" + user_id
							+ " ORDER BY shop_code, _id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return rList;
	}
	public ArrayList<AttendanceInfo> GetUploadGroupByShop() {
		ArrayList<AttendanceInfo> rList = new ArrayList<AttendanceInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// DISTINCT over shop_code, shop_name and check_date yields one row per shop and date.
			// Only those three columns are selected for mapping into each AttendanceInfo.
			rList = dbHelper.Select(AttendanceInfo.class, db,
					"SELECT DISTINCT shop_code,shop_name,check_date FROM " + AttendanceInfo.class.getSimpleName()
							+ " WHERE user_Id=" + Session.getUserID()
							+ " ORDER BY uploaded,shop_code,_id DESC ");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return rList;
	}

	// Counts of not yet uploaded checks, keyed by "shop_code-check_date"
	public Map<String,Integer> GetListCheckUploaded() {
		// For example, three pending rows for shop A1 with the same check_date give one entry
		// whose key is "A1-" plus that date and whose value is 3. A null shop code shows up as
		// "null" in the key.
		Map<String,Integer> rList = new HashMap<String,Integer>();
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = dbHelper.getReadableDatabase();
			cur = db.rawQuery(
					"SELECT shop_code, check_date, count(_id) as 'VALUE' FROM "
							+ AttendanceInfo.class.getSimpleName()
							+ " WHERE user_Id=" + Session.getUserID()
							+ " AND (uploaded is null OR uploaded<>1) "
							+ "GROUP BY  shop_code,check_date  ORDER BY shop_code,_id DESC", null);
			if (cur.moveToFirst()) {
				do {
					Log.w("dsfsdf",
							cur.getString(0) + cur.getString(1) + "{}"
									+ cur.getInt(2));
					rList.put(cur.getString(0)+"-"+cur.getString(1), (cur.getInt(2)));
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return rList;
	}

	public ArrayList<AttendanceInfo> GetUpload() {
		ArrayList<AttendanceInfo> rList = new ArrayList<AttendanceInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			rList = dbHelper.Select(AttendanceInfo.class, db,
					"SELECT * FROM " + AttendanceInfo.class.getSimpleName()
							+ " WHERE user_Id=" + Session.getUserID()
							+ " AND (uploaded is null OR uploaded<>1) "
							+ "ORDER BY shop_code, _id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return rList;
	}
	/**
	 * A null shop_code puts "1=1" in place of the shop filter, so all of the user's rows come
	 * back.
	 */
	public ArrayList<AttendanceInfo> ByUserOffline(int user_id,String shop_code) {
		ArrayList<AttendanceInfo> rList = new ArrayList<AttendanceInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			rList = dbHelper.Select(AttendanceInfo.class, db,
					"SELECT * FROM " + AttendanceInfo.class.getSimpleName()
							+ " WHERE "+(shop_code==null?"1=1":"shop_code='"+shop_code.replace("'", "''")+"'")+" AND user_Id=" + user_id
							+ " ORDER BY shop_code, _id DESC");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return rList;
	}
	public int countCheckToday(String Shop_Code,long date){
		// The millisecond time is formatted in the device's default time zone as yyyy-MM-dd and
		// compared as text with check_date. Checks of every type are counted, and 0 comes back
		// when nothing matches or the query fails.
		SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd");
		SQLiteDatabase db = null;
		Cursor cur = null;
		int count=0;
		try {
			db = dbHelper.getReadableDatabase();
			 String sql="SELECT COUNT(*) as 'COUNT_CHECK' FROM "+ AttendanceInfo.class.getSimpleName()
					+" WHERE shop_code='"+String.valueOf(Shop_Code).replace("'", "''")+"' AND check_date='"+dateFormatLocal.format(new Date(date))+"' AND user_id="+Session.getUserID();
			 cur=db.rawQuery(sql, null);
			 if (cur.moveToFirst()) {
				 count = cur.getInt(0);
		        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		}
		return count;
	}
	public void insert(AttendanceInfo entity) {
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

	public void insertNotExists(AttendanceInfo entity) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// The row is inserted only when the user has no check of the same shop, type and time.
			dbHelper.insertWhere(db, entity,
					"NOT EXISTS( SELECT 1 FROM AttendanceInfo a WHERE a.user_Id=? AND a.shop_code IS ? AND a.type=? AND a.time IS ?)",
					entity.user_Id, entity.shop_code, entity.type, entity.time);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Uses the same duplicate test as insertNotExists, but on the caller's open database, so a
	 * list shares one connection.
	 */
	void _insertNotExists(SQLiteDatabase db, AttendanceInfo entity) {
		dbHelper.insertWhere(db, entity,
				"NOT EXISTS( SELECT 1 FROM AttendanceInfo a WHERE a.user_Id=? AND a.shop_code IS ? AND a.type=? AND a.time IS ?)",
				entity.user_Id, entity.shop_code, entity.type, entity.time);
	}

	/**
	 * There is no transaction. If one insert throws, the rest of the list is skipped and earlier
	 * rows stay inserted.
	 */
	public void insertNotExists(ArrayList<AttendanceInfo> listentity) {
		if (listentity == null || listentity.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (AttendanceInfo i : listentity)
				_insertNotExists(db, i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Inserts every entity without the duplicate test, so repeated calls add repeated rows.
	 */
	public void insert(ArrayList<AttendanceInfo> listentity) {
		if (listentity == null || listentity.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (AttendanceInfo i : listentity)
				dbHelper.insert(db, i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * The keys of the ContentValues are used as column names of the AttendanceInfo table.
	 */
	public void insert(ContentValues value) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.insert(AttendanceInfo.class.getSimpleName(), null, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void insert(List<ContentValues> values) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (ContentValues value : values)
				db.insert(AttendanceInfo.class.getSimpleName(), null, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void deleteAll() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(AttendanceInfo.class.getSimpleName(), null, null);
		} catch (Exception e) {
			// A failure returns without logging, and the finally block still closes the database.
			return;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Writes the entity's fields over the row with this _id through DatabaseHelper.update.
	 */
	public void upload(long _id, AttendanceInfo entity) {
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
	 * Callback that receives a cursor positioned on a row.
	 */
	public interface ForEach {
		void Run(Cursor cur);
	}
}
