/*
 * Creates a Helper on create and shows the login layout when helper.isLogin() is false; otherwise
 * it sets no content view.
 */
package quademex.com.core;

import quademex.com.srsmobile.R;

import android.app.Activity;
import android.os.Bundle;

public class MyActivity extends Activity {
	public Helper getHelper() {
		return helper;
	}

	private Helper helper=null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper=new Helper(this);
		if(!helper.isLogin()){
			setContentView(R.layout.activity_login);
		}
	}
}
