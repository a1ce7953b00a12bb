/*
 * Stand-in for the app's HTTP API, which does not exist on this machine. It needs the JDK alone:
 *
 *     java stubs/server/ApiServer.java PORT
 *
 * listens on 127.0.0.1 (port 0 takes a free one; the first line printed names the base URL) and
 * serves under /api/ the six calls of com.galleto.api.ApiService over the small data set below,
 * answering JSON in the shapes of com.galleto.api.model. Moves made by update_category last until
 * the server stops.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    static class User {
        final String event, email, password, id, name, identity;

        User(String event, String email, String password, String id, String name, String identity) {
            this.event = event;
            this.email = email;
            this.password = password;
            this.id = id;
            this.name = name;
            this.identity = identity;
        }
    }

    static class Contact {
        final String event, userId, id, name, email, numbers, code;
        String category;

        Contact(String event, String userId, String id, String name, String email, String numbers, String code,
                String category) {
            this.event = event;
            this.userId = userId;
            this.id = id;
            this.name = name;
            this.email = email;
            this.numbers = numbers;
            this.code = code;
            this.category = category;
        }
    }

    static final Map<String, String> EVENTS = new LinkedHashMap<>();
    static final Map<String, List<String>> CATEGORIES = new HashMap<>();
    static final List<User> USERS = new ArrayList<>();
    static final List<Contact> CONTACTS = new ArrayList<>();

    static {
        EVENTS.put("1", "Spring Trade Fair");
        EVENTS.put("2", "Autumn Expo");
        CATEGORIES.put("1", Arrays.asList("Leads", "Customers", "Partners"));
        CATEGORIES.put("2", Arrays.asList("Visitors", "Exhibitors"));
        USERS.add(new User("1", "anna@example.com", "spring", "11", "Anna Berg", "anna"));
        USERS.add(new User("1", "ben@example.com", "fair", "12", "Ben Ode", "ben"));
        USERS.add(new User("2", "anna@example.com", "autumn", "21", "Anna Berg", "anna-expo"));
        CONTACTS.add(new Contact("1", "11", "101", "Carla Mendes", "carla@shop.example", "+15550101", "SP-01", "Leads"));
        CONTACTS.add(new Contact("1", "11", "102", "David Kim", "david@kim.example", "+15550102", "SP-02", "Leads"));
        CONTACTS.add(new Contact("1", "11", "103", "Eva Novak", "eva@novak.example", "+15550103", "SP-03", "Leads"));
        CONTACTS.add(new Contact("1", "11", "104", "Frank Ruiz", "frank@ruiz.example", "+15550104", "SP-04", "Customers"));
        CONTACTS.add(new Contact("1", "11", "105", "Gina Rossi", "gina@rossi.example", "+15550105", "SP-05", "Partners"));
        CONTACTS.add(new Contact("1", "11", "106", "Hugo Lind", "hugo@lind.example", "+15550106", "SP-06", "Partners"));
        CONTACTS.add(new Contact("1", "12", "107", "Ines Ito", "ines@ito.example", "+15550107", "SP-07", "Leads"));
        CONTACTS.add(new Contact("2", "21", "201", "Jon Park", "jon@park.example", "+15550201", "AX-01", "Visitors"));
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/", ApiServer::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        System.out.flush();
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = parseForm(exchange.getRequestBody());
        boolean post = "POST".equals(exchange.getRequestMethod());
        Object answer = null;
        if (call.equals("events.php") && !post) {
            answer = events();
        } else if (post) {
            switch (call) {
                case "token.php": answer = token(form); break;
                case "login.php": answer = login(form); break;
                case "categories.php": answer = categories(form); break;
                case "contacts.php": answer = contacts(form); break;
                case "update_category.php": answer = updateCategory(form); break;
                default: break;
            }
        }
        byte[] body = (answer == null ? "{\"status\":false,\"message\":\"Not found\"}" : json(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, Object> events() {
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, String> e : EVENTS.entrySet()) {
            data.add(map("id", e.getKey(), "name", e.getValue()));
        }
        return map("status", true, "data", data);
    }

    /** A token for an identity that belongs to the event; an empty token for any other. */
    static Map<String, Object> token(Map<String, String> form) {
        for (User user : USERS) {
            if (user.event.equals(form.get("event")) && user.identity.equals(form.get("identity"))) {
                // This grant is unsigned Base64 text that the stub Twilio accepts as long as it is
                // not empty, unlike a Twilio capability token, which is a signed JWT.
                String grant = user.identity + ":" + user.event + ":" + System.currentTimeMillis();
                return map("token", Base64.getUrlEncoder().encodeToString(grant.getBytes(StandardCharsets.UTF_8)));
            }
        }
        return map("token", "");
    }

    static Map<String, Object> login(Map<String, String> form) {
        if (!EVENTS.containsKey(form.get("event"))) {
            return map("status", false, "message", "Unknown event");
        }
        for (User user : USERS) {
            if (user.event.equals(form.get("event")) && user.email.equalsIgnoreCase(form.get("email"))
                    && user.password.equals(form.get("password"))) {
                return map("status", true, "message", "Welcome " + user.name, "id", user.id, "name", user.name,
                        "identity", user.identity);
            }
        }
        return map("status", false, "message", "Wrong email or password");
    }

    static Map<String, Object> categories(Map<String, String> form) {
        List<String> categories = CATEGORIES.get(form.get("event"));
        if (categories == null) {
            return map("status", false, "message", "Unknown event");
        }
        return map("status", true, "message", "", "data", categories);
    }

    static Map<String, Object> contacts(Map<String, String> form) {
        List<String> categories = CATEGORIES.get(form.get("event"));
        if (categories == null || !categories.contains(form.get("category"))) {
            return map("status", false, "data", new ArrayList<>());
        }
        List<Object> data = new ArrayList<>();
        for (Contact c : CONTACTS) {
            if (c.event.equals(form.get("event")) && c.userId.equals(form.get("user_id"))
                    && c.category.equals(form.get("category"))) {
                data.add(map("category", c.category, "id", c.id, "name", c.name, "email", c.email,
                        "numbers", c.numbers, "code", c.code));
            }
        }
        return map("status", true, "data", data);
    }

    static Map<String, Object> updateCategory(Map<String, String> form) {
        List<String> categories = CATEGORIES.get(form.get("event"));
        if (categories == null || !categories.contains(form.get("category"))) {
            return map("status", false, "message", "Unknown category");
        }
        for (Contact c : CONTACTS) {
            if (c.event.equals(form.get("event")) && c.userId.equals(form.get("user_id"))
                    && c.id.equals(form.get("contact_id"))) {
                c.category = form.get("category");
                return map("status", true, "message", c.name + " moved to " + c.category);
            }
        }
        return map("status", false, "message", "Unknown contact");
    }

    static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
