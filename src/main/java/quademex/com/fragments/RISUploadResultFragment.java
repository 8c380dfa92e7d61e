/*
 * Lists the survey results of each shop and uploads them through UploadRISService. load() fills
 * the list and the map of upload states that the adapter reads to colour rows. A click calls
 * beginUpload(), then starts the service with the ResultReceiver, whose final reply calls
 * endUpload(). The shared-preference flag "UploadRISService" is written by both methods and read
 * in onResume(). Because of that flag, the button and progress bar still show the upload state
 * when the screen is shown again.
 */
package quademex.com.fragments;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.ShopController;
import quademex.com.controller.SurveyResultController;
import quademex.com.core.YFragment;
import quademex.com.core.YSession;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.services.UploadRISService;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RISUploadResultFragment extends YFragment implements View.OnClickListener {
	private Button button1;

	private SurveyResultController controller;
	private ShopController _controller;
	private ArrayList<SurveyResultInfo> SurveyShops;
	private ListView listView;
	private ThisAdapter adapter;
	/**
	 * Maps each row key (category-shop-check, built in getViewItem) to an integer state. A nonzero
	 * value colours the row.
	 */
	private Map<String, Integer> uploadedList;
	private ProgressBar progressBar1;
	private YSession Session;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		controller = new SurveyResultController(getActivity());
		_controller = new ShopController(getActivity());
		Session = new YSession(getActivity());

		View view = inflater.inflate(R.layout.fragment_ris_upload_result, container, false);
		button1 = (Button) view.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		listView = (ListView) view.findViewById(R.id.listView1);

		load();

		return view;
	}

	/**
	 * Reads fresh rows and upload states, then replaces the adapter. This is why a call from
	 * endUpload redraws every row against the new states.
	 */
	private void load() {
		SurveyShops = controller.getSurveyShop();
		uploadedList = controller.GetListCheckUploaded();

		// A null map becomes an empty one, so getViewItem can call containsKey without a null
		// check.
		if (uploadedList == null) {
			uploadedList = new HashMap<String, Integer>();
		}

		adapter = new ThisAdapter(getActivity(), SurveyShops);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A missing key reads as false, so before any upload the button starts enabled.
		boolean isUpload = Session.getShared().getBoolean("UploadRISService", false);

		if (isUpload) {
			button1.setEnabled(false);
			progressBar1.setVisibility(View.VISIBLE);
		} else {
			button1.setEnabled(true);
			progressBar1.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run on the UI thread because it touches views. commit writes the flag at once, so the
	 * flag is already set if the fragment is resumed before the upload ends.
	 */
	void beginUpload() {
		button1.setEnabled(false);
		progressBar1.setVisibility(View.VISIBLE);
		Session.getSharedEdit().putBoolean("UploadRISService", true);
		Session.getSharedEdit().commit();
	}

	void endUpload() {
		button1.setEnabled(true);
		progressBar1.setVisibility(View.GONE);
		Session.getSharedEdit().putBoolean("UploadRISService", false);
		Session.getSharedEdit().commit();
		// Reloads so rows newly marked uploaded leave the list, unless the fragment has left its
		// screen (closed or rotated during the upload).
		if (isAdded())
			load();
	}

	/**
	 * The Handler binds to the thread creating the fragment, so onReceiveResult runs there and may
	 * touch views; the service's last reply (progress 100) ends the upload.
	 */
	private ResultReceiver receiver = new ResultReceiver(new Handler()) {
		// resultCode is ignored. A missing "progress" key reads as 0, so only an explicit 100 ends
		// the upload.
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultData != null && resultData.getInt("progress") == 100)
				endUpload();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// The controls are disabled before the service starts, so a second click cannot start
			// a second upload.
			beginUpload();

			Intent intent = new Intent(getActivity(), UploadRISService.class);
			// ResultReceiver is Parcelable, so the service gets a handle that posts back through
			// the Handler above.
			intent.putExtra("receiver", receiver);
			getActivity().startService(intent);
			break;
		}
	}

	private class ThisAdapter extends YAdapter<SurveyResultInfo> {
		public ThisAdapter(Context context, ArrayList<SurveyResultInfo> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View view, ViewGroup parent) {
			SurveyResultInfo item = getItem(position);
			// For example, cate_Id 3 and shop_Id 17 give a key that starts with "3-17-", followed
			// by data_check.
			String key = new StringBuilder().append(item.cate_Id).append("-").append(item.shop_Id).append("-").append(item.data_check).toString();

			if (view == null) {
				view = Inflater.inflate(R.layout.activity_shoplist_item, parent, false);
			}

			// highlight rows still waiting for upload
			if (uploadedList.containsKey(key) && uploadedList.get(key) != null && uploadedList.get(key) != 0) {
				view.setBackgroundColor(Color.YELLOW);
			} else {
				// A recycled view keeps its old background, so rows that fail the test must be
				// reset to transparent explicitly.
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			ImageView img_Avatar = (ImageView) view.findViewById(R.id.img_Avatar);
			img_Avatar.setImageResource(R.drawable.preferences_contact_list);

			final TextView shopcode = (TextView) view.findViewById(R.id.lbl_shopcode);
			TextView name = (TextView) view.findViewById(R.id.lbl_Name);

			// The shop name column is written into the lbl_shopcode label. The label is final so
			// the anonymous callback can capture it.
			_controller.getShop(String.valueOf(item.shop_Id), new ShopController.ForEach() {
				@Override
				public void Run(Cursor e) {
					int _shop_name = e.getColumnIndex("shop_name");
					shopcode.setText(e.getString(_shop_name));
				}
			});

			name.setText(item.data_check);

			return view;
		}
	}
}
