/*
 * Stand-in for the beacon vendor's cloud (a plain stand-in). A
 * small HTTP server on 127.0.0.1 that answers the REST paths of the cloud plugin
 * (com.estimote.cloud_plugin: ManagementCloudRestApi, ProximityCloudRestApi) from its own state:
 * devices (each with a mesh or none, its settings version, pending commands and shadow tags),
 * meshes (a message buffer in hex and a settings version) and the scan reports it has received.
 *   GET    /v3/devices/{id}                   the device, its mesh under settings.advertisers.mesh
 *   POST   /v3/devices/{id}                   records the settings version the body carries
 *   GET    /v3/devices/{id}/commands          {"data":[pending commands]}
 *   POST   /v3/devices/{id}/commands/confirm  drops the confirmed commands
 *   DELETE /v3/devices/{id}/commands          drops them all (204)
 *   GET|PUT /v3/mesh/{id}/message_buffer      reads or replaces the mesh's message buffer
 *   GET    /v2/mesh                           the meshes with their devices, a bare array
 *   POST   /v2/mesh/confirm                   a device's version succeeds when it is its mesh's
 *   POST   /v3/asset_tracking/reports         keeps the report, answers its id
 *   GET    /v2/devices/                       every device with its shadow tags, a bare array
 * Every request needs "Accept: application/json" (406 otherwise) and either the Basic credentials
 * of the app the cloud was started with or its session cookie (401 otherwise); an unknown device
 * or mesh is a 404. JDK only, on a port of its own (0 picks a free one):
 * java -cp <classes> games.outgo.stubs.EstimoteCloud [port]
 */
