/*
 * Answers the account routes that register attaches to the server, reading and changing rows of
 * the shared Store. Sign-in matches the PIN to a user whose imei equals the device; if none
 * matches and exactly one user with that PIN has no imei, that user is bound to the device.
 * Sign-up creates the user, plus a head office with a new four-digit tkc_id when the sign-up is
 * for an admin, and issues a sign_up OTP. OTPs are rows keyed by mobile and purpose, and takeOtp
 * deletes them once they match. sendSms only adds a row to the sms table. plan derives the paid,
 * trial or expired state from the head office's subscriptions and dates.
 */
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Offices, users and their sign-in: the splash data, sign-in with PIN and device, the sync of a
 * signed-in user, sign-up with OTP, device change, PIN recovery, and the plan state that the
 * office's dates give.
 */
public class Accounts {
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        Store db = s.store;
        s.route("api/user/getappintroscreendata", r -> withIntro(db, ok("attendanceReasonArray", remarks(db))));
        s.route("api/user/getappversion", r -> pick(db.first("app", "id", "1"), "app_version"));
        s.route("api/user/getfaq", r -> ok("response", db.all("faq")));
        s.route("api/user/loginuser", r -> login(db, r));
        s.route("api/master-employee/sysatte", r -> sync(db, r));
        s.route("api/user/getstate", r -> ok("response", db.all("states"), "ofc_category", db.all("office_categories")));
        s.route("api/user/is-user-mobile-exist", r -> mobileExists(db, r.p("login_id_sign_up")));
        s.route("api/user/sign-up", r -> signUp(db, r));
        s.route("api/user/matchotp", r -> matchOtp(db, r));
        s.route("api/user/resendotp", r -> resendOtp(db, r.p("mobile_number")));
        s.route("api/user/getbranchofficelistofheadoffice", r -> offices(db, r.p("tkc_id")));
        s.route("api/user/getofficelist", r -> offices(db, r.p("tkc_id")));
        s.route("api/user/changeimeirequest", r -> {
            JSONObject user = db.first("users", "mobile_one", r.p("mobile_one"));
            if (user == null || !user.optString("password_pin").equals(r.p("pin"))) {
                return fail("Mobile number and PIN do not match");
            }
            if (r.p("imei_one").isEmpty()) return fail("This device could not be identified");
            if (r.p("imei_one").equals(user.optString("imei"))) return fail("This device is already registered for your account");
            sendOtp(db, r.p("mobile_one"), "imei");
            return ok("mobile_number", r.p("mobile_one"), "imei", r.p("imei_one"), "message", "OTP sent to your mobile number");
        });
        s.route("api/user/otpsubmitimeirequest", r -> {
            JSONObject user = db.first("users", "mobile_one", r.p("mobile_one"));
            if (user == null) return fail("This mobile number is not registered");
            if (takeOtp(db, r.p("mobile_one"), "imei", r.p("otp"))) {
                user.put("imei", r.p("imei_one"));
                return ok("message", "This device is now registered. Sign in with your PIN.");
            }
            // the sign-up screen reopens the OTP sheet of a sign-up never confirmed, and that sheet posts here
            if (!"1".equals(user.optString("otp_verified")) && takeOtp(db, r.p("mobile_one"), "sign_up", r.p("otp"))) {
                user.put("otp_verified", "1");
                if (!r.p("imei_one").isEmpty()) user.put("imei", r.p("imei_one"));
                return ok("message", "Your mobile number is verified. Sign in with your PIN.");
            }
            return fail("Wrong OTP");
        });
        s.route("api/user/getotpforpinnumber", r -> {
            if (db.first("users", "mobile_one", r.p("mobile_number")) == null) {
                return ok().put("status", "false").put("response", "This mobile number is not registered");
            }
            sendOtp(db, r.p("mobile_number"), "pin");
            return ok("response", "Enter the OTP sent to " + r.p("mobile_number"));
        });
        s.route("api/user/gettimekompaspinnumber", r -> {
            JSONObject user = db.first("users", "mobile_one", r.p("mobile_number"));
            if (user == null || !takeOtp(db, r.p("mobile_number"), "pin", r.p("OTP"))) return fail("Wrong OTP");
            sendSms(db, user.optString("mobile_one"), "Your PIN is " + user.optString("password_pin"));
            return ok("message", "Your PIN has been sent to your mobile number");
        });
        s.route("api/user/gettimekompaspinnumberdirect", r -> {
            JSONObject user = db.first("users", "mobile_one", r.p("mobile_number"));
            if (user == null) return fail("This mobile number is not registered");
            sendSms(db, user.optString("mobile_one"), "Your PIN is " + user.optString("password_pin"));
            return ok("message", "Your PIN has been sent to your mobile number");
        });
        s.route("api/user/checkmobileforcolleague", r -> {
            JSONObject colleague = db.first("users", "mobile_one", r.p("mobile"));
            if (colleague == null || !"approved".equals(colleague.optString("status"))) {
                return fail("No colleague with this mobile number");
            }
            return ok("result", new JSONArray().put(pick(colleague, "user_id", "mobile_one").put("empid", colleague.optString("emp_id"))));
        });
        s.route("api/user/addpinforcolleague", r -> {
            JSONObject colleague = db.first("users", "user_id", r.p("user_id"));
            if (colleague == null || !colleague.optString("password_pin").equals(r.p("pin"))) {
                return fail("The colleague's PIN is wrong");
            }
            if (!colleague.optString("mobile_one").equals(r.p("colleague_mobile"))) return fail("No colleague with this mobile number");
            JSONObject owner = r.p("imei").isEmpty() ? null : db.first("users", "imei", r.p("imei"));
            if (owner == null) return fail("This device is not registered to any user");
            if (owner == colleague) return fail("Ask a colleague to enter their own PIN");
            String ownerTkc = head(db, office(db, owner.optString("office_id"))).optString("tkc_id");
            if (!ownerTkc.equals(head(db, office(db, colleague.optString("office_id"))).optString("tkc_id"))) {
                return fail("This colleague is not in your office");
            }
            sendSms(db, owner.optString("mobile_one"), "Your PIN is " + owner.optString("password_pin"));
            return ok("message", "Your PIN has been sent to your mobile number");
        });
        s.route("api/user/getplanordemoplanstatusdetails", r -> {
            JSONObject user = user(db, r);
            JSONObject office = user != null ? office(db, user.optString("office_id")) : headByTkc(db, r.p("tkc_id"));
            if (office == null) return fail("No such office");
            JSONObject plan = plan(db, office);
            return ok("response", new JSONArray().put(pick(plan, "planExpiredOrNot", "licence_type", "plan_status",
                    "is_demo_selected", "should_show_extend_button")));
        });
    }

    // ---- people and offices ----

    /** The signed-in user of a request: its emp_id, else empid. */
    static JSONObject user(Store db, StandInServer.Request r) {
        String id = r.has("emp_id") ? r.p("emp_id") : r.p("empid");
        return id.isEmpty() ? null : db.first("users", "emp_id", id);
    }

    static JSONObject office(Store db, String officeId) {
        return db.first("offices", "id", officeId);
    }

    /** The head office of an office (itself when it has no parent). */
    static JSONObject head(Store db, JSONObject office) {
        String parent = office.optString("parent_id");
        return parent.isEmpty() ? office : office(db, parent);
    }

    static JSONObject headByTkc(Store db, String tkcId) {
        String id = tkcId.replaceAll("\\D", "");
        for (JSONObject office : db.where("offices", "tkc_id", id)) {
            if (office.optString("parent_id").isEmpty()) return office;
        }
        return null;
    }

    static String fullName(JSONObject user) {
        return (user.optString("fname") + " " + user.optString("lname")).trim();
    }

    /** Photos are served by this server. */
    static String photoUrl(Store db, JSONObject user) {
        String name = user.optString("photo_name");
        return db.baseUrl + "images/" + (name.isEmpty() ? "no-photo" : name) + ".png";
    }

    // ---- plan state ----

    /**
     * The office's plan, from the head office's dates: a paid subscription that covers today;
     * else the trial, which starts on the day the office was created and lasts trial_days (one
     * extension of 7 days may be taken); else expired.
     */
    static JSONObject plan(Store db, JSONObject office) throws Exception {
        JSONObject head = head(db, office);
        String today = Store.today();
        JSONObject plan = new JSONObject();
        for (JSONObject sub : db.where("subscriptions", "tkc_id", head.optString("tkc_id"), "paid", "1")) {
            if (sub.optString("from_date").compareTo(today) <= 0 && sub.optString("to_date").compareTo(today) >= 0) {
                return plan.put("planExpiredOrNot", "1").put("plan_status", "1").put("licence_type", "2")
                        .put("is_demo_selected", "0").put("should_show_extend_button", "0")
                        .put("from_date", sub.optString("from_date")).put("to_date", sub.optString("to_date"))
                        .put("days_left", String.valueOf(Store.daysBetween(today, sub.optString("to_date"))))
                        .put("max_users", sub.optString("number_of_employee"));
            }
        }
        // an office that started with a paid plan has had no demo yet: it may take the 7-day trial once
        boolean hadDemo = db.where("subscriptions", "tkc_id", head.optString("tkc_id"), "paid", "1").isEmpty()
                || "1".equals(head.optString("demo_selected"));
        int days = Integer.parseInt(head.optString("trial_days", "15")) + ("1".equals(head.optString("demo_extended")) ? 7 : 0);
        String end = Store.addDays(head.optString("created_date"), days);
        long left = Store.daysBetween(today, end);
        plan.put("from_date", head.optString("created_date")).put("to_date", end).put("days_left", String.valueOf(Math.max(left, 0)))
                .put("plan_status", "0").put("licence_type", "1").put("is_demo_selected", hadDemo ? "1" : "0")
                .put("max_users", "");
        if (left >= 0) {
            return plan.put("planExpiredOrNot", "2").put("should_show_extend_button", "0");
        }
        return plan.put("planExpiredOrNot", "0")
                .put("should_show_extend_button", "1".equals(head.optString("demo_extended")) ? "0" : "1");
    }

    // ---- the signed-in user's data ----

    static JSONObject category(Store db, JSONObject office) {
        JSONObject c = db.first("office_categories", "id", office.optString("ofc_category_id"));
        return pick(c, "id", "category", "activity_one", "activity_two", "activity_three", "activity_four", "share_msg");
    }

    /** The profile as the sign-in replies give it (my_data[0]). */
    public static JSONObject profile(Store db, JSONObject user) throws Exception {
        JSONObject office = office(db, user.optString("office_id"));
        JSONObject plan = plan(db, office);
        boolean tracking = "1".equals(user.optString("live_track"));
        JSONObject p = new JSONObject();
        p.put("empid", user.optString("emp_id")).put("emp_id", user.optString("emp_id"))
                .put("user_id", user.optString("user_id")).put("fname", fullName(user)).put("lname", user.optString("lname"))
                .put("mobile_one", user.optString("mobile_one")).put("email", user.optString("email"))
                .put("country_code", user.optString("country_code")).put("password_pin", user.optString("password_pin"))
                .put("emp_ofcid", office.optString("id")).put("ofc_name", office.optString("ofc_name"))
                .put("ofc_time_kmp_id", office.optString("tkc_id")).put("imageUrl", photoUrl(db, user))
                .put("ofc_latitude", office.optString("ofc_latitude")).put("ofc_longitude", office.optString("ofc_longitude"))
                .put("isAdmin", user.optString("isAdmin")).put("designation_id", user.optString("designation_id"))
                .put("designation_name", user.optString("designation_name")).put("emp_type_id", user.optString("emp_type_id"))
                .put("shift", db.where("shifts", "office_id", head(db, office).optString("id")).isEmpty() ? "0" : "1")
                .put("live_track", tracking ? "1" : "0").put("live_track_distance", "500").put("live_track_accuracy", "50")
                .put("standard_punchin", user.optString("standard_punchin")).put("standard_punchout", user.optString("standard_punchout"))
                .put("licence_type", plan.getString("licence_type")).put("CRM", office.optString("crm", "0"))
                .put("home_latitude", user.optString("home_latitude")).put("home_longitude", user.optString("home_longitude"))
                .put("home_track_distance", "100").put("youtubelink", db.first("app", "id", "1").optString("youtubelink")).put("location_exception", "0")
                .put("restrict_atd", "0").put("payslip_on_off", "1").put("ofc_landmark_show", "1")
                .put("landmark_dropdown", "1").put("landmark_restricted", user.optString("landmark_restricted", "0"))
                .put("planExpiredOrNot", plan.getString("planExpiredOrNot")).put("plan_status", plan.getString("plan_status"))
                .put("should_show_extend_button", plan.getString("should_show_extend_button"))
                .put("is_demo_selected", plan.getString("is_demo_selected"))
                .put("ofc_category", office.optString("parent_id").isEmpty() ? "2" : "1")
                .put("is_shift_allowed", "0").put("assigned_shift", "");
        return p;
    }

    static List<JSONObject> landmarksOf(Store db, JSONObject user) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : db.where("landmarks", "office_id", user.optString("office_id"))) {
            if (("," + l.optString("emp_ids") + ",").contains("," + user.optString("emp_id") + ",")) {
                list.add(pick(l, "lat", "lng", "restricted", "landmark_name").put("landmark_id", l.optString("id")));
            }
        }
        return list;
    }

    static List<JSONObject> subordinates(Store db, JSONObject user) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("users", "reporting_manager", user.optString("emp_id"), "status", "approved")) {
            list.add(pick(e, "photo_name", "fname", "lname", "mobile_one", "emp_id", "designation_name")
                    .put("emp_ofcid", e.optString("office_id")).put("ulb_id", "").put("validate", "1"));
        }
        return list;
    }

    public static List<JSONObject> shifts(Store db, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        JSONObject head = head(db, office(db, user.optString("office_id")));
        for (JSONObject shift : db.where("shifts", "office_id", head.optString("id"))) {
            list.add(pick(shift, "id", "shift_name", "shift_in", "shift_out"));
        }
        return list;
    }

    /** The office category's menu rows that this user's kind may see. */
    static List<JSONObject> menus(Store db, JSONObject user) {
        JSONObject office = office(db, user.optString("office_id"));
        String category = office.optString("ofc_category_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : db.all("menus")) {
            boolean forCategory = ("," + m.optString("ofc_category_id") + ",").contains("," + category + ",");
            if (forCategory) {
                list.add(pick(m, "menu_id", "menu_name", "menu_type", "menu_bg_color", "redirect_activity", "menu_icon",
                        "ofc_category_id", "user_type"));
            }
        }
        return list;
    }

    static JSONObject login(Store db, StandInServer.Request r) throws Exception {
        if (r.p("pin").length() != 4) return fail("Enter your 4-digit PIN");
        if (r.p("imei").isEmpty()) return fail("This device could not be identified");
        JSONObject user = null;
        for (JSONObject u : db.where("users", "password_pin", r.p("pin"))) {
            if (u.optString("imei").equals(r.p("imei"))) user = u;
        }
        if (user == null) {
            List<JSONObject> unbound = db.where("users", "password_pin", r.p("pin"), "imei", "");
            if (unbound.size() == 1) {
                user = unbound.get(0);
                user.put("imei", r.p("imei"));
            }
        }
        if (user == null) return fail("Wrong PIN, or this device is not registered for your account");
        if (!"1".equals(user.optString("otp_verified"))) return fail("Verify your mobile number first");
        if ("pending".equals(user.optString("status"))) return fail("Your admin has not approved your request yet");
        if ("rejected".equals(user.optString("status"))) return fail("Your admin has rejected your request");
        return signedIn(db, user).put("message", "Welcome " + fullName(user));
    }

    /** The reply that signs a user in: profile, landmarks, subordinates, shifts and menus. */
    static JSONObject signedIn(Store db, JSONObject user) throws Exception {
        JSONObject office = office(db, user.optString("office_id"));
        return ok("my_data", new JSONArray().put(profile(db, user)), "restrict_msg", "", "leavemodulerstatus", "1",
                "emp_landmarks", landmarksOf(db, user), "drawer_data", new JSONArray().put(category(db, office)),
                "sub_ordinate_list", subordinates(db, user), "shift_data", shifts(db, user),
                "menu_details_ofc_cat_id_wise", menus(db, user), "menu_details_ofc_id_wise", Home.officeMenus(db, user),
                "message_one", "", "message_two", "");
    }

    static JSONObject sync(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = user(db, r);
        if (user == null || !"approved".equals(user.optString("status"))) return fail("No such user");
        JSONObject reply = profile(db, user);
        JSONObject office = office(db, user.optString("office_id"));
        reply.put("status", "true").put("lat", office.optString("ofc_latitude")).put("lng", office.optString("ofc_longitude"))
                .put("ofcid", office.optString("id")).put("distance_to_check", "500").put("working_hour", "9")
                .put("is_offline_live_track_allowed", "1").put("live_track_duration", "")
                .put("welcome_page_show_or_not", "1".equals(user.optString("live_track")) ? "1" : "0")
                .put("welcomeMsgContent", "Good morning " + user.optString("fname") + ". Your shift starts at "
                        + user.optString("standard_punchin") + ".")
                .put("restrict_msg", "").put("leavemodulerstatus", "1")
                .put("notification_allow", new JSONObject().put("notification_pop_up_allowed", "0"))
                .put("is_face_detection", new JSONObject().put("isFaceDetectionAllowed", "1"))
                .put("drawer_data", new JSONArray().put(category(db, office)))
                .put("emp_landmarks", new JSONArray(landmarksOf(db, user)))
                .put("sub_ordinate_list", new JSONArray(subordinates(db, user)))
                .put("shift_data", new JSONArray(shifts(db, user)))
                .put("menu_details_ofc_cat_id_wise", new JSONArray(menus(db, user)))
                .put("menu_details_ofc_id_wise", new JSONArray(Home.officeMenus(db, user)));
        return withIntro(db, reply);
    }

    static JSONObject withIntro(Store db, JSONObject reply) throws Exception {
        JSONObject app = db.first("app", "id", "1");
        List<JSONObject> pages = new ArrayList<>();
        for (JSONObject page : db.all("intro_pages")) pages.add(pick(page, "title", "description", "image"));
        return reply.put("response", new JSONArray(pages)).put("pages", app.optString("pages"))
                .put("isSkipButtonShow", app.optString("isSkipButtonShow")).put("isShowAllTime", app.optString("isShowAllTime"));
    }

    static List<JSONObject> remarks(Store db) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject remark : db.all("attendance_remarks")) list.add(pick(remark, "id", "remark"));
        return list;
    }

    // ---- sign-up and OTPs ----

    static JSONObject mobileExists(Store db, String mobile) throws Exception {
        JSONObject user = db.first("users", "mobile_one", mobile);
        JSONObject answer = new JSONObject();
        JSONObject invite = db.first("member_requests", "mobile_number", mobile);
        if (user == null && invite != null) {
            JSONObject office = office(db, invite.optString("office_id"));
            // OfficeSearchFragment takes the digits after "TKC" from this id
            answer.put("code", "5").put("message", "You are invited to join " + office.optString("ofc_name"))
                    .put("tkc_id", "TKC" + office.optString("tkc_id")).put("ofc_id", office.optString("id"));
            return ok("response", new JSONArray().put(answer), "tkc_id", "TKC" + office.optString("tkc_id"), "ofc_id", office.optString("id"));
        }
        if (user == null) {
            answer.put("code", "0").put("message", "New mobile number");
        } else if (!"1".equals(user.optString("otp_verified"))) {
            answer.put("code", "3").put("message", "Verify your mobile number with the OTP")
                    .put("isAdmin", "1".equals(user.optString("isAdmin")) ? "true" : "false");
        } else if ("pending".equals(user.optString("status"))) {
            answer.put("code", "2").put("message", "Your request is waiting for your admin's approval");
        } else if ("rejected".equals(user.optString("status"))) {
            answer.put("code", "4").put("message", "Your request was rejected by your admin");
        } else {
            answer.put("code", "1").put("message", "This mobile number is already registered. Sign in with your PIN.");
        }
        return ok("response", new JSONArray().put(answer));
    }

    static JSONObject signUp(Store db, StandInServer.Request r) throws Exception {
        String mobile = r.p("mobile");
        // an admin who adds a colleague sends no PIN: the server picks one and sends it by SMS
        JSONObject actor = user(db, r);
        boolean pinByServer = r.p("pin_code").isEmpty() && r.has("tkc_id") && actor != null
                && "1".equals(actor.optString("isAdmin")) && "approved".equals(actor.optString("status"))
                && head(db, office(db, actor.optString("office_id"))).optString("tkc_id").equals(r.p("tkc_id").replaceAll("\\D", ""));
        String pin = pinByServer ? String.valueOf(1000 + RANDOM.nextInt(9000)) : r.p("pin_code");
        if (mobile.length() < 10 || pin.length() != 4 || r.p("name").isEmpty()) {
            return fail("Name, a 10-digit mobile number and a 4-digit PIN are needed");
        }
        JSONObject existing = db.first("users", "mobile_one", mobile);
        if (existing != null && "1".equals(existing.optString("otp_verified"))) {
            return fail("This mobile number is already registered");
        }
        JSONObject office;
        boolean admin = r.p("tkc_id").isEmpty();
        if (admin) {
            if (r.p("office_name").isEmpty() || r.p("company_name").isEmpty() || r.p("address").isEmpty()
                    || r.p("city").isEmpty() || r.p("latitude").isEmpty() || r.p("longitude").isEmpty()) {
                return fail("Company, office name, address, city and the office's place on the map are needed");
            }
            if (db.first("states", "state_id", r.p("state_id")) == null) return fail("Choose the office's state");
            if (db.first("office_categories", "id", r.p("office_category_id")) == null) return fail("Choose the office category");
        } else {
            JSONObject head = headByTkc(db, r.p("tkc_id"));
            office = r.has("ofc_id") ? office(db, r.p("ofc_id")) : head;
            if (head == null || office == null || !head(db, office).optString("id").equals(head.optString("id"))) {
                return fail("No office with this office ID");
            }
        }
        // a sign-up that never confirmed its OTP is replaced, with the office that it had created
        if (existing != null) {
            db.delete("users", "mobile_one", mobile);
            if ("1".equals(existing.optString("isAdmin")) && db.where("users", "office_id", existing.optString("office_id")).isEmpty()) {
                db.delete("offices", "id", existing.optString("office_id"));
            }
        }
        if (admin) {
            String tkc;
            do {
                tkc = String.valueOf(1000 + RANDOM.nextInt(9000));
            } while (!db.where("offices", "tkc_id", tkc).isEmpty());
            if (!r.p("office_logo").isEmpty()) {
                db.insert("photos", new JSONObject().put("name", "logo-" + tkc).put("data", r.p("office_logo")));
            }
            office = db.insert("offices", new JSONObject().put("tkc_id", tkc)
                    .put("ofc_name", r.p("office_name")).put("parent_id", "")
                    .put("ofc_category_id", r.p("office_category_id"))
                    .put("ofc_latitude", r.p("latitude")).put("ofc_longitude", r.p("longitude"))
                    .put("postal_address", r.p("address")).put("map_address", r.p("location")).put("state_id", r.p("state_id"))
                    .put("city", r.p("city")).put("gst_number", "").put("company_name", r.p("company_name"))
                    .put("logo", r.p("office_logo").isEmpty() ? "" : "logo-" + tkc).put("total_ward", r.p("total_ward"))
                    .put("created_date", Store.today()).put("trial_days", "15").put("demo_extended", "0").put("crm", "1"));
        } else {
            office = r.has("ofc_id") ? office(db, r.p("ofc_id")) : headByTkc(db, r.p("tkc_id"));
        }
        if (!r.p("profile_image").isEmpty()) {
            db.delete("photos", "name", "face-" + mobile);
            db.insert("photos", new JSONObject().put("name", "face-" + mobile).put("data", r.p("profile_image")));
        }
        String[] names = r.p("name").split(" ", 2);
        JSONObject user = new JSONObject().put("fname", names[0]).put("lname", names.length > 1 ? names[1] : "")
                .put("mobile_one", mobile).put("email", r.p("email")).put("country_code", r.p("country_code"))
                .put("password_pin", pin).put("imei", r.p("device_id")).put("office_id", office.optString("id"))
                .put("isAdmin", admin ? "1" : "0").put("designation_id", admin ? "1" : "3")
                .put("designation_name", admin ? "Admin" : "Employee").put("emp_type_id", admin ? "1" : "2").put("gender", "")
                .put("reporting_manager", admin ? "" : adminOf(db, office)).put("status", admin ? "approved" : "pending")
                .put("otp_verified", "0").put("live_track", "0").put("live_track_start", "").put("live_track_end", "")
                .put("standard_punchin", "09:30:00").put("standard_punchout", "18:30:00").put("landmark_restricted", "0")
                .put("photo_name", r.p("profile_image").isEmpty() ? "" : "face-" + mobile)
                .put("home_latitude", "").put("home_longitude", "").put("home_address", "").put("created_date", Store.today());
        String id = db.newId();
        user.put("emp_id", id).put("user_id", "5" + id);
        db.insert("users", user);
        db.delete("member_requests", "mobile_number", mobile);
        if (pinByServer) sendSms(db, mobile, "Your PIN is " + pin);
        sendOtp(db, mobile, "sign_up");
        return ok("tkc_id", office.optString("tkc_id"), "emp_id", id, "ofc_id", office.optString("id"),
                "message", "Enter the OTP sent to " + mobile);
    }

    static String adminOf(Store db, JSONObject office) {
        JSONObject head = head(db, office);
        for (JSONObject u : db.where("users", "isAdmin", "1", "status", "approved")) {
            if (u.optString("office_id").equals(head.optString("id"))) return u.optString("emp_id");
        }
        return "";
    }

    static JSONObject matchOtp(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = db.first("users", "mobile_one", r.p("mobile_number"));
        if (user == null) return fail("This mobile number is not registered");
        if (!takeOtp(db, r.p("mobile_number"), "sign_up", r.p("OTP"))) return fail("Wrong OTP");
        user.put("otp_verified", "1");
        if ("1".equals(user.optString("isAdmin"))) {
            JSONObject office = office(db, user.optString("office_id"));
            return signedIn(db, user).put("message", "Your office is registered")
                    .put("message_one", "Your office " + office.optString("ofc_name") + " is registered. Its office ID is "
                            + office.optString("tkc_id") + ".")
                    .put("message_two", "Your free trial of " + plan(db, office).optString("days_left")
                            + " days has started. Share the office ID with your employees so that they can join.");
        }
        return ok("msg", "Your request has been sent to your admin for approval", "message", "Verified");
    }

    /**
     * Sends again each OTP that this mobile number is waiting for (same code, new SMS); a sign-up
     * that never confirmed its OTP gets a new one.
     */
    static JSONObject resendOtp(Store db, String mobile) throws Exception {
        List<JSONObject> waiting = db.where("otps", "mobile", mobile);
        if (waiting.isEmpty()) {
            JSONObject user = db.first("users", "mobile_one", mobile);
            if (user == null) return fail("This mobile number is not registered");
            if ("1".equals(user.optString("otp_verified"))) return fail("No OTP is waiting for this mobile number");
            sendOtp(db, mobile, "sign_up");
            return ok("message", "OTP sent");
        }
        for (JSONObject otp : waiting) sendSms(db, mobile, "Your OTP is " + otp.optString("otp"));
        return ok("message", "OTP sent");
    }

    static void sendOtp(Store db, String mobile, String purpose) throws Exception {
        db.delete("otps", "mobile", mobile, "purpose", purpose);
        String otp = String.valueOf(1000 + RANDOM.nextInt(9000));
        db.insert("otps", new JSONObject().put("mobile", mobile).put("purpose", purpose).put("otp", otp));
        sendSms(db, mobile, "Your OTP is " + otp);
    }

    /** True when the OTP is the one issued; it can be used once. */
    static boolean takeOtp(Store db, String mobile, String purpose, String otp) {
        if (db.first("otps", "mobile", mobile, "purpose", purpose, "otp", otp) == null) return false;
        db.delete("otps", "mobile", mobile, "purpose", purpose);
        return true;
    }

    static void sendSms(Store db, String mobile, String text) throws Exception {
        db.insert("sms", new JSONObject().put("mobile", mobile).put("text", text).put("date", Store.now()));
    }

    static JSONObject offices(Store db, String tkcOrName) throws Exception {
        String tkc = tkcOrName.replaceAll("\\D", "");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject office : db.all("offices")) {
            JSONObject head = head(db, office);
            if ((!tkc.isEmpty() && office.optString("tkc_id").equals(tkc)) || office.optString("ofc_name").equalsIgnoreCase(tkcOrName)
                    || head.optString("ofc_name").equalsIgnoreCase(tkcOrName)) {
                list.add(new JSONObject().put("name", office.optString("ofc_name")).put("ofc_id", office.optString("id"))
                        .put("ofc_name", office.optString("ofc_name")).put("ofc_time_kmp_id", office.optString("tkc_id"))
                        .put("mainOfficeName", head.optString("ofc_name")));
            }
        }
        if (list.isEmpty()) return fail("No office with this office ID");
        return ok("office_list", list);
    }
}
