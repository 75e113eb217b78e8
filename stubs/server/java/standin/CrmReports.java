package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The CRM reports, worked out from the CRM areas' tables (Crm.java and CrmOrders.java): the
 * officers' monthly targets against what they and their teams ordered (crm_targets, orders), an
 * SR's orders of a month, the order report of a date range by status with the visits that took
 * no order (orders, visits, customers), deleting pending orders (with their order_items), the
 * calls and visits of each officer for a date range (visits, orders), and the samples and gifts
 * given (sample_visits, gift_visits, products, companies). The urgent-dispatch list and an
 * order's lines are the CRM areas' own endpoints.
 *
 * Orders are read as both areas store them: id (or order_id), emp_id, cust_id, created_at
 * (yyyy-MM-dd HH:mm:ss) or order_date, order_status P pending / H partly delivered / D delivered
 * (C cancelled is left out), amount, expected_dispatch_date and dispatch_date.
 */
public class CrmReports {

    static void register(StandInServer s) {
        Store db = s.store;
        s.route("api/user/getmychilddetails", r -> officerTargets(db, r));
        s.route("api/user/getorderdetailreportforsrlevel", r -> srOrders(db, r));
        s.route("api/user/getorderdetailreport", r -> orderReport(db, r));
        s.route("api/user/deleteorderlist", r -> deleteOrders(db, r));
        s.route("api/user/getproductwiseofficerreport", r -> officerCalls(db, r));
        s.route("api/user/getsampledetail", r -> samples(db, r));
        s.route("api/user/getgiftdetail", r -> gifts(db, r));
    }

    // ---- people ----

    static JSONObject employee(Store db, String empId) {
        return empId.isEmpty() ? null : db.first("users", "emp_id", empId);
    }

    static List<JSONObject> directReports(Store db, JSONObject manager) {
        return db.where("users", "reporting_manager", manager.optString("emp_id"), "status", "approved");
    }

    /** The employee and everyone below him, at any depth. */
    static Set<String> team(Store db, JSONObject user) {
        Set<String> ids = new LinkedHashSet<>();
        List<JSONObject> next = new ArrayList<>(List.of(user));
        while (!next.isEmpty()) {
            JSONObject e = next.remove(0);
            if (ids.add(e.optString("emp_id"))) next.addAll(directReports(db, e));
        }
        return ids;
    }

    /** The head office's tkc id of the employee's office. */
    static String organisation(Store db, JSONObject user) {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        return office == null ? "" : Accounts.head(db, office).optString("tkc_id");
    }

    /** A tkc id sent with a report must be the employee's organisation. */
    static boolean sameOrganisation(Store db, JSONObject user, StandInServer.Request r) {
        return !r.has("tkc_id") || r.p("tkc_id").replaceAll("\\D", "").equals(organisation(db, user));
    }

    // ---- dates and numbers ----

