/*
 * Fills the list_row layout from one map per row and loads its picture through ImageLoader. The
 * working table is rebuilt on each call because rows are reused by the list view.
 */
package quademex.com.fragments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import quademex.com.srsmobile.R;

/**
 * Rows of employees: name, mobile, position, photo and the week's plan (Mon to Sun, ";"-joined).
 */
public class LazyAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * Each map is read by the keys title, artist, duration, thumb_url and working.
	 */
	private final ArrayList<HashMap<String, String>> data;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
		this.inflater = LayoutInflater.from(activity);
		// One loader per adapter; its download threads are shared with every other loader.
		this.imageLoader = new ImageLoader(activity);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.list_row, parent, false);
		HashMap<String, String> item = data.get(position);
		((TextView) view.findViewById(R.id.title)).setText(item.get("title"));
		((TextView) view.findViewById(R.id.artist)).setText(item.get("artist"));
		((TextView) view.findViewById(R.id.duration)).setText(item.get("duration"));
		imageLoader.DisplayImage(item.get("thumb_url"), (ImageView) view.findViewById(R.id.list_image));
		TableLayout working = (TableLayout) view.findViewById(R.id.tblWorking);
		// A reused row still holds the previous item's cells, so they are cleared first.
		working.removeAllViews();
		TableRow row = new TableRow(activity);
		// The -1 limit keeps trailing empty days: "A;;B;" gives four cells, the second and fourth
		// empty, where the default split would drop the last one.
		for (String day : item.get("working").split(";", -1)) {
			TextView cell = new TextView(activity);
			cell.setText(day);
			cell.setPadding(4, 0, 4, 0);
			row.addView(cell);
		}
		working.addView(row);
		return view;
	}
}
