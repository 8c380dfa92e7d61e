/*
 * Pages through lists of survey answers, one fragment per page, and stops the user leaving a page
 * while any answer on it is unfilled. AddPage stores each page as a title, arguments and an answer
 * list, and getItem and instantiateItem hand each fragment the answers of its page. The
 * constructor makes the adapter the ViewPager's adapter and page-change listener. onPageScrolled
 * keeps currentPage, which returnDatePage and the paging check both read, and onPageSelected puts
 * the page title on the action bar. When isView is true, no check is made.
 */
package quademex.com.Adapters;

import quademex.com.controller.AnswerController;
import quademex.com.entities.AnswerInfo;
import quademex.com.srsmobile.R;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RISFragmentPagerAdapter
		extends FragmentPagerAdapter
		implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	
	/**
	 * Pages in the order they were added; an index into this list is both the pager position and
	 * the value held in currentPage.
	 */
	private final ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();
	private final Context mContext;
	private final ViewPager mViewPager;
	private final ActionBar mActionBar;
	private final AnswerController controller;
	/**
	 * Index of the page the user is on, as last accepted by onPageScrolled; it starts at 0 to
	 * match setCurrentItem(0) in the constructor.
	 */
	private int currentPage = 0;
	private final Toast toast;
	private int questionId = 0, CateId= 0,ShopId= 0;
	/**
	 * When true the pages are only viewed, and moves between pages are never checked.
	 */
	private boolean isView=false;
	
	
	public RISFragmentPagerAdapter(FragmentActivity activity, ViewPager pager, int _QuestionId, int _CateId, int _ShopId, boolean _isView) {
		super(activity.getSupportFragmentManager());
		
		mContext = activity;
		controller = new AnswerController(mContext);
		mActionBar = activity.getActionBar();
		mActionBar.setDisplayUseLogoEnabled(false);
		mViewPager = pager;
		mViewPager.setAdapter(this);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(this);
		questionId = _QuestionId;
		CateId= _CateId;
		ShopId=_ShopId;
		isView = _isView;
		// The toast is built once with a custom layout and shown again each time a move is
		// blocked.
		toast = new Toast(mContext);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.viewtoast,null,false);
		TextView txtMessage = (TextView)layout.findViewById(R.id.txt_content);
		txtMessage.setText("Vui lòng điền đầy đủ thông tin trước khi chuyển trang.");
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		
	}
	/**
	 * Returns the answer list of the current page, or null when no page has been added.
	 */
	public ArrayList<AnswerInfo> returnDatePage() {
		return mPages == null || mPages.size() == 0 ? null : mPages.get(currentPage).answers;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void AddPage(String _Title, Bundle _args, ArrayList<AnswerInfo> _answers) {


        // A page with a null or empty title, or with no answers, is dropped without notice, so the
        // page count can be lower than the number of calls.
        if(_Title != null && !_Title.isEmpty() && _answers != null && _answers.size() > 0) {
            PageInfo mMainTaiInfo = new PageInfo(_Title, _args, _answers);
            mPages.add(mMainTaiInfo);
            notifyDataSetChanged();
        }
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Shows a 1-based counter: position 0 of 3 pages gives "Trang 1/3". A position past the
		// end gives the fallback text instead.
		return mPages == null || mPages.size() == 0 || position >= mPages.size() ? "Page Empty." : "Trang " + (position + 1) + "/" + mPages.size();
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Accepts a move only when the page being left has no answer with value -1; otherwise it
		// snaps back, shows the toast and keeps currentPage. Example: currentPage 0, position 1,
		// one answer on page 0 still at -1, so it stays on 0. Once every value differs from -1,
		// currentPage becomes 1.
		if(!isView){
			if(currentPage != position){
				// Validation looks at the page being left (currentPage), not the one being
				// scrolled to (position).
				PageInfo info = mPages.get(currentPage);
				if(info != null && info.answers != null){
					boolean check = true;
					// Stay on the current page while any answer is still unfilled
					for(AnswerInfo item: info.answers){
						if(item.getAnswer_value() == -1 && check){
							mViewPager.setCurrentItem(currentPage);
							toast.show();
							return;
						}
					}
					currentPage = position;
				}else{
					currentPage = position;
				}
			}else{
				currentPage = position;
			}
		}else{
			currentPage = position;
		}
	}
	@Override
	public void onPageSelected(int position) {
		// Assumes position is a valid page index; there is no bounds check here, unlike getPageTitle.
		mActionBar.setTitle(mPages.get(position).Title);
	}
	
	@Override
	public Fragment getItem(int position) {
		
		PageInfo info = null;
		
		if (mPages != null && mPages.size() != 0 && position < mPages.size()) {
			info = mPages.get(position);
		}
		
		// A position beyond the added pages gets a bare RISFragment with no answers or arguments.
		RISFragment itemBocTinh = new RISFragment();
		
		if (info != null) {
			itemBocTinh.setAnswers(info.answers);
			itemBocTinh.setArguments(info.args);
		}
		
		return  itemBocTinh;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RISFragment fragment = (RISFragment) super.instantiateItem(container, position);
		// A page the fragment manager brought back (after a rotation or a restore) was not made by
		// getItem, so it is handed its answers here, the ones the paging check reads.
		if (position < mPages.size())
			fragment.setAnswers(mPages.get(position).answers);
		return fragment;
	}
	/**
	 * Ids equal positions, the same keys FragmentPagerAdapter uses to find the fragments it has
	 * already made.
	 */
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getCount() {
		return mPages == null ? 0 : mPages.size();
	}
	
	static final class PageInfo {
		private final String Title;
		private final Bundle args;
		private final ArrayList<AnswerInfo> answers;
		
		PageInfo(String _Title, Bundle _args, ArrayList<AnswerInfo> _answers) {
			Title = _Title;
			args = _args;
			answers = _answers;
		}
	}
}
