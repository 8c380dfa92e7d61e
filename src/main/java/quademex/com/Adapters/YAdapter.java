/*
 * Lets subclasses supply only the row view while the base class treats a null list as empty;
 * setData swaps the list and redraws.
 */
package quademex.com.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList that may be null; subclasses build each row in getViewItem.
 */
public abstract class YAdapter<T> extends BaseAdapter {
	private final Context context;
	private ArrayList<T> data;
	/**
	 * Made from the constructor's context for subclasses to inflate their rows.
	 */
	protected LayoutInflater Inflater;

	public YAdapter(Context context, ArrayList<T> data) {
		this.context = context;
		this.data = data;
		this.Inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing rather than failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewItem(position, convertView, parent);
	}

	public abstract View getViewItem(int position, View convertView, ViewGroup parent);
}
