/*
 * Builds a fixed main menu in a ListView and opens the screen that matches the tapped entry. The
 * constructor makes the adapter both the list's adapter and its click listener, then adds five
 * entries through AddMenu. Each entry is a MenuInfo holding a key, a title and an icon.
 * onItemClick switches on the entry's key: 1 opens AttendanceServerActivity, 2 opens
 * RisReportActivity, and 3 to 5 open ShopOverviewOnlineActivity with an OVERTYPE extra of 1, 2 or
 * 3.
 */
package quademex.com.Adapters;

import quademex.com.srsmobile.AttendanceServerActivity;
import quademex.com.srsmobile.R;
import quademex.com.srsmobile.RisReportActivity;
import quademex.com.srsmobile.ShopOverviewOnlineActivity;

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

public class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private final LayoutInflater lInflater;
	private final Context context;
	private final ArrayList<MenuInfo> Menus;
	private final ListView listView;
	
	public MenuAdapter(Context context,ListView listView)
	{
		this.Menus = new ArrayList<MenuAdapter.MenuInfo>();
		this.context = context;
		this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
		// The adapter is attached before entries exist. Each AddMenu call then notifies the list,
		// so it refreshes as entries arrive.
		this.listView.setAdapter(this);
		this.listView.setOnItemClickListener(this);
		
		// These keys are the values onItemClick switches on, so changing a key here needs a
		// matching case there.
		AddMenu(1, "Attendence", R.drawable.attendence_time);
		AddMenu(2, "Retail Index Survey", R.drawable.rislogo);
		AddMenu(3, "Display",  R.drawable.folder_image);
		AddMenu(4, "Issue", R.drawable.shop_issues);
		AddMenu(5, "Promotion",R.drawable.advertisment);
	}
	
	/**
	 * Entries are appended in call order and duplicate keys are allowed. Entries with the same key
	 * share an item id and open the same screen.
	 */
	public void AddMenu(int  menuKey,String menuTitle,int MenuIcon)
	{
		MenuInfo info = new MenuInfo(menuKey, menuTitle,MenuIcon);		
		this.Menus.add(info);
	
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
		// The item id is the menu key, not the position.
		return Menus.get(position).MenuKey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		if(view == null){
			// Inflating with the parent but attachToRoot false applies the list's layout
			// parameters without adding the view twice.
			view = lInflater.inflate(R.layout.activity_shoplist_item, parent,false);			
		}
		
		MenuInfo item = (MenuInfo) getItem(position);	
		ImageView avatar = (ImageView) view.findViewById(R.id.img_Avatar);
		
		// An icon of 0 or below falls back to the home drawable.
		if(item.MenuIcon > 0)
		{
			avatar.setImageResource(item.MenuIcon);
		}else
		{
			
			avatar.setImageResource(R.drawable.home);
		}		
		TextView shopcode = (TextView) view.findViewById(R.id.lbl_shopcode);			
		TextView name = (TextView) view.findViewById(R.id.lbl_Name);
		
		// The title goes into the first label and the description into the second. Entries built
		// with the three-argument constructor have a null description, which leaves that label
		// blank.
		shopcode.setText(item.getMenuTitle());
		name.setText(item.MenuDescription);		
		
		return view;
	}

	public static final class MenuInfo{
		
		private final int MenuKey;
		private final String MenuTitle;
		private final int MenuIcon;
		private final String MenuDescription;
		
		public int getMenuKey() {
			return MenuKey;
		}
		
		public int getMenuIcon(){
			return MenuIcon;
		}

		public String getMenuTitle()
		{
			return MenuTitle;
		}
		
		public MenuInfo(int key,String title, int menuIcons){
			this.MenuKey = key;
			this.MenuTitle = title;
			this.MenuIcon = menuIcons;
			this.MenuDescription = null;
		}
		

		
		public MenuInfo(int key,String title,String desc,int menuIcons)
		{
			this.MenuKey = key;
			this.MenuTitle = title;
			this.MenuIcon = menuIcons;
			this.MenuDescription = desc;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paren, View view, int position, long id) {
		
		MenuInfo info = (MenuInfo) getItem(position);	
		
		// A key with no case opens nothing.
		switch(info.MenuKey)
		{
		
		case 1:
		{
			Intent it = new Intent(context,AttendanceServerActivity.class);
			context.startActivity(it);
			break;
			
		}
		case 2:
		{
			Intent intent = new Intent(context, RisReportActivity.class);
			context.startActivity(intent);
			break;
		}
		case 3:
		{
			Intent intent = new Intent(context, ShopOverviewOnlineActivity.class);
			intent.putExtra("OVERTYPE", 1);			
			context.startActivity(intent);
			break;
		}
		case 4:{
			Intent intent = new Intent(context, ShopOverviewOnlineActivity.class);
			intent.putExtra("OVERTYPE", 2);
			context.startActivity(intent);
			break;
		}
		// This is the last case, so it needs no break.
		case 5:{
			Intent intent = new Intent(context, ShopOverviewOnlineActivity.class);
			intent.putExtra("OVERTYPE", 3);
			context.startActivity(intent);
		}
		}
	}
	
	
}
