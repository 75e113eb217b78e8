package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Leave and regularisation endpoints of the stand-in server: leave types, reasons and balances,
 * applying for leave, the requester's list and cancelling, the approver's list and decision, and
 * the regularisation (deviation) requests with their approval. Tables (seeded by leave.json):
 * leave_types, leave_reasons, day_types, leave_balances, leave_requests, deviations. Decisions
 * notify the requester through the "notifications" table.
 */
public class Leave {
    static final String PENDING = "Pending";
    static final String APPROVE = "Approve";
    static final String REJECT = "Reject";

    static void register(StandInServer s) {
        Store db = s.store;
        s.store.addDataFile("leave.json");
        s.route("api/get-master/leavetype", r -> leaveTypes(db, r));
        s.route("api/get-master/leavereason", r -> ok("response", reasons(db, r.p("leave_type_id")), "message", ""));
        s.route("api/user/getmyreportingmanager", r -> approvers(db, r));
        s.route("api/user/myleavebalance", r -> balance(db, r));
        s.route("api/user/myleavebalance-newpattern", r -> balanceNewPattern(db, r));
        s.route("api/user/leaverequest", r -> apply(db, r));
        s.route("api/user/leavestatus", r -> myLeaves(db, r));
        s.route("api/user/deleteleave", r -> cancel(db, r));
        s.route("api/user/leavestatusapprove", r -> toApprove(db, r));
        s.route("api/user/updateleaverequests", r -> decide(db, r));
        s.route("api/user/employeeleavestatuswiserecord", r -> statusWise(db, r));
        s.route("api/user/get-deviation-list", r -> deviationsToApprove(db, r));
        s.route("api/user/get-my-deviation-requests", r -> myDeviations(db, r));
        s.route("api/user/update-deviation", r -> decideDeviation(db, r));
    }

    // ---- leave types, reasons, approvers and balances ----

    /** The head office's leave types (a branch uses its head office's). */
    static List<JSONObject> typesOf(Store db, JSONObject user) {
        JSONObject head = Accounts.head(db, Accounts.office(db, user.optString("office_id")));
        return db.where("leave_types", "office_id", head.optString("id"));
    }

    static JSONObject type(Store db, JSONObject user, String typeId) {
        for (JSONObject t : typesOf(db, user)) {
            if (t.optString("leave_type_id").equals(typeId)) return t;
        }
        return null;
    }

