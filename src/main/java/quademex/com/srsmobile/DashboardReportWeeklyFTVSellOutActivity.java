package quademex.com.srsmobile;

import quademex.com.controls.vip.DashboardReportWeeklyFTVSellOutFragment;

/**
 * FTV sell-out of the last five weeks: hosts DashboardReportWeeklyFTVSellOutFragment, whose
 * arguments are the caller's extras (shop_code when a shop is given).
 */
public class DashboardReportWeeklyFTVSellOutActivity extends DashboardReportWeeklyFTVShelfShareActivity {

	/**
	 * Set in the constructor so that the parent's onCreate, which reads these fields, builds this
	 * screen instead.
	 */
	public DashboardReportWeeklyFTVSellOutActivity() {
		layout = R.layout.activity_dashboard_report_weekly_ftvsellout;
		page = DashboardReportWeeklyFTVSellOutFragment.class;
		pageTitle = "FTV Sell-Out";
	}
}
