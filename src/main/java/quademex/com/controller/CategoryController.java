/*
 * Reads and writes the local Category table for the signed-in user. Every public method opens its
 * own database through the DatabaseHelper, does its work and closes it in a finally block, so no
 * connection is held between calls. Reads join shops to Category and filter on the user name held
 * by the session. Writes either insert rows directly or guard each row with a NOT EXISTS check on
 * its user and category ids.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.Category;
import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CategoryController {
    private final Context context;
    private final DatabaseHelper dbHelper;
    private final YSession Session;

    public CategoryController(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
        this.Session = new YSession(context);
    }

    public ArrayList<Category> ByShop(String shopcode) {
        ArrayList<Category> arrCate = new ArrayList<Category>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // DISTINCT collapses the many shop rows that share a category into one entry per cate_id.
        // Rows whose category has no name are dropped, and the user name and shop code are bound
        // as parameters.
        String Sql = "select distinct s.[cate_id] as 'cate_Id',c.cate_name from shops s inner join Category c on c.[cate_Id] = s.cate_id " +
                "where c.[cate_name] is not null and username=? and shop_code=? order by s.[cate_id]";
        try {
            db = dbHelper.getReadableDatabase();
            // String.valueOf turns a null user name or shop code into the text null, so that text
            // is bound instead of a SQL NULL.
            cursor = db.rawQuery(Sql, new String[]{String.valueOf(Session.getUserName()), String.valueOf(shopcode)});
            if (cursor.moveToFirst()) {
                do {
                    Category info = new Category();
                    // The id column is read as text and parsed, so a non-numeric value throws
                    // NumberFormatException. That exception leaves the method once the finally
                    // block has closed the cursor and database.
                    info.cate_Id = Integer.parseInt(cursor.getString(0));
                    info.cate_name = cursor.getString(1);

                    arrCate.add(info);
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return arrCate;
    }

    public ArrayList<Category> ByUser(int user_id) {
        ArrayList<Category> list = new ArrayList<Category>();
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Here the session's user name is quoted with sqlEscapeString and spliced into the
            // SQL. On any failure the exception is printed and the method returns the list it
            // already held, which is empty if Select never returned.
            list = dbHelper.Select(Category.class, db, "select distinct s.cate_Id as 'cate_Id',c.cate_name from shops s inner join Category c on c.[cate_Id] = s.cate_id " +
                    "where c.[cate_name] is not null and s.username=" + DatabaseUtils.sqlEscapeString(String.valueOf(Session.getUserName())) + " order by s.[cate_id]");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
        return list;
    }

    public void insert(Category entity) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            dbHelper.insert(db, entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    public void insertNotExists(Category entity) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The row is written only when no Category row already has the same user_Id and
            // cate_Id. For user_Id 5 and cate_Id 12 the guard reads c.user_Id=5 AND c.cate_Id=12.
            dbHelper.insertWhere(db, entity, "NOT EXISTS( SELECT 1 FROM Category c WHERE c.user_Id=" + entity.user_Id + " AND c.cate_Id=" + entity.cate_Id + ")");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    /**
     * Uses the caller's open database so a batch shares one connection. The caller opens and
     * closes it.
     */
    void _insertNotExists(SQLiteDatabase db, Category entity) {
        dbHelper.insertWhere(db, entity, "NOT EXISTS( SELECT 1 FROM Category c WHERE c.user_Id = " + entity.user_Id + " AND c.cate_Id=" + entity.cate_Id + ")");
    }

    public void insertNotExists(ArrayList<Category> listentity) {
        if (listentity == null || listentity.size() == 0) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // An exception on any entity ends the loop, so the entities after it in the list are
            // not attempted.
            for (Category entity : listentity) {
                _insertNotExists(db, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    public void insert(ArrayList<Category> listentity) {
        if (listentity == null || listentity.size() == 0) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            for (Category entity : listentity) {
                dbHelper.insert(db, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }

    public void insert(ContentValues value) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The table name is the class's simple name, Category, and the ContentValues keys must
            // match that table's column names.
            db.insert(Category.class.getSimpleName(), null, value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void insert(List<ContentValues> values) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            for (ContentValues value : values) {
                db.insert(Category.class.getSimpleName(), null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null where clause removes every row. Any exception is caught and dropped without
            // being printed.
            db.delete(Category.class.getSimpleName(), null, null);
        } catch (Exception e) {

        } finally {
            if (db != null) db.close();
        }
    }

    public interface ForEach {
        void Run(Cursor cursor);
    }
}
