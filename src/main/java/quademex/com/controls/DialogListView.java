/*
 * A cancelable dialog that lists string maps, one row per map, with each row showing the map's
 * "Text" value. Tapping a row stores that map as the selected item and then passes the click on to
 * the optional listener given at construction. The ListView and its adapter are only built in
 * onCreate, so get_adapter returns null until the dialog has been created.
 */
package quademex.com.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogListView extends Dialog
{
	/**
	 * Stays null until the first row tap; it is set before the caller's listener runs, so that
	 * listener can read the new value through getSelectedItem.
	 */
	public HashMap<String, String> SelectedItem = null;
	private final Context context;
	private final ArrayList<HashMap<String, String>> items;
	private final OnItemClickListener Listener;
	private DialogAdapter _adapter;
	private String title;

	public HashMap<String, String> getSelectedItem()
	{
		return SelectedItem;
	}

	public DialogListView(Context context, ArrayList<HashMap<String, String>> items,
			String title, OnItemClickListener Listener)
	{
		super(context);
		this.items = items;
		this.Listener = Listener;
		this.title = title;
		this.context = context;
	}

	public DialogAdapter get_adapter()
	{
		return _adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView lv = new ListView(getContext());
		lv.setPadding(10, 10, 10, 50);
		this.setContentView(lv);
		// Built here rather than in the constructor, which is why get_adapter returns null before
		// the dialog is shown.
		_adapter = new DialogAdapter();
		lv.setAdapter(_adapter);

		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stored before forwarding so the listener sees this row, not the previous one.
				SelectedItem = (HashMap<String, String>) _adapter.getItem(position);
				if (Listener != null)
				{
					Listener.onItemClick(parent, view, position, id);
				}
			}
		});
		this.setTitle(title);
		this.setCancelable(true);
	}

	public class DialogAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// A null list is shown as an empty list rather than failing.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are assumed to be TextViews created by this branch.
			if (convertView == null)
			{
				convertView = new TextView(context);
				convertView.setPadding(5, 5, 5, 5);
			}
			HashMap<String, String> item = (HashMap<String, String>) getItem(position);
			((TextView)convertView).setText(item.get("Text"));
			return convertView;
		}

	}
}
