/*
 * Base started service that records each start intent and reloads the session before delegating to
 * onHandle. The value onHandle returns becomes the restart mode. onBind returns null, so the
 * service cannot be bound.
 */
package quademex.com.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class YService extends Service {
	protected Intent intent;
	protected YSession Session;

	@Override
	public int onStartCommand(final Intent _intent, final int flags,
			final int startId) {
		// _intent can be null when the system restarts a sticky service.
		intent = _intent;
		Session = new YSession(this);

		return onHandle(_intent, flags);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	protected abstract int onHandle(Intent intent, final int flags);
}
