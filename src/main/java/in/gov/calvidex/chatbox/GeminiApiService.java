/*
 * Retrofit declaration of one JSON POST to /v1/chat with fixed headers, returning a Call that the
 * caller enqueues.
 */
package in.gov.calvidex.chatbox;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GeminiApiService {
    @Headers({
            "Content-Type: application/json",
            "Authorization: Bearer YOUR_API_KEY" // Replace with your actual API key
    })
    @POST("/v1/chat")
    Call<GeminiResponse> getChatResponse(@Body GeminiRequest request);
}