    static JSONObject leaveTypes(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : typesOf(db, user)) list.add(StandInServer.pick(t, "leave_type_id", "leave_type_name"));
        return ok("response", list, "message", "");
    }

    static List<JSONObject> reasons(Store db, String typeId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reason : db.where("leave_reasons", "leave_type_id", typeId)) {
            list.add(StandInServer.pick(reason, "reason_id", "reason"));
        }
        return list;
    }

    /** Who may approve the user's requests: the reporting manager, then the admins of the office and its head office. */
    static List<JSONObject> approversOf(Store db, JSONObject user) {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        JSONObject manager = db.first("users", "emp_id", user.optString("reporting_manager"), "status", "approved");
        if (manager != null) found.put(manager.optString("emp_id"), manager);
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        for (JSONObject o : new JSONObject[]{office, Accounts.head(db, office)}) {
            for (JSONObject admin : db.where("users", "office_id", o.optString("id"), "isAdmin", "1", "status", "approved")) {
                found.put(admin.optString("emp_id"), admin);
            }
        }
        found.remove(user.optString("emp_id"));
        return new ArrayList<>(found.values());
    }

    static JSONObject approvers(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : approversOf(db, user)) {
            list.add(new JSONObject().put("id", a.optString("emp_id")).put("name", Accounts.fullName(a))
                    .put("emp_code", a.optString("emp_code", a.optString("emp_id"))));
        }
        return ok("response", list, "message", list.isEmpty() ? "No reporting manager assigned" : "");
    }

    static JSONObject balanceRow(Store db, String empId, String typeId) {
        return db.first("leave_balances", "emp_id", empId, "leave_type_id", typeId);
    }

    static double num(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 2.0 as "2", 1.5 as "1.5". */
    static String days(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Days that the employee's pending requests of this type ask for beyond the balance: what would go unpaid. */
    static double unpaidDue(Store db, String empId, String typeId) {
        JSONObject row = balanceRow(db, empId, typeId);
        double pending = 0;
        for (JSONObject l : db.where("leave_requests", "emp_id", empId, "leave_type", typeId, "cstatus", PENDING)) {
            pending += num(l.optString("total_days"));
        }
        return Math.max(0, pending - (row == null ? 0 : num(row.optString("balance"))));
    }

    /** Balance and unpaid days for the approver's screen (code 19); the caller reads balance and un_paid_leave. */
    static JSONObject balance(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject row = balanceRow(db, user.optString("emp_id"), r.p("leave_type_id"));
        String unpaid = days(unpaidDue(db, user.optString("emp_id"), r.p("leave_type_id")));
        if (row == null) {
            return StandInServer.reply("false", "message", "Leave balances not maintained", "balance", "0", "un_paid_leave", unpaid);
        }
        return ok("balance", row.optString("balance"), "un_paid_leave", unpaid, "message", "");
    }

    static JSONObject balanceNewPattern(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject row = balanceRow(db, user.optString("emp_id"), r.p("leave_type_id"));
        if (row == null) return fail("Leave balances not maintained");
        return ok("balance", row.optString("balance"), "message", "");
    }

    // ---- applying, listing and cancelling ----

    static String dayType(Store db, String id) {
        JSONObject t = db.first("day_types", "id", id);
        return t == null ? "" : t.optString("day_type");
    }

    static boolean isDate(String value) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            f.setLenient(false);
            return value.length() == 10 && f.parse(value) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Days from one date to another, both counted; a half day at an end counts half. */
    static double countDays(String from, String to, String fromDay, String toDay) {
        if (from.equals(to)) return "1".equals(fromDay) || "1".equals(toDay) ? 0.5 : 1;
        return Store.daysBetween(from, to) + 1 - ("1".equals(fromDay) ? 0.5 : 0) - ("1".equals(toDay) ? 0.5 : 0);
    }

    static JSONObject apply(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject type = type(db, user, r.p("leave_type"));
        if (type == null) return fail("Please select leave type");
        if (db.first("leave_reasons", "reason_id", r.p("reason"), "leave_type_id", r.p("leave_type")) == null) {
            return fail("Please select Leave Reason");
        }
        JSONObject approver = null;
        for (JSONObject a : approversOf(db, user)) {
            if (a.optString("emp_id").equals(r.p("reporting_manager_id"))) approver = a;
        }
        if (approver == null) return fail("Please Select your Reporting Manager");
        String from = r.p("fromdate"), to = r.p("todate");
        if (!isDate(from) || !isDate(to)) return fail("Please Select both Date");
        if (from.compareTo(to) > 0) return fail("From date should be lesser or equal to To date");
        String fromDay = r.p("fromFHDay"), toDay = r.p("toFHDay");
        if (dayType(db, fromDay).isEmpty() || dayType(db, toDay).isEmpty()) return fail("Please select full or half day");
        for (JSONObject l : db.where("leave_requests", "emp_id", user.optString("emp_id"))) {
            boolean live = PENDING.equals(l.optString("cstatus")) || APPROVE.equals(l.optString("cstatus"));
            if (live && l.optString("fromdate").compareTo(to) <= 0 && l.optString("todate").compareTo(from) >= 0) {
                return fail("You have already applied for leave from " + l.optString("fromdate") + " to " + l.optString("todate"));
            }
        }
        double total = countDays(from, to, fromDay, toDay);
        String now = Store.now();
        JSONObject row = new JSONObject().put("emp_id", user.optString("emp_id")).put("apply_to", approver.optString("emp_id"))
                .put("leave_type", type.optString("leave_type_id")).put("reason_id", r.p("reason")).put("remark", r.p("remark"))
                .put("apply_date", now.substring(0, 10)).put("apply_time", now.substring(11))
                .put("fromdate", from).put("todate", to).put("fromFHDay", fromDay).put("toFHDay", toDay)
                .put("halfOrFullDayLeave", r.p("halfOrFullDayLeave")).put("total_days", days(total))
                .put("cstatus", PENDING).put("approver_remark", "").put("un_paid_leave", "0")
                .put("letter", letterName(db, r.p("letter"))).put("decided_date", "");
        db.insert("leave_requests", row);
        notify(db, approver.optString("emp_id"), user.optString("emp_id"), "leave_request",
                Accounts.fullName(user) + " applied for " + days(total) + " day(s) of " + type.optString("leave_type_name")
                        + " from " + from + " to " + to);
        return ok("message", "Leave request of " + days(total) + " day(s) sent to " + Accounts.fullName(approver),
                "lid", row.optString("id"));
    }

    /** A letter photo sent as base64 is kept under a name that images/ serves. */
    static String letterName(Store db, String base64) {
        if (base64.isEmpty()) return "";
        try {
            java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return "";
        }
        return "leave-letter-" + db.newId() + ".png";
    }

    static String letterUrl(Store db, JSONObject leave) {
        return leave.optString("letter").isEmpty() ? "" : db.baseUrl + "images/" + leave.optString("letter");
    }

    static String typeName(Store db, JSONObject leave) {
        JSONObject t = db.first("leave_types", "leave_type_id", leave.optString("leave_type"));
        return t == null ? "" : t.optString("leave_type_name");
    }

    static String reasonText(Store db, JSONObject leave) {
        JSONObject reason = db.first("leave_reasons", "reason_id", leave.optString("reason_id"));
        return reason == null ? "" : reason.optString("reason");
    }

    /** Newest application first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort((a, b) -> (b.optString("apply_date") + b.optString("apply_time"))
                .compareTo(a.optString("apply_date") + a.optString("apply_time")));
        return rows;
    }

    static JSONObject myLeaves(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : newestFirst(db.where("leave_requests", "emp_id", user.optString("emp_id")))) {
            list.add(new JSONObject().put("lid", l.optString("id")).put("leave_typeName", typeName(db, l))
                    .put("apply_date", l.optString("apply_date") + " " + l.optString("apply_time"))
                    .put("fromdate", l.optString("fromdate")).put("todate", l.optString("todate"))
                    .put("cstatus", l.optString("cstatus")).put("approver_remark", l.optString("approver_remark"))
                    .put("letter", l.optString("letter")).put("letter_url", letterUrl(db, l))
                    .put("can_delete", PENDING.equals(l.optString("cstatus")) ? "Y" : "N"));
        }
        return ok("response", list, "message", list.isEmpty() ? "No leave requests" : "");
    }

    /** The requester cancels a request that is still pending. */
    static JSONObject cancel(Store db, StandInServer.Request r) throws Exception {
        JSONObject leave = db.first("leave_requests", "id", r.p("lid"), "emp_id", r.p("emp_id"));
        if (leave == null) return fail("No such leave request");
        if (!PENDING.equals(leave.optString("cstatus"))) {
            return fail("This leave request is already " + leave.optString("cstatus") + "d and can't be cancelled");
        }
        db.delete("leave_requests", "id", leave.optString("id"));
        JSONObject user = db.first("users", "emp_id", leave.optString("emp_id"));
        notify(db, leave.optString("apply_to"), leave.optString("emp_id"), "leave_cancelled",
                Accounts.fullName(user) + " cancelled the " + typeName(db, leave) + " request from "
                        + leave.optString("fromdate") + " to " + leave.optString("todate"));
        return ok("message", "Leave request cancelled");
    }

    // ---- the approver's side ----

    static String dayTypeText(JSONObject leave) {
        double total = num(leave.optString("total_days"));
        return days(total) + (total == 1 ? " day leave" : total < 1 ? " day leave (half day)" : " days leave");
    }

    /** The requests addressed to the approver (user_id = the approver's emp id), pending ones first. */
    static JSONObject toApprove(Store db, StandInServer.Request r) throws Exception {
        List<JSONObject> rows = newestFirst(db.where("leave_requests", "apply_to", r.p("user_id")));
        rows.sort((a, b) -> Boolean.compare(!PENDING.equals(a.optString("cstatus")), !PENDING.equals(b.optString("cstatus"))));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : rows) {
            JSONObject e = db.first("users", "emp_id", l.optString("emp_id"));
            if (e == null) continue;
            String name = Accounts.fullName(e);
            list.add(new JSONObject().put("lid", l.optString("id")).put("emp_id", l.optString("emp_id"))
                    .put("apply_date", l.optString("apply_date") + " " + l.optString("apply_time"))
                    .put("fromdate", l.optString("fromdate")).put("todate", l.optString("todate"))
                    .put("cstatus", l.optString("cstatus")).put("reason", reasonText(db, l)).put("fname", name)
                    .put("department", Accounts.office(db, e.optString("office_id")).optString("ofc_name"))
                    .put("designation_name", e.optString("designation_name")).put("nameOfEmp", name)
                    .put("leave_type", l.optString("leave_type")).put("showName", name).put("remark", l.optString("remark"))
                    .put("halfOrFullDayLeave", dayTypeText(l)).put("leave_typeName", typeName(db, l))
                    .put("fromFHDay", dayType(db, l.optString("fromFHDay"))).put("toFHDay", dayType(db, l.optString("toFHDay"))));
        }
        return ok("response", list, "message", list.isEmpty() ? "No leave requests" : "");
    }

    /**
     * The approver's decision: Approve or Reject with a remark, the unpaid days and an optional
     * letter photo. An approval takes the paid days (all but the unpaid ones) off the balance.
     */
    static JSONObject decide(Store db, StandInServer.Request r) throws Exception {
        JSONObject leave = db.first("leave_requests", "id", r.p("lid"), "emp_id", r.p("emp_id"));
        if (leave == null) return fail("No such leave request");
        if (!PENDING.equals(leave.optString("cstatus"))) return fail("This leave request is already " + leave.optString("cstatus") + "d");
        String status = r.p("status");
        if (!APPROVE.equals(status) && !REJECT.equals(status)) return fail("Choose Approve or Reject");
        if (r.p("approver_remark").isEmpty()) return fail("Please give Approval reason.");
        double total = num(leave.optString("total_days"));
        double unpaid;
        try {
            unpaid = Double.parseDouble(r.p("un_paid_leave"));
        } catch (NumberFormatException e) {
            return fail("Please fill Total unpaid leaves.");
        }
        if (unpaid < 0 || unpaid > total) return fail("Unpaid days must be between 0 and " + days(total));
        if (APPROVE.equals(status)) {
            JSONObject balance = balanceRow(db, leave.optString("emp_id"), leave.optString("leave_type"));
            double paid = total - unpaid;
            if (balance != null) {
                double left = num(balance.optString("balance"));
                if (paid > left) {
                    return fail("Only " + days(left) + " day(s) of " + typeName(db, leave) + " are left; mark "
                            + days(paid - left) + " day(s) as unpaid");
                }
                balance.put("balance", days(left - paid));
            }
            leave.put("un_paid_leave", days(unpaid));
        }
        String letter = letterName(db, r.p("letter"));
        if (!letter.isEmpty()) leave.put("letter", letter);
        leave.put("cstatus", status).put("approver_remark", r.p("approver_remark")).put("decided_date", Store.today());
        String word = APPROVE.equals(status) ? "approved" : "rejected";
        notify(db, leave.optString("emp_id"), leave.optString("apply_to"), "leave_" + word,
                "Your " + typeName(db, leave) + " from " + leave.optString("fromdate") + " to " + leave.optString("todate")
                        + " is " + word + ": " + r.p("approver_remark"));
        return ok("message", "Leave request " + word);
    }

    /** The employee's requests of one status (Pending, Approve, Reject), for the approver's history sheet. */
    static JSONObject statusWise(Store db, StandInServer.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject l : newestFirst(db.where("leave_requests", "emp_id", r.p("emp_id"), "cstatus", r.p("status")))) {
            list.add(new JSONObject().put("from_date", l.optString("fromdate")).put("to_date", l.optString("todate"))
                    .put("leave_type", typeName(db, l)).put("reason", reasonText(db, l))
                    .put("remark", l.optString("approver_remark")));
        }
        return ok("leaverecord", list, "message", "");
    }

    // ---- regularisation ----

    static final Map<String, String> DEVIATION_COLOURS = Map.of("Pending", "#FF9800", "Approved", "#2E7D32", "Rejected", "#D32F2F");

    static JSONObject deviationsToApprove(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : db.where("deviations", "approver_id", user.optString("emp_id"), "status", "Pending")) {
            JSONObject e = db.first("users", "emp_id", d.optString("by_employee_id"));
            if (e == null) continue;
            list.add(new JSONObject().put("req_sn", d.optString("id")).put("by_employee_id", d.optString("by_employee_id"))
                    .put("employee_name", Accounts.fullName(e) + " (" + e.optString("designation_name") + ")")
                    .put("mobile_number", e.optString("mobile_one")).put("attendance_date", d.optString("attendance_date"))
                    .put("applied_date", d.optString("applied_date")).put("in_time", d.optString("in_time"))
                    .put("out_time", d.optString("out_time")).put("remark", d.optString("remark")));
        }
        return ok("response", list, "message", list.isEmpty() ? "No requests to approve" : "");
    }

    static JSONObject myDeviations(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> rows = db.where("deviations", "by_employee_id", user.optString("emp_id"));
        rows.sort((a, b) -> b.optString("applied_date").compareTo(a.optString("applied_date")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : rows) {
            list.add(new JSONObject().put("attendance_date", d.optString("attendance_date"))
                    .put("applied_date", d.optString("applied_date")).put("in_time", d.optString("in_time"))
                    .put("out_time", d.optString("out_time")).put("status", d.optString("status"))
                    .put("status_color", DEVIATION_COLOURS.getOrDefault(d.optString("status"), "#000000"))
                    .put("user_remark", d.optString("remark")).put("approver_remark", d.optString("approver_remark")));
        }
        return ok("response", list, "message", list.isEmpty() ? "No requests" : "");
    }

    /** The approver's decision on a regularisation request: action 1 approves, 2 rejects. */
    static JSONObject decideDeviation(Store db, StandInServer.Request r) throws Exception {
        JSONObject approver = Accounts.user(db, r);
        if (approver == null) return fail("No such user");
        String action = r.p("action_id");
        if (!"1".equals(action) && !"2".equals(action)) return fail("Choose approve or reject");
        JSONObject d = db.first("deviations", "id", r.p("req_sn"), "by_employee_id", r.p("by_employee_id"));
        if (d == null) return fail("No such request");
        if (!d.optString("approver_id").equals(approver.optString("emp_id"))) return fail("This request is not yours to approve");
        if (!"Pending".equals(d.optString("status"))) return fail("This request is already " + d.optString("status"));
        if (r.p("remark").isEmpty()) return fail("Please write a remark");
        String status = "1".equals(action) ? "Approved" : "Rejected";
        d.put("status", status).put("approver_remark", r.p("remark")).put("decided_date", Store.today());
        if ("1".equals(action)) regularise(db, d, approver);
        notify(db, d.optString("by_employee_id"), approver.optString("emp_id"), "regularisation_" + status.toLowerCase(),
                "Your regularisation request for " + d.optString("attendance_date") + " is " + status.toLowerCase() + ": "
                        + r.p("remark"));
        return ok("message", "Request " + status.toLowerCase());
    }

    /**
     * An approved request stands as the employee's attendance of that day: the day's punches (table
     * "punches" of the attendance area) give way to a punch in and a punch out at the asked times.
     */
    static void regularise(Store db, JSONObject d, JSONObject approver) throws Exception {
        JSONObject e = db.first("users", "emp_id", d.optString("by_employee_id"));
        db.delete("punches", "emp_id", e.optString("emp_id"), "date", d.optString("attendance_date"));
        String[][] punches = {{"in", d.optString("in_time")}, {"out", d.optString("out_time")}};
        for (String[] p : punches) {
            String time = p[1].length() == 5 ? p[1] + ":00" : p[1];
            db.insert("punches", new JSONObject().put("emp_id", e.optString("emp_id")).put("office_id", e.optString("office_id"))
                    .put("date", d.optString("attendance_date")).put("time", time).put("type", p[0]).put("mode", "regularisation")
                    .put("lat", "").put("lon", "").put("remark", d.optString("remark")).put("remark_id", "")
                    .put("landmark_id", "").put("shift", "").put("imei", "").put("photo_size", "0")
                    .put("marked_by", approver.optString("emp_id")).put("app_version", "").put("req_sn", d.optString("id"))
                    .put("created_at", Store.now()));
        }
    }

    /** A notification for an employee, kept by the home area (its "notifications" table). */
    static void notify(Store db, String toEmpId, String fromEmpId, String type, String message) {
        Home.notify(db, toEmpId, fromEmpId, type, message);
    }
}
