/*
 * Answers the attendance app's report, tracking and payslip requests, and the directions web API,
 * from a local Store. register binds each path to a handler. Every handler except directions first
 * resolves the signed-in user with requester and refuses when there is none. The handlers that
 * take an emp_id then check maySee, which walks the reporting_manager chain for up to ten hops.
 * Dates are normalised to yyyy-MM-dd so that plain string comparison orders them; range caps a
 * report at 31 days and stops it at today. day turns the sorted punches, approved leave and
 * Sundays into one status row, and the track views sum straight-line distances between time-sorted
 * live_track points.
 */
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Attendance reports and tracking views, built from what the attendance area stores: the punches
 * (table "punches"), the live-track points ("live_track") and the phones' GPS, network and battery
 * status ("device_status"); approved leave comes from the leave area's "leave_requests" and
 * payslips from the home area's "payslips". Also Google's directions web API, answered from the
 * straight line between the two points.
 */
public class Reports {
    /** Hours that make a full day and a half day; punches after the standard time plus the grace are late. */
    static final double FULL_DAY_HOURS = 8;
    static final double HALF_DAY_HOURS = 4;
    static final int GRACE_MINUTES = 10;
    /** The longest range that one report covers, in days. */
    static final int MAX_REPORT_DAYS = 31;
    /** A place this near to the office or a landmark is named after it. */
    static final double NEAR_METRES = 300;
    /** Average travel speed for the directions' durations. */
    static final double KM_PER_HOUR = 30;

    static void register(StandInServer s) {
        Store db = s.store;
        s.route("api/user/getattendancereport-new", r -> employeeReport(db, r));
        s.route("api/user/getonedayattendancereport", r -> officeDayReport(db, r));
        s.route("api/user/getonedayattendancereportofmysubordinates", r -> teamDayReport(db, r));
        s.route("api/user/getmysubordinateslist", r -> subordinateList(db, r));
        s.route("api/user/gettimesheet", r -> timesheet(db, r));
        s.route("api/user/getlivetrackrecordofoneemployee", r -> dayTrack(db, r));
        s.route("api/user/getdatewiselivetrackrecord", r -> distancePerDay(db, r));
        s.route("api/user/getbranchofficelistforlivetrack", r -> trackOffices(db, r));
        s.route("api/user/getlivetrackemployee", r -> trackedEmployees(db, r));
        s.route("api/user/mypayselip", r -> payslip(db, r));
        s.route("google/maps/api/directions/json", r -> directions(r));
    }

    // ---- who asks and what they may see ----

    /** The signed-in user: the app sends its user_id with every request, and its emp_id when no other emp_id is named. */
    static JSONObject requester(Store db, StandInServer.Request r) {
        if (r.has("user_id")) return db.first("users", "user_id", r.p("user_id"));
        return Accounts.user(db, r);
    }

    static boolean isAdmin(JSONObject user) {
        return "1".equals(user.optString("isAdmin"));
    }

    /** Oneself, anyone below one in the reporting line, and for an admin anyone of the organisation. */
    static boolean maySee(Store db, JSONObject viewer, JSONObject target) {
        if (viewer == null || target == null) return false;
        if (viewer.optString("emp_id").equals(target.optString("emp_id"))) return true;
        if (!Attendance.organisation(db, viewer).equals(Attendance.organisation(db, target))) return false;
        if (isAdmin(viewer)) return true;
        JSONObject boss = target;
        for (int hops = 0; hops < 10 && boss != null; hops++) {
            String manager = boss.optString("reporting_manager");
            if (manager.isEmpty()) return false;
            if (manager.equals(viewer.optString("emp_id"))) return true;
            boss = db.first("users", "emp_id", manager);
        }
        return false;
    }

