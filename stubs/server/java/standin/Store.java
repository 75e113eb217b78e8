package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server's data: named tables of JSON rows, kept in memory. It starts from the data
 * file standin-data.json on the class path and changes only through the endpoints (and tests).
 */
public class Store {
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    /** The server's own address, for the photo URLs in replies. */
    public String baseUrl = "";
    private long nextId = 1000;
    /**
     * A data-file value "today", "today-5" or "today+30" stands for that date at load time; a time
     * may follow ("today-5 10:30:00").
     */
    private static final java.util.regex.Pattern RELATIVE_DATE = java.util.regex.Pattern.compile("today([+-]\\d+)?( .*)?");

    /** The data files, on the class path: the common one, then one per endpoint area that has its own. */
    private final List<String> dataFiles = new ArrayList<>(List.of("standin-data.json"));

    public Store() {
        reset();
    }

    /** Adds an area's data file and loads it. */
    public synchronized void addDataFile(String name) {
        dataFiles.add(name);
        load(name);
    }

    /** Drops everything and loads the data files again. */
    public synchronized void reset() {
        tables.clear();
        nextId = 1000;
        for (String name : dataFiles) load(name);
    }

    private void load(String name) {
        try (InputStream in = Store.class.getResourceAsStream("/" + name)) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> names = data.keys(); names.hasNext(); ) {
                String table = names.next();
                JSONArray rows = data.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        java.util.regex.Matcher m = RELATIVE_DATE.matcher(row.optString(key));
                        if (m.matches()) {
                            row.put(key, addDays(today(), m.group(1) == null ? 0 : Integer.parseInt(m.group(1)))
                                    + (m.group(2) == null ? "" : m.group(2)));
                        }
                    }
                    insert(table, row);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data file " + name + ": " + e, e);
        }
    }

    public synchronized List<JSONObject> all(String table) {
        return new ArrayList<>(tables.computeIfAbsent(table, t -> new ArrayList<>()));
    }

    /** Rows whose columns equal the given values: where(table, "office_id", "7", "status", "1"). */
    public synchronized List<JSONObject> where(String table, String... keysAndValues) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : all(table)) {
            boolean match = true;
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                if (!row.optString(keysAndValues[i]).equals(keysAndValues[i + 1])) {
                    match = false;
                    break;
                }
            }
            if (match) found.add(row);
        }
        return found;
    }

    public synchronized JSONObject first(String table, String... keysAndValues) {
        List<JSONObject> rows = where(table, keysAndValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row; a row without an "id" gets the next free one. Returns the stored row. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        try {
            if (!row.has("id")) {
                row.put("id", String.valueOf(nextId++));
            } else {
                try {
                    nextId = Math.max(nextId, Long.parseLong(row.getString("id")) + 1);
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
        return row;
    }

    public synchronized int delete(String table, String... keysAndValues) {
        List<JSONObject> gone = where(table, keysAndValues);
        tables.computeIfAbsent(table, t -> new ArrayList<>()).removeAll(gone);
        return gone.size();
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Whole days from one yyyy-MM-dd date to another (negative when "to" is earlier). */
    public static long daysBetween(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return Math.round((f.parse(to).getTime() - f.parse(from).getTime()) / 86400000.0);
        } catch (Exception e) {
            throw new IllegalArgumentException("date: " + from + " / " + to, e);
        }
    }

    public static String addDays(String date, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.format(new Date(f.parse(date).getTime() + days * 86400000L));
        } catch (Exception e) {
            throw new IllegalArgumentException("date: " + date, e);
        }
    }
}
