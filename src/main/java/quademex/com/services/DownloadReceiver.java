/*
 * Receives results sent back by a service and passes the "result" string to a callback. It does so
 * only when the result code matches the one given at construction; any other code is ignored.
 */
package quademex.com.services;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class DownloadReceiver extends ResultReceiver {
	private final int resultCode;
	public DownloadReceiver(Handler handler, int resultcode, ReceiveData onData) {
		super(handler);
		this.resultCode = resultcode;
		this.OnData = onData;
	}

	public interface ReceiveData {
		void onData(String result);
	}

	private ReceiveData OnData = null;

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		if (resultCode == this.resultCode && OnData != null){
			String result = resultData.getString("result");
			OnData.onData(result);
		}
	}
}
