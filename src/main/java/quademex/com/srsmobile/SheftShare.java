package quademex.com.srsmobile;

import quademex.com.core.YActivity;

import android.os.Bundle;
import android.view.Menu;

/**
 * A screen that only shows its layout.
 */
public class SheftShare extends YActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_sheft_share);	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning true with no items added keeps the options menu empty.
		return true;
	}
}
