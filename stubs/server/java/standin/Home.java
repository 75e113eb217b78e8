package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;
import static standin.StandInServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The home screen's endpoints: the notifications of a user (received, sent, half-day,
 * regularisation, GPS) with delete, the plan reminders and offer posters, the payslip PDF, and the
 * subscription purchase (plans, coupons, demo extension and trial, the paid plan).
 *
 * Tables: "menus" (the menu rows of the sign-in and sync replies, read by Accounts.menus),
 * "office_menus" (an office's own menus, see officeMenus), "notifications" (other areas add rows
 * through notify), "payslips", "subscription_plans", "subscription_texts", "slider_images",
 * "coupons", "offer_posters" and "subscriptions" (one row per plan bought: tkc_id, office_id,
 * emp_id, from_date, to_date, number_of_employee, month, plan_type, plan_id, amount, gst_number,
 * coupon_code, order_id, txn_id, txn_status, txn_date, paid "1"/"0", created_date; Accounts.plan
 * reads the paid ones).
 */
public class Home {
    /** Reminders and posters start this many days before the plan's last day. */
    static final int REMIND_DAYS = 7;
    static final double GST_PERCENT = 18;

    static void register(StandInServer s) {
        Store db = s.store;
        s.store.addDataFile("home.json");

        // notifications
        s.route("api/user/mynotifications", r -> received(db, r, null));
        s.route("api/user/myapproveregularizaitonnotifications", r -> received(db, r, "regularisation"));
        s.route("api/user/getmygpsnotifications", r -> received(db, r, "gps"));
        s.route("api/user/myhalfdaynotifications", r -> halfDay(db, r));
        s.route("api/user/mysendednotifications", r -> sent(db, r));
        s.route("api/user/delete-notification", r -> {
            JSONObject user = Accounts.user(db, r);
            if (user == null) return fail("No such user");
            if (db.delete("notifications", "id", r.p("notification_id"), "emp_id", user.optString("emp_id")) == 0) {
                return fail("No such notification");
            }
            return ok("message", "Notification deleted");
        });
        s.route("api/user/deleteallnotification", r -> {
            JSONObject user = Accounts.user(db, r);
            if (user == null) return fail("No such user");
            int deleted = db.delete("notifications", "emp_id", user.optString("emp_id"));
            if (deleted == 0) return fail("You have no notifications");
            return ok("message", deleted + (deleted == 1 ? " notification deleted" : " notifications deleted"));
        });

        // plan state on the home screen
        s.route("api/user/getsubscriptionmyplanreminder", r -> reminder(db, r));
        s.route("api/user/offerposterdetails", r -> posters(db, r));

        // payslip PDF
        s.route("api/user/downloadpdfspayslip", r -> payslipLink(db, r));
        s.route("files/payslip.pdf", r -> {
            JSONObject slip = payslip(db, r.p("emp_id"), r.p("year"), r.p("month"));
            if (slip == null) return "no such payslip";
            return payslipPdf(db, slip);
        });

        // subscriptions
        s.route("api/user/getsubscriptionpagemonthoffer", r -> planPage(db, r));
        s.route("api/user/getofferlist", r -> ok("record", validCoupons(db)));
        s.route("api/user/getapplycoupon", r -> {
            JSONObject coupon = coupon(db, r.p("coupon_code"));
            if (coupon == null) return fail("This coupon is not available");
            return ok("record", new JSONArray().put(couponReply(coupon)));
        });
        s.route("api/user/extenddemoversion", r -> extendDemo(db, r));
        s.route("api/user/setdemoversion", r -> startTrial(db, r));
        s.route("api/user/submitplandetail", r -> submitPlan(db, r));
        s.route("api/user/getmyallpaymentbils", r -> {
            JSONObject office = Accounts.headByTkc(db, r.p("tkc_id"));
            if (office == null) return fail("No such office");
            List<JSONObject> bills = new ArrayList<>();
            for (JSONObject sub : db.where("subscriptions", "tkc_id", office.optString("tkc_id"))) {
                bills.add(new JSONObject().put("Order", sub.optString("order_id")).put("Date", shown(sub.optString("created_date")))
                        .put("Amount", sub.optString("amount")).put("Users", sub.optString("number_of_employee"))
                        .put("Plan", shown(sub.optString("from_date")) + " to " + shown(sub.optString("to_date")))
                        .put("Payment", "1".equals(sub.optString("paid")) ? "Paid" : "Not completed"));
            }
            return ok("record", bills);
        });
    }

