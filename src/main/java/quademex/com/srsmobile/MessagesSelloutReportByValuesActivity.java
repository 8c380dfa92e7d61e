package quademex.com.srsmobile;

import quademex.com.fragments.MessagesSelloutReportRegionByValuesFragment;
import quademex.com.libraries.URL;

/**
 * Monthly sell-out by values: division, year and month are picked, the caller's extras (e.g.
 * shop_code, weekOfYear) go along, and the reply is shown by MessagesSelloutReportRegionByValuesFragment.
 */
public class MessagesSelloutReportByValuesActivity extends DashboardReportWeeklyActivity {

	/**
	 * Inherits DashboardReportWeeklyActivity, but the period picked here is a month; periodKey
	 * names the request parameter that carries it.
	 */
	public MessagesSelloutReportByValuesActivity() {
		layout = R.layout.activity_messages_sellout_reportbyvalues;
		url = URL.MessagesSelloutReport;
		code = 1004;
		periodKey = "month";
		periodName = "Month ";
		// One period per month, twelve in all.
		periods = 12;
		page = MessagesSelloutReportRegionByValuesFragment.class;
		pageTitle = "Sell-out report by values";
	}
}
