/*
 * Declares how a screen selects a spinner entry matching a value.
 */
package quademex.com.core;

import android.widget.Spinner;

public interface ICommandActivity {
	void setSelectedItem(Spinner spinner, String selectedValue);
}
