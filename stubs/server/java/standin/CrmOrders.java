/*
 * Registers API paths on the server, each mapped to a handler that reads request parameters and
 * reads or writes rows in the server's shared store, which also loads the seed rows of
 * crmorders.json. Most handlers first resolve the user, check refusal where work is recorded, and
 * accept only customers that the CRM customers area shows this user and products of companies
 * sharing the office's TKC id; a failed check returns a fail reply. Lines added through addToCart
 * or updateCartLine sit in cart_items until placeOrder splits the posted lines into one order per
 * company and empties that cart. deliver then raises each order line's delivered_qty, moving the
 * order from "P" to "H" and finally to "D".
 */
package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints of the CRM field work at one customer: the office's CRM modules, the customer
 * and catalogue lists of the visit and order screens, visits with their in and out times, gifts
 * and samples, the cart, placing, editing and tracking orders, collections (cash or cheque) and
 * the delivery of ordered products. Seed rows: data/crmorders.json. Customers, companies, products
 * and item categories are the CRM customers area's tables (Crm.java, crm.json).
 */
public class CrmOrders {

    static void register(StandInServer s) {
        Store db = s.store;
        db.addDataFile("crmorders.json");
        s.route("api/user/getcrmmodulelist", r -> modules(db, r));
        s.route("api/user/getcustomer", r -> customerList(db, r));
        s.route("api/user/getcompanyandproductdetail", r -> catalogue(db, r, false));
        s.route("api/user/getcompanyidwiseitemlist", r -> catalogue(db, r, true));
        // visits
        s.route("api/user/getvisitonlyflag", r -> visitOnlyFlag(db, r));
        s.route("api/user/submitnewvisitdetail", r -> visit(db, r));
        s.route("api/user/updatevisitouttimedetail", r -> visitOut(db, r));
        s.route("api/user/submitgiftvisitdetail", r -> gift(db, r));
        s.route("api/user/submitsamplevisitdetail", r -> samples(db, r));
        // the cart and orders
        s.route("api/user/submitorderdetail", r -> addToCart(db, r));
        s.route("api/user/getorderlist", r -> cart(db, r));
        s.route("api/user/updateorderdetail", r -> updateCartLine(db, r));
        s.route("api/user/getexpecteddate", r -> ok("response", new JSONArray().put(new JSONObject()
                .put("expected_date", defaultDispatchDate(db)))));
        s.route("api/user/updateordersummarydetail", r -> placeOrder(db, r));
        s.route("api/user/getorderlistfortracking", r -> trackingList(db, r));
        // collections
        s.route("api/user/getbankdetail", r -> banks(db, r));
        s.route("api/user/submitcollectiondetail", r -> collection(db, r));
        // delivery
        s.route("api/user/getorderlistfordelivery", r -> deliveryList(db, r));
        s.route("api/user/getproductdeliverydetails", r -> orderLines(db, r));
        s.route("api/user/getproductdeliverydialogdetails", r -> orderLines(db, r));
        s.route("api/user/updateorderdelivery", r -> deliver(db, r));
    }

    // ---- the CRM customers area's tables: customers, companies, products, item categories ----

    static JSONObject customer(Store db, String id) {
        return id.isEmpty() ? null : db.first("customers", "id", id);
    }

    /** The customers an employee works with: as the customers area shows them (his team's and his beats'). */
    static List<JSONObject> customersOf(Store db, JSONObject user) {
        return Crm.visibleCustomers(db, user);
    }

    /** The customer, when it is one of this employee's customers. */
    static JSONObject customerOf(Store db, JSONObject user, String id) {
        JSONObject c = customer(db, id);
        return c != null && customersOf(db, user).contains(c) ? c : null;
    }

    static String customerName(JSONObject c) {
        return c == null ? "" : c.optString("name");
    }

    static String customerMobile(JSONObject c) {
        return c == null ? "" : c.optString("mobile");
    }

    /** The companies whose products the user's company sells (by its TKC id). */
    static List<JSONObject> companiesOf(Store db, JSONObject user) {
        return db.where("companies", "tkc_id", Accounts.office(db, user.optString("office_id")).optString("tkc_id"));
    }

