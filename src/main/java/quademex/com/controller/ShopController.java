/*
 * Reads and writes rows of the Shops table through DatabaseHelper. Every query, the delete and
 * every insert are scoped to the user name held by YSession, through a username = ? filter or by
 * storing that name. Cursor-returning read methods with no ForEach callback hand back an open
 * cursor that the caller must close. When given a callback, they step it through the rows and then
 * close the cursor, database and helper themselves. Insert overloads take explicit arguments, a
 * single map, or a list of maps keyed by column name; the list form shares one writable database
 * across rows.
 */
package quademex.com.controller;

import quademex.com.core.YSession;
import quademex.com.entities.ShopInfo;
import quademex.com.providers.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ShopController {
	
	private Context context = null;
	/**
	 * Several ForEach methods close this helper after use; a later getReadableDatabase or
	 * getWritableDatabase call reopens the database through it.
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * Supplies the user name that scopes every query, delete and insert in this class.
	 */
	private YSession Session = null;
	
	public ShopController(Context context){
		this.context = context;
		this.dbHelper = new  DatabaseHelper(context);
		Session = new YSession(context);
	}
	
	
	/**
	 * Returns an open cursor over the user's shops with eight columns in this order: id, name,
	 * code, address, contact mobile, contact, latitude, longitude. The caller owns the cursor and
	 * must close it.
	 */
	public Cursor getShops(){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		return db.query(
				"Shops", new String[] { 
							"shop_Id"
							, "shop_name"
							, "shop_code"
							, "shop_address"
							, "shop_contact_mobile"
							, "shop_contact"
							, "latitude"
							, "longitude" 
						},
				"username = ?",
				new String[] { String.valueOf(Session.getUserName()) }, null, null, null
		);
	}
	
	
	/**
	 * Groups labels by shop code, each label being the category name, a colon and the visit type.
	 * The left join keeps shops without a matching category, and their label then begins with
	 * null. For example, code S1 with rows (Food, 2) and (Drinks, 1) gives {S1: [Food: 2, Drinks:
	 * 1]}.
	 */
	public Map<String, ArrayList<String>> getVisitTypes(){
		Map<String, ArrayList<String>> maps = new HashMap<String, ArrayList<String>>();
		
		SQLiteDatabase db = null; Cursor result = null;
		
		try {
			db =  this.dbHelper.getReadableDatabase();
			String sql = "select distinct s.shop_code, s.cate_id,c.cate_name, s.visit_type from shops s left join category c on c.cate_id = s.cate_id where s.username = ?"; 
			result = db.rawQuery(sql, new String[] { String.valueOf(Session.getUserName()) });
			if(result.moveToFirst()){
				do {
					String ShopCode = result.getString(0);
					// The list is created the first time a code appears, so later rows for the
					// same code append to it.
					if(!maps.containsKey(ShopCode)) maps.put(ShopCode, new ArrayList<String>());
					maps.get(ShopCode).add(result.getString(2) + ": " + result.getString(3));
				} while (result.moveToNext());
			}
			
		} finally {
			result.close();
			db.close();
		}
		return maps;
	}
	
	/**
	 * Called once per row with the cursor positioned on that row. Values must be read during the
	 * call, because the cursor is closed once the loop ends.
	 */
	public interface ForEach{
		public void Run(Cursor cur);
	}

	/**
	 * Runs the same eight-column query as getShops() and passes each row to forEach. Returns true
	 * when a callback was given and a cursor obtained, otherwise false.
	 */
	public Boolean getShops(ForEach forEach){
		SQLiteDatabase db = null; Cursor result = null;
		try {
			// get database object
			db = this.dbHelper.getReadableDatabase();
			result = db.query(
					"Shops", new String[] { 
								"shop_Id"
								, "shop_name"
								, "shop_code"
								, "shop_address"
								, "shop_contact_mobile"
								, "shop_contact"
								, "latitude"
								, "longitude" 
							},
					"username = ?",
					new String[] { String.valueOf(Session.getUserName()) }, null, null, null
			);
			if(forEach != null){
				if(result != null){
					if(result.moveToFirst()){
						do {
							forEach.Run(result);
						} while (result.moveToNext());
					}
					result.close();
					db.close();
					dbHelper.close();
					return true;
				}
			}
		} finally {
			result.close();
			db.close();
			dbHelper.close();
		}
		return false;
	}
	
	/**
	 * Passes every column of the user's shops in category CateId whose code is listed in
	 * ShopCodes. ShopCodes goes inside IN( ) as given, so it must already be comma-separated
	 * quoted literals such as 'A1','B2'.
	 */
	public void getShops(String ShopCodes, int CateId, ForEach forEach){
		SQLiteDatabase db = null; Cursor result = null;
		try {
			// get database object
			db = this.dbHelper.getReadableDatabase();
			result = db.query(
					"Shops", null,
					"cate_id=" + CateId + " AND username = ? AND shop_code IN(" + ShopCodes + ")",
					new String[] { String.valueOf(Session.getUserName()) }, null, null, null
			);
			if(forEach != null){
				if(result != null){
					if(result.moveToFirst()){
						do {
							forEach.Run(result);
						} while (result.moveToNext());
					}
				}
			}
		} finally {
			// The null checks let cleanup run even when opening the database or running the query
			// threw.
			if(result != null){ result.close();}
			 if(db != null){ db.close();}
			 dbHelper.close();
		}
	}
	
	/**
	 * A null selects returns all columns. With a callback, every row is visited, everything is
	 * closed and null is returned.
	 */
	public Cursor getShops(String[] selects, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query(
				"Shops",  selects,
				"username = ?",
				new String[] { String.valueOf(Session.getUserName()) }, null, null, null
		);
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					forEach.Run(result);
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * Runs a raw SELECT DISTINCT over thirteen fixed columns. A non-empty Where goes in front of
	 * the user filter: for example, region_Id=3 yields WHERE region_Id=3 AND username = ?. Where
	 * must contain no ? placeholders, since only the user name is bound. A Where containing OR
	 * needs parentheses, because AND binds tighter.
	 */
	public Cursor getShops(String[] selects, String Where, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		
		String Sql = "SELECT DISTINCT shop_Id ,shop_name ,shop_code ,shop_address ,region_Id ,region_name ,location_name ,shop_contact_mobile ,district_name ,shop_contact ,channel_name ,latitude ,longitude FROM Shops WHERE "
				+ (Where != null && Where.length() > 0 ? Where + " AND username = ?" : "username = ?")
				;
		
		Cursor result = db.rawQuery(Sql, new String[] { String.valueOf(Session.getUserName()) });
		if(forEach != null){
			if(result.moveToFirst()){
				do {
					forEach.Run(result);
				} while (result.moveToNext());
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * Builds ShopInfo objects for the user's distinct shops, sorted by region, location, channel,
	 * then shop name.
	 */
	public ArrayList<ShopInfo> getShopList(){
		ArrayList<ShopInfo> arrShops = new ArrayList<ShopInfo>();
		 SQLiteDatabase db = null;
		 Cursor cursor = null;
		 String Sql = "select DISTINCT shop_code,shop_name,shop_Id,region_name,location_name,channel_name from shops where username=? ORDER BY region_name,location_name,channel_name,shop_name";
		 
		 try{
			 db = this.dbHelper.getReadableDatabase();
			 cursor = db.rawQuery(Sql, new String[] { String.valueOf(Session.getUserName()) });
			 if(cursor.moveToFirst())
              do {
                  ShopInfo info = new ShopInfo();
                  info.setShop_code(cursor.getString(0));
                  info.setShop_name(cursor.getString(1));
                  // A null or non-numeric shop_Id throws NumberFormatException; the finally block
                  // still closes the cursor and database.
                  info.setShop_Id(Long.parseLong(cursor.getString(2)));
                  info.setRegion_name(cursor.getString(3));
                  info.setLocation_name(cursor.getString(4));
                  info.setChannel_name(cursor.getString(5));
                  arrShops.add(info);
              } while (cursor.moveToNext());
		 }
		 finally{
			 if(cursor != null) cursor.close();
			 db.close();
		 }
		 
	    return arrShops;	
	}
		
	
	/**
	 * Returns an open cursor. For example, Where shop_code = ? with Condition {A1} binds {A1, user
	 * name}.
	 */
	public Cursor getShops(String[] selects, String Where, String[] Condition){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		
		// the user name is bound after the caller's own arguments
		String[] args = Condition != null ? Arrays.copyOf(Condition, Condition.length + 1) : new String[1];
		// With a null Condition, args has length 1 and the user name is the only bound value.
		args[args.length - 1] = String.valueOf(Session.getUserName());
		
		return db.query(
				"Shops", selects,
					Where != null && Where.length() > 0 
					? 	Where + " AND username = ?" 
					: 	"username = ?"	
					 , 
				args, null, null, null
		);
	}
	
	/**
	 * shop_Id is written into the SQL as an integer literal, and the other fourteen values are
	 * bound. String.valueOf turns a null argument into the text null. region_Id and cate_id are
	 * bound as given, so a null there stays SQL NULL.
	 */
	public void Insert(int shop_Id, String shop_name, String shop_code,
			String shop_address, String region_Id, String region_name,
			String location_name, String district_name, String channel_name,
			String shop_contact, String shop_contact_mobile, String latitude,
			String longitude, String cate_id)
	{
		String QueryIsertShop = "Insert into Shops(username,shop_Id,shop_name,shop_code,shop_address,region_Id,region_name,location_name,district_name,channel_name,shop_contact,shop_contact_mobile,latitude,longitude,cate_id) values(?,"
				+ shop_Id					+ ",?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,"
				+ "?)"
			
		;
		
		SQLiteDatabase db = this.dbHelper.getWritableDatabase(); 
		db.execSQL(QueryIsertShop, new Object[] {
				String.valueOf(Session.getUserName())
				, String.valueOf(shop_name)
				, String.valueOf(shop_code)
				, String.valueOf(shop_address)
				, region_Id
				, String.valueOf(region_name)
				, String.valueOf(location_name)
				, String.valueOf(district_name)
				, String.valueOf(channel_name)
				, String.valueOf(shop_contact)
				, String.valueOf(shop_contact_mobile)
				, String.valueOf(latitude)
				, String.valueOf(longitude)
				, cate_id
		});
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Inserts one map, including visit_type, on a database the caller opened and will close.
	 * Returns null on success or the exception message on failure. A missing key stores the text
	 * null in the wrapped columns, and SQL NULL in shop_Id, region_Id and cate_id.
	 */
	private String _Insert(SQLiteDatabase db, Map<String, String> item){
		if(item == null) return null;
		try {
			
			String QueryIsertShop = "Insert into Shops(username,shop_Id,shop_name,shop_code,shop_address,region_Id,region_name,location_name,district_name,channel_name,shop_contact,shop_contact_mobile,latitude,longitude,cate_id,visit_type) values(?,"
					+ "?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,"
					+ "?,?)"				
				
			;
			
			db.execSQL(QueryIsertShop, new Object[] {
					String.valueOf(Session.getUserName())
					, item.get("shop_Id")
					, String.valueOf(item.get("shop_name"))
					, String.valueOf(item.get("shop_code"))
					, String.valueOf(item.get("shop_address"))
					, item.get("region_Id")
					, String.valueOf(item.get("region_name"))
					, String.valueOf(item.get("location_name"))
					, String.valueOf(item.get("district_name"))
					, String.valueOf(item.get("channel_name"))
					, String.valueOf(item.get("shop_contact"))
					, String.valueOf(item.get("shop_contact_mobile"))
					, String.valueOf(item.get("latitude"))
					, String.valueOf(item.get("longitude"))
					, item.get("cate_id")
					, String.valueOf(item.get("visit_type"))
			});
			return null;
		}catch(Exception ex){
			return ex.getMessage();
		}
	}
	
	/**
	 * Rows are inserted through _Insert on one shared connection, and a failing row does not stop
	 * later ones. Only the last failure's message is returned; null means every row succeeded, or
	 * items was null. Null entries are skipped.
	 */
	public String Insert(ArrayList<Map<String, String>> items){
		if(items == null) return null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String error = null;
		try {
			for(Map<String, String> item : items){
				String _error = _Insert(db, item);
				if(_error != null) error = _error;
			}
		} catch (Exception e) {
		}
		db.close();
		return error;
	}
	
	
	/**
	 * Deletes every Shops row of the current user. Returns null whether the delete succeeds or
	 * fails.
	 */
	public String delete(){
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			db.delete("Shops", "username=?", new String[] { String.valueOf(Session.getUserName()) });			
		} catch (Exception e) {
			return null;
		} finally{
			if(db != null ){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Single-row variant that leaves out visit_type. Returns null or the exception message, and
	 * the finally block closes the database in either case.
	 */
	public String Insert(Map<String, String> item){
		if(item == null) return null;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase(); 
		
		try {
			
			String QueryIsertShop = "Insert into Shops(username,shop_Id,shop_name,shop_code,shop_address,region_Id,region_name,location_name,district_name,channel_name,shop_contact,shop_contact_mobile,latitude,longitude,cate_id) values(?,"
					+ "?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,"
					+ "?)"
				
			;
			
			db.execSQL(QueryIsertShop, new Object[] {
					String.valueOf(Session.getUserName())
					, item.get("shop_Id")
					, String.valueOf(item.get("shop_name"))
					, String.valueOf(item.get("shop_code"))
					, String.valueOf(item.get("shop_address"))
					, item.get("region_Id")
					, String.valueOf(item.get("region_name"))
					, String.valueOf(item.get("location_name"))
					, String.valueOf(item.get("district_name"))
					, String.valueOf(item.get("channel_name"))
					, String.valueOf(item.get("shop_contact"))
					, String.valueOf(item.get("shop_contact_mobile"))
					, String.valueOf(item.get("latitude"))
					, String.valueOf(item.get("longitude"))
					, item.get("cate_id")
			});
			db.close();
			return null;
		}catch(Exception ex){
			return ex.getMessage();
		}
		finally{
			db.close();
		}
		
	}
	
	/**
	 * shop_id is placed into the clause as text, so it must be a numeric literal. The column order
	 * differs from getShops(): district, channel and location come before longitude, which is at
	 * index 10. With a callback, only the first row is passed on, then everything is closed and
	 * null is returned.
	 */
	public Cursor getShop(String shop_id, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query(
				"Shops", new String[] { 
							"shop_Id"
							, "shop_name"
							, "shop_code"
							, "shop_address"
							, "shop_contact_mobile"
							, "shop_contact"
							, "latitude"
							, "district_name"
							, "channel_name"
							, "location_name"
							, "longitude" 
					},
				"shop_Id = " + shop_id+" AND username = ?",
				new String[] { String.valueOf(Session.getUserName()) }, null, null, null
		);
		if(forEach != null){
			if(result.moveToFirst()){
				forEach.Run(result);
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;
	}
	
	/**
	 * Same eleven columns as getShop, matched by a bound shop code; the caller closes the returned
	 * cursor.
	 */
	public Cursor getShopShopCode(String shop_code){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		return db.query(
				"Shops", new String[] { 
							"shop_Id"
							, "shop_name"
							, "shop_code"
							, "shop_address"
							, "shop_contact_mobile"
							, "shop_contact"
							, "latitude"
							, "district_name"
							, "channel_name"
							, "location_name"
							, "longitude" 
					},
				"shop_code = ? AND username = ?",
				new String[] { String.valueOf(shop_code), String.valueOf(Session.getUserName()) }, null, null, null
		);
	}
	
	/**
	 * With a callback, only the first matching row reaches forEach; then the cursor, database and
	 * helper are closed and null is returned.
	 */
	public Cursor getShopShopCode(String shop_code, ForEach forEach){
		SQLiteDatabase db = this.dbHelper.getReadableDatabase(); 
		Cursor result = db.query(
				"Shops", new String[] { 
							"shop_Id"
							, "shop_name"
							, "shop_code"
							, "shop_address"
							, "shop_contact_mobile"
							, "shop_contact"
							, "latitude"
							, "district_name"
							, "channel_name"
							, "location_name"
							, "longitude" 
					},
				"shop_code = ? AND username = ?",
				new String[] { String.valueOf(shop_code), String.valueOf(Session.getUserName()) }, null, null, null
		);
		
		if(forEach != null){
			if(result.moveToFirst()){
				forEach.Run(result);
			}
			result.close();
			db.close();
			dbHelper.close();
			result = null;
		}
		return result;
		
	}
	
	/**
	 * Rows come back as ShopInfo through DatabaseHelper.Select. Each id is bound twice because
	 * each ? is a separate parameter. For example, region_Id 0 and cate_Id 5 bind 0,0,5,5: 0<1
	 * holds, so only cate_id=5 narrows the result.
	 */
	public ArrayList<ShopInfo> getShopByCatAndRegion(int region_Id, int cate_Id){
		
		ArrayList<ShopInfo> arrShop = new ArrayList<ShopInfo>();
		SQLiteDatabase db = null;
		
		// An id below 1 (none chosen yet) leaves its filter out.
		String Sql = "SELECT distinct shop_Id,shop_code,shop_name FROM Shops WHERE username=?"
				+ " AND (CAST(? AS INTEGER)<1 OR region_Id=?) AND (CAST(? AS INTEGER)<1 OR cate_id=?)";
		try{
			db = this.dbHelper.getReadableDatabase();
			arrShop =  dbHelper.Select(ShopInfo.class, db, Sql, String.valueOf(Session.getUserName()),
					String.valueOf(region_Id), String.valueOf(region_Id), String.valueOf(cate_Id), String.valueOf(cate_Id));
		}
		finally{
			db.close();
		}
		return arrShop;
	}
	
	
	
}
