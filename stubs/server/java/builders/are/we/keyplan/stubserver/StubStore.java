// Stand-in for the app's REST server, which cannot be had here: the in-memory state behind StubServer.
package builders.are.we.keyplan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Companies, accounts, tokens and the synced entity rows, with a global version: every change
 * bumps it, each row remembers the version it was created and last changed at, and deletions
 * leave tombstones. All public methods are synchronized.
 */
public class StubStore {
    /** Entity type (the JSON collection key) to its fields; the first field is the id. */
    static final Map<String, List<String>> FIELDS = new LinkedHashMap<>();

    static {
        FIELDS.put("BungalowGroup", List.of("pm_bungalow_group_id", "name", "is_cleanable", "is_rentable", "archived_datetime"));
        FIELDS.put("Location", List.of("pm_location_id", "name", "archived_datetime"));
        FIELDS.put("Bungalow", List.of("pm_bungalow_id", "pm_bungalow_group_id", "pm_location_id", "name", "number",
                "is_rentable", "is_occupied", "is_available", "next_reservation_arrival_datetime", "archived_datetime",
                "last_legionella_task_deadline_datetime", "should_disable_legionella_tasks", "details", "display_number_name"));
        FIELDS.put("Department", List.of("rm_department_id", "name", "archived_datetime"));
        FIELDS.put("Employee", List.of("rm_employee_id", "user_id", "pm_location_id", "archived_datetime", "is_my_objects_in_app_visible"));
        FIELDS.put("EmployeeDepartment", List.of("rm_employee_department_id", "rm_employee_id", "rm_department_id", "is_manager", "archived_datetime"));
        FIELDS.put("Photo", List.of("tm_photo_id", "tm_task_id", "created_datetime", "url"));
        FIELDS.put("Task", List.of("tm_task_id", "rm_department_id", "pm_bungalow_id", "rm_employee_id", "om_reservation_id",
                "reservation_arrival_datetime", "reservation_departure_datetime", "title", "details", "deadline_datetime",
                "is_haste", "completed_datetime", "completed_notes", "created_datetime", "created_user_id",
                "is_blocking_rentable_occupied"));
        FIELDS.put("TaskTaskType", List.of("tm_task_task_type_id", "tm_task_id", "tm_task_type_id", "archived_datetime"));
        FIELDS.put("TaskTimeRegistration", List.of("tm_task_time_registration_id", "tm_task_id", "user_id", "start_datetime", "end_datetime"));
        FIELDS.put("TaskType", List.of("tm_task_type_id", "name", "archived_datetime"));
        FIELDS.put("User", List.of("user_id", "username", "name", "middle", "lastname", "archived_datetime", "full_name"));
    }

    /** Task fields a client or test may write; the created and reservation fields are kept on update. */
    private static final List<String> TASK_EDITABLE = List.of("rm_department_id", "pm_bungalow_id", "rm_employee_id",
            "title", "details", "deadline_datetime", "is_haste", "completed_datetime", "completed_notes",
            "is_blocking_rentable_occupied");

    static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
    private static final DateTimeFormatter ISO_IN = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd")
            .optionalStart().appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
            .appendPattern("HH:mm:ss").optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HH", "Z").optionalEnd().toFormatter(Locale.US);
    private static final DateTimeFormatter ENGLISH_IN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("MMM d, yyyy[,] h:mm:ss a").toFormatter(Locale.US);
    private static final Pattern RELATIVE = Pattern.compile("([+-]\\d+)([mhd])");

    static final class Company {
        String name;
        boolean active;
        String timezone;
    }

    static final class Account {
        String company;
        String username;
        String password;
        int userId;
    }

    static final class Token {
        final String company;
        final int userId;
        boolean revoked;

        Token(String company, int userId) {
            this.company = company;
            this.userId = userId;
        }
    }

    static final class Row {
        final String company;
        final JsonObject data;
        final int created;
        int updated;

        Row(String company, JsonObject data, int created) {
            this.company = company;
            this.data = data;
            this.created = created;
            this.updated = created;
        }
    }

    record Tomb(String type, int id, String company, int deleted) { }

    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, String> fcmTokens = new HashMap<>();
    private final Map<String, Map<Integer, Row>> rows = new HashMap<>();
    private final List<Tomb> tombs = new ArrayList<>();
    private final Map<Integer, byte[]> photoBytes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int version = 1;
    private String photoBaseUrl = "";