    static JSONObject product(Store db, String id) {
        return id.isEmpty() ? null : db.first("products", "id", id);
    }

    /** Whether the product is one of a company that the user's company sells. */
    static boolean sells(Store db, JSONObject user, JSONObject product) {
        JSONObject company = product == null ? null : company(db, product.optString("company_id"));
        return company != null && companiesOf(db, user).contains(company);
    }

    static JSONObject company(Store db, String id) {
        return id.isEmpty() ? null : db.first("companies", "id", id);
    }

    static String companyName(Store db, String id) {
        JSONObject c = company(db, id);
        return c == null ? "" : c.optString("name");
    }

    // ---- people, offices and checks ----

    static JSONObject userByUserId(Store db, String userId) {
        return userId.isEmpty() ? null : db.first("users", "user_id", userId);
    }

    /** Why this user may not record CRM work now, or null: CRM must be on for the office and its plan not expired. */
    static String refusal(Store db, JSONObject user) throws Exception {
        if (user != null && !"approved".equals(user.optString("status"))) return "No such user";
        return Crm.problem(db, user);
    }

    /** A photo sent as base64 is kept under a name that images/ serves; "" when none came. */
    static String photo(Store db, String base64, String name) {
        if (base64.isEmpty()) return "";
        try {
            Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return "";
        }
        return db.baseUrl + "images/" + name + ".jpg";
    }

    static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A line's amount: quantity times rate less its discount ("0" percent, "1" flat, "2" none). */
    static double lineAmount(double qty, double rate, String discount, String type) {
        double gross = qty * rate;
        double off = number(discount);
        if (Double.isNaN(off) || off <= 0) return gross;
        if ("0".equals(type)) return gross - gross * Math.min(off, 100) / 100;
        if ("1".equals(type)) return Math.max(gross - off, 0);
        return gross;
    }

    // ---- modules and lists ----

