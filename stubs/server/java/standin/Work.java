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

/**
 * Stand-in endpoints of the work area: broadcasts (standard and free-text) to everyone, a branch or
 * one employee, the company's office and employee lists, targets, tasks and route plans with their
 * remarks and photos, help-desk complaints, the tour programme with its expenses and the project
 * monitor. Seed rows: data/work.json.
 */
public class Work {

    static void register(StandInServer s) {
        Store db = s.store;
        db.addDataFile("work.json");
        // broadcasts
        s.route("api/user/getstandardnotification", r -> ok("notification_type", standardTexts(db)));
        s.route("api/user/submitnotification", r -> broadcast(db, r, "all"));
        s.route("api/user/submitnotificationcategorywise", r -> broadcast(db, r, r.p("category")));
        // the company's offices and employees (codes 54 and 37)
        s.route("api/user/getbranchofficelist", r -> branchOffices(db, r));
        s.route("api/user/getofficeemployeelist", r -> officeEmployees(db, r));
        // targets, tasks and routes
        s.route("api/user/gettargetlist", r -> targets(db, r));
        s.route("api/user/gettasklist", r -> items(db, r, TASKS));
        s.route("api/user/getroutelist", r -> items(db, r, ROUTES));
        s.route("api/user/submittaskremark", r -> remark(db, r, TASKS));
        s.route("api/user/submitrouteremark", r -> remark(db, r, ROUTES));
        s.route("api/user/gettaskhistory", r -> history(db, r, TASKS));
        s.route("api/user/getroutehistory", r -> history(db, r, ROUTES));
        // help desk
        s.route("api/get-master/getcomplainreason", r -> ok("response", reasons(db)));
        s.route("api/user/submitcomplain", r -> complain(db, r));
        // tour programme and expenses
        s.route("api/user/getexpensemaster", r -> ok("record", expenseMaster(db)));
        s.route("api/user/submitexpense", r -> submitExpense(db, r));
        s.route("api/user/getmypharmaexpensedetail", r -> expenses(db, r));
        s.route("api/user/gettourplanofthemonth", r -> tourPlans(db, r));
        s.route("api/user/tourprogrammeentry", r -> tourEntry(db, r));
        s.route("api/user/updatetourprogram", r -> tourUpdate(db, r));
        // project monitor
        s.route("api/user/getprojectandemployeelist", r -> projectsAndEmployees(db, r));
        s.route("api/user/getworkingprojectdetail", r -> projectWork(db, r));
    }

    // ---- the company: offices and people ----

    /** The offices of the user's company (same TKC id), head office first. */
    static List<JSONObject> companyOffices(Store db, JSONObject user) {
        JSONObject office = Accounts.office(db, user.optString("office_id"));
        List<JSONObject> list = db.where("offices", "tkc_id", office.optString("tkc_id"));
        list.sort(Comparator.comparing(o -> o.optString("parent_id").isEmpty() ? 0 : 1));
        return list;
    }

    static boolean inCompany(Store db, JSONObject user, String officeId) {
        for (JSONObject o : companyOffices(db, user)) {
            if (o.optString("id").equals(officeId)) return true;
        }
        return false;
    }

