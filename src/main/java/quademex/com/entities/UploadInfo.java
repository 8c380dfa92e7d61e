/*
 * Serializable summary of a shop check with a private upload flag.
 */
package quademex.com.entities;

import java.io.Serializable;

public class UploadInfo extends BaseInfo implements Serializable {

	private static final long serialVersionUID = -7214941138508927961L;
	public int shop_id;
	public String shop_code;
	public String shop_name;
	public String shop_address;
	public String check_date;
	/**
	 * Private, so bindFrom and _toString skip it; it changes only through setUploaded and starts
	 * false.
	 */
	private boolean Uploaded;
	
	public boolean isUploaded() {
		return Uploaded;
	}
	public void setUploaded(boolean uploaded) {
		Uploaded = uploaded;
	}

}
