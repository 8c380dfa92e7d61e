package quademex.com.srsmobile;

import quademex.com.controls.vip.WeeklySelloutByShopFragment;
import quademex.com.core.SRSFragmentActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Weekly sell-out of one shop: hosts WeeklySelloutByShopFragment with the caller's extras
 * (cate_id, shop_Id, shop_code, shop_name, shop_address) as its arguments.
 */
public class MessagesSelloutWeeklyByShopDetailsActivity extends SRSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras the fragment still gets an empty Bundle rather than null. Copying the
		// extras keeps later changes to the arguments off the intent.
		Bundle args = new Bundle();
		if(getIntent().getExtras() != null)
			args = new Bundle(getIntent().getExtras());
		// The title is changed only when the caller named the shop; otherwise the default title
		// stays.
		if(args.getString("shop_name") != null)
			setTitle(args.getString("shop_name"));
		
		// The fragment inflates its own layout (activity_messagesselloutweeklybyshopdetails), so
		// it fills the content view; on a restart the fragment manager brings it back.
		if(savedInstanceState == null) {
			Fragment fragment = Fragment.instantiate(this, WeeklySelloutByShopFragment.class.getName(), args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
