/*
 * Shows chat lines in a RecyclerView. Each row is a bare TextView built in code, and
 * onBindViewHolder sets its text and aligns it by who wrote it. The adapter reads the caller's
 * list directly, so new messages go into that list and the adapter must then be notified.
 */
package in.gov.calvidex.chatbox;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The chat history: the user's lines on the right, the replies on the left.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {
    private List<ChatMessage> chatMessages;

    public ChatAdapter(List<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is no layout file: each holder gets a full-width TextView, so gravity alone can
        // move text to either side.
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These values are raw pixels, not dp, so the padding shrinks on denser screens.
        textView.setPadding(24, 12, 24, 12);
        return new MessageViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        ChatMessage chatMessage = chatMessages.get(position);
        holder.textView.setText(chatMessage.getMessage());
        // Gravity is set on every bind, so a recycled row never keeps the other speaker's
        // alignment.
        holder.textView.setGravity(chatMessage.isUser() ? Gravity.END : Gravity.START);
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        MessageViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