    static List<JSONObject> companyUsers(Store db, JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : companyOffices(db, user)) list.addAll(db.where("users", "office_id", o.optString("id"), "status", "approved"));
        return list;
    }

    /** Code 54: the company's offices. */
    static JSONObject branchOffices(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : companyOffices(db, user)) {
            list.add(new JSONObject().put("name", o.optString("ofc_name")).put("ofc_id", o.optString("id"))
                    .put("ofc_time_kmp_id", o.optString("tkc_id")));
        }
        return ok("office_list", list);
    }

    /** Code 37: the approved employees of the user's office and of its branches. */
    static JSONObject officeEmployees(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String own = user.optString("office_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : companyOffices(db, user)) {
            if (!o.optString("id").equals(own) && !o.optString("parent_id").equals(own)) continue;
            for (JSONObject e : db.where("users", "office_id", o.optString("id"), "status", "approved")) {
                list.add(new JSONObject().put("employeeName", Accounts.fullName(e)).put("mobile_one", e.optString("mobile_one"))
                        .put("profilePic", Accounts.photoUrl(db, e)).put("empid", e.optString("emp_id"))
                        .put("ofc_name", o.optString("ofc_name")));
            }
        }
        if (list.isEmpty()) return fail("No employee found");
        return ok("employee_list", list);
    }

    // ---- broadcasts ----

    static List<JSONObject> standardTexts(Store db) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : db.all("notification_types")) list.add(pick(n, "id", "notification_text"));
        return list;
    }

    /**
     * Codes 46 (to everyone) and 57 (category "branch" with ofc_id, or "employee" with
     * employee_mobile, which is the employee's mobile or emp id). Only an admin of the company that
     * the TKC id names may send; each receiver gets a row in "notifications".
     */
    static JSONObject broadcast(Store db, StandInServer.Request r, String category) throws Exception {
        JSONObject sender = Accounts.user(db, r);
        if (sender == null) return fail("No such user");
        if (!"1".equals(sender.optString("isAdmin"))) return fail("Only an admin can send a broadcast");
        JSONObject office = Accounts.office(db, sender.optString("office_id"));
        if (!r.p("tkc_id").replaceAll("\\D", "").equals(office.optString("tkc_id"))) return fail("This company is not yours");
        String message = r.p("message");
        if (message.isEmpty()) return fail("Enter the message");
        List<JSONObject> to = new ArrayList<>();
        String target = "";
        if (category.equals("all")) {
            to.addAll(companyUsers(db, sender));
        } else if (category.equals("branch")) {
            target = r.p("ofc_id");
            if (!inCompany(db, sender, target)) return fail("Select a branch");
            to.addAll(db.where("users", "office_id", target, "status", "approved"));
        } else if (category.equals("employee")) {
            target = r.p("employee_mobile");
            for (JSONObject e : companyUsers(db, sender)) {
                if (!target.isEmpty() && (target.equals(e.optString("mobile_one")) || target.equals(e.optString("emp_id")))) to.add(e);
            }
            if (to.isEmpty()) return fail("Select an employee from the list");
        } else {
            return fail("Choose whom to send the message to");
        }
        to.removeIf(e -> e.optString("emp_id").equals(sender.optString("emp_id")));
        if (to.isEmpty()) return fail("There is no employee to send the message to");
        JSONObject sent = db.insert("broadcasts", new JSONObject().put("sender_emp_id", sender.optString("emp_id"))
                .put("office_id", office.optString("id")).put("category", category).put("target", target)
                .put("message", message).put("date", Store.now()).put("receivers", String.valueOf(to.size())));
        for (JSONObject e : to) {
            Home.notify(db, e.optString("emp_id"), sender.optString("emp_id"), "broadcast", message)
                    .put("broadcast_id", sent.optString("id"));
        }
        return ok("message", "Message sent to " + to.size() + (to.size() == 1 ? " employee" : " employees"));
    }

    // ---- targets ----

    /**
     * Code 72: the employee's targets of the running month, quarter and year, summed per period
     * (the date of a target row is any day of its period).
     */
    static JSONObject targets(Store db, StandInServer.Request r) throws Exception {
        String empId = r.p("emp_id");
        if (db.first("users", "emp_id", empId) == null) return fail("No such employee");
        String today = Store.today();
        String[] periods = {"month", "quarter", "year"};
        String[] keys = {"month", "quatly", "yearly"};
        JSONObject row = new JSONObject();
        boolean any = false;
        for (int p = 0; p < periods.length; p++) {
            double qty = 0, amt = 0;
            List<String> remarks = new ArrayList<>();
            boolean found = false;
            for (JSONObject t : db.where("targets", "emp_id", empId, "period", periods[p])) {
                String d = t.optString("date");
                boolean current = d.length() >= 7 && d.substring(0, 4).equals(today.substring(0, 4))
                        && (periods[p].equals("year")
                        || periods[p].equals("month") && d.substring(5, 7).equals(today.substring(5, 7))
                        || periods[p].equals("quarter") && quarter(d) == quarter(today));
                if (!current) continue;
                found = true;
                qty += number(t.optString("qty"));
                amt += number(t.optString("amt"));
                if (!t.optString("remark").isEmpty()) remarks.add(t.optString("remark"));
            }
            any |= found;
            row.put(keys[p] + "_qty", found && qty != 0 ? money(qty) : "").put(keys[p] + "_amt", found && amt != 0 ? money(amt) : "")
                    .put(keys[p] + "_remark", String.join("; ", remarks));
        }
        if (!any) return fail("No target has been set for you yet");
        return ok("result", new JSONArray().put(row));
    }

    static int quarter(String date) {
        return (Integer.parseInt(date.substring(5, 7)) - 1) / 3;
    }

    static double number(String s) {
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.US, "%.2f", v);
    }

    // ---- tasks and route plans ----

    /** What tasks and route plans have in common: their tables, names and reply keys. */
    static final class Kind {
        final String table, remarks, idParam, textKey, name;

        Kind(String table, String remarks, String idParam, String textKey, String name) {
            this.table = table;
            this.remarks = remarks;
            this.idParam = idParam;
            this.textKey = textKey;
            this.name = name;
        }
    }

    static final Kind TASKS = new Kind("tasks", "task_remarks", "task_id", "task", "task");
    static final Kind ROUTES = new Kind("route_plans", "route_remarks", "route_id", "route", "route");

    /** Codes 73 and 75: the employee's open ("0") or completed ("1") items. */
    static JSONObject items(Store db, StandInServer.Request r, Kind kind) throws Exception {
        String empId = r.p("emp_id");
        if (db.first("users", "emp_id", empId) == null) return fail("No such employee");
        boolean done = "1".equals(r.p("complete_status"));
        List<JSONObject> rows = db.where(kind.table, "emp_id", empId, "complete_status", done ? "1" : "0");
        Comparator<JSONObject> byDate = Comparator.comparing(t -> t.optString("date"));
        rows.sort(done ? byDate.reversed() : byDate);
        if (rows.isEmpty()) return fail(done ? "No completed " + kind.name + " yet" : "No pending " + kind.name);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : rows) list.add(pick(t, "id", "date").put(kind.textKey, t.optString(kind.textKey)));
        return ok("result", list);
    }

    /**
     * Codes 84 and 85: a remark on one of the employee's open items, with up to 4 photos (JSON
     * [{image: base64}]); complete_status "1" closes the item.
     */
    static JSONObject remark(Store db, StandInServer.Request r, Kind kind) throws Exception {
        String empId = r.p("emp_id");
        JSONObject item = db.first(kind.table, "id", r.p(kind.idParam));
        if (item == null || !item.optString("emp_id").equals(empId)) return fail("No such " + kind.name);
        if ("1".equals(item.optString("complete_status"))) return fail("This " + kind.name + " is already complete");
        if (r.p("remark").isEmpty()) return fail("Enter a remark");
        List<String> photos = new ArrayList<>();
        JSONArray images = r.p("images").isEmpty() ? new JSONArray() : new JSONArray(r.p("images"));
        for (int i = 0; i < images.length(); i++) {
            String image = images.getJSONObject(i).optString("image");
            if (image.isEmpty()) continue;
            if (!isImage(image)) return fail("A photo could not be read");
            photos.add(image);
        }
        if (photos.size() > 4) return fail("You can add at most 4 photos");
        String id = db.newId();
        JSONObject row = new JSONObject().put("id", id).put(kind.idParam, item.optString("id")).put("emp_id", empId)
                .put("remark", r.p("remark")).put("created_at", Store.now())
                .put("remark_image", isImage(r.p("remark_image")) ? photo(db, kind.name + "-" + id + "-0") : "")
                .put("complete_status", "1".equals(r.p("complete_status")) ? "1" : "0");
        String[] keys = {"image_one", "image_two", "image_three", "image_four"};
        for (int i = 0; i < keys.length; i++) {
            row.put(keys[i], i < photos.size() ? photo(db, kind.name + "-" + id + "-" + (i + 1)) : "");
        }
        row.put("photos", String.valueOf(photos.size()));
        db.insert(kind.remarks, row);
        if ("1".equals(row.getString("complete_status"))) {
            item.put("complete_status", "1").put("completed_date", Store.today());
            return ok("message", "The " + kind.name + " is marked complete");
        }
        return ok("message", "Your remark is saved");
    }

    /** Codes 92 and 93: the remarks of one of the employee's items, newest first. */
    static JSONObject history(Store db, StandInServer.Request r, Kind kind) throws Exception {
        JSONObject item = db.first(kind.table, "id", r.p(kind.idParam));
        if (item == null || !item.optString("emp_id").equals(r.p("emp_id"))) return fail("No such " + kind.name);
        List<JSONObject> rows = db.where(kind.remarks, kind.idParam, item.optString("id"));
        rows.sort(Comparator.comparing((JSONObject t) -> t.optString("created_at")).thenComparing(t -> Long.parseLong(t.optString("id"))).reversed());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : rows) {
            list.add(pick(t, "id", "remark_image", "remark", "created_at", "image_one", "image_two", "image_three", "image_four"));
        }
        return ok("result", list);
    }

    static boolean isImage(String base64) {
        if (base64.isEmpty()) return false;
        try {
            return Base64.getMimeDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    static String photo(Store db, String name) {
        return db.baseUrl + "images/" + name + ".png";
    }

    // ---- help desk complaints ----

    static List<JSONObject> reasons(Store db) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : db.all("complaint_reasons")) list.add(pick(c, "id", "reason"));
        return list;
    }

    /** Code 23: registers a complaint and answers its number. */
    static JSONObject complain(Store db, StandInServer.Request r) throws Exception {
        if (r.p("name").isEmpty()) return fail("Enter your name");
        if (!r.p("mobile_number").matches("\\d{10}")) return fail("Enter a valid 10-digit mobile number");
        JSONObject reason = db.first("complaint_reasons", "id", r.p("reason_id"));
        if (reason == null) return fail("Select a complaint reason");
        if (r.p("remark").isEmpty()) return fail("Enter the remark");
        if (!r.p("image").isEmpty() && !isImage(r.p("image"))) return fail("The photo could not be read");
        String today = Store.today();
        int count = 0;
        for (JSONObject c : db.all("complaints")) if (c.optString("date").startsWith(today)) count++;
        String number = "CMP" + today.replace("-", "") + String.format("%03d", count + 1);
        JSONObject user = Accounts.user(db, r);
        JSONObject row = new JSONObject().put("complain_number", number).put("name", r.p("name"))
                .put("mobile", r.p("mobile_number")).put("reason_id", reason.optString("id")).put("reason", reason.optString("reason"))
                .put("remark", r.p("remark")).put("device_id", r.p("device_id")).put("date", Store.now()).put("status", "open")
                .put("emp_id", user == null ? "" : user.optString("emp_id"))
                .put("office_id", user == null ? "" : user.optString("office_id"));
        row = db.insert("complaints", row);
        row.put("photo", r.p("image").isEmpty() ? "" : photo(db, "complaint-" + row.optString("id")));
        return ok("message", "Your complaint is registered", "complain_number", number);
    }

    // ---- tour programme and expenses ----

    /** TA: the rate per km; DA: the daily amount; other titles with money "0": other expenses; the rest: HEO allowances. */
    static List<JSONObject> expenseMaster(Store db) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.all("expense_master")) list.add(pick(e, "id", "allowance_title", "allowance_money"));
        return list;
    }

    static JSONObject master(Store db, String title) {
        return db.first("expense_master", "allowance_title", title);
    }

    static boolean isHeo(JSONObject e) {
        String t = e.optString("allowance_title");
        return !t.equals("TA") && !t.equals("DA") && !e.optString("allowance_money").equals("0");
    }

    static String shown(String date) {
        return date.length() == 10 ? date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4) : date;
    }

    static JSONObject expenseFail(String message) {
        return reply("false", "msg", message, "message", message);
    }

    /**
     * Code 121: the expense of one tour day (the tour plan's day, or today's when no tour id comes):
     * TA = the master's rate x distance, the DA, one HEO allowance and other expenses with photos.
     * One entry a day; the plan becomes visited.
     */
    static JSONObject submitExpense(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return expenseFail("No such user");
        String empId = user.optString("emp_id");
        String today = Store.today();
        JSONObject plan;
        if (!r.p("tour_id").isEmpty()) {
            plan = db.first("tour_plans", "id", r.p("tour_id"), "emp_id", empId, "status", "active");
            if (plan == null) return expenseFail("No such tour program");
        } else {
            plan = db.first("tour_plans", "emp_id", empId, "work_date", today, "status", "active");
        }
        String date = plan == null ? today : plan.optString("work_date");
        if (date.compareTo(today) > 0) return expenseFail("The expense of " + shown(date) + " can be entered from that day on");
        if (r.p("from").isEmpty() || r.p("to").isEmpty()) return expenseFail("Enter where you travelled from and to");
        double distance;
        try {
            distance = Double.parseDouble(r.p("distance"));
        } catch (NumberFormatException e) {
            return expenseFail("Enter the distance in km");
        }
        if (distance < 0) return expenseFail("Enter the distance in km");
        if (db.first("tour_expenses", "emp_id", empId, "work_date", date) != null) {
            return expenseFail("The expense of " + shown(date) + " is already entered");
        }
        JSONObject ta = master(db, "TA");
        double ta_amount = number(ta == null ? "0" : ta.optString("allowance_money")) * distance;
        double da;
        try {
            da = r.p("da").isEmpty() ? 0 : Double.parseDouble(r.p("da"));
        } catch (NumberFormatException e) {
            return expenseFail("Enter the DA as an amount");
        }
        JSONObject heo = null;
        if (!r.p("heo_expense_id").isEmpty() && !r.p("heo_expense_id").equals("0")) {
            heo = db.first("expense_master", "id", r.p("heo_expense_id"));
            if (heo == null || !isHeo(heo)) return expenseFail("Choose the HEO allowance");
        }
        JSONArray others = new JSONArray();
        JSONArray sent = r.p("other_expense").isEmpty() ? new JSONArray() : new JSONArray(r.p("other_expense"));
        double otherTotal = 0;
        String id = db.newId();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject o = sent.getJSONObject(i);
            JSONObject type = db.first("expense_master", "id", o.optString("expense_id"));
            if (type == null || isHeo(type) || type.optString("allowance_title").equals("TA")) {
                return expenseFail("Choose the kind of each other expense");
            }
            double money = number(o.optString("expense_money"));
            if (money <= 0) return expenseFail("Enter the amount of " + type.optString("allowance_title"));
            String image = o.optString("expense_image");
            if (!image.isEmpty() && !isImage(image)) return expenseFail("A photo could not be read");
            otherTotal += money;
            others.put(new JSONObject().put("expense_id", type.optString("id")).put("expense_name", type.optString("allowance_title"))
                    .put("expense_money", money(money)).put("expense_desc", o.optString("expense_desc"))
                    .put("expense_image", image.isEmpty() ? "" : photo(db, "expense-" + id + "-" + (i + 1))));
        }
        double heoMoney = heo == null ? 0 : number(heo.optString("allowance_money"));
        double total = ta_amount + da + heoMoney + otherTotal;
        db.insert("tour_expenses", new JSONObject().put("id", id).put("emp_id", empId)
                .put("tour_id", plan == null ? "" : plan.optString("id")).put("work_date", date)
                .put("town_name", plan == null ? "" : plan.optString("town_name")).put("from", r.p("from")).put("to", r.p("to"))
                .put("distance", money(distance)).put("total_amount", money(ta_amount)).put("da", money(da))
                .put("heo_expense_id", heo == null ? "" : heo.optString("id"))
                .put("heo_expense_title", heo == null ? "" : heo.optString("allowance_title"))
                .put("heo_expense_money", money(heoMoney)).put("doctors_called", r.p("doctors_called"))
                .put("worked_with", r.p("worked_with")).put("other_expense", others).put("grand_total", money(total))
                .put("created_at", Store.now()));
        if (plan != null) plan.put("isVisited", "1");
        String message = "Expense of " + shown(date) + " saved: Rs. " + money(total);
        return ok("msg", message, "message", message);
    }

    /** The employee's expenses of one day (date) or of a month (tour_month_year, yyyy-MM). */
    static JSONObject expenses(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String date = r.p("date");
        String month = r.p("tour_month_year");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : db.where("tour_expenses", "emp_id", user.optString("emp_id"))) {
            String day = e.optString("work_date");
            if (date.isEmpty() ? day.startsWith(month + "-") : day.equals(date)) {
                list.add(pick(e, "work_date", "town_name", "from", "to", "distance", "total_amount", "da", "heo_expense_title",
                        "heo_expense_money", "worked_with", "doctors_called", "grand_total").put("other_expense", e.getJSONArray("other_expense")));
            }
        }
        list.sort(Comparator.comparing(e -> e.optString("work_date")));
        if (list.isEmpty()) return fail("No expense is entered for " + (date.isEmpty() ? "this month" : shown(date)));
        return ok("record", list);
    }

    /** The employee's tour programme of a month (yyyy-MM), cancelled days left out. */
    static JSONObject tourPlans(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : db.where("tour_plans", "emp_id", user.optString("emp_id"), "status", "active")) {
            if (p.optString("work_date").startsWith(r.p("tour_month_year") + "-")) rows.add(p);
        }
        rows.sort(Comparator.comparing(p -> p.optString("work_date")));
        if (rows.isEmpty()) return fail("No tour program in this month");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : rows) {
            list.add(new JSONObject().put("tour_id", p.optString("id")).put("work_date", p.optString("work_date"))
                    .put("town_name_for_tour_programme", p.optString("town_name")).put("isVisited", p.optString("isVisited", "0")));
        }
        return ok("record", list);
    }

    /** A tour programme day: today or later, a town, one a day. */
    static JSONObject tourEntry(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        String date = r.p("tour_date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("Select the day of the tour");
        if (date.compareTo(Store.today()) < 0) return fail("A tour program can't be set for a past day");
        if (r.p("town_name").isEmpty()) return fail("Enter town name for tour program");
        if (db.first("tour_plans", "emp_id", user.optString("emp_id"), "work_date", date, "status", "active") != null) {
            return fail("The tour program of " + shown(date) + " is already set");
        }
        db.insert("tour_plans", new JSONObject().put("emp_id", user.optString("emp_id")).put("work_date", date)
                .put("town_name", r.p("town_name")).put("remark", r.p("remark")).put("created_by", r.p("created_by"))
                .put("status", "active").put("isVisited", "0"));
        return ok("message", "Tour program of " + shown(date) + " saved");
    }

    /** Renames the town of a planned day, or cancels the day (cancel_status "1"), while it is not visited. */
    static JSONObject tourUpdate(Store db, StandInServer.Request r) throws Exception {
        JSONObject plan = db.first("tour_plans", "id", r.p("tour_id"), "status", "active");
        if (plan == null) return fail("No such tour program");
        if ("1".equals(plan.optString("isVisited"))) return fail("A visited tour day can't be changed");
        if ("1".equals(r.p("cancel_status"))) {
            plan.put("status", "cancelled");
            return ok("message", "Tour program of " + shown(plan.optString("work_date")) + " cancelled");
        }
        if (r.p("tour_city").isEmpty()) return fail("Enter town name for tour program");
        plan.put("town_name", r.p("tour_city"));
        return ok("message", "Tour program of " + shown(plan.optString("work_date")) + " updated");
    }

    // ---- project monitor ----

    static JSONObject projectsAndEmployees(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject head = Accounts.head(db, Accounts.office(db, user.optString("office_id")));
        List<JSONObject> projects = new ArrayList<>();
        for (JSONObject p : db.where("projects", "office_id", head.optString("id"))) projects.add(pick(p, "id", "project_name"));
        List<JSONObject> employees = new ArrayList<>();
        for (JSONObject e : companyUsers(db, user)) {
            employees.add(new JSONObject().put("empid", e.optString("emp_id")).put("fname", Accounts.fullName(e)));
        }
        return ok("projects", projects, "employee_list", employees);
    }

    /**
     * The work done on projects between fromDate and toDate (any when empty): an admin
     * (usertype "1") sees the company's, optionally one employee's; others see their own.
     */
    static JSONObject projectWork(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        boolean admin = "1".equals(user.optString("isAdmin")) && "1".equals(r.p("usertype"));
        String who = admin ? r.p("selected_empid") : user.optString("emp_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : companyUsers(db, user)) {
            if (!who.isEmpty() && !who.equals(e.optString("emp_id"))) continue;
            for (JSONObject w : db.where("project_work", "emp_id", e.optString("emp_id"))) {
                String day = w.optString("date");
                if (!r.p("projectId").isEmpty() && !r.p("projectId").equals(w.optString("project_id"))) continue;
                if (!r.p("fromDate").isEmpty() && day.compareTo(r.p("fromDate")) < 0) continue;
                if (!r.p("toDate").isEmpty() && day.compareTo(r.p("toDate")) > 0) continue;
                JSONObject project = db.first("projects", "id", w.optString("project_id"));
                if (project == null) continue;
                double hours = (minutes(w.optString("to")) - minutes(w.optString("from"))) / 60.0;
                list.add(new JSONObject().put("userImage", Accounts.photoUrl(db, e)).put("project_name", project.optString("project_name"))
                        .put("fname", Accounts.fullName(e)).put("totakWorking", money(hours) + " hrs")
                        .put("workingFrom", shown(day) + " " + w.optString("from")).put("workingTo", shown(day) + " " + w.optString("to"))
                        .put("workingStatus", w.optString("status")));
            }
        }
        if (list.isEmpty()) return fail("No project work found");
        return ok("detail", list);
    }

    static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
