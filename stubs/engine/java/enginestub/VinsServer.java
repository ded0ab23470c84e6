/*
 * Stand-in for the VINS dialog server: a small HTTP server on loopback. It takes the engine's
 * request (form field "request", JSON) and answers, for each module that sent data, a "speak"
 * command that echoes that data back to the module.
 */
package enginestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VinsServer implements AutoCloseable {
    private final HttpServer server;

    /** Starts on a free loopback port. */
    public VinsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the engine in the vins.url system property. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/vins";
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(new JSONObject(field(form, "request"))).toString();
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            answer = "Bad request: " + e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && pair.substring(0, equals).equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no form field " + name);
    }

    static JSONObject answer(JSONObject request) throws JSONException {
        JSONArray commands = new JSONArray();
        JSONArray modules = request.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            String data = module.optString("data");
            if (!data.isEmpty()) {
                commands.put(new JSONObject().put("module", module.getString("name"))
                        .put("command", ShadowSpeechKitVinsModule.SPEAK_COMMAND).put("contents", data));
            }
        }
        return new JSONObject().put("commands", commands);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