    /** The CRM modules that an office has: 1 visits, 2 take order, 3 collection, 4 delivery. */
    static JSONObject modules(Store db, StandInServer.Request r) throws Exception {
        JSONObject office = Accounts.office(db, r.p("ofc_id"));
        if (office == null) return fail("No such office");
        if (!"1".equals(office.optString("crm"))) return fail("CRM is not enabled for this office");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : db.where("crm_modules", "office_id", office.optString("id"))) {
            list.add(pick(m, "module_id", "module_name"));
        }
        list.sort((a, b) -> a.optString("module_id").compareTo(b.optString("module_id")));
        if (list.isEmpty()) return fail("No CRM module set for this office");
        return ok("response", list);
    }

    /** Code 78: the employee's customers, the visit purposes and the customer statuses. */
    static JSONObject customerList(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> customers = new ArrayList<>();
        for (JSONObject c : customersOf(db, user)) {
            customers.add(new JSONObject().put("showValue", customerName(c)).put("mobile", customerMobile(c))
                    .put("customer_id", c.optString("id")).put("latitude", c.optString("latitude"))
                    .put("longitude", c.optString("longitude")));
        }
        customers.sort((a, b) -> a.optString("showValue").compareToIgnoreCase(b.optString("showValue")));
        List<JSONObject> purposes = new ArrayList<>();
        for (JSONObject p : db.all("visit_purposes")) purposes.add(pick(p, "id", "purpose"));
        List<JSONObject> statuses = new ArrayList<>();
        for (JSONObject st : db.all("customer_statuses")) statuses.add(pick(st, "id", "status"));
        return ok("customerList", customers, "customer_purpose", purposes, "customer_status", statuses);
    }

    /**
     * Codes 79 and 81: the companies of the user's company and their products; code 81 (full)
     * adds the logo, prices and categories that the order screens show.
     */
    static JSONObject catalogue(Store db, StandInServer.Request r, boolean full) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        List<JSONObject> companies = new ArrayList<>();
        List<JSONObject> products = new ArrayList<>();
        List<String> categoryIds = new ArrayList<>();
        for (JSONObject c : companiesOf(db, user)) {
            JSONObject company = new JSONObject().put("companyId", c.optString("id")).put("companyName", c.optString("name"));
            if (full) company.put("logo", db.baseUrl + "images/company-" + c.optString("id") + ".png");
            companies.add(company);
            for (JSONObject p : db.where("products", "company_id", c.optString("id"))) {
                JSONObject product = new JSONObject().put("compId", c.optString("id")).put("productName", p.optString("name"))
                        .put("prductId", p.optString("id"));
                if (full) {
                    product.put("company_name", c.optString("name")).put("category", p.optString("category"))
                            .put("MRP", p.optString("mrp")).put("selling_price", p.optString("selling_price"));
                    if (!categoryIds.contains(p.optString("category"))) categoryIds.add(p.optString("category"));
                }
                products.add(product);
            }
        }
        if (companies.isEmpty()) return fail("No company found");
        JSONObject reply = ok("productMaster", companies, "subProductMaster", products);
        if (full) {
            // a product names its category, so the category's name is its id
            List<JSONObject> categories = new ArrayList<>();
            for (String category : categoryIds) {
                if (!category.isEmpty()) categories.add(new JSONObject().put("itemCatId", category).put("name", category));
            }
            reply.put("itemCategory", new JSONArray(categories));
        }
        return reply;
    }

    // ---- visits, gifts and samples ----

    /** countflag "0": the office lets its people record a visit without an order; "1": it does not. */
    static JSONObject visitOnlyFlag(Store db, StandInServer.Request r) throws Exception {
        JSONObject office = Accounts.office(db, r.p("ofc_id"));
        if (office == null) return fail("No such office");
        JSONObject setting = db.first("crm_settings", "office_id", office.optString("id"));
        boolean allowed = setting == null || !"0".equals(setting.optString("visit_only"));
        return ok("record", new JSONArray().put(new JSONObject().put("countflag", allowed ? "0" : "1")));
    }

    /**
     * A visit. The In tap of the visit screen opens it (visit_in, location, address); its Save
     * fills in purpose, status, rating, remark and photo on the same visit. Without visit_in it is a
     * visit-only entry of the order screen, timed now.
     */
    static JSONObject visit(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Select a customer first");
        if (r.has("purpose") && db.first("visit_purposes", "id", r.p("purpose")) == null) return fail("Select the purpose of the visit");
        if (r.has("status") && db.first("customer_statuses", "id", r.p("status")) == null) return fail("Select the customer's status");
        double rating = r.has("rating") ? number(r.p("rating")) : 0;
        if (Double.isNaN(rating) || rating < 0 || rating > 5) return fail("Rating must be from 0 to 5");
        double lat = number(r.p("latitude")), lng = number(r.p("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("Refresh your location");
        String in = r.p("visit_in");
        if (!in.isEmpty() && !in.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return fail("Wrong visit time");
        JSONObject visit = in.isEmpty() ? null
                : db.first("visits", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"), "visit_in", in);
        boolean opened = visit == null;
        if (opened) {
            // the order screen's visit-only entry names no purpose; it is a visit without an order
            boolean visitOnly = in.isEmpty() && !r.has("purpose");
            visit = db.insert("visits", new JSONObject().put("emp_id", user.optString("emp_id"))
                    .put("user_id", user.optString("user_id")).put("office_id", user.optString("office_id"))
                    .put("cust_id", customer.optString("id")).put("visit_in", in.isEmpty() ? Store.now() : in)
                    .put("visit_out", visitOnly ? Store.now() : "").put("visit_only", visitOnly ? "1" : "0")
                    .put("created_at", Store.now()));
        }
        visit.put("latitude", r.p("latitude")).put("longitude", r.p("longitude"));
        for (String[] field : new String[][]{{"purpose", "purpose_id"}, {"status", "status_id"}, {"rating", "rating"},
                {"remark", "remark"}, {"address", "address"}}) {
            if (r.has(field[0]) || !visit.has(field[1])) visit.put(field[1], r.p(field[0]));
        }
        String photo = photo(db, r.p("visit_img"), "visit-" + visit.getString("id"));
        if (!photo.isEmpty() || !visit.has("photo")) visit.put("photo", photo);
        // the customer keeps the status of the last visit (by its name, as the customer screens store it)
        if (r.has("status")) customer.put("cust_status", db.first("customer_statuses", "id", r.p("status")).optString("status"));
        String message = opened && !in.isEmpty() ? "Visit started at " + in.substring(11) : "Visit saved";
        return ok("message", message, "visit_id", visit.getString("id"));
    }

    /** The out time of the visit that the visit screen opened (by user, customer and in time). */
    static JSONObject visitOut(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = userByUserId(db, r.p("user_id"));
        if (user == null) return fail("No such user");
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Select a customer first");
        String in = r.p("visit_in");
        if (!in.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return fail("The visit has not been started");
        JSONObject visit = db.first("visits", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"), "visit_in", in);
        if (visit == null) {
            // the visit was started while the location was not known, so only the app kept its in time
            visit = db.insert("visits", new JSONObject().put("emp_id", user.optString("emp_id"))
                    .put("user_id", user.optString("user_id")).put("office_id", user.optString("office_id"))
                    .put("cust_id", customer.optString("id")).put("visit_in", in).put("visit_only", "0")
                    .put("purpose_id", "").put("status_id", "").put("rating", "").put("remark", "").put("address", "")
                    .put("latitude", "").put("longitude", "").put("photo", "").put("created_at", Store.now()));
        }
        if (!visit.optString("visit_out").isEmpty()) return fail("This visit is already closed");
        if (Store.now().compareTo(in) < 0) return fail("Wrong visit time");
        visit.put("visit_out", Store.now());
        return ok("message", "Visit closed at " + visit.getString("visit_out").substring(11));
    }

    /** The visit now open for this employee at this customer (today, no out time), if any. */
    static String openVisitId(Store db, JSONObject user, JSONObject customer) {
        String found = "";
        for (JSONObject v : db.where("visits", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"), "visit_out", "")) {
            if (v.optString("visit_in").startsWith(Store.today())) found = v.optString("id");
        }
        return found;
    }

    static JSONObject gift(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Select a customer first");
        if (r.p("gift").isEmpty()) return fail("Please enter gift detail");
        db.insert("gift_visits", new JSONObject().put("emp_id", user.optString("emp_id")).put("office_id", user.optString("office_id"))
                .put("cust_id", customer.optString("id")).put("visit_id", openVisitId(db, user, customer))
                .put("gift", r.p("gift")).put("created_at", Store.now()));
        return ok("message", "Gift saved for " + customerName(customer));
    }

    /** sample_detail: [{companyId, itemId, quantity, rowIndex}]; every row must name a product of its company and a quantity. */
    static JSONObject samples(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Select a customer first");
        JSONArray rows;
        try {
            rows = new JSONArray(r.p("sample_detail"));
        } catch (Exception e) {
            return fail("Please add some rows");
        }
        if (rows.length() == 0) return fail("Please add some rows");
        List<JSONObject> samples = new ArrayList<>();
        String visitId = openVisitId(db, user, customer);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject product = product(db, row.optString("itemId"));
            if (!sells(db, user, product) || !product.optString("company_id").equals(row.optString("companyId"))) {
                return fail("Select the product in row " + (i + 1));
            }
            double qty = number(row.optString("quantity"));
            if (Double.isNaN(qty) || qty <= 0 || qty != Math.floor(qty)) return fail("Enter the quantity in row " + (i + 1));
            samples.add(new JSONObject().put("emp_id", user.optString("emp_id")).put("office_id", user.optString("office_id"))
                    .put("cust_id", customer.optString("id")).put("visit_id", visitId).put("company_id", product.optString("company_id"))
                    .put("item_id", product.optString("id")).put("qty", String.valueOf((long) qty)).put("created_at", Store.now()));
        }
        for (JSONObject sample : samples) db.insert("sample_visits", sample);
        return ok("message", samples.size() + (samples.size() == 1 ? " sample" : " samples") + " saved for " + customerName(customer));
    }

    // ---- the cart ----

    /** Code 82: one product into the employee's cart for this customer; the same product again replaces its line. */
    static JSONObject addToCart(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer first");
        JSONObject product = product(db, r.p("item_id"));
        if (!sells(db, user, product)) return fail("No such product");
        double qty = number(r.p("qty"));
        if (Double.isNaN(qty) || qty <= 0) return fail("Please enter quantity of product and quantity should be greater than 0");
        double free = r.has("free_qty") ? number(r.p("free_qty")) : 0;
        if (Double.isNaN(free) || free < 0) return fail("Wrong free quantity");
        double amount = number(r.p("item_amt"));
        double rate = number(product.optString("selling_price"));
        if (Double.isNaN(amount) || amount < 0 || amount > qty * rate + 0.005) amount = qty * rate;
        JSONObject line = db.first("cart_items", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"),
                "item_id", product.optString("id"));
        if (line == null) {
            line = db.insert("cart_items", new JSONObject().put("emp_id", user.optString("emp_id"))
                    .put("office_id", user.optString("office_id")).put("cust_id", customer.optString("id"))
                    .put("item_id", product.optString("id")).put("created_at", Store.now()));
        }
        line.put("company_id", product.optString("company_id")).put("qty", r.p("qty")).put("free_qty", r.has("free_qty") ? r.p("free_qty") : "0")
                .put("rate", product.optString("selling_price")).put("amount", money(amount)).put("remark", r.p("remark"))
                .put("updated_at", Store.now());
        return ok("message", "Item Added to the Cart", "cart_count", String.valueOf(cartLines(db, user, customer).size()));
    }

    static List<JSONObject> cartLines(Store db, JSONObject user, JSONObject customer) {
        return db.where("cart_items", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"));
    }

    /** The employee's cart for this customer (the tab screen counts its lines). */
    static JSONObject cart(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer first");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject line : cartLines(db, user, customer)) {
            JSONObject product = product(db, line.optString("item_id"));
            list.add(pick(line, "item_id", "company_id", "qty", "free_qty", "rate", "amount", "created_at")
                    .put("item_name", product == null ? "" : product.optString("name"))
                    .put("company_name", companyName(db, line.optString("company_id"))));
        }
        if (list.isEmpty()) return fail("Your cart is empty");
        return ok("response", list);
    }

    /** A line edited on the order screen: its new quantity and amount, or isdeleted "Y" to drop it. */
    static JSONObject updateCartLine(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = db.first("users", "emp_id", r.p("empid"));
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer first");
        JSONObject product = product(db, r.p("item_id"));
        if (product == null) return fail("No such product");
        JSONObject line = db.first("cart_items", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"),
                "item_id", product.optString("id"));
        if ("Y".equals(r.p("isdeleted"))) {
            if (line == null) return fail("This item is not in the cart");
            db.delete("cart_items", "id", line.getString("id"));
            return ok("message", "Item removed from the cart");
        }
        double qty = number(r.p("qty"));
        if (Double.isNaN(qty) || qty <= 0) return fail("Quantity should be greater than 0");
        double amount = number(r.p("amt"));
        if (Double.isNaN(amount) || amount < 0) amount = qty * number(product.optString("selling_price"));
        if (line == null) {
            // a line chosen on the product screen and edited before it was added to the cart
            line = db.insert("cart_items", new JSONObject().put("emp_id", user.optString("emp_id"))
                    .put("office_id", user.optString("office_id")).put("cust_id", customer.optString("id"))
                    .put("item_id", product.optString("id")).put("free_qty", "0").put("remark", "")
                    .put("created_at", Store.now()));
        }
        line.put("company_id", product.optString("company_id")).put("qty", r.p("qty")).put("rate", product.optString("selling_price"))
                .put("amount", money(amount)).put("updated_at", Store.now());
        return ok("message", "Data updated successfully");
    }

    // ---- orders ----

    /** Today plus the lead days of the stand-in's CRM setting (the row without an office). */
    static String defaultDispatchDate(Store db) {
        JSONObject setting = db.first("crm_settings", "office_id", "");
        int days = setting == null ? 3 : Integer.parseInt(setting.optString("dispatch_days", "3"));
        return Store.addDays(Store.today(), days);
    }

    /**
     * Places the cart (cart_details: [{cmpny_id, item_id, item_qty, item_amt, cust_id, empid,
     * discount, discount_type}]) as one order per company, with the photo, remark, place and the
     * expected dispatch date (the chosen one, else the default). The rate is the product's selling
     * price and each line's amount is worked out from it; the employee's cart for the customer is
     * emptied.
     */
    static JSONObject placeOrder(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer first");
        JSONArray details;
        try {
            details = new JSONArray(r.p("cart_details"));
        } catch (Exception e) {
            return fail("Please add items");
        }
        if (details.length() == 0) return fail("Please add items");
        String dispatch = defaultDispatchDate(db);
        String chosen = r.p("expected_dispatch_date");
        if (chosen.length() >= 10) {
            if (!chosen.substring(0, 10).matches("\\d{4}-\\d{2}-\\d{2}") || chosen.substring(0, 10).compareTo(Store.today()) < 0) {
                return fail("The dispatch date cannot be before today");
            }
            dispatch = chosen.substring(0, 10);
        }
        Map<String, List<JSONObject>> byCompany = new LinkedHashMap<>();
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            JSONObject product = product(db, d.optString("item_id"));
            if (!sells(db, user, product)) return fail("No such product: " + d.optString("item_id"));
            double qty = number(d.optString("item_qty"));
            if (Double.isNaN(qty) || qty <= 0) return fail("Quantity of " + product.optString("name") + " should be greater than 0");
            String type = d.optString("discount_type");
            String discount = d.optString("discount").isEmpty() ? "0" : d.optString("discount");
            double off = number(discount);
            if (Double.isNaN(off) || off < 0 || "0".equals(type) && off > 100) return fail("Wrong discount for " + product.optString("name"));
            double rate = number(product.optString("selling_price"));
            JSONObject line = new JSONObject().put("item_id", product.optString("id")).put("company_id", product.optString("company_id"))
                    .put("qty", d.optString("item_qty")).put("free_qty", "0").put("rate", product.optString("selling_price"))
                    .put("amount", money(lineAmount(qty, rate, discount, type))).put("discount", discount)
                    .put("discount_type", type).put("delivered_qty", "0");
            byCompany.computeIfAbsent(product.optString("company_id"), k -> new ArrayList<>()).add(line);
        }
        List<String> ids = new ArrayList<>();
        String now = Store.now();
        for (Map.Entry<String, List<JSONObject>> company : byCompany.entrySet()) {
            String cartDate = now;
            double total = 0;
            for (JSONObject line : company.getValue()) {
                JSONObject inCart = db.first("cart_items", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"),
                        "item_id", line.optString("item_id"));
                if (inCart != null && inCart.optString("created_at").compareTo(cartDate) < 0) cartDate = inCart.optString("created_at");
                total += number(line.optString("amount"));
            }
            String orderId = db.newId();
            db.insert("orders", new JSONObject().put("id", orderId).put("order_id", orderId).put("emp_id", user.optString("emp_id"))
                    .put("office_id", user.optString("office_id")).put("cust_id", customer.optString("id"))
                    .put("company_id", company.getKey()).put("created_at", now).put("order_date", now.substring(0, 10))
                    .put("cart_date", cartDate).put("order_status", "P")
                    .put("expected_dispatch_date", dispatch).put("amount", money(total)).put("remark", r.p("remark"))
                    .put("photo", photo(db, r.p("order_img"), "order-" + orderId)).put("lat", r.p("lat")).put("lng", r.p("lng"))
                    .put("dispatch_date", ""));
            for (JSONObject line : company.getValue()) db.insert("order_items", line.put("order_id", orderId));
            ids.add(orderId);
        }
        db.delete("cart_items", "emp_id", user.optString("emp_id"), "cust_id", customer.optString("id"));
        return ok("message", "Order placed: " + (ids.size() == 1 ? "order " : "orders ") + String.join(", ", ids), "order_id", ids.get(0));
    }

    /** An order's time; an order that has only its date (order_date) counts from the start of that day. */
    static String orderTime(JSONObject o) {
        return o.has("created_at") ? o.optString("created_at") : o.optString("order_date") + " 00:00:00";
    }

    /** The office whose people took the order. */
    static String orderOffice(Store db, JSONObject o) {
        if (o.has("office_id")) return o.optString("office_id");
        JSONObject taker = db.first("users", "emp_id", o.optString("emp_id"));
        return taker == null ? "" : taker.optString("office_id");
    }

    /** The orders of this customer that people of the user's office took, oldest first. */
    static List<JSONObject> ordersAt(Store db, JSONObject user, JSONObject customer) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : db.where("orders", "cust_id", customer.optString("id"))) {
            if (orderOffice(db, o).equals(user.optString("office_id"))) list.add(o);
        }
        list.sort((a, b) -> orderTime(a).compareTo(orderTime(b)));
        return list;
    }

    /** Stages of each order: cart, placed, then (when delivered) the dispatch date. */
    static JSONObject trackingList(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer first");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersAt(db, user, customer)) {
            list.add(new JSONObject().put("order_id", o.optString("id")).put("order_date", orderTime(o))
                    .put("order_status", o.optString("order_status")).put("cart_date", o.optString("cart_date", orderTime(o)))
                    .put("dispatch_date", o.optString("dispatch_date")));
        }
        if (list.isEmpty()) return fail("No order found");
        return ok("response", list);
    }

    // ---- collections ----

    static JSONObject banks(Store db, StandInServer.Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : db.all("banks")) list.add(pick(b, "bank_id", "bank_name", "bank_short"));
        if (list.isEmpty()) return fail("No bank found");
        return ok("bank_detail", list);
    }

    /** Code 87: payment_type "1" cash or "2" cheque (number, date, bank, photo); discount in percent. */
    static JSONObject collection(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer");
        String type = r.p("payment_type");
        if (!type.equals("1") && !type.equals("2")) return fail("Choose cash or cheque");
        double amount = number(r.p("amount"));
        if (Double.isNaN(amount) || amount <= 0) return fail("Enter Amount");
        double discount = r.has("discount") ? number(r.p("discount")) : 0;
        if (Double.isNaN(discount) || discount < 0 || discount > 100) return fail("Discount must be from 0 to 100 percent");
        JSONObject row = new JSONObject().put("emp_id", user.optString("emp_id")).put("office_id", user.optString("office_id"))
                .put("cust_id", customer.optString("id")).put("payment_type", type).put("amount", money(amount))
                .put("discount", r.has("discount") ? r.p("discount") : "0").put("net_amount", money(amount - amount * discount / 100))
                .put("created_at", Store.now());
        if (type.equals("2")) {
            if (r.p("cheque_no").isEmpty() || !r.p("cheque_date").matches("\\d{4}-\\d{2}-\\d{2}")) {
                return fail("Enter cheque number and select cheque date");
            }
            if (db.first("banks", "bank_id", r.p("bank_id")) == null) return fail("Select the bank");
            row.put("cheque_no", r.p("cheque_no")).put("cheque_date", r.p("cheque_date")).put("bank_id", r.p("bank_id"));
        } else {
            row.put("cheque_no", "").put("cheque_date", "").put("bank_id", "");
        }
        row = db.insert("collections", row);
        row.put("cheque_img", type.equals("2") ? photo(db, r.p("cheque_img"), "cheque-" + row.getString("id")) : "");
        return ok("message", (type.equals("1") ? "Cash" : "Cheque") + " collection of Rs " + row.getString("net_amount") + " saved");
    }

    // ---- delivery ----

    /** Orders of this customer still to be delivered in full: pending ("P") or partly delivered ("H"). */
    static JSONObject deliveryList(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        if (user == null) return fail("No such user");
        JSONObject customer = customerOf(db, user, r.p("cust_id"));
        if (customer == null) return fail("Please select customer first");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : ordersAt(db, user, customer)) {
            if (o.optString("order_status").equals("P") || o.optString("order_status").equals("H")) {
                list.add(new JSONObject().put("order_id", o.optString("id")).put("order_date", orderTime(o))
                        .put("order_status", o.optString("order_status"))
                        .put("expected_dispatch_date", o.optString("expected_dispatch_date")));
            }
        }
        if (list.isEmpty()) return fail("No order pending for delivery");
        return ok("response", list);
    }

    /** An order's lines with the order, customer and delivery details (the delivery screens and the order report). */
    static JSONObject orderLines(Store db, StandInServer.Request r) throws Exception {
        JSONObject order = r.has("order_id") ? db.first("orders", "id", r.p("order_id")) : null;
        if (order == null) return fail("No such order");
        JSONObject customer = customer(db, order.optString("cust_id"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject line : db.where("order_items", "order_id", order.optString("id"))) {
            JSONObject product = product(db, line.optString("item_id"));
            list.add(pick(line, "item_id", "company_id", "qty", "free_qty", "rate", "amount", "discount", "discount_type", "delivered_qty")
                    .put("uid", line.optString("id")).put("name", product == null ? "" : product.optString("name"))
                    .put("company", companyName(db, line.optString("company_id"))).put("order_id", order.optString("id"))
                    .put("order_date", orderTime(order)).put("order_status", order.optString("order_status"))
                    .put("expected_dispatch_date", order.optString("expected_dispatch_date"))
                    .put("cust_id", order.optString("cust_id")).put("cust_name", customerName(customer))
                    .put("cust_mobile", customerMobile(customer)));
        }
        if (list.isEmpty()) return fail("No Record Found");
        return ok("productdetail", list);
    }

    /**
     * Records what is delivered now of each line (delivery_details: [{uid, item_id, cmpny_id,
     * deliver_qty, amount}]), never more than is still to deliver; the order becomes "H" (partly
     * delivered) or, when nothing is left, "D" with its dispatch date.
     */
    static JSONObject deliver(Store db, StandInServer.Request r) throws Exception {
        JSONObject user = Accounts.user(db, r);
        String refused = refusal(db, user);
        if (refused != null) return fail(refused);
        JSONObject order = r.has("order_id") ? db.first("orders", "id", r.p("order_id")) : null;
        if (order == null || !orderOffice(db, order).equals(user.optString("office_id"))) return fail("No such order");
        if (!order.optString("cust_id").equals(r.p("cust_id"))) return fail("This order is not of the selected customer");
        if (order.optString("order_status").equals("D")) return fail("This order is already delivered");
        JSONArray details;
        try {
            details = new JSONArray(r.p("delivery_details"));
        } catch (Exception e) {
            return fail("Enter delivery quantity");
        }
        List<Object[]> now = new ArrayList<>();
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            JSONObject line = db.first("order_items", "id", d.optString("uid"), "order_id", order.optString("id"));
            if (line == null) return fail("No such item in this order");
            double qty = number(d.optString("deliver_qty"));
            if (Double.isNaN(qty) || qty < 0 || qty != Math.floor(qty)) return fail("Wrong delivery quantity");
            double left = number(line.optString("qty")) - number(line.optString("delivered_qty", "0"));
            if (qty > left) return fail("Delivery quantity should be smaller than or equals to actual quantity");
            if (qty > 0) now.add(new Object[]{line, qty});
        }
        if (now.isEmpty()) return fail("Enter delivery quantity");
        String time = Store.now();
        double total = 0;
        for (Object[] d : now) {
            JSONObject line = (JSONObject) d[0];
            double qty = (Double) d[1];
            double rate = number(line.optString("rate"));
            double amount = lineAmount(qty, rate, line.optString("discount"), line.optString("discount_type"));
            line.put("delivered_qty", String.valueOf((long) (number(line.optString("delivered_qty", "0")) + qty)));
            db.insert("deliveries", new JSONObject().put("order_id", order.optString("id")).put("uid", line.optString("id"))
                    .put("item_id", line.optString("item_id")).put("qty", String.valueOf((long) qty)).put("amount", money(amount))
                    .put("emp_id", user.optString("emp_id")).put("delivered_at", time));
            total += amount;
        }
        boolean complete = true;
        for (JSONObject line : db.where("order_items", "order_id", order.optString("id"))) {
            if (number(line.optString("delivered_qty", "0")) < number(line.optString("qty"))) complete = false;
        }
        order.put("order_status", complete ? "D" : "H");
        if (complete) order.put("dispatch_date", time);
        return ok("message", (complete ? "Order delivered" : "Delivery saved, order partly delivered") + " (Rs " + money(total) + ")");
    }
}
