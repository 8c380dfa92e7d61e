/*
 * Callback contract that receives a ListView, named for setting its adapter.
 */
package quademex.com.srsmobile.interfaces;

import android.widget.ListView;

public interface OnSetAdapterFragment {
	
	void SetAdapter(ListView lv);
}
