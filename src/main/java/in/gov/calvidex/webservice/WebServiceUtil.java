/*
 * Sends form-encoded POST requests with OkHttp and returns the response body as text. A non-2xx
 * reply yields an empty string, optionally with a toast, and any exception yields null.
 */
package in.gov.calvidex.webservice;

import android.app.Activity;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import in.gov.calvidex.util.Logger;
import in.gov.calvidex.util.Utils;

import java.util.concurrent.TimeUnit;

public class WebServiceUtil {
	public static final MediaType JSON = MediaType
			.parse("application/x-www-form-urlencoded; charset=utf-8");

	private OkHttpClient client = new OkHttpClient();

	private static final String TAG = "WebServiceUtil";

	public String postData(String url, RequestBody formBody, Activity activity) {
		String strServerResponse = "";
		try {
			Logger.printLog(TAG, "Posted Url: " + url + "\n" + formBody);
			Request request = new Request.Builder().url(url).post(formBody)
					.build();
			// These timeouts are set on the shared client on every call, so they also hold for any
			// later request made through this instance.
			client.setConnectTimeout(120, TimeUnit.SECONDS);
			client.setReadTimeout(120, TimeUnit.SECONDS);

			// execute() blocks the calling thread until a response arrives or a 120-second timeout
			// fails it.
			Response response = client.newCall(request).execute();
			// isSuccessful() is true only for status codes 200 to 299.
			if (response.isSuccessful()) {
				strServerResponse = response.body().string();
				Logger.printLog(TAG, "Response : " + strServerResponse);
			} else {
				if (activity != null) {
					Utils.displayToast(activity,
							"server error : " + response.message());
				}
				Logger.printLog(TAG,
						"HTTP Fail, Response Code: " + response.message());
				// The unread body is closed so its connection is released.
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage() != null) {
				Logger.printLog(TAG, "Message : " + e.getMessage() + "\t"
						+ e.fillInStackTrace());
			}
			// Null marks a thrown failure, unlike the empty string left by an HTTP error status.
			strServerResponse = null;
		}
		return strServerResponse;
	}
}
