/*
 * Stand-in for the chat services the chat screens call, which cannot be reached from here. Served
 * by the web service stand-in's server: GET /message?q=... answers {"text", "entities": {"intent"}}
 * and POST /v1/chat with {"message"} answers {"response"}, both computed from the message.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

class ChatStandIn {

    static void handle(HttpExchange exchange) throws IOException {
        String message;
        Map<String, Object> reply = new LinkedHashMap<>();
        if (exchange.getRequestURI().getPath().equals("/v1/chat")) {
            message = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("message").getAsString();
            reply.put("response", answer(message));
        } else {
            message = WebServiceStandIn.parseForm(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "");
            Map<String, Object> entities = new LinkedHashMap<>();
            entities.put("intent", intent(message));
            reply.put("text", answer(message));
            reply.put("entities", entities);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String intent(String message) {
        String m = message.toLowerCase();
        if (m.matches(".*\\b(hi|hello|namaste)\\b.*")) {
            return "greeting";
        }
        return m.contains("book") ? "find_book" : "question";
    }

    static String answer(String message) {
        switch (intent(message)) {
            case "greeting":
                return "Hello! Ask me about books.";
            case "find_book":
                return "Search the e-library for \"" + message.trim() + "\".";
            default:
                return "I have no answer to \"" + message.trim() + "\" yet.";
        }
    }
}
