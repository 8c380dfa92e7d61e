/*
 * Pages through fragments created by reflection, each from a class, a title and arguments. The
 * adapter attaches itself to the pager when it is built. AddPage appends pages, and ClearPagers
 * removes them together with the fragments already made for them.
 */
package quademex.com.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {


    /**
     * Pages in the order they were added; a position in this list is the pager position and the
     * index used in the fragment tags.
     */
    private final ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();
    private final Context context;
    private final ViewPager pager;
	
	public ViewPagerAdapter(FragmentActivity activity, ViewPager viewPaper) {
		super(activity.getSupportFragmentManager());
		context = activity;
		pager = viewPaper;
		viewPaper.setAdapter(this);
	}
	/**
	 * Clears every page. The pager lets go of the pages it shows, and the fragments
	 * FragmentPagerAdapter keeps under their positions are removed, so pages added later are made
	 * anew.
	 */
	public void ClearPagers(){
		int count = mPages.size();
		mPages.clear();
		notifyDataSetChanged();
		FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < count; i++) {
			Fragment fragment = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
			if (fragment != null)
				ft.remove(fragment);
		}
		ft.commit();
		fm.executePendingTransactions();
	}

	@Override
	public int getItemPosition(Object object) {
		// While there are no pages, every shown page is reported as gone, so the pager destroys
		// them after ClearPagers; once pages exist, items keep their place.
		return mPages.isEmpty() ? POSITION_NONE : POSITION_UNCHANGED;
	}

	public void AddPage(Class<? extends Fragment> _clss, String _Title, Bundle _args) {
        PageInfo mMainTaiInfo = new PageInfo(_clss, _Title, _args);
        mPages.add(mMainTaiInfo);
        notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		
		PageInfo info = mPages.get(position);
		// The stored arguments are copied into a new Bundle before "Title" is added, so the page's
		// own Bundle is left unchanged and every fragment also receives its title.
		Bundle bundle = new Bundle();
		
		if(info.args != null)
			bundle = new Bundle(info.args);
		bundle.putString("Title", info.Title);
		
		// Fragment.instantiate creates the fragment by reflection, so the class needs a public
		// no-argument constructor.
		return Fragment.instantiate(context, info.clss.getName(), bundle);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A position past the end gives the fallback "Data null".
		return mPages == null || mPages.size() ==0 || mPages.size() <= position ? "Data null" : mPages.get(position).Title;
	}

	@Override
	public int getCount() {
		return mPages == null || mPages.size() ==0 ? 0 : mPages.size();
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
