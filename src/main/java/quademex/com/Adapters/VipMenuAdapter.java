/*
 * Builds a fixed menu of seven entries in a ListView and opens a screen for the entry tapped. The
 * constructor makes the adapter the list's adapter and its item-click listener, then adds the
 * entries. Each entry has a key, a title and an icon. The key, not the list position, is the item
 * id and picks the activity to start.
 */
package quademex.com.Adapters;

import quademex.com.srsmobile.DashboardReportWeeklyActivity;
import quademex.com.srsmobile.DashboardReportWeeklyFTVSellOutActivity;
import quademex.com.srsmobile.DashboardReportWeeklyFTVShelfShareActivity;
import quademex.com.srsmobile.MessagesSelloutReportByValuesActivity;
import quademex.com.srsmobile.MessagesSelloutWeeklyNationwideActivity;
import quademex.com.srsmobile.R;
import quademex.com.srsmobile.ShopListActivity;
import quademex.com.srsmobile.Vip_AttendaceActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class VipMenuAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener {
	
	private final Context context;
	private final LayoutInflater lInflater ;
	private final ArrayList<MenuInfo> Menus = new ArrayList<MenuInfo> ();
	private final ListView listView;
	
	public VipMenuAdapter(Context _context, ListView _listView) {
		context = _context;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = _listView;
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
		
		// List order differs from key order: position 1, "Weekly Sell-Out", has key 4 and opens
		// MessagesSelloutWeeklyNationwideActivity.
		AddMenu(1, "Attendance", R.drawable.attendence_time);
		AddMenu(4, "Weekly Sell-Out", R.drawable.ic_report);
		AddMenu(2, "Monthly Sell-Out", R.drawable.ic_report);
		AddMenu(0, "Shop List", R.drawable.ic_shops);
		AddMenu(3, "Weekly Dashboard", R.drawable.ic_chart);
		AddMenu(5, "FTV Shelf Share", R.drawable.ic_chart);
		AddMenu(6, "FTV Sell-Out", R.drawable.ic_chart);
	}
	
	/**
	 * Each call appends one entry and refreshes the list; keys are not checked for duplicates.
	 */
	public void AddMenu(int _MenuKey, String _MenuTitle, int _MenuIcon) {
		MenuInfo info = new MenuInfo(_MenuKey, _MenuTitle, _MenuIcon);
		Menus.add(info);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Menus.size();
	}

	@Override
	public Object getItem(int position) {
		return Menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the menu key, so it stays with its entry however the list is ordered.
		return Menus.get(position).MenuKey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View result = convertView;
		
		// A recycled row is reused; the icon and both texts are set again below.
		if(result == null)
			result = lInflater.inflate(R.layout.activity_shoplist_item, parent, false);
		
		MenuInfo item = (MenuInfo) getItem(position);
		
		ImageView avatar = (ImageView)result.findViewById(R.id.img_Avatar);
		
		// An icon id of 0 or less falls back to the home drawable.
		if(item.MenuIcon > 0)
			avatar.setImageResource(item.MenuIcon);
		else
			avatar.setImageResource(R.drawable.home);

		TextView shopcode = (TextView)result.findViewById(R.id.lbl_shopcode);
		TextView name = (TextView)result.findViewById(R.id.lbl_Name);

		// The title goes into the lbl_shopcode view and the description into lbl_Name; an entry
		// made with the three-argument constructor has a null description.
		shopcode.setText(item.getMenuTitle());
		name.setText(item.MenuDescription);
		
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		MenuInfo info = (MenuInfo) getItem(position);
		
		// Dispatch is by MenuKey, so a key without a case here does nothing when clicked.
		switch (info.MenuKey) {
			case 0:
				Intent it1 = new Intent(context, ShopListActivity.class);
				context.startActivity(it1);
				break;
				
			case 1:
				Intent it = new Intent(context, Vip_AttendaceActivity.class);
				context.startActivity(it);
				
				break;
				
			case 2:
				Intent it2 = new Intent(context, MessagesSelloutReportByValuesActivity.class);
				context.startActivity(it2);
				break;
				
			case 3:
				Intent it3 = new Intent(context, DashboardReportWeeklyActivity.class);
				context.startActivity(it3);
				break;
				
			case 4:
				Intent it4= new Intent(context, MessagesSelloutWeeklyNationwideActivity.class);
				context.startActivity(it4);
				break;
				
			case 5:
				Intent it8= new Intent(context, DashboardReportWeeklyFTVShelfShareActivity.class);
				context.startActivity(it8);
				break;
				
			case 6:
				Intent it9= new Intent(context, DashboardReportWeeklyFTVSellOutActivity.class);
				context.startActivity(it9);
				break;
				
			default:
				break;
				
		}
		
	}

	/**
	 * Immutable menu entry; only the four-argument constructor also sets a description.
	 */
	public static final class MenuInfo {
		private final int MenuKey;
		private final String MenuTitle;
		private final int MenuIcon;
		private final String MenuDescription;
		
		public int getMenuKey() {
			return MenuKey;
		}

		public int getMenuIcon() {
			return MenuIcon;
		}


		public String getMenuTitle() {
			return MenuTitle;
		}


		public MenuInfo(int _MenuKey, String _MenuTitle, int _MenuIcon) {
			MenuKey = _MenuKey;
			MenuTitle = _MenuTitle;
			MenuIcon = _MenuIcon;
			MenuDescription = null;
		}

		public MenuInfo(int _MenuKey, String _MenuTitle, String _MenuDescription, int _MenuIcon) {
			MenuKey = _MenuKey;
			MenuTitle = _MenuTitle;
			MenuIcon = _MenuIcon;
			MenuDescription = _MenuDescription;
		}
	}
}
