/*
 * Turns a raw JSON response string into a keyed result map.
 */
package in.gov.calvidex.listener;

import java.util.HashMap;

public interface WSResponseParseListener {
	
	public HashMap<String, Object> onParseJSON(String jsonString);
}