    /** Loads the seed: companies, accounts, and per company the rows of each type (see stub-server-seed.json). */
    public StubStore(String seedJson) {
        FIELDS.keySet().forEach(type -> rows.put(type, new LinkedHashMap<>()));
        JsonObject seed = JsonParser.parseString(seedJson).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            Company c = new Company();
            c.name = e.getAsJsonObject().get("name").getAsString();
            c.active = e.getAsJsonObject().get("active").getAsBoolean();
            c.timezone = e.getAsJsonObject().get("timezone").getAsString();
            companies.put(c.name.toLowerCase(Locale.ROOT), c);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.company = o.get("company").getAsString();
            a.username = o.get("username").getAsString();
            a.password = o.get("password").getAsString();
            a.userId = o.get("user_id").getAsInt();
            accounts.add(a);
        }
        for (Map.Entry<String, JsonElement> company : seed.getAsJsonObject("data").entrySet()) {
            for (Map.Entry<String, JsonElement> type : company.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement e : type.getValue().getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    JsonObject data = clean(type.getKey(), o);
                    int id = data.get(idField(type.getKey())).getAsInt();
                    rows.get(type.getKey()).put(id, new Row(company.getKey(), data, version));
                    if (o.has("image_base64")) {
                        photoBytes.put(id, Base64.getDecoder().decode(o.get("image_base64").getAsString()));
                    }
                }
            }
        }
    }

    void setPhotoBaseUrl(String url) {
        photoBaseUrl = url;
    }

    static String idField(String type) {
        return FIELDS.get(type).get(0);
    }

    // ---- dates and values ----------------------------------------------------------------

    static String now() {
        return OUT.format(OffsetDateTime.now(ZoneOffset.UTC));
    }

    /** Parses a date leniently (ISO with or without offset, naive, Gson's English form, epoch millis, or the seed's @now/@today+Nh) into the output form. */
    static String normDate(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return OUT.format(OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(e.getAsLong()), ZoneOffset.UTC));
        }
        String s = e.getAsString().trim().replace('\u202f', ' ');
        if (s.isEmpty()) {
            return null;
        }
        if (s.startsWith("@")) {
            OffsetDateTime t = s.startsWith("@today") ? LocalDate.now(ZoneOffset.UTC).atStartOfDay().atOffset(ZoneOffset.UTC)
                    : OffsetDateTime.now(ZoneOffset.UTC).withNano(0);
            Matcher m = RELATIVE.matcher(s);
            while (m.find()) {
                long n = Long.parseLong(m.group(1));
                t = t.plus(m.group(2).equals("m") ? Duration.ofMinutes(n) : m.group(2).equals("h") ? Duration.ofHours(n) : Duration.ofDays(n));
            }
            return OUT.format(t);
        }
        try {
            TemporalAccessor t = ISO_IN.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
            OffsetDateTime utc = t instanceof OffsetDateTime o ? o.withOffsetSameInstant(ZoneOffset.UTC)
                    : ((LocalDateTime) t).atOffset(ZoneOffset.UTC);
            return OUT.format(utc);
        } catch (RuntimeException ignored) {
            return OUT.format(LocalDateTime.parse(s, ENGLISH_IN).atOffset(ZoneOffset.UTC));
        }
    }

    private static boolean isBool(String field) {
        return field.startsWith("is_") || field.startsWith("should_");
    }

    private static JsonElement normValue(String field, JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (field.endsWith("_datetime")) {
            String d = normDate(v);
            return d == null ? JsonNull.INSTANCE : new JsonPrimitive(d);
        }
        if (isBool(field)) {
            JsonPrimitive p = v.getAsJsonPrimitive();
            return new JsonPrimitive(p.isBoolean() ? p.getAsBoolean()
                    : p.isNumber() ? p.getAsInt() != 0 : p.getAsString().equals("true") || p.getAsString().equals("1"));
        }
        if (field.endsWith("_id")) {
            return new JsonPrimitive(v.getAsInt());
        }
        return v;
    }

    /** Keeps the type's known fields, normalised; client flags and unknown keys are dropped. */
    private static JsonObject clean(String type, JsonObject in) {
        JsonObject out = new JsonObject();
        for (String f : FIELDS.get(type)) {
            if (in.has(f) && !f.equals("url")) {
                out.add(f, normValue(f, in.get(f)));
            }
        }
        if (type.equals("User") && (!out.has("full_name") || out.get("full_name").isJsonNull())) {
            StringBuilder b = new StringBuilder();
            for (String f : List.of("name", "middle", "lastname")) {
                if (out.has(f) && !out.get(f).isJsonNull() && !out.get(f).getAsString().isEmpty()) {
                    b.append(b.length() > 0 ? " " : "").append(out.get(f).getAsString());
                }
            }
            out.addProperty("full_name", b.toString());
        }
        return out;
    }

    /** The row as sent: every field present, booleans never null, Photo with its URL on this server. */
    private JsonObject emit(String type, JsonObject data) {
        JsonObject out = new JsonObject();
        for (String f : FIELDS.get(type)) {
            JsonElement v = data.has(f) ? data.get(f) : JsonNull.INSTANCE;
            if (isBool(f) && v.isJsonNull()) {
                v = new JsonPrimitive(false);
            }
            out.add(f, v);
        }
        if (type.equals("Photo")) {
            out.addProperty("url", photoBaseUrl + "photos/" + data.get("tm_photo_id").getAsInt());
        }
        return out;
    }

    // ---- rows ---------------------------------------------------------------------------

    private Row live(String type, int id, String company) {
        Row r = rows.get(type).get(id);
        return r != null && (company == null || r.company.equals(company)) ? r : null;
    }

    private int nextId(String type) {
        int max = 0;
        for (int id : rows.get(type).keySet()) {
            max = Math.max(max, id);
        }
        for (Tomb t : tombs) {
            if (t.type().equals(type)) {
                max = Math.max(max, t.id());
            }
        }
        return max + 1;
    }

    private int insert(String type, String company, JsonObject data, int v) {
        int id = nextId(type);
        data.addProperty(idField(type), id);
        rows.get(type).put(id, new Row(company, data, v));
        return id;
    }

    private void delete(String type, int id, int v) {
        Row r = rows.get(type).remove(id);
        if (r == null) {
            return;
        }
        tombs.add(new Tomb(type, id, r.company, v));
        if (type.equals("Photo")) {
            photoBytes.remove(id);
        }
        if (type.equals("Task")) {
            for (String child : List.of("TaskTimeRegistration", "TaskTaskType", "Photo")) {
                for (Row c : new ArrayList<>(rows.get(child).values())) {
                    if (c.data.get("tm_task_id").getAsInt() == id) {
                        delete(child, c.data.get(idField(child)).getAsInt(), v);
                    }
                }
            }
        }
    }

    private static boolean has(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull();
    }

    /** Copies the editable task fields; absent nullable keys become null, absent required ones keep the old value. */
    private static void applyTask(JsonObject target, JsonObject in) {
        JsonObject c = clean("Task", in);
        for (String f : TASK_EDITABLE) {
            boolean required = List.of("rm_department_id", "pm_bungalow_id", "title", "details").contains(f);
            if (has(c, f) || !required) {
                target.add(f, c.has(f) ? c.get(f) : JsonNull.INSTANCE);
            }
        }
        if (!has(target, "details")) {
            target.addProperty("details", "");
        }
        for (String f : List.of("is_haste", "is_blocking_rentable_occupied")) {
            if (!has(target, f)) {
                target.addProperty(f, false);
            }
        }
    }

    private static JsonObject newTask(JsonObject in, int userId) {
        JsonObject t = clean("Task", in);
        applyTask(t, in);
        if (!has(t, "created_datetime")) {
            t.addProperty("created_datetime", now());
        }
        if (!has(t, "created_user_id") && userId > 0) {
            t.addProperty("created_user_id", userId);
        }
        return t;
    }

    // ---- authentication -----------------------------------------------------------------

    synchronized Company company(String name) {
        return name == null ? null : companies.get(name.trim().toLowerCase(Locale.ROOT));
    }

    /** Returns a new token, or null when the account is unknown, the password wrong or the user archived. */
    synchronized String authenticate(Company c, String username, String password) {
        for (Account a : accounts) {
            if (a.company.equalsIgnoreCase(c.name) && a.username.equalsIgnoreCase(username) && a.password.equals(password)) {
                Row user = live("User", a.userId, null);
                if (user == null || has(user.data, "archived_datetime")) {
                    return null;
                }
                byte[] b = new byte[20];
                random.nextBytes(b);
                StringBuilder t = new StringBuilder();
                for (byte x : b) {
                    t.append(String.format("%02x", x));
                }
                tokens.put(t.toString(), new Token(a.company, a.userId));
                return t.toString();
            }
        }
        return null;
    }

    /** The live token's owner, or null when the token is unknown, revoked, or its user, company or company header no longer fit. */
    synchronized Token checkToken(String token, String companyHeader) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.revoked) {
            return null;
        }
        Company c = company(t.company);
        Row user = live("User", t.userId, null);
        if (c == null || !c.active || user == null || has(user.data, "archived_datetime")) {
            return null;
        }
        if (companyHeader != null && !companyHeader.trim().isEmpty() && !companyHeader.trim().equalsIgnoreCase(c.name)) {
            return null;
        }
        return t;
    }

    synchronized void registerFcm(int userId, String token) {
        fcmTokens.put(userId, token);
    }

    public synchronized void revokeToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.revoked = true;
        }
    }

    public synchronized void revokeAllTokens() {
        tokens.values().forEach(t -> t.revoked = true);
    }

    /** The caller's user with its employee, memberships and company. */
    synchronized JsonObject me(Token t) {
        JsonObject me = emit("User", live("User", t.userId, null).data);
        JsonArray departments = new JsonArray();
        JsonArray managed = new JsonArray();
        me.add("rm_employee_id", JsonNull.INSTANCE);
        for (Row e : rows.get("Employee").values()) {
            if (e.company.equals(t.company) && e.data.get("user_id").getAsInt() == t.userId) {
                int employeeId = e.data.get("rm_employee_id").getAsInt();
                me.addProperty("rm_employee_id", employeeId);
                for (Row m : rows.get("EmployeeDepartment").values()) {
                    if (m.data.get("rm_employee_id").getAsInt() == employeeId) {
                        departments.add(m.data.get("rm_department_id"));
                        if (m.data.get("is_manager").getAsBoolean()) {
                            managed.add(m.data.get("rm_department_id"));
                        }
                    }
                }
                break;
            }
        }
        me.add("department_ids", departments);
        me.add("managed_department_ids", managed);
        JsonObject company = new JsonObject();
        company.addProperty("name", company(t.company).name);
        company.addProperty("timezone", company(t.company).timezone);
        me.add("company", company);
        return me;
    }

    // ---- synchronization ----------------------------------------------------------------

    private static JsonArray list(JsonObject part, String type) {
        if (part == null) {
            return new JsonArray();
        }
        JsonElement e = part.has(type) ? part.get(type) : part.get(type.toLowerCase(Locale.ROOT));
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject part(JsonObject body, String name) {
        JsonElement e = body.has(name) ? body.get(name) : body.get(Character.toUpperCase(name.charAt(0)) + name.substring(1));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Resolves a child's tm_task_id (negative = from this push's task map) to a live task of the company, or null. */
    private Integer resolveTask(JsonElement id, Map<Integer, Integer> taskMap, String company) {
        if (id == null || id.isJsonNull()) {
            return null;
        }
        int taskId = id.getAsInt();
        Integer server = taskId < 0 ? taskMap.get(taskId) : Integer.valueOf(taskId);
        return server != null && live("Task", server, company) != null ? server : null;
    }

    /** Applies a client push (inserts, updates, deletes) and returns the local-to-server id maps and the version. */
    synchronized JsonObject push(Token caller, JsonObject body) {
        final int v = version + 1;
        boolean changed = false;
        String co = caller.company;
        JsonObject insert = part(body, "insert");
        JsonObject update = part(body, "update");
        JsonObject delete = part(body, "delete");
        Map<Integer, Integer> taskMap = new LinkedHashMap<>();
        Map<Integer, Integer> trMap = new LinkedHashMap<>();
        Map<Integer, Integer> ttMap = new LinkedHashMap<>();
        for (JsonElement e : list(insert, "Task")) {
            JsonObject t = e.getAsJsonObject();
            taskMap.put(t.get("tm_task_id").getAsInt(), insert("Task", co, newTask(t, caller.userId), v));
            changed = true;
        }
        for (JsonElement e : list(insert, "TaskTimeRegistration")) {
            JsonObject r = e.getAsJsonObject();
            Integer task = resolveTask(r.get("tm_task_id"), taskMap, co);
            if (task != null) {
                JsonObject data = clean("TaskTimeRegistration", r);
                data.addProperty("tm_task_id", task);
                if (!has(data, "user_id")) {
                    data.addProperty("user_id", caller.userId);
                }
                if (!has(data, "start_datetime")) {
                    data.addProperty("start_datetime", now());
                }
                trMap.put(r.get("tm_task_time_registration_id").getAsInt(), insert("TaskTimeRegistration", co, data, v));
                changed = true;
            }
        }
        for (JsonElement e : list(insert, "TaskTaskType")) {
            JsonObject l = e.getAsJsonObject();
            Integer task = resolveTask(l.get("tm_task_id"), taskMap, co);
            if (task == null || !has(l, "tm_task_type_id")) {
                continue;
            }
            Integer existing = null;
            for (Row r : rows.get("TaskTaskType").values()) {
                if (r.data.get("tm_task_id").getAsInt() == task && r.data.get("tm_task_type_id").getAsInt() == l.get("tm_task_type_id").getAsInt()) {
                    existing = r.data.get("tm_task_task_type_id").getAsInt();
                }
            }
            if (existing == null) {
                JsonObject data = clean("TaskTaskType", l);
                data.addProperty("tm_task_id", task);
                existing = insert("TaskTaskType", co, data, v);
                changed = true;
            }
            ttMap.put(l.get("tm_task_task_type_id").getAsInt(), existing);
        }
        for (JsonElement e : list(update, "Task")) {
            JsonObject t = e.getAsJsonObject();
            Row r = has(t, "tm_task_id") ? live("Task", t.get("tm_task_id").getAsInt(), co) : null;
            if (r != null) {
                applyTask(r.data, t);
                r.updated = v;
                changed = true;
            }
        }
        for (String type : List.of("TaskTimeRegistration", "TaskTaskType")) {
            for (JsonElement e : list(update, type)) {
                JsonObject in = e.getAsJsonObject();
                Row r = has(in, idField(type)) ? live(type, in.get(idField(type)).getAsInt(), co) : null;
                Integer task = resolveTask(in.get("tm_task_id"), taskMap, co);
                if (r == null || task == null) {
                    continue;
                }
                JsonObject c = clean(type, in);
                for (String f : FIELDS.get(type).subList(1, FIELDS.get(type).size())) {
                    boolean nullable = f.endsWith("_datetime") && !f.equals("start_datetime");
                    if (nullable || has(c, f)) {
                        r.data.add(f, c.has(f) ? c.get(f) : JsonNull.INSTANCE);
                    }
                }
                r.data.addProperty("tm_task_id", task);
                r.updated = v;
                changed = true;
            }
        }
        for (String type : List.of("Photo", "TaskTimeRegistration", "TaskTaskType", "Task")) {
            for (JsonElement e : list(delete, type)) {
                if (!e.isJsonNull() && e.getAsInt() > 0 && live(type, e.getAsInt(), co) != null) {
                    delete(type, e.getAsInt(), v);
                    changed = true;
                }
            }
        }
        if (changed) {
            version = v;
        }
        JsonObject out = new JsonObject();
        out.add("Task", map(taskMap));
        out.add("TaskTimeRegistration", map(trMap));
        out.add("TaskTaskType", map(ttMap));
        out.addProperty("version", version);
        return out;
    }

    private static JsonObject map(Map<Integer, Integer> m) {
        JsonObject o = new JsonObject();
        m.forEach((k, val) -> o.addProperty(String.valueOf(k), val));
        return o;
    }

    /** The company's rows changed after version {@code since} (all live rows when it is 0 or ahead of the server). */
    synchronized JsonObject pull(Token caller, int since) {
        boolean full = since <= 0 || since > version;
        JsonObject insert = new JsonObject();
        JsonObject update = new JsonObject();
        JsonObject delete = new JsonObject();
        for (String type : FIELDS.keySet()) {
            JsonArray ins = new JsonArray();
            JsonArray upd = new JsonArray();
            for (Row r : rows.get(type).values()) {
                if (r.company.equals(caller.company) && (full || r.updated > since)) {
                    (full || r.created > since ? ins : upd).add(emit(type, r.data));
                }
            }
            JsonArray del = new JsonArray();
            for (Tomb t : tombs) {
                if (!full && t.company().equals(caller.company) && t.type().equals(type) && t.deleted() > since) {
                    del.add(t.id());
                }
            }
            for (Object[] p : new Object[][]{{insert, ins}, {update, upd}, {delete, del}}) {
                if (((JsonArray) p[1]).size() > 0) {
                    ((JsonObject) p[0]).add(type, (JsonArray) p[1]);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("version", version);
        out.addProperty("timezone", company(caller.company).timezone);
        out.add("insert", insert);
        out.add("update", update);
        out.add("delete", delete);
        return out;
    }

    // ---- photos -------------------------------------------------------------------------

    /** Stores an uploaded photo; null when the task was deleted (bytes dropped), or throws when it never existed. */
    synchronized JsonObject addPhoto(Token caller, int taskId, byte[] bytes) {
        if (live("Task", taskId, caller.company) == null) {
            for (Tomb t : tombs) {
                if (t.type().equals("Task") && t.id() == taskId && t.company().equals(caller.company)) {
                    return null;
                }
            }
            throw new IllegalArgumentException("task not found");
        }
        version++;
        JsonObject data = new JsonObject();
        data.addProperty("tm_task_id", taskId);
        data.addProperty("created_datetime", now());
        int id = insert("Photo", caller.company, data, version);
        photoBytes.put(id, bytes);
        return emit("Photo", data);
    }

    synchronized byte[] photoBytes(Token caller, int photoId) {
        return live("Photo", photoId, caller.company) == null ? null : photoBytes.get(photoId);
    }

    // ---- server-side changes and reads for tests ----------------------------------------

    /** The push token the app last registered (POST notification) for the user, or null. */
    public synchronized String getFcmToken(int userId) {
        return fcmTokens.get(userId);
    }

    public synchronized int getVersion() {
        return version;
    }

    /** All live rows of a type (e.g. "Task", "Photo"), as the app would receive them. */
    public synchronized List<JsonObject> getRows(String type) {
        List<JsonObject> out = new ArrayList<>();
        rows.get(type).values().forEach(r -> out.add(emit(type, r.data)));
        return out;
    }

    /** All live tasks of every company, as the app would receive them. */
    public List<JsonObject> getTasks() {
        return getRows("Task");
    }

    /** The task as the app would receive it, or null when it does not exist (any more). */
    public synchronized JsonObject getTask(int id) {
        Row r = live("Task", id, null);
        return r == null ? null : emit("Task", r.data);
    }

    /** Adds a task to the first company of the seed (fields by their JSON names; rm_department_id, pm_bungalow_id and title needed); returns its id. */
    public synchronized int addTask(Map<String, ?> fields) {
        JsonObject in = StubServer.GSON.toJsonTree(fields).getAsJsonObject();
        if (!has(in, "rm_department_id") || !has(in, "pm_bungalow_id") || !has(in, "title")) {
            throw new IllegalArgumentException("rm_department_id, pm_bungalow_id and title are needed");
        }
        return insert("Task", companies.values().iterator().next().name, newTask(in, 0), ++version);
    }

    /** Changes the given task fields (JSON names; a null value clears the field) as a server-side user would. */
    public synchronized void updateTask(int id, Map<String, ?> fields) {
        Row r = live("Task", id, null);
        if (r == null) {
            throw new IllegalArgumentException("no task " + id);
        }
        for (Map.Entry<String, ?> f : fields.entrySet()) {
            if (!f.getKey().equals("tm_task_id") && FIELDS.get("Task").contains(f.getKey())) {
                r.data.add(f.getKey(), normValue(f.getKey(), StubServer.GSON.toJsonTree(f.getValue())));
            }
        }
        r.updated = ++version;
    }

    /** Deletes a task with its time registrations, type links and photos. */
    public synchronized void deleteTask(int id) {
        if (live("Task", id, null) != null) {
            delete("Task", id, ++version);
        }
    }

    /** Changes a company's time zone, as its administrator would. */
    public synchronized void setTimezone(String company, String timezone) {
        company(company).timezone = timezone;
    }
}
