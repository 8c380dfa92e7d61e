/*
 * Maps entity classes to SQLite tables by reflecting over their public fields. createTable turns
 * each field into a column, insert, insertWhere and update bind field values as parameters, and
 * Select rebuilds objects from rows by matching column names to field names. The database file is
 * picked per user from shared preferences when the helper is built. onCreate makes tables for nine
 * entity classes plus four fixed tables, and onUpgrade empties three of those before re-running
 * onCreate. Select closes the database it is given, so each query needs a fresh handle.
 */
package quademex.com.providers;

import quademex.com.entities.AnswerInfo;
import quademex.com.entities.AttendanceInfo;
import quademex.com.entities.Category;
import quademex.com.entities.QuestionInfo;
import quademex.com.entities.RegionInfo;
import quademex.com.entities.ShopOverview;
import quademex.com.entities.ShopPromotion;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.entities.WorkingPlan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "data.db";
	private static final int DATABASE_VERSION = 4;

	/**
	 * Reads "username" from the private SRS_SHARE preferences. A non-empty name gives a per-user
	 * file, so "E01" gives "User_E01_data.db". A missing key or an empty name falls back to
	 * data.db.
	 */
	public static String getDataName(Context context) {
		SharedPreferences Shared = context.getSharedPreferences( "SRS_SHARE",
				Context.MODE_PRIVATE);
		if (Shared.contains("username")) {
			String EMPLOYEECODE = Shared.getString("username", "");
			if (!"".equals(EMPLOYEECODE))
				return "User_" + EMPLOYEECODE + "_data.db";
		}
		return DATABASE_NAME;

	}

	public DatabaseHelper(Context context) {
		// The file name is worked out once, here, so a helper built before a username is stored
		// keeps using data.db.
		super(context, getDataName(context), null, DATABASE_VERSION);

		}

	/**
	 * Delegates to the three-argument insert with a null Where.
	 */
	public <T> void insert(SQLiteDatabase db, T entity) {
		insert(db, entity, null);
	}

	public <T> void insertWhere(SQLiteDatabase db, T entity, String Where, Object... whereArgs) {
		// A closed or read-only database or a null entity makes the call return silently, with no
		// row written and no exception.
		if (db == null || !db.isOpen() || db.isReadOnly()

		|| entity == null)
			return;

		// The runtime class is used, so a subclass instance goes to the table named after the
		// subclass.
		@SuppressWarnings("unchecked")
		Class<T> _cls = (Class<T>) entity.getClass();

		String column = "(";
		String value = "SELECT ";
		ArrayList<Object> args = new ArrayList<Object>();
		// getFields returns the public fields, inherited ones included. Each becomes a column
		// unless it is named _id in any case or its value is null.
		Field[] fields = _cls.getFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				String _name = field.getName();
				if ("_id".equalsIgnoreCase(_name))
					continue;

				try {
					Object _value = field.get(entity);
					// Null fields are left out of both lists, so the column takes its default or
					// NULL.
					if (_value == null)
						continue;

					if (field.getType().isAssignableFrom(String.class)) {
						// text values are bound as parameters
						value += "?,";
						args.add(String.valueOf(_value));
					} else if (field.getType().isAssignableFrom(boolean.class)
							|| field.getType().isAssignableFrom(Boolean.class)) {
						// db does not contain a BooleanType, so this uses an **INTEGER** and will convert to a 0 or 1.
						value += "?,";
						// Booleans go in as 1L or 0L, so true is stored as 1.
						args.add(Boolean.valueOf(_value.toString()).booleanValue() ? 1L : 0L);
					} else {
						// numbers and other values are bound as they are
						value += "?,";
						args.add(_value);
					}

					// The column name is added only after its value has been read, so a field
					// whose read throws adds neither a column nor a placeholder, and the two lists
					// stay aligned.
					column += _name + ",";
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			if (column.endsWith(","))
				column = column.substring(0, column.length() - 1);

			if (value.endsWith(","))
				value = value.substring(0, value.length() - 1);

			column = column + ")";

			// The SELECT has no FROM (the table name only names its last column), so it inserts
			// one row when Where holds and none otherwise. Where's ? take whereArgs, bound after
			// the values.
			value = value + " " + _cls.getSimpleName() + " WHERE 1=1"
					+ (Where == null || Where.length() == 0 ? "" : " AND " + Where);
			// Values come first in args and whereArgs follow, which matches the order of
			// placeholders in the final SQL.
			args.addAll(java.util.Arrays.asList(whereArgs));
		}

		// With two fields a and b and Where "a=?", the SQL reads INSERT INTO T(a,b)SELECT ?,? T
		// WHERE 1=1 AND a=?, with args [a, b, a].
		String sql = "INSERT INTO " + _cls.getSimpleName() + column + value;
		db.execSQL(sql, args.toArray());

	}

	/**
	 * Builds INSERT INTO T(cols)VALUES(?,...) with one placeholder per non-null public field. The
	 * Where argument plays no part in the statement.
	 */
	public <T> void insert(SQLiteDatabase db, T entity, String Where) {
		if (db == null || !db.isOpen() || db.isReadOnly()

		|| entity == null)
			return;

		@SuppressWarnings("unchecked")
		Class<T> _cls = (Class<T>) entity.getClass();

		String column = "(";
		String value = "VALUES(";
		ArrayList<Object> args = new ArrayList<Object>();
		Field[] fields = _cls.getFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				String _name = field.getName();
				if ("_id".equalsIgnoreCase(_name))
					continue;

				try {
					Object _value = field.get(entity);
					if (_value == null)
						continue;

					if (field.getType().isAssignableFrom(String.class)) {
						// text values are bound as parameters
						value += "?,";
						args.add(String.valueOf(_value));
					} else if (field.getType().isAssignableFrom(boolean.class)
							|| field.getType().isAssignableFrom(Boolean.class)) {
						// db does not contain a BooleanType,so this uses an **INTEGER** and will convert to a 0 or 1.
						value += "?,";
						args.add(Boolean.valueOf(_value.toString()).booleanValue() ? 1L : 0L);
					} else {
						// numbers and other values are bound as they are
						value += "?,";
						args.add(_value);
					}

					column += _name + ",";
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			if (column.endsWith(","))
				column = column.substring(0, column.length() - 1);

			if (value.endsWith(","))
				value = value.substring(0, value.length() - 1);

			column = column + ")";
			value = value + ")";
		}

		String sql = "INSERT INTO " + _cls.getSimpleName() + column + value;
		// Two non-null fields a and b give INSERT INTO T(a,b)VALUES(?,?), with their two values
		// bound in field order.
		db.execSQL(sql, args.toArray());
	}

	/**
	 * Writes one SET pair per non-null public field to the row whose _id matches. A null field
	 * leaves its column unchanged.
	 */
	public <T> void update(SQLiteDatabase db, long _id, T entity) {
		if (db == null || !db.isOpen() || db.isReadOnly() || entity == null)
			return;

		@SuppressWarnings("unchecked")
		Class<T> _cls = (Class<T>) entity.getClass();

		String value = "";
		ArrayList<Object> args = new ArrayList<Object>();
		Field[] fields = _cls.getFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				String _name = field.getName();
				if ("_id".equalsIgnoreCase(_name))
					continue;

				try {
					Object _value = field.get(entity);
					if (_value == null)
						continue;

					if (field.getType().isAssignableFrom(String.class)) {
						// text values are bound as parameters
						value += _name + "=?,";
						args.add(String.valueOf(_value));
					} else if (field.getType().isAssignableFrom(boolean.class)
							|| field.getType().isAssignableFrom(Boolean.class)) {
						// db does not contain a BooleanType,so this uses an
						// **INTEGER** and will convert to a 0 or 1.
						value += _name + "=?,";
						args.add(Boolean.valueOf(_value.toString()).booleanValue() ? 1L : 0L);
					} else {
						// numbers and other values are bound as they are
						value += _name + "=?,";
						args.add(_value);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
			if (value.endsWith(","))
				value = value.substring(0, value.length() - 1);

			value = value + "";
		}

		String sql = "UPDATE " + _cls.getSimpleName() + " SET " + value
				+ " WHERE _id = " + _id;
		db.execSQL(sql, args.toArray());
	}

	/**
	 * Builds a table named after the class's simple name. Each public field name becomes a column
	 * name unchanged.
	 */
	public void createTable(SQLiteDatabase db, Class<?> _cls) {
		if (_cls == null)
			return;

		// one column per public field, plus an autoincrement _id
		String sql = "CREATE TABLE IF NOT EXISTS " + _cls.getSimpleName();
		Field[] fields = _cls.getFields();
		if (fields != null && fields.length > 0) {
			sql += "(_id INTEGER PRIMARY KEY AUTOINCREMENT,";
			for (Field field : fields) {
				String _name = field.getName();
				if ("_id".equalsIgnoreCase(_name))
					continue;

				String _sType;
				// Primitive types are checked first. The boxed, Date and Timer checks come next,
				// and any other type falls through to TEXT.
				if (field.getType().isAssignableFrom(int.class)
						| field.getType().isAssignableFrom(long.class)
						| field.getType().isAssignableFrom(float.class)
						| field.getType().isAssignableFrom(double.class)
						| field.getType().isAssignableFrom(boolean.class))
					_sType = "INTEGER NOT NULL"; // primitive int, long, float, double, boolean
				else if (field.getType().isAssignableFrom(Number.class)
						| field.getType().isAssignableFrom(Float.class)
						| field.getType().isAssignableFrom(Integer.class)
						| field.getType().isAssignableFrom(Double.class)
						| field.getType().isAssignableFrom(Long.class)
						| field.getType().isAssignableFrom(Date.class)
						| field.getType().isAssignableFrom(Timer.class)
						| field.getType().isAssignableFrom(Boolean.class))
					_sType = "INTEGER NULL"; // boxed numbers, booleans, dates
				else
					_sType = "TEXT NULL";// for String, char...

				sql += _name + " " + _sType + ",";
			}

			if (sql.endsWith(","))
				sql = sql.substring(0, sql.length() - 1);

			sql += ")";
		}

		// With IF NOT EXISTS, a table that already exists is left as it is, so a field added to a
		// class later gets no column here.
		db.execSQL(sql);

	}

	/**
	 * Reads every row of the table named after the class.
	 */
	public <T> ArrayList<T> Select(Class<T> _clss, SQLiteDatabase db) {
		String table = _clss.getSimpleName();
		String sql = "SELECT * FROM " + table;
		return Select(_clss, db, sql);
	}

	/**
	 * Select closes the cursor and then the database it was given, so the caller must not use db
	 * after this call. The sql's ? take args.
	 */
	public <T> ArrayList<T> Select(Class<T> _clss, SQLiteDatabase db,
								   String sql, String... args) {
		ArrayList<T> list = new ArrayList<T>();
		// The args are bound as strings to the sql's ? placeholders.
		Cursor cur = db.rawQuery(sql, args);

		if (cur.moveToFirst()) {
			Field[] fields = _clss.getFields();
			do {
				try {
					// The class needs an accessible no-arg constructor. If instantiation fails,
					// the error is logged and that row is skipped.
					T entity = _clss.newInstance();
					for (Field field : fields) {
						try {
							// getColumnIndex returns -1 for a column the result lacks, so that
							// field keeps the value the constructor gave it.
							int index = cur.getColumnIndex(field.getName());
							if (index == -1)

							{
								continue;
							}
							else if (field.getType().isAssignableFrom(int.class)
									| field.getType().isAssignableFrom(Integer.class)) {
								field.set(entity, cur.getInt(index));
							} else if (field.getType().isAssignableFrom(
									boolean.class)
									| field.getType().isAssignableFrom(
									Boolean.class)) {
								try {
									// Only a stored 1 becomes true, so 0 or 2 both give false.
									field.set(entity, cur.getInt(index) == 1);
								} catch (Exception iex) {
									throw iex;
								}

							} else if (field.getType().isAssignableFrom(
									float.class)
									| field.getType()
									.isAssignableFrom(Float.class)) {
								field.set(entity, cur.getFloat(index));

							} else if (field.getType().isAssignableFrom(
									long.class)
									| field.getType().isAssignableFrom(
									Long.class)
									| field.getType().isAssignableFrom(
									Number.class))
								field.set(entity, cur.getLong(index));
							else if (field.getType()
									.isAssignableFrom(short.class)
									| field.getType().isAssignableFrom(
									Short.class))
								field.set(entity, cur.getShort(index));
							else if (field.getType().isAssignableFrom(
									double.class)
									| field.getType().isAssignableFrom(
									Double.class))
								field.set(entity, cur.getDouble(index));
							else
								field.set(entity, cur.getString(index));
						} catch (Exception e) {
							// A failure here skips only this field, and the rest of the row is
							// still filled.
							e.printStackTrace();
						}

					}

					list.add(entity);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			} while (cur.moveToNext());
		}
		// The cursor and then the database are closed even when the query returned no rows.
		cur.close();
		db.close();

		return list;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("key", "aaaaa");
		// Tables built by reflection get an autoincrement _id. The four tables below have only the
		// columns they list.
		createTable(db, ShopPromotion.class);
		createTable(db, AttendanceInfo.class);
		createTable(db, ShopOverview.class);
		createTable(db, Category.class);
		createTable(db, AnswerInfo.class);
		createTable(db, QuestionInfo.class);
		createTable(db, SurveyResultInfo.class);
		createTable(db, WorkingPlan.class);
		createTable(db, RegionInfo.class);

		// Images declares no primary key, so its rows are identified only by SQLite's rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS Images("

		+ "shop_overview_Id" + " INTEGER NULL,"
				+ "over_shopcode" + " TEXT NULL," + "image_path" + " TEXT NULL,"
				+ "image_local" + " TEXT NULL,"
				+ "over_type" + " TEXT NULL,"

				+ "cate_id" + " INTEGER NULL,"
				+ "over_transaction" + " INTEGER NULL,"
				+ "over_cycle" + " TEXT NULL,"
				+ "over_status" + " INTEGER NULL,"
				+ "over_createddate" + " INTEGER NULL"

				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS Shops("

		+ "username" + " TEXT," + "shop_Id" + " INTEGER,"
				+ "shop_name" + " TEXT," + "shop_code" + " TEXT,"
				+ "shop_address" + " TEXT," + "region_Id" + " INTEGER,"
				+ "cate_id" + " INTEGER,"
				+ "region_name" + " TEXT," + "location_name" + " TEXT,"
				+ "shop_contact_mobile" + " TEXT,"
				+ "district_name" + " TEXT,"
				+ "shop_contact" + " TEXT,"
				+ "channel_name" + " TEXT,"
				+ "visit_type" + " TEXT,"
				+ "latitude" + " TEXT,"
				+ "longitude" + " TEXT"
				+ ")");

		// product_Id as INTEGER PRIMARY KEY is an alias for rowid, so inserting a product_Id that
		// already exists fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS Products("

		+ "product_Id" + " INTEGER PRIMARY KEY,"
				+ "product_models" + " TEXT NOT NULL," + "product_desc" + " TEXT,"
				+ "product_order" + " INTEGER,"
				+ "product_status" + " INTEGER,"
				+ "cate_Id" + " INTEGER,"
				+ "cate_type_Id" + " INTEGER,"
				+ "branch_Id" + " INTEGER,"
				+ "attribute_1" + " TEXT,"
				+ "attribute_2" + " TEXT,"
				+ "attribute_3" + " TEXT,"
				+ "attribute_4" + " TEXT,"
				+ "attribute_5" + " TEXT,"
				+ "attribute_6" + " TEXT,"
				+ "attribute_7" + " TEXT,"
				+ "attribute_8" + " TEXT,"
				+ "attribute_9" + " TEXT"

				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS Shop_Images("

		+ "image_id" + " INTEGER PRIMARY KEY,"
				+ "shop_id" + " INTEGER NOT NULL,"
				+ "shop_code" + " TEXT NOT NULL,"
				+ "image_path" + " TEXT,"
				+ "created_date" + " INTEGER,"
				+ "image_type" + " INTEGER,"
				+ "cate_id" + " INTEGER,"
				+ "upload_status" + " INTEGER"

				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the rows of these three tables are removed, and the tables themselves remain.
		// onCreate then adds any tables that are missing and leaves existing tables, with their
		// rows, untouched.
		db.delete("Products", null, null);
		db.delete("Shops", null, null);
		db.delete("Shop_Images", null, null);
		this.onCreate(db);
	}

}
