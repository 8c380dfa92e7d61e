/*
 * Base intent service that, for each queued intent, stores the intent and a freshly loaded session
 * in fields. It then passes the intent to the subclass's onHandle on the worker thread.
 */
package quademex.com.core;

import android.app.IntentService;
import android.content.Intent;

public abstract class YIntentService extends IntentService {
	/**
	 * CONSTRUCTOR
	 * 
	 * @param serviceName
	 */
	public YIntentService(final String serviceName) {
		super(serviceName);
	}

	protected Intent intent;
	protected YSession Session;

	@Override
	protected void onHandleIntent(final Intent _intent) {
		intent = _intent;
		Session = new YSession(this);
		onHandle(_intent);
	}

	protected abstract void onHandle(Intent intent);
}