    // ---- notifications ----

    /**
     * Stores a notification for toEmpId from fromEmpId (which may be "" for the system). Types:
     * general, half_day, regularisation, gps. For half_day the message is the punch time and
     * duration shown under the sender's name.
     */
    public static JSONObject notify(Store db, String toEmpId, String fromEmpId, String type, String message) {
        try {
            return db.insert("notifications", new JSONObject().put("emp_id", toEmpId).put("sender_emp_id", fromEmpId)
                    .put("date", Store.now()).put("type", type).put("message", message).put("delete_hidden", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** yyyy-MM-dd HH:mm:ss of a notification: its date holds both, or the date and a separate time. */
    static String when(JSONObject n) {
        String date = n.optString("date");
        if (date.length() > 10) return date;
        return date + " " + (n.optString("time").isEmpty() ? "00:00:00" : n.optString("time"));
    }

    /** The types of a tab: a type and its variants, e.g. "regularisation" and "regularisation_approved". */
    static boolean ofType(JSONObject n, String type) {
        return type == null || n.optString("type").equals(type) || n.optString("type").startsWith(type + "_");
    }

    /** Newest first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing(Home::when).reversed()
                .thenComparing(n -> -Long.parseLong(n.optString("id", "0").replaceAll("\\D", "0"))));
        return rows;
    }

    static String shownDate(JSONObject n) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(in.parse(when(n)));
        } catch (Exception e) {
            return n.optString("date");
        }
    }

    static String senderName(Store db, JSONObject n) {
        JSONObject sender = db.first("users", "emp_id", n.optString("sender_emp_id"));
        return sender == null ? "Office" : Accounts.fullName(sender);
    }

    /** The user's received notifications, of one type or (type null) of all. */
    static JSONObject received(Store db, StandInServer.Request r, String type) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> rows = db.where("notifications", "emp_id", user.optString("emp_id"));
        rows.removeIf(n -> !ofType(n, type));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : newestFirst(rows)) {
            String message = ofType(n, "half_day")
                    ? "Half day: " + senderName(db, n) + ", " + n.optString("message") : n.optString("message");
            list.add(new JSONObject().put("id", n.optString("id")).put("sr_no", String.valueOf(list.size() + 1))
                    .put("date", shownDate(n)).put("message", message)
                    .put("delete_hidden", "1".equals(n.optString("delete_hidden")) ? "1" : "0"));
        }
        if (list.isEmpty()) return reply("false", "message", "No notification found", "response", new JSONArray());
        return ok("response", list);
    }

    static JSONObject halfDay(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> rows = db.where("notifications", "emp_id", user.optString("emp_id"));
        rows.removeIf(n -> !ofType(n, "half_day"));
        for (JSONObject n : newestFirst(rows)) {
            list.add(new JSONObject().put("id", n.optString("id")).put("date", shownDate(n))
                    .put("employee_name", senderName(db, n)).put("time_and_duration", n.optString("message"))
                    .put("show_date", "1").put("show_time_and_duration", n.optString("message").isEmpty() ? "0" : "1"));
        }
        if (list.isEmpty()) return reply("false", "message", "No half day notification found", "response", new JSONArray());
        return ok("response", list);
    }

    /** What the user sent, newest first; the date shows on the first row of each day. */
    static JSONObject sent(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        String lastDay = "none";
        for (JSONObject n : newestFirst(db.where("notifications", "sender_emp_id", user.optString("emp_id")))) {
            JSONObject receiver = db.first("users", "emp_id", n.optString("emp_id"));
            list.add(new JSONObject().put("sr_no", String.valueOf(list.size() + 1)).put("date", shownDate(n))
                    .put("message", n.optString("message"))
                    .put("receiver_name", receiver == null ? "" : Accounts.fullName(receiver))
                    .put("show_date", when(n).startsWith(lastDay) ? "0" : "1"));
            lastDay = when(n).substring(0, 10);
        }
        if (list.isEmpty()) return reply("false", "message", "You have not sent any notification", "response", new JSONArray());
        return ok("response", list);
    }

    // ---- plan reminders and posters ----

    static JSONObject reminder(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject plan = Accounts.plan(db, Accounts.office(db, user.optString("office_id")));
        List<JSONObject> record = new ArrayList<>();
        long left = Store.daysBetween(Store.today(), plan.getString("to_date"));
        if (!"0".equals(plan.getString("planExpiredOrNot")) && left <= REMIND_DAYS) {
            record.add(new JSONObject().put("to_date", plan.getString("to_date")).put("isadmin", user.optString("isAdmin"))
                    .put("remain_days", String.valueOf(left)));
        }
        return ok("record", record);
    }

    /** The posters for this kind of user whose plan condition the office meets. */
    static JSONObject posters(Store db, StandInServer.Request r) throws Exception {
        JSONObject office = Accounts.headByTkc(db, r.p("tkc_id"));
        if (office == null) return fail("No such office");
        JSONObject plan = Accounts.plan(db, office);
        long left = Store.daysBetween(Store.today(), plan.getString("to_date"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject poster : db.all("offer_posters")) {
            boolean forUser = ("," + poster.optString("user_type") + ",").contains("," + r.p("user_type") + ",");
            boolean forPlan = poster.optString("plan_state").equals(plan.getString("planExpiredOrNot"))
                    && left <= Long.parseLong(poster.optString("max_days_left", "10000"));
            if (forUser && forPlan) {
                list.add(new JSONObject().put("class_name", poster.optString("class_name"))
                        .put("photo", db.baseUrl + "images/" + poster.optString("photo") + ".png"));
            }
        }
        return ok("response", list);
    }

    // ---- payslip ----

    /** The payslip row of an employee for a month (1-12) of a year, or null. */
    static JSONObject payslip(Store db, String empId, String year, String month) {
        try {
            String key = String.format(Locale.US, "%04d-%02d", Integer.parseInt(year.trim()), Integer.parseInt(month.trim()));
            for (JSONObject slip : db.where("payslips", "emp_id", empId)) {
                if (slip.optString("month_key").startsWith(key)) return slip;
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    static JSONObject payslipLink(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return reply("false", "msg", "No such user");
        int month;
        int year;
        try {
            month = Integer.parseInt(r.p("month"));
            year = Integer.parseInt(r.p("year"));
        } catch (NumberFormatException e) {
            return reply("false", "msg", "Choose a month and a year");
        }
        if (month < 1 || month > 12) return reply("false", "msg", "Choose a month and a year");
        String monthName = new java.text.DateFormatSymbols(Locale.US).getMonths()[month - 1];
        JSONObject slip = payslip(db, user.optString("emp_id"), String.valueOf(year), String.valueOf(month));
        if (slip == null) return reply("false", "msg", "Your payslip of " + monthName + " " + year + " is not ready yet");
        String url = db.baseUrl + "files/payslip.pdf?emp_id=" + user.optString("emp_id") + "&year=" + year + "&month=" + month;
        return ok("url", url, "msg", "Payslip of " + monthName + " " + year);
    }

    static double sum(String components) {
        double total = 0;
        for (String part : components.split("\\|")) {
            if (part.contains("~")) total += Double.parseDouble(part.split("~")[1]);
        }
        return total;
    }

    /** A one-page PDF: the employee, the office, the month, each earning and deduction, the net pay. */
    static byte[] payslipPdf(Store db, JSONObject slip) {
        JSONObject user = db.first("users", "emp_id", slip.optString("emp_id"));
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        JSONObject head = Accounts.head(db, office);
        String month = slip.optString("month_key").substring(0, 7);
        List<String> lines = new ArrayList<>();
        lines.add("Payslip " + month);
        lines.add(head.optString("company_name", head.optString("ofc_name")) + ", " + office.optString("ofc_name"));
        lines.add("Employee: " + Accounts.fullName(user) + " (ID " + user.optString("emp_id") + ")");
        lines.add("Designation: " + user.optString("designation_name"));
        lines.add("");
        lines.add("Earnings");
        for (String part : slip.optString("earnings").split("\\|")) {
            if (part.contains("~")) lines.add("  " + part.split("~")[0] + ": " + money(Double.parseDouble(part.split("~")[1])));
        }
        lines.add("Total earnings: " + money(sum(slip.optString("earnings"))));
        lines.add("Deductions");
        for (String part : slip.optString("deductions").split("\\|")) {
            if (part.contains("~")) lines.add("  " + part.split("~")[0] + ": " + money(Double.parseDouble(part.split("~")[1])));
        }
        lines.add("Total deductions: " + money(sum(slip.optString("deductions"))));
        lines.add("Net pay: " + money(sum(slip.optString("earnings")) - sum(slip.optString("deductions"))));
        return pdf(lines);
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** A minimal PDF 1.4 with one page of Helvetica text lines. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- subscriptions ----

    /** The approved users of all offices of a head office. */
    static List<JSONObject> companyUsers(Store db, JSONObject head) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : db.where("users", "status", "approved")) {
            JSONObject office = Accounts.office(db, u.optString("office_id"));
            if (office != null && Accounts.head(db, office).optString("id").equals(head.optString("id"))) list.add(u);
        }
        return list;
    }

    /** The head office of a request's admin, or null when the user is no head-office admin. */
    static JSONObject adminsHead(Store db, JSONObject user) {
        if (user == null || !"1".equals(user.optString("isAdmin"))) return null;
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        if (office == null || !office.optString("parent_id").isEmpty()) return null;
        return office;
    }

    /** The latest paid plan that has not ended yet (running or waiting to start), or null. */
    static JSONObject currentOrPendingPlan(Store db, JSONObject head) {
        JSONObject latest = null;
        for (JSONObject sub : db.where("subscriptions", "tkc_id", head.optString("tkc_id"), "paid", "1")) {
            if (sub.optString("to_date").compareTo(Store.today()) >= 0
                    && (latest == null || sub.optString("to_date").compareTo(latest.optString("to_date")) > 0)) {
                latest = sub;
            }
        }
        return latest;
    }

    static JSONObject planPage(Store db, StandInServer.Request r) throws Exception {
        JSONObject head = adminsHead(db, Accounts.user(db, r));
        if (head == null) return fail("Only the admin of the head office can subscribe");
        List<JSONObject> plans = new ArrayList<>();
        for (JSONObject plan : db.all("subscription_plans")) {
            plans.add(pick(plan, "plan_id", "month", "name", "offer", "actual_price", "days", "basic_price", "offer_percent"));
        }
        List<JSONObject> users = companyUsers(db, head);
        JSONObject texts = db.first("subscription_texts", "id", "1");
        JSONObject count = new JSONObject().put("usercount", String.valueOf(users.size()))
                .put("company", head.optString("company_name").isEmpty() ? head.optString("ofc_name") : head.optString("company_name"))
                .put("gst_no", head.optString("gst_number")).put("marq_msg_short", texts.optString("marq_msg_short"))
                .put("marq_msg", texts.optString("marq_msg"));
        List<JSONObject> images = new ArrayList<>();
        for (JSONObject image : db.all("slider_images")) {
            images.add(new JSONObject().put("image_name", db.baseUrl + "images/" + image.optString("image_name") + ".png")
                    .put("image_id", image.optString("image_id")));
        }
        List<JSONObject> employees = new ArrayList<>();
        for (JSONObject u : users) {
            employees.add(new JSONObject().put("empid", u.optString("emp_id")).put("emp_ofcid", u.optString("office_id"))
                    .put("fname", Accounts.fullName(u)).put("mobile_one", u.optString("mobile_one")).put("isactive", "1")
                    .put("ofc_name", Accounts.office(db, u.optString("office_id")).optString("ofc_name")));
        }
        JSONObject pending = currentOrPendingPlan(db, head);
        JSONObject old = new JSONObject().put("status", pending == null ? "N" : "Y")
                .put("max_plan_user", pending == null ? "0" : pending.optString("number_of_employee"));
        return ok("plan_details", plans, "user_count_detail", new JSONArray().put(count), "image_list", images,
                "emp_detail_array", employees, "old_plan_user_count", new JSONArray().put(old));
    }

    static List<JSONObject> validCoupons(Store db) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : db.all("coupons")) {
            if (c.optString("valid_till").compareTo(Store.today()) >= 0) list.add(couponReply(c));
        }
        return list;
    }

    static JSONObject couponReply(JSONObject c) {
        return pick(c, "coupan_id", "coupan_code", "discount_description", "discount_per", "discount_type", "condition_one",
                "condition_two", "coupon_type", "usertype");
    }

    /** A coupon that has not expired, by its code (any case), or null. */
    static JSONObject coupon(Store db, String code) {
        for (JSONObject c : db.all("coupons")) {
            if (!code.isEmpty() && c.optString("coupan_code").equalsIgnoreCase(code)
                    && c.optString("valid_till").compareTo(Store.today()) >= 0) {
                return c;
            }
        }
        return null;
    }

    static String shown(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    /** One extension of an expired demo: it runs for 7 more days from today. */
    static JSONObject extendDemo(Store db, StandInServer.Request r) throws Exception {
        JSONObject head = adminsHead(db, Accounts.user(db, r));
        if (head == null) return reply("false", "msg", "Only the admin of the head office can extend the demo version");
        JSONObject plan = Accounts.plan(db, head);
        if ("1".equals(head.optString("demo_extended"))) return reply("false", "msg", "The demo version can be extended only once");
        if (!"1".equals(plan.getString("should_show_extend_button"))) {
            return reply("false", "msg", "1".equals(plan.getString("planExpiredOrNot"))
                    ? "Your office has a paid plan" : "Your demo version runs till " + shown(plan.getString("to_date")));
        }
        // the demo ends today, and the extension adds its 7 days to that
        head.put("trial_days", String.valueOf(Store.daysBetween(head.optString("created_date"), Store.today())));
        head.put("demo_extended", "1");
        return ok("msg", "Demo version extended till " + shown(Accounts.plan(db, head).getString("to_date")));
    }

    /**
     * The 7-day trial of an office whose plan has ended without a demo (is_demo_selected "0").
     * An office's demo starts on the day it is created, so an office that has had its demo is
     * refused.
     */
    static JSONObject startTrial(Store db, StandInServer.Request r) throws Exception {
        JSONObject head = adminsHead(db, Accounts.user(db, r));
        if (head == null) return reply("false", "msg", "Only the admin of the head office can start the trial");
        JSONObject plan = Accounts.plan(db, head);
        if ("1".equals(plan.getString("planExpiredOrNot"))) return reply("false", "msg", "Your office has a paid plan");
        if ("1".equals(plan.getString("is_demo_selected"))) {
            return reply("false", "msg", "Your office's free trial started on " + shown(plan.getString("from_date"))
                    + "; it can be taken only once");
        }
        head.put("trial_days", String.valueOf(Store.daysBetween(head.optString("created_date"), Store.today()) + 7));
        head.put("demo_selected", "1");
        return ok("msg", "Your 7-day trial has started");
    }

    /**
     * A plan bought on the payment page. The server checks the admin, the user count, the plan,
     * the coupon and the amount (price x users x months, less the coupon, plus GST), records the
     * payment, and adds the plan only when the payment succeeded. A plan bought while another is
     * running starts the day after that one ends.
     */
    static JSONObject submitPlan(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = db.first("users", "emp_id", r.p("empid"));
        JSONObject head = adminsHead(db, user);
        if (head == null) return reply("false", "msg", "Only the admin of the head office can subscribe");
        JSONObject plan = db.first("subscription_plans", "plan_type", r.p("plan_type"));
        if (plan == null) return reply("false", "msg", "Choose a plan");
        int users;
        try {
            users = Integer.parseInt(r.p("number_of_users"));
        } catch (NumberFormatException e) {
            return reply("false", "msg", "Enter the number of users");
        }
        int active = companyUsers(db, head).size();
        if (users < active) return reply("false", "msg", "Your office has " + active + " active users; buy a plan for at least that many");
        if (!r.p("gst_number").isEmpty() && !r.p("gst_number").matches("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]")) {
            return reply("false", "msg", "The GST number is not valid");
        }
        int months = Integer.parseInt(plan.optString("month"));
        double base = Double.parseDouble(plan.optString("actual_price")) * users * months;
        if (!r.p("coupon_code").isEmpty()) {
            JSONObject c = coupon(db, r.p("coupon_code"));
            if (c == null) return reply("false", "msg", "This coupon is not available");
            if (users < Integer.parseInt(c.optString("condition_one")) || base < Double.parseDouble(c.optString("condition_two"))) {
                return reply("false", "msg", "This coupon can not be applied to this plan");
            }
            base -= base * Double.parseDouble(c.optString("discount_per")) / 100.0;
        }
        double payable = base + base * GST_PERCENT / 100.0;
        double paidAmount;
        try {
            paidAmount = Double.parseDouble(r.p("payable_amount"));
        } catch (NumberFormatException e) {
            paidAmount = -1;
        }
        if (Math.abs(paidAmount - payable) > 0.01) {
            return reply("false", "msg", "The amount " + r.p("payable_amount") + " does not match the plan's " + money(payable));
        }
        boolean paid = "TXN_SUCCESS".equals(r.p("STATUS"));
        String from = Store.today();
        JSONObject running = currentOrPendingPlan(db, head);
        if (running != null) from = Store.addDays(running.optString("to_date"), 1);
        String to = Store.addDays(from, Integer.parseInt(plan.optString("days")));
        db.insert("subscriptions", new JSONObject().put("tkc_id", head.optString("tkc_id")).put("office_id", head.optString("id"))
                .put("emp_id", user.optString("emp_id")).put("from_date", from).put("to_date", to)
                .put("number_of_employee", String.valueOf(users)).put("month", plan.optString("month"))
                .put("plan_type", plan.optString("plan_type")).put("plan_id", plan.optString("plan_id"))
                .put("actual_price", plan.optString("actual_price")).put("amount", money(payable))
                .put("gst_amount", money(base * GST_PERCENT / 100.0)).put("gst_number", r.p("gst_number"))
                .put("coupon_code", r.p("coupon_code")).put("order_id", r.p("ORDERID")).put("txn_id", r.p("TXNID"))
                .put("txn_status", r.p("STATUS")).put("txn_date", r.p("TXNDATE")).put("paid", paid ? "1" : "0")
                .put("created_date", Store.today()));
        if (!paid) return reply("false", "msg", "The payment was not completed, so no plan was added. " + r.p("RESPMSG"));
        if (!r.p("gst_number").isEmpty()) head.put("gst_number", r.p("gst_number"));
        return ok("msg", "Your plan for " + users + " users runs from " + shown(from) + " to " + shown(to));
    }

    // ---- an office's own menus ----

    /**
     * The menus of an office that has its own (table "office_menus": office_id and comma lists of
     * menu ids drawer, dashboard, bottom), as the sign-in and sync replies give them under
     * "menu_details_ofc_id_wise": one row of comma lists, each item the menus row of that id that
     * this user's kind may see. Empty when the office has none.
     */
    public static List<JSONObject> officeMenus(Store db, JSONObject user) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONObject own = db.first("office_menus", "office_id", user.optString("office_id"));
        if (own == null) return list;
        JSONObject row = new JSONObject();
        for (String kind : new String[]{"drawer", "dashboard", "bottom"}) {
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            List<String> pages = new ArrayList<>();
            List<String> icons = new ArrayList<>();
            for (String id : own.optString(kind).split(",")) {
                JSONObject m = db.first("menus", "menu_id", id.trim());
                if (m == null || !("," + m.optString("user_type") + ",").contains("," + user.optString("isAdmin") + ",")) continue;
                ids.add(m.optString("menu_id"));
                names.add(m.optString("menu_name"));
                // the app splits these lists on commas, which drops empty trailing items: a menu
                // without a screen is named by a space, and every menu gets an icon
                pages.add(m.optString("redirect_activity").isEmpty() ? " " : m.optString("redirect_activity"));
                icons.add(m.optString("menu_icon").isEmpty() ? db.baseUrl + "images/menu-" + m.optString("menu_id") + ".png"
                        : m.optString("menu_icon"));
            }
            row.put(kind + "_menu", String.join(",", ids)).put(kind + "_menu_name", String.join(",", names))
                    .put(kind + "_redirect_activity", String.join(",", pages)).put(kind + "_menu_icon", String.join(",", icons));
        }
        list.add(row);
        return list;
    }
}
