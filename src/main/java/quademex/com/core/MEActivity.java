package quademex.com.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * This is a base activity with no behaviour of its own.
 */
public class MEActivity extends Activity{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
