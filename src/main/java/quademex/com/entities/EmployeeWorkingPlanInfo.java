/*
 * Serializable record of one employee and shop, with seven W_ and seven T_ text fields plus
 * morning and afternoon shop fields; bindFrom fills each field from a JSON key of the same name.
 */
package quademex.com.entities;

import java.io.Serializable;

public class EmployeeWorkingPlanInfo extends BaseInfo implements Serializable{

	private static final long serialVersionUID = -2193300386912424186L;
    
	public int emp_id;
	public String emp_name;
	public String emp_mobile;
	public String emp_code;
	public int sex;
	public String emp_working_day;
	public int shop_id;
	public String shop_name;
	public String shop_code;
	public String W_1, W_2, W_3, W_4, W_5, W_6, W_7;
	public String T_1, T_2, T_3, T_4, T_5, T_6, T_7;
	public String shop_morning, shop_afternoon;
	public int year;
	public String image_name;

}
