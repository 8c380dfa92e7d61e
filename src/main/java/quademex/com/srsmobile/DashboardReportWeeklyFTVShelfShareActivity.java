package quademex.com.srsmobile;

import quademex.com.Adapters.ViewPagerAdapter;
import quademex.com.controls.vip.DashboardReportWeeklyFTVShelfShareFragment;
import quademex.com.core.SRSFragmentActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Window;

/**
 * FTV shelf share of the last four weeks: hosts DashboardReportWeeklyFTVShelfShareFragment, whose
 * arguments are the caller's extras (shop_code when a shop is given). The FTV sell-out screen
 * extends it with its own layout and page.
 */
public class DashboardReportWeeklyFTVShelfShareActivity extends SRSFragmentActivity {
	/**
	 * Subclasses replace these three in their constructor, before onCreate reads them.
	 */
	protected int layout = R.layout.activity_dashboard_report_weekly_ftvshelfshare;
	protected Class<? extends Fragment> page = DashboardReportWeeklyFTVShelfShareFragment.class;
	protected String pageTitle = "FTV Shelf Share";
	private ViewPager pager;
	private ViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because a window feature can't be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		
		// The fragment copies its arguments for every request, so they must not be null.
		Bundle args = new Bundle();
		if(getIntent().getExtras() != null)
			args = new Bundle(getIntent().getExtras());
		
		pager =(ViewPager)findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(this, pager);
		adapter.AddPage(page, pageTitle, args);
		// Only one page is added, so it sits at index 0.
		pager.setCurrentItem(0);
	}
}
