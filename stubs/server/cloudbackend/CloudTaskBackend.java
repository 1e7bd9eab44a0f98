// Stand-in for the app's backend, which can't be had: the URLs VersionConfiguration builds, served on this machine.
package cloudbackend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * HTTP on port 18360: GET /store (store.json), GET /actions?t=... (actions.json), POST /connector/&lt;id&gt; and
 * GET /icons/&lt;name&gt;.png (a solid-colour placeholder). socket.io on port 18361: "_whistle_subscribe" joins the
 * room named by its channel, and a connector call's result is published to the room of the body's userId.
 * There is no sign-in service, so an action whose group has auth 1 answers code 401.
 * Run main (host from system property cloudtask.server.host, default localhost), or start/stop it in-process.
 */
public class CloudTaskBackend {
    public static final int HTTP_PORT = 18360;
    public static final int SOCKET_PORT = 18361;
    private static final String JSON = "application/json; charset=utf-8";

    private final JsonMapper mMapper = JsonMapper.builder().enable(JsonReadFeature.ALLOW_JAVA_COMMENTS).build();
    private final Map<String, JsonNode> mActions = new HashMap<>();
    private final Map<String, JsonNode> mGroups = new HashMap<>();
    private byte[] mActionList;
    private byte[] mStore;
    private HttpServer mHttpServer;
    private SocketIOServer mSocketServer;

    public static void main(String[] args) throws IOException {
        String host = System.getProperty("cloudtask.server.host", "localhost");
        start(host);
        System.out.println("backend on http://" + host + ":" + HTTP_PORT + ", socket.io on port " + SOCKET_PORT);
    }

    public static CloudTaskBackend start(String host) throws IOException {
        CloudTaskBackend backend = new CloudTaskBackend();
        backend.load("http://" + host + ":" + HTTP_PORT);
        backend.startSocket(host);
        backend.startHttp(host);
        return backend;
    }

    public void stop() {
        mHttpServer.stop(0);
        mSocketServer.stop();
    }

    private void load(String base) throws IOException {
        JsonNode groups = read("actions.json", base);
        for (JsonNode group : groups) {
            for (JsonNode action : group.get("actions")) {
                mActions.put(action.get("id").asText(), action);
                mGroups.put(action.get("id").asText(), group);
            }
        }
        JsonNode flows = read("store.json", base);
        for (JsonNode flow : flows) {
            ArrayNode actions = mMapper.createArrayNode();
            for (JsonNode id : flow.get("actions")) {
                actions.add(mActions.get(id.asText()));
            }
            ((ObjectNode) flow).set("actions", actions);
        }
        mActionList = mMapper.writeValueAsBytes(groups);
        mStore = mMapper.writeValueAsBytes(flows);
    }

    private JsonNode read(String name, String base) throws IOException {
        try (InputStream in = CloudTaskBackend.class.getResourceAsStream(name)) {
            return mMapper.readTree(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        }
    }

    private void startSocket(String host) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(SOCKET_PORT);
        // tests start and stop it again and again: bind in spite of old connections in TIME_WAIT
        config.getSocketConfig().setReuseAddress(true);
        mSocketServer = new SocketIOServer(config);
        mSocketServer.addEventListener("_whistle_subscribe", JsonNode.class, (client, data, ack) -> {
            if (data == null || !data.hasNonNull("channel")) {
                client.sendEvent("_whistle_error", "channel missing");
                return;
            }
            client.joinRoom(data.get("channel").asText());
            client.sendEvent("_whistle_success", data.get("channel").asText());
        });
        mSocketServer.start();
    }

    private void startHttp(String host) throws IOException {
        mHttpServer = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        mHttpServer.createContext("/store", exchange -> send(exchange, 200, JSON, mStore));
        mHttpServer.createContext("/actions", exchange -> send(exchange, 200, JSON, mActionList));
        mHttpServer.createContext("/connector/", this::connect);
        mHttpServer.createContext("/icons/", exchange -> send(exchange, 200, "image/png", icon(exchange.getRequestURI().getPath())));
        mHttpServer.start();
    }

    /**
     * Answers the POST, then publishes the result to the room of the body's userId.
     */
    private void connect(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/connector/".length());
        JsonNode action = mActions.get(id);
        if (action == null) {
            send(exchange, 404, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonNode body = mMapper.readTree(exchange.getRequestBody());
        send(exchange, 200, JSON, "{}".getBytes(StandardCharsets.UTF_8));

        ObjectNode result = mMapper.createObjectNode();
        result.set("instanceId", body.get("instanceId"));
        if (mGroups.get(id).get("auth").asInt() == 1) {
            result.put("code", 401);
        } else {
            result.put("code", 0);
            result.set("returns", returns(action, body.path("inputs")));
        }
        mSocketServer.getRoomOperations(body.get("userId").asText()).sendEvent("publish", result);
    }

    /**
     * One value per declared return type: a WebPage gets the posted URL and the entry's page config, any other type
     * the action's name followed by the posted values.
     */
    private ObjectNode returns(JsonNode action, JsonNode inputs) {
        String url = null;
        StringBuilder text = new StringBuilder(action.get("name").get("cn").asText()).append("：");
        for (JsonNode input : inputs) {
            for (JsonNode value : input.get("values")) {
                if (url == null && input.get("type").asText().equals("URL")) {
                    url = value.asText();
                }
                text.append(value.isTextual() ? value.asText() : value.toString()).append(' ');
            }
        }
        ObjectNode returns = mMapper.createObjectNode();
        for (JsonNode entry : action.get("returns")) {
            String type = entry.get("type").asText();
            if (type.equals("WebPage")) {
                returns.putArray(type).addObject().put("url", url).set("config", entry.get("config"));
            } else {
                returns.putArray(type).add(text.toString().trim());
            }
        }
        return returns;
    }

    private static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, path.hashCode());
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
