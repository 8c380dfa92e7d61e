/*
 * A LinearLayout with show, hide and a visibility check.
 */
package quademex.com.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel that shows and hides itself.
 */
public class MyLinearLayout extends LinearLayout {

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		// GONE, not INVISIBLE, so the hidden panel also frees its space; isVisible is then false,
		// as it is for INVISIBLE too.
		setVisibility(View.GONE);
	}
}
