package quademex.com.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * This is a base FragmentActivity with no behaviour of its own.
 */
public class MEFragmentActivity extends FragmentActivity{

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
