/*
 * Builds upload-screen data from three local tables, ShopOverview, AttendanceInfo and
 * SurveyResultInfo, each of which records work per shop and date. CountNotUpload totals rows not
 * yet uploaded for each shop and date. getUpload and getUploadDisplay list shop and date pairs for
 * the user held in YSession, joined to Shops for shop id, name and address. Each method opens and
 * closes its own handle and catches exceptions, returning what it had collected, or an empty map
 * or list when the query fails first.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.UploadInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadController {
	
	private Context context = null;
	private DatabaseHelper dbHelper = null;
	private final YSession Session;

	public UploadController(Context context) {
		super();
		this.context = context;
		dbHelper = new DatabaseHelper(context);
		Session = new YSession(context);
	}
	
	/**
	 * Counts rows for all users, since no user filter is applied in any of the three subqueries.
	 */
	public Map<String, Integer> CountNotUpload() {
		Map<String, Integer> list = new HashMap<String, Integer>();
		SQLiteDatabase db = null;
		Cursor cur =null;
		try {
			db = dbHelper.getReadableDatabase();
			// Totals not-yet-uploaded rows from three tables per shop and date. UNION ALL keeps
			// equal rows, so two tables giving the same shop, date and count are both summed.
			String sql ="SELECT tm.shop_code, tm.check_date, SUM(tm.[COUNT]) AS 'COUNT' " +
					"FROM ( " +
					"	SELECT " +
					"		over_shopcode 'shop_code', created_date 'check_date'," +
					"		COUNT(*) 'COUNT' " +
					"	FROM ShopOverview " +
					"	WHERE (uploaded IS NULL OR uploaded<>1) " +
					"	GROUP BY shop_code, check_date " +
					"UNION ALL " +
					"	SELECT shop_code, check_date, COUNT(*) 'COUNT' " +
					"	FROM AttendanceInfo " +
					"	WHERE (uploaded IS NULL OR uploaded<>1) " +
					"	GROUP BY shop_code, check_date " +
					"UNION ALL " +
					"	SELECT shop_code,data_check 'check_date', COUNT(*) 'COUNT' " +
					"	FROM SurveyResultInfo " +
					"	WHERE (uploaded IS NULL OR uploaded<>1) " +
					"	GROUP BY shop_code, check_date " +
					") AS tm " +
					"GROUP BY tm.shop_code, tm.check_date";
			cur = db.rawQuery(sql, null);
			if (cur.moveToFirst()) {
				do {
					// The key is the shop code and the date joined by "|", for example "S01|D". A
					// null column is concatenated as the text "null".
					String key = cur.getString(0) + "|" + cur.getString(1);
					list.put(key, cur.getInt(2));
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) cur.close();
			if (db != null) db.close();
		}
		return list;
	}

	/**
	 * Each table is filtered by its own user column: ShopOverview by user_id, AttendanceInfo by
	 * user_name, and SurveyResultInfo by emp_Id. Survey rows count only if they are Display or
	 * locked. UNION drops repeated shop and date pairs, and the inner join drops codes that are
	 * missing from Shops.
	 */
	public ArrayList<UploadInfo> getUpload() {
		ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			
			String sql = 	"SELECT DISTINCT s.shop_id, s.shop_code, s.shop_name, s.shop_address, tm.check_date " +
							"FROM " +
							"( " +
							"	SELECT DISTINCT over_shopcode 'shop_code', created_date 'check_date' " +
							"	FROM ShopOverview " +
							"	WHERE user_id="+Session.getUserID()+" AND (uploaded IS NULL OR uploaded<>1) " +
							"UNION " +
							"	SELECT DISTINCT shop_code, check_date " +
							"	FROM AttendanceInfo " +
							"	WHERE  user_name="+DatabaseUtils.sqlEscapeString(String.valueOf(Session.getUserName()))+" AND ( uploaded IS NULL OR uploaded<>1) " +
							"UNION " +
							"	SELECT DISTINCT shop_code,data_check 'check_date' " +
							"	FROM SurveyResultInfo " +
							"	WHERE emp_Id="+Session.getUserID()+" " +
							"	AND ([type]='Display' OR ([type]<>'Display' AND loged=1)) " +
							"	AND (uploaded IS NULL OR uploaded<>1) " +
							") AS tm INNER JOIN Shops s ON s.shop_code=tm.shop_code";
			list =dbHelper.Select(UploadInfo.class, db,sql);
			
		} catch (Exception e) {
			e.printStackTrace();	
		}finally{
			if(db!=null)
				db.close();
		}
		return list;
	}
	
	/**
	 * Runs the same query without the uploaded conditions, so pairs whose rows were already
	 * uploaded are listed as well.
	 */
	public ArrayList<UploadInfo> getUploadDisplay() {
		ArrayList<UploadInfo> list = new ArrayList<UploadInfo>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			
			String sql = 	"SELECT DISTINCT s.shop_id, s.shop_code, s.shop_name, s.shop_address, tm.check_date " +
							"FROM " +
							"( " +
							"	SELECT DISTINCT over_shopcode 'shop_code', created_date 'check_date' " +
							"	FROM ShopOverview " +
							"	WHERE user_id="+Session.getUserID()+" " +
							"UNION " +
							"	SELECT DISTINCT shop_code, check_date " +
							"	FROM AttendanceInfo " +
							"	WHERE  user_name="+DatabaseUtils.sqlEscapeString(String.valueOf(Session.getUserName()))+" " +
							"UNION " +
							"	SELECT DISTINCT shop_code,data_check 'check_date' " +
							"	FROM SurveyResultInfo " +
							"	WHERE emp_Id="+Session.getUserID()+" " +
							"	AND ([type]='Display' OR ([type]<>'Display' AND loged=1)) " +
							") AS tm INNER JOIN Shops s ON s.shop_code=tm.shop_code";
			list =dbHelper.Select(UploadInfo.class, db,sql);
			
		} catch (Exception e) {
			e.printStackTrace();	
		}finally{
			if(db!=null)
				db.close();
		}
		return list;
	}
}
