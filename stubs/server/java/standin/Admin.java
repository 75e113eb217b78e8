package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;
import static standin.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Team and office administration: adding colleagues, team members and subordinates, approving
 * new employees and changing their details, the employee list by approval status (the office
 * lists of codes 37 and 54 are Work's), the company's offices and
 * logo, the profile and PIN, the state/city/locality lists, and the plan details, user counts and
 * user-count payments of the company's subscription.
 *
 * Plan users: an approved user counts against the paid plan's number_of_employee unless the
 * user's "in_plan" is "0" (set on the plan's user list). User-count payments go into the table
 * "subscription_payments" and raise the current subscription's number_of_employee.
 */
public class Admin {

    static void register(StandInServer s) {
        Store db = s.store;
        s.store.addDataFile("admin.json");
        // people
        s.route("api/user/gettempuserdata", r -> employeeDetail(db, r));
        s.route("api/user/approverejectmyemployee", r -> approveReject(db, r));
        s.route("api/user/updateuserdatabyadmin", r -> updateByAdmin(db, r));
        s.route("api/user/getmyemployeelistwithstatus", r -> employeesWithStatus(db, r));
        s.route("api/user/requestformember", r -> requestForMember(db, r));
        s.route("api/user/signupusersubordinate", r -> signUpSubordinate(db, r));
        // profile
        s.route("api/user/getdesemptype", r -> profileDetail(db, r));
        s.route("api/user/updateprofile", r -> updateProfile(db, r));
        s.route("api/user/updatemykey", r -> updatePin(db, r));
        s.route("api/user/getstatecitylocality", r -> stateCityLocality(db));
        // offices
        s.route("api/user/getalloffice", r -> headOffices(db));
        s.route("api/user/getmybranch", r -> companyOfficeList(db, r));
        s.route("api/user/getofficedetail", r -> officeDetail(db, r));
        s.route("api/user/addupdateofficebranch", r -> addUpdateOffice(db, r));
        s.route("api/user/uploadcompanylogo", r -> uploadLogo(db, r));
        // plan details, plan users and user-count payments
        s.route("api/user/getsubscriptionplancheckforapprovereject", r -> planCheckForApproval(db, r));
        s.route("api/user/getsubscriptionaddremoveuserlist", r -> planUserList(db, r));
        s.route("api/user/getsubscriptionaddremoveuserlistforusercount", r -> planUserList(db, r));
        s.route("api/user/updatesubscriptionplandetailwithoutpayment", r -> updatePlanUsers(db, r));
        s.route("api/user/updatesubscriptionplandetail", r -> payForUsers(db, r, true));
        s.route("api/user/updatesubscriptionplanforusercountupdatedetail", r -> payForUsers(db, r, false));
        s.route("api/user/getsubscriptionmyplandetails", r -> myPlanDetails(db, r));
        s.route("api/user/getsubscriptiontransactionreport", r -> transactionReport(db, r));
    }

    // ---- who asks, and their company ----

    /** The acting user: by user_id (the admin screens send it), else by emp_id. */
    static JSONObject actor(Store db, StandInServer.Request r) {
        if (r.has("user_id")) {
            JSONObject u = db.first("users", "user_id", r.p("user_id"));
            if (u != null) return u;
        }
        return Accounts.user(db, r);
    }

    static String tkcOf(Store db, JSONObject user) {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        return office == null ? "" : office.optString("tkc_id");
    }

    static String digits(String tkc) {
        return tkc.replaceAll("\\D", "");
    }

    /** An approved admin of the company with this tkc id. */
    static boolean isAdminOf(Store db, JSONObject user, String tkc) {
        return user != null && "1".equals(user.optString("isAdmin")) && "approved".equals(user.optString("status"))
                && !tkc.isEmpty() && tkcOf(db, user).equals(digits(tkc));
    }

