package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Landmarks, routes, SBM sanitation visits and beats: SBM landmarks on routes (with their order),
 * the SBM visits with photos, the SBM dashboard and its reports, the map of SBM records, office
 * landmarks with their employees (table "landmarks", which the sign-in reply sends as
 * emp_landmarks), and beats with their outlets and employees.
 *
 * Tables (landmarks.json): landmark_types, office_landmark_types, ward_counts, routes (route "1"
 * is "Route free": landmarks on no route), sbm_landmarks, route_landmarks (route_id, lmid,
 * sequence_no), sbm_visits (date yyyy-MM-dd, time HH:mm:ss, images: comma-separated names)
 * and beat_assignments (emp_id, beat_id). Beats are the admin area's "localities"; their outlets
 * are the rows of "customers" whose locality_id (or beat_id) is the beat.
 * The directions between the records on the map are Reports' google/maps/api/directions/json.
 */
public class Landmarks {
    static final String ROUTE_FREE = "1";

    static void register(StandInServer s) {
        Store db = s.store;
        db.addDataFile("landmarks.json");
        // adding landmarks to routes, and the route order
        s.route("api/user/getlandmarktype", r -> formData(db, r));
        s.route("api/user/addlandmarknew", r -> addLandmark(db, r));
        s.route("api/user/getmyrouts", r -> myRoutes(db, r));
        s.route("api/user/getmysingleroutslandmark", r -> routeLandmarks(db, r));
        s.route("api/user/updatelandmarksequence", r -> updateSequence(db, r));
        // SBM visits
        s.route("api/user/getlandmarkbyoffice", r -> officeSbmLandmarks(db, r));
        s.route("api/user/landmarkdatasubmit", r -> submitVisit(db, r));
        // SBM records on the map
        s.route("api/user/getemployeeandroutlist", r -> employeesWithRoutes(db, r));
        s.route("api/user/getsbmrecords", r -> sbmRecords(db, r));
        // SBM dashboard and its reports
        s.route("api/user/getsbmdashboarddata", r -> dashboard(db, r));
        s.route("api/user/wardwiselandmark", r -> wardReport(db, r));
        s.route("api/user/routwiselandmark", r -> routeReport(db, r, false));
        s.route("api/user/streetsweeproutwiselandmark", r -> routeReport(db, r, true));
        s.route("api/user/employeewiselandmark", r -> employeeReport(db, r));
        s.route("api/user/getcompletednoncompletedlandmark", r -> landmarkReport(db, r));
        // office landmarks
        s.route("api/user/getofclandmarklist", r -> officeLandmarks(db, r));
        s.route("api/user/getemplistforofclandmark", r -> officeLandmarkEmployees(db, r));
        s.route("api/user/setofclandmarkwithemp", r -> saveOfficeLandmark(db, r));
        // beats
        s.route("api/user/getlistofbeatwithoutlet", r -> beatsWithOutlets(db, r));
        s.route("api/user/getchildandbeatlist", r -> childrenAndBeats(db, r));
        s.route("api/user/assignuserintobeat", r -> assignBeat(db, r));
    }

    // ---- shared look-ups ----

    static boolean admin(JSONObject user) {
        return "1".equals(user.optString("isAdmin"));
    }

    static boolean inList(String csv, String id) {
        return !id.isEmpty() && ("," + csv.replace(" ", "") + ",").contains("," + id + ",");
    }

    static String image(Store db, String name) {
        return db.baseUrl + "images/" + name;
    }

    /** The folder of the visit photos; the app joins it to a name both with and without "/". */
    static String imageFolder(Store db) {
        return db.baseUrl + "images/";
    }

    /** A photo URL that is never empty (Picasso refuses an empty path). */
    static String photo(Store db, JSONObject user) {
        String url = Accounts.photoUrl(db, user);
        return url.isEmpty() ? image(db, "no-photo.png") : url;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Metres between two points. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double metres(JSONObject a, JSONObject b) {
        return metres(number(a.optString("lat")), number(a.optString("lng")), number(b.optString("lat")), number(b.optString("lng")));
    }

    static String km(double metres) {
        return String.format(Locale.US, "%.2f KM", metres / 1000);
    }

    static JSONObject route(Store db, String id) {
        return id.isEmpty() ? null : db.first("routes", "id", id);
    }

    /** The office's routes that the user works on; an admin has all of them. Route free is not one. */
    static List<JSONObject> routesOf(Store db, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject route : db.where("routes", "office_id", user.optString("office_id"))) {
            if (admin(user) || inList(route.optString("emp_ids"), user.optString("emp_id"))) list.add(route);
        }
        return list;
    }

    static JSONObject sbmLandmark(Store db, String lmid, String officeId) {
        JSONObject l = lmid.isEmpty() ? null : db.first("sbm_landmarks", "id", lmid);
        return l != null && l.optString("office_id").equals(officeId) ? l : null;
    }

