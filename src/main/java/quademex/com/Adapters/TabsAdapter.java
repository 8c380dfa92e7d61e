/*
 * Pairs each action-bar tab with a pager page through a TabInfo that is both the tab's tag and the
 * entry at the page's index in tabs. Swiping selects the matching tab, and picking a tab moves the
 * pager. The constructor attaches itself to the pager, so callers create it and then call addTab
 * once per page.
 */
package quademex.com.Adapters;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Keeps the action bar's tabs and the pager's pages in step: a tab per page, each page a fragment
 * made from its class and arguments.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	private final Context context;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	/**
	 * Entry i is page i; getCount and getItem read only this list.
	 */
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	public TabsAdapter(FragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		actionBar = activity.getActionBar();
		viewPager = pager;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args) {
		// One TabInfo object serves as tag and list entry, so onTabSelected can match by
		// reference.
		tab.setTag(new TabInfo(clss, args));
		tab.setTabListener(this);
		// Listed before the action bar gets the tab, because the action bar selects its first tab
		// as soon as it is added and onTabSelected must already find it here.
		tabs.add((TabInfo) tab.getTag());
		actionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		if (!Fragment.class.isAssignableFrom(info.clss))
			return new Fragment(); // an activity's tab (CurrentShopOverviewActivity) gets an empty page
		return Fragment.instantiate(context, info.clss.getName(), info.args);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		// This fires onTabSelected, which sets the pager to the page it already shows.
		actionBar.setSelectedNavigationItem(position);
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		for (int i = 0; i < tabs.size(); i++) {
			// Reference comparison: only the TabInfo made in addTab matches.
			if (tabs.get(i) == tab.getTag()) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
