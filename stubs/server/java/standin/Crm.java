/*
 * Answers the field CRM's HTTP routes from JSON tables in a shared Store. register maps each path
 * to a handler, and each handler reads request parameters, looks rows up and returns a JSON reply
 * built with the server's ok, fail and reply helpers. Who sees which customers, beats and orders
 * comes from the reporting tree: below walks it breadth-first, team adds the user himself, and
 * beats gathers the localities assigned to that team. saveCustomer and assignBeats first pass
 * problem's office checks, then check all their input before they change any row. The two Google
 * Maps web routes are answered from the places and geo_areas tables, not from Google.
 */
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;
import static standin.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The field CRM's customers, beats, nearby shops and meetings: the CRM home's monthly target
 * and its urgent-dispatch list, the customer lists (by employee, beat and customer type), adding
 * and updating customers, the team and beat lists of beat assignment, meetings, and Google's
 * nearby-places and geocoding web APIs answered from the places and areas held here.
 *
 * Tables (crm.json, besides admin.json's states, cities, localities and customer_types):
 * customers (id, office_id, name, mobile, opt_mobile, email, dob, doa (yyyy-MM-dd or ""), street,
 * state_id, city_id, locality_id, latitude, longitude, cust_type, cust_status, photo (an image
 * name or ""), created_by (emp_id), created_date); beat_assignments (emp_id, beat_id): a beat is a
 * locality ("localities" of admin.json, the same beats that Landmarks' Map_Beat shows; rows
 * whose beat_id is no locality are left alone here); crm_targets (emp_id, month yyyy-MM-dd of any
 * day of the month, target); orders, of the orders area (CrmOrders, crmorders.json), read here
 * by emp_id, order_date yyyy-MM-dd (else created_at), amount, order_status ("D" delivered, "C"
 * cancelled, anything else pending) and expected_dispatch_date yyyy-MM-dd for the achieved
 * figure and the urgent dispatches; companies (id, tkc_id, name, logo) and products (id,
 * company_id, name, category, mrp, selling_price) for the order screens; place_types (id, name,
 * place_name = the Google type, ofc_category_id); places (id, name, vicinity, lat, lng, types
 * comma-separated); geo_areas (locality_id, lat, lng, street, postal_code) for reverse
 * geocoding; meetings (emp_id, office_id, detail, date, time).
 *
 * Who sees which customers: an employee sees the customers that he or anyone below him added,
 * and those in the beats (localities) assigned to him or to anyone below him, within his
 * organisation (the head office's tkc id).
 */
public class Crm {
    /** The designations that work the customers themselves and may not assign beats. */
    static final Set<String> FIELD_DESIGNATIONS = Set.of("16", "216");
    /** A geocoded point takes the nearest area within this distance, in metres. */
    static final double AREA_RADIUS = 3000;

    static void register(StandInServer s) {
        Store db = s.store;
        db.addDataFile("crm.json");
        // CRM home
        s.route("api/user/getmychild", r -> monthTarget(db, r));
        s.route("api/user/getbeatlocalitynew", r -> beatLocalities(db, r));
        s.route("api/user/getorderexpecteddispatchdatelist", r -> dueDispatches(db, r));
        // customers
        s.route("api/user/getcustomerlistforfilter", r -> customerList(db, r, r.p("custtype")));
        s.route("api/user/getcustomerlistnew", r -> customerList(db, r, "A"));
        s.route("api/user/getpharmauserleveldetails", r -> teamList(db, r));
        s.route("api/user/getcustomerotherdetail", r -> customerDetail(db, r));
        s.route("api/user/submitcustomerdetail", r -> saveCustomer(db, r, null));
        s.route("api/user/updatecustomerdetail", r -> {
            JSONObject customer = db.first("customers", "id", r.p("cust_id"));
            return customer == null ? fail("No such customer") : saveCustomer(db, r, customer);
        });
        // beat assignment
        s.route("api/user/getmyemplistforbeatassign", r -> beatTeam(db, r));
        s.route("api/user/getbeatlistid", r -> ownBeats(db, r));
        s.route("api/user/updateempbeatassigndetail", r -> assignBeats(db, r));
        // nearby shops and meetings
        s.route("api/user/getplacetypelist", r -> placeTypes(db, r));
        s.route("api/user/insertcrmmeetingdetail", r -> saveMeeting(db, r));
        s.route("google/maps/api/place/nearbysearch/json", r -> nearbySearch(db, r));
        s.route("google/maps/api/geocode/json", r -> geocode(db, r));
    }

    // ---- people ----

    static JSONObject user(Store db, String empId) {
        return empId.isEmpty() ? null : db.first("users", "emp_id", empId);
    }

    static String organisation(Store db, JSONObject user) {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        return office == null ? "" : Accounts.head(db, office).optString("tkc_id");
    }

    /** Everyone below the user, at any depth. */
    static List<JSONObject> below(Store db, JSONObject user) {
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> next = new ArrayList<>(List.of(user));
        while (!next.isEmpty()) {
            JSONObject manager = next.remove(0);
            for (JSONObject e : db.where("users", "reporting_manager", manager.optString("emp_id"), "status", "approved")) {
                if (e != user && !found.contains(e)) {
                    found.add(e);
                    next.add(e);
                }
            }
        }
        return found;
    }

    /** The user's emp id and those of everyone below him. */
    static Set<String> team(Store db, JSONObject user) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(user.optString("emp_id"));
        for (JSONObject e : below(db, user)) ids.add(e.optString("emp_id"));
        return ids;
    }

    /** 1 for the top of the hierarchy, 2 for those reporting to him, and so on. */
    static int level(Store db, JSONObject user) {
        int level = 1;
        JSONObject at = user;
        while (level < 50) {
            JSONObject manager = user(db, at.optString("reporting_manager"));
            if (manager == null) break;
            at = manager;
            level++;
        }
        return level;
    }

    /** Null when the user may change CRM data, else the reason why not. */
    static String problem(Store db, JSONObject user) throws Exception {
        if (user == null) return "No such user";
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        if (!"1".equals(Accounts.head(db, office).optString("crm", office.optString("crm")))) {
            return "CRM is not enabled for your office";
        }
        if ("0".equals(Accounts.plan(db, office).getString("planExpiredOrNot"))) {
            return "Your office's plan has expired. Ask your admin to renew it.";
        }
        return null;
    }

    // ---- beats ----

    /** The localities assigned to this employee (not Landmarks' beats, which share the table). */
    static List<String> assignedLocalities(Store db, String empId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject a : db.where("beat_assignments", "emp_id", empId)) {
            String id = a.optString("beat_id");
            if (db.first("localities", "id", id) != null && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /** The beats of the user and of everyone below him. */
    static List<String> beats(Store db, JSONObject user) {
        List<String> ids = new ArrayList<>();
        for (String empId : team(db, user)) {
            for (String id : assignedLocalities(db, empId)) if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    static JSONObject beatLocalities(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = user(db, r.p("emp_id"));
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (String id : beats(db, user)) {
            JSONObject l = db.first("localities", "id", id);
            list.add(new JSONObject().put("location", l.optString("name")).put("locationId", id).put("city_id", l.optString("city_id")));
        }
        if (list.isEmpty()) return fail("No beat is assigned to you");
        list.sort(Comparator.comparing(o -> o.optString("location")));
        return ok("locationList", list);
    }

    /** The manager's direct reports with their beats, and the manager's level. */
    static JSONObject beatTeam(Store db, StandInServer.Request r) throws Exception {
        JSONObject manager = user(db, r.p("parent_id"));
        if (manager == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("users", "reporting_manager", manager.optString("emp_id"), "status", "approved")) {
            list.add(new JSONObject().put("empid", e.optString("emp_id")).put("fname", Accounts.fullName(e))
                    .put("mobileno", e.optString("mobile_one")).put("designationid", e.optString("designation_id"))
                    .put("designationname", e.optString("designation_name"))
                    .put("beatid", String.join(",", assignedLocalities(db, e.optString("emp_id")))));
        }
        if (list.isEmpty()) return fail("Employee not available");
        return ok("response", list, "user_level_count",
                new JSONArray().put(new JSONObject().put("level", String.valueOf(level(db, manager)))));
    }

    /** The beats that the user himself holds, which he may hand on to his team. */
    static JSONObject ownBeats(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = user(db, r.p("empid"));
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (String id : assignedLocalities(db, user.optString("emp_id"))) {
            JSONObject l = db.first("localities", "id", id);
            list.add(new JSONObject().put("name", l.optString("name")).put("id", id).put("city_id", l.optString("city_id")));
        }
        if (list.isEmpty()) return fail("Beat not available, first assign beat to its parent level.");
        return ok("locationList", list);
    }

    /** Sets each listed employee's beats to the given localities. */
    static JSONObject assignBeats(Store db, StandInServer.Request r) throws Exception {
        JSONObject manager = user(db, r.p("empid"));
        String why = problem(db, manager);
        if (why != null) return fail(why);
        if (FIELD_DESIGNATIONS.contains(manager.optString("designation_id"))) return fail("You have no permission to assign beat.");
        JSONArray details;
        try {
            details = new JSONArray(r.p("beat_details"));
        } catch (Exception e) {
            return fail("The beat list is not readable");
        }
        if (details.length() == 0) return fail("No Records to Update.");
        Set<String> team = team(db, manager);
        boolean top = level(db, manager) == 1;
        List<String> own = assignedLocalities(db, manager.optString("emp_id"));
        List<String[]> changes = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            JSONObject employee = user(db, d.optString("empid"));
            if (employee == null || employee == manager || !team.contains(employee.optString("emp_id"))) {
                return fail("Employee " + d.optString("empid") + " is not in your team");
            }
            List<String> ids = new ArrayList<>();
            for (String id : d.optString("beatid").split(",")) {
                id = id.trim();
                if (id.isEmpty() || ids.contains(id)) continue;
                JSONObject locality = db.first("localities", "id", id);
                if (locality == null) return fail("No such beat: " + id);
                if (!top && !own.contains(id)) {
                    return fail(locality.optString("name") + " is not your beat; first assign beat to its parent level.");
                }
                ids.add(id);
            }
            changes.add(new String[]{employee.optString("emp_id"), String.join(",", ids)});
        }
        for (String[] change : changes) {
            for (String id : assignedLocalities(db, change[0])) db.delete("beat_assignments", "emp_id", change[0], "beat_id", id);
            if (change[1].isEmpty()) continue;
            for (String id : change[1].split(",")) {
                db.insert("beat_assignments", new JSONObject().put("id", db.newId()).put("emp_id", change[0]).put("beat_id", id));
            }
        }
        return ok("message", "Beats are assigned to " + changes.size() + (changes.size() == 1 ? " employee" : " employees"));
    }

    /** The employees right below the given one, for the drill-down of the doctors' list. */
    static JSONObject teamList(Store db, StandInServer.Request r) throws Exception {
        JSONObject manager = user(db, r.p("parent_id"));
        if (manager == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("users", "reporting_manager", manager.optString("emp_id"), "status", "approved")) {
            list.add(new JSONObject().put("empid", e.optString("emp_id")).put("fname", Accounts.fullName(e))
                    .put("mobile_one", e.optString("mobile_one")).put("design_name", e.optString("designation_name"))
                    .put("designation_id", e.optString("designation_id")).put("photo", Accounts.photoUrl(db, e)));
        }
        if (list.isEmpty()) return fail("No employee is under you");
        return ok("response", list);
    }

    // ---- customers ----

    static List<JSONObject> visibleCustomers(Store db, JSONObject user) {
        Set<String> team = team(db, user);
        List<String> beats = beats(db, user);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : organisationCustomers(db, organisation(db, user))) {
            if (team.contains(c.optString("created_by")) || beats.contains(c.optString("locality_id"))) list.add(c);
        }
        list.sort(Comparator.comparing(c -> c.optString("name").toLowerCase(Locale.ROOT)));
        return list;
    }

    static String photo(Store db, JSONObject customer) {
        return customer.optString("photo").isEmpty() ? "" : db.baseUrl + "images/" + customer.optString("photo") + ".png";
    }

    /** A coordinate as stored, or "0" for a customer whose place was never taken. */
    static String coordinate(String value) {
        return value.isEmpty() ? "0" : value;
    }

    /** "A" means all; otherwise a comma-separated list of ids. */
    static boolean matches(String filter, String value) {
        if (filter.isEmpty() || filter.equals("A")) return true;
        return Arrays.asList(filter.replace(" ", "").split(",")).contains(value);
    }

    static JSONObject customerList(Store db, StandInServer.Request r, String typeFilter) throws Exception {
        JSONObject user = user(db, r.p("emp_id"));
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : visibleCustomers(db, user)) {
            if (!matches(typeFilter, c.optString("cust_type")) || !matches(r.p("locality"), c.optString("locality_id"))) continue;
            list.add(new JSONObject().put("showValue", c.optString("name")).put("mobile", c.optString("mobile"))
                    .put("customer_id", c.optString("id")).put("latitude", coordinate(c.optString("latitude")))
                    .put("longitude", coordinate(c.optString("longitude"))).put("customer_image", photo(db, c))
                    .put("customer_type", c.optString("cust_type")));
        }
        if (list.isEmpty()) return reply("false", "message", "No customer found", "customerList", new JSONArray());
        return ok("customerList", list);
    }

    static String name(Store db, String table, String id, String column) {
        JSONObject row = db.first(table, "id", id);
        return row == null ? "" : row.optString(column);
    }

    /** The customer for the update form (response[]) and for the service complaint (record{}). */
    static JSONObject customerDetail(Store db, StandInServer.Request r) throws Exception {
        JSONObject c = db.first("customers", "id", r.p("cust_id"));
        if (c == null) return fail("No such customer");
        String state = db.first("states", "state_id", c.optString("state_id")) == null ? ""
                : db.first("states", "state_id", c.optString("state_id")).optString("state");
        String city = name(db, "cities", c.optString("city_id"), "city");
        String locality = name(db, "localities", c.optString("locality_id"), "name");
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{c.optString("street"), locality, city, state}) if (!part.isEmpty()) parts.add(part);
        String address = String.join(", ", parts);
        JSONObject form = new JSONObject().put("name", c.optString("name")).put("mobile", c.optString("mobile"))
                .put("email", c.optString("email")).put("doa", c.optString("doa")).put("dob", c.optString("dob"))
                .put("latitude", coordinate(c.optString("latitude"))).put("longitude", coordinate(c.optString("longitude")))
                .put("addr_str", c.optString("street")).put("cust_image", photo(db, c)).put("addr_city", c.optString("city_id"))
                .put("state", c.optString("state_id")).put("addr_loc", c.optString("locality_id"))
                .put("customer_type", c.optString("cust_type")).put("cust_status", c.optString("cust_status"));
        JSONObject record = new JSONObject().put("cust_id", c.optString("id")).put("name", c.optString("name"))
                .put("mobile", c.optString("mobile")).put("opt_mobile", c.optString("opt_mobile"))
                .put("email", c.optString("email")).put("street", c.optString("street")).put("address", address)
                .put("latitude", coordinate(c.optString("latitude"))).put("longitude", coordinate(c.optString("longitude")))
                .put("state_id", c.optString("state_id")).put("state", state).put("city_id", c.optString("city_id"))
                .put("city", city).put("locality_id", c.optString("locality_id")).put("locality", locality)
                .put("customer_type", c.optString("cust_type")).put("cust_image", photo(db, c));
        return ok("response", new JSONArray().put(form), "record", record);
    }

    static boolean isDate(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            f.parse(text);
            return text.length() == 10;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean isNumber(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a customer (existing null) or updates one: checks the fields as the forms do, the
     * mobile number against the organisation's other customers, and the state, city and
     * locality against each other ("0" with a typed name adds a new city or locality).
     */
    static JSONObject saveCustomer(Store db, StandInServer.Request r, JSONObject existing) throws Exception {
        JSONObject user = user(db, r.p("emp_id"));
        String why = problem(db, user);
        if (why != null) return fail(why);
        String organisation = organisation(db, user);
        if (existing != null) {
            JSONObject office = Accounts.office(db, existing.optString("office_id"));
            if (office == null || !Accounts.head(db, office).optString("tkc_id").equals(organisation)) return fail("No such customer");
        }
        String name = r.p("name"), mobile = r.p("mbNumber"), email = r.p("email");
        if (name.isEmpty()) return fail("Enter the customer's name");
        if (!mobile.matches("\\d{10}")) return fail("Enter a valid 10-digit mobile number");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Enter a valid email id");
        for (JSONObject other : organisationCustomers(db, organisation)) {
            if (other != existing && other.optString("mobile").equals(mobile)) {
                return fail("Mobile number " + mobile + " is already given for " + other.optString("name"));
            }
        }
        for (String date : new String[]{r.p("doa"), r.p("dob")}) {
            if (date.isEmpty()) continue;
            if (!isDate(date)) return fail("A date is not readable: " + date);
            if (date.compareTo(Store.today()) > 0) return fail("A date of birth or anniversary can't be in the future");
        }
        JSONObject type = db.first("customer_types", "id", r.p("cust_type"));
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        if (type == null || !type.optString("ofc_category_id").equals(office.optString("ofc_category_id"))) {
            if (existing == null || !r.p("cust_type").isEmpty()) return fail("Select the customer type");
        }
        JSONObject state = db.first("states", "state_id", r.p("state"));
        if (state == null) return fail("Select the state");
        String cityId = r.p("city"), localityId = r.p("locality");
        JSONObject city = null;
        if (cityId.equals("0")) {
            if (r.p("otherCity").isEmpty()) return fail("Enter your city name");
        } else {
            city = db.first("cities", "id", cityId);
            if (city == null) return fail("Select the city");
            if (!city.optString("state_id").equals(state.optString("state_id"))) {
                return fail(city.optString("city") + " is not in " + state.optString("state"));
            }
        }
        JSONObject locality = null;
        if (localityId.equals("0")) {
            if (r.p("otherLocality").isEmpty()) return fail("Enter your locality name");
        } else {
            locality = db.first("localities", "id", localityId);
            if (locality == null) return fail("Select the locality");
            if (city == null || !locality.optString("city_id").equals(city.optString("id"))) {
                return fail(locality.optString("name") + " is not in " + (city == null ? r.p("otherCity") : city.optString("city")));
            }
        }
        // a typed city or locality joins the lists, unless it is there already
        if (city == null) {
            city = db.first("cities", "state_id", state.optString("state_id"), "city", r.p("otherCity"));
            if (city == null) {
                city = db.insert("cities", new JSONObject().put("id", db.newId()).put("state_id", state.optString("state_id"))
                        .put("city", r.p("otherCity")));
            }
        }
        if (locality == null) {
            locality = db.first("localities", "city_id", city.optString("id"), "name", r.p("otherLocality"));
            if (locality == null) {
                locality = db.insert("localities", new JSONObject().put("id", db.newId()).put("city_id", city.optString("id"))
                        .put("name", r.p("otherLocality")).put("office_id", user.optString("office_id")));
            }
        }
        JSONObject c = existing != null ? existing
                : db.insert("customers", new JSONObject().put("id", db.newId()).put("office_id", user.optString("office_id"))
                        .put("created_by", user.optString("emp_id")).put("created_date", Store.today()).put("opt_mobile", "")
                        .put("photo", ""));
        c.put("name", name).put("mobile", mobile).put("email", email).put("doa", r.p("doa")).put("dob", r.p("dob"))
                .put("street", r.p("street")).put("state_id", state.optString("state_id")).put("city_id", city.optString("id"))
                .put("locality_id", locality.optString("id"))
                .put("latitude", isNumber(r.p("latitude")) ? r.p("latitude") : "0")
                .put("longitude", isNumber(r.p("longitude")) ? r.p("longitude") : "0");
        if (type != null) c.put("cust_type", type.optString("id"));
        if (existing == null || !r.p("cust_status").equals("0")) c.put("cust_status", r.p("cust_status"));
        if (!r.p("cust_img").isEmpty()) {
            int version = c.optInt("photo_version", 0) + 1;
            c.put("photo_version", version).put("photo", "cust-" + c.optString("id") + "-" + version);
        }
        c.put("updated_by", user.optString("emp_id")).put("updated_at", Store.now());
        return ok("message", existing == null ? name + " is added to your customers" : name + " is updated");
    }

    static List<JSONObject> organisationCustomers(Store db, String organisation) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : db.all("customers")) {
            JSONObject office = Accounts.office(db, c.optString("office_id"));
            if (office != null && Accounts.head(db, office).optString("tkc_id").equals(organisation)) list.add(c);
        }
        return list;
    }

    // ---- targets and orders ----

    /** The order's day: order_date, or the date part of created_at. */
    static String orderDate(JSONObject order) {
        String date = order.optString("order_date");
        if (date.isEmpty()) date = order.optString("created_at");
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    /**
     * The month's target of the employee, what he and his team have ordered in it, the balance,
     * and the balance per remaining day of the month.
     */
    static JSONObject monthTarget(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = user(db, r.p("emp_id"));
        if (user == null) return fail("No such user");
        int year, month;
        try {
            year = Integer.parseInt(r.p("year"));
            month = Integer.parseInt(r.p("month"));
        } catch (NumberFormatException e) {
            return fail("Choose a month");
        }
        if (month < 1 || month > 12) return fail("Choose a month");
        String key = String.format(Locale.US, "%04d-%02d", year, month);
        JSONObject target = null;
        for (JSONObject t : db.where("crm_targets", "emp_id", user.optString("emp_id"))) {
            if (t.optString("month").startsWith(key)) target = t;
        }
        if (target == null) return fail("No target is set for this month");
        Set<String> team = team(db, user);
        double achieved = 0;
        for (JSONObject order : db.all("orders")) {
            if (team.contains(order.optString("emp_id")) && orderDate(order).startsWith(key)
                    && !"C".equals(order.optString("order_status"))) {
                achieved += amount(order.optString("amount"));
            }
        }
        double goal = amount(target.optString("target"));
        double balance = Math.max(goal - achieved, 0);
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String today = Store.today();
        int left;
        if (today.startsWith(key)) {
            left = days - Integer.parseInt(today.substring(8, 10)) + 1;
        } else {
            left = today.compareTo(key) < 0 ? days : 1;
        }
        return ok("response", new JSONArray().put(new JSONObject().put("target", money(goal)).put("achieve_target", money(achieved))
                .put("balance", money(balance)).put("per_day_avg", money(Math.ceil(balance / left)))));
    }

    static String day(String text) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** The orders of the employee and his team not yet delivered whose dispatch falls in the dates. */
    static JSONObject dueDispatches(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = user(db, r.p("empid"));
        if (user == null) return fail("No such user");
        String from = day(r.p("fromdate")), to = day(r.p("todate"));
        if (from == null || to == null) return fail("Choose the dates");
        Set<String> team = team(db, user);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : db.all("orders")) {
            String dispatch = order.optString("expected_dispatch_date");
            if (!team.contains(order.optString("emp_id")) || "D".equals(order.optString("order_status"))
                    || "C".equals(order.optString("order_status")) || dispatch.isEmpty()
                    || dispatch.compareTo(from) < 0 || dispatch.compareTo(to) > 0) {
                continue;
            }
            JSONObject customer = db.first("customers", "id", order.optString("cust_id"));
            list.add(new JSONObject().put("order_id", order.optString("id")).put("customer_id", order.optString("cust_id"))
                    .put("created_at", order.optString("created_at", orderDate(order) + " 00:00:00"))
                    .put("order_status", order.optString("order_status"))
                    .put("expected_dispatch_date", dispatch).put("name", customer == null ? "" : customer.optString("name"))
                    .put("mobile", customer == null ? "" : customer.optString("mobile")));
        }
        list.sort(Comparator.comparing(o -> o.optString("expected_dispatch_date")));
        return ok("response", list);
    }

    // ---- nearby shops and meetings ----

    static JSONObject placeTypes(Store db, StandInServer.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : db.where("place_types", "ofc_category_id", r.p("cat_id"))) list.add(pick(t, "name", "id", "place_name"));
        if (list.isEmpty()) return fail("No place type is set for your office");
        return ok("placetype", list);
    }

    static JSONObject saveMeeting(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = user(db, r.p("emp_id"));
        String why = problem(db, user);
        if (why != null) return fail(why);
        if (!r.p("user_id").isEmpty() && !r.p("user_id").equals(user.optString("user_id"))) return fail("No such user");
        if (r.p("meeting_detail").isEmpty()) return fail("Enter meeting details");
        String now = Store.now();
        db.insert("meetings", new JSONObject().put("id", db.newId()).put("emp_id", user.optString("emp_id"))
                .put("office_id", user.optString("office_id")).put("detail", r.p("meeting_detail"))
                .put("date", now.substring(0, 10)).put("time", now.substring(11)));
        return ok("message", "Your meeting is saved");
    }

    /** Metres between two points. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "lat,lng" as two numbers, or null. */
    static double[] point(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2 || !isNumber(parts[0].trim()) || !isNumber(parts[1].trim())) return null;
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static JSONObject google(String status, List<JSONObject> results, String error) throws Exception {
        JSONObject o = new JSONObject().put("status", status).put("results", new JSONArray(results));
        if (error != null) o.put("error_message", error);
        return o;
    }

    static JSONObject location(double lat, double lng) throws Exception {
        return new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng));
    }

    /** The places held here within the radius of the location, of the type when one is given, nearest first. */
    static JSONObject nearbySearch(Store db, StandInServer.Request r) throws Exception {
        // The key is only checked for being non-empty. The public Places API also rejects a key
        // that is unknown or not enabled for the service, with REQUEST_DENIED.
        if (r.p("key").isEmpty()) return google("REQUEST_DENIED", List.of(), "You must use an API key to authenticate each request.");
        double[] at = point(r.p("location"));
        if (at == null) return google("INVALID_REQUEST", List.of(), "Invalid request. Missing the 'location' parameter.");
        double radius = r.has("radius") && isNumber(r.p("radius")) ? Double.parseDouble(r.p("radius")) : 0;
        // The radius is always required here, and a request without one fails with
        // INVALID_REQUEST. The public Nearby Search also accepts rankby=distance in place of a
        // radius, and then the radius must be left out.
        if (radius <= 0 || radius > 50000) return google("INVALID_REQUEST", List.of(), "Invalid request. The radius must be between 1 and 50000.");
        List<Object[]> found = new ArrayList<>();
        for (JSONObject p : db.all("places")) {
            List<String> types = Arrays.asList(p.optString("types").split(","));
            if (r.has("type") && !types.contains(r.p("type"))) continue;
            double lat = Double.parseDouble(p.optString("lat")), lng = Double.parseDouble(p.optString("lng"));
            double d = distance(at[0], at[1], lat, lng);
            if (d > radius) continue;
            JSONObject result = new JSONObject().put("name", p.optString("name")).put("vicinity", p.optString("vicinity"))
                    .put("icon", db.baseUrl + "images/place-" + types.get(0) + ".png").put("reference", p.optString("id"))
                    .put("place_id", p.optString("id")).put("types", new JSONArray(types)).put("geometry", location(lat, lng));
            found.add(new Object[]{d, result});
        }
        // All matching places come back in one reply, sorted by distance alone. The public Nearby
        // Search ranks results by prominence unless rankby=distance is given. It also returns at
        // most twenty results per page and gives a next_page_token for the rest.
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        List<JSONObject> results = new ArrayList<>();
        for (Object[] f : found) results.add((JSONObject) f[1]);
        return google(results.isEmpty() ? "ZERO_RESULTS" : "OK", results, null);
    }

    static JSONObject component(String name, String... types) throws Exception {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(Arrays.asList(types)));
    }

    /** The address of the nearest area held here, from its locality, city and state. */
    static JSONObject geocode(Store db, StandInServer.Request r) throws Exception {
        // As in nearbySearch, any non-empty key is accepted, where the public Geocoding API checks
        // that the key is valid.
        if (r.p("key").isEmpty()) return google("REQUEST_DENIED", List.of(), "You must use an API key to authenticate each request.");
        double[] at = point(r.p("latlng"));
        if (at == null) return google("INVALID_REQUEST", List.of(), "Invalid request. Missing the 'latlng' parameter.");
        JSONObject nearest = null;
        double best = AREA_RADIUS;
        // Only areas within AREA_RADIUS, which is 3000 metres, can match, and the nearest one
        // becomes the single result. The public reverse geocoder usually returns several results
        // for a point, ranging from a street address up to the country.
        for (JSONObject area : db.all("geo_areas")) {
            double d = distance(at[0], at[1], Double.parseDouble(area.optString("lat")), Double.parseDouble(area.optString("lng")));
            if (d <= best) {
                best = d;
                nearest = area;
            }
        }
        if (nearest == null) return google("ZERO_RESULTS", List.of(), null);
        JSONObject locality = db.first("localities", "id", nearest.optString("locality_id"));
        JSONObject city = locality == null ? null : db.first("cities", "id", locality.optString("city_id"));
        JSONObject state = city == null ? null : db.first("states", "state_id", city.optString("state_id"));
        JSONArray components = new JSONArray();
        List<String> line = new ArrayList<>();
        if (!nearest.optString("street").isEmpty()) {
            components.put(component(nearest.optString("street"), "route"));
            line.add(nearest.optString("street"));
        }
        if (locality != null) {
            components.put(component(locality.optString("name"), "political", "sublocality", "sublocality_level_1"));
            line.add(locality.optString("name"));
        }
        if (city != null) {
            components.put(component(city.optString("city"), "locality", "political"));
            line.add(city.optString("city"));
        }
        String stateName = state == null ? "" : state.optString("state");
        if (state != null) components.put(component(stateName, "administrative_area_level_1", "political"));
        // The country component is always India, whatever the point. The public API names the
        // country that the point actually lies in.
        components.put(component("India", "country", "political"));
        components.put(component(nearest.optString("postal_code"), "postal_code"));
        String formatted = String.join(", ", line) + (stateName.isEmpty() ? "" : ", " + stateName) + " "
                + nearest.optString("postal_code") + ", India";
        JSONObject result = new JSONObject().put("address_components", components).put("formatted_address", formatted)
                .put("types", new JSONArray().put("street_address")).put("place_id", "area-" + nearest.optString("id"))
                .put("geometry", location(Double.parseDouble(nearest.optString("lat")), Double.parseDouble(nearest.optString("lng"))));
        return google("OK", List.of(result), null);
    }
}
