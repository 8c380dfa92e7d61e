package quademex.com.srsmobile;

import quademex.com.fragments.MessagesSelloutReportRegionByValuesFragment;
import quademex.com.libraries.URL;

/**
 * Weekly sell-out nationwide: division, year and week are picked as on the weekly dashboard and
 * the reply is shown by MessagesSelloutReportRegionByValuesFragment.
 */
public class MessagesSelloutWeeklyNationwideActivity extends DashboardReportWeeklyActivity {

	/**
	 * Sets neither periods nor periodName, so it keeps the weekly values of
	 * DashboardReportWeeklyActivity.
	 */
	public MessagesSelloutWeeklyNationwideActivity() {
		layout = R.layout.activity_messagesselloutweeklybynationwide;
		url = URL.MessagesSelloutWeeklyNationwide;
		code = 1005;
		periodKey = "week";
		page = MessagesSelloutReportRegionByValuesFragment.class;
		pageTitle = "Weekly sell-out nationwide";
	}
}
