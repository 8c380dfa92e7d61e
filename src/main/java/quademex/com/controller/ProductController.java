/*
 * Loads product rows from a JSON array into the Products table and reads them back through a
 * cursor. Reads resolve column positions once into a COLUMNS holder, then pass each row with those
 * positions to a ForEach callback, or return the open cursor when no callback is given. Writes run
 * inside one transaction, so a bad JSON item is logged and skipped without undoing the other
 * items.
 */
package quademex.com.controller;

import quademex.com.providers.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductController {
    private Context context = null;
    private DatabaseHelper dbHelper = null;

    public ProductController(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
    }

    private COLUMNS getColumnIndexs(Cursor cur) {
        // Returns null for a missing or column-less cursor. Otherwise getColumnIndex gives -1 for
        // any column absent from the result, as happens for columns left out of a projection.
        if (cur == null || cur.getColumnCount() == 0) return null;
        COLUMNS cols = new COLUMNS();

        cols.ATTRIBUTE_1 = cur.getColumnIndex("attribute_1");
        cols.ATTRIBUTE_2 = cur.getColumnIndex("attribute_2");
        cols.ATTRIBUTE_3 = cur.getColumnIndex("attribute_3");
        cols.ATTRIBUTE_4 = cur.getColumnIndex("attribute_4");
        cols.ATTRIBUTE_5 = cur.getColumnIndex("attribute_5");
        cols.ATTRIBUTE_6 = cur.getColumnIndex("attribute_6");
        cols.ATTRIBUTE_7 = cur.getColumnIndex("attribute_7");
        cols.ATTRIBUTE_8 = cur.getColumnIndex("attribute_8");
        cols.ATTRIBUTE_9 = cur.getColumnIndex("attribute_9");
        cols.PRODUCT_ID = cur.getColumnIndex("product_Id");
        cols.BRANCH_ID = cur.getColumnIndex("branch_Id");
        cols.CATE_ID = cur.getColumnIndex("cate_Id");
        cols.CATE_TYPE_ID = cur.getColumnIndex("cate_type_Id");
        cols.PRODUCT_MODELS = cur.getColumnIndex("product_models");
        cols.PRODUCT_DESC = cur.getColumnIndex("product_desc");
        cols.PRODUCT_STATUS = cur.getColumnIndex("product_status");
        cols.PRODUCT_ORDER = cur.getColumnIndex("product_order");

        return cols;
    }

    /**
     * With a callback, every row is visited, then the cursor and database are closed and null is
     * returned. Without one, the open cursor is returned, the caller must close it, and the
     * database stays open.
     */
    public Cursor GetProducts(String[] columns, ForEach forEach) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // A column array limits the result, so the indexes of omitted columns stay -1 in COLUMNS.
        Cursor cur = db.query("Products", columns, null, null, null, null, null);

        COLUMNS culumn = getColumnIndexs(cur);

        if (forEach != null) {

            if (cur.moveToFirst()) {
                do {
                    forEach.Run(cur, culumn);
                } while (cur.moveToNext());
            }

            cur.close();
            db.close();
            cur = null;
        }
        return cur;
    }

    public Cursor GetProducts(ForEach forEach) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // A null projection selects every column of Products.
        Cursor cur = db.query("Products", null, null, null, null, null, null);

        COLUMNS culumn = getColumnIndexs(cur);

        if (forEach != null) {

            if (cur.moveToFirst()) {
                do {
                    forEach.Run(cur, culumn);
                } while (cur.moveToNext());
            }

            cur.close();
            db.close();
            cur = null;
        }
        return cur;
    }

    public void Inserts(JSONArray json) {
        if (json == null || json.length() == 0) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All inserts share one transaction. It is marked successful after the loop however many
        // items failed, so every row that did insert is committed together.
        db.beginTransaction();
        for (int n = 0; n < json.length(); n++) {
            try {
                JSONObject item = json.getJSONObject(n);
                if (item != null) {
                    ContentValues values = new ContentValues();

                    // These nine strings, cate_Id, product_desc, product_Id and product_models are
                    // required. If any is missing, getString or getInt throws JSONException and
                    // the whole item is skipped.
                    values.put("attribute_1", item.getString("attribute_1"));
                    values.put("attribute_2", item.getString("attribute_2"));
                    values.put("attribute_3", item.getString("attribute_3"));
                    values.put("attribute_4", item.getString("attribute_4"));
                    values.put("attribute_5", item.getString("attribute_5"));
                    values.put("attribute_6", item.getString("attribute_6"));
                    values.put("attribute_7", item.getString("attribute_7"));
                    values.put("attribute_8", item.getString("attribute_8"));
                    values.put("attribute_9", item.getString("attribute_9"));

                    // Optional field: a missing or non-integer branch_Id is swallowed and the
                    // column is left out of the insert. cate_type_Id, product_order and
                    // product_status below are handled the same way.
                    try {
                        values.put("branch_Id", item.getInt("branch_Id"));
                    } catch (JSONException e) {
                    }

                    values.put("cate_Id", item.getInt("cate_Id"));

                    try {
                        values.put("cate_type_Id", item.getInt("cate_type_Id"));
                    } catch (JSONException e) {
                    }

                    values.put("product_desc", item.getString("product_desc"));
                    values.put("product_Id", item.getInt("product_Id"));
                    values.put("product_models", item.getString("product_models"));

                    try {
                        values.put("product_order", item.getInt("product_order"));
                    } catch (JSONException e) {
                    }
                    try {
                        values.put("product_status", item.getInt("product_status"));
                    } catch (JSONException e) {
                    }

                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                    // so a row the database rejects never reaches the catch below.
                    db.insert("Products", null, values);
                }
            } catch (JSONException e) {
                Log.e("Insert Product", e.toString());
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * A field left at -1 means the column was not in the cursor, so callers should check it before
     * reading.
     */
    public static final class COLUMNS {
        // Vị trí các cột trong bảng Products
        public int PRODUCT_ID = -1;
        public int BRANCH_ID = -1;
        public int CATE_ID = -1;
        public int CATE_TYPE_ID = -1;
        public int PRODUCT_MODELS = -1;
        public int PRODUCT_DESC = -1;
        public int PRODUCT_STATUS = -1;
        public int PRODUCT_ORDER = -1;
        public int ATTRIBUTE_1 = -1;
        public int ATTRIBUTE_2 = -1;
        public int ATTRIBUTE_3 = -1;
        public int ATTRIBUTE_4 = -1;
        public int ATTRIBUTE_5 = -1;
        public int ATTRIBUTE_6 = -1;
        public int ATTRIBUTE_7 = -1;
        public int ATTRIBUTE_8 = -1;
        public int ATTRIBUTE_9 = -1;

        public COLUMNS() {
        }
    }

    public interface ForEach {
        /**
         * Called once per row with the cursor positioned on that row and the column indexes
         * resolved for it.
         */
        void Run(Cursor cur, COLUMNS cols);
    }
}
