/*
 * Serializable overview record that links a user, a shop code and a category, with the overview's
 * type, cycle, date and time.
 */
package quademex.com.entities;

import java.io.Serializable;

public class OverviewInfo  extends BaseInfo implements Serializable {
	private static final long serialVersionUID = 6503997165100529678L;
	public int user_id;
	public String overview_name;
	public String shop_code;
	public int overview_type;
	public String overview_cycle;
	public int overview_date;
	public long overview_time;
	public int cate_id;
}
