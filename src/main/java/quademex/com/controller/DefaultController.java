/*
 * Generic insert and update helpers for any BaseInfo entity; the DatabaseHelper maps entities to
 * rows. Each method opens a writable database, performs one operation or a loop of them, prints
 * and swallows any exception, and closes the database in finally.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.BaseInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DefaultController<T extends BaseInfo> {
    final Context context;
    final DatabaseHelper dbHelper;
    final YSession Session;

    public DefaultController(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
        this.Session = new YSession(context);
    }

    public void insert(T entity) {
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

    public void insert(ArrayList<T> listentity) {
        if (listentity == null || listentity.size() == 0) return;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            // An exception on one entity ends the loop, so the remaining entities are skipped, and
            // the database is still closed.
            for (T entity : listentity) {
                dbHelper.insert(db, entity);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null) db.close();

        }
    }

    public void upload(long _id, T entity) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The stored row is chosen by the given _id and updated with the entity's values.
            dbHelper.update(db, _id, entity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) db.close();
        }
    }
}
