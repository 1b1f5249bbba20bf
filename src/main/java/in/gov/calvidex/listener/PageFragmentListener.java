/*
 * Callback asking the host to move to the next fragment.
 */
package in.gov.calvidex.listener;

public interface PageFragmentListener {
	public void onSwitchToNextFragment(Object object);
}
