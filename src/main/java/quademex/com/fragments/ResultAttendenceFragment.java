/*
 * Shows the current user's attendance records, taken from AttendenceController.ByUser, as a list.
 * Each row shows in/out and shop, coordinates and time, plus a preview of the stored photo made by
 * Helper.
 */
package quademex.com.fragments;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.AttendenceController;
import quademex.com.core.Helper;
import quademex.com.core.YFragment;
import quademex.com.entities.AttendanceInfo;
import quademex.com.srsmobile.R;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ResultAttendenceFragment extends YFragment {
	private ImageAdapter adapter=null;
	private AttendenceController controller = null;
	private ArrayList<AttendanceInfo> dataAttendance = null;
	private Helper helper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_attendence, container,false);
		helper = new Helper(getActivity());
		controller = new AttendenceController(getActivity());
		// The data is loaded once per view creation, so the list shows records that existed when
		// the view was inflated.
		dataAttendance = controller.ByUser(Session.getUserID());
		adapter = new ImageAdapter(getActivity(), dataAttendance);
		ListView listView1 = (ListView) v.findViewById(R.id.listView1);
		listView1.setAdapter(adapter);
		return v;
	}

	public class ImageAdapter extends YAdapter<AttendanceInfo> {
		public ImageAdapter(Context context, ArrayList<AttendanceInfo> data) {
			super(context, data);
		}

		@Override
		public View getViewItem(int position, View convertView,
				ViewGroup parent) {

			AttendanceInfo item = getItem(position);

			// A missing item yields no row view at all.
			if (item == null) {
				return null;
			}

			if (convertView == null) {
				convertView = Inflater.inflate(
						R.layout.activity_attendence_listitem, parent, false);
			}

			TextView shop_code = (TextView) convertView
					.findViewById(R.id.textView1);
			// A type of 0 is shown as "[IN]: ", and any other value as "[OUT]: ". For example,
			// type 1 with shop code "A12" reads "[OUT]: A12".
			shop_code.setText(((item.type==0)?"[IN]: ":"[OUT]: ") + item.shop_code);

			TextView shop_name = (TextView) convertView
					.findViewById(R.id.textView2);
			shop_name.setText(item.shop_name);

			TextView lat = (TextView) convertView.findViewById(R.id.textView3);
			lat.setText("Latitude: " + item.latitude);
			
			TextView log = (TextView) convertView.findViewById(R.id.textView4);
			log.setText("Longitude: " + item.longitude);
			
			TextView date = (TextView) convertView.findViewById(R.id.textView5);
			date.setText("Time: " + item.time);


			ImageView img = (ImageView) convertView
					.findViewById(R.id.imageView1);
			
			// ImagePreview returns a string that is parsed as a URI. A failure for one row is
			// logged and does not stop the row from being returned.
			try{
				img.setImageURI(Uri.parse(helper.ImagePreview(new File(item.image_url),200)));
				
			}catch(Exception ex){
				Log.e("Attendence", ex.getMessage(),ex);
			}
			
			

			return convertView;

		}
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
}
