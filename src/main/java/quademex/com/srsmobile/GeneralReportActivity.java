/*
 * The main report screen: it sets up the MenuList drawer with the general report layout, makes the
 * action bar home icon toggle the drawer, and fills listView1 through VipMenuAdapter.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.VipMenuAdapter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

public class GeneralReportActivity extends SRSFragmentActivity {
	private MenuList menuList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuList=new MenuList(this);
		// isMain is static, so it is set on the MenuList class before initMenu runs, not on this
		// instance.
		MenuList.isMain=true;
		menuList.initMenu(this,R.layout.activity_general_report,null);
		
		ActionBar actionBar=getActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_light));		
		ListView listView = (ListView) findViewById(R.id.listView1);	
		// The adapter instance is not kept; its constructor receives the ListView directly.
		new VipMenuAdapter(this, listView);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == android.R.id.home) {	
			menuList.ToggleMenu();
			handled=true;
		} else {
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Closes the drawer before the default back handling.
	 */
	public void onBackPressed() {		
		menuList.CloseMenu();
		super.onBackPressed();
	}
}
