/*
 * Stand-in for the chat platform's HTTP API: users, friends and avatars in memory, the calls this
 * project makes. Run: java stubs/ApiServer.java [port]; it binds 127.0.0.1, prints its base URL.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    static class User {
        String name, avatar;
        final Set<String> friends = new TreeSet<>();
    }

    static final Map<String, User> users = new HashMap<>();
    static final Map<String, byte[]> avatars = new HashMap<>();
    static String base;
    static int status;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2/";
        server.createContext("/api/v2/", ApiServer::handle);
        server.start();
        System.out.println(base);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(8);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        status = 200;
        byte[] body = avatars.containsKey(call) ? avatars.get(call) : answer(call, form).getBytes(UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String answer(String call, Map<String, String> form) {
        String uid = form.getOrDefault("UID", "");
        String name = form.getOrDefault("name", "");
        User user = users.get(uid);
        if (call.equals("uploadAvatar")) {
            String path = "avatars/" + form.get("filename");
            avatars.put(path, Base64.getDecoder().decode(form.get("image")));
            return "{\"profile_url\":" + quote(base + path) + "}";
        }
        if (call.equals("createUser")) {
            if (uid.isEmpty() || name.isEmpty() || user != null) {
                return refuse(user != null ? 409 : 400, user != null ? "UID exists" : "UID and name are needed");
            }
            users.put(uid, user = new User());
            user.name = name;
            user.avatar = form.getOrDefault("avatarURL", "");
        } else if (user == null) {
            return refuse(404, "unknown UID");
        } else if (call.equals("addFriends")) {
            Set<String> added = new TreeSet<>();
            for (String number : form.getOrDefault("CONTACT_LIST", "").split(",")) {
                User friend = users.get(number.trim());
                if (friend != null && friend != user && friend.friends.add(uid)) {
                    user.friends.add(number.trim());
                    added.add(number.trim());
                }
            }
            return "{\"friends\":" + list(added) + "}";
        } else if (call.equals("updateUser")) {
            user.name = name.isEmpty() ? user.name : name;
            user.avatar = form.getOrDefault("avatarURL", user.avatar);
        }
        return "{\"user\":{\"uid\":" + quote(uid) + ",\"name\":" + quote(user.name) + ",\"avatar\":" + quote(user.avatar)
                + ",\"friends\":" + list(user.friends) + "}}";
    }

    static String refuse(int code, String message) {
        status = code;
        return "{\"error\":" + quote(message) + "}";
    }

    static String list(Set<String> items) {
        return items.stream().map(ApiServer::quote).collect(Collectors.joining(",", "[", "]"));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
