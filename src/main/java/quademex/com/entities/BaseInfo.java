/*
 * Gives every entity two reflective helpers that work on its public fields, including the
 * inherited _id. _toString writes each non-null field as name and value, and bindFrom copies JSON
 * values into fields whose names match the keys exactly. Neither helper sees private fields, so
 * subclasses must keep any field they want bound or printed public.
 */
package quademex.com.entities;

import android.util.Log;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseInfo {
    /**
     * Public, so bindFrom fills it from a JSON key "_id" like any subclass field; it stays 0 when
     * that key is absent.
     */
    public long _id = 0;

    public String _toString() {
    	String contentValues = "";
        Class<?> cls = this.getClass();
    	// getFields returns public fields only, inherited ones included, in no guaranteed order,
    	// so the pieces of the result string may come out in any order.
    	Field[] fs = cls.getFields();
    	if(fs!= null && fs.length >0)
    	{
	    	for(Field f : fs)
            {
	    		 String name = f.getName();
            	try {
					// Primitive fields are boxed by get and are never null, so they always appear;
					// for example, an int field set to 7 adds its name, "[*]", "7" and "[****]".
					if (f.get(this) != null) {
						contentValues += name + "[*]" + f.get(this).toString()
								+ "[****]";
					}
				} catch (IllegalArgumentException e) {
					Log.w("_toString " + this.getClass().getName(), name,  e);
				} catch (IllegalAccessException e) {
					Log.w("_toString " + this.getClass().getName(), name,  e);
				}
            }
    	}
        return contentValues;
    }

    public void bindFrom(JSONObject jsonObject)
	{
		if(jsonObject!= null)
		{
			Class<?> cls = this.getClass();
	    	Field[] fs = cls.getFields();
	    	if(fs!= null && fs.length >0)
	    	{
    			for(Field f : fs)
		        {
			    	String name = f.getName();
			    	// isNull is true both for a missing key and for a JSON null, so in either case
			    	// the field keeps its current value.
			    	boolean isNull = jsonObject.isNull(name);
			    	try
			    	{
				    	if(!isNull)
				    	{
					    	// The type must match exactly, so an int field gets getInt; a boxed
					    	// type such as Boolean matches none of these branches.
					    	if (f.getType().isAssignableFrom(int.class)) {
								f.set(this, jsonObject.getInt(name));
					    	}else if (f.getType().isAssignableFrom(long.class)) {
								f.set(this, jsonObject.getLong(name));
					    	}
					    	else if (f.getType().isAssignableFrom(double.class)) {
								f.set(this, jsonObject.getDouble(name));
					    	}
					    	else if (f.getType().isAssignableFrom(boolean.class)) {
								f.set(this, jsonObject.getBoolean(name));
					    	}
					    	else if (f.getType().isAssignableFrom(Date.class)) {
					    		String strDate =jsonObject.getString(name);

					    		// The first pattern puts month, day and year first; if it fails,
					    		// the second pattern with year, month and day first is tried, and
					    		// if that also fails the field is left as it was.
					    		SimpleDateFormat oracleFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

					    		try {
									f.set(this, oracleFormat.parse(strDate));
								} catch (ParseException e) {
									try
									{
										oracleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										f.set(this, oracleFormat.parse(strDate));
									}
									catch(ParseException ef)
									{
										Log.w("BINDJSON " + this.getClass().getName(), name, ef);
									}
								}
					    	}
					    	else
					    	{
								// Any field type not matched above receives the JSON text; if the
								// field cannot hold a String, f.set throws
								// IllegalArgumentException, which is caught and leaves the field
								// unchanged.
								f.set(this, jsonObject.getString(name));
					    	}
				    	}
			    	}
			    	catch(IllegalArgumentException | IllegalAccessException | JSONException e)
			    	{
			    		// fields that are missing or don't match the JSON value are left unchanged
			    	}
    	        }
	    	}
		}
	}

}
