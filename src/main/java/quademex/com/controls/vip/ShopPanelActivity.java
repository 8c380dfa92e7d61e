/*
 * Shows a title-less shop panel as a ViewPager of four fragment pages, added through
 * ViewPagerAdapter in this order: shop profile, contact list, display and weekly sell-out. Every
 * page gets the launching intent's extras as its arguments, which is how the fragments receive the
 * shop details they send in their requests. The page-change callbacks are registered but do
 * nothing.
 */
package quademex.com.controls.vip;

import quademex.com.Adapters.ViewPagerAdapter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.srsmobile.R;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Window;

public class ShopPanelActivity extends SRSFragmentActivity implements OnPageChangeListener {
	private ViewPager pager;
	private ViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip_shop_panel);
		
		pager =(ViewPager)findViewById(R.id.pager);
		adapter = new ViewPagerAdapter(this, pager);
		adapter.AddPage(ShopProfileFragment.class, "Shop Profile", this.getIntent().getExtras());
		adapter.AddPage(WorkingPlanFragment.class, "Contact List", this.getIntent().getExtras());
		adapter.AddPage(DisplayByShopFragment.class, "Display", this.getIntent().getExtras());
		adapter.AddPage(WeeklySelloutByShopFragment.class, "Weekly Sell-out", this.getIntent().getExtras());
		
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
	}
	
    @Override
    public void onPageScrollStateChanged(int index) {
        
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
        
    }

    @Override
    public void onPageSelected(int index) {
    }
}
