/*
 * Stores and reads WorkingPlan rows for the session user, keyed by user name, shop code, category
 * and date. insertNotExists stamps each plan with the session user and inserts it only when no row
 * with the same key exists. getWorking reads the user's plans for one category and day, accepting
 * the day either as text or as epoch milliseconds.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.WorkingPlan;
import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class WorkingPlanController {
	private final DatabaseHelper dbHelper;
	private final YSession Session;

	public WorkingPlanController(Context context) {
		dbHelper = new DatabaseHelper(context);
		Session = new YSession(context);
	}

	/**
	 * The NOT EXISTS clause makes insertWhere skip an entity whose user, shop code, category and
	 * date already appear in WorkingPlan. It tests the session user name, which is the same value
	 * insertNotExists stamps on the entity.
	 */
	void _insertNotExists(SQLiteDatabase db, WorkingPlan entity) {
		this.dbHelper.insertWhere(db, entity, "NOT EXISTS("
				+ " SELECT 1 FROM WorkingPlan"
				+ " c WHERE c.UserName = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.Session.getUserName()))
				+ " AND c.ShopCode=" + DatabaseUtils.sqlEscapeString(String.valueOf(entity.ShopCode)) + " AND c.CateID="
				+ entity.CateID + " AND c.Date=" + DatabaseUtils.sqlEscapeString(String.valueOf(entity.Date)) + ")");
	}

	/**
	 * Formats the milliseconds as yyyy-MM-dd in the default time zone. The resulting text must
	 * equal the stored Date exactly to match.
	 */
	public ArrayList<WorkingPlan> getWorking(int CateID,long date)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = format.format(new Date(date));
		return this.getWorking(CateID, strDate);
		
	}
	
	/**
	 * Any failure is printed and an empty list is returned.
	 */
	public ArrayList<WorkingPlan> getWorking(int CateID,String date) {
		ArrayList<WorkingPlan> list = new ArrayList<WorkingPlan>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			list = dbHelper.Select(WorkingPlan.class, db,
					"SELECT * FROM " + WorkingPlan.class.getSimpleName()
							+ " WHERE UserName = "
							+ DatabaseUtils.sqlEscapeString(String.valueOf(this.Session.getUserName()))+" AND CateID="
							+ CateID+" AND Date=" + DatabaseUtils.sqlEscapeString(String.valueOf(date)));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		return list;
	}

	public void insertNotExists(ArrayList<WorkingPlan> listentity) {
		if (listentity == null || listentity.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			for (WorkingPlan entity : listentity) {
				// This overwrites the caller's UserName so the stored row carries the same user as
				// the duplicate check. All entities are inserted through one writable handle.
				entity.UserName = this.Session.getUserName();
				this._insertNotExists(db, entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
}
