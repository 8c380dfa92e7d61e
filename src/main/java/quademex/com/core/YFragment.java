/*
 * Base fragment that borrows its host activity's session when attached. A host that is not an
 * SRSFragmentActivity makes the cast throw ClassCastException.
 */
package quademex.com.core;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base class for fragments
 */
public abstract class YFragment extends Fragment {
	public YSession Session = null;

	@Override
	public void onAttach(Activity activity) {
		final SRSFragmentActivity mAct = (SRSFragmentActivity) activity;
		Session = mAct.Session;
		super.onAttach(activity);
	}

}
