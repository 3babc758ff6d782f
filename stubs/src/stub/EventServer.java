/*
 * Stand-in for the event's credentialing server, which can't be had here. It serves the four calls
 * the app makes (sign-in, signed-in profile, entry types, participant entrance) from a seed file on
 * the JDK's HTTP server; issued tokens and recorded entrances live in memory while it runs.
 * Start: see README.md. Arguments: port (default 8080) and seed file (default stubs/seed.json).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EventServer {

    private static final Gson GSON = new Gson();

    private final JsonArray events;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Set<String> entrances = ConcurrentHashMap.newKeySet();
    private HttpServer server;

    /** A signed-in staff account of one event. */
    private static class Session {
        final JsonObject event;
        final JsonObject profile;

        Session(JsonObject event, JsonObject profile) {
            this.event = event;
            this.profile = profile;
        }
    }

    public EventServer(InputStream seed) {
        events = read(seed).getAsJsonArray("events");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        EventServer server = new EventServer(new FileInputStream(args.length > 1 ? args[1] : "stubs/seed.json"));
        System.out.println("Event server on http://localhost:" + server.start(port));
    }

    /** Starts serving on the port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/users/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject body = "POST".equals(exchange.getRequestMethod()) ? read(exchange.getRequestBody()) : null;

        if (call.equals("POST /users/accounts/sign_in.json")) {
            signIn(exchange, body.getAsJsonObject("user"));
            return;
        }

        // The app sends the token it got and "<event>#<email it got back>".
        Session session = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-User-Token")));
        if (session == null || !(session.event.get("id").getAsString() + "#" + session.profile.get("email").getAsString())
                .equals(exchange.getRequestHeaders().getFirst("X-User-Email"))) {
            send(exchange, 401, error("Sessão inválida, entre novamente"));
            return;
        }

        switch (call) {
            case "GET /users/profiles/0.json":
                send(exchange, 200, session.profile);
                break;
            case "GET /users/entrance_types.json":
                send(exchange, 200, session.event.get("entrance_types"));
                break;
            case "POST /users/participant_entrances.json":
                enter(exchange, session.event, body.getAsJsonObject("participant_entrance"));
                break;
            default:
                send(exchange, 404, error("Não encontrado"));
        }
    }

    /** The login is "<event>#<cpf>"; a match of event, CPF and password gets a new token. */
    private void signIn(HttpExchange exchange, JsonObject user) throws IOException {
        String[] login = user.get("email").getAsString().split("#", 2);
        JsonObject event = find(events, "id", login[0]);
        JsonObject staff = event == null || login.length < 2 ? null : find(event.getAsJsonArray("staff"), "cpf", login[1]);

        if (staff == null || !staff.get("password").getAsString().equals(user.get("password").getAsString())) {
            send(exchange, 401, error("CPF ou senha inválidos"));
            return;
        }

        JsonObject profile = staff.getAsJsonObject("profile");
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(event, profile));

        JsonObject authentication = new JsonObject();
        authentication.add("name", profile.get("name"));
        authentication.add("email", profile.get("email"));
        authentication.addProperty("completed", true);
        authentication.addProperty("authentication_token", token);
        authentication.add("avatar_url", profile.get("avatar"));
        send(exchange, 200, authentication);
    }

    /** Records a participant's entrance once per entry type; the reply is the scanner's dialog. */
    private void enter(HttpExchange exchange, JsonObject event, JsonObject entrance) throws IOException {
        String cpf = entrance.get("cpf").getAsString();
        JsonObject type = find(event.getAsJsonArray("entrance_types"), "id", entrance.get("entrance_type_id").getAsString());
        if (type == null) {
            send(exchange, 404, error("Tipo de entrada não encontrado"));
            return;
        }
        JsonObject participant = find(event.getAsJsonArray("participants"), "cpf", cpf);
        String typeName = type.get("name").getAsString();

        JsonObject message = new JsonObject();
        if (participant == null) {
            message.addProperty("title", "Participante não encontrado");
            message.addProperty("message", "O CPF " + cpf + " não está inscrito neste evento.");
        } else if (!entrances.add(event.get("id").getAsString() + "#" + type.get("id").getAsString() + "#" + cpf)) {
            message.addProperty("title", "Entrada já registrada");
            message.addProperty("message", participant.get("name").getAsString() + " já entrou em " + typeName + ".");
        } else {
            message.addProperty("title", "Entrada registrada");
            message.addProperty("message", participant.get("name").getAsString() + ": entrada em " + typeName + " registrada.");
        }
        send(exchange, 200, message);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject error(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("error", text);
        return error;
    }

    private static JsonObject read(InputStream in) {
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