package games.outgo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class EstimoteCloud implements AutoCloseable {

    public static final String APP_ID = "outdoor-quest";
    public static final String APP_TOKEN = "stand-in-token";

    private static final Pattern PATH = Pattern.compile(
            "/v3/devices/([^/]+)(/commands(/confirm)?)?|/v3/mesh/(\\d+)/message_buffer|/v2/mesh(/confirm)?"
                    + "|/v3/asset_tracking/reports|/v2/devices/");

    private final HttpServer server;
    private final String basic;
    private final String sessionCookie = "session=" + UUID.randomUUID();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> meshes = new LinkedHashMap<>();
    private final List<Object> reports = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();

    private EstimoteCloud(int port, String appId, String appToken) throws IOException {
        basic = "Basic " + Base64.getEncoder().encodeToString((appId + ":" + appToken).getBytes(StandardCharsets.UTF_8));
        addMesh(1001, "1fa0", 42);
        addDevice("dev1", 1001L, "{\"attachment\":{\"room\":\"kitchen\",\"floor\":\"1\"}}");
        addDevice("dev2", 1001L, "not json");
        addDevice("dev3", null, "{\"attachment\":{\"room\":\"hall\"}}");
        ((List<Object>) devices.get("dev1").get("commands")).addAll(List.of("blink", "reboot"));
        // This serves plain HTTP, and only on the loopback address, unlike the vendor's cloud,
        // which is reached over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The cloud with its sample state, accepting the credentials APP_ID and APP_TOKEN. */
    public static EstimoteCloud start(int port) throws IOException {
        return new EstimoteCloud(port, APP_ID, APP_TOKEN);
    }

    public static void main(String[] args) throws Exception {
        EstimoteCloud cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[EstimoteCloud] http://127.0.0.1:" + cloud.port() + " app " + APP_ID + " token " + APP_TOKEN);
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The cookie of a logged-in session, which the cloud accepts instead of the Basic credentials. */
    public String sessionCookie() {
        return sessionCookie;
    }

    /** A mesh with its message buffer (hex) and settings version. */
    public synchronized void addMesh(long id, String buffer, long settingsVersion) {
        meshes.put(id, new LinkedHashMap<>(Map.of("buffer", buffer, "settings_version", settingsVersion)));
    }

    /** A device in the given mesh (null: none), with these shadow tags, no commands, settings version 0. */
    public synchronized void addDevice(String id, Long meshId, String... tags) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mesh", meshId);
        d.put("settings_version", 0L);
        d.put("commands", new ArrayList<>());
        d.put("tags", new ArrayList<>(List.of(tags)));
        devices.put(id, d);
    }

    /** The state of a device or mesh as this cloud keeps it; the reports received. */
    public synchronized Map<String, Object> device(String id) {
        return devices.get(id);
    }

    public synchronized Map<String, Object> mesh(long id) {
        return meshes.get(id);
    }

    public synchronized List<Object> reports() {
        return new ArrayList<>(reports);
    }

    /** Every request received: method, path and the Accept, User-Agent, Authorization and Cookie headers. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> request = new LinkedHashMap<>();
        request.put("method", method);
        request.put("path", path);
        for (String h : List.of("Accept", "User-Agent", "Authorization", "Cookie")) {
            if (ex.getRequestHeaders().containsKey(h)) request.put(h, ex.getRequestHeaders().getFirst(h));
        }
        requests.add(request);
        int code = 200;
        Object answer;
        try {
            if (!request.getOrDefault("Accept", "").contains("application/json")) {
                code = 406;
                answer = Map.of("error", "only application/json is served");
            } else if (!basic.equals(request.get("Authorization")) && !sessionCookie.equals(request.get("Cookie"))) {
                code = 401;
                answer = Map.of("error", "unauthorized");
            } else {
                answer = answer(method, path, body.isEmpty() ? null : SerwerTresci.parsuj(body));
                if (answer == null) code = 204;
            }
        } catch (NoSuchElementException e) {
            code = 404;
            answer = Map.of("error", "not found: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            answer = Map.of("error", String.valueOf(e));
        }
        byte[] out = answer == null ? new byte[0] : SerwerTresci.json(answer).getBytes(StandardCharsets.UTF_8);
        System.out.println("[EstimoteCloud] " + method + " " + path + " -> " + code + " (" + out.length + " B)");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object answer(String method, String path, Object body) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) throw new NoSuchElementException(path);
        String route = method + " " + path.replaceAll("/v3/devices/[^/]+", "/v3/devices/{id}")
                .replaceAll("/v3/mesh/\\d+", "/v3/mesh/{id}");
        switch (route) {
            case "GET /v3/devices/{id}":
                return Map.of("data", deviceJson(m.group(1)));
            case "POST /v3/devices/{id}": {
                Map<String, Object> d = known(m.group(1));
                List<Object> entries = (List<Object>) at(body, "settings", "advertisers", "mesh");
                d.put("settings_version", ((Map<String, Object>) entries.get(0)).get("settings_version"));
                return Map.of("data", deviceJson(m.group(1)));
            }
            case "GET /v3/devices/{id}/commands":
                return Map.of("data", known(m.group(1)).get("commands"));
            case "POST /v3/devices/{id}/commands/confirm": {
                List<Object> pending = (List<Object>) known(m.group(1)).get("commands");
                pending.removeAll((List<Object>) at(body, "commands"));
                return Map.of("data", pending);
            }
            case "DELETE /v3/devices/{id}/commands":
                ((List<Object>) known(m.group(1)).get("commands")).clear();
                return null;
            case "GET /v3/mesh/{id}/message_buffer":
                return Map.of("data", meshJson(Long.parseLong(m.group(4))));
            case "PUT /v3/mesh/{id}/message_buffer": {
                long id = Long.parseLong(m.group(4));
                String buffer = (String) at(body, "message_buffer");
                if (!buffer.matches("([0-9a-f]{2})*")) throw new IllegalArgumentException("not hex: " + buffer);
                meshJson(id);
                meshes.get(id).put("buffer", buffer);
                return Map.of("data", meshJson(id));
            }
            case "GET /v2/mesh": {
                List<Object> list = new ArrayList<>();
                for (Long id : meshes.keySet()) {
                    List<Object> ids = new ArrayList<>();
                    devices.forEach((k, d) -> { if (id.equals(d.get("mesh"))) ids.add(k); });
                    list.add(Map.of("mesh_identifier", id, "devices", ids));
                }
                return list;
            }
            case "POST /v2/mesh/confirm": {
                List<Object> successes = new ArrayList<>(), errors = new ArrayList<>();
                for (Object c : (List<Object>) body) {
                    String id = (String) at(c, "identifier");
                    Object version = at(c, "settings_version");
                    Map<String, Object> d = devices.get(id);
                    Map<String, Object> mesh = d == null ? null : meshes.get(d.get("mesh"));
                    if (mesh != null && mesh.get("settings_version").equals(version)) {
                        d.put("settings_version", version);
                        successes.add(id);
                    } else {
                        errors.add(id);
                    }
                }
                return Map.of("successes", successes, "errors", errors);
            }
            case "POST /v3/asset_tracking/reports":
                at(body, "settings_version");
                reports.add(body);
                return Map.of("data", Map.of("id", reports.size()));
            case "GET /v2/devices/": {
                List<Object> list = new ArrayList<>();
                devices.forEach((k, d) -> list.add(Map.of("identifier", k, "shadow", Map.of("tags", d.get("tags")))));
                return list;
            }
            default:
                throw new NoSuchElementException(route);
        }
    }

    private Map<String, Object> known(String id) {
        Map<String, Object> d = devices.get(id);
        if (d == null) throw new NoSuchElementException("device " + id);
        return d;
    }

    private Map<String, Object> deviceJson(String id) {
        Map<String, Object> d = known(id);
        Map<String, Object> advertisers = new LinkedHashMap<>();
        if (d.get("mesh") != null) {
            advertisers.put("mesh", List.of(Map.of("index", 1, "mesh_identifier", d.get("mesh"),
                    "settings_version", d.get("settings_version"))));
        }
        return Map.of("identifier", id, "settings", Map.of("advertisers", advertisers));
    }

    private Map<String, Object> meshJson(long id) {
        Map<String, Object> mesh = meshes.get(id);
        if (mesh == null) throw new NoSuchElementException("mesh " + id);
        return Map.of("message_buffer", mesh.get("buffer"), "settings_version", mesh.get("settings_version"));
    }

    /** The value under these keys of a parsed JSON body; a missing one is a bad request. */
    private static Object at(Object json, String... keys) {
        for (String k : keys) {
            if (!(json instanceof Map) || !((Map<String, Object>) json).containsKey(k)) {
                throw new IllegalArgumentException("no " + k);
            }
            json = ((Map<String, Object>) json).get(k);
        }
        return json;
    }
}
