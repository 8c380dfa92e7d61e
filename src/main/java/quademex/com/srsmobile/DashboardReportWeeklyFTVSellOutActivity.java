package quademex.com.srsmobile;

import quademex.com.Adapters.ViewPagerAdapter;
import quademex.com.controls.vip.DashboardReportWeeklyFTVSellOutFragment;
import quademex.com.core.SRSFragmentActivity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

/**
 * FTV sell-out of the last five weeks: hosts DashboardReportWeeklyFTVSellOutFragment, whose
 * arguments are the caller's extras (shop_code when a shop is given).
 */
public class DashboardReportWeeklyFTVSellOutActivity extends SRSFragmentActivity {
	private ViewPager pager;
	private ViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dashboard_report_weekly_ftvsellout);
		
		// The fragment copies its arguments for every request, so they must not be null.
		Bundle args = new Bundle();
		if(getIntent().getExtras() != null)
			args = new Bundle(getIntent().getExtras());
		
		pager =(ViewPager)findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(this, pager);
		adapter.AddPage(DashboardReportWeeklyFTVSellOutFragment.class, "FTV Sell-Out", args);
		pager.setCurrentItem(0);
	}
}
