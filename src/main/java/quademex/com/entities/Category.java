/*
 * Category record with id, name and a user id, filled through bindFrom.
 */
package quademex.com.entities;

public class Category extends BaseInfo{
	
	public int cate_Id;
	public String cate_name;
	public int user_Id;
	
	
}