    /** The landmarks of a route in their order; for route free, those of the office. */
    static List<JSONObject> landmarksOn(Store db, String routeId, String officeId) {
        List<JSONObject> links = db.where("route_landmarks", "route_id", routeId);
        links.sort(Comparator.comparingDouble(l -> number(l.optString("sequence_no"))));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject link : links) {
            JSONObject landmark = sbmLandmark(db, link.optString("lmid"), officeId);
            if (landmark != null) list.add(landmark);
        }
        return list;
    }

    static JSONObject type(Store db, JSONObject landmark) {
        JSONObject t = db.first("landmark_types", "id", landmark.optString("landmark_type_id"));
        return t == null ? new JSONObject() : t;
    }

    /** The latest visit to the landmark on the date (by the employee, when one is given). */
    static JSONObject visit(Store db, String lmid, String date, String empId) {
        JSONObject latest = null;
        for (JSONObject v : db.where("sbm_visits", "lmid", lmid, "date", date)) {
            if (!empId.isEmpty() && !v.optString("emp_id").equals(empId)) continue;
            if (latest == null || v.optString("time").compareTo(latest.optString("time")) >= 0) latest = v;
        }
        return latest;
    }

    static String wardCount(Store db, JSONObject office) {
        if (office == null) return "0";
        if (!office.optString("total_ward").isEmpty()) return office.optString("total_ward");
        JSONObject row = db.first("ward_counts", "office_id", office.optString("id"));
        return row == null ? "0" : row.optString("ward", "0");
    }

    static JSONObject userById(Store db, String userId) {
        return userId.isEmpty() ? null : db.first("users", "user_id", userId);
    }

    // ---- adding landmarks to routes ----

    /** The add-landmark form: landmark types, the ward count, the user's routes and the landmarks near the user. */
    static JSONObject formData(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        List<JSONObject> types = new ArrayList<>();
        for (JSONObject t : db.all("landmark_types")) types.add(pick(t, "id", "type_name", "type_short"));
        List<JSONObject> routes = new ArrayList<>();
        for (JSONObject route : routesOf(db, user)) {
            routes.add(new JSONObject().put("rout_id", route.optString("id")).put("rout_name", route.optString("rout_name"))
                    .put("street_sweep", route.optString("street_sweep", "0")));
        }
        JSONObject free = route(db, ROUTE_FREE);
        routes.add(new JSONObject().put("rout_id", ROUTE_FREE).put("rout_name", free.optString("rout_name")).put("street_sweep", "0"));
        // the office's landmarks within 200 m of the user, nearest first
        double lat = number(r.p("lat")), lng = number(r.p("lng"));
        List<JSONObject> near = new ArrayList<>();
        if (lat != 0 || lng != 0) {
            for (JSONObject l : db.where("sbm_landmarks", "office_id", user.optString("office_id"))) {
                double d = metres(lat, lng, number(l.optString("lat")), number(l.optString("lng")));
                if (d <= 200) near.add(new JSONObject().put("lmid", l.optString("id")).put("name", l.optString("landmark_name")).put("d", d));
            }
            near.sort(Comparator.comparingDouble(o -> o.optDouble("d")));
            for (JSONObject n : near) n.remove("d");
        }
        return ok("landmark_type", types, "total_ward", new JSONObject().put("ward", wardCount(db, office)),
                "route", routes, "near_landmarks", near);
    }

    /** Adds a new landmark (with its photo) or a nearby one to a route; a new route is made with its first landmark. */
    static JSONObject addLandmark(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String officeId = user.optString("office_id");
        if (r.has("ofc_id") && !r.p("ofc_id").equals(officeId)) return fail("You are not an employee of this office");
        double lat = number(r.p("lat")), lng = number(r.p("lng"));
        if (lat == 0 || lng == 0) return fail("Location not found. Refresh your location");
        JSONObject route = null;
        String routeName = r.p("route_name");
        if (r.p("route_id").isEmpty()) {
            if (routeName.isEmpty()) return fail("Enter route name");
            for (JSONObject other : db.where("routes", "office_id", officeId)) {
                if (other.optString("rout_name").equalsIgnoreCase(routeName)) return fail("A route named " + routeName + " already exists");
            }
        } else {
            route = route(db, r.p("route_id"));
            if (route == null || !(ROUTE_FREE.equals(route.optString("id")) || route.optString("office_id").equals(officeId))) {
                return fail("No such route");
            }
        }
        JSONObject landmark;
        boolean newLandmark = !r.has("near_landmark_id");
        if (!newLandmark) {
            landmark = sbmLandmark(db, r.p("near_landmark_id"), officeId);
            if (landmark == null) return fail("No such landmark");
            if (route != null && db.first("route_landmarks", "route_id", route.optString("id"), "lmid", landmark.optString("id")) != null) {
                return fail(landmark.optString("landmark_name") + " is already on this route");
            }
            if (metres(lat, lng, number(landmark.optString("lat")), number(landmark.optString("lng"))) > 200) {
                return fail("You are not near " + landmark.optString("landmark_name"));
            }
        } else {
            if (r.p("landmark_name").isEmpty()) return fail("Enter landmark name");
            if (db.first("landmark_types", "id", r.p("landmark_type_id")) == null) return fail("Select landmark type");
            if (r.p("photo_base64").isEmpty()) return fail("Please take landmark photo");
            String id = db.newId();
            landmark = new JSONObject().put("id", id).put("office_id", officeId).put("landmark_name", r.p("landmark_name"))
                    .put("landmark_type_id", r.p("landmark_type_id")).put("ward", r.p("ward").replaceAll("\\D", ""))
                    .put("lat", r.p("lat")).put("lng", r.p("lng")).put("address", r.p("city_name"))
                    .put("image", "landmark-" + id + ".png").put("photo_size", String.valueOf(r.p("photo_base64").length()))
                    .put("created_by", user.optString("emp_id")).put("created_date", Store.today());
        }
        if (route == null) {
            route = db.insert("routes", new JSONObject().put("office_id", officeId).put("rout_name", routeName)
                    .put("street_sweep", "1".equals(r.p("street_sweep")) ? "1" : "0").put("emp_ids", user.optString("emp_id"))
                    .put("created_date", Store.today()));
        }
        if (newLandmark) db.insert("sbm_landmarks", landmark);
        int last = 0;
        for (JSONObject link : db.where("route_landmarks", "route_id", route.optString("id"))) {
            last = Math.max(last, (int) number(link.optString("sequence_no")));
        }
        db.insert("route_landmarks", new JSONObject().put("id", db.newId()).put("route_id", route.optString("id"))
                .put("lmid", landmark.optString("id")).put("sequence_no", String.valueOf(last + 1)));
        return ok("message", landmark.optString("landmark_name") + " is added to " + route.optString("rout_name"),
                "lmid", landmark.optString("id"), "route_id", route.optString("id"));
    }

    /** One landmark as the route lists give it, with today's status. */
    static JSONObject landmarkRow(Store db, JSONObject landmark, String date) throws Exception {
        return new JSONObject().put("lmid", landmark.optString("id")).put("landmark_name", landmark.optString("landmark_name"))
                .put("lat", landmark.optString("lat")).put("lon", landmark.optString("lng"))
                .put("lnd_image", image(db, landmark.optString("image")))
                .put("checkTodaysStatus", visit(db, landmark.optString("id"), date, "") == null ? "0" : "1");
    }

    /** The user's routes with their landmarks; each route-free landmark stands as a route of its own. */
    static JSONObject myRoutes(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String officeId = user.optString("office_id");
        String today = Store.today();
        JSONArray routes = new JSONArray();
        for (JSONObject route : routesOf(db, user)) {
            List<JSONObject> landmarks = landmarksOn(db, route.optString("id"), officeId);
            if (landmarks.isEmpty()) continue;
            JSONArray rows = new JSONArray();
            double length = 0;
            for (int i = 0; i < landmarks.size(); i++) {
                rows.put(landmarkRow(db, landmarks.get(i), today));
                if (i > 0) length += metres(landmarks.get(i - 1), landmarks.get(i));
            }
            routes.put(new JSONObject().put("rout_id", route.optString("id")).put("rout_name", route.optString("rout_name"))
                    .put("distance", landmarks.size() < 2 ? "0" : km(length)).put("street_sweep", route.optString("street_sweep", "0"))
                    .put("rout_land_mark", rows));
        }
        for (JSONObject landmark : landmarksOn(db, ROUTE_FREE, officeId)) {
            routes.put(new JSONObject().put("rout_id", ROUTE_FREE).put("rout_name", landmark.optString("landmark_name"))
                    .put("distance", "0").put("street_sweep", "0")
                    .put("rout_land_mark", new JSONArray().put(landmarkRow(db, landmark, today))));
        }
        if (routes.length() == 0) return fail("No route is assigned to you").put("routs", routes);
        return ok("routs", routes);
    }

    /** The landmarks of one route in order, with today's status and the distance from the one before. */
    static JSONObject routeLandmarks(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String officeId = user.optString("office_id");
        JSONObject route = route(db, r.p("route_id"));
        boolean free = route != null && ROUTE_FREE.equals(route.optString("id"));
        if (route == null || !(free || route.optString("office_id").equals(officeId))) return fail("No such route");
        List<JSONObject> landmarks = landmarksOn(db, route.optString("id"), officeId);
        if (free && r.has("lmid")) {
            landmarks.removeIf(l -> !l.optString("id").equals(r.p("lmid")));
        }
        JSONArray rows = new JSONArray();
        String today = Store.today();
        for (int i = 0; i < landmarks.size(); i++) {
            rows.put(landmarkRow(db, landmarks.get(i), today).put("sequence_no", String.valueOf(i + 1))
                    .put("distance", i == 0 ? "Start point" : km(metres(landmarks.get(i - 1), landmarks.get(i))) + " from last"));
        }
        return ok("landmarks", rows, "route_name", free ? "Route free" : route.optString("rout_name"));
    }

    /** Sets the route's order: the seq_no sent with each landmark. */
    static JSONObject updateSequence(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject route = route(db, r.p("route_id"));
        if (route == null || ROUTE_FREE.equals(route.optString("id")) || !route.optString("office_id").equals(user.optString("office_id"))) {
            return fail("No such route");
        }
        JSONArray order;
        try {
            order = new JSONArray(r.p("landmark_sequence"));
        } catch (Exception e) {
            return fail("The landmark order is missing");
        }
        List<JSONObject> links = db.where("route_landmarks", "route_id", route.optString("id"));
        Set<String> sent = new LinkedHashSet<>();
        for (int i = 0; i < order.length(); i++) sent.add(order.getJSONObject(i).optString("landmark_id"));
        Set<String> onRoute = new LinkedHashSet<>();
        for (JSONObject link : links) onRoute.add(link.optString("lmid"));
        if (sent.size() != order.length() || !sent.equals(onRoute)) return fail("The landmarks sent are not those of this route");
        for (int i = 0; i < order.length(); i++) {
            JSONObject landmark = order.getJSONObject(i);
            db.first("route_landmarks", "route_id", route.optString("id"), "lmid", landmark.optString("landmark_id"))
                    .put("sequence_no", landmark.optString("seq_no"));
        }
        return ok("message", "Sequence of " + route.optString("rout_name") + " is saved");
    }

    // ---- SBM visits ----

    static JSONObject officeSbmLandmarks(Store db, StandInServer.Request r) throws Exception {
        String officeId = r.has("ofc_id") ? r.p("ofc_id") : r.p("office_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : db.where("sbm_landmarks", "office_id", officeId)) {
            list.add(new JSONObject().put("lmid", l.optString("id")).put("landmark_name", l.optString("landmark_name"))
                    .put("type_short", type(db, l).optString("type_short")));
        }
        if (list.isEmpty()) return fail("This office has no landmarks yet");
        return ok("landmark_name", list);
    }

    /** Records a visit: the place, up to 4 photos, the remark and (by QR scan) the kind of waste. */
    static JSONObject submitVisit(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = r.has("user_id") ? userById(db, r.p("user_id")) : Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String officeId = user.optString("office_id");
        JSONObject landmark = sbmLandmark(db, r.p("lmid"), officeId);
        if (landmark == null) return fail("This landmark is not of your office");
        if (number(r.p("lat")) == 0 || number(r.p("lng")) == 0) return fail("Location not found. Refresh your location");
        if (r.p("remark").isEmpty()) return fail("Enter remark");
        int photos = 0;
        try {
            JSONArray images = new JSONArray(r.p("images"));
            for (int i = 0; i < images.length(); i++) {
                if (!images.getJSONObject(i).optString("image").trim().isEmpty()) photos++;
            }
        } catch (Exception ignored) {
        }
        if (photos == 0) return fail("Take a picture of landmark");
        if (photos > 4) return fail("You can take only 4 photos");
        for (String kind : r.p("work_type").split(",")) {
            if (!kind.isEmpty() && !kind.equals("1") && !kind.equals("2")) return fail("Unknown kind of waste");
        }
        String id = db.newId();
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= photos; i++) names.add("sbm-" + id + "-" + i + ".png");
        String now = Store.now();
        db.insert("sbm_visits", new JSONObject().put("id", id).put("lmid", landmark.optString("id"))
                .put("route_id", r.p("route_id")).put("emp_id", user.optString("emp_id")).put("office_id", officeId)
                .put("lat", r.p("lat")).put("lng", r.p("lng")).put("city_name", r.p("city_name")).put("remark", r.p("remark"))
                .put("images", String.join(",", names)).put("work_type", r.p("work_type"))
                .put("date", now.substring(0, 10)).put("time", now.substring(11)));
        return ok("message", "Work at " + landmark.optString("landmark_name") + " is recorded");
    }

    // ---- SBM records on the map ----

    static JSONObject employeesWithRoutes(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String officeId = r.has("ofc_id") ? r.p("ofc_id") : user.optString("office_id");
        if (!officeId.equals(user.optString("office_id"))) return fail("You are not an employee of this office");
        boolean free = !landmarksOn(db, ROUTE_FREE, officeId).isEmpty();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("users", "office_id", officeId, "status", "approved")) {
            if (!admin(user) && !e.optString("emp_id").equals(user.optString("emp_id"))) continue;
            List<String> ids = new ArrayList<>(), names = new ArrayList<>();
            for (JSONObject route : db.where("routes", "office_id", officeId)) {
                if (inList(route.optString("emp_ids"), e.optString("emp_id"))) {
                    ids.add(route.optString("id"));
                    names.add(route.optString("rout_name"));
                }
            }
            if (ids.isEmpty()) continue;
            if (free) {
                ids.add(ROUTE_FREE);
                names.add(route(db, ROUTE_FREE).optString("rout_name"));
            }
            list.add(new JSONObject().put("empid", e.optString("emp_id")).put("fname", Accounts.fullName(e))
                    .put("mobile_one", e.optString("mobile_one")).put("routIds", String.join("~", ids))
                    .put("routNames", String.join("~", names)));
        }
        if (list.isEmpty()) return fail("No employee has a route yet");
        return ok("employeeListWithRout", list);
    }

    /** The landmarks of a route for an employee and date: green where the employee did the work that day. */
    static JSONObject sbmRecords(Store db, StandInServer.Request r) throws Exception {
        String officeId = r.p("ofc_id");
        JSONObject employee = db.first("users", "emp_id", r.p("emp_id"));
        if (employee == null || !employee.optString("office_id").equals(officeId)) return fail("No such employee");
        JSONObject route = route(db, r.p("rout_id"));
        if (route == null || !(ROUTE_FREE.equals(route.optString("id")) || route.optString("office_id").equals(officeId))) {
            return fail("No such route");
        }
        String date = r.has("selected_date") ? r.p("selected_date") : Store.today();
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject l : landmarksOn(db, route.optString("id"), officeId)) {
            JSONObject v = visit(db, l.optString("id"), date, employee.optString("emp_id"));
            records.add(new JSONObject().put("lat", l.optString("lat")).put("lon", l.optString("lng"))
                    .put("address", l.optString("landmark_name") + ", " + l.optString("address"))
                    .put("lnd_image", v == null ? "" : v.optString("images")).put("lnd_mark_type", l.optString("landmark_type_id"))
                    .put("marker", v == null ? "red" : "green").put("name", Accounts.fullName(employee))
                    .put("mobNumber", employee.optString("mobile_one")).put("showImage", v == null ? "0" : "1")
                    .put("workDoneAt", v == null ? "Pending" : v.optString("date") + " " + v.optString("time"))
                    .put("imageFolderURL", imageFolder(db)).put("user_image", photo(db, employee)));
        }
        if (records.isEmpty()) return fail("This route has no landmarks");
        return ok("records", records);
    }

    // ---- SBM dashboard and reports ----

    /** A landmark on a route (route free included) that the user's reports cover, with its visit on the date. */
    static class Entry {
        JSONObject route;
        JSONObject landmark;
        JSONObject visit;
        boolean free;

        boolean done() {
            return visit != null;
        }

        String assignee() {
            String ids = route.optString("emp_ids");
            return ids.isEmpty() ? "" : ids.split(",")[0].trim();
        }
    }

    static List<Entry> entries(Store db, JSONObject user, String date) {
        String officeId = user.optString("office_id");
        List<Entry> list = new ArrayList<>();
        List<JSONObject> routes = routesOf(db, user);
        routes.add(route(db, ROUTE_FREE));
        for (JSONObject route : routes) {
            for (JSONObject landmark : landmarksOn(db, route.optString("id"), officeId)) {
                Entry e = new Entry();
                e.route = route;
                e.landmark = landmark;
                e.free = ROUTE_FREE.equals(route.optString("id"));
                e.visit = visit(db, landmark.optString("id"), date, "");
                list.add(e);
            }
        }
        return list;
    }

    static String dateOf(StandInServer.Request r) {
        return r.has("selected_date") ? r.p("selected_date") : Store.today();
    }

    /** Who did the work, else who should do it. */
    static JSONObject worker(Store db, Entry e) {
        String empId = e.done() ? e.visit.optString("emp_id") : e.assignee();
        return empId.isEmpty() ? null : db.first("users", "emp_id", empId);
    }

    static String doneCount(List<Entry> entries, boolean total) {
        Set<String> ids = new LinkedHashSet<>();
        for (Entry e : entries) if (total || e.done()) ids.add(e.landmark.optString("id"));
        return String.valueOf(ids.size());
    }

    static boolean allDone(List<Entry> entries) {
        if (entries.isEmpty()) return false;
        for (Entry e : entries) if (!e.done()) return false;
        return true;
    }

    static JSONObject dashboard(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        if (r.has("ofc_id") && !r.p("ofc_id").equals(user.optString("office_id"))) return fail("You are not an employee of this office");
        String date = dateOf(r);
        List<Entry> entries = entries(db, user, date);
        if (entries.isEmpty()) return fail("No landmarks on your routes yet");
        JSONArray types = new JSONArray();
        for (JSONObject t : db.all("landmark_types")) {
            List<Entry> ofType = new ArrayList<>();
            for (Entry e : entries) if (e.landmark.optString("landmark_type_id").equals(t.optString("id"))) ofType.add(e);
            types.put(new JSONObject().put("landMarkType", t.optString("id")).put("landMarkTypeName", t.optString("type_name"))
                    .put("totalLandMark", doneCount(ofType, true)).put("completed", doneCount(ofType, false)));
        }
        Map<String, List<Entry>> byWard = new LinkedHashMap<>(), byRoute = new LinkedHashMap<>(), byEmployee = new LinkedHashMap<>();
        for (Entry e : entries) {
            byWard.computeIfAbsent(e.landmark.optString("ward"), k -> new ArrayList<>()).add(e);
            if (e.free) continue;
            byRoute.computeIfAbsent(e.route.optString("id"), k -> new ArrayList<>()).add(e);
            for (String emp : e.route.optString("emp_ids").split(",")) {
                if (!emp.trim().isEmpty()) byEmployee.computeIfAbsent(emp.trim(), k -> new ArrayList<>()).add(e);
            }
        }
        JSONArray wards = new JSONArray(), employees = new JSONArray(), routes = new JSONArray();
        int wardsDone = 0, routesDone = 0, employeesDone = 0, sweeps = 0, sweepsDone = 0;
        for (Map.Entry<String, List<Entry>> w : byWard.entrySet()) {
            wards.put(new JSONObject().put("ward", w.getKey()));
            if (allDone(w.getValue())) wardsDone++;
        }
        for (Map.Entry<String, List<Entry>> e : byEmployee.entrySet()) {
            JSONObject emp = db.first("users", "emp_id", e.getKey());
            employees.put(new JSONObject().put("empid", e.getKey()).put("fname", emp == null ? "" : Accounts.fullName(emp)));
            if (allDone(e.getValue())) employeesDone++;
        }
        for (Map.Entry<String, List<Entry>> route : byRoute.entrySet()) {
            JSONObject row = route.getValue().get(0).route;
            routes.put(new JSONObject().put("routId", route.getKey()).put("rout_name", row.optString("rout_name")));
            if (allDone(route.getValue())) routesDone++;
            if ("1".equals(row.optString("street_sweep"))) {
                sweeps++;
                if (allDone(route.getValue())) sweepsDone++;
            }
        }
        JSONObject counts = new JSONObject().put("totalMyRouts", String.valueOf(byRoute.size())).put("completedRout", String.valueOf(routesDone))
                .put("totalEmployee", String.valueOf(byEmployee.size())).put("totalCompletedEmployees", String.valueOf(employeesDone))
                .put("numberOfWard", wardCount(db, Accounts.office(db, user.optString("office_id"))))
                .put("completedWard", String.valueOf(wardsDone))
                .put("totalStreepSweepRout", String.valueOf(sweeps)).put("completedStreepSweepRout", String.valueOf(sweepsDone));
        JSONArray all = new JSONArray();
        for (Entry e : entries) {
            JSONObject t = type(db, e.landmark);
            JSONObject worker = worker(db, e);
            all.put(new JSONObject().put("empid", worker == null ? "" : worker.optString("emp_id"))
                    .put("landMarkTypeName", t.optString("type_name")).put("landMarkTypeShortName", t.optString("type_short"))
                    .put("landMarkTypeId", e.landmark.optString("landmark_type_id")).put("routId", e.route.optString("id"))
                    .put("rout_name", e.route.optString("rout_name")).put("lmid", e.landmark.optString("id"))
                    .put("landmark_name", e.landmark.optString("landmark_name")).put("lat", e.landmark.optString("lat"))
                    .put("lon", e.landmark.optString("lng")).put("address", e.landmark.optString("address"))
                    .put("ward", e.landmark.optString("ward")).put("fname", worker == null ? "" : Accounts.fullName(worker))
                    .put("mobile_one", worker == null ? "" : worker.optString("mobile_one"))
                    .put("entryDate", e.done() ? e.visit.optString("date") + " " + e.visit.optString("time") : "")
                    .put("lnd_image", image(db, e.landmark.optString("image"))).put("imageFolderURL", imageFolder(db))
                    .put("sbm_image", e.done() ? e.visit.optString("images") : "").put("remark", e.done() ? e.visit.optString("remark") : ""));
        }
        return ok("resultForLandMarkTypes", types, "ward", wards, "employee", employees, "rout", routes,
                "resultForWardRoutEmployee", counts, "resultForAllLandMarkList", all);
    }

    /** A report row: a group of landmarks with how many of them were done on the date. */
    static JSONObject summary(Store db, String idKey, String id, String nameKey, String name, String imageUrl,
                              List<Entry> entries, String typeShort, String typeId) throws Exception {
        return new JSONObject().put(idKey, id).put(nameKey, name).put("lnd_image", imageUrl)
                .put("total", doneCount(entries, true)).put("completed", doneCount(entries, false))
                .put("type_short", typeShort).put("landmarktype_id", typeId);
    }

    static JSONObject wardReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        Map<String, List<Entry>> byWard = new java.util.TreeMap<>();
        for (Entry e : entries(db, user, dateOf(r))) byWard.computeIfAbsent(e.landmark.optString("ward"), k -> new ArrayList<>()).add(e);
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, List<Entry>> w : byWard.entrySet()) {
            rows.put(summary(db, "lmid", w.getKey(), "ward_name", "Ward " + w.getKey(),
                    image(db, w.getValue().get(0).landmark.optString("image")), w.getValue(), "", ""));
        }
        if (rows.length() == 0) return fail("No landmarks on your routes yet");
        return ok("landmarks", rows);
    }

    /** Routes with their counts; route-free landmarks are grouped by their type. Street sweeping: only those routes. */
    static JSONObject routeReport(Store db, StandInServer.Request r, boolean sweepOnly) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        Map<String, List<Entry>> groups = new LinkedHashMap<>();
        for (Entry e : entries(db, user, dateOf(r))) {
            if (sweepOnly && !"1".equals(e.route.optString("street_sweep"))) continue;
            String key = e.free ? "type:" + e.landmark.optString("landmark_type_id") : e.route.optString("id");
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, List<Entry>> g : groups.entrySet()) {
            Entry first = g.getValue().get(0);
            JSONObject t = type(db, first.landmark);
            rows.put(summary(db, "routId", first.route.optString("id"), "rout_name", first.route.optString("rout_name"),
                    image(db, first.landmark.optString("image")), g.getValue(),
                    first.free ? t.optString("type_short") : "", first.free ? first.landmark.optString("landmark_type_id") : ""));
        }
        if (rows.length() == 0) return fail(sweepOnly ? "No street sweeping routes" : "No landmarks on your routes yet");
        return ok("landmarks", rows);
    }

    static JSONObject employeeReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        Map<String, List<Entry>> byEmployee = new LinkedHashMap<>();
        for (Entry e : entries(db, user, dateOf(r))) {
            if (e.free) continue;
            for (String emp : e.route.optString("emp_ids").split(",")) {
                if (!emp.trim().isEmpty()) byEmployee.computeIfAbsent(emp.trim(), k -> new ArrayList<>()).add(e);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, List<Entry>> g : byEmployee.entrySet()) {
            JSONObject emp = db.first("users", "emp_id", g.getKey());
            if (emp == null) continue;
            rows.put(summary(db, "lmid", g.getKey(), "ward_name", Accounts.fullName(emp), photo(db, emp), g.getValue(), "", ""));
        }
        if (rows.length() == 0) return fail("No employee has a route yet");
        return ok("landmarks", rows);
    }

    /** The landmarks of one ward (which_type 1), route (2, by type for route free) or employee (3), done or not on the date. */
    static JSONObject landmarkReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String filter = r.p("filter"), typeId = r.p("landmarktype_id");
        JSONArray rows = new JSONArray();
        for (Entry e : entries(db, user, dateOf(r))) {
            boolean match;
            switch (r.p("which_type")) {
                case "1":
                    match = e.landmark.optString("ward").equals(filter.replaceAll("\\D", ""));
                    break;
                case "2":
                    match = e.route.optString("id").equals(filter);
                    break;
                case "3":
                    match = !e.free && inList(e.route.optString("emp_ids"), filter);
                    break;
                default:
                    return fail("Unknown kind of report");
            }
            if (!match || (!typeId.isEmpty() && !e.landmark.optString("landmark_type_id").equals(typeId))) continue;
            JSONObject worker = worker(db, e);
            rows.put(new JSONObject().put("lmid", e.landmark.optString("id")).put("landmark_name", e.landmark.optString("landmark_name"))
                    .put("lnd_image", image(db, e.landmark.optString("image")))
                    .put("created_at", e.done() ? e.visit.optString("date") + " " + e.visit.optString("time") : "")
                    .put("doneOrNOt", e.done() ? "1" : "0").put("fname", worker == null ? "" : Accounts.fullName(worker))
                    .put("rout_name", e.route.optString("rout_name")).put("imageFolderURL", imageFolder(db))
                    .put("sbm_image", e.done() ? e.visit.optString("images") : "").put("remark", e.done() ? e.visit.optString("remark") : "")
                    .put("type_short", type(db, e.landmark).optString("type_short")).put("rout_id", e.route.optString("id")));
        }
        if (rows.length() == 0) return fail("No landmarks found");
        return ok("landmarks", rows);
    }

    // ---- office landmarks (table "landmarks") ----

    static JSONObject officeLandmarks(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : db.where("landmarks", "office_id", user.optString("office_id"))) {
            list.add(pick(l, "id", "landmark_name", "lat", "lng", "landmark_type_id").put("google_address", l.optString("address"))
                    .put("restricted", l.optString("restricted", "0")));
        }
        if (list.isEmpty()) return fail("No office landmark yet");
        return ok("result", list);
    }

    /**
     * The office's employees, marked "1" when they belong to the landmark, and the office landmark
     * types. The reply also carries the lists that the complaint screen reads from this code.
     */
    static JSONObject officeLandmarkEmployees(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject landmark = null;
        if (r.has("landmark_id")) {
            landmark = db.first("landmarks", "id", r.p("landmark_id"));
            if (landmark == null || !landmark.optString("office_id").equals(user.optString("office_id"))) return fail("No such office landmark");
        }
        List<JSONObject> employees = new ArrayList<>();
        for (JSONObject e : db.where("users", "office_id", user.optString("office_id"), "status", "approved")) {
            boolean member = landmark != null && inList(landmark.optString("emp_ids"), e.optString("emp_id"));
            employees.add(new JSONObject().put("photo", photo(db, e)).put("empid", e.optString("emp_id"))
                    .put("fname", Accounts.fullName(e)).put("mobile_one", e.optString("mobile_one")).put("status", member ? "1" : "0"));
        }
        List<JSONObject> types = new ArrayList<>();
        for (JSONObject t : db.all("office_landmark_types")) types.add(pick(t, "id", "landmark_type_name"));
        // for the complaint screen: customer and complaint types, places (as the admin area's
        // state/city/locality lists give them, "Other" with id 0 last) and the office's customers
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        List<JSONObject> customerTypes = new ArrayList<>(), complainTypes = new ArrayList<>(), customers = new ArrayList<>();
        for (JSONObject t : db.all("customer_types")) {
            if (inList(t.optString("ofc_category_id", office.optString("ofc_category_id")), office.optString("ofc_category_id"))) {
                customerTypes.add(new JSONObject().put("id", t.optString("id")).put("customer_type", t.optString("name")));
            }
        }
        for (JSONObject t : db.all("complain_types")) complainTypes.add(pick(t, "id", "customer_type_id", "complain_type"));
        for (JSONObject c : db.where("customers", "office_id", office.optString("id"))) customers.add(pick(c, "id", "name"));
        List<JSONObject> states = new ArrayList<>(), cities = new ArrayList<>(), places = new ArrayList<>();
        for (JSONObject st : db.all("states")) states.add(pick(st, "state", "state_id"));
        for (JSONObject c : db.all("cities")) {
            cities.add(new JSONObject().put("cityName", c.optString("city")).put("cityId", c.optString("id")).put("state_id", c.optString("state_id")));
        }
        cities.add(new JSONObject().put("cityName", "Other").put("cityId", "0").put("state_id", "0"));
        for (JSONObject l : db.all("localities")) {
            places.add(new JSONObject().put("location", l.optString("name")).put("locationId", l.optString("id")).put("city_id", l.optString("city_id")));
        }
        places.add(new JSONObject().put("location", "Other").put("locationId", "0").put("city_id", "0"));
        return ok("result", employees, "landmark_type", types, "customer_type_array", customerTypes,
                "complain_type_array", complainTypes, "stateList", states, "cityList", cities,
                "locationList", places, "customer_list", customers);
    }

    /** Creates or updates an office landmark with its employees and whether punching is restricted to it. */
    static JSONObject saveOfficeLandmark(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String officeId = user.optString("office_id");
        String name = r.p("landmark_name");
        if (name.isEmpty()) return fail("Enter Office Landmark");
        if (db.first("office_landmark_types", "id", r.p("landmark_type_id")) == null) return fail("Select Landmark Type");
        double lat = number(r.p("lat")), lng = number(r.p("lng"));
        if (lat == 0 || lng == 0 || r.p("google_address").isEmpty()) return fail("Map Your Landmark Location");
        JSONObject landmark = null;
        if (r.has("landmark_id")) {
            landmark = db.first("landmarks", "id", r.p("landmark_id"));
            if (landmark == null || !landmark.optString("office_id").equals(officeId)) return fail("No such office landmark");
        }
        for (JSONObject other : db.where("landmarks", "office_id", officeId)) {
            if (other != landmark && other.optString("landmark_name").equalsIgnoreCase(name)) {
                return fail("An office landmark named " + name + " already exists");
            }
        }
        List<String> empIds = new ArrayList<>();
        try {
            JSONArray checked = new JSONArray(r.p("checked_emp_ids").isEmpty() ? "[]" : r.p("checked_emp_ids"));
            for (int i = 0; i < checked.length(); i++) {
                String empId = checked.getJSONObject(i).optString("checked_emp_id");
                JSONObject e = db.first("users", "emp_id", empId);
                if (e == null || !e.optString("office_id").equals(officeId)) return fail("Employee " + empId + " is not of this office");
                if (!empIds.contains(empId)) empIds.add(empId);
            }
        } catch (org.json.JSONException e) {
            return fail("The employee list is not readable");
        }
        boolean isNew = landmark == null;
        if (isNew) landmark = db.insert("landmarks", new JSONObject().put("office_id", officeId));
        landmark.put("landmark_name", name).put("landmark_type_id", r.p("landmark_type_id")).put("address", r.p("google_address"))
                .put("lat", r.p("lat")).put("lng", r.p("lng")).put("emp_ids", String.join(",", empIds))
                .put("restricted", "1".equals(r.p("restricted")) ? "1" : "0");
        return ok("message", isNew ? "Office landmark " + name + " is added" : "Office landmark " + name + " is updated",
                "landmark_id", landmark.optString("id"));
    }

    // ---- beats ----

    /**
     * A user's beats: the localities ("localities", the admin area's table, which the CRM calls
     * beats) that the user is on; an admin has all those of the office's city.
     */
    static List<JSONObject> beatsOf(Store db, JSONObject user) {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        String cityId = "";
        for (JSONObject c : db.all("cities")) {
            if (office != null && c.optString("city").equalsIgnoreCase(office.optString("city"))) cityId = c.optString("id");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject beat : db.all("localities")) {
            boolean on = db.first("beat_assignments", "emp_id", user.optString("emp_id"), "beat_id", beat.optString("id")) != null;
            if (on || (admin(user) && beat.optString("city_id").equals(cityId))) list.add(beat);
        }
        return list;
    }

    /** The office's outlets (customers) on the beat. */
    static int outlets(Store db, String beatId, String officeId) {
        int count = 0;
        for (JSONObject c : db.all("customers")) {
            boolean onBeat = beatId.equals(c.optString("locality_id")) || beatId.equals(c.optString("beat_id"));
            if (onBeat && c.optString("office_id", officeId).equals(officeId)) count++;
        }
        return count;
    }

    static JSONObject beatsWithOutlets(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject beat : beatsOf(db, user)) {
            list.add(new JSONObject().put("beatid", beat.optString("id")).put("name", beat.optString("name"))
                    .put("totalOutletOnBeat", String.valueOf(outlets(db, beat.optString("id"), user.optString("office_id")))));
        }
        if (list.isEmpty()) return fail("No beat is assigned to you");
        return ok("beat_list_with_outlets", list);
    }

    static JSONObject childrenAndBeats(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject child : db.where("users", "reporting_manager", user.optString("emp_id"), "status", "approved")) {
            List<String> beats = new ArrayList<>();
            for (JSONObject a : db.where("beat_assignments", "emp_id", child.optString("emp_id"))) beats.add(a.optString("beat_id"));
            children.add(new JSONObject().put("assigned_beat", String.join(",", beats)).put("empid", child.optString("emp_id"))
                    .put("fname", Accounts.fullName(child)).put("mobile_one", child.optString("mobile_one"))
                    .put("userImage", photo(db, child)));
        }
        List<JSONObject> beats = new ArrayList<>();
        for (JSONObject beat : beatsOf(db, user)) {
            beats.add(new JSONObject().put("beat_id", beat.optString("id")).put("beat_name", beat.optString("name")));
        }
        if (children.isEmpty()) return fail("You have no team members");
        return ok("child_list", children, "beat_list", beats);
    }

    /** Puts the ticked team members on the beat and takes the unticked ones off it. */
    static JSONObject assignBeat(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = userById(db, r.p("user_id"));
        if (user == null) return fail("No such user");
        JSONObject beat = null;
        for (JSONObject b : beatsOf(db, user)) if (b.optString("id").equals(r.p("beat_id"))) beat = b;
        if (beat == null) return fail("No such beat");
        JSONArray data;
        try {
            data = new JSONArray(r.p("assigned_data"));
        } catch (Exception e) {
            return fail("The employee list is not readable");
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject e = db.first("users", "emp_id", data.getJSONObject(i).optString("emp_id"));
            if (e == null || !e.optString("reporting_manager").equals(user.optString("emp_id"))) {
                return fail("Employee " + data.getJSONObject(i).optString("emp_id") + " is not in your team");
            }
        }
        int on = 0;
        for (int i = 0; i < data.length(); i++) {
            String empId = data.getJSONObject(i).optString("emp_id");
            db.delete("beat_assignments", "emp_id", empId, "beat_id", beat.optString("id"));
            if ("1".equals(data.getJSONObject(i).optString("is_checked"))) {
                db.insert("beat_assignments", new JSONObject().put("id", db.newId()).put("emp_id", empId).put("beat_id", beat.optString("id")));
                on++;
            }
        }
        return ok("message", on + (on == 1 ? " employee is" : " employees are") + " on " + beat.optString("name"));
    }
}
