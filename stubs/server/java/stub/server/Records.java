/*
 * Stand-in for the app's backend server (see BackendServer): the seed's records, kept per
 * collection in memory, and the work behind each request. Generic paths
 * /<collection>/list|get|detail|create|update|delete|status work on any collection; the other
 * paths (login, config, info, settings, reverse geocoding, heartbeat, tickets, gate passes ...)
 * are the special cases. Records carry the customerId of their account and each session sees
 * only its account's records.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class Records {

    /** A refused request: the HTTP status (200 for a business refusal), the message and the error code. */
    static final class Fail extends RuntimeException {
        final int status;
        final String ed;

        Fail(int status, String msg, String ed) {
            super(msg);
            this.status = status;
            this.ed = ed;
        }
    }

    static final class Session {
        final String token;
        final JsonObject user;
        String customerId;

        Session(String token, JsonObject user, String customerId) {
            this.token = token;
            this.user = user;
            this.customerId = customerId;
        }
    }

    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("pn", "total", "q", "search", "id"));
    private static final Set<String> KINDS = new HashSet<>(Arrays.asList("VEHICLE", "EMPLOYEE", "ASSET"));
    private static final String[][] DEFAULT_STAGES = {{"OPEN", "Open"}, {"IN_PROGRESS", "In progress"}, {"RESOLVED", "Resolved"}, {"CLOSED", "Closed"}};

    /** The config that init answers with (without loggedIn and customer). */
    public final JsonObject config;
    private final JsonObject customer;
    private final JsonObject roles;
    private final JsonArray accounts, permissionKeys;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, List<JsonObject>> data = new LinkedHashMap<>();
    private final String base;
    private int seq;
    /** The bucket's objects by key, their content types (the server serves them) and the canned ACL each upload asked for. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    public final Map<String, String> fileAcls = new HashMap<>();

    Records(String seedJson, String base) {
        this.base = base;
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        customer = seed.getAsJsonObject("customer");
        roles = seed.getAsJsonObject("roles");
        accounts = seed.getAsJsonArray("accounts");
        permissionKeys = seed.getAsJsonArray("permissionKeys");
        for (JsonElement u : seed.getAsJsonArray("users")) users.add(u.getAsJsonObject());
        String first = str(accounts.get(0).getAsJsonObject(), "customerId");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("collections").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement r : e.getValue().getAsJsonArray()) {
                JsonObject o = r.getAsJsonObject();
                if (!o.has("customerId")) o.addProperty("customerId", first);
                list.add(o);
            }
            data.put(e.getKey(), list);
        }
    }

    /** The records of a collection, of every account; tests may change them. */
    public List<JsonObject> collection(String name) {
        return data.get(name);
    }

    // ---- session, config, user -------------------------------------------------------------

    JsonObject init(Session s) {
        JsonObject out = config.deepCopy();
        out.addProperty("s", true);
        out.addProperty("loggedIn", s != null);
        if (s != null) out.add("customer", customer(s));
        return out;
    }

    JsonObject login(JsonObject in) {
        String name = str(in, "username"), password = str(in, "password");
        if (blank(name) || blank(password)) throw new Fail(200, "Enter your email or mobile number and your password", "BAD_REQUEST");
        JsonObject user = user(name);
        if (user == null || !password.equals(str(user, "password"))) {
            throw new Fail(200, "Invalid email/mobile or password", "INVALID_CREDENTIALS");
        }
        if (str(config, "termConditionUrl") != null && !bool(in, "termCondition")) {
            throw new Fail(200, "Please accept the terms and conditions", "TERMS_NOT_ACCEPTED");
        }
        return user;
    }

    JsonObject forgetPassword(String name) {
        if (blank(name)) throw new Fail(200, "Enter your email or mobile number", "BAD_REQUEST");
        JsonObject u = user(name);
        if (u == null) throw new Fail(200, "No user is registered with " + name.trim(), "NOT_FOUND");
        String email = str(u, "email"), mobile = str(u, "mobile");
        String to = mobile == null || (name.contains("@") && email != null)
                ? email.charAt(0) + "***" + email.substring(email.indexOf('@'))
                : "******" + mobile.substring(Math.max(0, mobile.length() - 4));
        return ok("Password reset instructions have been sent to " + to);
    }

    private JsonObject user(String name) {
        String n = name.trim(), digits = n.replaceAll("\\D", "");
        for (JsonObject u : users) {
            String mobile = str(u, "mobile");
            if (n.equalsIgnoreCase(str(u, "email"))) return u;
            if (!n.contains("@") && mobile != null && digits.length() >= 6 && digits.endsWith(mobile)) return u;
        }
        return null;
    }

    /** Makes the account the session works in (the client's customerId header or info's parameter) current, if the user has it. */
    void useAccount(Session s, String customerId) {
        if (blank(customerId) || customerId.equals(s.customerId)) return;
        if (!contains(s.user.getAsJsonArray("customers"), customerId)) throw new Fail(200, "You have no access to the account " + customerId, "FORBIDDEN");
        s.customerId = customerId;
    }

    /**
     * The CustomerResponse of a session: the seed's customer settings, the user, its accounts, the
     * current account's channels, and permissions as one '1'/'0' per key of the seed's
     * permissionKeys (the app's permission key order).
     */
    JsonObject customer(Session s) {
        JsonObject c = customer.deepCopy();
        c.addProperty("s", true);
        for (String k : new String[]{"id", "email", "mobile", "firstName", "lastName", "accountId"}) {
            if (s.user.has(k)) c.add(k, s.user.get(k).deepCopy());
        }
        c.addProperty("customerId", s.customerId);
        c.addProperty("token", s.token);
        c.add("appSettings", s.user.get("appSettings").deepCopy());
        JsonArray granted = roles.getAsJsonArray(str(s.user, "role"));
        StringBuilder bits = new StringBuilder();
        for (JsonElement k : permissionKeys) bits.append(contains(granted, "*") || contains(granted, k.getAsString()) ? '1' : '0');
        c.addProperty("permissions", bits.toString());
        JsonArray accs = new JsonArray();
        JsonElement channels = new JsonArray();
        for (JsonElement e : accounts) {
            JsonObject acc = e.getAsJsonObject().deepCopy();
            if (!contains(s.user.getAsJsonArray("customers"), str(acc, "customerId"))) continue;
            JsonElement ch = acc.remove("channels");
            if (s.customerId.equals(str(acc, "customerId")) && ch != null) channels = ch;
            accs.add(acc);
        }
        c.add("accounts", accs);
        c.add("channels", channels);
        JsonArray types = new JsonArray();
        for (JsonObject t : visible(s, "domestic_help/type")) types.add(obj("key", str(t, "key"), "value", str(t, "value")));
        c.add("domesticTypes", types);
        List<JsonObject> notices = visible(s, "notification");
        if (!notices.isEmpty()) {
            JsonObject n = notices.get(0);
            c.add("notification", obj("title", str(n, "title"), "message", str(n, "message"), "type", str(n, "type")));
        }
        return c;
    }

    /** The asset whose live link has this token, while it is shared and not expired. */
    JsonObject shared(String token) {
        for (JsonObject a : data.get("asset")) {
            JsonElement until = a.get("shareExpires");
            if (token.equals(str(a, "shareToken")) && bool(a, "shared") && (until == null || until.getAsLong() > System.currentTimeMillis())) return a;
        }
        return null;
    }

    // ---- request dispatch -------------------------------------------------------------------

    JsonObject handle(Session s, String path, Map<String, String> q, JsonObject in) {
        switch (path) {
            case "info":
                useAccount(s, param(q, in, "customerId"));
                return customer(s);
            case "update_profile": {
                String first = str(in, "firstName"), last = str(in, "lastName");
                if (blank(first) || blank(last)) throw new Fail(200, "First and last name are required", "BAD_REQUEST");
                s.user.addProperty("firstName", first.trim());
                s.user.addProperty("lastName", last.trim());
                return withMsg(customer(s), "Your profile has been updated");
            }
            case "update_settings": {
                JsonObject settings = s.user.getAsJsonObject("appSettings");
                for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                    if (!e.getValue().isJsonNull()) settings.add(e.getKey(), e.getValue().deepCopy());
                }
                return withMsg(customer(s), "Settings saved");
            }
            case "update_password": {
                String old = str(in, "oldPassword"), pw = str(in, "newPassword");
                if (old == null || !old.equals(str(s.user, "password"))) throw new Fail(200, "Your current password is wrong", "INVALID_PASSWORD");
                if (pw == null || pw.length() < 6) throw new Fail(200, "The new password must have at least 6 characters", "INVALID_PASSWORD");
                if (!pw.equals(str(in, "confirmPassword"))) throw new Fail(200, "The new passwords do not match", "INVALID_PASSWORD");
                s.user.addProperty("password", pw);
                return ok("Your password has been changed");
            }
            case "command":
                return command(s, in);
            case "heartbeat": {
                JsonObject out = ok(null);
                out.addProperty("alerts", visible(s, "alert").size());
                return out;
            }
            case "reverse": {
                String lat = param(q, in, "lat"), lng = param(q, in, "lng");
                if (blank(lat) || blank(lng)) throw new Fail(200, "lat and lng are required", "BAD_REQUEST");
                JsonObject out = ok(null);
                out.addProperty("address", reverse(s, Double.parseDouble(lat), Double.parseDouble(lng), null));
                return out;
            }
            case "place/search":
                return addressSearch(s, search(q, in));
            case "tag/search": {
                Map<String, String> f = new HashMap<>();
                f.put("entityK", param(q, in, "entity"));
                f.put("disable", "false");
                return list(s, "tag", f);
            }
            case "tracker/list": {
                JsonArray list = new JsonArray();
                String assetId = param(q, in, "assetId");
                for (JsonObject t : visible(s, "tracker")) if (!bool(t, "attached") || (assetId != null && assetId.equals(str(t, "assetId")))) list.add(t);
                return dataOf(list, "No free trackers");
            }
            case "tracker/attach":
                return attachTracker(s, find(s, "asset", param(q, in, "assetId")), find(s, "tracker", param(q, in, "trackerId")));
            case "tracker/detach":
                return deattach(s, find(s, "asset", param(q, in, "assetId")), param(q, in, "trackerId"));
            case "asset/list": {
                Map<String, String> f = new HashMap<>(q);
                if (f.get("type") != null && KINDS.contains(f.get("type"))) f.put("assetType", f.remove("type"));
                // Each asset on a route carries that route (path, stops, driver) as routeDto.
                JsonObject out = list(s, "asset", f);
                JsonArray rows = new JsonArray();
                for (JsonElement e : out.getAsJsonArray("data")) {
                    JsonObject a = e.getAsJsonObject(), route = findOpt(s, "route", str(a, "routeId"));
                    if (route != null) {
                        a = a.deepCopy();
                        a.add("routeDto", route.deepCopy());
                    }
                    rows.add(a);
                }
                out.add("data", rows);
                return out;
            }
            case "document/list": {
                Map<String, String> f = new HashMap<>(q);
                if (f.get("assetIds") != null) f.put("aId", f.remove("assetIds"));
                return list(s, "document", f);
            }
            case "route/vehicle/list": {
                JsonArray list = new JsonArray();
                for (JsonObject a : visible(s, "asset")) {
                    if ("VEHICLE".equals(str(a, "assetType")) && str(a, "routeId") == null) {
                        list.add(obj("id", str(a, "id"), "name", str(a, "title"), "type", str(a, "type"), "color", str(a, "color")));
                    }
                }
                return dataOf(list, "Every vehicle is already on a route");
            }
            case "ticket/custemp": {
                JsonObject out = ok(null);
                JsonArray customers = new JsonArray(), employees = new JsonArray();
                String text = search(q, in), search = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
                for (JsonObject c : visible(s, "emp/customer")) {
                    if ("ACTIVE".equals(str(c, "status")) && (search.isEmpty() || mentions(c, search))) customers.add(obj("id", str(c, "id"), "name", str(c, "name")));
                }
                for (JsonObject a : visible(s, "asset")) {
                    if ("EMPLOYEE".equals(str(a, "assetType"))) employees.add(obj("id", str(a, "id"), "name", str(a, "title")));
                }
                out.add("customers", customers);
                out.add("employees", employees);
                return out;
            }
            case "emp/managers": {
                JsonArray list = new JsonArray();
                for (JsonObject a : visible(s, "asset")) {
                    if ("EMPLOYEE".equals(str(a, "assetType")) && "Manager".equals(str(a, "role"))) {
                        list.add(obj("id", str(a, "id"), "title", str(a, "title"), "number", str(a, "number"), "thumb", str(a, "thumb"), "role", str(a, "role")));
                    }
                }
                return dataOf(list, "No managers yet");
            }
            case "document/vehicle/list": {
                Map<String, String> f = new HashMap<>(q);
                f.put("assetType", "VEHICLE");
                return list(s, "asset", f);
            }
            case "emp/form/init":
            case "broadcast/tags":
                return list(s, "filter", new HashMap<String, String>());
            case "emp/settings/leaveholiday/list":
                return leaveTable(s, param(q, in, "type"));
            case "emp/settings/nonworking/list":
                return nonWorkingTable(s);
            case "emp/settings/general":
                return general(s, null);
            case "emp/settings/general/update":
                return general(s, in);
            case "asset/settings": {
                JsonObject a = find(s, "asset", id(q, in));
                a.add("alerts", in.deepCopy());
                return flat(a, "Alert settings saved");
            }
            case "asset/share":
                return share(find(s, "asset", id(q, in)), param(q, in, "expires"), param(q, in, "enable"));
            case "route/attach":
            case "route/detach": {
                String routeId = param(q, in, "routeId");
                return attach(s, find(s, "route", blank(routeId) ? id(q, in) : routeId), param(q, in, "assetId"), path.equals("route/attach"));
            }
            case "emp/form/workflow": {
                JsonObject f = find(s, "emp/form", id(q, in)), w = find(s, "workflow", param(q, in, "workflowId"));
                f.add("workFlow", obj("id", str(w, "id"), "title", str(w, "title")));
                return flat(f, "Workflow " + str(w, "title") + " attached");
            }
            case "emp/task/detail":
                return taskDetail(s, find(s, "emp/task", id(q, in)), param(q, in, "formId"));
            case "ticket/stage":
            case "ticket/notes":
            case "ticket/stages":
            case "ticket/priority":
            case "ticket/reassign":
                return ticket(s, path.substring(7), find(s, "ticket", id(q, in)), q, in);
            case "domestic_help/pass":
                return flat(pass(s, q, in), null);
            case "domestic_help/scan":
                return scan(pass(s, q, in));
            case "emp/expense/update":
                return review(s, find(s, "emp/expense", id(q, in)), in);
            default:
                break;
        }
        int cut = path.lastIndexOf('/');
        String c = cut < 0 ? path : path.substring(0, cut), op = path.substring(cut + 1);
        if (cut < 0 || !data.containsKey(c)) throw new Fail(404, "Unknown path /" + path, "NOT_FOUND");
        switch (op) {
            case "list":
                return list(s, c, q);
            case "get":
                return flat(find(s, c, id(q, in)), null);
            case "detail": {
                JsonObject out = ok(null);
                out.add("data", find(s, c, id(q, in)));
                return out;
            }
            case "create": {
                JsonObject existing = findOpt(s, c, str(in, "id"));
                if (existing != null) return update(s, c, existing, in);
                JsonObject r = new JsonObject();
                merge(r, in);
                r.addProperty("id", c.replace('/', '-') + "-" + (++seq));
                r.addProperty("customerId", s.customerId);
                shape(s, c, r, in, null);
                data.get(c).add(0, r);
                return flat(r, "Saved");
            }
            case "update":
                return update(s, c, find(s, c, id(q, in)), in);
            case "status": {
                String status = param(q, in, "status");
                if (blank(status)) throw new Fail(200, "status is required", "BAD_REQUEST");
                JsonObject patch = obj("status", status, "remarks", param(q, in, "remarks"));
                return update(s, c, find(s, c, id(q, in)), patch);
            }
            case "delete": {
                final JsonObject r = find(s, c, id(q, in));
                data.get(c).removeIf(x -> x == r);
                return ok("Deleted");
            }
            default:
                throw new Fail(404, "Unknown path /" + path, "NOT_FOUND");
        }
    }

    // ---- generic collection work ------------------------------------------------------------

    private List<JsonObject> visible(Session s, String c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : data.get(c)) if (s.customerId.equals(str(r, "customerId"))) out.add(r);
        return out;
    }

    private JsonObject find(Session s, String c, String id) {
        if (blank(id)) throw new Fail(200, "An id is required", "BAD_REQUEST");
        JsonObject r = findOpt(s, c, id);
        if (r == null) throw new Fail(200, "No such record: " + id, "NOT_FOUND");
        return r;
    }

    private JsonObject findOpt(Session s, String c, String id) {
        for (JsonObject r : visible(s, c)) if (id != null && id.equals(str(r, "id"))) return r;
        return null;
    }

    /** One page of the records that match the id, the search text q (or a record's id) and the field filters, with hm saying if more follow. */
    private JsonObject list(Session s, String c, Map<String, String> q) {
        List<JsonObject> rows = visible(s, c);
        Set<String> fields = new HashSet<>();
        for (JsonObject r : rows) fields.addAll(r.keySet());
        String text = search(q, null), search = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : rows) {
            boolean keep = (q.get("id") == null || q.get("id").equals(str(r, "id"))) && (search.isEmpty() || mentions(r, search) || search.equalsIgnoreCase(str(r, "id")));
            for (Map.Entry<String, String> f : q.entrySet()) {
                String k = f.getKey();
                if (!keep || RESERVED.contains(k) || f.getValue().isEmpty() || !fields.contains(k.split("\\.")[0])) continue;
                keep = matches(get(r, k), f.getValue());
            }
            if (keep) hits.add(r);
        }
        int size = intOf(q.get("total"), 0), pn = Math.max(0, intOf(q.get("pn"), 0));
        if (size <= 0) size = Math.max(1, hits.size());
        int from = (int) Math.min(hits.size(), (long) pn * size), to = Math.min(hits.size(), from + size);
        JsonArray page = new JsonArray();
        for (JsonObject r : hits.subList(from, to)) page.add(r);
        JsonObject out = dataOf(page, search.isEmpty() ? "Nothing here yet" : "No results for \"" + text.trim() + "\"");
        out.addProperty("hm", to < hits.size());
        return out;
    }

    private JsonObject update(Session s, String c, JsonObject r, JsonObject in) {
        JsonObject next = r.deepCopy();
        merge(next, in);
        shape(s, c, next, in, r);
        for (String k : new ArrayList<>(r.keySet())) r.remove(k);
        for (Map.Entry<String, JsonElement> e : next.entrySet()) r.add(e.getKey(), e.getValue());
        return flat(r, "Saved");
    }

    private static void merge(JsonObject r, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (e.getValue().isJsonNull() || e.getKey().equals("id") || e.getKey().equals("customerId")) continue;
            set(r, e.getKey(), e.getValue().deepCopy());
        }
    }

    /**
     * Turns a record written from a request body into the shape the app reads back (tag maps into
     * tag lists, ids into titles, request-only fields into response fields) and checks it.
     * old is the record before an update, null on create.
     */
    private void shape(Session s, String c, JsonObject r, JsonObject in, JsonObject old) {
        boolean created = old == null;
        JsonElement tags = r.get("tags");
        if (tags != null && tags.isJsonObject()) r.add("tags", tagList(s, tags.getAsJsonObject()));
        String status = str(r, "status");
        switch (c) {
            case "place":
                need(str(r, "title"), "The place needs a name");
                if (r.get("lat") == null || r.get("lng") == null) throw new Fail(200, "Pick the place on the map", "BAD_REQUEST");
                if (created || dbl(r, "lat") != dbl(old, "lat") || dbl(r, "lng") != dbl(old, "lng")) {
                    r.addProperty("address", reverse(s, dbl(r, "lat"), dbl(r, "lng"), str(r, "id")));
                }
                if (!r.has("task")) r.addProperty("task", false);
                break;
            case "document": {
                need(str(r, "type"), "Pick the document type");
                JsonElement exp = r.get("expireDate");
                if (exp != null && exp.isJsonPrimitive() && exp.getAsJsonPrimitive().isNumber()) {
                    r.addProperty("expireDateL", exp.getAsLong());
                    r.addProperty("expireDate", date("dd/MM/yyyy", exp.getAsLong()));
                }
                JsonArray thumbs = arr(r, "thumb"), shaped = new JsonArray(), stored = old == null ? null : arr(old, "thumb");
                if (thumbs != null) {
                    for (JsonElement t : thumbs) {
                        String url = t.isJsonPrimitive() ? t.getAsString() : null;
                        JsonObject kept = null;
                        // A stored picture comes back as its imageId; a new one as Base64 text.
                        for (int i = 0; stored != null && url != null && i < stored.size(); i++) {
                            if (stored.get(i).isJsonObject() && url.equals(str(stored.get(i).getAsJsonObject(), "imageId"))) kept = stored.get(i).getAsJsonObject();
                        }
                        if (kept != null) {
                            shaped.add(kept);
                            continue;
                        }
                        if (url != null && !url.startsWith("http")) url = store("document-" + str(r, "id"), url);
                        shaped.add(t.isJsonPrimitive() ? obj("imageId", str(r, "id") + "-" + (++seq), "imageUrl", url) : t);
                    }
                    r.add("thumb", shaped);
                    if (shaped.size() > 0) r.addProperty("docImage", str(shaped.get(0).getAsJsonObject(), "imageUrl"));
                    else r.remove("docImage");
                }
                r.addProperty("docType", label(customer.getAsJsonArray("documentTypes"), "value", str(r, "type"), "name"));
                if (str(r, "aId") != null) {
                    JsonObject a = find(s, "asset", str(r, "aId"));
                    r.add("asset", obj("id", str(a, "id"), "name", str(a, "title"), "type", str(a, "type"), "color", str(a, "color")));
                }
                break;
            }
            case "asset":
                shapeAsset(s, r, in, old);
                break;
            case "product":
                need(str(r, "title"), "The product needs a name");
                for (String k : new String[]{"salePrice", "openingStock"}) {
                    String v = str(r, k);
                    if (blank(v)) r.remove(k);
                    else r.addProperty(k, Math.round(Double.parseDouble(v.trim())));
                }
                JsonArray images = arr(r, "images"), stored = new JsonArray();
                if (images != null) {
                    // A new picture comes as Base64 text.
                    for (JsonElement i : images) stored.add(i.getAsString().startsWith("http") ? i.getAsString() : store("product-" + str(r, "id"), i.getAsString()));
                    r.add("images", stored);
                }
                if (created) {
                    r.addProperty("created", System.currentTimeMillis());
                    r.addProperty("create", date("dd MMM yyyy", System.currentTimeMillis()));
                }
                if (status == null) r.addProperty("status", status = "ACTIVE");
                r.add("itemStatus", toggle(status, "INACTIVE", "Deactivate", "ACTIVE", "Activate"));
                break;
            case "broadcast":
                need(str(r, "title"), "The broadcast needs a title");
                picture(r, "thumb", old);
                if (bool(r, "rThumb")) r.remove("thumb");
                r.remove("rThumb");
                if (status == null) r.addProperty("status", status = "ACTIVE");
                r.addProperty("edit", true);
                r.add("actions", toggle(status, "INACTIVE", "Deactivate", "ACTIVE", "Activate"));
                break;
            case "emp/customer": {
                need(str(r, "name"), "The customer needs a name");
                JsonObject p = findOpt(s, "place", str(r, "placeId"));
                if (p != null) {
                    r.add("place", obj("id", str(p, "id"), "title", str(p, "title"), "address", str(p, "address"), "lat", dbl(p, "lat"), "lng", dbl(p, "lng")));
                    r.addProperty("placeTitle", str(p, "title"));
                } else {
                    r.remove("place");
                    r.remove("placeTitle");
                }
                if (bool(r, "removeThumb")) r.remove("thumb");
                r.remove("removeThumb");
                String thumb = str(r, "thumb");
                if (thumb != null && !thumb.startsWith("http")) r.addProperty("thumb", store("emp_customer/" + str(r, "id"), thumb));
                if (status == null) r.addProperty("status", status = "ACTIVE");
                r.add("actions", toggle(status, "DELETED", "Delete", "ACTIVE", "Restore"));
                break;
            }
            case "emp/form": {
                need(str(r, "title"), "The form needs a title");
                String wf = str(r, "workFlowId");
                if (wf != null) {
                    JsonObject w = find(s, "workflow", wf);
                    r.add("workFlow", obj("id", wf, "title", str(w, "title")));
                    r.remove("workFlowId");
                }
                if ("SERVICE".equals(str(r, "type")) && !r.has("stages")) {
                    JsonArray stages = new JsonArray();
                    for (String[] st : DEFAULT_STAGES) stages.add(obj("key", st[0], "value", st[1]));
                    r.add("stages", stages);
                }
                // every feature of the form's type is kept, off where none was sent
                String kind = "TASK".equals(str(r, "type")) ? "formFeatures" : "SERVICE".equals(str(r, "type")) ? "serviceFormFeatures" : null;
                if (kind != null) {
                    JsonObject on = r.get("feature") instanceof JsonObject ? r.getAsJsonObject("feature") : new JsonObject();
                    for (JsonElement f : customer.getAsJsonArray(kind)) if (!on.has(str(f.getAsJsonObject(), "key"))) on.addProperty(str(f.getAsJsonObject(), "key"), false);
                    r.add("feature", on);
                }
                if (status == null) r.addProperty("status", status = "ACTIVE");
                r.addProperty("edit", true);
                String next = "ACTIVE".equals(status) ? "INACTIVE" : "ACTIVE";
                r.add("actions", obj(next, "ACTIVE".equals(status) ? "Deactivate" : "Activate"));
                JsonArray action = new JsonArray();
                action.add(next);
                r.add("action", action);
                break;
            }
            case "emp/task": {
                need(str(r, "title"), "The task needs a title");
                moveKey(r, "startTime", "start");
                moveKey(r, "endTime", "end");
                need(str(r, "formId"), "Pick the task type");
                JsonObject f = find(s, "emp/form", str(r, "formId"));
                r.addProperty("formTitle", str(f, "title"));
                JsonObject p = findOpt(s, "place", str(r, "placeId"));
                if (p != null) r.add("place", obj("id", str(p, "id"), "title", str(p, "title"), "address", str(p, "address"), "lat", dbl(p, "lat"), "lng", dbl(p, "lng")));
                JsonObject a = findOpt(s, "asset", str(r, "assetId"));
                if (a != null) r.addProperty("empName", str(a, "title"));
                JsonObject ec = findOpt(s, "emp/customer", str(r, "empCustomerId"));
                if (ec != null) r.addProperty("empCustomer", str(ec, "name"));
                if (status == null) r.addProperty("status", "PENDING");
                if (!r.has("editable")) r.addProperty("editable", true);
                break;
            }
            case "ticket":
                shapeTicket(s, r, old);
                break;
            case "domestic_help": {
                need(str(r, "name"), "The name is required");
                r.addProperty("title", str(r, "name"));
                JsonArray ids = arr(r, "domesticTypeId");
                if (ids != null) {
                    JsonArray types = new JsonArray();
                    for (JsonElement id : ids) {
                        JsonObject t = findOpt(s, "domestic_help/type", id.getAsString());
                        types.add(obj("key", id.getAsString(), "value", t == null ? id.getAsString() : str(t, "value")));
                    }
                    r.add("type", types);
                    r.remove("domesticTypeId");
                }
                if (arr(r, "type") == null || arr(r, "type").size() == 0) throw new Fail(200, "Pick at least one type", "BAD_REQUEST");
                String onBoard = str(r, "onBoard");
                if (!blank(onBoard)) r.addProperty("onBoard", Long.parseLong(onBoard.trim()));
                picture(r, "thumb", old);
                if (r.get("status") == null || r.get("status").isJsonPrimitive()) {
                    String st = status == null ? "ACTIVE" : status;
                    r.add("status", obj("key", st, "value", word(st)));
                }
                String key = str(r, "status.key");
                r.add("actions", toggle(key, "INACTIVE", "Deactivate", "ACTIVE", "Activate"));
                if (created) {
                    r.addProperty("downloadGatePass", true);
                    r.addProperty("history", true);
                    r.addProperty("review", true);
                }
                break;
            }
            case "visitor/type": {
                need(str(r, "title"), "The visitor type needs a title");
                if (r.get("status") == null || r.get("status").isJsonPrimitive()) {
                    String st = status == null ? "ACTIVE" : status;
                    r.add("status", obj("key", st, "value", word(st)));
                }
                picture(r, "icon", old);
                JsonArray companies = arr(r, "companies");
                if (companies != null) {
                    for (JsonElement co : companies) {
                        if (str(co.getAsJsonObject(), "id") == null) co.getAsJsonObject().addProperty("id", "co-" + (++seq));
                        picture(co.getAsJsonObject(), "icon", null);
                    }
                }
                r.add("action", toggle(str(r, "status.key"), "INACTIVE", "Deactivate", "ACTIVE", "Activate"));
                break;
            }
            case "tag":
                need(str(r, "name"), "The tag needs a name");
                need(str(r, "type"), "Pick the tag type");
                if ("LIST".equals(str(r, "type")) && (arr(r, "data") == null || arr(r, "data").size() == 0)) {
                    throw new Fail(200, "A list tag needs at least one value", "BAD_REQUEST");
                }
                String entity = str(in, "entity");
                if (entity != null) {
                    // the app sends the entity key; it reads the key back as entityK and shows entity
                    r.addProperty("entityK", entity);
                    r.addProperty("entity", str(customer.getAsJsonObject("tagEntity"), entity));
                }
                for (String k : new String[]{"mandatory", "disable", "selected"}) if (!r.has(k)) r.addProperty(k, false);
                if (!r.has("data")) r.add("data", new JsonArray());
                break;
            case "signup":
                if ("REJECTED".equals(status) && str(r, "remarks") != null) r.addProperty("rejectMsg", str(r, "remarks"));
                if (!"PENDING".equals(status)) r.add("actions", new JsonArray());
                break;
            case "emp/settings/leavetype":
                need(str(r, "name"), "The leave type needs a name");
                need(str(r, "days"), "Days must be a whole number");
                if (!str(r, "days").trim().matches("\\d+")) throw new Fail(200, "Days must be a whole number", "BAD_REQUEST");
                r.addProperty("days", str(r, "days").trim());
                break;
            case "emp/settings/holiday": {
                need(str(r, "name"), "The holiday needs a name");
                String d = str(r, "startDateS");
                need(d, "Pick the holiday date");
                r.addProperty("startDateS", d.matches("\\d{2}/\\d{2}/\\d{4}") ? date("yyyy-MM-dd", parse("dd/MM/yyyy", d)) : date("yyyy-MM-dd", parse("yyyy-MM-dd", d)));
                break;
            }
            case "emp/settings/nonworking":
                need(str(r, "name"), "The day needs a name");
                if (key(config.getAsJsonObject("weeks"), str(r, "week")) == null || key(config.getAsJsonObject("days"), str(r, "day")) == null) {
                    throw new Fail(200, "Pick the week and the day", "BAD_REQUEST");
                }
                break;
            default:
                break;
        }
        r.remove("remarks");
    }

    private void shapeAsset(Session s, JsonObject r, JsonObject in, JsonObject old) {
        String kind = str(in, "type");
        if (kind != null && KINDS.contains(kind)) {
            r.addProperty("assetType", kind);
            if (old != null && str(old, "type") != null) r.addProperty("type", str(old, "type"));
            else r.remove("type");
        }
        for (String spec : new String[]{"specification", "employeeSpecification", "assetSpecification"}) {
            JsonElement e = r.remove(spec);
            if (e == null || !e.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                String k = f.getKey();
                JsonElement v = plain(f.getValue());
                if (v.isJsonNull() || k.equals("password") || k.equals("dobS") || k.equals("dojS")) continue;
                if (k.equals("year")) k = "purchaseYear";
                if (k.equals("label")) k = "color";
                if (k.equals("rthumb")) {
                    if (v.getAsBoolean()) r.remove("thumb");
                } else if (k.equals("appSettings") && v.isJsonObject()) {
                    JsonElement control = v.getAsJsonObject().get("controlTrack");
                    if (control != null && !plain(control).isJsonNull()) r.add("controlTrack", plain(control));
                } else if ((k.equals("dob") || k.equals("doj")) && v.getAsString().matches("\\d+")) {
                    r.addProperty(k, date("yyyy-MM-dd'T'HH:mm:ss", v.getAsLong()));
                } else if (k.equals("tags")) {
                    r.add(k, tagList(s, v.isJsonObject() ? v.getAsJsonObject() : JsonParser.parseString(v.getAsString()).getAsJsonObject()));
                } else {
                    r.add(k, v);
                }
            }
        }
        moveKey(r, "year", "purchaseYear");
        String mileage = str(r, "mileage");
        if (mileage != null) r.addProperty("mileage", blank(mileage) ? 0 : Double.parseDouble(mileage));
        for (String k : new String[]{"Dob", "Doj"}) {
            JsonElement ms = r.remove("emp" + k), text = r.remove("emp" + k + "S");
            String field = k.toLowerCase(Locale.ROOT);
            if (ms != null && ms.isJsonPrimitive() && ms.getAsLong() != 0) r.addProperty(field, date("yyyy-MM-dd'T'HH:mm:ss", ms.getAsLong()));
            else if (text != null && text.isJsonPrimitive() && !r.has(field)) r.add(field, text);
        }
        if (str(in, "name") != null) r.addProperty("title", str(in, "name"));
        need(str(r, "title"), "The name is required");
        need(str(r, "assetType"), "Pick the asset type");
        String group = str(r, "assetGroupId");
        if (group != null) {
            r.addProperty("groupId", group);
            r.addProperty("groupT", str(find(s, "asset/group", group), "title"));
            r.remove("assetGroupId");
        }
        boolean vehicle = "VEHICLE".equals(str(r, "assetType"));
        if (!r.has("type")) r.addProperty("type", str(r, "assetType"));
        if (old == null) {
            boolean employee = "EMPLOYEE".equals(str(r, "assetType"));
            r.add("features", obj("live", true, "settings", true, "documents", vehicle, "speed", vehicle, "engine", vehicle, "parking", vehicle,
                    "trip", vehicle, "route", vehicle, "alert", true, "attendance", employee, "leaves", employee, "dir", false, "immobilizer", false));
            JsonArray avail = new JsonArray();
            if (vehicle) for (String a : new String[]{"speed", "ignition", "parking", "geoFence"}) avail.add(a);
            r.add("alertsAvai", avail);
            r.add("alerts", obj("speed", false, "ignition", false, "parking", false, "geoFence", false, "maxSpeed", 60, "timeR", false));
            r.addProperty("attach", false);
            r.addProperty("selected", false);
            if (!r.has("tags")) r.add("tags", new JsonArray());
            // Until a tracker reports, a new asset stands at the account's oldest place (the live
            // view centres its map on the asset's position).
            List<JsonObject> places = visible(s, "place");
            JsonObject p = places.isEmpty() ? new JsonObject() : places.get(places.size() - 1);
            if (!r.has("geoData")) r.add("geoData", obj("lat", dbl(p, "lat"), "lng", dbl(p, "lng"), "address", str(p, "address"), "placeTitle", str(p, "title")));
        }
    }

    private void shapeTicket(Session s, JsonObject r, JsonObject old) {
        need(str(r, "title"), "The service request needs a title");
        moveKey(r, "serviceTypeId", "serviceFormId");
        need(str(r, "serviceFormId"), "Pick the service type");
        JsonObject form = find(s, "emp/form", str(r, "serviceFormId"));
        r.addProperty("serviceFormTitle", str(form, "title"));
        JsonObject ec = findOpt(s, "emp/customer", str(r, "empCustomerId"));
        if (ec != null) r.addProperty("empCustomerTitle", str(ec, "name"));
        JsonObject a = findOpt(s, "asset", str(r, "assignTo"));
        if (a != null) r.addProperty("assignToTitle", str(a, "title"));
        JsonElement values = r.get("data");
        if ((values == null || values.isJsonObject()) && arr(form, "data") != null) {
            JsonObject given = values == null ? new JsonObject() : values.getAsJsonObject();
            JsonArray fields = new JsonArray(), before = old == null ? null : arr(old, "data");
            for (JsonElement e : arr(form, "data")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                String v = str(given, str(f, "id"));
                if (v == null && before != null) {
                    for (JsonElement b : before) if (str(f, "id").equals(str(b.getAsJsonObject(), "id"))) v = str(b.getAsJsonObject(), "value");
                }
                if (v != null) fieldValue(s, f, v);
                fields.add(f);
            }
            r.add("data", fields);
        }
        if (old == null) {
            int iden = 1000;
            for (JsonObject t : data.get("ticket")) iden = Math.max(iden, t.has("iden") ? t.get("iden").getAsInt() : 0);
            r.addProperty("iden", iden + 1);
            JsonArray stages = stages(s, r);
            r.addProperty("stage", str(stages.get(0).getAsJsonObject(), "value"));
            r.addProperty("stageAvl", stages.size() > 1);
            JsonArray timeline = new JsonArray();
            timeline.add(obj("time", iso(System.currentTimeMillis()), "stage", str(stages.get(0).getAsJsonObject(), "value")));
            r.add("timeline", timeline);
            r.add("empCustData", arr(form, "empCustData") == null ? new JsonArray() : arr(form, "empCustData").deepCopy());
            r.add("notes", new JsonArray());
            r.add("auditHistory", new JsonArray());
            audit(s, r, "Service request created", "CREATE", null);
        } else {
            audit(s, r, "Service request updated", "UPDATE", null);
        }
    }

    /**
     * A ticket field's value as the app sends it: a picture, signature or sound as the JSON of its
     * upload, kept as the file's address (pictures as the list of their addresses); a place as the
     * JSON of its point, kept with its address.
     */
    private void fieldValue(Session s, JsonObject f, String v) {
        f.addProperty("value", v);
        String type = str(f, "type");
        if ("picture".equals(type) || "signature".equals(type) || "sound".equals(type)) picture(f, "value", null);
        if ("pictures".equals(type) && v.trim().startsWith("[")) {
            JsonArray urls = new JsonArray();
            for (JsonElement p : JsonParser.parseString(v).getAsJsonArray()) {
                JsonObject one = obj("value", p.isJsonObject() ? p.toString() : p.getAsString());
                picture(one, "value", null);
                urls.add(str(one, "value"));
            }
            f.addProperty("value", urls.toString());
        }
        if ("geo".equals(type) && v.trim().startsWith("{")) {
            JsonObject p = JsonParser.parseString(v).getAsJsonObject();
            f.add("geoData", obj("address", reverse(s, dbl(p, "lat"), dbl(p, "lng"), null), "lat", dbl(p, "lat"), "lng", dbl(p, "lng")));
        }
    }

    /** Keeps a picture sent as Base64 text in the bucket and gives its address. */
    private String store(String name, String base64) {
        String key = str(config, "bucket") + "/images/" + name + "-" + (++seq) + ".png";
        files.put(key, java.util.Base64.getMimeDecoder().decode(base64));
        fileTypes.put(key, "image/png");
        return base + "/s3/" + key;
    }

    private JsonArray tagList(Session s, JsonObject values) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            JsonObject def = findOpt(s, "tag", e.getKey());
            JsonObject t = def == null ? obj("id", e.getKey(), "name", e.getKey()) : def.deepCopy();
            t.remove("customerId");
            t.add("value", e.getValue());
            out.add(t);
        }
        return out;
    }

    // ---- special cases ----------------------------------------------------------------------

    private JsonObject command(Session s, JsonObject in) {
        JsonObject a = find(s, "asset", str(in, "assetId"));
        if (!String.valueOf(str(in, "password")).equals(str(s.user, "password"))) {
            throw new Fail(200, "Wrong password, the command was not sent", "INVALID_PASSWORD");
        }
        String cmd = str(in, "command");
        JsonArray commands = arr(a, "imCommands");
        if (commands != null) {
            for (JsonElement e : commands) {
                if (e.getAsJsonObject().has("cmd") && str(e.getAsJsonObject(), "cmd").equals(cmd)) {
                    a.addProperty("immobilizerState", cmd.toUpperCase(Locale.ROOT).contains("STOP"));
                    return ok("\"" + str(e.getAsJsonObject(), "label") + "\" was sent to " + str(a, "title"));
                }
            }
        }
        throw new Fail(200, str(a, "title") + " does not take the command " + cmd, "BAD_REQUEST");
    }

    /** The address of the nearest stored place within a kilometre, else the coordinates. */
    private String reverse(Session s, double lat, double lng, String except) {
        JsonObject best = null;
        double bestM = 1000;
        for (JsonObject p : visible(s, "place")) {
            if (p.get("lat") == null || str(p, "id").equals(except)) continue;
            double m = meters(lat, lng, dbl(p, "lat"), dbl(p, "lng"));
            if (m < bestM) {
                best = p;
                bestM = m;
            }
        }
        if (best == null) return String.format(Locale.US, "%.5f, %.5f", lat, lng);
        if (bestM < 100) return str(best, "address");
        return String.format(Locale.US, "%d m from %s, %s", Math.round(bestM), str(best, "title"), str(best, "address"));
    }

    private JsonObject addressSearch(Session s, String text) {
        if (blank(text)) throw new Fail(200, "Type an address to search", "BAD_REQUEST");
        String needle = text.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        if (needle.matches("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?")) {
            String[] ll = needle.split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            found.add(fence(reverse(s, lat, lng, null), lat, lng));
        } else {
            for (JsonObject p : visible(s, "place")) {
                String t = str(p, "title"), addr = str(p, "address");
                if ((t + " " + addr).toLowerCase(Locale.ROOT).contains(needle)) found.add(fence(t + ", " + addr, dbl(p, "lat"), dbl(p, "lng")));
            }
        }
        JsonObject out = ok(null);
        out.add("geoFence", found);
        if (found.size() == 0) out.addProperty("ed", "No address found for \"" + text.trim() + "\"");
        return out;
    }

    private static JsonObject fence(String address, double lat, double lng) {
        return obj("geoData", obj("address", address, "lat", lat, "lng", lng),
                "bound", obj("northeast", obj("lat", lat + 0.002, "lng", lng + 0.002), "southwest", obj("lat", lat - 0.002, "lng", lng - 0.002)));
    }

    private JsonObject share(JsonObject a, String expiresAt, String enable) {
        boolean on = "true".equalsIgnoreCase(enable);
        for (String k : new String[]{"shareToken", "shareExpires", "rideURL", "linkString", "rideShareDesc"}) a.remove(k);
        a.addProperty("shared", on);
        if (!on) return flat(a, "The live link is off");
        long until = blank(expiresAt) || expiresAt.equals("null") ? 0 : (long) Double.parseDouble(expiresAt);
        if (until != 0 && until <= System.currentTimeMillis()) throw new Fail(200, "The expiry must be in the future", "BAD_REQUEST");
        String token = UUID.randomUUID().toString().replace("-", ""), url = base + "/share/" + token;
        a.addProperty("shareToken", token);
        if (until != 0) a.addProperty("shareExpires", until);
        a.addProperty("rideURL", url);
        a.addProperty("linkString", until != 0 ? "Live link, valid till " + date("dd/MM/yyyy hh:mm a", until) : "Live link");
        a.addProperty("rideShareDesc", "Follow " + str(a, "title") + " live: " + url);
        JsonObject out = flat(a, "The live link is on");
        out.addProperty("d", url);
        return out;
    }

    private JsonObject attachTracker(Session s, JsonObject a, JsonObject t) {
        if (bool(t, "attached") && !str(a, "id").equals(str(t, "assetId"))) throw new Fail(200, str(t, "title") + " is on another asset", "BAD_REQUEST");
        JsonObject old = findOpt(s, "tracker", str(a, "trackerId"));
        if (old != null) {
            old.remove("assetId");
            old.addProperty("attached", false);
        }
        t.addProperty("assetId", str(a, "id"));
        t.addProperty("attached", true);
        a.addProperty("attach", true);
        a.addProperty("trackerId", str(t, "id"));
        return flat(a, str(t, "title") + " is attached to " + str(a, "title"));
    }

    private JsonObject deattach(Session s, JsonObject a, String trackerId) {
        if (blank(trackerId)) trackerId = str(a, "trackerId");
        if (trackerId == null || !trackerId.equals(str(a, "trackerId"))) {
            throw new Fail(200, "That tracker is not attached to " + str(a, "title"), "BAD_REQUEST");
        }
        JsonObject t = findOpt(s, "tracker", trackerId);
        if (t != null) {
            t.remove("assetId");
            t.addProperty("attached", false);
        }
        a.addProperty("attach", false);
        a.remove("trackerId");
        return flat(a, "The tracker is detached from " + str(a, "title"));
    }

    private JsonObject attach(Session s, JsonObject route, String assetId, boolean on) {
        JsonObject a = find(s, "asset", assetId);
        String title = str(a, "title"), name = str(route, "name");
        if (!on) {
            if (!assetId.equals(str(route, "assetId"))) throw new Fail(200, title + " is not attached to " + name, "BAD_REQUEST");
            clearRoute(route);
            a.remove("routeId");
            a.remove("routeName");
            return flat(route, title + " is detached from " + name);
        }
        JsonObject before = findOpt(s, "asset", str(route, "assetId"));
        if (before != null) {
            before.remove("routeId");
            before.remove("routeName");
        }
        JsonObject other = findOpt(s, "route", str(a, "routeId"));
        if (other != null) clearRoute(other);
        route.addProperty("assetAttach", true);
        route.addProperty("assetId", assetId);
        route.addProperty("assetName", title);
        route.addProperty("assetNumber", str(a, "number"));
        route.addProperty("attachMsg", "Attached to " + title + " (" + str(a, "number") + ")");
        a.addProperty("routeId", str(route, "id"));
        a.addProperty("routeName", name);
        return flat(route, title + " is attached to " + name);
    }

    private static void clearRoute(JsonObject r) {
        for (String k : new String[]{"assetId", "assetName", "assetNumber"}) r.remove(k);
        r.addProperty("assetAttach", false);
        r.addProperty("attachMsg", "No vehicle attached");
    }

    /** A task and its form's fields, each filled with the task's value. */
    private JsonObject taskDetail(Session s, JsonObject t, String formId) {
        JsonObject form = findOpt(s, "emp/form", blank(formId) ? str(t, "formId") : formId);
        JsonObject info = t.has("info") && t.get("info").isJsonObject() ? t.getAsJsonObject("info") : new JsonObject();
        JsonArray fields = new JsonArray();
        if (form != null) {
            for (JsonElement e : arr(form, "data")) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                if (str(info, str(f, "id")) != null) f.addProperty("value", str(info, str(f, "id")));
                fields.add(f);
            }
        }
        JsonObject out = ok(null);
        out.add("details", t);
        out.add("data", fields);
        return out;
    }

    private JsonArray stages(Session s, JsonObject ticket) {
        JsonObject form = findOpt(s, "emp/form", str(ticket, "serviceFormId"));
        JsonArray stages = form == null ? null : arr(form, "stages");
        if (stages != null && stages.size() > 0) return stages;
        stages = new JsonArray();
        for (String[] st : DEFAULT_STAGES) stages.add(obj("key", st[0], "value", st[1]));
        return stages;
    }

    private JsonObject ticket(Session s, String op, JsonObject t, Map<String, String> q, JsonObject in) {
        JsonArray stages = stages(s, t);
        String remarks = param(q, in, "remarks");
        switch (op) {
            case "stages":
                return dataOf(stages, "This service request has no stages");
            case "stage": {
                String stage = param(q, in, "stageId");
                for (int i = 0; i < stages.size(); i++) {
                    JsonObject st = stages.get(i).getAsJsonObject();
                    if (!str(st, "key").equals(stage)) continue;
                    t.addProperty("stage", str(st, "value"));
                    t.addProperty("stageAvl", i < stages.size() - 1);
                    if (arr(t, "timeline") == null) t.add("timeline", new JsonArray());
                    arr(t, "timeline").add(obj("time", iso(System.currentTimeMillis()), "stage", str(st, "value")));
                    audit(s, t, "Stage changed to " + str(st, "value"), "STAGE", remarks);
                    return flat(t, "Stage changed to " + str(st, "value"));
                }
                throw new Fail(200, "Unknown stage " + stage, "BAD_REQUEST");
            }
            case "notes": {
                String text = param(q, in, "notes");
                need(text, "The note is empty");
                if (arr(t, "notes") == null) t.add("notes", new JsonArray());
                arr(t, "notes").add(comment(s, text.trim()));
                return flat(t, "Note added");
            }
            case "priority": {
                String p = param(q, in, "priority");
                String label = p == null ? null : str(config.getAsJsonObject("taskFilters"), p);
                if (label == null) throw new Fail(200, "Unknown priority " + p, "BAD_REQUEST");
                t.addProperty("priority", p);
                audit(s, t, "Priority changed to " + label, "PRIORITY", remarks);
                return flat(t, "Priority changed to " + label);
            }
            default: {
                JsonObject a = find(s, "asset", param(q, in, "employeeId"));
                t.addProperty("assignTo", str(a, "id"));
                t.addProperty("assignToTitle", str(a, "title"));
                audit(s, t, "Reassigned to " + str(a, "title"), "REASSIGN", remarks);
                return flat(t, "Reassigned to " + str(a, "title"));
            }
        }
    }

    private void audit(Session s, JsonObject t, String msg, String action, String remarks) {
        if (arr(t, "auditHistory") == null) t.add("auditHistory", new JsonArray());
        arr(t, "auditHistory").add(obj("msg", msg, "creator", str(s.user, "id"), "creatorName", fullName(s.user), "action", action,
                "time", date("dd/MM/yyyy hh:mm a", System.currentTimeMillis()), "remarks", remarks));
    }

    private static JsonObject comment(Session s, String text) {
        return obj("left", false, "author", fullName(s.user), "creator", str(s.user, "id"), "message", text,
                "dateTime", System.currentTimeMillis(), "tc", "#212121", "bc", "#e3f2fd", "ts", 14);
    }

    private JsonObject pass(Session s, Map<String, String> q, JsonObject in) {
        String code = param(q, in, "code");
        if (blank(code)) code = id(q, in);
        need(code, "Enter the gate pass number");
        for (JsonObject p : visible(s, "pass")) {
            if (code.trim().equalsIgnoreCase(str(p, "code")) || code.trim().equals(str(p, "id"))) {
                String till = str(p, "validTill");
                if (till != null && parse("dd/MM/yyyy", till) + 24L * 3600 * 1000 < System.currentTimeMillis()) {
                    throw new Fail(200, "The gate pass " + str(p, "code") + " expired on " + till, "EXPIRED");
                }
                return p;
            }
        }
        throw new Fail(200, "No gate pass found for " + code.trim(), "NOT_FOUND");
    }

    /**
     * A picture field as the app sends it (an uploaded file's key, or for an update the JSON of a
     * MultiplePicture) kept as the file's address; an update with no url keeps the old picture.
     */
    private void picture(JsonObject r, String k, JsonObject old) {
        String v = str(r, k);
        if (v != null && v.trim().startsWith("{")) {
            v = null;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(str(r, k)).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) v = e.getValue().getAsString();
            }
            if (v == null && old != null && old.has(k)) r.add(k, old.get(k));
            else if (v == null) r.remove(k);
        }
        if (v != null) r.addProperty(k, v.contains("://") ? v : base + "/s3/" + str(config, "bucket") + "/" + v);
    }

    /** A scan at the gate: the pass holder goes in if out, out if in. */
    private JsonObject scan(JsonObject p) {
        String next = "IN".equals(str(p, "status")) ? "OUT" : "IN", when = date("dd/MM/yyyy hh:mm a", System.currentTimeMillis());
        p.addProperty("status", next);
        p.addProperty("lastEntry", when);
        for (JsonObject v : data.get("domestic_help")) {
            if (!str(v, "id").equals(str(p, "vendorId"))) continue;
            v.addProperty("lastEntry", when);
            v.addProperty("entryLabel", next);
            v.addProperty("entryLabelColor", next.equals("IN") ? "#43a047" : "#e53935");
        }
        return flat(p, str(p, "name") + " is marked " + next);
    }

    /** Approves or rejects an expense (only as its action list allows) and adds the comment. */
    private JsonObject review(Session s, JsonObject e, JsonObject in) {
        String status = str(in, "status"), comments = str(in, "comments"), msg = null;
        if (!blank(status)) {
            if (!contains(arr(e, "action"), status)) {
                throw new Fail(200, "This expense is already " + str(e, "status").toLowerCase(Locale.ROOT), "BAD_REQUEST");
            }
            if ("APPROVED".equals(status)) {
                double claimed = Double.parseDouble(str(e, "claimed")), approved = dbl(in, "approved");
                if (approved > claimed) throw new Fail(200, "The approved amount can't be more than the claim", "BAD_REQUEST");
                e.addProperty("approved", String.format(Locale.US, "%.2f", approved > 0 ? approved : claimed));
            }
            e.addProperty("status", status);
            e.addProperty("statusColor", "APPROVED".equals(status) ? "#43a047" : "#e53935");
            e.add("action", new JsonArray());
            msg = "The expense is " + status.toLowerCase(Locale.ROOT);
        }
        if (!blank(comments)) {
            if (arr(e, "comment") == null) e.add("comment", new JsonArray());
            arr(e, "comment").add(comment(s, comments.trim()));
            if (msg == null) msg = "Comment added";
        }
        if (msg == null) throw new Fail(200, "Nothing to update", "BAD_REQUEST");
        return flat(e, msg);
    }

    private JsonObject general(Session s, JsonObject in) {
        List<JsonObject> rows = visible(s, "emp/settings/general");
        JsonObject g;
        if (rows.isEmpty()) {
            g = obj("id", "general-" + (++seq), "customerId", s.customerId, "dateRanges", new JsonArray());
            data.get("emp/settings/general").add(g);
        } else {
            g = rows.get(0);
        }
        if (in == null) return flat(g, null);
        // a punch-in condition left out of the request was removed
        g.remove("selfie");
        g.remove("location");
        for (String k : new String[]{"orgName", "workingHours", "punchInMax", "selfie", "location", "halfLeaveEnable", "punchInRequired"}) {
            if (in.get(k) != null && !in.get(k).isJsonNull()) g.add(k, in.get(k).deepCopy());
        }
        if (str(in, "autoPunchOutHrs") != null) g.addProperty("autoPunchOutHrs", str(in, "autoPunchOutHrs"));
        String range = str(in, "dateRange");
        if (range != null) {
            for (JsonElement r : arr(g, "dateRanges")) r.getAsJsonObject().addProperty("selected", range.equals(str(r.getAsJsonObject(), "dateRange")));
        }
        return flat(g, "Settings saved");
    }

    /** The leave-type or holiday table (LeaveHolidayListResponse) of the filter type LEAVE (default) or HOLIDAY. */
    private JsonObject leaveTable(Session s, String type) {
        boolean holiday = "HOLIDAY".equalsIgnoreCase(type);
        JsonArray filters = new JsonArray(), headers = new JsonArray(), rows = new JsonArray(), footers = new JsonArray();
        filters.add(obj("name", "Leave types", "value", "LEAVE", "query", "LEAVE", "selected", !holiday));
        filters.add(obj("name", "Holidays", "value", "HOLIDAY", "query", "HOLIDAY", "selected", holiday));
        if (holiday) {
            headers.add(obj("type", "String", "query", "name", "data", "Holiday"));
            headers.add(obj("type", "Date", "query", "startDateS", "data", "Date"));
            List<JsonObject> days = visible(s, "emp/settings/holiday");
            days.sort((a, b) -> str(a, "startDateS").compareTo(str(b, "startDateS")));
            for (JsonObject r : days) rows.add(row(r, "name", "startDateS"));
            footers.add("Holidays");
            footers.add(String.valueOf(days.size()));
        } else {
            headers.add(obj("type", "String", "query", "name", "data", "Leave type"));
            headers.add(obj("type", "Integer", "query", "days", "data", "Days per year"));
            int total = 0;
            for (JsonObject r : visible(s, "emp/settings/leavetype")) {
                rows.add(row(r, "name", "days"));
                total += Integer.parseInt(str(r, "days"));
            }
            footers.add("Total");
            footers.add(String.valueOf(total));
        }
        return table(filters, headers, rows, footers);
    }

    /** The non-working days table, under its one filter; week and day show as the labels of the config's weeks/days maps. */
    private JsonObject nonWorkingTable(Session s) {
        JsonArray headers = new JsonArray(), rows = new JsonArray();
        headers.add(obj("type", "String", "query", "name", "data", "Name"));
        headers.add(obj("type", "List", "query", "week", "data", "Week"));
        headers.add(obj("type", "List", "query", "day", "data", "Day"));
        for (JsonObject r : visible(s, "emp/settings/nonworking")) {
            JsonObject row = row(r, "name");
            String week = key(config.getAsJsonObject("weeks"), str(r, "week")), day = key(config.getAsJsonObject("days"), str(r, "day"));
            row.getAsJsonArray("d").add(week == null ? str(r, "week") : week);
            row.getAsJsonArray("d").add(day == null ? str(r, "day") : day);
            rows.add(row);
        }
        JsonArray filters = new JsonArray();
        filters.add(obj("name", "Non-working days", "value", "NON_WORKING", "query", "NON_WORKING", "selected", true));
        return table(filters, headers, rows, new JsonArray());
    }

    private static JsonObject row(JsonObject r, String... keys) {
        JsonArray d = new JsonArray();
        for (String k : keys) d.add(str(r, k));
        return obj("id", str(r, "id"), "d", d, "de", true, "u", true);
    }

    private static JsonObject table(JsonArray filters, JsonArray headers, JsonArray rows, JsonArray footers) {
        JsonObject out = ok(null);
        out.add("filters", filters);
        out.add("headers", headers);
        out.add("rows", rows);
        out.add("footers", footers);
        if (rows.size() == 0) out.addProperty("ed", "Nothing here yet");
        return out;
    }

    // ---- JSON helpers -----------------------------------------------------------------------

    static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("s", true);
        if (msg != null) o.addProperty("msg", msg);
        return o;
    }

    static JsonObject error(String msg, String ed) {
        JsonObject o = new JsonObject();
        o.addProperty("s", false);
        o.addProperty("msg", msg);
        o.addProperty("ed", ed);
        return o;
    }

    private static JsonObject withMsg(JsonObject o, String msg) {
        o.addProperty("msg", msg);
        return o;
    }

    /** A record as a flat response: its fields beside s (and msg, unless the record has its own). */
    private static JsonObject flat(JsonObject r, String msg) {
        JsonObject out = r.deepCopy();
        out.addProperty("s", true);
        if (msg != null && !out.has("msg")) out.addProperty("msg", msg);
        return out;
    }

    private static JsonObject dataOf(JsonArray list, String empty) {
        JsonObject out = ok(null);
        out.add("data", list);
        if (list.size() == 0) out.addProperty("ed", empty);
        return out;
    }

    private static JsonArray toggle(String status, String offKey, String offLabel, String onKey, String onLabel) {
        JsonArray a = new JsonArray();
        a.add("ACTIVE".equals(status) ? obj("key", offKey, "value", offLabel) : obj("key", onKey, "value", onLabel));
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof String) o.addProperty(k, (String) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        }
        return o;
    }

    static JsonElement get(JsonObject o, String path) {
        JsonElement cur = o;
        for (String k : path.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) return null;
            cur = cur.getAsJsonObject().get(k);
        }
        return cur == null || cur.isJsonNull() ? null : cur;
    }

    private static void set(JsonObject o, String path, JsonElement v) {
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(o.get(keys[i]) instanceof JsonObject)) o.add(keys[i], new JsonObject());
            o = o.getAsJsonObject(keys[i]);
        }
        o.add(keys[keys.length - 1], v);
    }

    static String str(JsonObject o, String path) {
        JsonElement e = o == null || path == null ? null : get(o, path);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonPrimitive() && "true".equalsIgnoreCase(e.getAsString());
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static String first(JsonArray a) {
        return a.get(0).getAsString();
    }

    private static boolean contains(JsonArray a, String v) {
        if (a == null || v == null) return false;
        for (JsonElement e : a) if (e.isJsonPrimitive() && v.equals(e.getAsString())) return true;
        return false;
    }

    /** A form value sent as text ("true", "false", "null") as the JSON value it stands for. */
    private static JsonElement plain(JsonElement v) {
        if (!v.isJsonPrimitive() || !v.getAsJsonPrimitive().isString()) return v;
        String t = v.getAsString();
        return t.equals("null") ? com.google.gson.JsonNull.INSTANCE : t.equals("true") || t.equals("false") ? new JsonPrimitive(Boolean.valueOf(t)) : v;
    }

    private static void moveKey(JsonObject r, String from, String to) {
        JsonElement v = r.remove(from);
        if (v != null) r.add(to, v);
    }

    /** True when any text in the record (ids, links and colours aside) contains the lower-case needle. */
    private static boolean mentions(JsonElement e, String needle) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().equals("id") && !f.getKey().endsWith("Id") && mentions(f.getValue(), needle)) return true;
            }
        } else if (e.isJsonArray()) {
            for (JsonElement f : e.getAsJsonArray()) if (mentions(f, needle)) return true;
        } else if (e.isJsonPrimitive() && ((JsonPrimitive) e).isString()) {
            String text = e.getAsString().toLowerCase(Locale.ROOT);
            return !text.startsWith("http") && !text.startsWith("#") && text.contains(needle);
        }
        return false;
    }

    /** A field filter: the value (or any element of an array value) equals one of the comma-separated wanted values; a missing field counts as false. */
    private static boolean matches(JsonElement v, String wanted) {
        for (String w : wanted.split(",")) {
            w = w.trim();
            if (v == null) {
                if (w.isEmpty() || w.equalsIgnoreCase("false") || w.equalsIgnoreCase("null")) return true;
            } else if (v.isJsonArray()) {
                for (JsonElement x : v.getAsJsonArray()) if (x.isJsonPrimitive() && x.getAsString().equalsIgnoreCase(w)) return true;
            } else if (v.isJsonPrimitive() && v.getAsString().equalsIgnoreCase(w)) {
                return true;
            }
        }
        return false;
    }

    /** The label of the entry whose match field equals value, or the value itself. */
    private static String label(JsonArray list, String match, String value, String labelKey) {
        for (JsonElement e : list) if (value != null && value.equals(str(e.getAsJsonObject(), match))) return str(e.getAsJsonObject(), labelKey);
        return value;
    }

    /** The key of a label-to-value map (the config's weeks and days) that maps to value. */
    private static String key(JsonObject map, String value) {
        for (Map.Entry<String, JsonElement> e : map.entrySet()) if (e.getValue().getAsString().equals(value)) return e.getKey();
        return null;
    }

    /** The search text: the parameter q or search. */
    private static String search(Map<String, String> q, JsonObject in) {
        String text = q.get("q") != null ? q.get("q") : q.get("search");
        return text != null || in == null ? text : param(q, in, "q");
    }

    static String param(Map<String, String> q, JsonObject in, String k) {
        return q.get(k) != null ? q.get(k) : str(in, k);
    }

    /** The record id: the query's id, else a query parameter named *_id (leave_type_id, holiday_id), else the body's id. */
    private static String id(Map<String, String> q, JsonObject in) {
        if (q.get("id") != null) return q.get("id");
        for (Map.Entry<String, String> e : q.entrySet()) if (e.getKey().endsWith("_id")) return e.getValue();
        return str(in, "id");
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void need(String s, String msg) {
        if (blank(s)) throw new Fail(200, msg, "BAD_REQUEST");
    }

    private static int intOf(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String word(String status) {
        String w = status.replace('_', ' ').toLowerCase(Locale.ROOT);
        return w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1);
    }

    private static String fullName(JsonObject u) {
        return str(u, "firstName") + " " + str(u, "lastName");
    }

    private static String date(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ms));
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private static long parse(String pattern, String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
            f.setLenient(false);
            return f.parse(text.trim()).getTime();
        } catch (ParseException e) {
            throw new Fail(200, "Not a date: " + text, "BAD_REQUEST");
        }
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
