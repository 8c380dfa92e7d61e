/*
 * Posts the intent's own extras to the given URL, minus the URL, result code and receiver keys,
 * and returns the response text to the receiver under the caller-chosen result code. A failed
 * request is only logged and sends a null result, so the callback still runs.
 */
package quademex.com.services;

import quademex.com.libraries.HTTPHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public class DownloadService extends IntentService {
	public final static String DOWNLOAD_RECEIVER = "receiver";
	public static final String DOWNLOAD_URL = "url";
	public static final String DOWNLOAD_RESULT = "result";
	public static final String DOWNLOAD_CODE = "resultCode";

	private HTTPHelper http;
	private int resultCode;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		http = new HTTPHelper(this);

		ResultReceiver receiver = intent.getParcelableExtra(DOWNLOAD_RECEIVER);
		String url = intent.getStringExtra(DOWNLOAD_URL);
		// A missing result code becomes 0.
		resultCode = intent.getIntExtra(DOWNLOAD_CODE, 0);
		Bundle data = intent.getExtras();
		// The control keys are stripped so that only the caller's parameters are posted.
		data.remove(DOWNLOAD_URL);
		data.remove(DOWNLOAD_CODE);
		data.remove(DOWNLOAD_RECEIVER);
		String result = null;
		try {
			result = http.post(url, data);
		} catch (Exception e) {
			Log.e("SRSMobile", "DownloadService", e);
		}

		if (receiver != null) {
			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			resultData.putString(DOWNLOAD_RESULT, result);
			receiver.send(resultCode, resultData);
		}
	}
}
