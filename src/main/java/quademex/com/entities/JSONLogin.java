/*
 * Serializable holder of user identity and session fields such as access_token, filled by name
 * through the inherited bindFrom.
 */
package quademex.com.entities;

import java.io.Serializable;

public class JSONLogin extends BaseInfo implements Serializable{

	private static final long serialVersionUID = 3292858320450485605L;
	
	public int user_id;
	public String username;
	public String fullname;
	public String access_token;
	public int position;
	public int user_type;
	public String emp_code;
	public int pass_changed;
}
