package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.reply;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Service complaints and the field track of the people who attend them: the complaint list with
 * the people a complaint may be given to, adding a complaint (and its customer, when new),
 * reassigning one whose work has not started, and an employee's day on the map: his punches
 * (Attendance's "punches"), the complaints he checked in at, and the distance he travelled
 * between them along his live track points (Attendance's "live_track"). The form's lists (code
 * 108) are the landmarks area's reply, which reads complain_types from here; a complaint
 * customer's details (code 128) are the CRM customers area's.
 *
 * Tables (service.json): complain_types (id, customer_type_id of the CRM's customer_types,
 * complain_type); service_complaints (id, office_id, created_by, cust_id, name, mobile,
 * opt_mobile, address, street, state_id, city_id, locality_id, latitude, longitude,
 * customer_type_id, complain_type_id, reason, assigned_empid, date yyyy-MM-dd, time HH:mm:ss,
 * status "0" not started / "1" in progress / "2" completed / "3" not attempted, in_out "0" not
 * checked in / "1" checked in / "2" checked out, check_in_date, check_in_time, check_out_time,
 * check_lat, check_lng, emp_remark, photos: comma-separated image names).
 */
public class Service {
    /** A punch within this distance of the office is "at the office". */
    static final double OFFICE_RANGE_METRES = 500;
    static final String[] WORK_STATUS = {"Work not started yet", "Work in progress", "Work completed", "Work not attempted"};

    static void register(StandInServer s) {
        Store db = s.store;
        db.addDataFile("service.json");
        s.route("api/user/getservicecomplainrequests", r -> complaints(db, r));
        s.route("api/user/addservicecomplainrequest", r -> addComplaint(db, r));
        s.route("api/user/reassignemployee", r -> reassign(db, r));
        s.route("api/user/getmytodaysdistance", r -> fieldTrack(db, r));
    }

    // ---- people ----

    static Set<String> team(Store db, JSONObject user) {
        return CrmReports.team(db, user);
    }

    /** Who may be given a complaint: the approved people of the user's office and those below him. */
    static List<JSONObject> assignable(Store db, JSONObject user) {
        List<JSONObject> list = new ArrayList<>(db.where("users", "office_id", user.optString("office_id"), "status", "approved"));
        for (String id : team(db, user)) {
            JSONObject e = db.first("users", "emp_id", id, "status", "approved");
            if (e != null && !list.contains(e)) list.add(e);
        }
        return list;
    }

    static JSONObject assignee(Store db, JSONObject user, String empId) {
        for (JSONObject e : assignable(db, user)) if (e.optString("emp_id").equals(empId)) return e;
        return null;
    }

    static boolean visible(Store db, JSONObject user, JSONObject complaint) {
        return complaint.optString("office_id").equals(user.optString("office_id"))
                || complaint.optString("created_by").equals(user.optString("emp_id"))
                || team(db, user).contains(complaint.optString("assigned_empid"));
    }

    /** Null when the user may change complaints now, else why not. */
    static String refusal(Store db, JSONObject user) throws Exception {
        if (user == null || !"approved".equals(user.optString("status"))) return "No such user";
        if ("0".equals(Accounts.plan(db, Accounts.office(db, user.optString("office_id"))).getString("planExpiredOrNot"))) {
            return "Your office's plan has expired. Ask your admin to renew it.";
        }
        return null;
    }

    // ---- the complaint list ----

    static String name(Store db, String table, String id, String column) {
        JSONObject row = id.isEmpty() ? null : db.first(table, "id", id);
        return row == null ? "" : row.optString(column);
    }

    static String dayFirst(String date) {
        return date.length() == 10 ? date.substring(8, 10) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4) : date;
    }

    static long seconds(String time) {
        String[] p = time.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + (p.length > 2 ? Long.parseLong(p[2]) : 0);
    }

    /** The time worked on a complaint, HH:mm:ss from check in to check out, or "" while not checked out. */
    static String duration(JSONObject c) {
        String in = c.optString("check_in_time"), out = c.optString("check_out_time");
        if (in.isEmpty() || out.isEmpty()) return "";
        long s = Math.max(seconds(out) - seconds(in), 0);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static String workStatus(String code) {
        try {
            return WORK_STATUS[Integer.parseInt(code)];
        } catch (Exception e) {
            return "";
        }
    }

    static JSONObject row(Store db, JSONObject c) throws Exception {
        JSONObject e = db.first("users", "emp_id", c.optString("assigned_empid"));
        String state = "";
        JSONObject st = db.first("states", "state_id", c.optString("state_id"));
        if (st != null) state = st.optString("state");
        String worked = duration(c);
        return new JSONObject().put("fname", e == null ? "" : Accounts.fullName(e)).put("mobile_one", e == null ? "" : e.optString("mobile_one"))
                .put("emp_reamrk", c.optString("emp_remark")).put("compId", c.optString("id")).put("in_out", c.optString("in_out"))
                .put("complainDate", dayFirst(c.optString("date"))).put("name", c.optString("name")).put("mobile", c.optString("mobile"))
                .put("opt_mobile", c.optString("opt_mobile")).put("address", c.optString("address")).put("reason", c.optString("reason"))
                .put("assigned_empid", c.optString("assigned_empid")).put("status", c.optString("status"))
                .put("workingHour", worked.isEmpty() ? "0" : worked).put("photo", c.optString("photos"))
                .put("http_url", db.baseUrl + "images/").put("customer_type_id", c.optString("customer_type_id"))
                .put("complain_type_id", c.optString("complain_type_id"))
                .put("customer_type", name(db, "customer_types", c.optString("customer_type_id"), "name"))
                .put("complain_type", name(db, "complain_types", c.optString("complain_type_id"), "complain_type"))
                .put("street", c.optString("street")).put("locality", name(db, "localities", c.optString("locality_id"), "name"))
                .put("city", name(db, "cities", c.optString("city_id"), "city")).put("state", state);
    }

    /** Code 114: the complaints the user sees, newest first, and the people he may give one to. */
    static JSONObject complaints(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : db.all("service_complaints")) if (visible(db, user, c)) mine.add(c);
        if (mine.isEmpty()) return fail("No complaint found");
        mine.sort((a, b) -> (b.optString("date") + b.optString("time")).compareTo(a.optString("date") + a.optString("time")));
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject c : mine) result.add(row(db, c));
        List<JSONObject> employees = new ArrayList<>();
        for (JSONObject e : assignable(db, user)) {
            employees.add(new JSONObject().put("empid", e.optString("emp_id")).put("employee", Accounts.fullName(e)));
        }
        return ok("result", result, "employee_list", employees);
    }

    // ---- reassigning ----

    /** Gives a complaint whose work has not started to another person, who is told by SMS. */
    static JSONObject reassignTo(Store db, JSONObject user, String complaintId, String empId) throws Exception {
        JSONObject c = complaintId.isEmpty() ? null : db.first("service_complaints", "id", complaintId);
        if (c == null || !visible(db, user, c)) return fail("No such complaint");
        if (!"0".equals(c.optString("status"))) return fail("Work on this complaint has started; it can't be reassigned");
        JSONObject e = assignee(db, user, empId);
        if (e == null) return fail("Select Employee");
        if (e.optString("emp_id").equals(c.optString("assigned_empid"))) {
            return fail("This complaint is already assigned to " + Accounts.fullName(e));
        }
        c.put("assigned_empid", e.optString("emp_id")).put("reassigned_by", user.optString("emp_id")).put("reassigned_at", Store.now());
        Accounts.sendSms(db, e.optString("mobile_one"), "Complaint " + c.optString("id") + " of " + c.optString("name")
                + " is assigned to you: " + c.optString("reason"));
        return ok("message", "Complaint " + c.optString("id") + " is reassigned to " + Accounts.fullName(e));
    }

    /** Code 127. */
    static JSONObject reassign(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        return reassignTo(db, user, r.p("complain_id"), r.p("employee_id"));
    }

    // ---- adding a complaint ----

    static boolean mobile(String text) {
        return text.matches("\\d{10}");
    }

    static String coordinate(String text) {
        try {
            Double.parseDouble(text);
            return text;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Code 112: a new complaint, or (with complain_id) the reassignment of one. A complainer not
     * yet among the organisation's customers (by mobile) is added to them; a typed city or
     * locality ("0" with its name) joins the lists.
     */
    static JSONObject addComplaint(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        if (r.has("complain_id")) return reassignTo(db, user, r.p("complain_id"), r.p("assigned_empid"));
        String name = r.p("name"), mobile = r.p("mobile"), optMobile = r.p("opt_mobile");
        if (name.isEmpty()) return fail("Enter Customer Name");
        if (!mobile(mobile)) return fail("Enter Valid Mobile Number");
        if (!optMobile.isEmpty() && !optMobile.equals("0") && !mobile(optMobile)) return fail("Enter a valid optional mobile number");
        if (r.p("reason").isEmpty()) return fail("Enter Complain");
        JSONObject employee = assignee(db, user, r.p("assigned_empid"));
        if (employee == null) return fail("Select Employee");
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        JSONObject customerType = db.first("customer_types", "id", r.p("customer_type_id"));
        if (customerType == null || !Landmarks.inList(customerType.optString("ofc_category_id", office.optString("ofc_category_id")),
                office.optString("ofc_category_id"))) {
            return fail("Select Customer Type");
        }
        JSONObject complainType = db.first("complain_types", "id", r.p("complain_type_id"));
        if (complainType == null || !complainType.optString("customer_type_id").equals(customerType.optString("id"))) {
            return fail("Select Complain Type");
        }
        if (r.p("street").isEmpty()) return fail("Enter Street");
        JSONObject state = db.first("states", "state_id", r.p("state_id"));
        if (state == null) return fail("Select State");
        JSONObject city = null;
        if (r.p("city_id").equals("0")) {
            if (r.p("other_city").isEmpty()) return fail("Enter your city name");
            city = db.first("cities", "state_id", state.optString("state_id"), "city", r.p("other_city"));
        } else {
            city = db.first("cities", "id", r.p("city_id"));
            if (city == null) return fail("Select City");
            if (!city.optString("state_id").equals(state.optString("state_id"))) return fail(city.optString("city") + " is not in " + state.optString("state"));
        }
        JSONObject locality = null;
        if (r.p("locality_id").equals("0")) {
            if (r.p("other_locality").isEmpty()) return fail("Enter your locality name");
            if (city != null) locality = db.first("localities", "city_id", city.optString("id"), "name", r.p("other_locality"));
        } else {
            locality = db.first("localities", "id", r.p("locality_id"));
            if (locality == null) return fail("Select Locality");
            if (city == null || !locality.optString("city_id").equals(city.optString("id"))) {
                return fail(locality.optString("name") + " is not in " + (city == null ? r.p("other_city") : city.optString("city")));
            }
        }
        if (r.p("address").isEmpty()) return fail("Click GPS icon to get your location");
        if (city == null) {
            city = db.insert("cities", new JSONObject().put("id", db.newId()).put("state_id", state.optString("state_id")).put("city", r.p("other_city")));
        }
        if (locality == null) {
            locality = db.insert("localities", new JSONObject().put("id", db.newId()).put("city_id", city.optString("id"))
                    .put("name", r.p("other_locality")).put("office_id", user.optString("office_id")));
        }
        String lat = coordinate(r.p("latitude")), lng = coordinate(r.p("longitude"));
        // the complainer, among the organisation's customers
        String organisation = CrmReports.organisation(db, user);
        JSONObject customer = null;
        for (JSONObject c : db.where("customers", "mobile", mobile)) {
            JSONObject o = Accounts.office(db, c.optString("office_id"));
            if (o != null && Accounts.head(db, o).optString("tkc_id").equals(organisation)) customer = c;
        }
        if (customer == null) {
            customer = db.insert("customers", new JSONObject().put("id", db.newId()).put("office_id", user.optString("office_id"))
                    .put("name", name).put("mobile", mobile).put("opt_mobile", optMobile.equals("0") ? "" : optMobile).put("email", "")
                    .put("dob", "").put("doa", "").put("street", r.p("street")).put("state_id", state.optString("state_id"))
                    .put("city_id", city.optString("id")).put("locality_id", locality.optString("id")).put("latitude", lat)
                    .put("longitude", lng).put("cust_type", "").put("cust_status", "").put("photo", "")
                    .put("created_by", user.optString("emp_id")).put("created_date", Store.today()));
        }
        String now = Store.now();
        JSONObject c = db.insert("service_complaints", new JSONObject().put("id", db.newId()).put("office_id", user.optString("office_id"))
                .put("created_by", user.optString("emp_id")).put("cust_id", customer.optString("id")).put("name", name)
                .put("mobile", mobile).put("opt_mobile", optMobile).put("address", r.p("address")).put("street", r.p("street"))
                .put("state_id", state.optString("state_id")).put("city_id", city.optString("id"))
                .put("locality_id", locality.optString("id")).put("latitude", lat).put("longitude", lng)
                .put("customer_type_id", customerType.optString("id")).put("complain_type_id", complainType.optString("id"))
                .put("reason", r.p("reason")).put("assigned_empid", employee.optString("emp_id"))
                .put("date", now.substring(0, 10)).put("time", now.substring(11, 19)).put("status", "0").put("in_out", "0")
                .put("check_in_date", "").put("check_in_time", "").put("check_out_time", "").put("check_lat", "").put("check_lng", "")
                .put("emp_remark", "").put("photos", ""));
        Accounts.sendSms(db, employee.optString("mobile_one"), "Complaint " + c.optString("id") + " of " + name + " is assigned to you: "
                + r.p("reason"));
        return ok("message", "Complaint " + c.optString("id") + " is registered and assigned to " + Accounts.fullName(employee));
    }

    // ---- the field track of a day ----

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    static String km(double metres) {
        return String.format(Locale.US, "%.2f", metres / 1000);
    }

    /**
     * Code 115: the employee's punches and complaint check-ins of the date, in time order, each
     * with the straight distance from the point before (single_distance) and the distance
     * travelled since it along the live track points between them (totalDistance), in km; and the
     * complaints he attended that day.
     */
    static JSONObject fieldTrack(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = r.has("user_id") ? db.first("users", "user_id", r.p("user_id")) : null;
        if (user == null) return reply("false", "msg", "No such user");
        JSONObject employee = r.has("emp_id") ? db.first("users", "emp_id", r.p("emp_id")) : null;
        if (employee == null || assignee(db, user, employee.optString("emp_id")) == null) return reply("false", "msg", "Select Employee first");
        String date = CrmReports.day(r.p("date"));
        if (date == null) return reply("false", "msg", "Select the date");
        String empId = employee.optString("emp_id");
        JSONObject office = Accounts.office(db, employee.optString("office_id"));
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject p : db.where("punches", "emp_id", empId, "date", date)) {
            double lat = number(p.optString("lat")), lng = number(p.optString("lon", p.optString("lng")));
            if (Double.isNaN(lat) || Double.isNaN(lng)) continue;
            boolean atOffice = office != null && Attendance.metres(lat, lng, number(office.optString("ofc_latitude")),
                    number(office.optString("ofc_longitude"))) <= OFFICE_RANGE_METRES;
            points.add(new JSONObject().put("lat", p.optString("lat")).put("lng", p.optString("lon", p.optString("lng")))
                    .put("place_name", atOffice ? office.optString("ofc_name") : "Field")
                    .put("google_address", atOffice ? office.optString("map_address") : "").put("inTime", p.optString("time"))
                    .put("complain_id", "").put("name", Accounts.fullName(employee)).put("mobile", employee.optString("mobile_one"))
                    .put("reason", "").put("punchInOutCheckInOutData", "in".equals(p.optString("type")) ? "1" : "2"));
        }
        List<JSONObject> details = new ArrayList<>();
        List<JSONObject> attended = db.where("service_complaints", "assigned_empid", empId, "check_in_date", date);
        attended.sort((a, b) -> a.optString("check_in_time").compareTo(b.optString("check_in_time")));
        for (JSONObject c : attended) {
            if (!Double.isNaN(number(c.optString("check_lat"))) && !Double.isNaN(number(c.optString("check_lng")))) {
                points.add(new JSONObject().put("lat", c.optString("check_lat")).put("lng", c.optString("check_lng"))
                        .put("place_name", c.optString("name")).put("google_address", c.optString("address"))
                        .put("inTime", c.optString("check_in_time")).put("complain_id", c.optString("id")).put("name", c.optString("name"))
                        .put("mobile", c.optString("mobile")).put("reason", c.optString("reason")).put("punchInOutCheckInOutData", "3"));
            }
            String out = c.optString("check_out_time");
            details.add(new JSONObject().put("name", c.optString("name")).put("address", c.optString("address"))
                    .put("checkIn", date + " " + c.optString("check_in_time")).put("checkOut", out.isEmpty() ? "" : date + " " + out)
                    .put("duration", duration(c)).put("workStatus", workStatus(c.optString("status")))
                    .put("reason", c.optString("reason")).put("complainStatus", "2".equals(c.optString("status")) ? "Closed" : "Open"));
        }
        if (points.isEmpty()) {
            return reply("false", "msg", "No field track of " + Accounts.fullName(employee) + " on " + dayFirst(date));
        }
        points.sort((a, b) -> a.optString("inTime").compareTo(b.optString("inTime")));
        List<JSONObject> live = db.where("live_track", "emp_id", empId, "date", date);
        live.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
        JSONObject previous = null;
        for (JSONObject p : points) {
            double straight = 0, travelled = 0;
            if (previous != null) {
                double lat = number(previous.optString("lat")), lng = number(previous.optString("lng"));
                double toLat = number(p.optString("lat")), toLng = number(p.optString("lng"));
                straight = Attendance.metres(lat, lng, toLat, toLng);
                for (JSONObject t : live) {
                    String time = t.optString("time");
                    double tLat = number(t.optString("lat")), tLng = number(t.optString("lng"));
                    if (time.compareTo(previous.optString("inTime")) <= 0 || time.compareTo(p.optString("inTime")) >= 0
                            || Double.isNaN(tLat) || Double.isNaN(tLng)) {
                        continue;
                    }
                    travelled += Attendance.metres(lat, lng, tLat, tLng);
                    lat = tLat;
                    lng = tLng;
                }
                travelled += Attendance.metres(lat, lng, toLat, toLng);
            }
            p.put("single_distance", km(straight)).put("totalDistance", km(travelled));
            previous = p;
        }
        return ok("resultArray", points, "resultDetail", details);
    }
}
