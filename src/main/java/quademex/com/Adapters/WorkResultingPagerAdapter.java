/*
 * Pages through fragments created by reflection from the class, title and argument Bundle given to
 * AddPage. The adapter attaches itself to the pager when it is built, and its page-change
 * callbacks do nothing.
 */
package quademex.com.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class WorkResultingPagerAdapter extends FragmentPagerAdapter
		implements ViewPager.OnPageChangeListener{

    /**
     * Pages in the order they were added; a position indexes this list directly.
     */
    private final ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();
    private final Context context;
	
	public WorkResultingPagerAdapter(FragmentActivity activity, ViewPager viewPaper) {
		super(activity.getSupportFragmentManager());
		context = activity;
		viewPaper.setAdapter(this);
	}

	/**
	 * Each call appends a page and tells the pager, which asks getItem for that page when it needs
	 * it.
	 */
	public void AddPage(Class<? extends Fragment> _clss, String _Title, Bundle _args) {
        PageInfo mMainTaiInfo = new PageInfo(_clss, _Title, _args);
        mPages.add(mMainTaiInfo);
        notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		
		PageInfo info = mPages.get(position);
		
		// The stored Bundle is passed on as it is, even when null, and Fragment.instantiate needs
		// the class to have a public no-argument constructor.
		return Fragment.instantiate(context, info.clss.getName(), info.args);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is read straight from the list, so position must be below getCount.
		return mPages.get(position).Title;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	static final class PageInfo {
		private final String Title;
		private final Bundle args;
		private final Class<? extends Fragment> clss;
		
		PageInfo(Class<? extends Fragment> _clss, String _Title, Bundle _args) {
			Title = _Title;
			args = _args;
			clss = _clss;
		}
	}

}
