package in.gov.calvidex.chatbot_ai;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.AppTest;
import in.gov.calvidex.R;
import in.gov.calvidex.chatbox.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WebServiceStandIn;

public class ChatTest extends AppTest {

    private static String line(LinearLayout history, int index) {
        return ((TextView) history.getChildAt(index)).getText().toString();
    }

    @Test
    public void aMessageGetsTheServicesReplyAndAnEmptyOneSendsNothing() throws Exception {
        ChatbotActivity chat = Robolectric.buildActivity(ChatbotActivity.class).setup().get();
        LinearLayout history = chat.findViewById(R.id.chat_layout);
        EditText input = chat.findViewById(R.id.input_message);
        chat.findViewById(R.id.send_button).performClick();
        assertEquals(0, history.getChildCount());

        input.setText("hello there");
        chat.findViewById(R.id.send_button).performClick();
        waitUntil(() -> history.getChildCount() == 2);
        assertEquals("You: hello there", line(history, 0));
        assertEquals("Bot: greeting", line(history, 1));
        assertEquals("", input.getText().toString());

        WebServiceStandIn.stop();
        try {
            input.setText("any book on birds");
            chat.findViewById(R.id.send_button).performClick();
            waitUntil(() -> history.getChildCount() == 4);
            assertEquals("Error: Unable to get a response", line(history, 3));
        } finally {
            standIn = WebServiceStandIn.start();
        }
    }

    @Test
    public void theSingleReplyScreenShowsTheEntities() {
        MainActivity_app screen = Robolectric.buildActivity(MainActivity_app.class).setup().get();
        ((EditText) screen.findViewById(R.id.inputMessage1)).setText("a book on birds");
        screen.findViewById(R.id.sendButton1).performClick();
        TextView response = screen.findViewById(R.id.responseView1);
        waitUntil(() -> response.getText().length() > 0);
        assertEquals("Response: {\"intent\":\"find_book\"}", response.getText().toString());
    }

    @Test
    public void theChatServiceAnswersInTheList() {
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class).setup().visible().get();
        ((EditText) screen.findViewById(R.id.inputMessage)).setText("why is the sky blue");
        screen.findViewById(R.id.sendButton).performClick();
        RecyclerView list = screen.findViewById(R.id.chatRecyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("I have no answer to \"why is the sky blue\" yet.", ((TextView) list.getChildAt(1)).getText().toString());
    }
}
