/*
 * Holds only a username, set through setUsername.
 */
package quademex.com.entities;

public class UserInfo {
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}
}
