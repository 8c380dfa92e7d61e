/*
 * Base plain activity that loads the stored session and builds helper objects for subclasses when
 * it is created. It then either redirects to the login screen or starts the GPS service. Its
 * Handler is bound to the thread that constructs the activity.
 */
package quademex.com.core;

import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.Utility;
import quademex.com.services.GPSService;
import quademex.com.srsmobile.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

public class YActivity extends Activity implements ICommandActivity {
	protected final android.os.Handler Handler = new android.os.Handler();
	protected Helper Helper = null;
	protected YSession Session = null;
	protected HTTPHelper HTTP = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session = new YSession(this);
		Helper = new Helper(this);
		HTTP = new HTTPHelper(this);

		if (!Session.IsLogin()) {
			final Intent login = new Intent(this,
					LoginActivity.class);
			startActivity(login);
			finish();
			// The early return skips starting the GPS service. finish only schedules the close, so
			// subclass onCreate code still runs after super.onCreate.
			return;
		}
		try {
			final Intent gps = new Intent(YActivity.this,
					GPSService.class);
			startService(gps);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setSelectedItem(final Spinner spinner, final String code) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			final Utility.SpinderSource it = (Utility.SpinderSource) spinner
					.getAdapter().getItem(i);
			spinner.setSelected(false);
			// A null code selects an item with a null id. With several matching ids, the last one
			// stays selected.
			if (code == null ? it.get_id() == null : code.equals(it.get_id())) {
				spinner.setSelection(i, true);
			}
		}
	}
}
