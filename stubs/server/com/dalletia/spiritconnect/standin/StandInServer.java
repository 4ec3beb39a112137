// Stand-in for the Spirit Connect backend (in-memory, written from the app's calls) for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** HTTPS server on 127.0.0.1 answering every /api call with HTTP 200 and {code, message, result}. */
public final class StandInServer {
    /** One mail "sent" by the server: the sign-up confirmation code or the forgot-password code. */
    public record Mail(String to, String subject, String code, Instant sentAt) {}

    interface Handler { Object on(Call c); }
    private record Route(boolean auth, Handler h) {}

    /** Application error: becomes {code, message, result?} with HTTP 200. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final transient Object result;
        Fail(int code, String msg) { this(code, msg, null); }
        Fail(int code, String msg, Object result) { super(msg, null, false, false); this.code = code; this.result = result; }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final Store db = new Store(this);
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private HttpsServer http;
    private ExecutorService pool;
    private String base;

    private StandInServer() {
        Accounts.register(this); Orgs.register(this); Staff.register(this);
        Members.register(this); Machines.register(this); Classes.register(this);
    }

    void open(String method, String path, Handler h) { routes.put(method + " " + path, new Route(false, h)); }
    void auth(String method, String path, Handler h) { routes.put(method + " " + path, new Route(true, h)); }
    int routeCount() { return routes.size(); }

    /** Starts a server on an ephemeral port and points spirit.api.host at it. */
    public static StandInServer start() {
        StandInServer s = new StandInServer();
        try {
            char[] pw = System.getProperty("standin.keystorePassword", System.getProperty("javax.net.ssl.keyStorePassword", "changeit")).toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.base = "https://localhost:" + s.http.getAddress().getPort();
        System.setProperty("spirit.api.host", s.base);
        return s;
    }

    public String baseUrl() { return base; }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (base != null && base.equals(System.getProperty("spirit.api.host"))) System.clearProperty("spirit.api.host");
    }

    /** Newest code mailed to that address (sign-up or forgot-password), or null. */
    public String lastMailedCode(String email) {
        List<Mail> box = mailbox(email);
        return box.isEmpty() ? null : box.get(box.size() - 1).code();
    }

    /** Every mail sent to that address, oldest first. */
    public List<Mail> mailbox(String email) {
        synchronized (db) { return new ArrayList<>(db.mails.getOrDefault(email == null ? "" : email.trim().toLowerCase(), List.of())); }
    }

    /** Creates a verified NORMAL account (as sign-up + confirmed-code would) and returns its user_id. */
    public String createVerifiedAccount(String email, String password, String firstName, String lastName) {
        synchronized (db) {
            if (db.account("NORMAL", email) != null) throw new IllegalArgumentException("account exists: " + email);
            Store.User u = db.newUser("NORMAL", email, password, email, firstName, lastName);
            u.verified = true;
            return u.id;
        }
    }

    /** Makes every issued access token expired, so the next call gets 3007 and the app refreshes. */
    public void expireAccessTokens() { synchronized (db) { db.sessions.values().forEach(t -> t.until = 0); } }

    /** Lifetime of newly issued access tokens (default one hour). */
    public void setAccessTokenLifetime(Duration d) { synchronized (db) { db.tokenLife = d.toMillis(); } }

    /** Adds a machine to the product catalog the server recognises by MAC (type and name follow the model). */
    public void addCatalogMachine(String mac, String model) { synchronized (db) { db.addCatalog(mac, model); } }

    /** The catalog: MAC address to model. */
    public Map<String, String> catalog() {
        synchronized (db) { Map<String, String> m = new LinkedHashMap<>(); db.catalog.forEach((k, v) -> m.put(k, v.model())); return m; }
    }

    /** Seeds a company owned by that user with one club the user administers (as creating both would); returns the club's org_id. */
    public String seedClub(String ownerUserId, String companyName, String clubName) {
        synchronized (db) {
            Store.Org main = new Store.Org(), club = new Store.Org();
            main.id = Store.id(); main.name = companyName; main.owner = ownerUserId; main.selfId = main.id.substring(0, 8); main.seq = db.seq();
            club.id = Store.id(); club.parent = main.id; club.name = clubName; club.seq = db.seq();
            db.orgs.put(main.id, main); db.orgs.put(club.id, club);
            db.hire(main.id, ownerUserId, 2, null);
            club.clubAdmins.add(db.hire(club.id, ownerUserId, 2, null).id);
            return club.id;
        }
    }

    /** Seeds a job at the org: role 2 (administrator) or 4 (staff, with permission codes 5..8); returns its employee_id. */
    public String seedJob(String orgId, String userId, int role, Integer... perms) {
        synchronized (db) { return db.hire(orgId, userId, role, List.of(perms)).id; }
    }

