// Stand-in for the university's verification API (every path of ApiService under /api/v1/), for runs and tests here.
// Alone: java -cp <gson jar> stubs/VerifyStubServer.java [port] from the project root (see README.md).
// Its state lives in memory, seeded from stubs/seed.json: organisations, their users, and documents with
// their students and academic results. Trust score of an organisation: 20, plus 10 for each authentic
// verification, less 5 for each invalid or not-found submission, kept within 0..100; its count is the
// number of the organisation's submissions.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyStubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final List<String> PURPOSES = Arrays.asList("employment", "further_studies", "visa",
            "loan", "scholarship", "tenancy", "professional_license", "other");
    private static final List<String> ORG_TYPES = Arrays.asList("employer", "embassy", "institution",
            "government", "ngo", "other");
    private static final Pattern REQUEST_PATH = Pattern.compile("requests/(\\d+)");
    private static final int PER_PAGE = 10;

    private final HttpServer http;
    private final Path dataDir;
    private final JsonArray organisations, users, documents;
    private final List<JsonObject> requests = new ArrayList<>();
    /** Bearer tokens issued by login and not yet revoked, each to its user. */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** Device tokens that each user (by id) registered. */
    public final Map<Integer, Set<String>> deviceTokens = new HashMap<>();

    public VerifyStubServer(int port, Path seed) throws IOException {
        dataDir = seed.toAbsolutePath().getParent();
        JsonObject data = GSON.fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), JsonObject.class);
        organisations = data.getAsJsonArray("organisations");
        users = data.getAsJsonArray("users");
        documents = data.getAsJsonArray("documents");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        VerifyStubServer server = new VerifyStubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get("stubs", "seed.json"));
        System.out.println("Verification API stub on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v1/";
    }

    /** The requests recorded for all organisations, oldest first. */
    public synchronized List<JsonObject> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/v1/".length());
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            if (ex.getRequestMethod().equals("GET") && path.matches("photos/[\\w.-]+\\.png")) {
                out = Files.readAllBytes(dataDir.resolve(path.substring("photos/".length())));
                type = "image/png";
            } else {
                JsonObject body = ex.getRequestMethod().equals("POST")
                        ? GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                        : null;
                Reply reply;
                synchronized (this) {
                    reply = route(ex.getRequestMethod() + " " + path, query(ex.getRequestURI().getRawQuery()),
                            body != null ? body : new JsonObject(), ex.getRequestHeaders().getFirst("Authorization"));
                }
                status = reply.status;
                out = GSON.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            status = e instanceof IOException ? 404 : 400;
            out = GSON.toJson(fail(status == 404 ? "Not found." : "Malformed request.")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String call, Map<String, String> query, JsonObject body, String authorization) {
        switch (call) {
            case "GET health":              return ok("Service is running.", obj("time", now()));
            case "POST external/register":  return register(body);
            case "POST external/login":     return login(body);
        }
        JsonObject user = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring(7)) : null;
        if (user == null) return new Reply(401, fail("Unauthenticated."));
        JsonObject org = byId(organisations, user.get("org_id").getAsInt());
        Matcher m = REQUEST_PATH.matcher(call.substring(call.indexOf(' ') + 1));
        switch (call) {
            case "POST external/logout":
                tokens.remove(authorization.substring(7));
                return ok("Logged out.", null);
            case "GET external/me":         return ok("Profile.", profile(user, org));
            case "POST requests":           return submit(body, org);
            case "GET requests":            return list(query, org);
            case "POST device/register":    return device(body, user, true);
            case "POST device/remove":      return device(body, user, false);
            default:
                if (call.startsWith("GET ") && m.matches()) return detail(Integer.parseInt(m.group(1)), org);
                return new Reply(404, fail("Not found."));
        }
    }

    // ── Accounts ─────────────────────────────────────────────────────

    private Reply register(JsonObject b) {
        Map<String, String> errors = new HashMap<>();
        for (String f : new String[]{"org_name", "org_type", "org_country", "org_email", "contact_person",
                "contact_email", "password"}) {
            if (str(b, f).isEmpty()) errors.put(f, "The " + f.replace('_', ' ') + " field is required.");
        }
        if (!str(b, "org_type").isEmpty() && !ORG_TYPES.contains(str(b, "org_type")))
            errors.put("org_type", "The org type must be one of: " + String.join(", ", ORG_TYPES) + ".");
        for (String f : new String[]{"org_email", "contact_email"}) {
            if (!str(b, f).isEmpty() && !str(b, f).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                errors.put(f, "The " + f.replace('_', ' ') + " must be a valid email address.");
        }
        if (userByEmail(str(b, "contact_email")) != null)
            errors.put("contact_email", "This email is already registered.");
        if (!str(b, "password").isEmpty() && str(b, "password").length() < 8)
            errors.put("password", "The password must be at least 8 characters.");
        if (!str(b, "password").equals(str(b, "confirm_password")))
            errors.put("confirm_password", "The passwords do not match.");
        if (!errors.isEmpty()) {
            JsonObject reply = fail("The given data was invalid.");
            reply.add("errors", GSON.toJsonTree(errors));
            return new Reply(422, reply);
        }
        int orgId = organisations.size() + 1;
        organisations.add(obj("id", orgId, "name", str(b, "org_name"), "type", str(b, "org_type"),
                "status", "pending", "country", str(b, "org_country"), "email", str(b, "org_email"),
                "phone", str(b, "org_phone"), "address", str(b, "org_address"),
                "member_since", LocalDate.now().toString()));
        users.add(obj("id", users.size() + 1, "org_id", orgId, "full_name", str(b, "contact_person"),
                "email", str(b, "contact_email"), "password", str(b, "password"),
                "phone", str(b, "contact_phone"), "user_type", "org_admin"));
        return new Reply(201, ok("Registration received. Your organisation is pending approval.",
                obj("org_id", orgId, "status", "pending")).json);
    }

    private Reply login(JsonObject b) {
        if (str(b, "email").isEmpty() || str(b, "password").isEmpty())
            return new Reply(422, fail("Email and password are required."));
        JsonObject user = userByEmail(str(b, "email"));
        if (user == null || !str(user, "password").equals(str(b, "password")))
            return new Reply(401, fail("Invalid email or password."));
        JsonObject org = byId(organisations, user.get("org_id").getAsInt());
        if (str(org, "status").equals("pending"))
            return new Reply(403, fail("Your organisation's registration is pending approval."));
        if (!str(org, "status").equals("approved"))
            return new Reply(403, fail("Your organisation's account is " + str(org, "status") + "."));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        user.addProperty("last_login", now());
        return ok("Login successful.", obj("token", token,
                "expires_at", LocalDateTime.now().plusDays(30).format(TIME),
                "user", obj("id", user.get("id"), "full_name", user.get("full_name"), "email", user.get("email"),
                        "user_type", user.get("user_type"), "org", obj("id", org.get("id"), "name", org.get("name"),
                                "type", org.get("type"), "status", org.get("status")))));
    }

    private JsonObject profile(JsonObject user, JsonObject org) {
        JsonObject p = obj("org", obj("id", org.get("id"), "name", org.get("name"), "type", org.get("type"),
                "status", org.get("status"), "country", org.get("country"), "email", org.get("email"),
                "phone", org.get("phone"), "address", org.get("address")));
        for (String f : new String[]{"id", "full_name", "email", "phone", "user_type", "last_login"}) {
            p.add(f, user.get(f));
        }
        return p;
    }

    private Reply device(JsonObject b, JsonObject user, boolean register) {
        String token = str(b, "fcm_token");
        if (token.isEmpty()) return new Reply(422, fail("The fcm token field is required."));
        Set<String> held = deviceTokens.computeIfAbsent(user.get("id").getAsInt(), k -> new HashSet<>());
        if (register) {
            held.add(token);
            return ok("Device registered.", null);
        }
        return held.remove(token) ? ok("Device removed.", null)
                : new Reply(404, fail("This device token is not registered."));
    }

    // ── Verification requests ────────────────────────────────────────

    private Reply submit(JsonObject b, JsonObject org) {
        String code = str(b, "document_code").trim().toUpperCase();
        String purpose = str(b, "purpose");
        if (code.isEmpty()) return new Reply(422, fail("The document code is required."));
        if (!code.matches("[A-Z0-9-]{1,64}"))
            return new Reply(422, fail("The document code may only hold letters, digits and hyphens."));
        if (!PURPOSES.contains(purpose)) return new Reply(422, fail("The selected purpose is invalid."));

        JsonObject doc = null;
        for (JsonElement d : documents) {
            if (str(d.getAsJsonObject(), "code").equals(code)) doc = d.getAsJsonObject();
        }
        int id = requests.size() + 1;
        String status, message, receipt = null;
        JsonObject outcome = obj("is_authentic", false, "document", null, "student", null,
                "academic_results", new JsonArray(), "verified_at", now());
        if (doc == null) {
            status = "not_found";
            message = "No document with this code was found.";
            outcome.addProperty("authenticity_notice", "No document with code " + code
                    + " exists in the university's records.");
        } else {
            outcome.add("document", obj("code", doc.get("code"), "type", doc.get("type"),
                    "type_code", doc.get("type_code"), "issue_date", doc.get("issue_date"),
                    "status", doc.get("status"), "revocation_reason", doc.get("revocation_reason")));
            if (str(doc, "status").equals("revoked")) {
                status = "invalid";
                message = "This document has been revoked.";
                outcome.addProperty("authenticity_notice", "The university revoked this document: "
                        + str(doc, "revocation_reason") + ".");
            } else {
                status = "auto_verified";
                message = "The document is authentic.";
                receipt = String.format("RCPT-%06d", id);
                JsonObject s = doc.getAsJsonObject("student");
                outcome.addProperty("is_authentic", true);
                outcome.add("student", obj("name", s.get("name"),
                        "registration_number", s.get("registration_number"), "program", s.get("program"),
                        "faculty", s.get("faculty"),
                        "photo_url", s.has("photo") ? baseUrl() + "photos/" + str(s, "photo") : null));
                outcome.add("academic_results", doc.get("academic_results"));
                outcome.addProperty("authenticity_notice", "This " + str(doc, "type")
                        + " matches the university's records as of " + now() + ".");
            }
        }
        outcome.addProperty("verification_result", status.equals("auto_verified") ? "valid" : status);
        requests.add(obj("id", id, "org_id", org.get("id"), "document_code", code, "purpose", purpose,
                "notes", str(b, "notes"), "status", status, "submitted_at", now(), "responded_at", now(),
                "type_name", doc != null ? doc.get("type") : null, "staff_note", null, "flag_reason", null,
                "receipt_id", receipt, "document", outcome));
        return new Reply(201, ok(message, obj("message", message, "request_id", id, "status", status,
                "receipt_id", receipt, "trust_score", trustScore(org), "document", outcome)).json);
    }

    private JsonObject trustScore(JsonObject org) {
        int score = 20, count = 0;
        for (JsonObject r : own(org)) {
            count++;
            score += str(r, "status").equals("auto_verified") ? 10 : -5;
        }
        return obj("score", Math.max(0, Math.min(100, score)), "count", count,
                "member_since", org.get("member_since"));
    }

    private Reply list(Map<String, String> query, JsonObject org) {
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : own(org)) {
            if (!query.containsKey("status") || str(r, "status").equals(query.get("status"))) found.add(0, r);
        }
        JsonArray data = new JsonArray();
        for (JsonObject r : found.subList(Math.min(found.size(), (page - 1) * PER_PAGE),
                Math.min(found.size(), page * PER_PAGE))) {
            JsonObject item = r.deepCopy();
            for (String f : new String[]{"org_id", "notes", "receipt_id", "document"}) item.remove(f);
            data.add(item);
        }
        int pages = (found.size() + PER_PAGE - 1) / PER_PAGE;
        JsonObject reply = ok("Requests.", data).json;
        reply.add("meta", obj("pagination", obj("current_page", page, "per_page", PER_PAGE,
                "total", found.size(), "total_pages", pages, "has_more", page < pages)));
        return new Reply(200, reply);
    }

    private Reply detail(int id, JsonObject org) {
        for (JsonObject r : own(org)) {
            if (r.get("id").getAsInt() == id) {
                JsonObject d = r.deepCopy();
                d.remove("org_id");
                d.remove("type_name");
                d.add("org_name", org.get("name"));
                d.add("reviewed_by_name", null);
                return ok("Request.", d);
            }
        }
        return new Reply(404, fail("Request not found."));
    }

    private List<JsonObject> own(JsonObject org) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject r : requests) {
            if (r.get("org_id").equals(org.get("id"))) own.add(r);
        }
        return own;
    }

    // ── Helpers ──────────────────────────────────────────────────────

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class Reply {
        final int status;
        final JsonObject json;
        Reply(int status, JsonObject json) { this.status = status; this.json = json; }
    }

    private static Reply ok(String message, Object data) {
        return new Reply(200, obj("success", true, "message", message, "data", data));
    }

    private static JsonObject fail(String message) {
        return obj("success", false, "message", message);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject byId(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : users) {
            if (str(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }
}
