/*
 * Only runs the base onCreate; no layout or state is set up here.
 */
package quademex.com.srsmobile;

import quademex.com.core.SRSFragmentActivity;

import android.os.Bundle;

public class HelpActivity extends SRSFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
