/*
 * Callback for a web service call: disconnect, result map or error.
 */
package in.gov.calvidex.listener;

import java.util.HashMap;

public interface WSActionListener {
	public void onNetworkDisconnect();
	public void onActionComplete( HashMap<String, Object> pResultMap);
	public void onError();
	
}
