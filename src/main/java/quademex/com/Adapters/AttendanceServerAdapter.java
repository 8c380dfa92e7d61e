/*
 * Lists attendance check records, one row per AttendanceInfo, reusing recycled row views. getView
 * labels each row [IN] or [OUT] from the record type and shows shop code and name, coordinates,
 * check time and user name. It also passes the record's image URL to an ImageLoader along with the
 * row's image view.
 */
package quademex.com.Adapters;

import quademex.com.entities.AttendanceInfo;
import quademex.com.fragments.ImageLoader;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AttendanceServerAdapter extends BaseAdapter {
	private ArrayList<AttendanceInfo> arrAtt =new ArrayList<AttendanceInfo>();
	private final Context context;
	private final LayoutInflater inflater;
	private int id_viewResouces;
	
	public AttendanceServerAdapter( final Context context, int idview,final ArrayList<AttendanceInfo> Input) {
		this.context = context;
		this.arrAtt = Input;
		this.id_viewResouces= idview;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	@Override
	public int getCount() {
		return arrAtt == null? 0:arrAtt.size();
	}

	@Override
	public Object getItem(int position) {
		return (arrAtt == null?null:arrAtt.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The item id is the shop id, so several records for one shop share an id. It is -1 when
		// the list is null.
		return (arrAtt == null? -1:arrAtt.get(position).getShop_Id());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AttendanceInfo item = (AttendanceInfo) getItem(position);

		if (item == null) {
			return null;
		}

		View vi = convertView;

		if (vi == null) {
			vi = inflater.inflate(R.layout.activity_attendence_listitem, null);
		}
		ImageView imgAtt = (ImageView) vi.findViewById(R.id.imageView1);
		TextView lblShopCode = (TextView) vi.findViewById(R.id.textView1);
		TextView lblShopName = (TextView) vi.findViewById(R.id.textView2);
		TextView lblLatitude = (TextView) vi.findViewById(R.id.textView3);
		TextView lblLongitude = (TextView) vi.findViewById(R.id.textView4);
		TextView lblTime = (TextView) vi.findViewById(R.id.textView5);
		TextView lblUsername = (TextView) vi.findViewById(R.id.txtEmpName);

		String inOut;
		// Type 0 means IN and any other type means OUT. A type of 1 with shop code S01 reads
		// "[OUT] S01".
		if (item.getType() == 0) {
			inOut = "[IN] ";
		} else
			inOut = "[OUT] ";
		
		lblShopCode.setText(inOut + item.getShop_code());
		lblShopName.setText(item.getShop_name());
		lblLatitude.setText("Latitude " + String.valueOf(item.getLatitude()));
		lblLongitude.setText("Longitude "+ String.valueOf(item.getLongitude()));
		// Every "T" is replaced, turning a value shaped like yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd
		// HH:mm:ss.
		lblTime.setText(item.getCheck_date().replace("T", " "));

		// A new ImageLoader is created on every bind of a row.
		ImageLoader imgLoader = new ImageLoader(context);
		imgLoader.DisplayImage(item.getImage_url(), imgAtt);

		lblUsername.setText(item.getUser_name());
		
		return vi;
	}

}
