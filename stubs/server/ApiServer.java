// Stands in for the Tomorrow API server, which cannot be had. It keeps its data in
// memory and answers only the endpoints the app calls.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ApiServer {
    private static final String REMINDER_PREFIX = "/api/v1/reminders/";

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, JsonObject> usersByEmail = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> places = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> reminders = new LinkedHashMap<String, JsonObject>();

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port);
        api.server.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(Integer.parseInt(args[0]));
        System.out.println("http://127.0.0.1:" + api.getPort() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestHeaders().containsKey("authorization")) {
                send(ex, 401, null);
                return;
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.equals("/api/v1/users") && method.equals("POST")) {
                send(ex, 200, postUser(readBody(ex)));
            } else if (path.equals("/api/v1/places") && method.equals("POST")) {
                send(ex, 200, store(places, newId(), readBody(ex)));
            } else if (path.equals("/api/v1/places") && method.equals("GET")) {
                send(ex, 200, toArray(places));
            } else if (path.equals("/api/v1/reminders") && method.equals("POST")) {
                send(ex, 200, store(reminders, newId(), convertDate(readBody(ex))));
            } else if (path.equals("/api/v1/reminders") && method.equals("GET")) {
                send(ex, 200, toArray(reminders));
            } else if (path.startsWith(REMINDER_PREFIX) && reminders.containsKey(path.substring(REMINDER_PREFIX.length()))) {
                String id = path.substring(REMINDER_PREFIX.length());
                if (method.equals("DELETE")) {
                    send(ex, 200, reminders.remove(id));
                } else if (method.equals("PUT")) {
                    send(ex, 200, store(reminders, id, convertDate(readBody(ex))));
                } else {
                    send(ex, 404, null);
                }
            } else {
                send(ex, 404, null);
            }
        } catch (ParseException badDate) {
            send(ex, 400, null);
        }
    }

    private JsonObject postUser(JsonObject user) {
        String email = user.get("email").getAsString();
        if (!usersByEmail.containsKey(email)) {
            user.addProperty("_id", newId());
            user.addProperty("auth_token", UUID.randomUUID().toString());
            usersByEmail.put(email, user);
        }
        return usersByEmail.get(email);
    }

    private static JsonObject store(Map<String, JsonObject> items, String id, JsonObject item) {
        item.addProperty("_id", id);
        items.put(id, item);
        return item;
    }

    /** Turns the app's "yyyy-MM-dd h:mm AM", read in this machine's zone, into "yyyy-MM-dd'T'HH:mm:ss.000Z" in UTC. */
    private static JsonObject convertDate(JsonObject reminder) throws ParseException {
        JsonElement date = reminder.get("date");
        if (date != null && !date.isJsonNull()) {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.US);
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", Locale.US);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            reminder.addProperty("date", out.format(in.parse(date.getAsString())));
        }
        return reminder;
    }

    private static JsonObject readBody(HttpExchange ex) {
        return new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonArray toArray(Map<String, JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items.values()) {
            array.add(item);
        }
        return array;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
