/*
 * Lists upload records by shop and check date and runs an upload that passes through four services
 * in turn. LoadRunnable fills the list from UploadController and flags each record as uploaded or
 * not. It then re-enables the button and hides the progress bar. Each service reports back through
 * its own ResultReceiver, and that receiver starts the next service when progress reaches 100. The
 * chain ends by scheduling LoadRunnable on Handler, so the list and button are restored only after
 * the whole chain finishes.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.UploadController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.UploadInfo;
import quademex.com.services.UploadAttendenceService;
import quademex.com.services.UploadDisplayNoteService;
import quademex.com.services.UploadOverviewService;
import quademex.com.services.UploadRISService;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class UploadDataActivity extends SRSFragmentActivity implements
		View.OnClickListener {

	private ListView listView;
	private ProgressBar progressBar1;
	private Button button1;
	private UploadController controller;
	private ThisAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_data_upload);

		listView = (ListView) findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);

		// Starts with no data; LoadRunnable supplies the list right after.
		adapter = new ThisAdapter(this, null);
		listView.setAdapter(adapter);

		controller = new UploadController(this);

		// Called on the UI thread, so the first load runs synchronously within onCreate.
		runOnUiThread(LoadRunnable);

	}

	// Starts the upload chain: attendance -> RIS -> display note -> overview, then reloads the list
	@Override
	public void onClick(View v) {
		// The button stays disabled until LoadRunnable runs again at the end of the chain.
		button1.setEnabled(false);
		progressBar1.setVisibility(View.VISIBLE);
		Intent intent = new Intent(this, UploadAttendenceService.class);
		// The receiver is passed as a Parcelable extra so the service can report progress back to
		// this activity.
		intent.putExtra("receiver", AttendanceReceiver);
		this.startService(intent);
	}

	private class ThisAdapter extends YAdapter<UploadInfo> {

		public ThisAdapter(Context context, ArrayList<UploadInfo> list) {
			super(context, list);

		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			UploadInfo item = getItem(position);
			if (convertView == null) {
				convertView = Inflater.inflate(R.layout.listitem_upload_data,
						parent, false);
			}

			// Uploaded records get a blue background; the else branch clears blue left on a
			// recycled row.
			if (item.isUploaded()) {
				convertView.setBackgroundColor(Color.BLUE);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			TextView shopcode = (TextView) convertView
					.findViewById(R.id.lbl_shopcode);
			shopcode.setText(item.shop_code + "-" + item.shop_name);

			TextView name = (TextView) convertView.findViewById(R.id.lbl_Name);
			name.setText(item.shop_name);
			name.setText(item.check_date);

			return convertView;
		}

	}

	private Runnable LoadRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				ArrayList<UploadInfo> data = controller.getUploadDisplay();
				// A null or empty result skips the flagging, but setData below still receives it.
				if (data != null && data.size() > 0) {
					Map<String, Integer> notUploaded = controller
							.CountNotUpload();
					// If no counts come back, each record keeps the uploaded flag the controller
					// gave it.
					if (notUploaded != null) {
						for (UploadInfo uploadInfo : data) {
							String key = uploadInfo.shop_code + "|"
									+ uploadInfo.check_date;
							// Every record is first marked uploaded, and only a nonzero pending
							// count marks it otherwise. For example, "S1|d1" mapped to 2 marks it
							// not uploaded, while a count of 0 or no key leaves it uploaded.
							uploadInfo.setUploaded(true);
							if (notUploaded.containsKey(key)
									&& notUploaded.get(key) != null
									&& notUploaded.get(key) != 0) {
								uploadInfo.setUploaded(false);
							}
						}
					}
				}
				adapter.setData(data);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			// Runs even after a swallowed exception, so the screen never stays locked after a
			// failed load.
			button1.setEnabled(true);
			progressBar1.setVisibility(View.GONE);
		}
	};

	// Tells a refused ("ERROR") or failed ("error") upload, as DownloadActivity tells its errors
	private void showError(Bundle data) {
		if (data != null && (data.containsKey("error") || "ERROR".equals(data.getString("messenger"))))
			Toast.makeText(getApplicationContext(), data.getString("error", "Error: upload refused"), Toast.LENGTH_LONG).show();
	}

	/**
	 * The receivers read each other's fields only when a result arrives, so declaration order does
	 * not matter.
	 */
	private ResultReceiver RISReceiver = new ResultReceiver(Handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle data) {
			showError(data);
			// A missing bundle or key counts as 0. Only exactly 100 moves the chain on;
			// intermediate progress values only pass through showError.
			int progress = data == null ? 0 : data.getInt("progress");
			if (progress == 100) {
				Intent intent = new Intent(getApplicationContext(),
						UploadDisplayNoteService.class);
				intent.putExtra("receiver", DisplayNoteReceiver);
				startService(intent);
			}
		}

	};

	private ResultReceiver DisplayNoteReceiver = new ResultReceiver(Handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle data) {
			showError(data);
			int progress = data == null ? 0 : data.getInt("progress");
			if (progress == 100) {
				Intent intent = new Intent(getApplicationContext(),
						UploadOverviewService.class);
				intent.putExtra("receiver", OverviewReceiver);
				startService(intent);
			}
		}

	};

	private ResultReceiver AttendanceReceiver = new ResultReceiver(Handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle data) {
			showError(data);
			int progress = data == null ? 0 : data.getInt("progress");
			if (progress == 100) {
				Intent intent = new Intent(getApplicationContext(),
						UploadRISService.class);
				intent.putExtra("receiver", RISReceiver);
				startService(intent);
			}
		}

	};

	private ResultReceiver OverviewReceiver = new ResultReceiver(Handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle data) {
			showError(data);
			int progress = data == null ? 0 : data.getInt("progress");
			if (progress == 100) {
				// The reload runs 5000 ms after the overview upload reports completion.
				Handler.postDelayed(LoadRunnable, 5000L);
			}
		}

	};

}
