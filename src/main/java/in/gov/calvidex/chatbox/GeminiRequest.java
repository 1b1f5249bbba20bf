package in.gov.calvidex.chatbox;

/**
 * The body of a chat call, written by Gson as {"message": ...}.
 */
public class GeminiRequest {
    private String message;

    public GeminiRequest(String message) {
        this.message = message;
    }
}
