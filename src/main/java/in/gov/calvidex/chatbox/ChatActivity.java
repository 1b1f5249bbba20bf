/*
 * Chat screen backed by a RecyclerView and a Retrofit service that posts each user message and
 * appends the reply. Messages live in chatMessages, which is handed to ChatAdapter. Every append
 * is followed by notifyItemInserted at the new last index and a scroll to it. User messages, AI
 * replies and errors all go through that same append-notify-scroll sequence, with the boolean flag
 * telling user entries apart.
 */
package in.gov.calvidex.chatbox;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChatActivity extends AppCompatActivity {
    private RecyclerView chatRecyclerView;
    private EditText inputMessage;
    private Button sendButton;
    /**
     * Filled only by appends, so the last index is always size minus one.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private GeminiApiService geminiApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Initialize views
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        inputMessage = findViewById(R.id.inputMessage);
        sendButton = findViewById(R.id.sendButton);

        // Set up RecyclerView
        chatAdapter = new ChatAdapter(chatMessages);
        chatRecyclerView.setAdapter(chatAdapter);
        // A RecyclerView shows nothing until it has a layout manager. This one stacks rows
        // vertically.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Initialize Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.chat_service_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The service path "/v1/chat" starts with a slash, so Retrofit resolves it against the
        // host root of chat_service_url and drops any path that URL carries.
        geminiApiService = retrofit.create(GeminiApiService.class);

        // Send button click listener
        sendButton.setOnClickListener(view -> {
            // Trimming first means input made only of spaces counts as empty and is ignored.
            String message = inputMessage.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                sendUserMessage(message);
                inputMessage.setText("");
            }
        });
    }

    private void sendUserMessage(String message) {
        // Add user message to chat list
        chatMessages.add(new ChatMessage(message, true)); // true for user message
        // After the third message, for example, size is 3 and the inserted position is 2.
        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        chatRecyclerView.scrollToPosition(chatMessages.size() - 1);

        // Call AI API to get response
        fetchAIResponse(message);
    }

    private void fetchAIResponse(String userMessage) {
        GeminiRequest geminiRequest = new GeminiRequest(userMessage);
        Call<GeminiResponse> call = geminiApiService.getChatResponse(geminiRequest);

        // Retrofit on Android delivers these callbacks on the main thread, so the list and views
        // are updated directly.
        call.enqueue(new Callback<GeminiResponse>() {
            @Override
            public void onResponse(Call<GeminiResponse> call, Response<GeminiResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Gson fills this value from the "response" key of the JSON body.
                    String aiResponse = response.body().getResponse();
                    chatMessages.add(new ChatMessage(aiResponse, false)); // false for AI message
                    chatAdapter.notifyItemInserted(chatMessages.size() - 1);
                    chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
                } else {
                    // Handle error
                    displayErrorMessage("Error: Invalid response from AI.");
                }
            }

            @Override
            public void onFailure(Call<GeminiResponse> call, Throwable t) {
                // Handle network errors
                displayErrorMessage("Error: " + t.getMessage());
            }
        });
    }

    /**
     * Errors are appended with the false flag, so they appear as AI-side entries.
     */
    private void displayErrorMessage(String errorMessage) {
        chatMessages.add(new ChatMessage(errorMessage, false)); // Show error as AI message
        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        chatRecyclerView.scrollToPosition(chatMessages.size() - 1);
    }

}
