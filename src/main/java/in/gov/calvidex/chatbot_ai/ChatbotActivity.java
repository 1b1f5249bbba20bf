/*
 * Chat screen that sends each typed message to a remote message service and appends both the
 * user's text and the reply as new text rows in a vertical layout. A click on the send button
 * shows the user's line, starts an asynchronous OkHttp GET, and clears the input straight away
 * without waiting for the reply. OkHttp runs its callbacks on a background thread, so every reply
 * or error goes through runOnUiThread before addMessage touches the layout. The reply is the
 * "intent" value inside the "entities" object of the JSON body.
 */
package in.gov.calvidex.chatbot_ai;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ChatbotActivity extends AppCompatActivity {

    private LinearLayout chatLayout;
    private EditText inputMessage;
    private Button sendButton;
    private OkHttpClient client;

    /**
     * Sent as the Bearer token in the Authorization header of every request this screen makes.
     */
    private final String WIT_API_KEY = "YOUR_WIT_AI_TOKEN"; // Replace with your actual Wit.ai token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatbot);

        chatLayout = findViewById(R.id.chat_layout);
        inputMessage = findViewById(R.id.input_message);
        sendButton = findViewById(R.id.send_button);

        // Initialize OkHttpClient
        client = new OkHttpClient();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = inputMessage.getText().toString();
                // Only the empty string is skipped; the text is not trimmed, so input made only of
                // spaces is still shown and sent.
                if (!message.isEmpty()) {
                    addMessage("You: " + message); // Display user's message
                    getResponseFromWitAI(message); // Get bot's response
                    // Safe to clear here because the query string was already captured and the
                    // request is queued asynchronously.
                    inputMessage.setText(""); // Clear input
                }
            }
        });
    }

    /**
     * Must run on the main thread because it adds a view. Each call appends one TextView with
     * 10-pixel padding at the bottom of chatLayout, so rows appear in call order.
     */
    private void addMessage(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setPadding(10, 10, 10, 10);
        chatLayout.addView(textView);
    }

    /**
     * The URL is the chat_message_url resource plus a fixed version parameter and the URL-encoded
     * query. For example, "hi there" becomes q=hi%20there.
     */
    private void getResponseFromWitAI(String query) {
        // Make API request to Wit.ai
        String url = getString(R.string.chat_message_url) + "?v=20250128&q=" + Uri.encode(query);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + WIT_API_KEY)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> addMessage("Error: Unable to get a response"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // Reading the body as a string also closes it, so this branch needs no
                    // explicit close.
                    String responseBody = response.body().string();
                    try {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        // A missing "entities" object throws and falls into the catch below. A
                        // missing "intent" key yields the fallback text, and a non-string value is
                        // shown as its JSON text.
                        String botResponse = jsonResponse.getJSONObject("entities").optString("intent", "Sorry, I didn't understand.");
                        runOnUiThread(() -> addMessage("Bot: " + botResponse));
                    } catch (Exception e) {
                        runOnUiThread(() -> addMessage("Error: Unable to process response"));
                    }
                } else {
                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    response.close();
                    runOnUiThread(() -> addMessage("Error: Unable to get a valid response"));
                }
            }
        });
    }
}
