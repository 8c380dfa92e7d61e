/*
 * Serializable record of one shop overview entry whose equals and hashCode let it work as a set or
 * map key.
 */
package quademex.com.entities;

import java.io.Serializable;

public class ShopOverview extends BaseInfo implements Serializable {
	private static final long serialVersionUID = 4313878094013121660L;
	public int shop_overview_id;
	public int user_id;
	public int shop_Id;
	public String shop_name;
	public int cate_Id;
	public int over_type;
	public String over_shopcode;
	public String note;
	public String created_date;
	public long over_transaction;
	public String over_cycle;
	public String over_image;
	public String local_image;
	/**
	 * A boxed Boolean, which matches none of bindFrom's typed branches, so bindFrom leaves it
	 * null; it is set only by direct assignment.
	 */
	public Boolean uploaded;
	/**
	 * Starts at -1 instead of 0, and bindFrom keeps -1 when the JSON has no "promotion_id" key.
	 */
	public int promotion_id = -1;

	@Override
	public boolean equals(Object o) {
		ShopOverview item = (ShopOverview) o;
		try {

			// Only these seven fields decide equality: two items that differ only in user_id,
			// shop_name, images or uploaded are equal, and "ABC" and "abc" as shop code count as
			// the same.
			if (this.cate_Id == item.cate_Id
					&& shop_overview_id == item.shop_overview_id
					&& this.over_shopcode.equalsIgnoreCase(item.over_shopcode)
					&& this.over_type == item.over_type
					&& this.note.equalsIgnoreCase(item.note)
					&& this.created_date.equalsIgnoreCase(item.created_date)
					&& this.promotion_id == item.promotion_id)
				return true;
		} catch (Exception ex) {
			// a null field means the items are not equal
		}
		return false;
	}

	@Override
	public int hashCode() {
		// only the int fields, so items that are equal (text compared ignoring case) hash alike
		return java.util.Objects.hash(cate_Id, shop_overview_id, over_type, promotion_id);
	}
}
