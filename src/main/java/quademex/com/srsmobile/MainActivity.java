/*
 * Sends users whose position type is not 1 or 2 to GeneralReportActivity and closes. For the
 * others it builds the screen through MenuList, turns the home button into the side-menu toggle
 * and fills the division spinner from CategoryController. Picking a division writes its id to
 * shared preferences under "Division", and loadCategory reads it back on the next start.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.MenuAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.Category;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.Utility;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Home of the field staff: the main menu, the division the other screens work on (saved as
 * "Division") and the side menu. Managers (positions other than 1 and 2) go on to their reports.
 */
public class MainActivity extends SRSFragmentActivity {
	private MenuList menuList;
	private Spinner spnCate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent class may already have finished this screen, in which case nothing is built.
		if (isFinishing())
			return;
		if (Session.getPositionType() != 1 && Session.getPositionType() != 2) {
			startActivity(new Intent(this, GeneralReportActivity.class));
			finish();
			return;
		}
		// Static flag, set before MenuList is made.
		MenuList.isMain = true;
		menuList = new MenuList(this);
		// Sets the layout, so the views looked up below exist only after this call.
		menuList.initMenu(this, R.layout.activity_main, null);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The home icon is replaced by the overflow image because it opens the side menu.
		actionBar.setIcon(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_light));
		new MenuAdapter(this, (ListView) findViewById(R.id.listView1));

		spnCate = (Spinner) findViewById(R.id.spnDivision);
		// Filled and the saved choice restored before the listener is attached below.
		loadCategory();
		spnCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				Utility.SpinderSource source = (Utility.SpinderSource) spnCate.getSelectedItem();
				// The id came from cate_Id as text, so parsing it gives the same number; commit
				// writes it at once.
				Session.getSharedEdit().putInt("Division", Integer.parseInt(source.get_id())).commit();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * The user's divisions, with the one chosen before selected.
	 */
	private void loadCategory() {
		ArrayList<Category> datas = new CategoryController(this).ByUser(Session.getUserID());
		// With no divisions the spinner keeps no adapter and nothing is saved.
		if (datas == null || datas.size() == 0)
			return;
		Utility.SpinderSource[] sources = new Utility.SpinderSource[datas.size()];
		for (int i = 0; i < datas.size(); i++) {
			sources[i] = new Utility().getSpinderSource();
			sources[i].set_id(String.valueOf(datas.get(i).cate_Id));
			sources[i].set_name(datas.get(i).cate_name);
		}
		spnCate.setAdapter(new Utility().getSpinAdapter(this, R.layout.spinder_item, sources));
		// -1 stands for no division saved yet.
		setSelectedItem(spnCate, String.valueOf(Session.getShared().getInt("Division", -1)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home toggles the side menu instead of going up.
			menuList.ToggleMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The menu closes and the screen still goes back on the same press.
		menuList.CloseMenu();
		super.onBackPressed();
	}
}
