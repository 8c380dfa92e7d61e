/*
 * A single no-argument callback, which both fragments shown here implement with empty bodies.
 */
package quademex.com.controls.vip;

public interface OnActiveFragment {
	public void onActive();
}
