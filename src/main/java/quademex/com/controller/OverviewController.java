/*
 * Stores overview records and their images for the session's user, and reads the images back.
 * AddOverview runs first: it stamps the entity with the session user id, inserts it and returns
 * the new row's _id. The caller passes that id to AddImage to link images to the overview and to
 * getImages to fetch them.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.OverviewImageInfo;
import quademex.com.entities.OverviewInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OverviewController {
    private final Context context;
    private final DatabaseHelper dbHelper;
    private final YSession Session;

    public OverviewController(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(context);
        this.Session = new YSession(context);
    }

    public long AddOverview(OverviewInfo entity) {
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();

            entity.user_id = Session.getUserID();

            dbHelper.insert(db, entity);

            // The new id is recovered by reading this user's row with the highest _id, which
            // relies on _id growing with each insert. If the read finds nothing, the method
            // returns -1.
            String sql = "SELECT * FROM OverviewInfo WHERE user_id=" + Session.getUserID() + " ORDER BY _id DESC LIMIT 1";
            List<OverviewInfo> list = dbHelper.Select(OverviewInfo.class, db, sql);

            if(list != null && list.size() > 0){
                return list.get(0)._id;
            }
        } finally {
            db.close();
        }
        return -1;
    }

    public void AddImage(long overview_id, OverviewImageInfo entity) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();

            entity.overview_id = overview_id;

            // Stamping user_id here lets getImages filter on both overview_id and the session
            // user.
            entity.user_id = Session.getUserID();

            dbHelper.insert(db, entity);
        } finally {
            db.close();
        }
    }

    public ArrayList<OverviewImageInfo> getImages(long overview_id) {
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();

            // Only images for this overview that are owned by the current session user are
            // returned.
            String sql = "SELECT * FROM OverviewImageInfo WHERE  overview_id=" + overview_id +" AND user_id="+ Session.getUserID();
            return dbHelper.Select(OverviewImageInfo.class, db, sql);
        } finally {
            db.close();
        }
    }
}
