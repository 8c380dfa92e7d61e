package quademex.com.entities;

/**
 * Fields are filled from JSON keys that match their names exactly.
 */
public class ShopPromotion extends BaseInfo{
	public String promotion_name;
	public String promotion_createddate;
	public String promotion_createdby;
	public int promotion_from;
	public int promotion_to;
	public boolean status;
	public int promotion_id;
	public String promotion_type;
}
