// Stand-in for the hospital queue server: the HTTP routes (JSON API, language list, static files).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Routes implements HttpHandler {
    static final String TOKEN_HEADER = "X-QueqHospital-UserToken";
    static final String CUSTOMER_HEADER = "X-QueqHospital-Customer";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final QueueBook book;
    private final Path staticDir;

    Routes(Data data, QueueBook book, Path staticDir) {
        this.data = data;
        this.book = book;
        this.staticDir = staticDir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(); // the query string (?t=...) is left out
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, Object> answer = api(path, ex);
                if (answer == null) {
                    send(ex, 404, "application/json; charset=utf-8", json(error("404", "No such route: " + path)));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", json(answer));
                }
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", json(error("9999", "Server error: " + e)));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String path, HttpExchange ex) throws IOException {
        boolean login = path.endsWith("/Login_V2");
        boolean known = login || path.endsWith("/GetStationList") || path.endsWith("/SubmitQueue_V2")
                || path.endsWith("/NewSubmitQueue") || path.endsWith("/CheckInNewQueue")
                || path.endsWith("/Abstract/reqUpdateQueue");
        if (!known) return null;
        JsonObject body;
        try {
            JsonElement parsed = JsonParser.parseString(readBody(ex));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return error("9998", "The request body is not JSON: " + e.getMessage());
        }
        if (login) return login(body);
        if (!book.validToken(ex.getRequestHeaders().getFirst(TOKEN_HEADER))) {
            return error("9001", "Invalid or missing user token; please log in again");
        }
        if (path.endsWith("/GetStationList")) return stationList();
        if (path.endsWith("/CheckInNewQueue")) return checkInNewQueue(body);
        if (path.endsWith("/Abstract/reqUpdateQueue")) {
            return updateQueue(body, ex.getRequestHeaders().getFirst(CUSTOMER_HEADER));
        }
        return submitQueue(body); // SubmitQueue_V2 and NewSubmitQueue
    }

    // ---- Authen/Login_V2 ----

    private Map<String, Object> login(JsonObject b) {
        String name = str(b, "login_name");
        Data.User u = data.user(name);
        if (u == null) return error("1001", "Unknown user: " + name);
        if (!u.password.equals(str(b, "password"))) return error("1002", "Wrong password for user " + name);
        if (!u.station_code.equalsIgnoreCase(str(b, "station_code").trim())) {
            return error("1003", "Wrong station code for user " + name + ": " + str(b, "station_code"));
        }
        List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
        for (Data.StationRoom sr : u.stations) {
            Data.Station st = data.station(sr.station_id);
            Data.Room room = Data.room(st, sr.room_id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("station_id", st.station_id);
            m.put("station_uid", st.station_uid);
            m.put("station_name", st.station_name);
            m.put("room_id", room.room_id);
            m.put("room_uid", room.room_uid);
            m.put("room_name", room.room_name);
            stations.add(m);
        }
        Map<String, Object> a = ok("Login successful");
        a.put("user_name", u.user_name);
        a.put("hospital_name", data.hospital_name);
        a.put("station_name", stations.isEmpty() ? "" : stations.get(0).get("station_name"));
        a.put("room_name", stations.isEmpty() ? "" : stations.get(0).get("room_name"));
        a.put("user_token", book.issueToken());
        a.put("hospital_logo", data.logo_url);
        a.put("print_logo", data.logo_url);
        a.put("receipt_amount", u.receipt_amount);
        a.put("queue_number_type", u.queue_number_type);
        a.put("user_login", u.login_name);
        a.put("zone_links", data.zone_links);
        a.put("zone_links_api", data.zone_links_api);
        a.put("parameter", u.parameter);
        a.put("station_list", stations);
        return a;
    }

    // ---- SelfService/GetStationList ----

    private Map<String, Object> stationList() {
        List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
        for (Data.Station st : data.stations) {
            List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
            for (Data.Service sv : st.services) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("station_id", st.station_id);
                m.put("queq_self_service_id", sv.queq_self_service_id);
                m.put("code", sv.code);
                m.put("name", sv.name);
                m.put("desc", sv.desc);
                m.put("queue_type_id", sv.queue_type_id);
                m.put("room_id", sv.room_id);
                m.put("font_color", sv.font_color);
                m.put("icon_url", sv.icon_url);
                m.put("customer_level_id", sv.customer_level_id);
                services.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("station_id", st.station_id);
            m.put("station_code", st.station_code);
            m.put("station_name", st.station_name);
            m.put("queue_self_list", services);
            stations.add(m);
        }
        Map<String, Object> a = ok("Success");
        a.put("station_list", stations);
        return a;
    }

    // ---- SelfService/SubmitQueue_V2 (and NewSubmitQueue) ----

    private Map<String, Object> submitQueue(JsonObject b) {
        Data.Station st = data.station(num(b, "station_id"));
        Data.Service sv = st == null ? null : Data.service(st, num(b, "queue_type_id"), str(b, "code"));
        if (sv == null) return unknownService(b);
        Data.Room room = roomOf(st, sv, num(b, "room_id"));
        QueueBook.Queue q = book.issue(st, sv, str(b, "citizen_id"));
        Map<String, Object> a = ok("Queue submitted");
        a.put("queue_number", q.number);
        a.put("ref_number_hn", str(b, "ref_number_hn"));
        a.put("ref_number_vn", str(b, "ref_number_vn"));
        a.put("citizen_id", q.citizenId);
        a.put("queue_date", q.date);
        a.put("queue_time", q.time);
        a.put("station_name", st.station_name);
        a.put("room_id", room.room_id);
        a.put("room_name", room.room_name);
        a.put("qr_url", q.qrUrl);
        a.put("queue_waiting", q.waitingBefore);
        a.put("receipt_desc", sv.desc);
        a.put("phone_num", str(b, "phone_num"));
        a.put("name", sv.name);
        return a;
    }

    // ---- SelfService/CheckInNewQueue ----

    private Map<String, Object> checkInNewQueue(JsonObject b) {
        String refNumber = str(b, "ref_number").trim();
        String scannedRef = str(b, "qr_url").trim();
        if (refNumber.isEmpty() && scannedRef.isEmpty()) {
            return error("2003", "Nothing scanned: ref_number and qr_url are both empty");
        }
        Data.Station st = data.station(num(b, "station_id"));
        Data.Service sv = st == null ? null : Data.service(st, num(b, "queue_type_id"), null);
        if (sv == null) return unknownService(b);
        Data.Room room = roomOf(st, sv, num(b, "room_id"));
        String citizenId = refNumber;
        if (citizenId.isEmpty()) {
            QueueBook.Queue earlier = book.find(scannedRef); // a ticket this server printed before
            if (earlier != null) citizenId = earlier.citizenId;
        }
        QueueBook.Queue q = book.issue(st, sv, citizenId);
        Map<String, Object> a = ok("Checked in");
        a.put("queue_number", q.number);
        a.put("citizen_id", citizenId);
        a.put("ref_number", refNumber.isEmpty() ? scannedRef : refNumber);
        a.put("patient_name", data.patientName(citizenId));
        a.put("queue_date", q.date);
        a.put("queue_time", q.time);
        a.put("station_name", st.station_name);
        a.put("room_name", room.room_name);
        a.put("qr_url", q.qrUrl);
        a.put("queue_waiting", q.waitingBefore);
        a.put("receipt_desc", sv.desc);
        return a;
    }

    // ---- Abstract/reqUpdateQueue ----

    private Map<String, Object> updateQueue(JsonObject b, String customer) {
        if (customer == null || !customer.equals(data.staff_token)) {
            return error("9002", "Invalid or missing staff token (" + CUSTOMER_HEADER + ")");
        }
        String scanned = str(b, "hn_number");
        QueueBook.Queue q = book.find(scanned);
        if (q == null) return error("2001", "Queue not found: " + scanned);
        if (!book.markArrived(q)) return error("2004", "Queue already checked in: " + q.number);
        return ok("Queue " + q.number + " checked in");
    }

    // ---- GET: language list, language files, logo ----

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.equals("/lang/hp/self_service.txt") || path.equals("/lang/UAT/hp/self_service.txt")) {
            JsonObject list = new JsonObject();
            list.add("lang", data.lang_lists.get(path.contains("/UAT/") ? "uat" : "production"));
            send(ex, 200, "text/plain; charset=utf-8", gson.toJson(list).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String rel = path.startsWith("/lang/UAT/") ? "lang/" + path.substring("/lang/UAT/".length()) : path.substring(1);
        Path file = staticDir.resolve(rel).normalize();
        if (rel.isEmpty() || !file.startsWith(staticDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = rel.endsWith(".png") ? "image/png"
                : rel.endsWith(".json") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    // ---- helpers ----

    /** The room the service is in (the request's room when the service names none in the station). */
    private static Data.Room roomOf(Data.Station st, Data.Service sv, int requestedRoom) {
        Data.Room room = Data.room(st, sv.room_id);
        if (room == null) room = Data.room(st, requestedRoom);
        return room != null ? room : st.rooms.get(0);
    }

    private static Map<String, Object> unknownService(JsonObject b) {
        return error("2002", "Unknown service: station_id " + num(b, "station_id")
                + ", queue_type_id " + num(b, "queue_type_id"));
    }

    private static Map<String, Object> ok(String message) {
        return error("0000", message);
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("return_code", code);
        m.put("return_message", message);
        return m;
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject b, String key) {
        try {
            return Integer.parseInt(str(b, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private byte[] json(Map<String, Object> answer) {
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String s = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? "{}" : s;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }
}
