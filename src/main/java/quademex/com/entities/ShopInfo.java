/*
 * Serializable shop record: bindFrom fills its public fields from same-named JSON keys, and every
 * accessor only reads or writes the field of matching meaning. Location, contact, region and
 * status data sit alongside local flags such as loged and isIssue, which bindFrom also fills
 * whenever the JSON carries those keys.
 */
package quademex.com.entities;

import java.io.Serializable;

public class ShopInfo extends BaseInfo implements Serializable{
	
	private static final long serialVersionUID = 5713495658901398960L;
	
	public long shop_Id;
	public String shop_code;
	public String shop_name;
	public String shop_address;
	/**
	 * Coordinates are kept as text, so bindFrom copies them with getString and any parsing into
	 * numbers is up to the caller.
	 */
	public String latitude;
	public String longitude;
	public int shop_status;
	public int region_Id;
	public String region_name;
	public String location_name;
	public String district_name;
	public String shop_contact;
	public String shop_contact_mobile;
	public String datecheck;
	/**
	 * The field and its getter share the name isIssue; bindFrom reads the JSON key "isIssue" with
	 * getBoolean.
	 */
	public boolean isIssue;
	/**
	 * A double, read with getDouble, so a JSON integer such as 50 becomes 50.0.
	 */
	public double radius;
	public String channel_name;
	/**
	 * A primitive boolean, so it defaults to false and bindFrom can set it from a "loged" key.
	 */
	public boolean loged;
	public String visit_type;
	
	public String getVisit_type() {
		return visit_type;
	}
	public void setVisit_type(String visit_type) {
		this.visit_type = visit_type;
	}
	public boolean isLoged() {
		return loged;
	}
	public void setLoged(boolean loged) {
		this.loged = loged;
	}
	public String getDatecheck() {
		return datecheck;
	}
	public void setDatecheck(String datecheck) {
		this.datecheck = datecheck;
	}
	public boolean isIssue() {
		return isIssue;
	}
	public void setIssue(boolean isIssue) {
		this.isIssue = isIssue;
	}
	public long getShop_Id() {
		return shop_Id;
	}
	public void setShop_Id(long shop_Id) {
		this.shop_Id = shop_Id;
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
	public String getShop_address() {
		return shop_address;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public int getShop_status() {
		return shop_status;
	}
	public void setShop_status(int shop_status) {
		this.shop_status = shop_status;
	}
	public int getRegion_Id() {
		return region_Id;
	}
	public void setRegion_Id(int region_Id) {
		this.region_Id = region_Id;
	}
	public String getRegion_name() {
		return region_name;
	}
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	public String getLocation_name() {
		return location_name;
	}
	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}
	public String getDistrict_name() {
		return district_name;
	}
	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}
	public String getShop_contact() {
		return shop_contact;
	}
	public void setShop_contact(String shop_contact) {
		this.shop_contact = shop_contact;
	}
	public String getShop_contact_mobile() {
		return shop_contact_mobile;
	}
	public void setShop_contact_mobile(String shop_contact_mobile) {
		this.shop_contact_mobile = shop_contact_mobile;
	}
	public double getRadius() {
		return radius;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
	
	
}