    // ---- dates ----

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getDefault());
        return f;
    }

    /** yyyy-MM-dd from "2024-3-5", "2024-03-05" or "05-03-2024"; null when it is none of these. */
    static String isoDate(String text) {
        try {
            if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return format("yyyy-MM-dd").format(format("yyyy-M-d").parse(text));
            if (text.matches("\\d{1,2}-\\d{1,2}-\\d{4}")) return format("yyyy-MM-dd").format(format("d-M-yyyy").parse(text));
        } catch (Exception ignored) {
        }
        return null;
    }

    static String dmy(String iso) {
        return iso.substring(8, 10) + "-" + iso.substring(5, 7) + "-" + iso.substring(0, 4);
    }

    static boolean sunday(String iso) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(format("yyyy-MM-dd").parse(iso));
            return c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        } catch (Exception e) {
            return false;
        }
    }

    static int minutes(String time) {
        String[] p = time.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static String hhmm(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The asked range as {from, to}, or a refusal message in {null, message}. An empty range is
     * the last fifteen days; days after today are cut off.
     */
    static String[] range(String fromText, String toText) {
        String today = Store.today();
        if (fromText.isEmpty() && toText.isEmpty()) return new String[]{Store.addDays(today, -15), today};
        String from = isoDate(fromText), to = isoDate(toText.isEmpty() ? fromText : toText);
        if (from == null || to == null) return new String[]{null, "Choose the From and To dates"};
        if (from.compareTo(to) > 0) return new String[]{null, "The From date is after the To date"};
        if (from.compareTo(today) > 0) return new String[]{null, "There is no attendance for days to come"};
        if (to.compareTo(today) > 0) to = today;
        if (Store.daysBetween(from, to) + 1 > MAX_REPORT_DAYS) {
            return new String[]{null, "Choose at most " + MAX_REPORT_DAYS + " days"};
        }
        return new String[]{from, to};
    }

    // ---- one employee's day ----

    static List<JSONObject> punches(Store db, String empId, String date) {
        List<JSONObject> list = db.where("punches", "emp_id", empId, "date", date);
        list.sort(Comparator.comparing(p -> p.optString("time")));
        return list;
    }

    static JSONObject approvedLeave(Store db, String empId, String date) {
        for (JSONObject leave : db.where("leave_requests", "emp_id", empId, "cstatus", "Approve")) {
            String from = isoDate(leave.optString("fromdate")), to = isoDate(leave.optString("todate"));
            if (from != null && to != null && from.compareTo(date) <= 0 && to.compareTo(date) >= 0) return leave;
        }
        return null;
    }

    /** One row of a report: the day's first punch in, last punch out, hours and what the day counts as. */
    static JSONObject day(Store db, JSONObject user, String date) throws Exception {
        List<JSONObject> day = punches(db, user.optString("emp_id"), date);
        String in = "", out = "";
        List<String> remarks = new ArrayList<>();
        for (JSONObject p : day) {
            if ("in".equals(p.optString("type")) && in.isEmpty()) in = p.optString("time");
            if ("out".equals(p.optString("type"))) out = p.optString("time");
            if (!p.optString("remark").isEmpty()) remarks.add(p.optString("remark"));
        }
        String duration = "";
        String[] kind;
        if (!in.isEmpty() && !out.isEmpty()) {
            int worked = minutes(out) - minutes(in);
            duration = hhmm(Math.max(worked, 0));
            kind = worked >= FULL_DAY_HOURS * 60 ? new String[]{"P", "Present", "#2E7D32", "#E8F5E9"}
                    : worked >= HALF_DAY_HOURS * 60 ? new String[]{"HD", "Half day", "#EF6C00", "#FFF3E0"}
                    : new String[]{"SD", "Short day", "#AD1457", "#FCE4EC"};
        } else if (!in.isEmpty()) {
            kind = date.equals(Store.today()) ? new String[]{"P", "Present (not punched out yet)", "#2E7D32", "#E8F5E9"}
                    : new String[]{"MO", "Missed punch out", "#6A1B9A", "#F3E5F5"};
        } else if (approvedLeave(db, user.optString("emp_id"), date) != null) {
            kind = new String[]{"L", "On leave", "#1565C0", "#E3F2FD"};
        } else if (sunday(date)) {
            kind = new String[]{"WO", "Week off", "#455A64", "#ECEFF1"};
        } else if (date.equals(Store.today())) {
            kind = new String[]{"-", "Not marked yet", "#757575", "#FFFFFF"};
        } else {
            kind = new String[]{"A", "Absent", "#C62828", "#FFEBEE"};
        }
        String standard = user.optString("standard_punchin");
        if (!in.isEmpty() && standard.matches("\\d{1,2}:\\d{2}(:\\d{2})?") && minutes(in) > minutes(standard) + GRACE_MINUTES) {
            remarks.add(0, "Late by " + (minutes(in) - minutes(standard)) + " min");
        }
        return new JSONObject().put("date", dmy(date)).put("punch_in", in.isEmpty() ? "" : in.substring(0, 5))
                .put("punch_out", out.isEmpty() ? "" : out.substring(0, 5)).put("duration", duration)
                .put("remark", String.join("\n", remarks)).put("abbr", kind[0]).put("full_for_abbr", kind[1])
                .put("abbr_text_color", kind[2]).put("background_color", kind[3]).put("emp_id", user.optString("emp_id"))
                .put("employee_name", Accounts.fullName(user)).put("mobile", user.optString("mobile_one"))
                .put("profile_pic", Accounts.photoUrl(db, user).isEmpty() ? db.baseUrl + "images/no-photo.png" : Accounts.photoUrl(db, user));
    }

    static JSONObject header(JSONObject reply, String from, String to, JSONObject user, String name) throws Exception {
        return reply.put("date_range", from.equals(to) ? dmy(from) : dmy(from) + " to " + dmy(to))
                .put("standard_punch_in_time", user.optString("standard_punchin").replaceAll("^(\\d{1,2}:\\d{2}):\\d{2}$", "$1"))
                .put("employee_name", name)
                .put("minimumFullDayWorkingHour", String.valueOf((int) FULL_DAY_HOURS));
    }

    // ---- reports (codes 16, 47, 89, 90) ----

    /** Code 16: one employee, day by day over a range (the last fifteen days when none is given). */
    static JSONObject employeeReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        JSONObject target = db.first("users", "emp_id", r.p("emp_id"));
        if (target == null || !"approved".equals(target.optString("status"))) return fail("No such employee");
        if (!maySee(db, viewer, target)) return fail("You may see only your own attendance and your team's");
        String[] range = range(r.p("from_date"), r.p("to_date"));
        if (range[0] == null) return fail(range[1]);
        String from = range[0];
        String joined = isoDate(target.optString("created_date"));
        if (joined != null && joined.compareTo(from) > 0) from = joined;
        List<JSONObject> rows = new ArrayList<>();
        for (String d = from; d.compareTo(range[1]) <= 0; d = Store.addDays(d, 1)) rows.add(day(db, target, d));
        if (rows.isEmpty()) return header(fail(Accounts.fullName(target) + " had not joined by " + dmy(range[1])), range[0], range[1], target, Accounts.fullName(target));
        return header(ok("response", rows), range[0], range[1], target, Accounts.fullName(target));
    }

    /** A row of a one-day list: its title is what follows "/ " in employee_name. */
    static JSONObject listed(Store db, JSONObject user, String date) throws Exception {
        JSONObject row = day(db, user, date);
        return row.put("employee_name", user.optString("emp_id") + "/ " + Accounts.fullName(user));
    }

    static String oneDay(StandInServer.Request r) {
        String date = isoDate(r.has("from_date") ? r.p("from_date") : r.p("to_date"));
        return date == null || date.compareTo(Store.today()) > 0 ? null : date;
    }

    /** Code 47: every employee of one office on one day; for the organisation's admins. */
    static JSONObject officeDayReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        JSONObject office = Accounts.office(db, r.p("office_id"));
        if (office == null) return fail("Select an office");
        if (!isAdmin(viewer) || !Accounts.head(db, office).optString("tkc_id").equals(Attendance.organisation(db, viewer))) {
            return fail("Only your organisation's admin may see an office's attendance");
        }
        String date = oneDay(r);
        if (date == null) return fail("Choose a day up to today");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : db.where("users", "office_id", office.optString("id"), "status", "approved")) {
            String joined = isoDate(e.optString("created_date"));
            if (joined == null || joined.compareTo(date) <= 0) rows.add(listed(db, e, date));
        }
        if (rows.isEmpty()) return header(fail("No employee of " + office.optString("ofc_name") + " on " + dmy(date)), date, date, viewer, office.optString("ofc_name"));
        return header(ok("response", rows), date, date, viewer, office.optString("ofc_name"));
    }

    /** Code 89: the signed-in user's direct reports on one day. */
    static JSONObject teamDayReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        String date = oneDay(r);
        if (date == null) return fail("Choose a day up to today");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : db.where("users", "reporting_manager", viewer.optString("emp_id"), "status", "approved")) {
            String joined = isoDate(e.optString("created_date"));
            if (joined == null || joined.compareTo(date) <= 0) rows.add(listed(db, e, date));
        }
        if (rows.isEmpty()) return header(fail("You have no team members"), date, date, viewer, Accounts.fullName(viewer));
        return header(ok("response", rows), date, date, viewer, Accounts.fullName(viewer));
    }

    /** Code 90: the signed-in user's team, for the employee search. */
    static JSONObject subordinateList(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("users", "reporting_manager", viewer.optString("emp_id"), "status", "approved")) {
            list.add(new JSONObject().put("employeeName", Accounts.fullName(e)).put("mobile_one", e.optString("mobile_one"))
                    .put("profilePic", Accounts.photoUrl(db, e)).put("empid", e.optString("emp_id"))
                    .put("ofc_name", Accounts.office(db, e.optString("office_id")).optString("ofc_name")));
        }
        if (list.isEmpty()) return fail("You have no team members");
        return ok("employee_list", list);
    }

    // ---- tracks (codes 45, 68, 71, 69, 67) ----

    static double number(String text) {
        return Attendance.number(text);
    }

    /** The office or one of its landmarks when the point is near one, else the coordinates. */
    static String place(Store db, JSONObject office, double lat, double lng) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) return "";
        String best = null;
        double bestMetres = NEAR_METRES;
        double m = Attendance.metres(lat, lng, number(office.optString("ofc_latitude")), number(office.optString("ofc_longitude")));
        if (m <= bestMetres) {
            best = office.optString("ofc_name");
            bestMetres = m;
        }
        for (JSONObject l : db.where("landmarks", "office_id", office.optString("id"))) {
            m = Attendance.metres(lat, lng, number(l.optString("lat")), number(l.optString("lng")));
            if (m <= bestMetres) {
                best = l.optString("landmark_name");
                bestMetres = m;
            }
        }
        if (best != null) return "Near " + best + ", " + office.optString("city");
        return String.format(Locale.US, "%.5f, %.5f", lat, lng);
    }

    static List<JSONObject> trackPoints(Store db, String empId, String date) {
        List<JSONObject> list = db.where("live_track", "emp_id", empId, "date", date);
        list.sort(Comparator.comparing(p -> p.optString("time")));
        return list;
    }

    /** Kilometres along the day's points, in time order. */
    static double travelled(List<JSONObject> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            JSONObject a = points.get(i - 1), b = points.get(i);
            metres += Attendance.metres(number(a.optString("lat")), number(a.optString("lng")),
                    number(b.optString("lat")), number(b.optString("lng")));
        }
        return metres / 1000;
    }

    static String km(double km) {
        return String.format(Locale.US, "%.2f KM", km);
    }

    /** The full track of a day: each live point with the distance from the one before, and each GPS on/off report. */
    static JSONArray fullTrack(Store db, JSONObject user, String date) throws Exception {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> points = trackPoints(db, user.optString("emp_id"), date);
        for (int i = 0; i < points.size(); i++) {
            JSONObject p = points.get(i);
            double lat = number(p.optString("lat")), lng = number(p.optString("lng"));
            double fromLast = i == 0 ? 0 : travelled(points.subList(i - 1, i + 1));
            String via = p.optString("gps_or_network");
            String when = dmy(date) + " " + p.optString("time");
            rows.add(new JSONObject().put("sort", p.optString("time")).put("gps", "")
                    .put("distance", String.format(Locale.US, "%.2f", fromLast)).put("lat", p.optString("lat"))
                    .put("lng", p.optString("lng")).put("address", place(db, office, lat, lng))
                    .put("travellingDateTime", when).put("travellingDateTimeMain", when)
                    .put("onlineOrOffline", "offline".equals(p.optString("source")) ? "Y" : "N")
                    .put("isActivity", "1".equals(p.optString("by_activity")) ? "1" : "0")
                    .put("net_or_gps", "0".equals(via) ? "GPS" : "1".equals(via) ? "NETWORK" : via));
        }
        for (JSONObject s : db.where("device_status", "emp_id", user.optString("emp_id"), "date", date)) {
            String on = s.optString("gps_status");
            String when = dmy(date) + " " + s.optString("time");
            rows.add(new JSONObject().put("sort", s.optString("time"))
                    .put("gps", "true".equalsIgnoreCase(on) || "1".equals(on) ? "1" : "0").put("distance", "")
                    .put("lat", "").put("lng", "").put("address", "").put("travellingDateTime", when)
                    .put("travellingDateTimeMain", when).put("onlineOrOffline", "0".equals(s.optString("internet")) ? "Y" : "N")
                    .put("isActivity", "0").put("net_or_gps", ""));
        }
        rows.sort(Comparator.comparing(o -> o.optString("sort")));
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            row.remove("sort");
            out.put(row);
        }
        return out;
    }

    static JSONObject livePoint(Store db, JSONObject office, JSONObject p) throws Exception {
        double lat = number(p.optString("lat")), lng = number(p.optString("lng"));
        return new JSONObject().put("time", p.optString("time")).put("lat", p.optString("lat")).put("lon", p.optString("lng"))
                .put("ofc_lat", office.optString("ofc_latitude")).put("ofc_lng", office.optString("ofc_longitude"))
                .put("google_address", place(db, office, lat, lng));
    }

    /** Code 45: one employee's punches, live track and full track on one day. */
    static JSONObject timesheet(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        JSONObject target = db.first("users", "emp_id", r.p("empid"));
        if (target == null) return fail("No such employee");
        if (!maySee(db, viewer, target)) return fail("You may see only your own attendance and your team's");
        String date = isoDate(r.p("date"));
        if (date == null) return fail("Choose a day");
        JSONObject office = Accounts.office(db, target.optString("office_id"));
        double officeLat = number(office.optString("ofc_latitude")), officeLng = number(office.optString("ofc_longitude"));
        JSONArray result = new JSONArray();
        for (JSONObject p : punches(db, target.optString("emp_id"), date)) {
            double lat = number(p.optString("lat")), lng = number(p.optString("lon"));
            String metres = Double.isNaN(lat) || Double.isNaN(lng) ? "" : String.valueOf(Math.round(Attendance.metres(lat, lng, officeLat, officeLng)));
            String photo = p.optString("photo").isEmpty() ? db.baseUrl + "images/punch-" + p.optString("id") + ".jpg" : p.optString("photo");
            result.put(new JSONObject().put("attid", p.optString("id"))
                    .put("attTime", ("in".equals(p.optString("type")) ? "In " : "Out ") + p.optString("time"))
                    .put("lat", p.optString("lat")).put("lon", p.optString("lon")).put("remark", p.optString("remark"))
                    .put("image", photo).put("distance", metres).put("ofc_lat", office.optString("ofc_latitude"))
                    .put("ofc_lng", office.optString("ofc_longitude")).put("google_address", place(db, office, lat, lng)));
        }
        List<JSONObject> points = trackPoints(db, target.optString("emp_id"), date);
        JSONArray live = new JSONArray();
        for (JSONObject p : points) live.put(livePoint(db, office, p));
        JSONArray full = fullTrack(db, target, date);
        if (result.length() == 0 && live.length() == 0 && full.length() == 0) {
            return fail(Accounts.fullName(target) + " has no attendance on " + dmy(date));
        }
        return ok("result", result, "liveTrackResult", live, "full_track_record", full, "total_distance", km(travelled(points)));
    }

    /** Code 68: one employee's live track on one day, for the map. */
    static JSONObject dayTrack(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        JSONObject target = db.first("users", "emp_id", r.p("emp_id"));
        if (target == null) return fail("No such employee");
        if (!maySee(db, viewer, target)) return fail("You may see only your own track and your team's");
        String date = isoDate(r.p("date"));
        if (date == null) return fail("Choose a day");
        JSONObject office = Accounts.office(db, target.optString("office_id"));
        List<JSONObject> points = trackPoints(db, target.optString("emp_id"), date);
        if (points.isEmpty()) return fail(Accounts.fullName(target) + " has no live track on " + dmy(date));
        JSONArray live = new JSONArray();
        for (JSONObject p : points) live.put(livePoint(db, office, p));
        return ok("liveTrackResult", live, "full_track_record", fullTrack(db, target, date), "total_distance", km(travelled(points)));
    }

    /** Code 71: the distance an employee travelled on each day of a range that has track points. */
    static JSONObject distancePerDay(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        JSONObject target = db.first("users", "emp_id", r.p("emp_id"));
        if (target == null) return fail("No such employee");
        if (!maySee(db, viewer, target)) return fail("You may see only your own track and your team's");
        String[] range = range(r.p("from_date"), r.p("to_date"));
        if (range[0] == null) return fail(range[1]);
        List<JSONObject> days = new ArrayList<>();
        for (String d = range[1]; d.compareTo(range[0]) >= 0; d = Store.addDays(d, -1)) {
            List<JSONObject> points = trackPoints(db, target.optString("emp_id"), d);
            if (!points.isEmpty()) {
                days.add(new JSONObject().put("travellingDate", dmy(d)).put("totalTravelledDistance", km(travelled(points))));
            }
        }
        if (days.isEmpty()) {
            return fail("No live track of " + Accounts.fullName(target) + " from " + dmy(range[0]) + " to " + dmy(range[1]));
        }
        return ok("liveTrackResult", days);
    }

    /** Code 69: the offices of the organisation that the TKC id names; an employee who is not an admin sees their own. */
    static JSONObject trackOffices(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return fail("Sign in first");
        JSONObject head = Accounts.headByTkc(db, r.p("tkcid"));
        if (head == null || !head.optString("tkc_id").equals(Attendance.organisation(db, viewer))) {
            return fail("This is not your organisation");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : db.where("offices", "tkc_id", head.optString("tkc_id"))) {
            if (isAdmin(viewer) || o.optString("id").equals(viewer.optString("office_id"))) {
                list.add(new JSONObject().put("ofc_name", o.optString("ofc_name")).put("ofc_id", o.optString("id")));
            }
        }
        return ok("office_list", list);
    }

    /**
     * Code 67: the employees of an office whose live tracking is on (for an admin all of them,
     * else the user's team), with the tracking window and the phone's last GPS, network and
     * battery report.
     */
    static JSONObject trackedEmployees(Store db, StandInServer.Request r) throws Exception {
        JSONObject viewer = requester(db, r);
        if (viewer == null) return reply("false", "result", "Sign in first");
        JSONObject office = Accounts.office(db, r.p("office_id"));
        if (office == null || !Accounts.head(db, office).optString("tkc_id").equals(Attendance.organisation(db, viewer))) {
            return reply("false", "result", "This is not an office of your organisation");
        }
        String today = Store.today();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("users", "office_id", office.optString("id"), "status", "approved", "live_track", "1")) {
            if (!isAdmin(viewer) && !maySee(db, viewer, e)) continue;
            String from = e.optString("live_track_start"), to = e.optString("live_track_end");
            boolean running = (from.isEmpty() || from.compareTo(today) <= 0) && (to.isEmpty() || to.compareTo(today) >= 0);
            JSONObject last = null;
            for (JSONObject s : db.where("device_status", "emp_id", e.optString("emp_id"))) {
                String when = s.optString("date") + " " + s.optString("time");
                if (last == null || when.compareTo(last.optString("date") + " " + last.optString("time")) >= 0) last = s;
            }
            String gps = last == null ? "" : "true".equalsIgnoreCase(last.optString("gps_status")) || "1".equals(last.optString("gps_status")) ? "1" : "0";
            list.add(new JSONObject().put("name_of_employee", Accounts.fullName(e)).put("mobile_one", e.optString("mobile_one"))
                    .put("empid", e.optString("emp_id")).put("startDate", from.isEmpty() ? "" : dmy(from))
                    .put("endDate", to.isEmpty() ? "" : dmy(to)).put("backGroundColor", running ? "#2E7D32" : "#C62828")
                    .put("imageUrl", Accounts.photoUrl(db, e).isEmpty() ? db.baseUrl + "images/no-photo.png" : Accounts.photoUrl(db, e))
                    .put("gps", gps).put("internet", last == null ? "" : last.optString("internet"))
                    .put("battery_level", last == null ? "" : last.optString("battery")));
        }
        if (list.isEmpty()) return reply("false", "result", "No employee of " + office.optString("ofc_name") + " has live tracking");
        return ok("result", list);
    }

    // ---- payslip (code 34) ----

    /** Code 34: the payslip of a month (1-12 or 01-12) of a year, from the payslips the office has issued. */
    static JSONObject payslip(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = requester(db, r);
        if (user == null) return fail("Sign in first");
        int month, year;
        try {
            month = Integer.parseInt(r.p("month"));
            year = Integer.parseInt(r.p("year"));
        } catch (NumberFormatException e) {
            return fail("Choose a month and a year");
        }
        if (month < 1 || month > 12) return fail("Choose a month and a year");
        String monthName = new java.text.DateFormatSymbols(Locale.US).getMonths()[month - 1] + " " + year;
        JSONObject slip = Home.payslip(db, user.optString("emp_id"), String.valueOf(year), String.valueOf(month));
        if (slip == null) return fail("Your payslip of " + monthName + " is not ready yet");
        JSONArray components = new JSONArray();
        for (String part : slip.optString("earnings").split("\\|")) {
            if (part.contains("~")) components.put(new JSONObject().put("component", part.trim()));
        }
        for (String part : slip.optString("deductions").split("\\|")) {
            if (part.contains("~")) components.put(new JSONObject().put("component", part.split("~")[0].trim() + " (deduction)~" + part.split("~")[1].trim()));
        }
        double income = Home.sum(slip.optString("earnings")), deduction = Home.sum(slip.optString("deductions"));
        return ok("message", "Payslip of " + monthName, "pay_details", new JSONObject()
                .put("net_payable", String.format(Locale.US, "%.2f", income - deduction))
                .put("total_income", String.format(Locale.US, "%.2f", income))
                .put("total_deduction", String.format(Locale.US, "%.2f", deduction))
                .put("all_allowances", components));
    }

    // ---- Google's directions web API ----

    /**
     * Directions from origin to destination ("lat,lng"): one route of one leg with one step
     * along the straight line, its length, and its time at an average town speed.
     */
    static JSONObject directions(StandInServer.Request r) throws Exception {
        // Only the presence of a key is checked here, so any value passes, whereas Google's
        // service also answers REQUEST_DENIED for a key that is not valid.
        if (!r.has("key")) return new JSONObject().put("status", "REQUEST_DENIED").put("error_message", "The request needs an API key.");
        // Only a "lat,lng" pair is accepted here; an origin or destination given as an address or
        // place ID gets INVALID_REQUEST, whereas Google's service geocodes it.
        double[] from = latLng(r.p("origin")), to = latLng(r.p("destination"));
        if (from == null || to == null) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("error_message", "Invalid request. Missing the 'origin' or 'destination' parameter.")
                    .put("routes", new JSONArray());
        }
        double metres = Attendance.metres(from[0], from[1], to[0], to[1]);
        long seconds = Math.round(metres / (KM_PER_HOUR * 1000 / 3600));
        JSONObject distance = new JSONObject().put("value", Math.round(metres))
                .put("text", metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000));
        long mins = Math.max(1, Math.round(seconds / 60.0));
        JSONObject duration = new JSONObject().put("value", seconds)
                .put("text", mins < 60 ? mins + (mins == 1 ? " min" : " mins") : (mins / 60) + (mins / 60 == 1 ? " hour " : " hours ") + (mins % 60) + " mins");
        String line = encode(new double[][]{from, {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, to});
        // travel_mode is fixed at DRIVING and any mode parameter is ignored, unlike Google's
        // service, which routes walking, bicycling or transit when mode asks for it.
        JSONObject step = new JSONObject().put("distance", distance).put("duration", duration)
                .put("start_location", point(from)).put("end_location", point(to))
                .put("polyline", new JSONObject().put("points", line)).put("travel_mode", "DRIVING");
        JSONObject leg = new JSONObject().put("distance", distance).put("duration", duration)
                .put("start_location", point(from)).put("end_location", point(to))
                .put("start_address", r.p("origin")).put("end_address", r.p("destination"))
                .put("steps", new JSONArray().put(step));
        JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg)).put("summary", "Direct")
                .put("overview_polyline", new JSONObject().put("points", line));
        // Exactly one route with one leg comes back whatever alternatives or waypoints the request
        // sets, whereas Google's service can return several routes and one leg per waypoint
        // stretch.
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    static double[] latLng(String text) {
        String[] p = text.split(",");
        if (p.length != 2) return null;
        double lat = number(p[0].trim()), lng = number(p[1].trim());
        if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return null;
        return new double[]{lat, lng};
    }

    static JSONObject point(double[] p) throws Exception {
        return new JSONObject().put("lat", p[0]).put("lng", p[1]);
    }

    /** Google's encoded polyline format. */
    static String encode(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
