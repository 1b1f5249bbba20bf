package in.gov.calvidex.chatbox;

/**
 * Gson fills this by reflection. The field name must match the JSON key, and it stays null when
 * the key is absent.
 */
public class GeminiResponse {
    private String response; // Assuming the API returns the AI's response in this field

    public String getResponse() {
        return response;
    }
}
