package vn.com.quademex.library.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vn.com.quademex.library.data.mapping.Column;
import vn.com.quademex.library.data.mapping.Table;
import vn.com.quademex.library.entities.BaseInfo;

/**
 * SQLite database whose tables come from entity classes: the table is the class's Table Name and
 * each public Column field is a column of the same name. Column fields may be int, long, boolean,
 * double or String; entities need a public no-argument constructor to be read back.
 */
public abstract class DataContext extends SQLiteOpenHelper {

	public DataContext(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Called from onCreate with the database being created.
	 */
	public void createTable(Class<?> cls, SQLiteDatabase db) {
		// int, long and boolean map to INTEGER, double maps to REAL, and any other field type maps
		// to TEXT.
		String columns = "";
		for (Field field : columns(cls)) {
			Class<?> type = field.getType();
			String sType;
			if (type == int.class || type == long.class || type == boolean.class)
				sType = "INTEGER";
			else if (type == double.class)
				sType = "REAL";
			else
				sType = "TEXT";
			columns += (columns.length() == 0 ? "" : ",") + field.getName() + " " + sType;
		}
		// IF NOT EXISTS keeps an existing table, even when its columns differ from the class's.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName(cls) + "(" + columns + ")");
	}

	/**
	 * Adds the entity as a new row of its table and returns its row id, -1 on failure.
	 */
	public long insert(BaseInfo entity) {
		// A null value of any field type fails every instanceof check and is stored as NULL
		// through the String branch.
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				String name = field.getName();
				Object value = field.get(entity);
				if (value instanceof Integer)
					values.put(name, (Integer) value);
				else if (value instanceof Long)
					values.put(name, (Long) value);
				else if (value instanceof Boolean)
					values.put(name, (Boolean) value);
				else if (value instanceof Double)
					values.put(name, (Double) value);
				else
					values.put(name, (String) value);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Each call opens and closes the database itself, so callers pass no handle.
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.insert(tableName(entity.getClass()), null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * Every row of the class's table, in table order.
	 */
	public <T> List<T> All(Class<T> cls) {
		return rawQuery(cls, "SELECT * FROM " + tableName(cls));
	}

	/**
	 * Runs sql with its ? bound to selectionArgs and reads each row as an entity of cls: each
	 * Column field takes the result column of the same name, and keeps its default when there is
	 * none.
	 */
	public <T> List<T> rawQuery(Class<T> cls, String sql, String... selectionArgs) {
		// Fields are looked up once and reused for every row of the cursor.
		List<T> list = new ArrayList<T>();
		List<Field> fields = columns(cls);
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				T entity = cls.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					// The query may select fewer columns than the class declares. A missing column
					// leaves that field as the constructor set it.
					if (index == -1)
						continue;
					Class<?> type = field.getType();
					if (type == int.class)
						field.setInt(entity, cursor.getInt(index));
					else if (type == long.class)
						field.setLong(entity, cursor.getLong(index));
					else if (type == boolean.class)
						field.setBoolean(entity, cursor.getInt(index) != 0);
					else if (type == double.class)
						field.setDouble(entity, cursor.getDouble(index));
					else
						field.set(entity, cursor.getString(index));
				}
				list.add(entity);
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * cls must carry Table; getAnnotation returns null otherwise, and the call fails.
	 */
	private static String tableName(Class<?> cls) {
		return cls.getAnnotation(Table.class).Name();
	}

	/**
	 * Takes only public fields, inherited ones included, that carry Column.
	 */
	private static List<Field> columns(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getFields())
			if (field.isAnnotationPresent(Column.class))
				fields.add(field);
		return fields;
	}
}
