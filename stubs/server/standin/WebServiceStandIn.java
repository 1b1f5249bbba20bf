/*
 * Stand-in for the app's web service, which cannot be reached from here: the JDK's HTTP server on
 * 127.0.0.1, answering the form-encoded POSTs of the app's webservice/WS* classes in the shapes
 * they parse, computed from the request and catalogue.json beside this file. It also serves the
 * chapter EPUBs (built when asked), cover and icon images, the web pages, the latest app version,
 * and the chat stand-in (ChatStandIn).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.WebServiceStandIn
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class WebServiceStandIn {

    public static final int PORT = 8089;

    private final JsonObject catalogue;
    /** What the app registered and logged: kept in memory. */
    public final Map<String, String> devices = new HashMap<>();
    public final Map<String, String> userLanguages = new HashMap<>();
    public final List<String> downloadLogs = new ArrayList<>();
    public final Map<String, Map<String, String>> profiles = new HashMap<>();

    public WebServiceStandIn() throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/standin/catalogue.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("web service stand-in on http://127.0.0.1:" + PORT + "/");
    }

    /**
     * Starts the server once for this process (kept in the system properties, which every class
     * loader of a test run shares) and gives it a fresh stand-in.
     */
    public static WebServiceStandIn start() throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn();
        HttpServer server;
        synchronized (System.getProperties()) {
            server = (HttpServer) System.getProperties().get(HttpServer.class);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.start();
                System.getProperties().put(HttpServer.class, server);
            } else {
                server.removeContext("/");
            }
        }
        server.createContext("/", standIn::handle);
        return standIn;
    }

    /** Stops the server; the next start() makes a new one. */
    public static void stop() {
        synchronized (System.getProperties()) {
            HttpServer server = (HttpServer) System.getProperties().remove(HttpServer.class);
            if (server != null) {
                server.stop(0);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/ws/")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                send(exchange, 200, "application/json", new Gson().toJson(answer(path.substring(4), form, base)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/epub/")) {
                String[] ids = path.substring(6).replace(".epub", "").split("/");
                JsonObject chapter = chapter(book(ids[0]), ids[1]);
                send(exchange, chapter == null ? 404 : 200, "application/epub+zip", chapter == null ? new byte[0] : epub(chapter));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("/web/") && catalogue.getAsJsonObject("pages").has(path.substring(5))) {
                send(exchange, 200, "text/html", catalogue.getAsJsonObject("pages").get(path.substring(5)).getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/message") || path.equals("/v1/chat")) {
                ChatStandIn.handle(exchange);
            } else if (path.equals("/version")) {
                send(exchange, 200, "text/plain", catalogue.get("version").getAsString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The reply to one web-service method. */
    Map<String, Object> answer(String method, Map<String, String> form, String base) {
        switch (method) {
            case "getcategory": {
                List<Object> list = new ArrayList<>();
                for (JsonObject c : items("categories")) {
                    if (c.getAsJsonArray("audiences").contains(new com.google.gson.JsonPrimitive(form.getOrDefault("aud_id", "")))) {
                        list.add(pick(c, base, "category_id", "category_name", "category_icon", "category_color", "relation_id"));
                    }
                }
                return reply(list, "category_array", "no category for this audience");
            }
            case "getclasslang":
                return reply(children("classes", form.get("rel_id"), base, "class_id", "class_name", "relation_id"), "class_array", "unknown relation id");
            case "getstates":
                return reply(children("states", form.get("rel_id"), base, "state_id", "state_name", "relation_id"), "state_array", "unknown relation id");
            case "getpublishers":
                return reply(children("publishers", form.get("rel_id"), base, "publisher_id", "publisher_name", "relation_id"), "publisher_array", "unknown relation id");
            case "getlansubbooks":
                return classBooks(form.get("rel_id"), base);
            case "getallclasses": {
                Map<String, Object> classes = new LinkedHashMap<>();
                for (JsonObject c : items("classes")) {
                    classes.put(c.get("class_id").getAsString(), pick(c, base, "class_id", "class_name"));
                }
                return reply(new ArrayList<>(classes.values()), "data", "");
            }
            case "getsubjects": {
                Map<String, Object> subjects = new LinkedHashMap<>();
                for (JsonObject b : booksOfClassId(form.get("class"))) {
                    subjects.put(b.get("subject_id").getAsString(), pick(named("subjects", "subject_id", b.get("subject_id").getAsString()), base, "subject_id", "subject_name"));
                }
                return reply(new ArrayList<>(subjects.values()), "data", "unknown class");
            }
            case "getbooks": {
                List<Object> list = new ArrayList<>();
                for (JsonObject b : booksOfClassId(form.get("class"))) {
                    if (b.get("subject_id").getAsString().equals(form.get("subject"))) {
                        list.add(map("classbook_id", str(b, "book_id"), "book_name", str(b, "book_name"), "bookurl", cover(b, base)));
                    }
                }
                return reply(list, "data", "no books");
            }
            case "getchapters":
                return bookDetails(book(form.get("id")), base);
            case "getsearchresult": {
                String keyword = form.getOrDefault("keyword", "").toLowerCase();
                List<Object> list = new ArrayList<>();
                for (JsonObject b : items("books")) {
                    if (!keyword.isEmpty() && str(b, "book_name").toLowerCase().contains(keyword)) {
                        list.add(searchEntry(b, base));
                    }
                }
                return reply(list, "relation_array", "no match");
            }
            case "getuserprofiledetails":
                return profileOptions(base);
            case "adduserprofiledetails":
                return addProfile(form);
            case "registerdevice":
                if (!form.containsKey("device_id") || !form.containsKey("ref_id")) {
                    return refuse("device_id and ref_id are required");
                }
                devices.put(form.get("device_id"), form.get("ref_id"));
                return map("status", "true", "msg", "device registered");
            case "registerlanguage":
                if (!form.containsKey("user_id") || !form.containsKey("language_id")) {
                    return refuse("user_id and language_id are required");
                }
                userLanguages.put(form.get("user_id"), form.get("language_id"));
                return map("status", "true", "msg", "language registered");
            case "logdownload":
                if (form.getOrDefault("chapter_id", "").isEmpty()) {
                    return refuse("chapter_id is required");
                }
                downloadLogs.add(form.get("chapter_id"));
                return map("status", "true", "msg", "logged");
            default:
                return refuse("unknown method " + method);
        }
    }

    private Map<String, Object> classBooks(String classRelationId, String base) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonObject b : items("books")) {
            if (str(b, "class").equals(classRelationId)) {
                books.add(b);
            }
        }
        if (books.isEmpty()) {
            return refuse("unknown relation id");
        }
        Map<String, Object> languages = new LinkedHashMap<>(), subjects = new LinkedHashMap<>();
        Map<String, Map<String, List<Object>>> relation = new LinkedHashMap<>();
        List<Object> flat = new ArrayList<>();
        for (JsonObject b : books) {
            String lang = str(b, "language_id"), subject = str(b, "subject_id");
            languages.put(lang, pick(named("languages", "language_id", lang), base, "language_id", "language_name"));
            subjects.put(subject, pick(named("subjects", "subject_id", subject), base, "subject_id", "subject_name"));
            relation.computeIfAbsent(lang, k -> new LinkedHashMap<>()).computeIfAbsent(subject, k -> new ArrayList<>())
                    .add(map("class_book_id", str(b, "book_id"), "book_name", str(b, "book_name"), "book_photo", cover(b, base)));
            flat.add(map("book_id", str(b, "book_id"), "book_name", str(b, "book_name")));
        }
        Map<String, Object> reply = map("status", "true", "msg", "");
        reply.put("language_array", new ArrayList<>(languages.values()));
        reply.put("subject_array", new ArrayList<>(subjects.values()));
        reply.put("relation_array", relation);
        reply.put("book_array", flat);
        return reply;
    }

    private Map<String, Object> bookDetails(JsonObject book, String base) {
        if (book == null) {
            return refuse("unknown book id");
        }
        List<Object> chapters = new ArrayList<>();
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            JsonObject c = e.getAsJsonObject();
            chapters.add(map("chapter_no", str(c, "chapter_no"), "chapter_id", str(c, "chapter_id"), "chapter_title", str(c, "chapter_title"),
                    "epub_link", base + "/epub/" + str(book, "book_id") + "/" + str(c, "chapter_no") + ".epub", "chapter_layout", str(c, "chapter_layout")));
        }
        Map<String, Object> details = map("book_id", str(book, "book_id"), "book_name", str(book, "book_name"), "book_image", cover(book, base),
                "book_subject", str(named("subjects", "subject_id", str(book, "subject_id")), "subject_name"),
                "book_class", str(classOf(book), "class_name"),
                "book_language", str(named("languages", "language_id", str(book, "language_id")), "language_name"));
        Map<String, Object> reply = map("status", "true", "msg", "");
        reply.put("data", map("book", details, "chapter", chapters));
        return reply;
    }

    private Map<String, Object> searchEntry(JsonObject b, String base) {
        JsonObject language = named("languages", "language_id", str(b, "language_id"));
        return map("class_book_id", str(b, "book_id"), "book_name", str(b, "book_name"), "book_photo", cover(b, base),
                "class", str(classOf(b), "class_name"), "language_name", str(language, "language_name"), "language_id", str(b, "language_id"));
    }

    /** ncert: the classes of category 1 (the one with the NCERT/other choice) with their languages; other: states, publishers, classes, languages. */
    private Map<String, Object> profileOptions(String base) {
        List<Object> ncert = new ArrayList<>(), other = new ArrayList<>();
        for (JsonObject c : children("classes", str(named("categories", "category_id", "1"), "relation_id"))) {
            ncert.add(profileClass(c, base));
        }
        for (JsonObject s : items("states")) {
            List<Object> publishers = new ArrayList<>();
            for (JsonObject p : children("publishers", str(s, "relation_id"))) {
                List<Object> classes = new ArrayList<>();
                for (JsonObject c : children("classes", str(p, "relation_id"))) {
                    classes.add(profileClass(c, base));
                }
                Map<String, Object> publisher = pick(p, base, "publisher_id", "publisher_name");
                publisher.put("classes", classes);
                publishers.add(publisher);
            }
            Map<String, Object> state = pick(s, base, "state_id", "state_name");
            state.put("publishers", publishers);
            other.add(state);
        }
        Map<String, Object> reply = map("status", "true", "msg", "");
        reply.put("ncert", ncert);
        reply.put("other", other);
        return reply;
    }

    private Map<String, Object> profileClass(JsonObject c, String base) {
        Map<String, Object> languages = new LinkedHashMap<>();
        for (JsonObject b : items("books")) {
            if (str(b, "class").equals(str(c, "relation_id"))) {
                languages.put(str(b, "language_id"), pick(named("languages", "language_id", str(b, "language_id")), base, "language_id", "language_name"));
            }
        }
        Map<String, Object> profileClass = pick(c, base, "class_id", "class_name");
        profileClass.put("languages", new ArrayList<>(languages.values()));
        return profileClass;
    }

    private Map<String, Object> addProfile(Map<String, String> form) {
        for (String field : new String[]{"type", "audience_id", "name", "schoolname"}) {
            if (form.getOrDefault(field, "").isEmpty()) {
                return refuse(field + " is required");
            }
        }
        String userId = form.getOrDefault("userid", "");
        if (userId.isEmpty()) {
            userId = String.valueOf(profiles.size() + 1);
        } else if (!profiles.containsKey(userId)) {
            return refuse("unknown user id");
        }
        profiles.put(userId, new HashMap<>(form));
        return map("status", "true", "msg", "profile saved", "id", userId);
    }

    /** A real EPUB of one chapter: mimetype, container.xml, OPF with manifest and spine, one page. */
    static byte[] epub(JsonObject chapter) {
        String title = str(chapter, "chapter_title");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "<rootfiles>\n<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>\n</rootfiles>\n</container>\n");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">\n"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:language>en</dc:language>"
                    + "<dc:identifier id=\"id\">chapter-" + str(chapter, "chapter_id") + "</dc:identifier></metadata>\n"
                    + "<manifest><item id=\"page1\" href=\"page1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"page2\" href=\"page2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>\n"
                    + "<spine><itemref idref=\"page1\"/><itemref idref=\"page2\"/></spine>\n</package>\n");
            put(zip, "OEBPS/page1.xhtml", page(title, "This chapter is called " + title + ". Read it page by page."));
            put(zip, "OEBPS/page2.xhtml", page(title, "That is the end of " + title + ". Well done."));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String page(String title, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG, its colour taken from its name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 128, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 128; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- catalogue look-ups ----

    private List<JsonObject> items(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray(kind)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private List<JsonObject> children(String kind, String parent) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items(kind)) {
            if (str(o, "parent").equals(parent)) {
                list.add(o);
            }
        }
        return list;
    }

    private List<Object> children(String kind, String parent, String base, String... fields) {
        List<Object> list = new ArrayList<>();
        for (JsonObject o : children(kind, parent)) {
            list.add(pick(o, base, fields));
        }
        return list;
    }

    private JsonObject named(String kind, String field, String value) {
        for (JsonObject o : items(kind)) {
            if (str(o, field).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private JsonObject book(String id) {
        return named("books", "book_id", id);
    }

    private JsonObject classOf(JsonObject book) {
        return named("classes", "relation_id", str(book, "class"));
    }

    private List<JsonObject> booksOfClassId(String classId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : items("books")) {
            if (str(classOf(b), "class_id").equals(classId)) {
                list.add(b);
            }
        }
        return list;
    }

    private static JsonObject chapter(JsonObject book, String chapterNo) {
        if (book != null) {
            for (JsonElement e : book.getAsJsonArray("chapters")) {
                if (str(e.getAsJsonObject(), "chapter_no").equals(chapterNo)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String cover(JsonObject book, String base) {
        return base + "/img/cover-" + str(book, "book_id") + ".png";
    }

    private static String str(JsonObject o, String field) {
        return o == null || !o.has(field) ? "" : o.get(field).getAsString();
    }

    /** The named fields of a catalogue entry; a path such as an icon's gets this server's address. */
    private static Map<String, Object> pick(JsonObject o, String base, String... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : fields) {
            String v = str(o, f);
            m.put(f, v.startsWith("/") ? base + v : v);
        }
        return m;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(List<Object> list, String key, String emptyMessage) {
        if (list.isEmpty()) {
            return refuse(emptyMessage);
        }
        Map<String, Object> reply = map("status", "true", "msg", "");
        reply.put(key, list);
        return reply;
    }

    private static Map<String, Object> refuse(String message) {
        return map("status", "false", "msg", message);
    }
}
