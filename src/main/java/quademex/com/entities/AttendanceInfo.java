/*
 * Holds one attendance record as public fields, with getters and setters for some of them. Callers
 * may read and write the fields directly or through these methods; the shown code does nothing
 * else with the values.
 */
package quademex.com.entities;

/**
 * One check-in (type 0) or check-out (type 1) photo at a shop, table AttendanceInfo.
 * check_date is "yyyy-MM-dd", time is "dd/MM/yyyy HH:mm:ss".
 */
public class AttendanceInfo extends BaseInfo {
	public int shop_Id;
	public String shop_code;
	public String shop_name;
	public double latitude;
	public double longitude;
	public double distance;
	public int type;
	public int invalid;
	public String check_date;
	public String time;
	public String image_url;
	public String user_name;
	public int user_Id;
	public boolean uploaded;

	/**
	 * The int field is returned widened to long.
	 */
	public long getShop_Id() {
		return shop_Id;
	}
	public String getShop_code() {
		return shop_code;
	}
	public void setShop_code(String shop_code) {
		this.shop_code = shop_code;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCheck_date() {
		return check_date;
	}
	public void setCheck_date(String check_date) {
		this.check_date = check_date;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
