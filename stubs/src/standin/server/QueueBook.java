// Stand-in for the hospital queue server: the in-memory state (issued tokens, queue numbers, queues).
package standin.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class QueueBook {
    /** One issued queue. */
    static final class Queue {
        String number;      // e.g. "A001"
        String qrUrl;       // unique reference printed in the ticket's QR code
        int stationId;
        int queueTypeId;
        String citizenId;
        String date;        // yyyy-MM-dd
        String time;        // HH:mm:ss
        int waitingBefore;  // queues of the service still waiting when this one was issued
        boolean arrived;    // checked in by reqUpdateQueue
    }

    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    private final List<Queue> queues = new ArrayList<Queue>();

    /** A fresh random token, remembered as valid. */
    String issueToken() {
        String token = randomHex(16);
        tokens.add(token);
        return token;
    }

    boolean validToken(String token) {
        return token != null && tokens.contains(token);
    }

    /** The next queue of a service: its own counter, the code as prefix, a 3-digit number. */
    synchronized Queue issue(Data.Station station, Data.Service service, String citizenId) {
        String key = station.station_id + "/" + service.queue_type_id;
        Integer last = counters.get(key);
        int next = last == null ? 1 : last + 1;
        counters.put(key, next);

        Queue q = new Queue();
        q.number = service.code + String.format("%03d", next);
        q.qrUrl = randomHex(10);
        q.stationId = station.station_id;
        q.queueTypeId = service.queue_type_id;
        q.citizenId = citizenId == null ? "" : citizenId;
        Date now = new Date();
        q.date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        q.time = new SimpleDateFormat("HH:mm:ss").format(now);
        for (Queue other : queues) {
            if (other.stationId == q.stationId && other.queueTypeId == q.queueTypeId && !other.arrived) {
                q.waitingBefore++;
            }
        }
        queues.add(q);
        return q;
    }

    /**
     * The queue whose number or reference is the scanned text (or the "id=" part of a scanned
     * ticket URL); a waiting one is preferred. Null when none matches.
     */
    synchronized Queue find(String scanned) {
        String text = scanned == null ? "" : scanned.trim();
        String ref = text.contains("id=") ? text.substring(text.lastIndexOf("id=") + 3) : text;
        Queue found = null;
        for (Queue q : queues) {
            if (q.qrUrl.equals(ref) || q.qrUrl.equals(text) || q.number.equalsIgnoreCase(text)) {
                if (!q.arrived) return q;
                found = q;
            }
        }
        return found;
    }

    /** Marks the queue arrived; false if it already was. */
    synchronized boolean markArrived(Queue q) {
        if (q.arrived) return false;
        q.arrived = true;
        return true;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
