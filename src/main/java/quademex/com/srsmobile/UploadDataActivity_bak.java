/*
 * Shows upload results in five action-bar tabs backed by a ViewPager, with TabsAdapter linking
 * each tab to a fragment class and its arguments. The last three tabs share
 * OverviewUploadResultFragment and differ only in the OVERVIEW value: 1 for Display, 2 for Issues
 * and 3 for Promotion.
 */
package quademex.com.srsmobile;

import quademex.com.core.SRSFragmentActivity;
import quademex.com.Adapters.TabsAdapter;
import quademex.com.fragments.AttendenceUploadResultFragment;
import quademex.com.fragments.OverviewUploadResultFragment;
import quademex.com.fragments.RISUploadResultFragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

/**
 * Tabbed layout with one results fragment per upload type.
 */
public class UploadDataActivity_bak extends SRSFragmentActivity {

	private TabsAdapter pagerAdapter;
	private ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_data_upload_bak);
		
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new TabsAdapter(this, pager);
		
		ActionBar tabs = getActionBar();
		// The tabs show only in this navigation mode, so it is set before any tab is added.
		tabs.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		pagerAdapter.addTab(tabs.newTab().setText("RIS Survey"), RISUploadResultFragment.class,null);
		pagerAdapter.addTab(tabs.newTab().setText("Attendence"), AttendenceUploadResultFragment.class, null);
		
		// Each tab gets a new Bundle, so the OVERVIEW values are never shared between fragments.
		Bundle disBundle = new Bundle();
		disBundle.putInt("OVERVIEW", 1);
		pagerAdapter.addTab(tabs.newTab().setText("Display"), OverviewUploadResultFragment.class, disBundle);
		
		Bundle issBundle = new Bundle();
		issBundle.putInt("OVERVIEW", 2);
		pagerAdapter.addTab(tabs.newTab().setText("Issues"), OverviewUploadResultFragment.class, issBundle);
		
		Bundle proBundle = new Bundle();
		proBundle.putInt("OVERVIEW", 3);
		pagerAdapter.addTab(tabs.newTab().setText("Promotion"), OverviewUploadResultFragment.class, proBundle);
	}

}