    /** A date as the screens send it ("2026-3-5" or "2026-03-05") in yyyy-MM-dd, or null. */
    static String day(String text) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d", Locale.US);
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(text.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** "yyyy-MM" of a year and month (1-12) as sent, or null. */
    static String month(String year, String month) {
        try {
            int y = Integer.parseInt(year.trim()), m = Integer.parseInt(month.trim());
            return m < 1 || m > 12 || y < 1900 ? null : String.format(Locale.US, "%04d-%02d", y, m);
        } catch (Exception e) {
            return null;
        }
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.2f", value);
    }

    // ---- orders ----

    static String orderId(JSONObject order) {
        return order.optString("order_id", order.optString("id"));
    }

    /** When the order was placed: created_at, or its order_date at midnight. */
    static String orderTime(JSONObject order) {
        String at = order.optString("created_at");
        if (at.length() >= 19) return at.substring(0, 19);
        String date = order.optString("order_date", at);
        return date.length() >= 10 ? date.substring(0, 10) + " 00:00:00" : date;
    }

    static String orderDay(JSONObject order) {
        String at = orderTime(order);
        return at.length() >= 10 ? at.substring(0, 10) : "";
    }

    static boolean counted(JSONObject order) {
        return !"C".equals(order.optString("order_status"));
    }

    static List<JSONObject> ordersOf(Store db, Set<String> empIds) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : db.all("orders")) if (empIds.contains(o.optString("emp_id")) && counted(o)) list.add(o);
        return list;
    }

    static JSONObject customer(Store db, String id) {
        return id.isEmpty() ? null : db.first("customers", "id", id);
    }

    static String customerPhoto(Store db, JSONObject c) {
        return c == null || c.optString("photo").isEmpty() ? "" : db.baseUrl + "images/" + c.optString("photo") + ".png";
    }

    /** A full date and time, or "" for none ("yyyy-MM-dd" alone is taken at midnight). */
    static String dateTime(String value) {
        if (value.length() >= 19) return value.substring(0, 19);
        return value.length() == 10 ? value + " 00:00:00" : "";
    }

    // ---- 1. officers' monthly targets ----

    /** What the employee and his team ordered in the month ("yyyy-MM"). */
    static double achieved(Store db, JSONObject e, String month) {
        double sum = 0;
        for (JSONObject o : ordersOf(db, team(db, e))) if (orderTime(o).startsWith(month)) sum += amount(o.optString("amount"));
        return sum;
    }

    static double target(Store db, JSONObject e, String month) {
        double target = 0;
        for (JSONObject t : db.where("crm_targets", "emp_id", e.optString("emp_id"))) {
            if (t.optString("month").startsWith(month)) target = amount(t.optString("target"));
        }
        return target;
    }

    /** The days of the month still to work, today included (all of a future month, one for a past one). */
    static int daysLeft(String month) {
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(5, 7)) - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        String today = Store.today();
        if (today.startsWith(month)) return days - Integer.parseInt(today.substring(8, 10)) + 1;
        return today.compareTo(month) < 0 ? days : 1;
    }

    /** Code-less report: each officer right below parent_id with his month's target, what he and his team achieved, the balance and the balance a day. */
    static JSONObject officerTargets(Store db, StandInServer.Request r) throws Exception {
        JSONObject parent = employee(db, r.p("parent_id"));
        if (parent == null || !sameOrganisation(db, parent, r)) return fail("No such user");
        String month = month(r.p("year"), r.p("month"));
        if (month == null) return fail("Choose a month");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : directReports(db, parent)) {
            double target = target(db, e, month), achieved = achieved(db, e, month);
            double balance = Math.max(target - achieved, 0);
            list.add(new JSONObject().put("empid", e.optString("emp_id")).put("fname", Accounts.fullName(e))
                    .put("mobile_one", e.optString("mobile_one")).put("target", money(target))
                    .put("achieve_target", money(achieved)).put("balance", money(balance))
                    .put("per_day_avg", money(Math.ceil(balance / daysLeft(month))))
                    .put("design_name", e.optString("designation_name")).put("designation_id", e.optString("designation_id")));
        }
        if (list.isEmpty()) return fail("No officer reports to " + Accounts.fullName(parent));
        return ok("response", list);
    }

    // ---- 2. an SR's orders of a month ----

    static JSONObject srOrders(Store db, StandInServer.Request r) throws Exception {
        JSONObject e = employee(db, r.p("empid"));
        if (e == null) return fail("No such user");
        String month = month(r.p("year"), r.p("month"));
        if (month == null) return fail("Choose a month");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersOf(db, Set.of(e.optString("emp_id")))) {
            if (!orderTime(o).startsWith(month)) continue;
            JSONObject c = customer(db, o.optString("cust_id"));
            list.add(new JSONObject().put("order_id", orderId(o)).put("customer_id", o.optString("cust_id"))
                    .put("created_at", orderTime(o)).put("order_status", o.optString("order_status"))
                    .put("dispatch_date", dateTime(o.optString("dispatch_date"))).put("name", c == null ? "" : c.optString("name"))
                    .put("mobile", c == null ? "" : c.optString("mobile")).put("tot_amt", money(amount(o.optString("amount")))));
        }
        if (list.isEmpty()) return fail("No order of " + Accounts.fullName(e) + " in this month");
        list.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        return ok("response", list);
    }

    // ---- 3. the order report and deleting pending orders ----

    /** The first visit of the employee at the customer on the order's day, or null. */
    static JSONObject visitOf(Store db, JSONObject order) {
        String date = orderDay(order);
        if (date.isEmpty()) return null;
        for (JSONObject v : db.where("visits", "emp_id", order.optString("emp_id"), "cust_id", order.optString("cust_id"))) {
            if (v.optString("visit_in").startsWith(date)) return v;
        }
        return null;
    }

    /**
     * The orders of the employee and his team placed in the dates, and the visits that took no
     * order (status "V"); status "" or "A" is all, else P, H, D or V.
     */
    static JSONObject orderReport(Store db, StandInServer.Request r) throws Exception {
        JSONObject e = employee(db, r.p("empid"));
        if (e == null) return fail("No such user");
        String from = day(r.p("fromdate")), to = day(r.p("todate"));
        if (from == null || to == null) return fail("Please Select Date Range");
        if (from.compareTo(to) > 0) return fail("The start date is after the end date");
        String status = r.p("status").toUpperCase(Locale.ROOT);
        boolean all = status.isEmpty() || status.equals("A");
        if (!all && !List.of("P", "H", "D", "V").contains(status)) return fail("Unknown order status " + status);
        Set<String> team = team(db, e);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersOf(db, team)) {
            String day = orderDay(o);
            if (day.isEmpty() || day.compareTo(from) < 0 || day.compareTo(to) > 0 || (!all && !status.equals(o.optString("order_status")))) continue;
            JSONObject c = customer(db, o.optString("cust_id"));
            JSONObject visit = visitOf(db, o);
            String dispatch = dateTime(o.optString("dispatch_date"));
            list.add(new JSONObject().put("order_id", orderId(o)).put("customer_id", o.optString("cust_id"))
                    .put("created_at", orderTime(o)).put("order_status", o.optString("order_status"))
                    .put("dispatch_date", dispatch.isEmpty() ? "NA" : dispatch).put("name", c == null ? "" : c.optString("name"))
                    .put("mobile", c == null ? "" : c.optString("mobile")).put("cust_image", customerPhoto(db, c))
                    .put("visit_date", visit == null ? "" : visit.optString("visit_in")));
        }
        if (all || status.equals("V")) {
            for (JSONObject v : db.all("visits")) {
                String day = v.optString("visit_in");
                if (!team.contains(v.optString("emp_id")) || !"1".equals(v.optString("visit_only")) || day.length() < 10
                        || day.substring(0, 10).compareTo(from) < 0 || day.substring(0, 10).compareTo(to) > 0) {
                    continue;
                }
                JSONObject c = customer(db, v.optString("cust_id"));
                list.add(new JSONObject().put("order_id", v.optString("id")).put("customer_id", v.optString("cust_id"))
                        .put("created_at", dateTime(day)).put("order_status", "V").put("dispatch_date", "NA")
                        .put("name", c == null ? "" : c.optString("name")).put("mobile", c == null ? "" : c.optString("mobile"))
                        .put("cust_image", v.optString("photo")).put("visit_date", dateTime(day)));
            }
        }
        if (list.isEmpty()) return fail("No Record Found");
        list.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        return ok("response", list);
    }

    /** orderidlist: [{orderid}]; only pending orders of the employee's team go, with their lines. */
    static JSONObject deleteOrders(Store db, StandInServer.Request r) throws Exception {
        JSONObject e = employee(db, r.p("empid"));
        if (e == null) return fail("No such user");
        JSONArray ids;
        try {
            ids = new JSONArray(r.p("orderidlist"));
        } catch (Exception ex) {
            return fail("Select the orders to delete");
        }
        if (ids.length() == 0) return fail("Select the orders to delete");
        Set<String> team = team(db, e);
        List<JSONObject> gone = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getJSONObject(i).optString("orderid");
            JSONObject order = null;
            for (JSONObject o : db.all("orders")) if (orderId(o).equals(id) && team.contains(o.optString("emp_id"))) order = o;
            if (order == null) return fail("No such order: " + id);
            if (!"P".equals(order.optString("order_status"))) return fail("Order " + id + " is not pending; only pending orders can be deleted");
            if (!gone.contains(order)) gone.add(order);
        }
        for (JSONObject order : gone) {
            db.delete("order_items", "order_id", orderId(order));
            db.delete("orders", "id", order.optString("id"));
        }
        return ok("message", gone.size() == 1 ? "Order deleted" : gone.size() + " orders deleted");
    }

    // ---- 4. calls and visits by officer ----

    static boolean within(String time, String from, String to) {
        if (time.length() < 10) return false;
        String day = time.substring(0, 10);
        return day.compareTo(from) >= 0 && day.compareTo(to) <= 0;
    }

    /**
     * Each officer right below parent_id with the calls (visits) that he and his team made in the
     * dates: all calls, productive calls (the customer ordered from him that day) and visits that
     * took no order.
     */
    static JSONObject officerCalls(Store db, StandInServer.Request r) throws Exception {
        JSONObject parent = employee(db, r.p("parent_id"));
        if (parent == null || !sameOrganisation(db, parent, r)) return fail("No such user");
        String from = day(r.p("from_date")), to = day(r.p("to_date"));
        if (from == null || to == null) return fail("Please Select Date Range");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : directReports(db, parent)) {
            Set<String> team = team(db, e);
            int total = 0, productive = 0, visitOnly = 0;
            for (JSONObject v : db.all("visits")) {
                if (!team.contains(v.optString("emp_id")) || !within(v.optString("visit_in"), from, to)) continue;
                total++;
                if ("1".equals(v.optString("visit_only"))) visitOnly++;
                String date = v.optString("visit_in").substring(0, 10);
                for (JSONObject o : db.where("orders", "emp_id", v.optString("emp_id"), "cust_id", v.optString("cust_id"))) {
                    if (counted(o) && orderDay(o).equals(date)) {
                        productive++;
                        break;
                    }
                }
            }
            list.add(new JSONObject().put("empid", e.optString("emp_id")).put("fname", Accounts.fullName(e))
                    .put("mobile_one", e.optString("mobile_one")).put("total_call", String.valueOf(total))
                    .put("productive_call", String.valueOf(productive)).put("visit_count", String.valueOf(visitOnly))
                    .put("design_name", e.optString("designation_name")).put("designation_id", e.optString("designation_id")));
        }
        if (list.isEmpty()) return fail("No officer reports to " + Accounts.fullName(parent));
        return ok("response", list);
    }

    // ---- 5. samples and gifts ----

    /** The user (by user_id) and the dates, or a refusal. */
    static Object[] byUserAndDates(Store db, StandInServer.Request r) {
        JSONObject user = r.has("user_id") ? db.first("users", "user_id", r.p("user_id")) : null;
        if (user == null) return new Object[]{fail("No such user")};
        String from = day(r.p("from_date")), to = day(r.p("to_date"));
        if (from == null || to == null) return new Object[]{fail("Please Select Date Range")};
        return new Object[]{null, team(db, user), from, to};
    }

    @SuppressWarnings("unchecked")
    static JSONObject samples(Store db, StandInServer.Request r) throws Exception {
        Object[] q = byUserAndDates(db, r);
        if (q[0] != null) return (JSONObject) q[0];
        Set<String> team = (Set<String>) q[1];
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : db.all("sample_visits")) {
            if (!team.contains(s.optString("emp_id")) || !within(s.optString("created_at"), (String) q[2], (String) q[3])) continue;
            JSONObject c = customer(db, s.optString("cust_id"));
            JSONObject product = db.first("products", "id", s.optString("item_id"));
            JSONObject company = db.first("companies", "id", s.optString("company_id"));
            list.add(new JSONObject().put("scust_id", s.optString("cust_id")).put("scust_name", c == null ? "" : c.optString("name"))
                    .put("scust_mobile", c == null ? "" : c.optString("mobile")).put("sitem_id", s.optString("item_id"))
                    .put("scompany_id", s.optString("company_id")).put("scompany_name", company == null ? "" : company.optString("name"))
                    .put("sitem_name", product == null ? "" : product.optString("name")).put("squantity", s.optString("qty"))
                    .put("sdispatchdate", dateTime(s.optString("created_at"))));
        }
        if (list.isEmpty()) return fail("No sample given in these dates");
        list.sort((a, b) -> b.optString("sdispatchdate").compareTo(a.optString("sdispatchdate")));
        return ok("record", list);
    }

    @SuppressWarnings("unchecked")
    static JSONObject gifts(Store db, StandInServer.Request r) throws Exception {
        Object[] q = byUserAndDates(db, r);
        if (q[0] != null) return (JSONObject) q[0];
        Set<String> team = (Set<String>) q[1];
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : db.all("gift_visits")) {
            if (!team.contains(g.optString("emp_id")) || !within(g.optString("created_at"), (String) q[2], (String) q[3])) continue;
            JSONObject c = customer(db, g.optString("cust_id"));
            list.add(new JSONObject().put("cust_id", g.optString("cust_id")).put("cust_name", c == null ? "" : c.optString("name"))
                    .put("giftdispatch_date", dateTime(g.optString("created_at"))).put("cust_mobile", c == null ? "" : c.optString("mobile"))
                    .put("giftdetail", g.optString("gift")).put("giftquantity", g.optString("qty", "1")));
        }
        if (list.isEmpty()) return fail("No gift given in these dates");
        list.sort((a, b) -> b.optString("giftdispatch_date").compareTo(a.optString("giftdispatch_date")));
        return ok("record", list);
    }
}
