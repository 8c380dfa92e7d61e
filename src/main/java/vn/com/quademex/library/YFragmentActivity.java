/*
 * Base activity whose findView helpers cast findViewById results to whatever type the caller
 * assigns. The cast is unchecked, so a mismatched view type fails at that assignment.
 */
package vn.com.quademex.library;

import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class YFragmentActivity extends FragmentActivity {

	public YFragmentActivity() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	public <T> T findView(int id) {
		return (T) this.findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T findView(View v, int id) {
		return (T) v.findViewById(id);
	}

}
