/*
 * Maintains the RegionInfo table: it inserts regions while skipping ids already stored, and reads
 * every region back.
 */
package quademex.com.controller;

import quademex.com.entities.RegionInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class RegionController {
	private Context context = null;
	private DatabaseHelper dbHelper = null;

	public RegionController(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}
	
	void _insertNotExists(SQLiteDatabase db, RegionInfo entity) {
		// The NOT EXISTS guard checks region_Id alone, so a region whose id is already stored is
		// not inserted again, even if its other fields differ.
		dbHelper.insertWhere(db, entity, "NOT EXISTS( SELECT 1 FROM RegionInfo r WHERE r.region_Id = " + entity.region_Id + ")");
	}

	public void insert(ArrayList<RegionInfo> list) {
		if (list == null || list.size() == 0)
			return;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// All entities share the one open database, which is closed in finally.
			for (RegionInfo entity : list) {
				_insertNotExists(db, entity);
			}
		} finally {
			db.close();
		}
	}
	
	
	public ArrayList<RegionInfo> getAllRegions(){
		ArrayList<RegionInfo> arrRegion = new ArrayList<RegionInfo>();
		SQLiteDatabase db = null;
		try {
			// No filter, so every stored region is returned in whatever order the table yields.
			String Sql="SELECT * FROM RegionInfo";
			db = dbHelper.getReadableDatabase();
			arrRegion = dbHelper.Select(RegionInfo.class, db,Sql);
		} finally {
			db.close();
		}
		return arrRegion;
	}
}