    /** Seeds that user's pending request to join the org with a role and permission codes; returns its request_id. */
    public String seedJoinRequest(String orgId, String userId, int role, Integer... perms) {
        synchronized (db) {
            Store.JoinReq r = new Store.JoinReq();
            r.id = Store.id(); r.org = orgId; r.user = userId; r.role = role; r.at = Store.now(); r.seq = db.seq();
            r.perms.addAll(List.of(perms));
            db.requests.put(r.id, r);
            return r.id;
        }
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) { serveFile(ex, path); return; }
            Route r = routes.get(ex.getRequestMethod() + " " + path);
            if (r == null) { send(ex, 404, "text/plain", ("No such endpoint: " + ex.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8)); return; }
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Call c = new Call(ex, raw);
                Object result;
                synchronized (db) {
                    Integer refused = refusals.remove(ex.getRequestMethod() + " " + path);
                    if (refused != null) throw fail(refused, "Refused by the test");
                    if (r.auth()) db.authenticate(c);
                    result = r.h().on(c);
                }
                env.put("code", 200); env.put("message", "OK"); env.put("result", result);
            } catch (Fail f) {
                env.put("code", f.code); env.put("message", f.getMessage()); env.put("result", f.result);
            } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException | UnsupportedOperationException e) {
                env.put("code", 400); env.put("message", "Bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                env.put("code", 500); env.put("message", "Server error: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        Store.FileRec f;
        synchronized (db) { f = seg.length > 2 ? db.files.get(seg[2]) : null; }
        if (f == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String type = switch (f.ext.toLowerCase()) {
            case "png" -> "image/png"; case "jpg", "jpeg" -> "image/jpeg"; case "gif" -> "image/gif";
            case "pdf" -> "application/pdf"; case "txt" -> "text/plain"; default -> "application/octet-stream";
        };
        send(ex, 200, type, f.bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** Ordered JSON object from key/value pairs; Gson leaves null values out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Fail fail(int code, String msg) { return new Fail(code, msg); }

    /** Lists are answered with code 404 when empty, as the app expects. */
    static <T> List<T> listOr404(List<T> l) {
        if (l.isEmpty()) throw fail(404, "No data");
        return l;
    }

    /** Page n (1-based) of size; 404 when the page is empty. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        return listOr404(from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Creates a NORMAL account waiting for e-mail verification (as sign-up would), mails its code and returns its user_id. */
    public String createUnverifiedAccount(String email, String password, String firstName, String lastName) {
        synchronized (db) {
            String id = createVerifiedAccount(email, password, firstName, lastName);
            Store.User u = db.users.get(id);
            u.verified = false;
            u.code = db.digits();
            db.mail(email, "Your Spirit Connect confirmation code", u.code);
            return id;
        }
    }

    /** Seeds a company owned by that user with one club the user administers; returns the club's org_id. */
    public String seedOwnedClub(String ownerUserId, String clubName) {
        return seedClub(ownerUserId, clubName + " Group", clubName);
    }

    /** Seeds a member of the club who joined at that time (as adding one by QR would); returns the member_id. */
    public String seedMember(String clubId, String firstName, String lastName, java.time.LocalDateTime joined) {
        synchronized (db) {
            Store.Member x = new Store.Member();
            x.id = Store.id(); x.org = clubId; x.user = Store.id(); x.first = firstName; x.last = lastName; x.at = joined; x.seq = db.seq();
            db.members.put(x.id, x);
            return x.id;
        }
    }

    /** Answers the next call of that endpoint (e.g. "POST /api/org/leaderboard/workout") with the error code instead. */
    public void refuseNext(String methodAndPath, int code) { synchronized (db) { refusals.put(methodAndPath, code); } }

    /** Registers the catalog machine with that MAC at the club under the nickname (as scan + register would); returns its machine_id. */
    public String seedMachine(String clubId, String mac, String nickname) {
        synchronized (db) {
            Store.Machine x = new Store.Machine();
            x.id = Store.id(); x.org = clubId; x.mac = mac.toUpperCase(java.util.Locale.ROOT); x.cat = db.catalog.get(x.mac); x.seq = db.seq();
            x.btNick = nickname; x.antNick = nickname;
            db.machines.put(x.id, x);
            return x.id;
        }
    }

    /** Seeds a newsletter sent to all members, each named file attached with its name as content; returns the message_id. */
    public String seedNewsletter(String clubId, String senderUserId, int category, String title, String body, String... fileNames) {
        synchronized (db) {
            Store.Letter l = new Store.Letter();
            l.id = Store.id(); l.org = clubId; l.senderUser = senderUserId; l.sender = db.users.get(senderUserId).name().trim();
            l.cat = category; l.title = title; l.body = body; l.at = Store.now(); l.seq = db.seq();
            l.recipientCount = (int) db.members.values().stream().filter(x -> x.org.equals(clubId)).count();
            for (String f : fileNames) l.files.add(db.saveFile(new Call.Part("attach_file", f, f.getBytes(StandardCharsets.UTF_8)), clubId).id);
            db.letters.put(l.id, l);
            return l.id;
        }
    }

    /** Seeds a class at the club for that many machines holding the given ones (as create-class would); returns its class_id. */
    public String seedClass(String clubId, String name, int size, int transmission, String... machineIds) {
        synchronized (db) {
            Store.Klass k = new Store.Klass();
            k.id = Store.id(); k.org = clubId; k.name = name; k.color = "#7B61FF"; k.amount = size; k.transmission = transmission; k.seq = db.seq();
            for (int i = 0; i < Classes.RANGES.length; i++) k.ranges.put(Classes.RANGES[i], Classes.DEFAULTS[i]);
            db.classes.put(k.id, k);
            for (String m : machineIds) db.machines.get(m).classId = k.id;
            return k.id;
        }
    }

    /** The club's classes as the server keeps them: class_id to name, size, machine ids, board slots, colour mapping and ranges. */
    public Map<String, Map<String, Object>> classes(String clubId) {
        synchronized (db) {
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            for (Store.Klass k : db.classes.values()) if (k.org.equals(clubId)) {
                Map<String, Object> d = m("name", k.name, "size", k.amount, "color", k.color, "status", k.status, "board", new ArrayList<>(k.board),
                        "color_mapping", k.colorMapping, "machines", Classes.inClass(db, k).stream().map(x -> x.id).toList());
                d.putAll(k.ranges);
                out.put(k.id, d);
            }
            return out;
        }
    }

    /** Workouts uploaded per batch: batch_id to the workouts (JSON, as sent) received for it. */
    public Map<String, List<com.google.gson.JsonObject>> uploads() {
        synchronized (db) {
            Map<String, List<com.google.gson.JsonObject>> out = new LinkedHashMap<>();
            db.batches.values().forEach(b -> out.put(b.id, b.workouts.values().stream().map(com.google.gson.JsonObject::deepCopy).toList()));
            return out;
        }
    }

    /** Seeds a company (parentId null, owned by the user) or a club of one (the user its administrator), as the create calls would; returns its org_id. */
    public String seedOrg(String parentId, String userId, String name, String city) {
        synchronized (db) {
            Store.Org o = new Store.Org();
            o.id = Store.id(); o.parent = parentId; o.name = name; o.city = city; o.seq = db.seq();
            if (parentId == null) { o.owner = userId; o.selfId = name; o.country = "USA"; o.tz = java.util.TimeZone.getDefault().getID(); }
            db.orgs.put(o.id, o);
            Store.Emp e = db.hire(o.id, userId, 2, null);
            if (parentId != null) o.clubAdmins.add(e.id);
            return o.id;
        }
    }

    /** Whether the company or club is still stored. */
    public boolean hasOrg(String orgId) { synchronized (db) { return db.orgs.containsKey(orgId); } }

    /** Bytes of the org's uploaded "logo" or "cover", or null. */
    public byte[] orgImage(String orgId, String field) {
        synchronized (db) {
            Store.Org o = db.orgs.get(orgId);
            String url = o == null ? null : field.equals("logo") ? o.logo : o.cover;
            return url == null ? null : db.files.get(url.split("/")[4]).bytes;
        }
    }

    /** user_id of the company's owner, or null. */
    public String ownerOf(String orgId) { synchronized (db) { Store.Org o = db.orgs.get(orgId); return o == null ? null : o.owner; } }

    /** The org's stored timezone id, or null. */
    public String timezoneOf(String orgId) { synchronized (db) { Store.Org o = db.orgs.get(orgId); return o == null ? null : o.tz; } }

    /** The club's people as "email role [permission codes]" (staff), "email request" (asking to join) and "name member". */
    public List<String> people(String clubId) {
        synchronized (db) {
            List<String> out = new ArrayList<>();
            db.staffOf(clubId).forEach(e -> out.add(db.users.get(e.user).email + " " + e.role + " " + db.perms(e)));
            db.requests.values().stream().filter(r -> r.org.equals(clubId)).forEach(r -> out.add(db.users.get(r.user).email + " request"));
            db.members.values().stream().filter(x -> x.org.equals(clubId)).forEach(x -> out.add((x.first + " " + x.last).trim() + " member"));
            return out;
        }
    }
}
