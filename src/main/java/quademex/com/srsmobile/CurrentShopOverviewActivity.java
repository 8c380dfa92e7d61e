/*
 * Tabbed shop overview screen opened with the extras cate_id, shop_code and OVERVIEW. OVERVIEW
 * picks the title: 1 Display, 2 Issue, 3 Promotion, and any other value leaves it unchanged. The
 * content is a ViewPager driven by a TabsAdapter that links two action bar tabs to
 * ListImageActivity and ShopCreateDisplayActivity. onSaveInstanceState stores the selected tab
 * under "tab", and onCreate restores it.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.TabsAdapter;
import quademex.com.core.SRSFragmentActivity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

public class CurrentShopOverviewActivity extends SRSFragmentActivity {

	private int OVERTYPE = 1;
	private int Cate_ID = -1;
	private String Shop_Code = null;

    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// The activity must be started with extras; getInt gives 0 for a missing key, so a missing
		// OVERVIEW falls to the default case.
		Bundle data = i.getExtras();
		Cate_ID = data.getInt("cate_id");
		Shop_Code = data.getString("shop_code",null);
		OVERTYPE = data.getInt("OVERVIEW");
		
		switch (OVERTYPE) {
		case 1:
			getActionBar().setTitle("Display");
			break;
		case 2:
			getActionBar().setTitle("Issue");
			break;
		case 3:
			getActionBar().setTitle("Promotion");
			break;
		default:
			break;
		}

        mViewPager = new ViewPager(this);
        // The pager is given a view id, which fragment-based pager adapters use to tag their
        // pages.
        mViewPager.setId(R.id.layout_root);
        setContentView(mViewPager);

        mTabsAdapter = new TabsAdapter(this, mViewPager);
        
        final ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // This clears DISPLAY_SHOW_TITLE, so the title set above is hidden while the bar shows
        // tabs.
        bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);

        mTabsAdapter.addTab(bar.newTab().setText("Display"), ListImageActivity.class, null);
        mTabsAdapter.addTab(bar.newTab().setText("Create Display"), ShopCreateDisplayActivity.class, null);

        if (savedInstanceState != null) {
            // Returns to the tab index saved in onSaveInstanceState, or the first tab if none was
            // stored.
            bar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
    }
}
