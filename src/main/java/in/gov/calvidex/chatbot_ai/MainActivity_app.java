/*
 * Single-result screen that sends the typed text to the same message URL and shows the outcome in
 * one TextView. Each new result replaces the previous one. The request runs asynchronously through
 * OkHttp, and every outcome is posted to the main thread before it touches responseView.
 */
package in.gov.calvidex.chatbot_ai;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.gov.calvidex.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity_app extends AppCompatActivity {

    private EditText userInput;
    private Button sendButton;
    private TextView responseView;
    private OkHttpClient client;

    /**
     * Sent as the Bearer token in the Authorization header.
     */
    private static final String WIT_AI_TOKEN = "YOUR_WIT_AI_TOKEN";  // Replace with your actual token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainn);

        userInput = findViewById(R.id.inputMessage1);
        sendButton = findViewById(R.id.sendButton1);
        responseView = findViewById(R.id.responseView1);
        client = new OkHttpClient();

        // The input is not cleared after sending, so the same text can be sent again with another
        // click.
        sendButton.setOnClickListener(view -> {
            String message = userInput.getText().toString();
            if (!message.isEmpty()) {
                sendMessageToWitAi(message);
            }
        });
    }

    private void sendMessageToWitAi(String message) {
        // Uses a different fixed version parameter than ChatbotActivity does for the same base
        // URL.
        String url = getString(R.string.chat_message_url) + "?v=20220101&q=" + Uri.encode(message);

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + WIT_AI_TOKEN)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Shows the exception's own message, such as a host-lookup or timeout description.
                runOnUiThread(() -> responseView.setText("Error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        String responseBody = response.body().string();
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        // Shows the whole "entities" object as JSON text rather than picking out a
                        // single field.
                        String reply = jsonResponse.getJSONObject("entities").toString();
                        runOnUiThread(() -> responseView.setText("Response: " + reply));
                    } catch (Exception e) {
                        runOnUiThread(() -> responseView.setText("Error parsing response"));
                    }
                } else {
                    // The response is closed first because its body is never read; its status
                    // message is still available after closing.
                    response.close();
                    runOnUiThread(() -> responseView.setText("Error: " + response.message()));
                }
            }
        });
    }

}
