/*
 * Reads the promotions active today and inserts the promotions that are not yet stored. It uses
 * the DatabaseHelper inherited from DefaultController and closes the database after each call.
 */
package quademex.com.controller;

import quademex.com.entities.ShopPromotion;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShopPromotionController extends	DefaultController<ShopPromotion> {

	public ShopPromotionController(Context context) {
		super(context);
	}
	 
	/**
	 * Today is formatted as yyyyMMdd and placed unquoted, so it is compared as a number with
	 * promotion_from and promotion_to, inclusive at both ends. On failure the method returns null.
	 */
	public ArrayList<ShopPromotion> GetPromotions() {
		ArrayList<ShopPromotion> data = null;
		SimpleDateFormat dateFormat  = new SimpleDateFormat("yyyyMMdd");
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String sql = "SELECT * FROM ShopPromotion WHERE promotion_from <= " + dateFormat.format(new Date()) +" AND promotion_to >= "+dateFormat.format(new Date());
			data = dbHelper.Select(ShopPromotion.class, db, sql);
			
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null)
				db.close();
		}
		return data;
	}
	
	/**
	 * Passes a NOT EXISTS condition on promotion_id to insertWhere, so a promotion already stored
	 * is not inserted again.
	 */
	void _insertNotExists(SQLiteDatabase db, ShopPromotion entity) {
		dbHelper.insertWhere(db, entity, "NOT EXISTS("
						+ " SELECT 1 FROM ShopPromotion c WHERE c.promotion_id = "
						+ entity.promotion_id +			")");
	}

	/**
	 * A null or empty list returns at once. An exception ends the loop but keeps the promotions
	 * already inserted.
	 */
	public void insertNotExists(ArrayList<ShopPromotion> listentity) {
		if (listentity == null || listentity.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			for (ShopPromotion entity : listentity)
				_insertNotExists(db, entity);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}

	}

}
