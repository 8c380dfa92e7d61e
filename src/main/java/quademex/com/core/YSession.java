/*
 * Holds the logged-in user's details, read from the private SRS_SHARE preferences into fields. The
 * constructor loads them through LoadCache. IsLogin reloads them and reports whether a non-empty
 * username and access token are stored. Either method wipes the stored login keys when one of
 * those two values is empty. Setters change only the in-memory copy.
 */
package quademex.com.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class YSession implements Serializable {

	/**
	 * Both are created lazily on first use and kept for this object's life, so one editor is
	 * reused by every wipe.
	 */
	private SharedPreferences Shared = null;
	private SharedPreferences.Editor SharedEdit = null;
	private String FullName = null;
	private String UserName = null;
	private String Password = null;
	private int changedpass = 0;
	private int UserType = -1;
	private int UserID = -1;
	public int getPositionType() {
		return PositionType;
	}

	private int PositionType = -1;

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	private String ACCESS_TOKEN = null;
	private final static long serialVersionUID = 5385874443707585406L;
	private final Context Context;

	public SharedPreferences getShared() {
		if (Shared == null)
			Shared = Context.getSharedPreferences("SRS_SHARE",
					android.content.Context.MODE_PRIVATE);
		return Shared;
	}

	public SharedPreferences.Editor getSharedEdit() {
		if (SharedEdit == null)
			SharedEdit = getShared().edit();
		return SharedEdit;
	}

	/**
	 * If either key is absent, the fields are left as they were and false is returned. Any
	 * exception also yields false.
	 */
	public boolean IsLogin() {
		try {
			if (getShared().contains("username")
					&& getShared().contains("access_token")) {
				UserName = getShared().getString("username", null);
				Password = getShared().getString("password", null);
				FullName = getShared().getString("fullname", null);
				changedpass = getShared().getInt("pass_changed", 0);
				UserType = getShared().getInt("usertype", -1);
				UserID = getShared().getInt("user_id", -1);
				PositionType = getShared().getInt("position", -1);
				ACCESS_TOKEN = getShared().getString("access_token", null);
				// Example: a stored username of "" with a non-empty token gives status false and
				// triggers the wipe below.
				boolean status = UserName != null && !UserName.isEmpty()
						&& ACCESS_TOKEN != null && !ACCESS_TOKEN.isEmpty();
				if (!status) {
					ACCESS_TOKEN = null;
					FullName = null;
					Password = null;
					UserName = null;
					changedpass = 0;
					UserType = -1;
					UserID = -1;
					// Called only to create the editor, since the lines below use the field
					// directly.
					getSharedEdit();
					// Unlike LoadCache, this list keeps pass_changed. Neither method removes
					// position from storage or resets PositionType.
					SharedEdit.remove("username");
					SharedEdit.remove("password");
					SharedEdit.remove("fullname");
					SharedEdit.remove("usertype");
					SharedEdit.remove("user_id");
					SharedEdit.remove("access_token");
					SharedEdit.commit();
				}
				return status;
			}
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Does the same read and check as IsLogin but returns nothing. It lets a new session hold the
	 * cached values as soon as it is built.
	 */
	public void LoadCache() {
		try {
			if (getShared().contains("username")
					&& getShared().contains("access_token")) {
				UserName = getShared().getString("username", null);
				Password = getShared().getString("password", null);
				FullName = getShared().getString("fullname", null);
				changedpass = getShared().getInt("pass_changed", 0);
				UserType = getShared().getInt("usertype", -1);
				UserID = getShared().getInt("user_id", -1);
				PositionType = getShared().getInt("position", -1);
				ACCESS_TOKEN = getShared().getString("access_token", null);
				boolean status = UserName != null && !UserName.isEmpty()
						&& ACCESS_TOKEN != null && !ACCESS_TOKEN.isEmpty();
				if (!status) {
					ACCESS_TOKEN = null;
					FullName = null;
					Password = null;
					UserName = null;
					UserType = -1;
					changedpass = 0;
					UserID = -1;
					getSharedEdit();
					SharedEdit.remove("username");
					SharedEdit.remove("password");
					SharedEdit.remove("fullname");
					SharedEdit.remove("usertype");
					SharedEdit.remove("pass_changed");
					SharedEdit.remove("user_id");
					SharedEdit.remove("access_token");
					SharedEdit.commit();
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The context is kept for the lazy preference lookup in getShared.
	 */
	public YSession(final Context _context) {
		Context = _context;
		LoadCache();
	}

	public String getFullName() {
		return FullName;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	public int getUserType() {
		return UserType;
	}

	public int getChangedpass() {
		return changedpass;
	}

	public void setChangedpass(int changedpass) {
		this.changedpass = changedpass;
	}

}
