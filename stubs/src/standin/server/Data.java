// Stand-in for the hospital queue server: the read-only data file (stubs/server/data.json), read with Gson.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class Data {
    String hospital_name;
    String staff_token;
    String logo_url;
    String zone_links;
    String zone_links_api;
    List<Station> stations = new ArrayList<Station>();
    List<User> users = new ArrayList<User>();
    List<Patient> patients = new ArrayList<Patient>();
    /** "production" and "uat": each the "lang" array of a self_service.txt language list. */
    JsonObject lang_lists;

    static final class Station {
        int station_id;
        String station_uid;
        String station_code;
        String station_name;
        List<Room> rooms = new ArrayList<Room>();
        List<Service> services = new ArrayList<Service>();
    }

    static final class Room {
        int room_id;
        String room_uid;
        String room_name;
    }

    /** One self-service queue type; its fields are sent as they are in GetStationList. */
    static final class Service {
        int queq_self_service_id;
        String code;
        String name;
        String desc;
        int queue_type_id;
        int room_id;
        String font_color;
        String icon_url;
        int customer_level_id;
    }

    static final class User {
        String login_name;
        String password;
        String station_code;
        String user_name;
        int receipt_amount;
        int queue_number_type;
        List<StationRoom> stations = new ArrayList<StationRoom>();
        String parameter;
    }

    static final class StationRoom {
        int station_id;
        int room_id;
    }

    static final class Patient {
        String citizen_id;
        String name;
    }

    static Data load(Path file) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Data.class);
        }
    }

    User user(String loginName) {
        for (User u : users) {
            if (u.login_name.equals(loginName)) return u;
        }
        return null;
    }

    Station station(int stationId) {
        for (Station s : stations) {
            if (s.station_id == stationId) return s;
        }
        return null;
    }

    /** The room with this id in the station, or null. */
    static Room room(Station station, int roomId) {
        for (Room r : station.rooms) {
            if (r.room_id == roomId) return r;
        }
        return null;
    }

    /** The station's service of this queue type (and code, when one is given), or null. */
    static Service service(Station station, int queueTypeId, String code) {
        for (Service s : station.services) {
            if (s.queue_type_id == queueTypeId && (code == null || code.isEmpty() || code.equals(s.code))) {
                return s;
            }
        }
        return null;
    }

    String patientName(String citizenId) {
        for (Patient p : patients) {
            if (p.citizen_id.equals(citizenId)) return p.name;
        }
        return "";
    }
}
