/*
 * Builds a title-less swipe screen of result pages through WorkResultingPagerAdapter. An
 * attendance page is always added. When the session's position type is 2, three
 * ResultOverviewFragment pages follow, told apart by OVERTYPE 1, 2 and 3, and then a RIS page.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.WorkResultingPagerAdapter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.fragments.ResultAttendenceFragment;
import quademex.com.fragments.ResultOverviewFragment;
import quademex.com.fragments.ResultRISFragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

public class WorkResultingActivity extends SRSFragmentActivity {
	private WorkResultingPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// hide top bar
		setContentView(R.layout.activity_work_resulting);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		adapter = new WorkResultingPagerAdapter(this, pager);

		adapter.AddPage(ResultAttendenceFragment.class, getString( R.string.lbl_attendence),savedInstanceState);
		
		// overview and RIS pages for position type 2
		if(Session.getPositionType()==2){
			Bundle bDisplay=new Bundle();
			bDisplay.putInt("OVERTYPE", 1);
			Bundle bIssues=new Bundle();
			bIssues.putInt("OVERTYPE", 2);
			Bundle bPromo=new Bundle();
			bPromo.putInt("OVERTYPE", 3);
			adapter.AddPage(ResultOverviewFragment.class, "Display",bDisplay);
			adapter.AddPage(ResultOverviewFragment.class, "Issue",bIssues);
			adapter.AddPage(ResultOverviewFragment.class, "Promotion",bPromo);
			adapter.AddPage(ResultRISFragment.class, "RIS",savedInstanceState);
		}

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Only hands the fragment on to the superclass.
		super.onAttachFragment(fragment);
	}
}