    /** The company's offices, head office first. */
    static List<JSONObject> companyOffices(Store db, String tkc) {
        List<JSONObject> list = new ArrayList<>(db.where("offices", "tkc_id", digits(tkc)));
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("parent_id").isEmpty() ? 0 : 1));
        return list;
    }

    static List<JSONObject> companyUsers(Store db, String tkc) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject office : companyOffices(db, tkc)) list.addAll(db.where("users", "office_id", office.optString("id")));
        return list;
    }

    static boolean inCompany(Store db, String officeId, String tkc) {
        JSONObject office = Accounts.office(db, officeId);
        return office != null && office.optString("tkc_id").equals(digits(tkc));
    }

    /** A photo URL that Picasso can load: the user's photo, else the placeholder image. */
    static String photo(Store db, JSONObject user) {
        String url = Accounts.photoUrl(db, user);
        return url.isEmpty() ? db.baseUrl + "images/no-photo.png" : url;
    }

    static String approval(JSONObject user) {
        switch (user.optString("status")) {
            case "approved":
                return "1";
            case "rejected":
                return "2";
            default:
                return "0";
        }
    }

    /** The form dates come unpadded ("2025-3-7"); they are kept as yyyy-MM-dd. "" when not a date. */
    static String date(String text) {
        String[] parts = text.trim().split("-");
        if (parts.length != 3) return "";
        try {
            String d = String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]));
            return Store.addDays(d, 0).equals(d) ? d : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Another user may not have the same PIN on the same device: sign-in could not tell them apart. */
    static boolean pinTaken(Store db, JSONObject user, String pin) {
        if (user.optString("imei").isEmpty()) return false;
        for (JSONObject other : db.where("users", "password_pin", pin, "imei", user.optString("imei"))) {
            if (!other.optString("emp_id").equals(user.optString("emp_id"))) return true;
        }
        return false;
    }

    // ---- employees: details, approval, changes ----

    static JSONObject employeeDetail(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        JSONObject employee = db.first("users", "emp_id", r.p("emp_id"));
        if (employee == null) return fail("No such employee");
        String tkc = tkcOf(db, employee);
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can see this employee");
        JSONObject office = Accounts.office(db, employee.optString("office_id"));
        boolean tracking = "1".equals(employee.optString("live_track"));
        JSONObject row = new JSONObject().put("full_name", Accounts.fullName(employee))
                .put("email", employee.optString("email")).put("mobile_number", employee.optString("mobile_one"))
                .put("head_office_name", Accounts.head(db, office).optString("ofc_name"))
                .put("ofc_name", office.optString("ofc_name"))
                .put("isVisibleBranchOffice", companyOffices(db, tkc).size() > 1 ? "1" : "0")
                .put("office_id", office.optString("id"))
                .put("landmark_restricted", "1".equals(employee.optString("landmark_restricted")) ? "1" : "0")
                .put("live_track", tracking ? "1" : "0")
                .put("start_date", tracking ? employee.optString("live_track_start") : "")
                .put("end_date", tracking ? employee.optString("live_track_end") : "")
                .put("photo", photo(db, employee));
        return ok("response", new JSONArray().put(row));
    }

    static JSONObject approveReject(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        JSONObject employee = db.first("users", "emp_id", r.p("emp_id"));
        if (employee == null) return fail("No such employee");
        String tkc = tkcOf(db, employee);
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can approve or reject employees");
        if (!employee.optString("mobile_one").equals(r.p("mobile_number"))) return fail("The mobile number does not match this employee");
        if (!"1".equals(employee.optString("otp_verified"))) return fail("This employee has not verified the OTP yet");
        if (!"pending".equals(employee.optString("status"))) {
            return fail(Accounts.fullName(employee) + " is already " + employee.optString("status"));
        }
        String decision = r.p("approve_status");
        if (!decision.equals("1") && !decision.equals("2")) return fail("Choose approve or reject");
        if (r.has("office_id") && !inCompany(db, r.p("office_id"), tkc)) return fail("No such office or branch in your company");
        if (decision.equals("1")) {
            JSONObject plan = Accounts.plan(db, Accounts.office(db, employee.optString("office_id")));
            if ("0".equals(plan.getString("planExpiredOrNot"))) {
                return fail("Your current plan has been expired. Please subscribe new plan");
            }
            JSONObject sub = currentSub(db, tkc);
            if (sub != null && countedUsers(db, tkc).size() >= planUsers(sub)) {
                return fail("You have subscribed plan for " + planUsers(sub) + " users and your active users count is "
                        + countedUsers(db, tkc).size() + ". So you can not approve more users.");
            }
            if (r.has("office_id")) employee.put("office_id", r.p("office_id"));
            employee.put("status", "approved").put("in_plan", "1");
            Accounts.sendSms(db, employee.optString("mobile_one"), "Your admin has approved you. Sign in with your PIN.");
            return ok("message", Accounts.fullName(employee) + " is approved");
        }
        employee.put("status", "rejected");
        Accounts.sendSms(db, employee.optString("mobile_one"), "Your admin has rejected your request.");
        return ok("message", Accounts.fullName(employee) + " is rejected");
    }

    static JSONObject updateByAdmin(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        JSONObject employee = db.first("users", "emp_id", r.p("emp_id"));
        if (employee == null) return fail("No such employee");
        String tkc = tkcOf(db, employee);
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can change employee details");
        if (!"approved".equals(employee.optString("status"))) return fail("Approve this employee first");
        if (r.p("full_name").isEmpty()) return fail("Enter Employee Name");
        if (r.has("office_id") && !inCompany(db, r.p("office_id"), tkc)) return fail("No such office or branch in your company");
        String start = "", end = "";
        boolean tracking = "1".equals(r.p("live_track"));
        if (tracking) {
            start = date(r.p("start_date"));
            end = date(r.p("end_date"));
            if (start.isEmpty() || end.isEmpty()) return fail("Choose the live track period");
            if (end.compareTo(start) < 0) return fail("The live track period ends before it starts");
            if (end.compareTo(Store.today()) < 0) return fail("The live track period has already ended");
        }
        String[] names = r.p("full_name").split(" ", 2);
        employee.put("fname", names[0]).put("lname", names.length > 1 ? names[1] : "");
        if (r.has("office_id")) employee.put("office_id", r.p("office_id"));
        employee.put("live_track", tracking ? "1" : "0").put("live_track_start", start).put("live_track_end", end);
        if (r.p("landmark_restricted").equals("1") || r.p("landmark_restricted").equals("0")) {
            employee.put("landmark_restricted", r.p("landmark_restricted"));
        }
        return ok("message", "The details of " + Accounts.fullName(employee) + " are updated");
    }

    static JSONObject employeesWithStatus(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        JSONObject office = Accounts.office(db, r.p("office_id"));
        if (office == null) return fail("No such office");
        String tkc = office.optString("tkc_id");
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can see the employee list");
        List<JSONObject> users = "branch".equals(r.p("ofc_status"))
                ? db.where("users", "office_id", office.optString("id")) : companyUsers(db, tkc);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : users) {
            JSONObject own = Accounts.office(db, u.optString("office_id"));
            String status = approval(u);
            String color = !"1".equals(u.optString("otp_verified")) ? "#9E9E9E"
                    : status.equals("1") ? "#2E7D32" : status.equals("2") ? "#C62828" : "#EF6C00";
            rows.add(new JSONObject().put("empid", u.optString("emp_id")).put("mobile_number", u.optString("mobile_one"))
                    .put("office_id", own.optString("id")).put("photo", photo(db, u)).put("full_name", Accounts.fullName(u))
                    .put("approval_status", status).put("otp_status", "1".equals(u.optString("otp_verified")) ? "1" : "0")
                    .put("backColor", color).put("office_name", own.optString("ofc_name"))
                    .put("live_tack", "1".equals(u.optString("live_track")) ? "1" : "0")
                    .put("homeAddress", u.optString("home_latitude").isEmpty() ? "0" : "1")
                    .put("ofcAddress", own.optString("postal_address")));
        }
        return ok("response", rows);
    }

    /** An admin invites a team member: the mobile number's sign-up then joins this office (code 5). */
    static JSONObject requestForMember(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        String tkc = r.p("tkc_id");
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can add team members");
        String mobile = r.p("mobile_number");
        if (!mobile.matches("\\d{10}")) return fail("Enter a 10-digit mobile number");
        if (r.p("name").isEmpty()) return fail("Enter Team Member Name");
        if (!inCompany(db, r.p("office_id"), tkc)) return fail("No such office or branch in your company");
        if (db.first("users", "mobile_one", mobile) != null) return fail("This mobile number is already registered");
        db.delete("member_requests", "mobile_number", mobile);
        JSONObject office = Accounts.office(db, r.p("office_id"));
        db.insert("member_requests", new JSONObject().put("mobile_number", mobile).put("name", r.p("name"))
                .put("tkc_id", office.optString("tkc_id")).put("office_id", office.optString("id"))
                .put("user_id", admin.optString("user_id")).put("created_date", Store.today()));
        Accounts.sendSms(db, mobile, Accounts.fullName(admin) + " invites you to join " + office.optString("ofc_name")
                + " on the attendance app. Sign up with this mobile number.");
        return ok("message", "Invitation sent to " + r.p("name"));
    }

    /** An admin or manager registers a subordinate, who then verifies the mobile number with the OTP. */
    static JSONObject signUpSubordinate(Store db, StandInServer.Request r) throws Exception {
        JSONObject manager = Accounts.user(db, r);
        if (manager == null || !"approved".equals(manager.optString("status"))) return fail("Sign in first");
        String tkc = tkcOf(db, manager);
        if (!inCompany(db, r.p("ofc_id"), tkc)) return fail("No such office or branch in your company");
        if (r.p("profile_image").isEmpty()) return fail("Please add the photo");
        JSONObject reply = Accounts.signUp(db, r);
        if (!"true".equals(reply.optString("status"))) return reply;
        JSONObject subordinate = db.first("users", "mobile_one", r.p("mobile"));
        // The device id sent is the manager's phone; the subordinate's own phone is bound at the first sign-in.
        subordinate.put("reporting_manager", manager.optString("emp_id")).put("imei", "");
        return reply;
    }

    // ---- profile ----

    static JSONObject profileDetail(Store db, StandInServer.Request r) throws Exception {
        JSONObject me = actor(db, r);
        if (me == null) return fail("No such user");
        JSONObject office = Accounts.office(db, me.optString("office_id"));
        JSONObject head = Accounts.head(db, office);
        JSONObject result = new JSONObject().put("designation_name", me.optString("designation_name"))
                .put("designation_id", me.optString("designation_id"))
                .put("emp_type", "1".equals(me.optString("isAdmin")) ? "Admin" : "Employee")
                .put("branchName", office.optString("ofc_name")).put("head_office", head.optString("ofc_name"))
                .put("standard_punchin", me.optString("standard_punchin")).put("gender", me.optString("gender"));
        JSONArray home = new JSONArray();
        if (!me.optString("home_latitude").isEmpty()) {
            home.put(new JSONObject().put("state", me.optString("home_state")).put("city", me.optString("home_city"))
                    .put("locality", me.optString("home_locality")).put("street", me.optString("home_street"))
                    .put("home_latitude", me.optString("home_latitude")).put("home_longitude", me.optString("home_longitude"))
                    .put("home_address", me.optString("home_address")));
        }
        boolean headAdmin = "1".equals(me.optString("isAdmin")) && office.optString("parent_id").isEmpty();
        List<JSONObject> categories = new ArrayList<>();
        for (JSONObject c : db.all("office_categories")) categories.add(pick(c, "id", "category"));
        return ok("result", new JSONArray().put(result), "home_address", home, "check_status", headAdmin ? "1" : "0",
                "ofc_category", headAdmin ? categories : new ArrayList<>());
    }

    static JSONObject updateProfile(Store db, StandInServer.Request r) throws Exception {
        JSONObject me = db.first("users", "emp_id", r.p("emp_id"));
        if (me == null || !me.optString("user_id").equals(r.p("user_id"))) return fail("No such user");
        if (!r.p("email").matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) return fail("Enter valid email");
        if (!r.p("password_pin").matches("\\d{4}")) return fail("Enter 4 digit PIN");
        if (!r.p("gender").matches("[MFT]")) return fail("Select your gender");
        if (pinTaken(db, me, r.p("password_pin"))) return fail("This PIN is in use on this device. Choose another PIN.");
        JSONObject designation = db.first("designations", "id", r.p("designation_id"));
        if (designation == null) return fail("Select your designation");
        JSONObject office = Accounts.office(db, me.optString("office_id"));
        JSONObject head = Accounts.head(db, office);
        if (r.has("ofc_category_id")) {
            if (!("1".equals(me.optString("isAdmin")) && office.optString("parent_id").isEmpty())) return fail("Only the head office admin can change the office category");
            if (db.first("office_categories", "id", r.p("ofc_category_id")) == null) return fail("No such office category");
        }
        String state = "", city = "", locality = "";
        if (r.has("home_latitude")) {
            JSONObject st = db.first("states", "state_id", r.p("state_id"));
            if (st == null) return fail("Select your state");
            state = st.optString("state");
            if (r.p("city_id").equals("0")) {
                city = r.p("otherCity");
            } else {
                JSONObject c = db.first("cities", "id", r.p("city_id"), "state_id", r.p("state_id"));
                city = c == null ? "" : c.optString("city");
            }
            if (city.isEmpty()) return fail("Select your city");
            if (r.p("locality_id").equals("0")) {
                locality = r.p("otherLocality");
            } else {
                JSONObject l = db.first("localities", "id", r.p("locality_id"));
                locality = l == null ? "" : l.optString("name");
            }
            if (locality.isEmpty()) return fail("Select your locality");
        }
        me.put("email", r.p("email")).put("gender", r.p("gender")).put("password_pin", r.p("password_pin"));
        if (!me.optString("designation_id").equals(r.p("designation_id"))) {
            me.put("designation_id", r.p("designation_id")).put("designation_name", designation.optString("name"));
        }
        if (r.has("home_latitude")) {
            me.put("home_state_id", r.p("state_id")).put("home_state", state).put("home_city_id", r.p("city_id"))
                    .put("home_city", city).put("home_locality_id", r.p("locality_id")).put("home_locality", locality)
                    .put("home_street", r.p("street")).put("home_latitude", r.p("home_latitude"))
                    .put("home_longitude", r.p("home_longitude")).put("home_address", r.p("home_address"));
        }
        if (r.has("ofc_category_id")) {
            for (JSONObject o : companyOffices(db, head.optString("tkc_id"))) o.put("ofc_category_id", r.p("ofc_category_id"));
        }
        return ok("message", "Your profile is updated");
    }

    static JSONObject updatePin(Store db, StandInServer.Request r) throws Exception {
        JSONObject me = Accounts.user(db, r);
        if (me == null) return fail("No such user");
        if (!r.p("password_pin").matches("\\d{4}")) return fail("Your PIN must have 4 digits");
        if (pinTaken(db, me, r.p("password_pin"))) return fail("This PIN is in use on this device. Choose another PIN.");
        me.put("password_pin", r.p("password_pin"));
        return ok("message", "Your PIN is updated");
    }

    /** States, cities and localities ("Other", id 0, ends the city and locality lists), customer types and designations. */
    static JSONObject stateCityLocality(Store db) throws Exception {
        List<JSONObject> states = new ArrayList<>(), cities = new ArrayList<>(), localities = new ArrayList<>();
        List<JSONObject> types = new ArrayList<>(), designations = new ArrayList<>();
        for (JSONObject s : db.all("states")) states.add(pick(s, "state", "state_id"));
        for (JSONObject c : db.all("cities")) {
            cities.add(new JSONObject().put("cityName", c.optString("city")).put("cityId", c.optString("id"))
                    .put("state_id", c.optString("state_id")));
        }
        cities.add(new JSONObject().put("cityName", "Other").put("cityId", "0").put("state_id", "0"));
        for (JSONObject l : db.all("localities")) {
            localities.add(new JSONObject().put("location", l.optString("name")).put("locationId", l.optString("id"))
                    .put("city_id", l.optString("city_id")));
        }
        localities.add(new JSONObject().put("location", "Other").put("locationId", "0").put("city_id", "0"));
        for (JSONObject t : db.all("customer_types")) types.add(pick(t, "name", "id", "ofc_category_id"));
        for (JSONObject d : db.all("designations")) designations.add(pick(d, "name", "id"));
        return ok("stateList", states, "cityList", cities, "locationList", localities, "customerTypeList", types,
                "customerDesignation", designations);
    }

    // ---- offices ----

    static JSONObject headOffices(Store db) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : db.where("offices", "parent_id", "")) {
            list.add(new JSONObject().put("ofc_id", o.optString("id")).put("name", o.optString("ofc_name"))
                    .put("ofc_time_kmp_id", o.optString("tkc_id")));
        }
        return ok("office_list", list);
    }

    static JSONObject companyOfficeList(Store db, StandInServer.Request r) throws Exception {
        JSONObject me = actor(db, r);
        if (me == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : companyOffices(db, tkcOf(db, me))) {
            list.add(new JSONObject().put("name", o.optString("ofc_name")).put("ofc_id", o.optString("id"))
                    .put("ofc_time_kmp_id", o.optString("tkc_id")));
        }
        return ok("office_list", list);
    }

    static String logoUrl(Store db, JSONObject head) {
        return db.baseUrl + "images/" + (head.optString("logo").isEmpty() ? "company-logo" : head.optString("logo")) + ".png";
    }

    static JSONObject officeDetail(Store db, StandInServer.Request r) throws Exception {
        JSONObject me = actor(db, r);
        if (me == null) return fail("No such user");
        String tkc = tkcOf(db, me);
        if (!isAdminOf(db, me, tkc)) return fail("Only your office admin can see the offices");
        List<JSONObject> list = new ArrayList<>();
        JSONObject head = null;
        for (JSONObject o : companyOffices(db, tkc)) {
            boolean isHead = o.optString("parent_id").isEmpty();
            if (isHead) head = o;
            JSONObject state = db.first("states", "state_id", o.optString("state_id"));
            String stateName = state == null ? "" : state.optString("state");
            list.add(new JSONObject().put("ofc_name", o.optString("ofc_name")).put("ofc_id", o.optString("id"))
                    .put("ofc_time_kmp_id", o.optString("tkc_id")).put("ofc_category", isHead ? "2" : "1")
                    .put("ofc_latitude", o.optString("ofc_latitude")).put("ofc_longitude", o.optString("ofc_longitude"))
                    .put("mapAddress", o.optString("map_address")).put("postalAddress", o.optString("postal_address"))
                    .put("state", o.optString("state_id")).put("city_name", o.optString("city"))
                    .put("stateCity", o.optString("city") + (stateName.isEmpty() ? "" : ", " + stateName))
                    .put("ofcCategoryName", isHead ? "Head Office" : "Branch Office")
                    .put("countOfEmployee", String.valueOf(db.where("users", "office_id", o.optString("id"), "status", "approved").size()))
                    .put("gst_number", o.optString("gst_number")));
        }
        return ok("office_list", list, "company_logo", logoUrl(db, head));
    }

    static JSONObject addUpdateOffice(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        String tkc = r.p("tkc_id");
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can add or change offices");
        String name = r.p("ofc_name");
        if (name.isEmpty()) return fail("Enter your office(branch name)");
        if (r.p("city").isEmpty()) return fail("Enter city name");
        if (r.p("postal_address").isEmpty()) return fail("Enter office postal address");
        double lat, lng;
        try {
            lat = Double.parseDouble(r.p("latitude"));
            lng = Double.parseDouble(r.p("longitude"));
        } catch (NumberFormatException e) {
            return fail("Select google map location");
        }
        if ((lat == 0 && lng == 0) || Math.abs(lat) > 90 || Math.abs(lng) > 180) return fail("Select google map location");
        if (db.first("states", "state_id", r.p("state_id")) == null) return fail("Select the state");
        String gst = r.p("gst_number");
        if (!gst.isEmpty() && !gst.matches("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]")) return fail("Enter valid GSTIN Number");
        boolean insert = "0".equals(r.p("insert_or_update"));
        JSONObject office = insert ? null : Accounts.office(db, r.p("ofc_id"));
        if (!insert && (office == null || !office.optString("tkc_id").equals(digits(tkc)))) return fail("No such office in your company");
        for (JSONObject other : companyOffices(db, tkc)) {
            if (other != office && other.optString("ofc_name").equalsIgnoreCase(name)) return fail("Your company already has an office named " + name);
        }
        boolean isHead = office != null && office.optString("parent_id").isEmpty();
        if ("1".equals(r.p("is_main_office")) && !isHead) return fail("Your company already has its main office");
        JSONObject head = Accounts.headByTkc(db, tkc);
        if (insert) {
            office = db.insert("offices", new JSONObject().put("tkc_id", head.optString("tkc_id")).put("parent_id", head.optString("id"))
                    .put("ofc_category_id", head.optString("ofc_category_id")).put("company_name", head.optString("company_name"))
                    .put("logo", "").put("created_date", Store.today()).put("trial_days", head.optString("trial_days"))
                    .put("demo_extended", head.optString("demo_extended")).put("crm", head.optString("crm")));
        }
        office.put("ofc_name", name).put("state_id", r.p("state_id")).put("city", r.p("city"))
                .put("postal_address", r.p("postal_address")).put("map_address", r.p("map_address"))
                .put("ofc_latitude", r.p("latitude")).put("ofc_longitude", r.p("longitude")).put("gst_number", gst);
        return ok("message", insert ? name + " is added" : name + " is updated", "ofc_id", office.optString("id"));
    }

    static JSONObject uploadLogo(Store db, StandInServer.Request r) throws Exception {
        JSONObject admin = actor(db, r);
        String tkc = r.p("tkc_id");
        if (!isAdminOf(db, admin, tkc)) return fail("Only your office admin can change the company logo");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(r.p("company_logo"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        if (!jpeg && !png) return fail("Please Add Company Logo");
        JSONObject head = Accounts.headByTkc(db, tkc);
        String logo = "logo-" + head.optString("tkc_id") + "-" + db.newId();
        for (JSONObject o : companyOffices(db, tkc)) o.put("logo", logo);
        return ok("message", "Company logo updated", "company_logo", logoUrl(db, head));
    }

    // ---- the plan: its users and user-count payments ----

    static List<JSONObject> paidSubs(Store db, String tkc) {
        List<JSONObject> subs = new ArrayList<>(db.where("subscriptions", "tkc_id", digits(tkc), "paid", "1"));
        subs.sort(Comparator.comparing((JSONObject s) -> s.optString("from_date")));
        return subs;
    }

    /** The paid subscription that covers today, or null. */
    static JSONObject currentSub(Store db, String tkc) {
        String today = Store.today();
        for (JSONObject s : paidSubs(db, tkc)) {
            if (s.optString("from_date").compareTo(today) <= 0 && s.optString("to_date").compareTo(today) >= 0) return s;
        }
        return null;
    }

    /** Paid subscriptions that start after today. */
    static List<JSONObject> pendingSubs(Store db, String tkc) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : paidSubs(db, tkc)) if (s.optString("from_date").compareTo(Store.today()) > 0) list.add(s);
        return list;
    }

    static int planUsers(JSONObject sub) {
        try {
            return Integer.parseInt(sub.optString("number_of_employee").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The most users the current and pending plans allow. */
    static int maxPlanUsers(Store db, String tkc, JSONObject current) {
        int max = planUsers(current);
        for (JSONObject s : pendingSubs(db, tkc)) max = Math.max(max, planUsers(s));
        return max;
    }

    /** Approved users that count against the plan. */
    static List<JSONObject> countedUsers(Store db, String tkc) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : companyUsers(db, tkc)) {
            if ("approved".equals(u.optString("status")) && !"0".equals(u.optString("in_plan"))) list.add(u);
        }
        return list;
    }

    static List<JSONObject> approvedUsers(Store db, String tkc) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : companyUsers(db, tkc)) if ("approved".equals(u.optString("status"))) list.add(u);
        return list;
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** The plan's price per user and month: as stored, else from what was paid (18% GST included). */
    static String monthlyPrice(JSONObject sub) {
        if (!sub.optString("actual_price").isEmpty()) return sub.optString("actual_price");
        double months = number(sub.optString("month")), users = planUsers(sub), paid = number(sub.optString("amount"));
        return months > 0 && users > 0 ? money(paid / 1.18 / (months * users)) : "0";
    }

    static JSONObject planCheckForApproval(Store db, StandInServer.Request r) throws Exception {
        JSONObject sub = currentSub(db, r.p("tkc_id"));
        if (sub == null) return fail("You have no running paid plan");
        int plan = planUsers(sub), total = countedUsers(db, r.p("tkc_id")).size();
        return ok("record", new JSONArray().put(new JSONObject().put("remain_user", String.valueOf(plan - total))
                .put("plan_user", String.valueOf(plan)).put("total_user", String.valueOf(total))));
    }

    static JSONObject planUserList(Store db, StandInServer.Request r) throws Exception {
        String tkc = r.p("tkc_id");
        JSONObject head = Accounts.headByTkc(db, tkc);
        if (head == null) return fail("No such company");
        List<JSONObject> employees = new ArrayList<>();
        for (JSONObject u : approvedUsers(db, tkc)) {
            employees.add(new JSONObject().put("empid", u.optString("emp_id")).put("emp_ofcid", u.optString("office_id"))
                    .put("fname", Accounts.fullName(u)).put("mobile_one", u.optString("mobile_one"))
                    .put("flags", "0".equals(u.optString("in_plan")) ? "0" : "1")
                    .put("ofc_name", Accounts.office(db, u.optString("office_id")).optString("ofc_name")));
        }
        JSONObject sub = currentSub(db, tkc);
        JSONArray old = new JSONArray(), plan = new JSONArray();
        if (sub != null) {
            old.put(new JSONObject().put("status", pendingSubs(db, tkc).isEmpty() ? "N" : "Y")
                    .put("max_plan_user", String.valueOf(maxPlanUsers(db, tkc, sub))).put("sub_id", sub.optString("id"))
                    .put("to_date", sub.optString("to_date")).put("from_date", sub.optString("from_date"))
                    .put("current_plan_user", String.valueOf(planUsers(sub))));
            plan.put(new JSONObject().put("month", sub.optString("month")).put("actual_price", monthlyPrice(sub)));
        }
        return ok("user_count", new JSONArray().put(new JSONObject().put("activeusercount", String.valueOf(employees.size()))),
                "emp_detail_array", employees, "old_plan_user_count", old, "plan_array", plan,
                "user_count_gst", new JSONArray().put(new JSONObject().put("company", head.optString("company_name"))
                        .put("gst_no", head.optString("gst_number"))));
    }

    /** Replies of the plan screens carry their text under "msg". */
    static JSONObject planReply(boolean done, String text) {
        return reply(done ? "true" : "false", "msg", text, "message", text);
    }

    /** The plan's users from the screen's user_detail list: emp_id -> "1" or "0". */
    static JSONArray planUserChoices(Store db, StandInServer.Request r, String tkc) throws Exception {
        JSONArray choices = new JSONArray(r.p("user_detail").isEmpty() ? "[]" : r.p("user_detail"));
        for (int i = 0; i < choices.length(); i++) {
            JSONObject u = db.first("users", "emp_id", choices.getJSONObject(i).optString("emp_id"));
            if (u == null || !inCompany(db, u.optString("office_id"), tkc)) return null;
        }
        return choices;
    }

    static int chosen(JSONArray choices) throws Exception {
        int n = 0;
        for (int i = 0; i < choices.length(); i++) if ("1".equals(choices.getJSONObject(i).optString("status"))) n++;
        return n;
    }

    static void applyChoices(Store db, JSONArray choices) throws Exception {
        for (int i = 0; i < choices.length(); i++) {
            JSONObject c = choices.getJSONObject(i);
            db.first("users", "emp_id", c.optString("emp_id")).put("in_plan", "1".equals(c.optString("status")) ? "1" : "0");
        }
    }

    static JSONObject updatePlanUsers(Store db, StandInServer.Request r) throws Exception {
        String tkc = r.p("tkc_id");
        JSONObject admin = db.first("users", "emp_id", r.p("empid"));
        if (!isAdminOf(db, admin, tkc)) return planReply(false, "Only your head office admin can change the plan");
        JSONObject sub = currentSub(db, tkc);
        if (sub == null) return planReply(false, "Your current plan has been expired.");
        JSONArray choices = planUserChoices(db, r, tkc);
        if (choices == null) return planReply(false, "These users are not in your company");
        if (chosen(choices) > planUsers(sub)) {
            return planReply(false, "Your plan has " + planUsers(sub) + " users and you have selected " + chosen(choices)
                    + ". Pay for the extra users first.");
        }
        applyChoices(db, choices);
        return planReply(true, "Your plan now counts " + chosen(choices) + " of its " + planUsers(sub) + " users");
    }

    /**
     * A paid rise of the current plan's user count: extra users picked on the plan's user list
     * (withChoices) or a plain new count. Recorded only when the payment's STATUS is TXN_SUCCESS
     * and its amount is the price of the extra users for the plan's remaining days with 18% GST.
     */
    static JSONObject payForUsers(Store db, StandInServer.Request r, boolean withChoices) throws Exception {
        String tkc = r.p("tkc_id");
        JSONObject admin = db.first("users", "emp_id", r.p("empid"));
        if (!isAdminOf(db, admin, tkc)) return planReply(false, "Only your head office admin can change the plan");
        if (!"TXN_SUCCESS".equals(r.p("STATUS"))) {
            return planReply(false, "Payment not completed (" + r.p("RESPMSG") + "). Your plan has not changed.");
        }
        if (r.p("ORDERID").isEmpty() || db.first("subscription_payments", "order_id", r.p("ORDERID")) != null) {
            return planReply(false, "This payment is already recorded");
        }
        JSONObject sub = currentSub(db, tkc);
        if (sub == null || !sub.optString("id").equals(r.p("plan_id"))) return planReply(false, "Your current plan has been expired.");
        int before = planUsers(sub), after = (int) number(r.p("number_of_users")), extra = after - before;
        if (extra <= 0) return planReply(false, "Your plan already has " + before + " users");
        if (!pendingSubs(db, tkc).isEmpty() && after > maxPlanUsers(db, tkc, sub)) {
            return planReply(false, "You have a pending plan, so your plan can not have more than "
                    + maxPlanUsers(db, tkc, sub) + " users");
        }
        JSONArray choices = null;
        if (withChoices) {
            choices = planUserChoices(db, r, tkc);
            if (choices == null || chosen(choices) != after) return planReply(false, "The selected users do not match the user count");
        }
        long days = Math.max(Store.daysBetween(Store.today(), sub.optString("to_date")), 1);
        double perUser = number(monthlyPrice(sub)) / 30 * days;
        double due = perUser * extra * 1.18;
        double paid = number(r.p("TXNAMOUNT"));
        if (Math.abs(paid - due) > 1.0) return planReply(false, "The amount paid (" + money(paid) + ") is not the price of "
                + extra + " users (" + money(due) + ")");
        sub.put("number_of_employee", String.valueOf(after))
                .put("added_user", String.valueOf((int) number(sub.optString("added_user", "0")) + extra));
        if (choices != null) applyChoices(db, choices);
        db.insert("subscription_payments", new JSONObject().put("tkc_id", sub.optString("tkc_id")).put("sub_id", sub.optString("id"))
                .put("flags", r.p("FLAGS")).put("users_before", String.valueOf(before)).put("users_after", String.valueOf(after))
                .put("users_added", String.valueOf(extra)).put("days", String.valueOf(days)).put("price_per_user", money(perUser))
                .put("amount", money(paid)).put("order_id", r.p("ORDERID")).put("txn_id", r.p("TXNID"))
                .put("txn_date", r.p("TXNDATE")).put("status", r.p("STATUS")).put("created_at", Store.now()));
        return planReply(true, "Payment received. Your plan now has " + after + " users.");
    }

    static JSONObject myPlanDetails(Store db, StandInServer.Request r) throws Exception {
        String tkc = r.p("tkc_id");
        JSONObject head = Accounts.headByTkc(db, tkc);
        if (head == null) return fail("No such company");
        String today = Store.today();
        List<JSONObject> subs = paidSubs(db, tkc);
        String active = String.valueOf(approvedUsers(db, tkc).size());
        if (subs.isEmpty()) {
            int trial = (int) number(head.optString("trial_days", "15")) + ("1".equals(head.optString("demo_extended")) ? 7 : 0);
            String end = Store.addDays(head.optString("created_date"), trial);
            JSONObject demo = new JSONObject().put("from_date", head.optString("created_date")).put("to_date", end)
                    .put("number_of_employee", "").put("month", String.valueOf(trial))
                    .put("daycount", String.valueOf(Store.daysBetween(today, end))).put("added_user", "")
                    .put("sub_id", "").put("master_employee_user", active);
            return reply("demo", "record", new JSONArray().put(demo));
        }
        JSONObject current = currentSub(db, tkc);
        if (current == null) {
            for (JSONObject s : subs) if (s.optString("from_date").compareTo(today) <= 0) current = s;
        }
        List<JSONObject> shown = new ArrayList<>();
        if (current != null) shown.add(current);
        shown.addAll(pendingSubs(db, tkc));
        List<JSONObject> record = new ArrayList<>();
        for (JSONObject s : shown) {
            record.add(new JSONObject().put("from_date", s.optString("from_date")).put("to_date", s.optString("to_date"))
                    .put("number_of_employee", s.optString("number_of_employee")).put("month", s.optString("month"))
                    .put("daycount", String.valueOf(Store.daysBetween(today, s.optString("to_date"))))
                    .put("added_user", s.optString("added_user", "0")).put("sub_id", s.optString("id"))
                    .put("master_employee_user", active));
        }
        return ok("record", record);
    }

    /** The company's paid plans, then its paid user-count rises. */
    static JSONObject transactionReport(Store db, StandInServer.Request r) throws Exception {
        String tkc = r.p("tkc_id");
        List<JSONObject> record = new ArrayList<>();
        for (JSONObject s : paidSubs(db, tkc)) {
            JSONObject plan = db.first("subscription_plans", "plan_id", s.optString("plan_id"));
            JSONObject coupon = s.optString("coupon_code").isEmpty() ? null : db.first("coupons", "coupan_code", s.optString("coupon_code"));
            record.add(new JSONObject().put("id", s.optString("id")).put("from_date", s.optString("from_date"))
                    .put("to_date", s.optString("to_date")).put("number_of_employee", s.optString("number_of_employee"))
                    .put("month", s.optString("month")).put("actual_price", monthlyPrice(s))
                    .put("coupon_code", s.optString("coupon_code")).put("coupon_discount", coupon == null ? "" : coupon.optString("discount_per"))
                    .put("offer_percent", plan == null ? "" : plan.optString("offer_percent")).put("payable_amount", s.optString("amount"))
                    .put("status_of_plan", "Paid").put("plan_type", s.optString("plan_type"))
                    .put("plan_name", plan == null ? s.optString("month") + " Month Plan" : plan.optString("name"))
                    .put("created_at", s.optString("created_date", s.optString("from_date"))));
        }
        List<JSONObject> payments = new ArrayList<>(db.where("subscription_payments", "tkc_id", digits(tkc)));
        payments.sort(Comparator.comparing((JSONObject p) -> p.optString("created_at")));
        for (JSONObject p : payments) {
            JSONObject sub = db.first("subscriptions", "id", p.optString("sub_id"));
            record.add(new JSONObject().put("id", p.optString("id")).put("from_date", p.optString("created_at").substring(0, 10))
                    .put("to_date", sub == null ? "" : sub.optString("to_date")).put("number_of_employee", p.optString("users_added"))
                    .put("month", "1").put("actual_price", p.optString("price_per_user")).put("coupon_code", "")
                    .put("coupon_discount", "").put("offer_percent", "").put("payable_amount", p.optString("amount"))
                    .put("status_of_plan", "Paid").put("plan_type", "user_count")
                    .put("plan_name", "Additional users").put("created_at", p.optString("created_at")));
        }
        if (record.isEmpty()) return fail("No Record Found");
        return ok("record", record);
    }
}
