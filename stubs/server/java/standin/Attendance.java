package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;
import static standin.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Attendance: own selfie punches, punches for a colleague and for a team in a group photo (all
 * kept in table "punches"), the colleague lookup and reasons, and live tracking: the track points
 * (table "live_track") and the GPS, network and battery status of the phone (table
 * "device_status").
 */
public class Attendance {
    /** The distance from the office, or from one of the user's landmarks, that counts as "at office". */
    static final double OFFICE_RANGE_METRES = 500;
    /** The attendance reason that says "at office". */
    static final String AT_OFFICE_REASON = "1";

    static void register(StandInServer s) {
        Store db = s.store;
        db.addDataFile("attendance.json");
        s.route("api/user/submit-attendance-new", r -> own(db, r));
        s.route("api/user/submitcoligueattendance", r -> colleague(db, r));
        s.route("api/user/submit-group-attendance-new", r -> group(db, r));
        s.route("api/user/collegue-namemobilenumber", r -> lookup(db, r));
        s.route("api/user/getcoliguattendancereason", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject reason : db.all("colleague_reasons")) list.add(pick(reason, "id", "reason"));
            return ok("response", list);
        });
        s.route("api/user/sendgpsstatustoserver", r -> deviceStatus(db, r));
        s.route("api/user/uploadlivelatlng", r -> trackPoint(db, r, "live"));
        s.route("api/user/testuploadlivelatlng", r -> trackPoint(db, r, "live"));
        s.route("api/user/uploadcurrentlocation", r -> trackPoint(db, r, "manual"));
        s.route("api/user/uploadlivelatlngusingmap", r -> trackPoint(db, r, "travel"));
    }

    /** A refusal as the attendance screens read it: status, message and show_dialog. */
    static JSONObject refuse(String message, boolean dialog) {
        return reply("false", "message", message, "show_dialog", dialog ? "Yes" : "No");
    }

    static boolean approved(JSONObject user) {
        return user != null && "approved".equals(user.optString("status"));
    }

    /** The head office's tkc id: people of one organisation share it. */
    static String organisation(Store db, JSONObject user) {
        return Accounts.head(db, Accounts.office(db, user.optString("office_id"))).optString("tkc_id");
    }

    /** Null when the user's office may take attendance, else the reason why not. */
    static String planProblem(Store db, JSONObject user) throws Exception {
        JSONObject plan = Accounts.plan(db, Accounts.office(db, user.optString("office_id")));
        return "0".equals(plan.getString("planExpiredOrNot"))
                ? "Your office's plan has expired. Ask your admin to renew it." : null;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Metres from the office or the nearest of the user's landmarks, whichever is nearer. */
    static double distanceFromWork(Store db, JSONObject user, double lat, double lng) throws Exception {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        double best = metres(lat, lng, number(office.optString("ofc_latitude")), number(office.optString("ofc_longitude")));
        for (JSONObject landmark : Accounts.landmarksOf(db, user)) {
            best = Math.min(best, metres(lat, lng, number(landmark.optString("lat")), number(landmark.optString("lng"))));
        }
        return best;
    }

    /** The date and time of a punch: the phone's attend_time (kept for offline punches), else now. */
    static String[] when(String attendTime) {
        if (attendTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*")) {
            return new String[]{attendTime.substring(0, 10), attendTime.substring(11, 19)};
        }
        String now = Store.now();
        return new String[]{now.substring(0, 10), now.substring(11, 19)};
    }

    /**
     * "in" or "out" for the employee's punch of the day: asked "1" is a punch in, "2" a punch out
     * (which needs a punch in before it that day), nothing asked is a punch in first and a punch
     * out after it. Returns a refusal message (starting with "!") when the punch does not fit.
     */
    static String punchType(Store db, String empId, String date, String time, String asked) {
        boolean in = false;
        for (JSONObject punch : db.where("punches", "emp_id", empId, "date", date, "type", "in")) {
            in |= punch.optString("time").compareTo(time) <= 0;
        }
        if ("1".equals(asked)) return "in";
        if ("2".equals(asked) && !in) return "!Punch in first: there is no punch in before " + time.substring(0, 5) + " today";
        return in ? "out" : "in";
    }

    /** The same punch sent again (an offline upload that already went through). */
    static boolean alreadyStored(Store db, String empId, String[] when, String mode) {
        return db.first("punches", "emp_id", empId, "date", when[0], "time", when[1], "mode", mode) != null;
    }

    static JSONObject storePunch(Store db, JSONObject person, String[] when, String type, String mode, StandInServer.Request r,
                                 JSONObject by, String photo) throws Exception {
        JSONObject punch = new JSONObject().put("emp_id", person.optString("emp_id"))
                .put("office_id", person.optString("office_id")).put("date", when[0]).put("time", when[1])
                .put("type", type).put("mode", mode).put("lat", r.p("lat")).put("lon", r.p("lon"))
                .put("remark", r.p("remark")).put("remark_id", r.p("remark_id")).put("landmark_id", r.p("landmark_id"))
                .put("shift", r.p("shift")).put("imei", r.p("imei")).put("photo_size", String.valueOf(photo.length()))
                .put("marked_by", by.optString("emp_id")).put("app_version", r.p("app_version"))
                .put("created_at", Store.now());
        db.insert("punches", punch);
        punch.put("photo", db.baseUrl + "images/punch-" + punch.getString("id") + ".jpg");
        return punch;
    }

    static String typeName(String type) {
        return "in".equals(type) ? "Punch in" : "Punch out";
    }

    /** Own selfie attendance (mode 1), sent online by the selfie screen or later by the offline upload. */
    static JSONObject own(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (!approved(user)) return refuse("You are not a registered employee", true);
        String plan = planProblem(db, user);
        if (plan != null) return refuse(plan, true);
        String photo = r.has("attendimage") ? r.p("attendimage") : r.p("image");
        if (photo.isEmpty()) return refuse("Take your photo to mark attendance", false);
        if (!user.optString("imei").isEmpty() && r.has("imei") && !user.optString("imei").equals(r.p("imei"))) {
            return refuse("This phone is not registered for your account. Mark attendance from your own phone.", true);
        }
        double lat = number(r.p("lat")), lng = number(r.p("lon"));
        if (r.p("remark_id").equals(AT_OFFICE_REASON) && lat != 0 && !Double.isNaN(lat)) {
            double away = distanceFromWork(db, user, lat, lng);
            if (away > OFFICE_RANGE_METRES) {
                return refuse("You are " + Math.round(away) + " m away from your office. Choose another reason and write a remark.", true);
            }
        }
        if (r.has("remark_id") && !r.p("remark_id").equals(AT_OFFICE_REASON) && r.p("remark").isEmpty()) {
            return refuse("Write a remark for your reason", false);
        }
        String landmark = r.p("landmark_id");
        if (!landmark.isEmpty() && !landmark.equals("0")) {
            boolean mine = false;
            for (JSONObject l : Accounts.landmarksOf(db, user)) mine |= l.optString("landmark_id").equals(landmark);
            if (!mine) return refuse("This landmark is not assigned to you", true);
        }
        String shift = r.p("shift");
        if (!shift.isEmpty() && !shift.equals("0")) {
            boolean known = false;
            for (JSONObject s : Accounts.shifts(db, user)) known |= s.optString("id").equals(shift);
            if (!known) return refuse("This shift is not one of your office's shifts", true);
        }
        String[] when = when(r.p("attend_time"));
        if (alreadyStored(db, user.optString("emp_id"), when, "1")) return ok("message", "Attendance already recorded", "show_dialog", "No");
        String type = punchType(db, user.optString("emp_id"), when[0], when[1], r.p("punch_in_or_out"));
        if (type.startsWith("!")) return refuse(type.substring(1), true);
        storePunch(db, user, when, type, "1", r, user, photo);
        return ok("message", typeName(type) + " marked at " + when[1].substring(0, 5), "show_dialog", "No");
    }

    /** A colleague's attendance (mode 4), marked on this phone for the colleague with this mobile number. */
    static JSONObject colleague(Store db, StandInServer.Request r) throws Exception {
        JSONObject by = Accounts.user(db, r);
        if (!approved(by)) return refuse("You are not a registered employee", true);
        JSONObject mate = db.first("users", "mobile_one", r.p("coligue_mobile_number"));
        if (!approved(mate) || !organisation(db, mate).equals(organisation(db, by))) {
            return refuse("No employee of your office has the mobile number " + r.p("coligue_mobile_number"), true);
        }
        if (mate.optString("emp_id").equals(by.optString("emp_id"))) {
            return refuse("This is your own number. Mark your own attendance with a selfie.", true);
        }
        String plan = planProblem(db, mate);
        if (plan != null) return refuse(plan, true);
        if (db.first("colleague_reasons", "id", r.p("coligue_attendance_reason_id")) == null) {
            return refuse("Choose why you mark this colleague's attendance", false);
        }
        String photo = r.has("attendimage") ? r.p("attendimage") : r.p("image");
        if (photo.isEmpty()) return refuse("Take your colleague's photo to mark attendance", false);
        String[] when = when(r.p("attend_time"));
        if (alreadyStored(db, mate.optString("emp_id"), when, "4")) return ok("message", "Attendance already recorded", "show_dialog", "No");
        String type = punchType(db, mate.optString("emp_id"), when[0], when[1], r.p("punch_in_or_out"));
        if (type.startsWith("!")) return refuse(type.substring(1), true);
        JSONObject punch = storePunch(db, mate, when, type, "4", r, by, photo);
        punch.put("colleague_reason_id", r.p("coligue_attendance_reason_id"));
        return ok("message", typeName(type) + " marked for " + Accounts.fullName(mate) + " at " + when[1].substring(0, 5),
                "show_dialog", "No");
    }

    /** Group attendance (mode 2): one punch for each team member matched to a face of the photo. */
    static JSONObject group(Store db, StandInServer.Request r) throws Exception {
        JSONObject by = Accounts.user(db, r);
        if (!approved(by)) return refuse("You are not a registered employee", true);
        String plan = planProblem(db, by);
        if (plan != null) return refuse(plan, true);
        if (r.p("attendimage").isEmpty()) return refuse("Take the group photo to mark attendance", false);
        JSONArray faces;
        try {
            faces = new JSONArray(r.p("emp_data"));
        } catch (Exception e) {
            faces = new JSONArray();
        }
        if (faces.length() == 0) return refuse("Match at least one face to a team member", false);
        List<JSONObject> people = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < faces.length(); i++) {
            JSONObject face = faces.getJSONObject(i);
            JSONObject mate = db.first("users", "emp_id", face.optString("emp_id"));
            if (!approved(mate) || !mate.optString("reporting_manager").equals(by.optString("emp_id"))) {
                return refuse((mate == null ? "Employee " + face.optString("emp_id") : Accounts.fullName(mate)) + " is not in your team", true);
            }
            if (!seen.add(mate.optString("emp_id"))) return refuse(Accounts.fullName(mate) + " is matched to two faces", true);
            people.add(mate);
        }
        String[] when = when(r.p("attend_time"));
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < people.size(); i++) {
            JSONObject mate = people.get(i);
            if (alreadyStored(db, mate.optString("emp_id"), when, "2")) continue;
            String type = punchType(db, mate.optString("emp_id"), when[0], when[1], "");
            JSONObject punch = storePunch(db, mate, when, type, "2", r, by, r.p("attendimage"));
            punch.put("face_size", String.valueOf(faces.getJSONObject(i).optString("emp_image").length()));
            marked.add(Accounts.fullName(mate) + " (" + type + ")");
        }
        return ok("message", marked.isEmpty() ? "Attendance already recorded" : "Attendance marked for " + String.join(", ", marked),
                "show_dialog", "No");
    }

    /** The colleague lookup by mobile number: name and office position. */
    static JSONObject lookup(Store db, StandInServer.Request r) throws Exception {
        JSONObject by = Accounts.user(db, r);
        JSONObject mate = db.first("users", "mobile_one", r.p("mobile_number"));
        if (by == null || !approved(mate) || !organisation(db, mate).equals(organisation(db, by))) {
            return fail("No employee of your office has this mobile number");
        }
        JSONObject office = Accounts.office(db, mate.optString("office_id"));
        return ok("employee_name", Accounts.fullName(mate) + " (" + office.optString("ofc_name") + ")",
                "emp_id", mate.optString("emp_id"), "ofc_latitude", office.optString("ofc_latitude"),
                "ofc_longitude", office.optString("ofc_longitude"));
    }

    /** GPS on/off, network and battery of a tracked phone; "time" is the phone's time for queued ones. */
    static JSONObject deviceStatus(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such employee");
        String[] when = when(r.p("time"));
        db.insert("device_status", new JSONObject().put("emp_id", user.optString("emp_id")).put("date", when[0])
                .put("time", when[1]).put("gps_status", r.p("gps_status")).put("internet", r.p("internet"))
                .put("battery", r.p("battery")).put("received_at", Store.now()));
        return ok("message", "Status saved");
    }

    /**
     * A track point. Live, offline (with the phone's created_at) and manual points need live
     * tracking switched on for the user for that date; travel points come from a trip map.
     */
    static JSONObject trackPoint(Store db, StandInServer.Request r, String source) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (!approved(user)) return fail("No such employee");
        double lat = number(r.p("lat")), lng = number(r.p("lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng) || (lat == 0 && lng == 0)) return fail("No location in this point");
        String[] when = when(r.p("created_at"));
        if (!source.equals("travel")) {
            if (!"1".equals(user.optString("live_track"))) return fail("Live tracking is off for you");
            String from = user.optString("live_track_start"), to = user.optString("live_track_end");
            if ((!from.isEmpty() && when[0].compareTo(from) < 0) || (!to.isEmpty() && when[0].compareTo(to) > 0)) {
                return fail("Live tracking is not on for you on " + when[0]);
            }
        }
        db.insert("live_track", new JSONObject().put("emp_id", user.optString("emp_id"))
                .put("office_id", user.optString("office_id")).put("date", when[0]).put("time", when[1])
                .put("lat", r.p("lat")).put("lng", r.p("lng")).put("accuracy", r.p("accuracy"))
                .put("gps_or_network", r.p("isGPSOrNetwork")).put("distance", r.p("direct_distance"))
                .put("source", r.has("created_at") && source.equals("live") ? "offline" : source)
                .put("received_at", Store.now()));
        return ok("message", "Location saved");
    }
}
