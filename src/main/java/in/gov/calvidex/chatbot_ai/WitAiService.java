/*
 * Static helper that sends a query as a GET to a fixed message endpoint and reports the reply or
 * an error through ResponseCallback. Each call builds its own OkHttpClient. Both callback methods
 * run on OkHttp's background thread, so a caller that updates views must switch to the main thread
 * itself.
 */
package in.gov.calvidex.chatbot_ai;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WitAiService {
    private static final String WIT_AI_API_URL = "https://api.wit.ai/message";
    private static final String WIT_AI_TOKEN = "YOUR_WIT_AI_TOKEN"; // Replace with your Wit.ai token

    public static void sendMessage(String query, ResponseCallback callback) {
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(WIT_AI_API_URL).newBuilder();
        // addQueryParameter percent-encodes the query. Unlike the activities, no version parameter
        // is added.
        urlBuilder.addQueryParameter("q", query);

        Request request = new Request.Builder()
                .url(urlBuilder.build().toString())
                .addHeader("Authorization", "Bearer " + WIT_AI_TOKEN)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The exception message itself is passed to onError, not fixed text.
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        // Reads the top-level "text" field; if that key is absent, the fallback
                        // sentence is delivered through onSuccess, not onError.
                        String reply = jsonResponse.optString("text", "Sorry, I didn't understand.");
                        callback.onSuccess(reply);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("Failed to parse response.");
                    }
                } else {
                    // The body is never read on this path, so the response is closed explicitly.
                    response.close();
                    callback.onError("Failed to communicate with Wit.ai.");
                }
            }
        });
    }

    /**
     * Callers implement this to receive either the reply text or an error description.
     */
    public interface ResponseCallback {
        void onSuccess(String reply);
        void onError(String errorMessage);
    }
}
