package quademex.com.entities;

import java.io.Serializable;

/**
 * Key form of ShopOverview that uses the same equality fields. hashCode uses only the int fields,
 * so keys that are equal (text compared ignoring case) hash alike.
 */
public class ShopOverviewKey extends BaseInfo implements Serializable, Comparable<ShopOverviewKey> {
	private static final long serialVersionUID = 4313878094013121660L;
	public int shop_overview_id;
	public int cate_Id;
	public int over_type;
	public String over_shopcode;
	public String note;
	public String created_date;
	public int promotion_id;
	@Override
	public boolean equals(Object o) {
		// Passing an object of another type throws ClassCastException; passing null returns false.
		ShopOverviewKey item = (ShopOverviewKey) o;
		try {
			
			// A null over_shopcode, note or created_date on this key makes the result false.
			if(this.cate_Id == item.cate_Id && shop_overview_id == item.shop_overview_id && this.over_shopcode.equalsIgnoreCase(item.over_shopcode) && this.over_type == item.over_type && this.note.equalsIgnoreCase(item.note) && this.created_date.equalsIgnoreCase(item.created_date) && this.promotion_id == item.promotion_id )
			return true;
		} catch (Exception ex) {
			// a null field means the keys are not equal
		}
		return false;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(cate_Id, shop_overview_id, over_type, promotion_id);
	}
	
	/**
	 * Returns 0 only when equals would hold; otherwise orders by the same fields, in equals' order.
	 */
	@Override
	public int compareTo(ShopOverviewKey item) {
		// Unlike equals, a null field here throws instead of returning false.
		if(this.cate_Id == item.cate_Id && shop_overview_id == item.shop_overview_id && this.over_shopcode.equalsIgnoreCase(item.over_shopcode) && this.over_type == item.over_type && this.note.equalsIgnoreCase(item.note) && this.created_date.equalsIgnoreCase(item.created_date) && this.promotion_id == item.promotion_id )
				return 0;
		int c = Integer.compare(cate_Id, item.cate_Id);
		if (c == 0) c = Integer.compare(shop_overview_id, item.shop_overview_id);
		if (c == 0) c = over_shopcode.compareToIgnoreCase(item.over_shopcode);
		if (c == 0) c = Integer.compare(over_type, item.over_type);
		if (c == 0) c = note.compareToIgnoreCase(item.note);
		if (c == 0) c = created_date.compareToIgnoreCase(item.created_date);
		return c != 0 ? c : Integer.compare(promotion_id, item.promotion_id);
	}
	
}
