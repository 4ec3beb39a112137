// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;

/** All in-memory state, plus the rules shared by the domains (access, notifications, cascades). Guarded by its own monitor. */
final class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final Set<Integer> ALL_PERMS = Set.of(4, 5, 6, 7, 8);

    static final class User {
        String id, account, password, email, first, last, type, photo, defPhoto, selectedOrg, lang, tz, code, resetCode;
        long resetUntil;
        boolean verified;
        final Set<Integer> muted = new HashSet<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        String name() { return (first == null ? "" : first) + " " + (last == null ? "" : last); }
    }
    static final class Session { String user, refresh; long until; }
    static final class Org {
        String id, parent, owner, selfId, name, country, tz, address, city, state, post, logo, cover;
        int unit; long seq;
        final List<String> clubAdmins = new ArrayList<>();
        boolean main() { return parent == null; }
    }
    static final class Emp { String id, org, user; int role; final TreeSet<Integer> perms = new TreeSet<>(); LocalDateTime at; long seq; }
    static final class JoinReq { String id, org, user; int role; final List<Integer> perms = new ArrayList<>(); LocalDateTime at; long seq; }
    static final class Member { String id, org, user, first, last, photo, adderFirst, adderLast; LocalDateTime at; long seq; }
    record Cat(String mac, String model, String name, int type, boolean bt, boolean ant, boolean sync, String brand) {}
    static final class Machine {
        String id, org, mac, btNick, antNick, classId; Cat cat;
        int runtime, distance, steps; boolean warning; LocalDateTime updated; long seq, updSeq;
    }
    static final class MLog { String machine, org, type, when, message; boolean fresh; long seq; }
    static final class Klass {
        String id, org, name, color; int transmission, amount, colorMapping, status; long seq;
        final Map<String, String> ranges = new LinkedHashMap<>();
        List<Integer> board = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5));
    }
    static final class Batch { String id, org, klass; final Map<String, JsonObject> workouts = new LinkedHashMap<>(); int received; }
    static final class Notice {
        String id, user, org, source, body, senderPhoto, senderDefPhoto; int cat, sub, machineType; boolean read; LocalDateTime at; long seq;
    }
    static final class Letter {
        String id, org, sender, senderUser, title, body; int cat, target, recipientCount; LocalDateTime at; long seq;
        final List<String> recipients = new ArrayList<>(), recipientNames = new ArrayList<>(), files = new ArrayList<>();
    }
    static final class FileRec { String id, owner, name, ext, url; byte[] bytes; }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private long seq;
    long tokenLife = 3_600_000L;

    final Map<String, List<StandInServer.Mail>> mails = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Org> orgs = new LinkedHashMap<>();
    final Map<String, Emp> emps = new LinkedHashMap<>();
    final Map<String, JoinReq> requests = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Cat> catalog = new LinkedHashMap<>();
    final Map<String, Machine> machines = new LinkedHashMap<>();
    final List<MLog> logs = new ArrayList<>();
    final Map<String, Klass> classes = new LinkedHashMap<>();
    final Map<String, Batch> batches = new LinkedHashMap<>();
    final Map<String, Notice> notices = new LinkedHashMap<>();
    final Map<String, Letter> letters = new LinkedHashMap<>();
    final Map<String, FileRec> files = new HashMap<>();

    Store(StandInServer server) {
        this.server = server;
        String[] models = {"CB1000", "CT1000", "CE1000", "CR1000", "CU1000", "CT800", "CT850", "CT800ENT", "CT850ENT",
                "CE800", "CE850", "CE850ENT", "CR800", "CR800ENT", "CU800", "CU800ENT"};
        for (int i = 0; i < models.length; i++) addCatalog(String.format("00:1A:2B:3C:00:%02X", i + 1), models[i]);
        for (int i = 0; i < 8; i++) addCatalog(String.format("00:1A:2B:3C:01:%02X", i + 1), "CB1000");
    }

    long seq() { return ++seq; }
    static String id() { return UUID.randomUUID().toString(); }
    String digits() { return String.format("%06d", random.nextInt(1_000_000)); }
    String token() { byte[] b = new byte[24]; random.nextBytes(b); return java.util.HexFormat.of().formatHex(b); }
    static LocalDateTime now() { return LocalDateTime.now(); }
    static String day(LocalDateTime t) { return t == null ? null : DAY.format(t); }
    static String time(LocalDateTime t) { return t == null ? null : TIME.format(t); }
    static boolean contains(String hay, String needle) { return needle == null || (hay != null && hay.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT))); }
    static <T> Comparator<T> order(Comparator<T> c, boolean desc) { return desc ? c.reversed() : c; }

    void addCatalog(String mac, String model) {
        String m = model.toUpperCase(Locale.ROOT), p = m.length() >= 2 ? m.substring(0, 2) : m;
        int type = switch (p) { case "CT" -> 0; case "CE" -> 2; case "CR" -> 11; case "CU" -> 12; case "CS" -> 3; case "CW" -> 4; default -> 1; };
        String name = switch (type) { case 0 -> "Treadmill"; case 2 -> "Elliptical"; case 3 -> "Stepper"; case 4 -> "Rower"; case 11 -> "Recumbent Bike"; case 12 -> "Upright Bike"; default -> "Spin Bike"; };
        boolean gem = m.endsWith("1000");
        catalog.put(mac.toUpperCase(Locale.ROOT), new Cat(mac.toUpperCase(Locale.ROOT), m, name, type, true, gem || m.endsWith("ENT"), gem, gem ? "GEM" : "FTMS"));
    }

    void mail(String to, String subject, String code) {
        if (to == null || to.isBlank()) return;
        mails.computeIfAbsent(to.trim().toLowerCase(), k -> new ArrayList<>()).add(new StandInServer.Mail(to.trim(), subject, code, Instant.now()));
    }

    User newUser(String type, String account, String password, String email, String first, String last) {
        User u = new User();
        u.id = id(); u.type = type; u.account = account; u.password = password; u.email = email; u.first = first; u.last = last;
        users.put(u.id, u);
        return u;
    }

    User account(String type, String account) {
        if (account == null) return null;
        for (User u : users.values())
            if (u.type.equals(type) && (type.equals("NORMAL") ? u.account.equalsIgnoreCase(account.trim()) : u.account.equals(account))) return u;
        return null;
    }

    void authenticate(Call c) {
        String h = c.authorization;
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw fail(3007, "Sign-in required: no access token");
        Session s = sessions.get(h.substring(7).trim());
        if (s == null || s.until < System.currentTimeMillis() || !users.containsKey(s.user)) throw fail(3007, "Access token is invalid or expired");
        c.user = users.get(s.user);
        c.token = h.substring(7).trim();
    }

    /** New access token for the session identified by its refresh token. */
    String issue(String user, String refresh) {
        Session s = new Session();
        s.user = user; s.refresh = refresh; s.until = System.currentTimeMillis() + tokenLife;
        String t = token();
        sessions.put(t, s);
        return t;
    }

    FileRec saveFile(Call.Part p, String owner) {
        FileRec f = new FileRec();
        f.id = id(); f.owner = owner; f.bytes = p.data();
        f.name = p.filename() == null || p.filename().isBlank() ? p.name() : p.filename();
        int dot = f.name.lastIndexOf('.');
        f.ext = dot < 0 ? "" : f.name.substring(dot + 1);
        f.url = server.baseUrl() + "/files/" + f.id + "/" + URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20");
        files.put(f.id, f);
        return f;
    }

    Org org(String id) {
        Org o = id == null ? null : orgs.get(id);
        if (o == null) throw fail(1504, "Organization not found");
        return o;
    }
    Org mainOf(Org o) { return o.main() ? o : orgs.get(o.parent); }
    List<Org> branches(String mainId) { return orgs.values().stream().filter(o -> mainId.equals(o.parent)).toList(); }
    String orgName(String id) { Org o = orgs.get(id); return o == null ? null : o.name; }

    Emp job(String user, String org) {
        for (Emp e : emps.values()) if (e.user.equals(user) && e.org.equals(org)) return e;
        return null;
    }
    List<Emp> staffOf(String org) { return emps.values().stream().filter(e -> e.org.equals(org)).toList(); }
    List<Emp> jobsOf(String user) { return emps.values().stream().filter(e -> e.user.equals(user)).toList(); }

    Emp hire(String org, String user, int role, List<Integer> perms) {
        Emp e = new Emp();
        e.id = id(); e.org = org; e.user = user; e.role = role; e.at = now(); e.seq = seq();
        if (role != 2 && perms != null) perms.stream().filter(p -> p >= 5 && p <= 8).forEach(e.perms::add);
        emps.put(e.id, e);
        return e;
    }

    void fire(Emp e) {
        emps.remove(e.id);
        orgs.values().forEach(o -> o.clubAdmins.remove(e.id));
    }

    boolean admin(String user, Org o) {
        Emp e = job(user, o.id);
        if (e != null && e.role == 2) return true;
        Org main = mainOf(o);
        Emp m = job(user, main.id);
        return (m != null && m.role == 2) || user.equals(main.owner);
    }

    /** Effective permission codes: admins hold 4..8; club admins also hold 4; staff hold their own list. */
    Set<Integer> perms(String user, Org o) {
        if (admin(user, o)) return ALL_PERMS;
        Emp e = job(user, o.id);
        if (e == null) return Set.of();
        Set<Integer> p = new TreeSet<>(e.perms);
        if (o.clubAdmins.contains(e.id)) p.add(4);
        return p;
    }

    Set<Integer> perms(Emp e) {
        Org o = orgs.get(e.org);
        if (e.role == 2) return ALL_PERMS;
        Set<Integer> p = new TreeSet<>(e.perms);
        if (o != null && o.clubAdmins.contains(e.id)) p.add(4);
        return p;
    }

    /** The org, after checking the caller works there (code 0) or holds permission code. */
    Org access(Call c, String orgId, int code) {
        Org o = org(orgId);
        boolean ok = code == 0 ? job(c.user.id, o.id) != null || admin(c.user.id, o) : perms(c.user.id, o).contains(code);
        if (!ok) throw fail(403, code == 0 ? "You do not work for this organization" : "You do not have permission for this action");
        return o;
    }

    /** Staff notification, unless the recipient switched the category off. */
    void notify(String user, Org o, int cat, int sub, String source, String body, User sender, int machineType) {
        User u = users.get(user);
        if (u == null || u.muted.contains(cat)) return;
        Notice n = new Notice();
        n.id = id(); n.user = user; n.org = o.id; n.cat = cat; n.sub = sub; n.source = source; n.body = body;
        n.machineType = machineType; n.at = now(); n.seq = seq();
        if (sender != null) { n.senderPhoto = sender.photo; n.senderDefPhoto = sender.defPhoto; }
        notices.put(n.id, n);
    }

    /** Notifies everyone at the org (and the company admins) who holds the permission code (0 = everyone), except the actor. */
    void notifyOrg(Org o, int code, String except, int cat, int sub, String source, String body, User sender, int machineType) {
        Set<String> to = new LinkedHashSet<>();
        for (Emp e : staffOf(o.id)) if (code == 0 || perms(e).contains(code)) to.add(e.user);
        if (!o.main()) for (Emp e : staffOf(o.parent)) if (e.role == 2) to.add(e.user);
        Org main = mainOf(o);
        if (main.owner != null) to.add(main.owner);
        to.remove(except);
        for (String u : to) notify(u, o, cat, sub, source, body, sender, machineType);
    }

    void deleteOrg(Org o) {
        if (o.main()) branches(o.id).forEach(this::deleteOrg);
        String id = o.id;
        orgs.remove(id);
        emps.values().removeIf(e -> e.org.equals(id));
        requests.values().removeIf(r -> r.org.equals(id));
        members.values().removeIf(m -> m.org.equals(id));
        machines.values().removeIf(m -> m.org.equals(id));
        logs.removeIf(l -> l.org.equals(id));
        classes.values().removeIf(k -> k.org.equals(id));
        batches.values().removeIf(b -> b.org.equals(id));
        letters.values().removeIf(l -> l.org.equals(id));
        notices.values().removeIf(n -> n.org.equals(id));
        files.values().removeIf(f -> id.equals(f.owner));
        users.values().forEach(u -> { if (id.equals(u.selectedOrg)) u.selectedOrg = null; });
    }

    void deleteUser(User u) {
        users.remove(u.id);
        new ArrayList<>(jobsOf(u.id)).forEach(this::fire);
        requests.values().removeIf(r -> r.user.equals(u.id));
        notices.values().removeIf(n -> n.user.equals(u.id));
        sessions.values().removeIf(s -> s.user.equals(u.id));
        refreshTokens.values().removeIf(u.id::equals);
    }
}
